package com.sybase.ua.loader;

import com.sybase.ua.util.LogUtil;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * A URLClassLoader that also records its URLs as strings. It registers itself with its parent when
 * that parent is also a ClassLoaderBase.
 */
public class ClassLoaderBase extends URLClassLoader {
	/**
	 * Logger
	 */
	protected static LogUtil	log	= new LogUtil();

	/** Whether this classloader be delegative to parent first **/
	private boolean delegate = true;
	/** All URL for this classloader **/
	private final List<String> urlStrings = new ArrayList<String>(1);
	/** Which classloaders identify this classloader as their parent **/
	private final List<ClassLoaderBase> children = new ArrayList<ClassLoaderBase>(1);

	/**
	 * Constructor for a ClassLoader that can load from any number
	 * of JAR and/or directories.
	 */
	public ClassLoaderBase(URL urls[]) {
		// A null parent makes the bootstrap loader the parent, not the system class loader.
		this(urls, (ClassLoader)null);
	}

	/**
	 * Constructor for a parent-delegating ClassLoader with a designated parent.
	 */
	public ClassLoaderBase(URL urls[], ClassLoader parent) {
		super(urls, parent);

		for (URL url : urls) {
			urlStrings.add(url.toString());
		}

		// The child is registered while still being constructed. The children list has no locking,
		// so concurrent construction under one parent is not guarded.
		if (parent != null && parent instanceof ClassLoaderBase) {
			ClassLoaderBase cl = (ClassLoaderBase)parent;
			cl.addChild(this);
		}
	}

	/**
	 * Identify a ClassLoader as having its parent set
	 * to this instance.
	 */
	public void addChild(ClassLoaderBase childClassLoader) {
		children.add(childClassLoader);
	}

	/**
	 * Add an additional JAR or directory to this ClassLoader.
	 */
	public void addURL(URL url) {
		super.addURL(url);
		// Kept in the same order as the URLs held by URLClassLoader, which is the search order.
		urlStrings.add(url.toString());
	}

	/**
	 * Add a list of additional JARs and/or directories
	 * to this ClassLoader.
	 */
	public void addURLs(List<URL> urls) {
		for (URL url : urls) {
			addURL(url);
		}
	}

	/**
	 * Add an array of additional JARs and/or directories
	 * to this ClassLoader.
	 */
	public void addURLs(URL urls[]) {
		for (URL url : urls) {
			addURL(url);
		}
	}

	/**
	 * Finds and loads a class from a JAR or directory
	 * associated with this ClassLoader via its URL list.
	 */
	public Class<?> findClass(String name) throws ClassNotFoundException {

		Class<?> clazz = null;
		Exception failure = null;
		
		try {
			// Holding the lock makes the loaded-check and the define one step, so two threads
			// cannot define the same class twice, which would throw LinkageError.
			synchronized(this) {
				if ((clazz = findLoadedClass(name)) != null)
					return clazz;
				
				clazz = super.findClass(name);
			}
		} catch(Exception e) {
			failure = e;
		}

		if (clazz == null) {
			// The original exception, if any, is kept as the cause.
			throw new ClassNotFoundException(name, failure);
		}
		
		return clazz;
	}

	/**
	 * Finds and loads a class from a JAR or directory
	 * associated with this ClassLoader via its URL list.
	 */
	public Class<?> findClassNoDelegate(String name) throws ClassNotFoundException {

		Class<?> clazz = null;
		
		try {
			if ((clazz = findLoadedClass(name)) != null)
				return clazz;
			
			clazz = super.findClass(name);
		} catch(Exception e) {
		}

		if (clazz == null) {
			throw new ClassNotFoundException(name);
		}
		
		return clazz;
	}
	
	/**
	 * Get all subsequent (child) ClassLoaders.
	 */
	public List<ClassLoaderBase> getChildren() {
		// Returns the live list, not a copy.
		return children;
	}

	/**
	 * Get a list of all URLs specified for this ClassLoader.
	 */
	public List<String> getURLStrings() {
		return urlStrings;
	}

	/**
	 * Whether to delegate class resource searches to the
	 * parent ClassLoader first versus last.
	 */
	public boolean isDelegate() {
		return delegate;
	}

	/**
	 * Set to true if you want class resource searches to delegate to
	 * the parent ClassLoader first.  Or, if false, that class
	 * resource lookups should be deferred to the parent class loader
	 * last.
	 */
	public void setDelegate(boolean delegate) {
		this.delegate = delegate;
	}
}
