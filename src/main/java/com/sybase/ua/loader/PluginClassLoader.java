package com.sybase.ua.loader;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Child-first loader. It tries its own URLs, then its dependent loaders, and only then the parent.
 */
public class PluginClassLoader extends ClassLoaderBase {

	/**
	 * Plugin name.
	 */
	private String pluginName;
	/**
	 * Plugin version.
	 */
	private String pluginVersion;

	/**
	 * Copy-on-write, so findClass can iterate while other threads add or remove dependents without
	 * locking.
	 */
	private List<ClassLoader> dependentClassLoaders = new CopyOnWriteArrayList<ClassLoader>();

	public PluginClassLoader(URL urls[]) {
		this(urls, (ClassLoader)null);
	}

	public PluginClassLoader(URL urls[], ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Add a dependent classloader to the list of dependent classloaders for this plugin
	 *
	 * @param classloader ClassLoader to add
	 */
	public void addDependentClassLoader(ClassLoader classloader) {
		// Duplicates, by equals, are not added twice.
		if (!dependentClassLoaders.contains(classloader)) {
			dependentClassLoaders.add(classloader);
		}
	}

	/**
	 * Finds and loads a class from a JAR or directory
	 * associated with this ClassLoader via its URL list.
	 */
	public Class<?> findClass(String name) throws ClassNotFoundException {

		Class<?> clazz = null;
		try {
			synchronized(this) {
				if ((clazz = findLoadedClass(name)) != null)
					return(clazz);
				clazz = super.findClass(name);
			}

		} catch(ClassNotFoundException e) {
		} catch(Exception e) {
			// A plain miss on the own URLs is expected and stays silent; other failures are only
			// logged at debug level.
			log.debug(e.getMessage());
		}

		if (clazz == null) {
			// Attempt to load the class from the dependent classloaders
			Iterator iterator = dependentClassLoaders.iterator();
			while (iterator.hasNext()) {
				ClassLoader cl = (ClassLoader)iterator.next();
				try {
					// Each dependent must be a ClassLoaderBase, or the cast fails and that loader
					// is skipped. A class found here is defined by the dependent, not by this
					// loader, and the dependent's parent is not consulted.
					clazz = ((ClassLoaderBase)cl).findClass(name);
				} catch(Exception e) {
					// ignore
				}

				if (clazz != null)
					break;
			}
		}

		if (clazz == null) {
			throw new ClassNotFoundException(name);
		}
		return clazz;
	}

	public String getPluginName() {
		return pluginName;
	}
	
	public String getPluginVersion() {
		return pluginVersion;
	}

	/**
	 * Remove a dependent classloader for the list of dependent classloaders for this plugin
	 *
	 * @param classloader ClassLoader to remove
	 */
	public void removeDependentClassLoader(ClassLoader classloader) {
		if (dependentClassLoaders.contains(classloader)) {
			dependentClassLoaders.remove(classloader);
		}
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}
	
	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	protected void finalize() throws Throwable {
		if (dependentClassLoaders != null) {
			dependentClassLoaders.clear();
			dependentClassLoaders = null;
		}
	}

	/**
	 * Because the local search comes first, a class present in both the plugin and its parent
	 * resolves to the plugin's copy.
	 */
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Check if the class is already loaded
		Class<?> c = findLoadedClass(name);
		if(c == null) {
			// Look locally first, then fall back to the parent.
			try {
				c = findClass(name);
			} catch(ClassNotFoundException e) {
				if (getParent() != null) {
					c = getParent().loadClass(name);
				} else {
					// With no parent, the inherited lookup falls back to bootstrap classes.
					c = super.loadClass(name, false);
				}
			}
		}

		if (c != null && resolve) {
			resolveClass(c);
		}
		return (c);
	}
}
