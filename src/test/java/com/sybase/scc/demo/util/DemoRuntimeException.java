package com.sybase.scc.demo.util;

import com.sybase.ua.util.i18n.SccRuntimeException;

/** A runtime exception of a product package. */
public class DemoRuntimeException extends SccRuntimeException {
	private static final long serialVersionUID = 1L;

	public DemoRuntimeException(String defaultMessage, String resourceKey, Object... args) {
		super(defaultMessage, resourceKey, args);
	}
}
