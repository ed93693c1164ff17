package com.sybase.ua.connection;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;

import com.sybase.ua.AgentConnection;
import com.sybase.ua.AgentInfo;
import com.sybase.ua.ServiceInfo;
import com.sybase.ua.util.VersionNumber;

/**
 * What a connection knows of its agent: the JMX URL, the agent's information (read by an
 * anonymous connection when first needed), the password encryption its security service asks
 * for, and the client's environment sent at login.
 */
class ConnectionInfo {

	/** Discovery properties of the agent's SecurityService. */
	static final String PROPERTY_REQUIRE_SECURE_PASSWORD = "requireSecureConnectionPassword";
	static final String PROPERTY_ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
	static final String PROPERTY_CIPHER_PROVIDER_CLASS = "cipherProviderClass";

	private final JMXServiceURL jmxServiceUrl;

	private final long timeCreated = System.currentTimeMillis();

	private long lastActivityTime = timeCreated;

	private long clientConnectionTimeout;

	private AgentInfo agentInfo;

	private ConnectionInfo(JMXServiceURL jmxServiceUrl) {
		this.jmxServiceUrl = jmxServiceUrl;
	}

	static ConnectionInfo getConnectionInfoPrototype(JMXServiceURL jmxServiceUrl) {
		return new ConnectionInfo(jmxServiceUrl);
	}

	JMXServiceURL getJmxServiceUrl() {
		return jmxServiceUrl;
	}

	/**
	 * @return the agent's information, read from its Agent service by an anonymous connection when first asked for.
	 * @throws JmxConnectionException if the agent cannot be reached.
	 */
	synchronized AgentInfo getAgentInfo() {
		if (agentInfo == null) {
			JMXConnector probe = JmxAgentConnection.doAnonymousConnection(jmxServiceUrl);
			try {
				agentInfo = (AgentInfo) probe.getMBeanServerConnection().getAttribute(
						JmxUtil.getServiceObjectName("Agent"), "AgentInfo");
			} catch (Exception e) {
				throw new JmxConnectionException(jmxServiceUrl, "Failed to read the agent's information: " + e.getMessage(), e);
			} finally {
				try {
					probe.close();
				} catch (Exception ignore) {
					// the probe is done with
				}
			}
			lastActivityTime = System.currentTimeMillis();
		}
		return agentInfo;
	}

	synchronized void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Compares the agent's version with the given one.
	 *
	 * @return a negative number, zero or a positive number as the agent's version is lower, the same or higher.
	 */
	int compareVersion(int major, int minor, int micro) {
		return VersionNumber.compareVersions(VersionNumber.createVersion(getAgentInfo().getVersion()), major, minor, micro);
	}

	/**
	 * @return the client's address, OS and OS user, as the agent's session reads them.
	 */
	Map<String, Object> getClientEnvironmentMap() {
		Map<String, Object> env = new HashMap<String, Object>();
		try {
			env.put(AgentConnection.CLIENT_ADDRESS, InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			env.put(AgentConnection.CLIENT_ADDRESS, "127.0.0.1");
		}
		env.put(AgentConnection.CLIENT_OS, System.getProperty("os.name"));
		env.put(AgentConnection.CLIENT_OS_USERNAME, System.getProperty("user.name"));
		return env;
	}

	/**
	 * @return whether the agent's security service asks for encrypted passwords.
	 */
	boolean isRequireSecureConnectionPassword() {
		return Boolean.valueOf(String.valueOf(getSecurityProperty(PROPERTY_REQUIRE_SECURE_PASSWORD)));
	}

	/**
	 * @return the algorithm the agent asks passwords to be encrypted with, or null if it does not ask.
	 */
	String getEncryptionAlgorithm() {
		return isRequireSecureConnectionPassword() ? (String) getSecurityProperty(PROPERTY_ENCRYPTION_ALGORITHM) : null;
	}

	String getCipherProviderClass() {
		return (String) getSecurityProperty(PROPERTY_CIPHER_PROVIDER_CLASS);
	}

	private Object getSecurityProperty(String property) {
		ServiceInfo security = getAgentInfo().getServiceInfo("SecurityService");
		return security != null ? security.getDiscoveryProperty(property) : null;
	}

	long getClientConnectionTimeout() {
		return clientConnectionTimeout;
	}

	void setClientConnectionTimeout(long clientConnectionTimeout) {
		this.clientConnectionTimeout = clientConnectionTimeout;
	}

	long getLastActivityTime() {
		return lastActivityTime;
	}

	long getTimeCreated() {
		return timeCreated;
	}
}
