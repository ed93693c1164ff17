package com.sybase.scc.demo.util;

import com.sybase.ua.util.i18n.SccException;

/** An exception of a product package, whose messages come from that product's bundles. */
public class DemoException extends SccException {
	private static final long serialVersionUID = 1L;

	public DemoException(String defaultMessage, Throwable cause, String resourceKey, Object... args) {
		super(defaultMessage, cause, resourceKey, args);
	}

	public DemoException(String defaultMessage, Throwable cause, String resourceKey) {
		super(defaultMessage, cause, resourceKey);
	}
}
