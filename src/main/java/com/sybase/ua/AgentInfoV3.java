/*
 * Extends AgentInfo with the agent's network address. The copy constructor turns an existing
 * AgentInfo into this type, and the address is then set directly or resolved from a host or IP
 * string.
 */
package com.sybase.ua;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

public class AgentInfoV3 extends AgentInfo {

	private static final long serialVersionUID = 9128012247733839895L;
	
	//Agent Inet address.
	private InetAddress _inetAddress;
	
	public AgentInfoV3(String host, String version, String buildNumber,
			Date timeStarted, String rmiPort, String agentHome, String osName,
			String osVersion, String osArch, List<PluginInfo> pluginInfos,
			List<ServiceInfo> serviceInfos, InetAddress inetAddress) {
		super(host, version, buildNumber, timeStarted, rmiPort, agentHome,
				osName, osVersion, osArch, pluginInfos, serviceInfos);
		_inetAddress = inetAddress;
	}
	
	/**
	 * Plugin and service lists end up as the same list objects as the source's, because its
	 * getters return its fields. The address starts null, and timeUpdated keeps this object's
	 * construction time because only timeChecked is copied afterwards.
	 */
	public AgentInfoV3(AgentInfo agentInfo) {
		super(agentInfo.getHost(), agentInfo.getVersion(),
				agentInfo.getBuildNumber(), agentInfo.getTimeStarted(),
				agentInfo.getRMIPort(), agentInfo.getAgentHome(),
				agentInfo.getOSName(), agentInfo.getOSVersion(),
				agentInfo.getOSArchitecture(), agentInfo.getPluginInfos(),
				agentInfo.getServiceInfos());
		// Copies the computed answer, which comes from the source's service infos when it has any,
		// rather than the source's stored flag.
		setSecurityAgent(agentInfo.isSecurityAgent());
		setStatus(agentInfo.getStatus());
		setTimeChecked(agentInfo.getTimeChecked());
	}

	
	public InetAddress getInetAddress() {
		return _inetAddress;
	}
	
	public void setInetAddress(InetAddress inetAddr) {
		_inetAddress = inetAddr;
	}
	
	/**
	 * InetAddress.getByName accepts a host name or a literal address and may perform a name
	 * lookup; a failure surfaces as an unchecked exception.
	 */
	public void setInetAddress(String inetAddr) {
		try {
			setInetAddress(InetAddress.getByName(inetAddr));
		} catch (UnknownHostException uhe ) {
			throw new RuntimeException("Invalid IP address: " + inetAddr, uhe);
		}
	}

}
