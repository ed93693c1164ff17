/*
 * Starts one agent service on its own thread and logs a failed start, so an AgentServiceException
 * ends only this thread and never reaches the caller of start().
 */
package com.sybase.ua.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Agent service bootstrap loader and initializer thread.
 */
public class ServiceLoaderThread extends Thread {

    /**
     * Log class.
     */
    private static Log log =
            LogFactory.getLog(ServiceLoaderThread.class);

    private final AgentServiceBase service;

    /**
     * Constructor.
     * 
     * @param service
     *            Agent service.
     */
    public ServiceLoaderThread(AgentServiceBase service) {
        this.service = service;

        // The thread name includes the service name, so the constructor calls getName() on the
        // service.
        this.setName("ServiceLoaderThread" + "_" + service.getName());
    }
    
    /**
     * Service loader/initializer thread method.
     */
    @Override
    public void run() {
        if(service == null) {
            log.error("Service is null. Do nothing.");
            return;
        }

        try {
            service.start();
        } catch(AgentServiceException e) {
            // Only AgentServiceException is caught here; other unchecked exceptions still
            // propagate out of run().
            log.error("Failed to start service " + service.getName() + ".", e);
        }
    }
}
