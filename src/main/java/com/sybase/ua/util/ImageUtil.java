/*
 * Loads an image from a classpath resource found relative to the given object's runtime class,
 * closing the stream after ImageIO reads it.
 */
package com.sybase.ua.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageUtil
{
	public static BufferedImage loadImageAsResource(Object object, String relativePath) throws IOException
	{
		InputStream is = object.getClass().getResourceAsStream(relativePath);
		BufferedImage bi = ImageIO.read(is);
		is.close(); // ImageIO does not close it
		return bi;
	}
}
