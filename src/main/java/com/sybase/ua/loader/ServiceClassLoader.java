package com.sybase.ua.loader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The class loader of a service: it looks in the service's own folders first,
 * then in the primordial services' class loaders added to it, then in its parent.
 */
public class ServiceClassLoader extends ClassLoaderBase {

	private String serviceID;

	private String serviceVersion;

	private final List<ClassLoader> primordialServiceClassLoaders = new ArrayList<ClassLoader>(1);

	public ServiceClassLoader(URL urls[]) {
		this(urls, (ClassLoader)null);
	}

	public ServiceClassLoader(URL urls[], ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Adds the class loader of a primordial service, searched after this loader's own folders.
	 */
	public synchronized void addPrimordialServiceClassLoader(ClassLoader classloader) {
		if (!primordialServiceClassLoaders.contains(classloader)) {
			primordialServiceClassLoaders.add(classloader);
		}
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	/**
	 * Finds a class in this loader's folders, then in the primordial services' loaders.
	 */
	public Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			return super.findClass(name);
		} catch(ClassNotFoundException e) {
			List<ClassLoader> loaders;
			synchronized(this) {
				loaders = new ArrayList<ClassLoader>(primordialServiceClassLoaders);
			}
			for (ClassLoader cl : loaders) {
				try {
					return (cl instanceof ClassLoaderBase) ? ((ClassLoaderBase)cl).findClassNoDelegate(name) : cl.loadClass(name);
				} catch(ClassNotFoundException ignored) {
					// try the next one
				}
			}
			throw e;
		}
	}

	/**
	 * Loads a class from this loader first, then from its parent.
	 */
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> c = findLoadedClass(name);
		if (c == null) {
			try {
				c = findClass(name);
			} catch(ClassNotFoundException e) {
				c = (getParent() != null) ? getParent().loadClass(name) : super.loadClass(name, false);
			}
		}
		if (resolve) {
			resolveClass(c);
		}
		return c;
	}
}
