/*
 * Receives Jini multicast discovery events and signals the waiting adaptor through a shared
 * monitor. The adaptor sets the monitor and then waits on it. discovered stores the event's
 * registrars, sets the found flag and calls notifyAll once at least one registrar arrives. It then
 * drops the monitor, so later events only bump the counter. reset clears the flag and counter
 * between searches.
 */
package com.sybase.ua.discovery;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgentDiscoveryJiniBroadcastListener implements DiscoveryListener {
    private static Log log = LogFactory.getLog(AgentDiscoveryJiniBroadcastListener.class);
    
    private boolean registrarFound = false;
    private Object monitor;
    private int numberOfJiniServers = 0;
    
    /**
     * Registrars from the event that raised the signal; later events leave them unchanged because
     * the monitor is gone by then.
     */
    private ServiceRegistrar[] jiniRegistrars;

    public synchronized void discarded(DiscoveryEvent evt) {
        log.debug("Listener discarded.");
    }

    public void discovered(DiscoveryEvent evt) {
        // Counts discovery events, not registrars; a single event can carry several registrars.
        numberOfJiniServers++;
        
        if (monitor != null) {
            synchronized (monitor) {
                jiniRegistrars = evt.getRegistrars();
                
                String registrarString = "registrar"; 
                if (jiniRegistrars != null && jiniRegistrars.length > 0) {
                    registrarString += "s";
                    log.debug(jiniRegistrars.length + " JINI " + registrarString + " found on the local subnet.");
                    
                    setRegistrarFound(true);
                    monitor.notifyAll();
                    monitor = null;
                }
            }
        }
    }

    public Object getMonitor() {
        return monitor;
    }
    
    public int getNumberOfJiniServers() {
        return numberOfJiniServers;
    }
    
    public ServiceRegistrar[] getRegistrars() {
        return jiniRegistrars;
    }   

    public boolean isRegistrarFound() {
        return registrarFound;
    }

    public void reset() {
        registrarFound = false;
        numberOfJiniServers = 0;
    }
    
    public void setMonitor(Object monitor) {
        this.monitor = monitor;
    }

    public void setRegistrarFound(boolean registrarFound) {
        this.registrarFound = registrarFound;
    }

}
