package com.sybase.ua.connection;

import java.io.Serializable;
import java.util.Arrays;

import javax.management.remote.JMXPrincipal;

import com.sybase.ua.security.crypto.SecureObject;

/**
 * A user name and the password sent for it; when the agent asks for encrypted passwords
 * the password is sealed in a {@link SecureObject}. Credentials are equal when their user
 * names and clear passwords are.
 */
class AgentCredentials {

	private final JMXPrincipal username;

	private final Serializable password;

	private final Serializable clearPassword;

	private AgentCredentials(JMXPrincipal username, Serializable password, Serializable clearPassword) {
		this.username = username;
		this.password = password;
		this.clearPassword = clearPassword;
	}

	/**
	 * @param username the user name.
	 * @param password the password; none is an empty one.
	 * @param algorithm the encryption algorithm the agent asks for, or null for none.
	 * @param providerClass the cipher provider class.
	 * @throws IllegalStateException if the password cannot be encrypted.
	 */
	static AgentCredentials createCredentials(String username, Serializable password, String algorithm,
			String providerClass) throws IllegalStateException {
		Serializable clear = password != null ? password : new char[0];
		Serializable sent = clear;
		if (algorithm != null) {
			try {
				sent = new SecureObject(clear, algorithm, providerClass);
			} catch (Exception e) {
				throw new IllegalStateException("Failed to encrypt the password with " + algorithm + ": " + e.getMessage(), e);
			}
		}
		return new AgentCredentials(new JMXPrincipal(username), sent, clear);
	}

	JMXPrincipal getUsername() {
		return username;
	}

	/**
	 * @return the password as sent to the agent, never null.
	 */
	Serializable getPassword() {
		return password;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AgentCredentials)) {
			return false;
		}
		AgentCredentials other = (AgentCredentials) obj;
		if (!username.equals(other.username)) {
			return false;
		}
		if (clearPassword instanceof char[] && other.clearPassword instanceof char[]) {
			return Arrays.equals((char[]) clearPassword, (char[]) other.clearPassword);
		}
		return clearPassword.equals(other.clearPassword);
	}

	@Override
	public int hashCode() {
		return username.hashCode();
	}
}
