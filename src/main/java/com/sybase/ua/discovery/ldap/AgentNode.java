/*
 * Maps an agent to and from a uaAgent directory entry. Each of the two constructors fills the
 * entry's attributes, either from an AgentInfo or from an AgentMBean plus a port and status passed
 * by the caller. restoreAgentInfo reads those attributes back, then looks up the plugins and
 * services child entries to rebuild their lists before assembling an AgentInfo. All three methods
 * format or parse times with the same pattern, so stored strings round-trip.
 */
package com.sybase.ua.discovery.ldap;

import com.sybase.ua.AgentInfo;
import com.sybase.ua.PluginInfo;
import com.sybase.ua.ServiceInfo;
import com.sybase.ua.services.AgentMBean;
import com.sybase.ua.util.ldap.LDAPNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Agent node in discovery registry.
 */
public class AgentNode extends LDAPNode {
	/**
	 * Logger.
	 */
	private static Log log = LogFactory.getLog(AgentNode.class);

	/**
	 * Restores the agent information (and its children) from the LDAP registry.
	 * 
	 * @param agentNode
	 *            the agent directory context
	 * @return restored agent information
	 */
	public static AgentInfo restoreAgentInfo(DirContext agentNode) {
		// Stays null if any naming call fails, so callers receive null instead of an exception.
		AgentInfo agentInfo = null;

		try {
			Attributes attrs = agentNode.getAttributes("");
      // These attributes are required: if one is absent, get returns null and the following get(0)
      // throws a NullPointerException, which the NamingException handler below does not catch.
      String host = (String) attrs.get("uaHost").get(0);
      String version = (String) attrs.get("uaVersion").get(0);
			String buildNumber = (String) attrs.get("uaBuildNumber").get(0);
      // Must match the pattern both constructors write with; the trailing z records the time zone.
      String generalizedTimePattern = "yyyy.MM.dd.HH.mm.ss z";
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(generalizedTimePattern);
      Date timeStarted = null;
      Date timeChecked = null;
      Date timeUpdated = null;
      // The dates are parsed in order, and the first failure skips the rest. For example, if
      // uaTimeChecked fails, timeStarted is set while timeChecked and timeUpdated stay null, and
      // the agent is still built.
      try {
        timeStarted = simpleDateFormat.parse((String) attrs.get("uaTimeStarted").get(0));
        timeChecked = simpleDateFormat.parse((String) attrs.get("uaTimeChecked").get(0));
        timeUpdated = simpleDateFormat.parse((String) attrs.get("uaTimeUpdated").get(0));
      } catch (ParseException parseException) {
        log.error(parseException.getMessage());
      }
			// stored without a port when the agent had none
			String rmiPort = (attrs.get("uaRmiPort") != null) ? (String) attrs.get("uaRmiPort").get(0) : null;
			String agentHome = (String) attrs.get("uaAgentHome").get(0);
			String osName = (String) attrs.get("uaOsName").get(0);
			String osArch = (String) attrs.get("uaOsArchitecture").get(0);
			String osVersion = (String) attrs.get("uaOsVersion").get(0);
			String status = (String) attrs.get("uaStatus").get(0);

			// A NamingException from these child lookups reaches the outer handler, so the whole
			// result becomes null.
			DirContext pluginsNode = PluginsNode.findPluginsNode(agentNode);
			List<PluginInfo> pluginInfos = PluginsNode.restorePluginInfos(pluginsNode);

			DirContext servicesNode = ServicesNode.findServicesNode(agentNode);
			List<ServiceInfo> serviceInfos = ServicesNode.restoreServiceInfos(servicesNode);

			// The constructor takes only the start time, so status and the other two times are
			// applied afterwards.
			agentInfo = new AgentInfo(host, version, buildNumber, timeStarted, rmiPort, agentHome, osName, osVersion, osArch, pluginInfos, serviceInfos);
			agentInfo.setStatus(status);
			agentInfo.setTimeChecked(timeChecked);
			agentInfo.setTimeUpdated(timeUpdated);

		} catch (NamingException e) {
			// The stack trace is logged only when debug logging is enabled.
			if (log.isDebugEnabled()) {
				log.error(e.getMessage(), e);
			} else {
				log.error(e.getMessage());
			}
		}

		return agentInfo;
	}

	/**
	 * Constructs an agent node.
	 * 
	 * @param agentNodeCn
	 *            the common name for the agent node
	 * 
	 * @param agentNodeDn
	 *            the distinguished name for the agent node
	 * 
	 * @param agentInfo
	 *            information about the agent
	 * @param ctx
	 *            the parent directory context
	 */
	public AgentNode(String agentNodeCn, String agentNodeDn, AgentInfo agentInfo, DirContext ctx) {
		super(agentNodeCn, agentNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaAgent");
		attrs.put("cn", agentNodeCn);

		attrs.put("uaVersion", agentInfo.getVersion());
		attrs.put("uaBuildNumber", agentInfo.getBuildNumber());
		attrs.put("uaHost", agentInfo.getHost());
		attrs.put("uaAgentHome", agentInfo.getAgentHome());
		
		// The port comes from the discovery properties of the RMIService service info, not from a
		// field of the AgentInfo itself.
		String rmiPort = (String) agentInfo.getServiceInfo("RMIService").getDiscoveryProperty("port");
		
		// A null or blank port leaves the attribute out entirely, which is why restoreAgentInfo
		// treats uaRmiPort as optional.
		if ((rmiPort != null) && !rmiPort.trim().equals("")) {
			attrs.put("uaRmiPort", rmiPort);
		}
		
		attrs.put("uaStatus", agentInfo.getStatus());
    String generalizedTimePattern = "yyyy.MM.dd.HH.mm.ss z";

    SimpleDateFormat sdf = new SimpleDateFormat(generalizedTimePattern);
    attrs.put("uaTimeStarted", sdf.format(agentInfo.getTimeStarted()));
    
		attrs.put("uaOsName", agentInfo.getOSName());
		attrs.put("uaOsVersion", agentInfo.getOSVersion());
		attrs.put("uaOsArchitecture", agentInfo.getOSArchitecture());

    // Both times are copied from the AgentInfo, whereas the MBean constructor stamps the current
    // time.
    attrs.put("uaTimeUpdated", sdf.format(agentInfo.getTimeUpdated()));
    attrs.put("uaTimeChecked", sdf.format(agentInfo.getTimeChecked()));
  }

	/**
	 * The MBean supplies none of these, so the caller passes the port and status explicitly.
	 */
	public AgentNode(String agentNodeCn, String agentNodeDn, AgentMBean agentMBean, String rmiPort, String agentStatus, DirContext ctx) {
		super(agentNodeCn, agentNodeDn, ctx);

		Attributes attrs = getAttributes();
		attrs.put("objectClass", "uaAgent");
		attrs.put("cn", agentNodeCn);

		attrs.put("uaVersion", agentMBean.getVersion());
		attrs.put("uaBuildNumber", agentMBean.getBuildNumber());
		attrs.put("uaHost", agentMBean.getHost());
		attrs.put("uaAgentHome", agentMBean.getAgentHome());
		
		if ((rmiPort != null) && !rmiPort.trim().equals("")) {
			attrs.put("uaRmiPort", rmiPort);
		}
		
		attrs.put("uaStatus", agentStatus);
    String generalizedTimePattern = "yyyy.MM.dd.HH.mm.ss z";

    SimpleDateFormat sdf = new SimpleDateFormat(generalizedTimePattern);
    attrs.put("uaTimeStarted", sdf.format(agentMBean.getTimeStarted()));
    
		attrs.put("uaOsName", agentMBean.getOSName());
		attrs.put("uaOsVersion", agentMBean.getOSVersion());
		attrs.put("uaOsArchitecture", agentMBean.getOSArchitecture());

    // A single Date is shared, so a freshly built entry has identical updated and checked times.
    Date now = new Date();
    attrs.put("uaTimeUpdated", sdf.format(now));
    attrs.put("uaTimeChecked", sdf.format(now));
  }
}
