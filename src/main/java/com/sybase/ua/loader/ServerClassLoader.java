package com.sybase.ua.loader;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uses the default parent-first loadClass. Only after the parent and its own URLs miss does it try
 * a class-mapped loader or the extra loaders.
 */
public class ServerClassLoader extends ClassLoaderBase {

	/**
	 *  Map classname to the ClassLoader that it can be found in
	 */
	private final Map<String, ClassLoader> classMap = Collections.synchronizedMap(new HashMap<String, ClassLoader>());

	// Extra classloaders searched when a class is not found locally.
	private final List<ClassLoader> extraClassLoaders = new CopyOnWriteArrayList<ClassLoader>();

	public ServerClassLoader(URL urls[]) {
		this(urls, (ClassLoader)null);
	}

	public ServerClassLoader(URL urls[], ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Add a classloader to the list of extra classloaders for this classloader to use.
	 * 
	 * @param classloader ClassLoader to add
	 */
	public synchronized void addExtraClassLoader(ClassLoader classloader) {
		if (!extraClassLoaders.contains(classloader)) {
			extraClassLoaders.add(classloader);
		}
	}

	/**
	 * The first mapping for a class name wins. Later calls for that name are ignored until
	 * removeFromClassMap.
	 */
	public synchronized void addToClassMap(String classname, ClassLoader classloader) {
		if(!classMap.containsKey(classname)) {
			classMap.put(classname, classloader);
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
			// ignore
		} catch(Exception e) {
			log.debug(e.getMessage());
		}

		if (clazz == null) {
			// A mapped name is tried only in its mapped loader. If that loader misses, the extra
			// loaders are not searched.
			if (!classMap.containsKey(name)) {

				// clone the list to avoid locking the structure.
				List<ClassLoader> extraClassLoadersClone = new ArrayList<ClassLoader>(extraClassLoaders);

				// Attempt to load the class from the extra classloaders
				Iterator<ClassLoader> iterator = extraClassLoadersClone.iterator();
				while (iterator.hasNext()) {
					ClassLoader extraClassLoader = iterator.next();
					// Only service and plugin classloaders are searched.
					if (extraClassLoader.getClass().getName().equals(ServiceClassLoader.class.getName()) ||
						extraClassLoader.getClass().getName().equals(PluginClassLoader.class.getName())) {
						try {
							// Calling by reflection works whichever loader defined the target's
							// class. findClassNoDelegate searches only that loader's own URLs, not
							// its parent or dependents.
							Method method = extraClassLoader.getClass().getMethod("findClassNoDelegate", new Class[]{String.class});
							clazz = (Class)method.invoke(extraClassLoader, (Object[]) new String[]{name});
						} catch(Exception e) {
							// ignore
						}
						if (clazz != null){
							break;
						}
					}
				}

				// clean up
				extraClassLoadersClone.clear();

			} else {
				// the class is mapped to a specific classloader
				ClassLoader extraCL = classMap.get(name);

				if (extraCL.getClass().getName().equals(ServiceClassLoader.class.getName()) ||
					extraCL.getClass().getName().equals(PluginClassLoader.class.getName())) {
					try {
						Method method = extraCL.getClass().getMethod("findClassNoDelegate", new Class[]{String.class});
						clazz = (Class)method.invoke(extraCL, (Object[]) new String[]{name});
					} catch(Exception e) {
						// ignore
					}
				}
			}
		}

		if (clazz == null) {
			throw new ClassNotFoundException(name);
		}
		
		return clazz;
	}

	/**
	 * Get the map of class names to the classloaders they can be found in.
	 */
	public Map<String, ClassLoader> getClassMap() {
		// Returns the live synchronized map; iterating it needs a lock on the map.
		return classMap;
	}

	/**
	 * Get a list of all extra classloaders assigned to this classloader.
	 */
	public List<ClassLoader> getExtraClassLoaders() {
		// Returns the live list, not a copy.
		return extraClassLoaders;
	}

	/**
	 * Remove an extra classloader for the list of extra classloaders for this classloader
	 *
	 * @param classloader ClassLoader to remove
	 */
	public synchronized void removeExtraClassLoader(ClassLoader classloader) {
		if (extraClassLoaders.contains(classloader)) {
			extraClassLoaders.remove(classloader);
		}
	}

	public synchronized void removeFromClassMap(String classname) {
		if (classMap.containsKey(classname)) {
			classMap.remove(classname);
		}
	}

	protected void finalize() throws Throwable {
		if (classMap != null) {
			classMap.clear();
		}
		if (extraClassLoaders != null) {
			extraClassLoaders.clear();
		}
	}
}
