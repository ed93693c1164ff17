package com.sybase.ua.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the runtime requirements for the agent service, such
 * as supporting java libraries.
 */
public class RuntimeConfig implements Serializable {
	static final long serialVersionUID = -3193255241493820688L;

	/**
	 * This is a raw list of LibraryConfig entries; getLibraries returns this list itself, not a
	 * copy.
	 */
	private List libraries = new ArrayList();

	public void addLibrary(LibraryConfig library) {
		libraries.add(library);
	}

	/**
	 * @return
	 */
	public List getLibraries() {
		return libraries;
	}
	
	/**
	 * @param libraries
	 */
	public void setLibraries(List libraries) {
		this.libraries = libraries;
	}
}
