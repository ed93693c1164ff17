package com.sybase.ua.loader;

import java.net.URL;

/**
 * The class loader of the agent's <code>common</code> folder.
 */
public class CommonClassLoader extends ClassLoaderBase {

	public CommonClassLoader(URL urls[], ClassLoader parent) {
		super(urls, parent);
	}
}
