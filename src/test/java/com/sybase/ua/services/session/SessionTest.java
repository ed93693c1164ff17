package com.sybase.ua.services.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

import com.sybase.ua.services.security.SessionContextPrincipal;

class SessionTest {

	static Map<String, Object> clientEnv() {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("com.sybase.ua.client.address", "10.1.2.3");
		env.put("com.sybase.ua.client.os", "Linux");
		return env;
	}

	@Test
	void sessionOfLoggedInSubject() {
		Subject subject = new Subject();
		subject.getPrincipals().add(new SessionContextPrincipal("ctx", Collections.<String, Object>singletonMap("module", "LDAP")));
		Session session = Session.createSession("alice", subject, clientEnv());
		assertEquals("10.1.2.3", session.getClientAddress());
		assertEquals("Linux", session.getClientOS());
		assertEquals("LDAP", session.getSessionContextMap().get("module"));
		assertArrayEquals(new String[] { "ctx" }, session.getPrincipalNames());
		assertTrue(session.isUserLoggedIn());
		assertEquals(session, session);
		assertNotEquals(session, Session.createSession("alice", subject, clientEnv()));

		Subject other = new Subject();
		other.getPrincipals().add(new JMXPrincipal("bob"));
		other.getPrincipals().add(new SessionContextPrincipal("ctx2", Collections.<String, Object>singletonMap("module", "UAF")));
		session.update("bob", other);
		assertEquals("bob", session.getUsername());
		assertEquals("UAF", session.getSessionContextMap().get("module"));
	}

	@Test
	void anonymousOrSubjectlessIsNotLoggedIn() {
		assertFalse(Session.createSession(Session.ANONYMOUS_USER, new Subject(), clientEnv()).isUserLoggedIn());
		Session noSubject = Session.createSession("alice", null, clientEnv());
		assertFalse(noSubject.isUserLoggedIn());
		assertEquals(0, noSubject.getPrincipalNames().length);
	}
}
