package com.sybase.ua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sybase.ua.util.VersionNumber;

/**
 * An <code>AgentInfo</code> is a light-weight container to store very basic information about Unwired Agent, 
 * such as version, host name, the time when the agent was started, and a list of plugins and services associated with the Agent.
 */
public class AgentInfo implements Serializable {

	/**
	 * The serialVersionUID is fixed so that serialized instances stay readable. Changing it breaks
	 * deserialization of data written by the current class.
	 */
	static final long serialVersionUID = -1488760995754176613L;

    /**
     * Defaults to an empty string rather than null when the no-argument constructor is used.
     */
    private String version = "";

    private String buildNumber = "";
	
	/**
	 * Return the agent home directory
	 *  
	 * @return <code>java.lang.String</code> - the agent home directory
	 */
	public String getAgentHome() {
		return agentHome;
	}

	/**
	 * Return the build number of the Agent
	 * 
	 * @return <code>java.lang.String</code> - the build number
	 */
	public String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * Return the JMX URL to connect to the agent.
	 * 
	 * @return <code>java.lang.String</code> - the JMX URL
	 */
	public String getConnectionURL() {
		return getRMIConnectionURL();
	}

	/**
	 * Return the host on which the agent is running
	 * 
	 * @return <code>java.lang.String</code> - the host name
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * Return machine OS architecture on which the Agent is running
	 * 
	 * @return <code>java.lang.String</code> - OS architecture
	 */
	public String getOSArchitecture() {
		return oSArchitecture;
	}

	/**
	 * Return machine OS name on which the Agent is running
	 * 
	 * @return <code>java.lang.String</code> - OS name
	 */
	public String getOSName() {
		return oSName;
	}
	
	/**
	 * Return machine OS version on which the Agent is running
	 * 
	 * @return <code>java.lang.String</code> - OS version
	 */
	public String getOSVersion() {
		return oSVersion;
	}

	
	/**
	 * Return the info for a plugin of a given plugin id, version, and instance number
	 * 
	 * @param pluginId the plugin id
	 * @param pluginVersion the version
	 * @param pluginInstanceNumber the instance number 
	 * @return <code>PluginInfo</code> the info of the specified plugin
	 */
	public PluginInfo getPluginInfo(String pluginId, String pluginVersion, String pluginInstanceNumber) {
		// Returns null when nothing matches, and the first match in list order wins. All three
		// arguments must be non-null because equals is called on them. The instance number is
		// compared as a string.
		PluginInfo result = null;
		for (PluginInfo pluginInfo: getPluginInfos()) {
			if (pluginId.equals(pluginInfo.getId()) 
					&& pluginVersion.equals(pluginInfo.getVersion()) 
					&& pluginInstanceNumber.equals(pluginInfo.getInstanceNumberAsString())) {
				result = pluginInfo;
				break;
			}
		}
		return result;
	}

	/**
	 * Return the info for all the plugins of the Agent
	 * 
	 * @return the list of plugin info
	 */
	public List<PluginInfo> getPluginInfos() {
		return pluginInfos;
	}

	/**
	 * Return the info for all the plugins of the Agent of a given plugin id
	 * 
	 * @param pluginId the plugin id
	 * @return list of PluginInfo
	 */
	public List<PluginInfo> getPluginInfos(String pluginId) {
		// Never returns null. The list is empty when no plugin has the id, and the id must be
		// non-null.
		List<PluginInfo> result = new ArrayList<PluginInfo>(1);
		for (PluginInfo pluginInfo: getPluginInfos()) {
			if (pluginId.equals(pluginInfo.getId())) {
				result.add(pluginInfo);
			}
		}
		return result;
	}

	/**
	 * Return the info for all the plugins of the Agent of a given plugin id and version
	 * 
	 * @param pluginId the plugin id
	 * @param pluginVersion the version
	 * @return list of PluginInfo
	 */
	public List<PluginInfo> getPluginInfos(String pluginId, String pluginVersion) {
		List<PluginInfo> result = new ArrayList<PluginInfo>(1);
		for (PluginInfo pluginInfo: getPluginInfos()) {
			if (pluginId.equals(pluginInfo.getId()) 
					&& pluginVersion.equals(pluginInfo.getVersion())) {
				result.add(pluginInfo);
			}
		}
		return result;
	}
		
	/**
	 * Return list of PluginInfo for the plugins of the given plugin id and its latest version
	 * 
	 * @param pluginId the plugin id
	 * @return list of PluginInfo
	 */
	public List<PluginInfo> getPluginInfosWithLatestVersion(String pluginId) throws Exception {
		// Throws, through getPluginLatestVersion, when no plugin has the id.
		String latestVersion = getPluginLatestVersion(pluginId);
		return getPluginInfos(pluginId, latestVersion);
	}

	/**
	 * Return the latest version for the given plugin
	 * 
	 * @param pluginId the plugin id
	 * @return the latest version 
	 * @throws Exception if no plugin is found with the specified plugin id
	 */
	public String getPluginLatestVersion(String pluginId) throws Exception {
		List<String> versions = getPluginVersions(pluginId);
		if (versions.isEmpty()) {
			throw new Exception("No versions are found with plugin id " + pluginId);
		}
		// The last element is the highest version because getPluginVersions returns versions in
		// ascending VERSION_STRING_ORDER.
		String latestVersion = versions.get(versions.size() - 1);
		return latestVersion;
	}
	
	/**
	 * Return versions of installed plugin, sorted by version number. The latest version should be the last element of the return list.
	 * 
	 * @param pluginId
	 * @return List of versions sorted by version number. 
	 * Return an empty list if no plugin is found with the specified plugin id.
	 */
	public List<String> getPluginVersions(String pluginId) {
		// The TreeMap both sorts and removes duplicates. Several instances of one version yield
		// one entry, as do versions the comparator treats as equal.
		Map<String, String> versionsTreeMap = new TreeMap<String, String>(VersionNumber.VERSION_STRING_ORDER);
		for (PluginInfo pluginInfo: getPluginInfos()) {
			if (pluginId.equals(pluginInfo.getId())) {
				String version = pluginInfo.getVersion();
				versionsTreeMap.put(version, version);
			}
		}
		List<String> versionList = new ArrayList<String>(1);
		versionList.addAll(versionsTreeMap.keySet());
		return versionList;
	}

	/**
	 * Return the RMI connection  URL for this Agent
	 * 
	 * @return RMI connection  URL
	 */
	public String getRMIConnectionURL() {
		String protocol = AgentURL.PROTOCOL_RMI;
		String url = AgentURL.FULL_URL_PREFIX + protocol.toLowerCase() + ":///jndi/" + protocol.toLowerCase() + "://" + getHost() + ":" + getRMIPort() + "/agent";
		return url;
	}

	/**
	 * Return the RMI port on which the agent accepts RMI connection request
	 * 
	 * @return <code>java.lang.String</code> - the RMI port
	 */
	@Deprecated
	public String getRMIPort() {
		// Still used by getRMIConnectionURL despite the deprecation.
		return rMIPort;
	}
	
	/**
	 * Return agent service info for the service of the given service id
	 * 
	 * @param serviceId the service id
	 * @return the info of the specified service
	 */
	public ServiceInfo getServiceInfo(String serviceId) {
		// Returns null when no service matches. Every element must be non-null because getId is
		// called on each one.
		ServiceInfo result = null;
		for (ServiceInfo serviceInfo: getServiceInfos()) {
			if (serviceInfo.getId().equals(serviceId)) {
				result = serviceInfo;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Return the info for all the services of the Agent
	 * 
	 * @return List of ServiceInfo
	 */
	public List<ServiceInfo> getServiceInfos() {
		return serviceInfos;
	}

	/**
	 * Return agent status
	 * 
	 * @return <code>java.lang.String</code> - the agent status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Return the time when the information of this AgentInfo was checked.
	 * 
	 * @return when the Agent was checked
	 */
	public Date getTimeChecked() {
		return timeChecked;
	}

	/**
	 * Return the time when the agent was started
	 *  
	 * @return <code>java.util.Date</code> - the time when the agent was started
	 */
	public Date getTimeStarted() {
		return timeStarted;
	}

	/**
	 * Return the time this info was created or last updated.
	 * 
	 * @return <code>java.util.Date</code> - the time this info was updated
	 */
	public Date getTimeUpdated() {
		return timeUpdated;
	}

	/**
	 * Return the Agent version
	 * 
	 * @return <code>java.lang.String</code> - version of the Agent
	 */
	public String getVersion() {
		return version;
	}

	private String host;

	private String agentHome = "";

	private String rMIPort;

	private Date timeStarted;

	private String oSName = "";

	private String oSVersion = "";

	private String oSArchitecture = "";

	/**
	 * Both lists are held by reference. The setters and the full constructor store the caller's
	 * list, not a copy.
	 */
	private List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(1);

	private List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>(1);
	
	/* Determine the securityRole of the agent.
	 * securityAgent is true if this agent is not a security delegate agent.
	 */	
	private boolean securityAgent = true;
	
	/**
	 * Return whether or not this agent is a security agent. If service infos are present,
	 * the agent is a security agent when a started security service is found that is
	 * not a security delegate; otherwise the stored flag is returned.
	 *
	 * @return <code>true</code> - if this agent is a security agent.
	 */
	public boolean isSecurityAgent() {
		// When service infos are present they alone decide the result and the stored flag is
		// ignored. Services without a started SecurityService give false.
		boolean securityAgent = false;
		if (serviceInfos != null && !serviceInfos.isEmpty()) {			
			for (ServiceInfo serviceInfo: serviceInfos) {
				if (serviceInfo != null && "SecurityService".equals(serviceInfo.getId()) && serviceInfo.isStarted()) {
					Object securityDelegateProperty = serviceInfo.getDiscoveryProperty("securityDelegate");
					if (securityDelegateProperty == null) {
						securityAgent = true; // a missing delegate property counts as a security agent
						break;
					} else if (!"true".equalsIgnoreCase(securityDelegateProperty.toString())) {
						securityAgent = true;
						break;
					}
				}
			}
		} else {
			// The stored flag is used only when the service list is null or empty.
			securityAgent = this.securityAgent;
		}
		return securityAgent;
	}
	
	/**
	 * Return whether or not this agent is a security delegate, i.e. a started security
	 * service has its security delegate property set to true.
	 *
	 * @return <code>true</code> - if this agent is a security delegate.
	 */
	public boolean isSecurityDelegate() {
		// With a single started SecurityService this is always the opposite of isSecurityAgent.
		// With a null or empty list it is false.
		boolean securityDelegate = false;
		if (serviceInfos != null && !serviceInfos.isEmpty()) {
			for (ServiceInfo serviceInfo: serviceInfos) {
				if (serviceInfo != null && "SecurityService".equals(serviceInfo.getId()) && serviceInfo.isStarted()) {
					Object securityDelegateProperty = serviceInfo.getDiscoveryProperty("securityDelegate");
					if (securityDelegateProperty != null && "true".equalsIgnoreCase(securityDelegateProperty.toString())) {
						securityDelegate = true;
						break;
					}
				}
			}
		}
		return securityDelegate;
	}

	/**
	 * Set agent home directory 
	 * 
	 * @param agentHome the agent home directory
	 */
	public void setAgentHome(String agentHome) {
		this.agentHome = agentHome;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setOSArchitecture(String oSArchitecture) {
		this.oSArchitecture = oSArchitecture;
	}

	public void setOSName(String oSName) {
		this.oSName = oSName;
	}

	public void setOSVersion(String oSVersion) {
		this.oSVersion = oSVersion;
	}

	public void setPluginInfos(List<PluginInfo> pluginInfos) {
		this.pluginInfos = pluginInfos;
	}

	public void setRMIPort(String rMIPort) {
		this.rMIPort = rMIPort;
	}

	/**
	 * Set the securityAgent.
	 * <p>securityAgent is true if this agent is not a security delegate agent.
	 */
	public void setSecurityAgent(boolean s) {
		securityAgent = s;
	}

	public void setServiceInfos(List<ServiceInfo> serviceInfos) {
		this.serviceInfos = serviceInfos;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Set the time when this AgentInfo is checked.
	 * 
	 * @param timeChecked when this AgentInfo is checked 
	 */
	public void setTimeChecked(Date timeChecked) {
		this.timeChecked = timeChecked;
	}

	public void setTimeStarted(Date timeStarted) {
		this.timeStarted = timeStarted;
	}

	public void setTimeUpdated(Date timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	public void setVersion(String version) {
		this.version = version;
	}
    
    /**
     * Agent status, UNKNOWN by default
     */
    private String status = "UNKNOWN";

	private Date timeChecked;

	private Date timeUpdated;

	/**
	 * Both timestamps refer to the same Date instance, taken at construction.
	 */
	public AgentInfo() {
		timeChecked = new Date();
		timeUpdated = timeChecked;
	}

	/**
	 * Constructor
	 * 
	 * @param host Host
	 * @param version Agent's version
	 * @param buildNumber Agent's build number
	 * @param timeStarted when the Agent is started
	 * @param rmiPort RMI port
	 * @param agentHome Agent Home
	 * @param osName OS name
	 * @param osVersion OS version
	 * @param osArch OS architecture
	 * @param pluginInfos PluginInfo list
	 * @param serviceInfos ServiceInfo list
	 */
	public AgentInfo(String host, String version, String buildNumber, Date timeStarted, String rmiPort, String agentHome, 
			String osName, String osVersion, String osArch,
			List<PluginInfo> pluginInfos, List<ServiceInfo> serviceInfos) {
		setHost(host);
		setVersion(version);
		setBuildNumber(buildNumber);
		setTimeStarted(timeStarted);
		setRMIPort(rmiPort);
		setAgentHome(agentHome);
		setOSName(osName);
		setOSVersion(osVersion);
		setOSArchitecture(osArch);
		// Callers should pass non-null lists, because the plugin and service lookups iterate them
		// without a null check.
		this.pluginInfos = pluginInfos;
		this.serviceInfos = serviceInfos;
		timeChecked = new Date();
		timeUpdated = timeChecked;
	}
	
	/**
	 * Returns only the host, which is null if it was never set.
	 */
	public String toString() {
		return host;
	}

    protected void finalize() throws Throwable {
    	super.finalize();
    }

}
