package com.sybase.ua;

import com.sybase.ua.discovery.AgentDiscoveryAdaptor;
import com.sybase.ua.discovery.AgentDiscoveryJiniAdaptor;
import com.sybase.ua.discovery.AgentDiscoveryLdapAdaptor;
import com.sybase.ua.discovery.AgentDiscoveryUDPAdaptor;
import com.sybase.ua.discovery.DiscoveryException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The AgentDiscovery class provides a discover() API that will find connectable agents using a given discovery service.
 * The discover method also accepts a DiscoveryFilter instance or a discoveryProperties map that can be used to filter agents from the discovered agents.
 * The class uses a DiscoveryAdapter that implements the discovery service. Currently AgentDiscoveryUDPAdaptor, 
 * AgentDiscoveryJiniAdaptor and AgentDiscoveryLdapAdaptor are supported.
 */
public class AgentDiscovery {

	/** The Constant SERVICE_LDAP. */
	public static final String SERVICE_LDAP = "ldap"; //$NON-NLS-1$

	/** The Constant SERVICE_UDP. */
	public static final String SERVICE_UDP = "udp"; //$NON-NLS-1$

	/** The Constant SERVICE_JINI. */
	public static final String SERVICE_JINI = "jini"; //$NON-NLS-1$

	/** The Constant SERVICE_SLP. */
	public static final String SERVICE_SLP = "slp"; //$NON-NLS-1$

	/** The Constant SERVICE_SNMP. */
	public static final String SERVICE_SNMP = "snmp"; //$NON-NLS-1$

	/** The Constant SUPPORTED_DISCOVERY_PROTOCOLS. */
	public static final String SUPPORTED_DISCOVERY_PROTOCOLS = "ldap, udp, jini"; //$NON-NLS-1$

	/** The Constant DEFAULT_SERVICE. */
	public static final String DEFAULT_SERVICE = SERVICE_UDP;

	/** The discover service name. */
	private String discoverService;

	/** The host name of the target network. */
	private final String host;

	/** The port number of the target network. */
	private final String port;

	/** The list of discovered agent infos. */
	private List<AgentInfo> agentInfos = new ArrayList<AgentInfo>();

	/** The discovery adaptor. */
	private AgentDiscoveryAdaptor discoveryAdaptor;

	/** logging */
	private static Log log = LogFactory.getLog(AgentDiscovery.class);

	/** the timeout value for the discovery process. */
	private long timeOut;

	/**
	 * Constructor.
	 * @param discoveryService the discovery service name. Default is udp
	 * @throws DiscoveryException the discovery exception
	 */
	public AgentDiscovery(final String discoveryService) throws DiscoveryException {
		this(discoveryService, null, null);
	}

	/**
	 * Constructor.
	 * @param discoveryService the discovery service name. Default is udp
	 * @param host the host name of the target network
	 * @throws DiscoveryException the discovery exception
	 */
	public AgentDiscovery(final String discoveryService, final String host) throws DiscoveryException {
		this(discoveryService, host, null);
	}

	/**
	 * Constructor.
	 * @param discoveryService the discovery service name. Default is udp
	 * @param host the host name of the target network
	 * @param port the port number of the target network.
	 * @throws DiscoveryException the discovery exception
	 */
	public AgentDiscovery(final String discoveryService, final String host, final String port)
	throws DiscoveryException {
		this.discoverService = discoveryService;
		this.host = host;
		this.port = port;
		// Default discovery service
		if (this.discoverService == null)
			this.discoverService = DEFAULT_SERVICE;
		if (this.discoverService.trim().equals(""))
			this.discoverService = DEFAULT_SERVICE;

		// Initialize the discovery adaptor.
		if (this.discoverService.equalsIgnoreCase(SERVICE_LDAP)) {
			discoveryAdaptor = new AgentDiscoveryLdapAdaptor();
		} else if (this.discoverService.equalsIgnoreCase(SERVICE_UDP)) {
			discoveryAdaptor = new AgentDiscoveryUDPAdaptor();
		}  else if (this.discoverService.equalsIgnoreCase(SERVICE_JINI)) {
			discoveryAdaptor = new AgentDiscoveryJiniAdaptor();
		} else {
			String msg = "Unsupported discovery service protocol: " + discoverService + ". " + 
			"Currently supported discovery protocols are: " + SUPPORTED_DISCOVERY_PROTOCOLS;
			throw new DiscoveryException(msg);
		}
		discoveryAdaptor.setHost(this.host);
		discoveryAdaptor.setPort(this.port);
	}

	/**
	 * Discovers agents.
	 * @throws DiscoveryException the discovery exception
	 */
	public void discover() throws DiscoveryException {
		// Call Discover method on the discovery adaptor with an empty properties.
		Properties discoveryProperties = new Properties();
		discover(discoveryProperties);
	}

	/**
	 * Discovers agents using discoveryFilter.
	 * @param discoveryFilter the discovery filter
	 * @throws DiscoveryException the discovery exception
	 */
	public void discover(final DiscoveryFilter discoveryFilter) throws DiscoveryException {
		log.debug("Discovering agents...");
		List<AgentInfo> agentInfoList = discoveryAdaptor.discover();
		agentInfos.clear();
		// If discoveryFilter is null then simply add all discovered agentInfo's.
		if (discoveryFilter == null) {
			if (agentInfoList != null)
				agentInfos.addAll(agentInfoList);
			return;
		}

		if (agentInfoList == null)
			return;

		// Otherwise apply the filter to the candidate agents and add those that are acceptable.
		List<AgentInfo> filteredAgentInfoList = null;
		if (discoveryFilter instanceof FastDiscoveryFilter) {
			// Determine whether this is a discovery by UDP.
			if (getDiscoverService().equalsIgnoreCase(SERVICE_UDP)) {
				filteredAgentInfoList = doFastFilterUDP(agentInfoList,  (FastDiscoveryFilter)discoveryFilter);
			} else {
				filteredAgentInfoList = doFastFilter(agentInfoList,  (FastDiscoveryFilter)discoveryFilter);
			}
		} else {
			filteredAgentInfoList = doAdvancedFilter(agentInfoList, discoveryFilter);
		}
		if (filteredAgentInfoList != null)
			agentInfos.addAll(filteredAgentInfoList);

		return;
	}

	
	/**
	 * Discovers agents using discoveryProperties.
	 * @param discoveryProperties the discovery properties
	 * @throws DiscoveryException the discovery exception
	 */
	public void discover(final Properties discoveryProperties) throws DiscoveryException {
		log.debug("Discovering agents...");
		List<AgentInfo> agentInfoList = discoveryAdaptor.discover(discoveryProperties);
		agentInfos.clear();
		agentInfos.addAll(agentInfoList);

	}
	
	/**
	 * Perform any necessary clean-up of discovery related objects.
	 */
	public void dispose() {
		// Dispose the discovery adaptor if it is not null.
		if (discoveryAdaptor != null) {
			discoveryAdaptor.dispose();
			discoveryAdaptor = null;
		}

		// Delete agentInfos if it is not null.
		if (agentInfos != null) {
			agentInfos.clear();
			agentInfos = null;
		}
		return;
	}

	/**
	 * Returns a list of agent connections related to the agentInfos that were returned from discover.
	 * @return a list of AgentConnection objects
	 * @throws AgentConnectionException the agent connection exception
	 */
	public List<AgentConnection> getAgentConnections() throws AgentConnectionException {
		List<AgentConnection> agentConns = new ArrayList<AgentConnection>();
		// Loop through all discovered agents
		for (AgentInfo agentInfo : agentInfos) {
			// Get agent connection from the agent info
			AgentConnection agentConn = null;
			try {
				agentConn = AgentConnectionFactory.createAgentConnection(agentInfo);
			} catch (RemoteException e) {
				log.debug(e.toString());
				continue;
			}
			agentConns.add(agentConn);
		}

		return agentConns;
	}

	/**
	 * Returns a list of agent infos that were returned from discover.
	 * @return the agent infos
	 */
	public List<AgentInfo> getAgentInfos() {
		return agentInfos;
	}

	/**
	 * Returns the discover service.
	 * @return the discover service
	 */
	public String getDiscoverService() {
		return discoverService;
	}

	/**
	 * Returns the host name of the target network.
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Returns the port number of the target network.
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Returns the time elapsed for the discover() to complete in milliseconds.
	 * @return the time elapsed in milliseconds
	 * @throws DiscoveryException the discovery exception
	 */
	public long getTimeElapsed() throws DiscoveryException {
		if (discoveryAdaptor == null)
			throw new DiscoveryException("Discovery adaptor is null.");
		return discoveryAdaptor.getTimeElapsed();
	}

	/**
	 * Returns the timeout value for the discovery process.
	 * @return the timeout
	 */
	public long getTimeOut() {
		return timeOut;
	}

	/**
	 * Sets the timeout value for the discovery process.
	 * @param timeout the timeout value for for the discovery process.
	 */
	public void setTimeOut(final long timeout) {
		this.timeOut = timeout;
		if (discoveryAdaptor != null)
			discoveryAdaptor.setTimeOut(timeOut);
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Filters agents with a DiscoveryFilter by connecting to each discovered agent.
	 * 
	 * @param discoveredAgentInfos the discovered agent infos
	 * @param filter the filter object
	 * @return the list< agent infos>
	 */
	private List<AgentInfo> doAdvancedFilter(final List<AgentInfo> discoveredAgentInfos, final DiscoveryFilter filter) {
		List<AgentInfo> result = new ArrayList<AgentInfo>();
		for (AgentInfo info : discoveredAgentInfos) {
			AgentConnection conn = null;
			try {
				conn = AgentConnectionFactory.createAgentConnection(info);
				conn.connect();
				boolean isAgentAccepted = false;
				if (filter.acceptAgent(info, conn)) {
					boolean isAgentServiceAccepted = false;
					List<String> agentServiceMBeanNames = conn.getAgentServiceMBeanNames();
					for (String serviceMBeanName : agentServiceMBeanNames) {
						String agentServiceName = (String) conn.getAgentServicePropertyByMBeanName(
								serviceMBeanName, "Id");
						if (filter.acceptAgentService(agentServiceName, serviceMBeanName, conn)) {
							isAgentServiceAccepted = true;
							break;
						}
					}
					if (isAgentServiceAccepted) {
						boolean isAgentPluginAccepted = false;
						List<String> agentPluginMBeanNames = conn.getAgentPluginMBeanNames();
						for (String pluginMBeanName : agentPluginMBeanNames) {
							String pluginName = (String) conn.getAgentPluginProperty(pluginMBeanName, "Name");
							String pluginId = (String) conn.getAgentPluginProperty(pluginMBeanName, "Id");
							String pluginVersion = (String) conn.getAgentPluginProperty(
									pluginMBeanName, "Version");
							if (filter.acceptAgentPlugin(pluginName, pluginId, pluginVersion, pluginMBeanName, conn)) {
								isAgentPluginAccepted = true;
								break;
							}
						}
						if (isAgentPluginAccepted) {
							isAgentAccepted = true;
						} else {
							isAgentAccepted = false;
						}
					} else {
						isAgentAccepted = false;
					}
				} else {
					isAgentAccepted = false;
				}
				if (isAgentAccepted) {
					result.add(info);
				}
				conn.disconnect();
			}
			catch (Exception e) {
				log.debug(e.getMessage());
				try {
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception ignore) {
				}
			}
		}
		return result;
	}

	/**
	 * Filters agents with a FastDiscoveryFilter using the discovered agent, service and plugin infos.
	 * 
	 * @param discoveredAgentInfos the discovered agent infos
	 * @param filter the filter object
	 * @return the list< agent infos>
	 */
	private List<AgentInfo> doFastFilter(final List<AgentInfo> discoveredAgentInfos, final FastDiscoveryFilter filter) {
		List<AgentInfo> result = new ArrayList<AgentInfo>();
		for (AgentInfo info : discoveredAgentInfos) {
			try {
				boolean isAgentAccepted = false;
				if (filter.acceptAgent(info)) {
					boolean isAgentServiceAccepted = false;
					List<ServiceInfo> serviceInfos = info.getServiceInfos();
					for (ServiceInfo serviceInfo : serviceInfos) {
						if (filter.acceptAgentService(serviceInfo)) {
							isAgentServiceAccepted = true;
							break;
						}
					}
					if (isAgentServiceAccepted) {
						boolean isAgentPluginAccepted = false;
						List<PluginInfo> pluginInfos = info.getPluginInfos();
						for (PluginInfo pluginInfo : pluginInfos) {
							if (filter.acceptAgentPlugin(pluginInfo)) {
								isAgentPluginAccepted = true;
								break;
							}
						}
						if (isAgentPluginAccepted) {
							isAgentAccepted = true;
						} else {
							isAgentAccepted = false;
						}
					} else {
						isAgentAccepted = false;
					}
				} else {
					isAgentAccepted = false;
				}
				if (isAgentAccepted) {
					result.add(info);
				}
			}
			catch (Exception e) {
				log.debug(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * To perform filtering when AgentDiscoveryUDPAdaptor is used. Do special handling to handle list of agent object.
	 * 
	 * @param discoveredAgentInfos the discovered agent infos
	 * @param filter the filter object
	 * @return the list< agent infos>
	 */
	private List<AgentInfo> doFastFilterUDP(final List<AgentInfo> discoveredAgentInfos, final FastDiscoveryFilter filter) {
		List<AgentInfo> result = null;
		// create UDP Filtered Discovery Thread
		UDPFilteredDiscoveryThread thread = new UDPFilteredDiscoveryThread(discoveredAgentInfos, getTimeOut());
		thread.start();
		// Wait until it has finished or it reached the timeout

		try {
			log.debug("wait for " + getTimeOut() + " milliseconds...");
			thread.join(getTimeOut());
		}
		catch (InterruptedException e) {
			// do nothing, just catch and allow it to fall thru.
		}
		List<AgentInfo> completeAgentInfoList = thread.getFinalAgentInfoList();
		result = doFastFilter(completeAgentInfoList, filter);
		return result;
	}
}
