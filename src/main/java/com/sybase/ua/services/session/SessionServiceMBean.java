package com.sybase.ua.services.session;

import com.sybase.ua.security.annotation.Access;
import com.sybase.ua.service.AgentServiceException;
import com.sybase.ua.service.AgentServiceMBean;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * Interface SessionServiceMBean - defines the set of <code>Session</code> service operations.
 */
public interface SessionServiceMBean extends AgentServiceMBean {

	/**
	 * Unique identifier for <code>SessionService</code> agent service.
	 */
	public static final String ID = "SessionService";

	/**
	 * Default value for maximum number of sessions property.
	 */
	public static final int DEFAULT_MAXIMUM_NUMBER_OF_SESSIONS = 1000;

	/**
	 * Minimal memory left.
	 */
	final static int MINIMAL_MEMORY_LEFT = 5;

	/**
	 * Maximum number of sessions property key.
	 */
	public static final String PROPERTY_KEY_MAXIMUM_NUMBER_OF_SESSIONS = "max.number.of.sessions";

	/**
	 * <code>SessionService</code> service version.
	 */
	public static final String SERVICE_VERSION = "3.2.2";

	/**
	 * <code>SessionService</code> build number.
	 */
	public static final String BUILD_NUMBER = "4514";

	/**
	 * Creates a <code>Session</code> object that tracks the state between a client and the
	 * server for a secured user.
	 *
	 * @param username          <code>String</code> object containing the user name
	 * @param subject           <code>Subject</code> object
	 * @param clientEnv         <code>java.util.Map</code> containing the client environment
	 * @return a <code>Session</code> object
	 * @throws AgentServiceException when a new <code>Session</code> object cannot be created.
	 */
	public Session createSession(String username,
									 Subject subject,
									 Map<String, Object> clientEnv) throws AgentServiceException;

	/**
	 * Returns <code>Session</code> objects for anonymous sessions.
	 *
	 * @return an array of <code>Session</code> objects for anonymous sessions
	 */
	public Session[] getAnonymousSessions();

	/**
	 * Returns maximum number of sessions.
	 * 
	 * @return maximum number of sessions.
	 */
	public int getMaximumNumberOfSessions();

	/**
	 * Returns the <code>Session</code> given its session id.
	 * 
	 * @param sessionID the session ID.
	 * 
	 * @return <code>Session</code> object if it is found, or <code>null</code> if session cannot be found with the given session ID. 
	 */
	public Session getSession(String sessionID);
	
	/**
	 * Returns the count of active sessions tracked by the Session Service MBean.
	 * 
	 * @return the count of active <code>Session</code> objects that are tracked by the <code>SessionServiceProvider</code>
	 *         MBean.
	 */
	public int getSessionCount();

	/**
	 * Returns an array of <code>Session</code> objects for all the sessions tracked by the Session Service MBean.
	 *
	 * @return <code>Session</code> objects that are tracked by the <code>SessionServiceProvider</code> MBean, or an empty array
	 *         if there aren't any sessions
	 */
	public Session[] getSessions();

	/**
	 * Returns an array of <code>Session</code> objects for a given user. If there is no associated <code>Session</code>
	 * objects for this user, or if the user name is <code>anonymous</code>, an empty array will be returned.
	 *
	 * @param username <code>String</code> object containing the user name
	 * @return <code>Session</code> objects for a given user, or an empty array if there isn't a <code>Session</code> object
	 *         for that user
	 */
	public Session[] getSessions(String username);

	/**
	 * Invalidates the session using the session ID. All the session data is deleted for the associated
	 * <code>Session</code> objects.
	 *
	 * @param sessionID <code>String</code> object containing the <code>Session</code> ID
	 * @throws AgentServiceException when a session cannot be invalidated
	 */
	public void invalidateSession(String sessionID) throws AgentServiceException;

	/**
	 * Removes the session with the given session ID from the <code>SessionService</code> cache.
	 * 
	 * @param sessionID the session ID.
	 */
	public void removeSession(String sessionID);

	/**
	 * Sets maximum number of sessions.
	 * @param maximumNumber maximum number of sessions.
	 */
	public void setMaximumNumberOfSessions(int maximumNumber);
	
    /**
     * Finds a server session for the client.
     * 
     * @return information about the server session found for the client.
     */
    @Access(role="uaAnonymous")
    public String findServerSessionForClient(); 
	
}
