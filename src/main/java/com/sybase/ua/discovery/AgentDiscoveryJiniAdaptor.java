package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;

public class AgentDiscoveryJiniAdaptor extends AgentDiscoveryAdaptorBase { 

    private static final String DEFAULT_JINI_PORT = "4160";
    
    /**
     * Unicast registrar cached by getJiniRegistrar after its first successful lookup.
     */
    private ServiceRegistrar jiniRegistrar = null;
    /**
     * Multicast discovery created lazily by getJiniRegistrars and terminated in dispose.
     */
    private LookupDiscovery lookupDiscovery = null;
    
    
    private AgentDiscoveryJiniBroadcastListener broadcastListener;


    /**
     * Lock object shared with the broadcast listener: getJiniRegistrars waits on it and the
     * listener notifies it when registrars arrive.
     */
    private Object monitor = null;
 
    /**
     * Registrars from the last broadcast search; reused only when non-empty, so an empty result
     * triggers a new search next time.
     */
    private ServiceRegistrar[] jiniRegistrars;

    /**
     * @param registrar JINI service registrar
     * @return a list of AgentInfo
     * @throws DiscoveryException 
     */
    public static List<AgentInfo> getAgentInfos(ServiceRegistrar registrar) 
        throws DiscoveryException {
        // A template with null service ID and null attribute sets matches any service that
        // implements AgentIdentity.
        ServiceTemplate template = new ServiceTemplate(null, new Class[]{AgentIdentity.class}, null);
        return getAgentInfos(registrar, template);                
    }
    
    /**
     * Given a JINI service registrar, returns a list of AgentInfo objects that meet the ServiceTemplate. 
     * @param registrar JINI service registrar
     * @param template service template to match
     * @return a list of AgentInfo
     * @throws DiscoveryException 
     */
    public static List<AgentInfo> getAgentInfos(ServiceRegistrar registrar, ServiceTemplate template) 
        throws DiscoveryException {
                
        List<AgentInfo> agentInfos = new ArrayList<AgentInfo>();
        ServiceMatches matches = null;

        try {
            log.debug("Looking up registered entries...");
            // Integer.MAX_VALUE asks for every match; any failure, runtime ones included, is
            // wrapped in a DiscoveryException.
            matches = registrar.lookup(template, Integer.MAX_VALUE);
        } catch (Throwable t) {
            throw new DiscoveryException("Failed to lookup Jini registrar for AgentIdentity.", t);
        }
        
        log.info("Please wait...");
        // Relies on the lookup above asking for Integer.MAX_VALUE matches, so that items holds all
        // totalMatches entries.
        for (int i=0; i<matches.totalMatches; i++) {
            ServiceItem item = matches.items[i];
            item.attributeSets[0].toString();

            Object o = item.service;
            // A null service means its proxy could not be loaded from the registrar, so the item
            // is skipped.
            if(o != null)
            {
                AgentIdentity agentIdentity = (AgentIdentity)o;
                
                AgentInfo agentInfo = null;
                try {
                    // Remote call. If it fails, a bare AgentInfo holding only host and RMI port is
                    // built from two further remote calls. If those fail too, the agent is left
                    // out.
                    agentInfo = agentIdentity.getAgentInfo();
                } catch (java.rmi.RemoteException e) {
                    // Couldn't locate the AgentInfo, fall back to host and port
                    agentInfo = new AgentInfo();
                    try {
                        agentInfo.setHost(agentIdentity.getHost());
                        agentInfo.setRMIPort(agentIdentity.getPort());
                    } catch (java.rmi.RemoteException ex) {
                        // No more, cannot contact
                        continue;
                    }
                }
                
                agentInfos.add(agentInfo);
            }
       }

        return agentInfos;
        
    }
    
    
    public AgentDiscoveryJiniAdaptor() {
        // Jini downloads proxy code over RMI, which needs a security manager. One is installed
        // only if none exists, and the setting applies to the whole JVM.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new RMISecurityManager());
        }
    }

    /**
     * Initiates the discovery request.
     */
    public List<AgentInfo> discover() throws DiscoveryException {
        List<AgentInfo> agentInfos = null;
        // A null or blank host selects multicast on the local subnet; any other host selects
        // unicast to that host.
        if (getHost() == null || getHost().trim().equals("")) {
            agentInfos = useBroadcast();
        } else {
            agentInfos = useAddress();
        }
        return agentInfos;
    }


    /**
     * Ends the multicast discovery, with its sockets and threads.
     */
    @Override
    public void dispose() {
        // Terminating releases the multicast sockets and threads; nulling the field lets a later
        // discover create a new one.
        if (lookupDiscovery != null) {
            lookupDiscovery.terminate();
            lookupDiscovery = null;
        }
    }

    private ServiceRegistrar getJiniRegistrar() throws DiscoveryException {
        
        // The cached registrar is returned without looking at host or port, so changing them after
        // a successful lookup has no effect.
        if (jiniRegistrar != null) {
            return jiniRegistrar;
        }
        
        // With a null host nothing is tried and null is returned, which useAddress turns into a
        // DiscoveryException.
        if (getHost() != null) {
            String jurl = "jini://" + getHost(); 
            if (getPort() != null) {
                jurl = jurl + ":" + getPort();
            }
            try { 
                LookupLocator lookup = new LookupLocator(jurl);
                // Blocking unicast request to the registrar. Any failure, including bad URL
                // syntax, becomes a DiscoveryException naming host and port.
                jiniRegistrar = lookup.getRegistrar();
            } catch (Exception e) {
                throw new DiscoveryException("Failed to get Jini registrar. host: " +
                                             getHost()+ ", port: " + getPort(), e);
            }
        }
        return jiniRegistrar;
        
    }    
    
    private ServiceRegistrar[] getJiniRegistrars() throws DiscoveryException {
        
        // Returns the previous result only if it held at least one registrar.
        if (jiniRegistrars != null && jiniRegistrars.length > 0) {
            return jiniRegistrars;
        }
       
        if (lookupDiscovery == null) {
            try {
                // A null group array means all groups, so registrars of any group are discovered.
                lookupDiscovery = new LookupDiscovery(null);
            } catch (IOException e) {
                throw new DiscoveryException(e);
            }
        }

        // Listener and monitor are created once and kept. Handing the monitor to the listener
        // makes both sides synchronize on the same object.
        if (broadcastListener == null) {
            broadcastListener = new AgentDiscoveryJiniBroadcastListener();
            monitor = new Object();
            broadcastListener.setMonitor(monitor);
        }

        // Listen for Jini registrars
        lookupDiscovery.addDiscoveryListener(broadcastListener);
        
        log.debug("Searching JINI registars on the local subnet...");
        long timeStart = System.currentTimeMillis();
        // Checking the flag and waiting while holding the monitor keeps the listener's notifyAll
        // from landing between the check and the wait. The wait lasts at most getTimeOut()
        // milliseconds, 180000 by default.
        synchronized (monitor) {
            try {
                // the listener may have found the registrars, and notified, before this wait
                if (!broadcastListener.isRegistrarFound()) {
                    monitor.wait(getTimeOut());
                }
            } catch (Exception e) {
            }
        }
        // Takes every registrar LookupDiscovery knows so far, not only those in the listener's
        // event, so ones found after the signal are included too.
        jiniRegistrars = lookupDiscovery.getRegistrars();
        
        // Detaching stops further events reaching this listener, but the multicast discovery keeps
        // running until dispose.
        lookupDiscovery.removeDiscoveryListener(broadcastListener);
        
        long timeEnd = System.currentTimeMillis();
        long timeElapsed = (timeEnd - timeStart);
        setTimeElapsed(timeElapsed);

        // Only the log messages depend on timing; the registrars are returned either way. With the
        // default timeout, an elapsed 180000 ms or more is reported as a timeout.
        if (timeElapsed < getTimeOut()) {
            if (!broadcastListener.isRegistrarFound()) {
                log.info("No JINI server can be discovered on your local subnet.");
                log.info("If your JINI server is located on a different subnet, " +
                         "please specifiy the JINI server address.");
            }
            
        } else {
            log.info("Discovery timed out after " + (getTimeOut()/1000) + " seconds.");
            if (broadcastListener.isRegistrarFound()) {
                log.info("This is possibly caused by slow network response from JINI broadcast service.");
                log.info("You can either increase the timeout value or ");
                log.info("use address based discovery by specifying JINI server address.");
            } else {
                log.info("No JINI server can be discovered on your local subnet.");
                log.info("If your JINI server is located on a different subnet, " +
                         "please specifiy the JINI server address.");
            }
        }
        
        // Clears the found flag and counter so the next search starts fresh.
        broadcastListener.reset();
                
        return jiniRegistrars;
        
    }

    private List<AgentInfo> useAddress() throws DiscoveryException {

        // Null and blank ports both fall back to DEFAULT_JINI_PORT.
        if (getPort() == null) {
            setPort(DEFAULT_JINI_PORT);
        }
        if (getPort().trim().equals("")) {
            setPort(DEFAULT_JINI_PORT);
        }

        log.info("Contacting Jini service at host: " + getHost()+ "...");

        long timeStart = System.currentTimeMillis();

        // The measured time covers both the registrar lookup and the service query.
        ServiceRegistrar registrar = getJiniRegistrar();
        if (registrar == null) {
            throw new DiscoveryException(
                    "Cannot locate Jini registrar. host: " + getHost() + ", port: " + getPort());
        }

        log.debug("JINI registrar found.");
        log.debug("Registrar service ID: " + registrar.getServiceID());

        try {
            // Any failure here, checked or not, is logged and rethrown as a DiscoveryException.
            List<AgentInfo> agentInfos = getAgentInfos(registrar);
            long timeEnd = System.currentTimeMillis();
            long timeElapsed = (timeEnd - timeStart);
            setTimeElapsed(timeElapsed);

            return agentInfos;

        } catch (Throwable t) {
            log.error(t.getMessage(), t);
            throw new DiscoveryException("Failed to discover Jini services using address", t);
        }

    }

    private List<AgentInfo> useBroadcast() throws DiscoveryException{
        
        log.info("Using JINI broadcast mechanism.");
                
        // May block for up to the timeout while waiting for multicast replies.
        ServiceRegistrar[] registrars = getJiniRegistrars();
        List <AgentInfo> agentInfos = new ArrayList<AgentInfo>();
        
        if (registrars != null) {
            // A failure from one registrar is logged and skipped so the rest are still queried.
            // Results are concatenated with no de-duplication, so an agent held by two registrars
            // appears twice.
            for (ServiceRegistrar registrar : registrars) {

                log.debug("Registrar service ID: " + registrar.getServiceID());

                try { 

                    List<AgentInfo> agentInfoList = getAgentInfos(registrar);
                    if (agentInfoList != null) {
                        if (!agentInfoList.isEmpty()) {
                            agentInfos.addAll(agentInfoList);
                        }
                    }

                } catch (Throwable t) {
                    log.error(t.getMessage(), t);
                }

            }
        } 
        
        return agentInfos;

    }
    
}
