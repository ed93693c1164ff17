/*
 * ClassLoaderBase subtype adding no behaviour; the one-argument constructor passes a null parent.
 */
package com.sybase.ua.loader;

import java.net.URL;

public class SharedClassLoader extends ClassLoaderBase {
	public SharedClassLoader(URL urls[]) {
		this(urls, (ClassLoader)null);
	}

	public SharedClassLoader(URL urls[], ClassLoader parent) {
		super(urls, parent);
	}
}
