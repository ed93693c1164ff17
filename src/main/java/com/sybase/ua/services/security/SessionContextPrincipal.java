package com.sybase.ua.services.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

/**
 * A principal that carries the context of a login into the user's session.
 */
public class SessionContextPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = -6093011873297214560L;

	private final String name;

	private final Map<String, Object> sessionContextMap;

	public SessionContextPrincipal(String name, Map<String, Object> sessionContextMap) {
		this.name = name;
		this.sessionContextMap = sessionContextMap;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getSessionContextMap() {
		return sessionContextMap;
	}
}
