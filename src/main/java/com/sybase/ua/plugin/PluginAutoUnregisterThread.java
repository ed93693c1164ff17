package com.sybase.ua.plugin;

import com.sybase.ua.services.Agent;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Auto-unregister thread executes as follows: sleep {@link #gracePeriod} and unregister
 * plugin if there is no more reference. Configuration
 * {@link AgentPluginMBean#XML_ROOT_ATTRIBUTE_AUTO_UNREGISTER_GRACE_PERIOD} provides the
 * grace period setting in minutes. Interruption resets the status of this thread.
 */
public class PluginAutoUnregisterThread extends Thread {
	private static Log log = LogFactory.getLog(PluginAutoUnregisterThread.class);
	private static final String PLUGIN_REGISTRATION_SERVICE_ID = "PluginRegisterService";

	private AgentPluginMBean pluginMBean;
	private final int gracePeriod;
	private boolean running = false;

	/**
	 * gracePeriod is in minutes. For example, 5 gives a sleep of 300000 ms.
	 */
	public PluginAutoUnregisterThread(AgentPluginMBean pluginMBean, int gracePeriod) {
		super("PluginAutoUnregisterThread");
		this.pluginMBean = pluginMBean;
		this.gracePeriod = gracePeriod;
	}

	/**
	 * Whether this auto unregister thread is still running.
	 * 
	 * @return whether this auto unregister thread is still running.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Auto-unregister thread logic.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The flag is raised before the older threads are stopped. If this thread is interrupted
		// from then on, it leaves without unregistering.
		setRunning(true);

		// Remove all previous auto-unregister threads
		List autoUnregisterThreads = pluginMBean.getAutoUnregisterThreadList();
		// Every earlier thread is stopped before this one adds itself, so only the newest thread
		// can still unregister the plugin.
		if (autoUnregisterThreads.size() > 0) {
			Iterator it = autoUnregisterThreads.iterator();
			while (it.hasNext()) {
				PluginAutoUnregisterThread thread = (PluginAutoUnregisterThread) it.next();
				thread.setRunning(false);
				thread.interrupt();
			}
		}
		// Add myself to the thread list
		pluginMBean.addAutoUnregisterThread(this);

		// A grace period of zero or less skips the sleep, and the reference count is checked at
		// once.
		if (gracePeriod > 0) {
			try {
				Thread.sleep(gracePeriod * 60000);
			} catch (InterruptedException e) {
				setRunning(false);
			}
		}

		if (isRunning()) {
			int refCount = pluginMBean.getReferenceCount();

			// The plugin is unregistered only when no client references it once the wait is over.
			if (refCount == 0) {
				try {
					if (Agent.getInstance().isAgentServiceAvailable(PLUGIN_REGISTRATION_SERVICE_ID)) {
						Agent.getInstance().invokeAgentServiceMethod( 
								PLUGIN_REGISTRATION_SERVICE_ID, 
								"unregisterPlugin", 
								new Object[] {pluginMBean.getMBeanName()}, 
								new String[] {"java.lang.String"});
					}
					log.info("Plugin " + pluginMBean.toString() + " is automatically unregistered.");
				} catch (Exception e) {
					// The stack trace is logged only when debug logging is on. Failures are logged
					// and never passed on.
					if (log.isDebugEnabled()) {
						log.error(e.getMessage(), e);
					} else {
						log.error(e.getMessage());
					}
				}
			}

			setRunning(false);
		}

		// The thread removes itself from the list on every path, whether it was interrupted or
		// not.
		pluginMBean.removeAutoUnregisterThread(this);
	}

	/**
	 * Set the running flag of this auto unregister thread.
	 * 
	 * @param running whether this auto unregister thread is still running.
	 */
	public synchronized void setRunning(boolean running) {
		this.running = running;
	}

	protected void finalize() throws Throwable {
		pluginMBean = null;
		super.finalize();
	}
}
