/*
 * Extends the plugin MBean contract with control of an underlying server: creating JDBC
 * connections, reading and setting the port, ping, start, stop, restart, and retrieving the
 * server's log.
 */
package com.sybase.ua.plugin;

import com.sybase.ua.AgentConnectionException;

import java.sql.Connection;
import java.sql.SQLException;

public interface ServerAgentPluginMBean extends AgentPluginMBean {
	/**
	 * Three overloads take no arguments, a URL only, or a URL with credentials, and each may throw
	 * AgentConnectionException or SQLException.
	 */
	public Connection createConnection() throws AgentConnectionException, SQLException;
	public Connection createConnection(String jdbcURL, String username, String password) throws AgentConnectionException, SQLException;
	public Connection createConnection(String jdbcURL) throws AgentConnectionException, SQLException;
	
	public Connection getConnection() throws AgentConnectionException, SQLException;
	
	public String getPort();
	public boolean ping() throws AgentPluginException;
	public void restart() throws AgentPluginException;
	
	// Retrieves the underlying server's log file.
	public String retrieveServerLog() throws AgentPluginException;
	public void setPort(String _port);

	public void start() throws AgentPluginException;
	public void stop() throws AgentPluginException;

}
