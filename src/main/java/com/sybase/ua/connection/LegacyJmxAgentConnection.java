package com.sybase.ua.connection;

import java.util.Map;

/**
 * Connection to agents older than 3.1.1, which manage the server session
 * through the security service.
 */
class LegacyJmxAgentConnection extends JmxAgentConnection
{
    /**
     * Initializes a {@link JmxAgentConnection} object with the configuration to
     * connect to the agent server.
     * 
     * @param connectionInfo
     *            The connection details
     * @param agentCredentials
     *            The username/password credentials to use; if not specified
     *            here the caller must later call login()
     * @param jmxConnectionEnv
     *            The custom map to be passed into
     *            {@link javax.management.remote.JMXConnectorFactory#connect(javax.management.remote.JMXServiceURL, Map)}
     */
    public LegacyJmxAgentConnection(ConnectionInfo connectionInfo,
            AgentCredentials agentCredentials,
            Map<String, Object> jmxConnectionEnv)
    {
        super(connectionInfo, agentCredentials, jmxConnectionEnv);
    }

    @Override
    public void disconnect()
    {
        try
        {
            // Older servers keep sessions explicitly, so the session is destroyed while the
            // connector still exists. Any failure, including having no connector, is ignored so
            // that the close below always runs.
            getMBeanServerConnection().invoke(
                    JmxUtil.getServiceObjectName("SecurityService"),
                    "destroySession", new Object[]
                    { getServerSessionId() }, new String[]
                    { "java.lang.String" });
        }
        catch (Exception ignore)
        {
            // nothing to be done
        }
        
        // Must come after the server call, because it clears the connector and session id that the
        // call uses.
        super.disconnect();
    }

    /**
     * Creates a server session and returns its identifier.
     * 
     * @return The session identifier
     */
    @Override
    protected String acquireServerSessionId()
    {
        // The stack top or the base credentials. When connecting from login() the stack has just
        // been cleared, so these are the base credentials.
        AgentCredentials credentials = getCurrentCredentials();
        try
        {
            // Older servers create the session here from user name, password and client
            // environment. The password type in the signature is again its runtime class.
            return (String)getMBeanServerConnection()
                .invoke(
                    JmxUtil.getServiceObjectName("SecurityService"),
                    "createSession",
                    new Object[]{
                            credentials.getUsername().getName(),
                            credentials.getPassword(),
                            this.getConnectionInfo().getClientEnvironmentMap()},
                    new String[]{
                            "java.lang.String",
                            credentials.getPassword().getClass().getName(),
                            "java.util.Map"});
        }
        catch (Exception e)
        {
            // Every failure, I/O included, is wrapped, so doConnect handles a failed session
            // creation in its wrapper branch and disconnects.
            throw new RuntimeJmxMBeanOperationExceptionWrapper(
                    JmxUtil.getServiceObjectName("SecurityService"),
                    "createSession",
                    new String[]{
                            "java.lang.String",
                            credentials.getPassword().getClass().getName(),
                            "java.util.Map"}, e);
        }
    }

}
