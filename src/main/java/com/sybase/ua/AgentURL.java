package com.sybase.ua;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

/**
 * The class which can parse agent URLs. It also provides static methods for constructing short format and long format agent URLs.
 * 
 */
public class AgentURL {
	/**
	 * FULL_URL_PREFIX marks a long-format URL. parseURL compares against it case-insensitively.
	 */
	public static final String FULL_URL_PREFIX = "service:jmx:";
	public static final String SHORT_URL_SYNTAX = "[<protocol>://]<host>[:<port>]";
	public static final String FULL_URL_SYNTAX = FULL_URL_PREFIX + "<protocol>:///jndi/<protocol>://<host>:<port>/agent";
	
	public static final String SUPPORTED_PROTOCOLS = "rmi";

	public static final String PROTOCOL_RMI = "rmi";

	public static final String DEFAULT_PROTOCOL = AgentURL.PROTOCOL_RMI;
	public static final String DEFAULT_RMI_PORT = "9999";

	/**
	 * Turns MalformedURLException into an unchecked IllegalArgumentException that keeps only the
	 * message, not the cause.
	 */
	public static AgentURL createAgentURL(String agentURL)
			throws IllegalArgumentException {
		try {
			return new AgentURL(agentURL);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public static AgentURL createAgentURL(String protocol, String host,
			Integer port) throws IllegalArgumentException {
		try {
			return new AgentURL(protocol, host, port.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Return the full URL with protocol, host, and port<br>
	 * Syntax: FULL_URL_PREFIX + &lt;protocol&gt;:///jndi/&lt;protocol&gt;://&lt;host&gt;:&lt;port&gt;/agent
	 * <p>Example: service:jmx:rmi:///jndi/rmi://localhost:9999/agent
	 * 
	 * @param protocol
	 * @param host
	 * @param port
	 * @return full URL with protocol in lower case, host, and port
	 */
	public static final String getAgentURLLongFormat(String protocol,
			String host, Integer port) {
		return String.format((FULL_URL_PREFIX + "%s:///jndi/%s://%s:%d/agent"),
				protocol.toLowerCase(), protocol.toLowerCase(), bracketAnIpv6Host(host), port);
	}

	/**
	 * Return the full URL with protocol, host, and port<br>
	 * Syntax: FULL_URL_PREFIX + &lt;protocol&gt;:///jndi/&lt;protocol&gt;://&lt;host&gt;:&lt;port&gt;/agent
	 * <p>Example: service:jmx:rmi:///jndi/rmi://localhost:9999/agent
	 * 
	 * @param protocol
	 * @param host
	 * @param port
	 * @return full URL with protocol in lower case, host, and port
	 */
	public static final String getAgentURLLongFormat(String protocol,
			String host, String port) {
		// A non-numeric port makes Integer.valueOf throw NumberFormatException.
		return getAgentURLLongFormat(protocol, host, Integer.valueOf(port));
	}

	/**
	 * Return the short agent URL: &lt;protocol&gt;://&lt;host&gt;:&lt;port&gt;<br>
	 * Example: rmi://localhost:9999
	 * 
	 * @param protocol
	 * @param host
	 * @param port
	 * @return the short agent URL
	 */
	public static final String getAgentURLShortFormat(String protocol,
			String host, Integer port) {
		return String.format("%s://%s:%d", protocol.toLowerCase(), bracketAnIpv6Host(host), port);
	}

	/**
	 * Return the short agent URL: &lt;protocol&gt;://&lt;host&gt;:&lt;port&gt;<br>
	 * Example: rmi://localhost:9999
	 * 
	 * @param protocol
	 * @param host
	 * @param port
	 * @return the short URL
	 */
	public static final String getAgentURLShortFormat(String protocol,
			String host, String port) {
		return getAgentURLShortFormat(protocol, host, Integer.valueOf(port));
	}

    /** 
     * Checks if the url contains a bracketed ipv6 address
     *
     */
	protected static boolean isIpv6(String url) {
		 // Only checks that a '[' appears before a ']'. The address itself is not validated.
		 int openBracket = url.indexOf('[');
		 if (openBracket >= 0 && url.indexOf(']') > openBracket){
			 return true;
		 }
		 return false;		
	}
	
	/**
	 * Brackets an ip v6 host if it isn't bracketed.
	 * 
	 * @param host
	 * @return
	 */
	private static String bracketAnIpv6Host(String host) {
		// If ip v6 and not already bracketed, enclose in brackets.
		if (host.indexOf(':') != -1 && !host.startsWith("[") && !host.endsWith("]")) {
			// Any host containing a colon counts as IPv6 here. Example: "fe80::1" becomes
			// "[fe80::1]".
			host = String.format("[%s]", host);
		}
		return host;
	}

	private String protocol;

	private String host;

	private String port;

	private final JMXServiceURL jmxServiceURL;

	private final String urlShortFormat;

	private String urlLongFormat;

	/**
	 * Parsing must run first because it sets protocol, host and port. The short and long forms are
	 * then rebuilt from those fields, replacing whatever parseURL stored, so a long URL given as
	 * input is normalized.
	 */
	public AgentURL(String agentURL) throws MalformedURLException {
		parseURL(agentURL);
		this.urlShortFormat = getAgentURLShortFormat(getProtocol(), getHost(),
				getPort());
		this.urlLongFormat = getAgentURLLongFormat(getProtocol(), getHost(), getPort());
		this.jmxServiceURL = new JMXServiceURL(getURLLongFormat());
	}

	public AgentURL(String protocol, String host, String port)
			throws MalformedURLException {
		// The arguments are routed through the short format so they are parsed like user input.
		// The port must be numeric.
		this(getAgentURLShortFormat(protocol, host, port));
	}

	public String getHost() {
		return host;
	}

	public JMXServiceURL getJmxServiceURL() {
		return jmxServiceURL;
	}

	public String getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getURLLongFormat() {
		return urlLongFormat;
	}

	public String getURLShortFormat() {
		return urlShortFormat;
	}

	public String toString() {
		return getURLLongFormat();
	}

	private void parseFullURL(final String url) throws MalformedURLException {
		// Use the JMX API to parse the full URL
		JMXServiceURL jmxURL = new JMXServiceURL(url);

		protocol = jmxURL.getProtocol();
		if (protocol == null || protocol.trim().equals("")) {
			throw new MalformedURLException(
					"Invalid agent long URL: protocol is not specified. Agent long URL syntax: "
					+ AgentURL.FULL_URL_SYNTAX);
		}
		protocol = protocol.trim().toLowerCase();
		if (!SUPPORTED_PROTOCOLS.equals(protocol)) {
			throw new MalformedURLException("Unsupported protocol: "
					+ protocol + ". Currently supported protocols are "
					+ SUPPORTED_PROTOCOLS);
		}
		int agentPathStart = url.lastIndexOf("/agent");
		if (agentPathStart < 0) {
			throw new MalformedURLException(
					"Invalid long URL: It must end with /agent. Agent long URL syntax: "
					+ AgentURL.FULL_URL_SYNTAX);
		}
		int schemeEnd = url.lastIndexOf("://");
		if (schemeEnd < 0) {
			throw new MalformedURLException(
					"Invalid long URL: Host not specified. Agent long URL syntax: "
					+ AgentURL.FULL_URL_SYNTAX);
		}
		setHostPort(url.substring(schemeEnd + 3, agentPathStart));
		if (host == null || host.trim().equals("")) {
			throw new MalformedURLException(
					"Invalid long URL: Host not specified. Agent long URL syntax: "
					+ AgentURL.FULL_URL_SYNTAX);
		}
	}

	private void parseShortURL(final String url) throws MalformedURLException {
		int idx = url.indexOf("://");
		// A leading "://" with an empty protocol is treated as no protocol, so the whole string is
		// parsed as host:port over rmi.
		if (idx <= 0) {
			protocol = PROTOCOL_RMI;
			setHostPort(url);
		} else {
			// The protocol must be set before setHostPort, because setPortAsDefault reads it.
			protocol = url.substring(0, idx).toLowerCase();
			if (!SUPPORTED_PROTOCOLS.equals(protocol)) {
				throw new MalformedURLException("Unsupported protocol: "
						+ protocol + ". Currently supported protocols are "
						+ SUPPORTED_PROTOCOLS);
			}
			setHostPort(url.substring(idx + 3));
			if (host == null || host.trim().equals("")) {
				throw new MalformedURLException(
						"Invalid short URL: Host not specified. Agent short URL syntax: "
						+ AgentURL.SHORT_URL_SYNTAX);
			}
		}
	}

	private void parseURL(String url) throws MalformedURLException {
		if (url == null) {
			return;
		}
		url = url.trim();
		if (url.toLowerCase().startsWith(AgentURL.FULL_URL_PREFIX)) {
			parseFullURL(url);
			this.urlLongFormat = url;
		} else {
			parseShortURL(url);
			this.urlLongFormat = getAgentURLLongFormat(getProtocol(), getHost(), getPort());
		}
	}

	private void setHostPort(final String hostPort) {
		// Example: "[::1]:9999" gives host "[::1]" and port "9999". "[::1]" alone gives host
		// "[::1]" and the default port.
		if (isIpv6(hostPort)) {
			// the host keeps its closing bracket
			int idx = hostPort.lastIndexOf("]:");
			if (idx < 0) {
				host = hostPort;
				setPortAsDefault();
			} else {
				host = hostPort.substring(0, idx + 1);
				port = hostPort.substring(idx + 2);
			}
		} else {
			int idx = hostPort.indexOf(":");
			if (idx < 0) {
				host = hostPort;
				setPortAsDefault();
			} else {
				host = hostPort.substring(0, idx);
				port = hostPort.substring(idx + 1);
			}
		}
		if (host.startsWith("//")) {
			host = host.substring(2);
		}
		try {
			// A missing or non-numeric port falls back to the default. The numeric range is not
			// checked.
			Integer.parseInt(port);
		} catch (NumberFormatException e) {
			setPortAsDefault();
		}
	}

	private void setPortAsDefault() {
		// Only rmi has a default port. For other protocols the port is left as it was.
		if (protocol.equalsIgnoreCase("rmi")) {
			port = DEFAULT_RMI_PORT;
		}
	}
}
