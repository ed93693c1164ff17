package com.sybase.ua.services.session;

import com.sybase.ua.services.security.SessionContextPrincipal;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.Subject;

/**
 * Class Session - Represents a client session. A <code>Session</code> object tracks specific client conversation state
 * for the duration of a client to server conversation. These <code>Session</code> objects can be created for either a
 * secured or anonymous client to server conversation.
 */
public class Session implements Serializable {

	/**
	 * Keep this value fixed so serialized sessions stay readable across builds.
	 */
	private static final long serialVersionUID = 4085047910090114024L;

	/**
	 * Anonymous user name.
	 */
	public static final String ANONYMOUS_USER = "anonymous";

	/**
	 * A unique identifier associated with this <code>Session</code> object.
	 */
	private String sessionID;

	/**
	 * A user name associated with this <code>Session</code> object. If no login has occurred, the value is set to
	 * <code>anonymous</code> if using anonymous connections, or <code>null</code>.
	 */
	private String username;

	/**
	 * The IP address amongst a set of addresses from the client machine.
	 */
	private String clientAddress;

	/**
	 * The client-server connection ID associated with this <code>Session</code> object.
	 */
	private String connectionID;

	/**
	 * The date and time this session was created.
	 */
	private final Date timeCreated;

	/**
	 * The name of the OS of the client machine.
	 */
	private String clientOS;

	/**
	 * Map of initial client environment.
	 */
	private Map<String, Object> clientEnvMap;

	/**
	 * Subject object.
	 */
	private transient Subject subject;

	/**
	 * Session context map.
	 */
	private transient Map<?, ?> sessionContextMap;

	/**
	 * Factory method to create <code>Session</code> object.
	 *
	 * @param username user name associate with the session
	 * @param subject login subject
	 * @param clientEnv client initial environment
	 * @return session object
	 */
	public static Session createSession(String username,
			Subject subject,
			Map<String, Object> clientEnv) {

		// The client map is stored as given, not copied. It must hold the client address and OS
		// keys; a null map or a missing key throws NullPointerException.
		Session session = new Session();
		session.sessionID = session.generateUniqueSessionID();
		session.username = username;
		session.subject = subject;

		session.setClientEnvMap(clientEnv);

		session.clientAddress = clientEnv.get("com.sybase.ua.client.address").toString();
		session.clientOS = clientEnv.get("com.sybase.ua.client.os").toString();

		// Only the first SessionContextPrincipal returned by the set's iterator supplies the
		// context map. Without a subject or such a principal, the map stays null.
		if (subject != null) {
			Set<SessionContextPrincipal> sessionContextPrincipals = subject.getPrincipals(
					SessionContextPrincipal.class);
			Iterator<SessionContextPrincipal> it = sessionContextPrincipals.iterator();
			if (it.hasNext()) {
				SessionContextPrincipal principal = it.next();
				session.setSessionContextMap(principal.getSessionContextMap());
			}
		}
		return session;
	}

	/**
	 * Private constructor.
	 */
	private Session() {
		timeCreated = new Date();
	}

	/**
	 * Gets the IP address for the client.
	 *
	 * @return the client IP address
	 */
	public String getClientAddress() {
		return this.clientAddress;
	}

	/**
	 * Gets map of client environment.
	 *
	 * @return map of client environment.
	 */
	public Map<String, Object> getClientEnvMap() {
		return this.clientEnvMap;
	}

	/**
	 * Gets the OS for the client.
	 *
	 * @return the client OS
	 */
	public String getClientOS() {
		return this.clientOS;
	}

	/**
	 * Gets the connection ID associated with the session.
	 *
	 * @return the connection ID
	 */
	public String getConnectionID() {
		return this.connectionID;
	}

	/**
	 * Returns principal names in the subject associated with this Session object.
	 * 
	 * @return an array of String objects that contains principal names associated with the session.
	 */
	public String[] getPrincipalNames() {
		// Without a subject an empty array is returned, never null.
		if (this.subject == null) {
			return new String[0];
		}

		Set<Principal> principals = this.subject.getPrincipals();
		List<String> names = new ArrayList<String>(principals.size());
		for (Iterator<Principal> it = principals.iterator(); it.hasNext(); ) {
			Principal principal = it.next();
			names.add(principal.getName());
		}

		String[] array = new String[names.size()];
		array = names.toArray(array);
		return array;
	}

	/**
	 * Returns session context map.
	 * 
	 * @return map of session context map, or null if there's no associated map.
	 */
	public Map<?, ?> getSessionContextMap() {
		return this.sessionContextMap;
	}

	/**
	 * Gets the session ID.
	 *
	 * @return the session ID
	 */
	public String getSessionID() {
		return sessionID.toString();
	}

	/**
	 * Returns the Subject object for this Session object.
	 * 
	 * @return Subject object for this Session object if the user has logged in, or null if the session is not
	 * authenticated.
	 */
	public Subject getSubject() {
		return this.subject;
	}

	/**
	 * Gets the time the session was created.
	 *
	 * @return the time the session was created.
	 */
	public Date getTimeCreated() {
		return this.timeCreated;
	}

	/**
	 * Gets an associated user name.
	 *
	 * @return user name
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * Invalidates the session by setting all the session data to null.
	 */
	void invalidate() {
		// sessionID and connectionID survive invalidation, so equals, hashCode and lookup by ID
		// keep working. Clearing clientEnvMap also empties the map passed to createSession,
		// because that map is shared.
		this.username = null;
		this.subject = null;
		this.clientAddress = null;
		this.clientOS = null;
		if (this.clientEnvMap != null) {
			this.clientEnvMap.clear();
		}
		this.clientEnvMap = null;
		this.sessionContextMap = null;
	}

	/**
	 * Checks whether user is currently logged in.
	 * 
	 * @return <code>true</code> if user has logged in, <code>false</code> otherwise.
	 */
	public boolean isUserLoggedIn() {
		// An anonymous username never counts as logged in, even with a subject. The subject is
		// transient, so a deserialized session also reports false.
		if (this.sessionID == null || this.username == null || this.username.equals(ANONYMOUS_USER) ||
				this.subject == null) {
			return false;
		}
		return true;
	}

	/**
	 * Obtain a displayable string buffer for this session.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Only identifying fields are printed; the subject, principals and environment map are
		// left out.
		sb.append("Session-ID" + ": " + this.sessionID + " | ");
		sb.append("Username" + ": " + this.username + " | ");
		sb.append("Time-Created" + ": " + timeCreated + " | ");
		sb.append("Client-Address" + ": " + this.clientAddress + " | ");
		sb.append("Client-OS" + ": " + this.clientOS);

		return sb.toString();
	}

	/**
	 * Update session.
	 *
	 * @param username user name associate with the session
	 * @param subject login subject
	 */
	public void update(String username, Subject subject) {
		this.username = username;
		this.subject = subject;

		// A null subject, or one without a SessionContextPrincipal, leaves the previous context
		// map in place.
		if (subject != null) {
			Set<SessionContextPrincipal> sessionContextPrincipals = subject.getPrincipals(
					SessionContextPrincipal.class);
			Iterator<SessionContextPrincipal> it = sessionContextPrincipals.iterator();
			if (it.hasNext()) {
				SessionContextPrincipal principal = it.next();
				setSessionContextMap(principal.getSessionContextMap());
			}
		}
	}

	/**
	 * Generates the session ID.
	 *
	 * @return the session ID
	 */
	private String generateUniqueSessionID() {
		// A random UUID string, so IDs need no coordination between sessions.
		return UUID.randomUUID().toString();
	}

	/**
	 * Sets map of client environment.
	 *
	 * @param clientEnvMap
	 */
	private void setClientEnvMap(Map<String, Object> clientEnvMap) {
		this.clientEnvMap = clientEnvMap;
	}

	/**
	 * Sets session context map.
	 *
	 * @param sessionContextMap
	 */
	private void setSessionContextMap(Map<?, ?> sessionContextMap) {
		this.sessionContextMap = sessionContextMap;
	}

	/**
	 * Sets the connection ID associated with the session.
	 *
	 * @param connectionId the connection ID to associate with the session
	 */
	public void setConnectionID(String connectionId) {
		this.connectionID = connectionId;
	}

	/**
	 * Identity rests on sessionID alone, matching equals below. Two sessions with the same ID are
	 * equal whatever their other fields hold.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.sessionID == null) ? 0 : this.sessionID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Session other = (Session) obj;
		if (this.sessionID == null) {
			if (other.sessionID != null) {
				return false;
			}
		} else if (!this.sessionID.equals(other.sessionID)) {
			return false;
		}
		return true;
	}

}
