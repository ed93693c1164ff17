package com.sybase.ua.security.annotation;

/**
 * The kinds of access a role may have to an MBean feature.
 */
public enum AccessType {
	READ, WRITE, EXECUTE, DENIED
}
