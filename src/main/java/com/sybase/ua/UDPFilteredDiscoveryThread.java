package com.sybase.ua;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class UDPFilteredDiscoveryThread.
 */
class UDPFilteredDiscoveryThread extends Thread {

	/** The original AgentInfo list (with some data). */
	private final List<AgentInfo> originalAgentInfoList;

	/** The final AgentInfo list (with complete data). */
	private List<AgentInfo> finalAgentInfoList;

	/** The timeout. */
	private final long timeout;

	/** The monitor. */
	private final Object monitor;

	/** The log. */
	private static final Log log = LogFactory.getLog(UDPFilteredDiscoveryThread.class);

	
	/**
	 * Instantiates a new UDP discovery thread.
	 * 
	 * @param originalAgentInfoList
	 *            the original AgentInfo list
	 * @param timeout
	 *            the timeout
	 */
	public UDPFilteredDiscoveryThread(final List<AgentInfo> originalAgentInfoList, final long timeout) {
		// Held by reference and iterated in run, so the list must not change while the thread
		// runs.
		this.originalAgentInfoList = originalAgentInfoList;
		this.timeout = timeout;
		// Private lock. Waiters synchronize on getMonitor() and are woken by notifyAll at the end
		// of run.
		this.monitor = new Object();
	}

	/**
	 * Gets the final AgentInfo list (with complete data).
	 * 
	 * @return the final AgentInfo list
	 */
	public List<AgentInfo> getFinalAgentInfoList() {
		// Null until run starts, and entries are added as run proceeds. Read it only after the
		// monitor notification.
		return finalAgentInfoList;
	}

	/**
	 * Gets the monitor.
	 * 
	 * @return the monitor
	 */
	public Object getMonitor() {
		return monitor;
	}

	/**
	 * Do a filtered discovery (by making a client connection to each agent and
	 * constructing a final AgentInfo list with complete data: agent version,
	 * running services). Notify all waiting threads of completion.
	 */
	public void run() {
		// Do a filtered discovery (by making a client connection to each
		// agent and constructing a final AgentInfo list with complete data:
		// agent version, running services)
		finalAgentInfoList = new ArrayList<AgentInfo>(originalAgentInfoList.size());
		// Each agent is tried on its own. A failure is logged at debug level and that agent is
		// omitted, so the result may be shorter than the input, down to empty.
		for (AgentInfo agentInfo : originalAgentInfoList) {
			AgentConnection agentConn = null;

			try {
				agentConn = AgentConnectionFactory.createAgentConnection(agentInfo);
				// The timeout applies to each connection, so total time grows with the number of
				// agents.
				agentConn.setClientConnectionTimeout(timeout);

				agentConn.connect();

				// Get the agent's complete info from the server
				AgentInfo completeAgentInfo = agentConn.getAgentInfo();
				finalAgentInfoList.add(completeAgentInfo);

				// The finally block disconnects again for every created connection and ignores any
				// exception from that call.
				agentConn.disconnect();
			} catch (Exception e) {
				log.debug(e.getMessage());
			} finally {
				if (agentConn != null) {
					try {
						agentConn.disconnect();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

		log.debug("Notifying all waiting threads...");

		// notifyAll wakes only threads already waiting. A thread that starts waiting after this
		// point gets no notification.
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

}
