package com.sybase.ua.loader;

import com.sybase.ua.util.LogUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build loaders from the classes, lib and endorsed layout under a home
 * directory; it cannot be instantiated.
 */
public class ClassLoaderFactory {

	/**
	 * Logger
	 */
	private static LogUtil	log	= new LogUtil();

	public static List<URL> buildURLList(File classesDirs[], File libDirs[], File jarFiles[]) throws Exception {

		List<URL> urlList = new ArrayList<URL>();

		// Add class directory resources to the URL list.
		if(classesDirs != null) {
			for(File file : classesDirs) {

				// Add this resource element only if it exists and is readable.
				if(file != null && file.exists() && file.canRead()) {
					URL url = null;

					// If this is a directory, then it should be added as a classpath element regardless of its extension.
					if(file.isDirectory()) {
						log.debug("Classpath: including dir " + file.getAbsolutePath());

						url = file.toURI().toURL();
						urlList.add(url);
					}

					// If this is an actual JAR, add it as a classpath element.
					else if(file.getCanonicalPath().toLowerCase().endsWith(".jar")) {
						log.debug("Classpath: including JAR file " + file.getAbsolutePath());
						url = file.toURI().toURL();
						urlList.add(url);
					}
				}
			}
		}

		// Iterate through all specified library directories.
		if(libDirs != null) {
			for(File directory : libDirs) {

				// Make sure this directory exists and is readable.
				if(directory != null && directory.isDirectory() && directory.exists() && directory.canRead()) {

					// Get all files in the current directory.
					String fileNames[] = directory.list();

					// File.list gives no order, so when two JARs in one directory hold the same
					// class, which one is searched first is not fixed.
					for(String fileName : fileNames) {

						// If the current file is a JAR file, then add it to the URL list.
						String lowerFileName = fileName.toLowerCase();
						// Only top-level names ending in ".jar", in any case, are taken.
						// Subdirectories are not descended, which is why lib/extra/aix needs its
						// own slot.
						if(lowerFileName.endsWith(".jar")) {
							File file = new File(directory, fileName);
							log.debug("Classpath: including JAR file " + file.getAbsolutePath());

							URL url = file.toURI().toURL();
							urlList.add(url);
						}
					}
				}
			}
		}

		// Iterate through all specified JAR files.
		if(jarFiles != null) {
			for(File jarFile : jarFiles) {

				// Make sure this is really a file and exists and is readable.
				if(jarFile != null && !jarFile.isDirectory() && jarFile.exists() && jarFile.canRead()) {
					// Explicit JAR entries are not checked for a ".jar" extension; any readable
					// non-directory is added.
					log.debug("Classpath: including JAR file " + jarFile.getAbsolutePath());

					// Add this JAR file to the classpath.
					URL url = jarFile.toURI().toURL();
					urlList.add(url);
				}
			}
		}

		// Return the constructed URL list.
		return urlList;
	}

	// Create the common classloader for the specified agentHome. 
	public static ClassLoader createCommonClassLoader(String agentHome) throws Exception {
		// A null parent ends with the bootstrap loader as parent.
		return createCommonClassLoader(agentHome, null);
	}

	// Create the common classloader for the specified agentHome. 
	public static ClassLoader createCommonClassLoader(String agentHome, ClassLoader parent) throws Exception {
		// Initialize the list of directories containing classes
		// to be loaded in this classloader.
		File[] classesDirs = new File[1];
		// Add this agent's classes subfolder as the first element
		// in the classes list.
		classesDirs[0] = new File(agentHome, "common" + File.separator + "classes");

		// Initialize the list of directories containing JAR files.
		File[] libDirs = new File[3];
		// Add this agent's lib subfolder as the first element
		// in the JAR list.
		libDirs[0] = new File(agentHome, "common" + File.separator + "lib");
		// Add this agent's endorsed subfolder as another element
		// in the JAR list.
		libDirs[1] = new File(agentHome, "common" + File.separator + "endorsed");

		// libDirs has three slots. Off AIX the third stays null and buildURLList skips it. The
		// property value is lowercased, so "AIX..." also matches, and it defaults to "windows"
		// when unset.
		String OS = System.getProperty("com.sybase.platform", "windows").toLowerCase();
		if(OS.startsWith("aix")) {
			// AIX gets an additional platform-specific library directory.
			libDirs[2] = new File(agentHome, "common" + File.separator + "lib" + File.separator + "extra" + File.separator + "aix");
		}

		// Construct the classloader by using the class paths defined above
		// and make sure the parent is set to this classloader's parent.
		List<URL> urlList = ClassLoaderFactory.buildURLList(classesDirs, libDirs, null);
		URL urls[] = urlList.toArray(new URL[urlList.size()]);

		CommonClassLoader classLoader = new CommonClassLoader(urls, parent);
		// Parent-first; ServerClassLoader and SharedClassLoader are set the same way.
		classLoader.setDelegate(true);

		return classLoader;
	}
	
	public static ClassLoaderBase createDynamicClassLoader(File[] classesDirs, File[] libDirs, File[] jarFiles, ClassLoader parent) throws Exception {
		List<URL> urlList = ClassLoaderFactory.buildURLList(classesDirs, libDirs, jarFiles);
		URL urls[] = urlList.toArray(new URL[urlList.size()]);
		
		ClassLoaderBase classLoader = null;

		// Both branches produce the same result for a null parent: the one-argument constructor
		// also passes null, which means the bootstrap loader.
		if(parent == null) {
			classLoader = new ClassLoaderBase(urls);
		} else {
			classLoader = new ClassLoaderBase(urls, parent);
		}
		
		// Set to delegate to its parent classloader first.
		classLoader.setDelegate(true);

		return classLoader;
	}

	// Create a plugin ClassLoader for the specified pluginHome.
	public static PluginClassLoader createPluginClassLoader(String agentHome, String pluginHome, ClassLoader parent) throws Exception {
		// Uses pluginHome/classes, pluginHome/lib and pluginHome/endorsed only.
		PluginClassLoader classLoader = null;

		// Initialize the list of directories containing classes
		// to be loaded in this classloader.
		File[] classesDirs = new File[1];
		// Add this plugin's classes subfolder as the first element
		// in the classes list.
		classesDirs[0] = new File(pluginHome, "classes");

		// Initialize the list of directories containing JAR files.
		File[] libDirs = new File[2];
		// Add this plugin's lib subfolder as the first element
		// in the JAR list.
		libDirs[0] = new File(pluginHome, "lib");
		// Add this plugin's endorsed subfolder as another element
		// in the JAR list.
		libDirs[1] = new File(pluginHome, "endorsed");

		// Create the plugin classloader instance from the specified list of
		// classes directories and library directories and set
		// the parent to be the specified classloader.
		classLoader = createPluginClassLoader(classesDirs, libDirs, parent);

		// Return the dynamically constructed plugin classloader instance.
		return classLoader;
	}

	// Create the server classloader for the specified agentHome. 
	public static ClassLoader createServerClassLoader(String agentHome, ClassLoader parent) throws Exception {

		// Initialize the list of directories containing classes
		// to be loaded in this classloader.
		File[] classesDirs = new File[1];
		// Add this agent's classes subfolder as the first element
		// in the classes list.
		classesDirs[0] = new File(agentHome, "server" + File.separator + "classes");

		// Initialize the list of directories containing JAR files.
		File[] libDirs = new File[2];
		// Add this agent's lib subfolder as the first element
		// in the JAR list.
		libDirs[0] = new File(agentHome, "server" + File.separator + "lib");
		// Add this agent's endorsed subfolder as another element
		// in the JAR list.
		libDirs[1] = new File(agentHome, "server" + File.separator + "endorsed");

		// Construct the classloader by using the class paths defined above
		// and make sure the parent is set to this classloader's parent.
		List<URL> urlList = ClassLoaderFactory.buildURLList(classesDirs, libDirs, null);
		URL urls[] = urlList.toArray(new URL[urlList.size()]);

		ServerClassLoader classLoader = new ServerClassLoader(urls, parent);
		classLoader.setDelegate(true);

		return classLoader;
	}

	// Create a service ClassLoader for the specified serviceHome.
	public static ServiceClassLoader createServiceClassLoader(String serviceHome, ClassLoader parent) throws Exception {
		// Uses serviceHome/classes, serviceHome/lib and serviceHome/endorsed only.
		ServiceClassLoader classLoader = null;

		// Initialize the list of directories containing classes
		// to be loaded in this classloader.
		File[] classesDirs = new File[1];
		// Add this service's classes subfolder as the first element
		// in the classes list.
		classesDirs[0] = new File(serviceHome, "classes");

		// Initialize the list of directories containing JAR files.
		File[] libDirs = new File[2];
		// Add this service's lib subfolder as the first element
		// in the JAR list.
		libDirs[0] = new File(serviceHome, "lib");
		// Add this service's endorsed subfolder as another element
		// in the JAR list.
		libDirs[1] = new File(serviceHome, "endorsed");

		// Create the service classloader instance from the specified list of
		// classes directories and library directories and set
		// the parent to be the specified classloader.
		classLoader = createServiceClassLoader(classesDirs, libDirs, parent);

		// Return the dynamically constructed service classloader instance.
		return classLoader;
	}

	// Create the shared classloader for the specified agentHome. 
	public static ClassLoader createSharedClassLoader(String agentHome, ClassLoader parent) throws Exception {

		// Initialize the list of directories containing classes
		// to be loaded in this classloader.
		File[] classesDirs = new File[1];
		// Add this agent's classes subfolder as the first element
		// in the classes list.
		classesDirs[0] = new File(agentHome, "shared" + File.separator + "classes");

		// Initialize the list of directories containing JAR files.
		File[] libDirs = new File[2];
		// Add this agent's lib subfolder as the first element
		// in the JAR list.
		libDirs[0] = new File(agentHome, "shared" + File.separator + "lib");
		// Add this agent's endorsed subfolder as another element
		// in the JAR list.
		libDirs[1] = new File(agentHome, "shared" + File.separator + "endorsed");

		// Construct the classloader by using the class paths defined above
		// and make sure the parent is set to this classloader's parent.
		List<URL> urlList = ClassLoaderFactory.buildURLList(classesDirs, libDirs, null);
		URL urls[] = urlList.toArray(new URL[urlList.size()]);

		SharedClassLoader classLoader = new SharedClassLoader(urls, parent);
		classLoader.setDelegate(true);

		return classLoader;
	}
	
	/*
	 *  Private methods
	 */
	private static PluginClassLoader createPluginClassLoader(File classesDirs[], File libDirs[], ClassLoader parent) throws Exception {
		List<URL> urlList = ClassLoaderFactory.buildURLList(classesDirs, libDirs, null);
		URL urls[] = urlList.toArray(new URL[urlList.size()]);
		
		PluginClassLoader classLoader = null;

		if(parent == null) {
			classLoader = new PluginClassLoader(urls);
		} else {
			classLoader = new PluginClassLoader(urls, parent);
		}

		// Cannot delegate to parent !
		classLoader.setDelegate(false);

		// The false flag records child-first. PluginClassLoader.loadClass searches locally before
		// the parent either way.
		return classLoader;
	}

	/**
	 * Same layout as the plugin builder, but it yields a ServiceClassLoader marked child-first.
	 */
	private static ServiceClassLoader createServiceClassLoader(File classesDirs[], File libDirs[], ClassLoader parent) throws Exception {
		List<URL> urlList = ClassLoaderFactory.buildURLList(classesDirs, libDirs, null);
		URL urls[] = urlList.toArray(new URL[urlList.size()]);
		
		ServiceClassLoader classLoader = null;

		if(parent == null) {
			classLoader = new ServiceClassLoader(urls);
		} else {
			classLoader = new ServiceClassLoader(urls, parent);
		}
		
		// Cannot delegate to parent !
		classLoader.setDelegate(false);

		return classLoader;
	}

	/**
	 * Static methods only.
	 */
	private ClassLoaderFactory() {
	}
}
