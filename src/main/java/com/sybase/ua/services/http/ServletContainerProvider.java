package com.sybase.ua.services.http;

/**
 * The servlet containers the embedded HTTP service can run on.
 */
public enum ServletContainerProvider {
	jetty
}
