package com.sybase.ua.service;

import com.sybase.ua.loader.ServiceClassLoader;
import com.sybase.ua.services.Agent;

import java.io.File;
import java.util.ArrayList;

/**
 * Agent primordial services loader.
 * 
 */
public class PrimordialServices extends ArrayList<ServiceMetaInfo> {

    /**
     * The serial version is fixed because this class extends a serializable list.
     */
    private static final long serialVersionUID = 1585772983914534697L;

    /**
     * Directory for bootstrap services.
     */
    public static final String DIR_BOOTSTRAP_SERVICE = "Bootstrap";
    /**
     * Directory for agent service.
     */
    public static final String DIR_AGENT_SERVICE = "Agent";
    /**
     * Directory for environment service.
     */
    public static final String DIR_ENVIRONMENT_SERVICE = "Env";
    /**
     * Directory for configuration service.
     */
    public static final String DIR_CONFIGURATION_SERVICE = "Config";
    /**
     * Directory for session service.
     */
    public static final String DIR_SESSION_SERVICE = "Session";
    /**
     * Directory for security service.
     */
    public static final String DIR_SECURITY_SERVICE = "Security";
    /**
     * Directory for extended service.
     */
    public static final String DIR_EXTENDED_SERVICE = "ExtService";
    /**
     * Primordial services list.
     */
    public static final String[] primordialServiceDirs = new String[] {
            DIR_BOOTSTRAP_SERVICE, // must be the first one, responsible for loading service super classes 
            DIR_AGENT_SERVICE,
            DIR_ENVIRONMENT_SERVICE,
            DIR_CONFIGURATION_SERVICE,
            DIR_SESSION_SERVICE,
            DIR_SECURITY_SERVICE,
            DIR_EXTENDED_SERVICE
    };

    /**
     * Constructor.
     */
    @SuppressWarnings("deprecation")
    public PrimordialServices() {
        // The agent singleton must already know its home directory. Every service path below is
        // resolved from it.
        Agent agent = Agent.getInstance();
        String agentHome = agent.getAgentHome();
        // load primordial services in the order that classloader loads them from the very beginning.
        for (String primordialServiceDir : primordialServiceDirs) {
            // The base directory is the same on each pass. Only the last path element changes, for
            // example agentHome/services/Env.
            File serviceBaseDir = new File(agentHome, AgentServiceMBean.PRIMORDIAL_SERVICE_BASE_DIR);
            File serviceDir = new File(serviceBaseDir, primordialServiceDir);
            try {
                // special: super class can't use its own class loader to load its classes
                ServiceMetaInfo serviceMetaInfo = new ServiceMetaInfo(serviceDir, this.getClass().getClassLoader());
                // Entries are added in primordialServiceDirs order. buildClassLoaderDependencies
                // links each one to the entry before it by index, so this order must be kept.
                this.add(serviceMetaInfo);
            } catch (AgentServiceException e) {
                // should not happen
                throw new IllegalStateException("Failed to load metadata for primordial services", e);
            }
        }
        
        // store all primordial services into Agent Services
        Agent.getInstance().getAgentServices().setPrimordialServiceDefinitions(this);
        
        // set up service class loader dependencies
        this.buildClassLoaderDependencies();
    }

    /**
     * Is aRegisteredService an Agent primordial service?
     * 
     * @param serviceMBean
     * 
     * @return <code>true</code> Agent primordial service; otherwise,
     * <code>false</code>.
     */
    public boolean isPrimordialService(AgentServiceMBean serviceMBean) {
        String serviceId = serviceMBean.getId();
        return this.isPrimordialService(serviceId);
    }
    
    /**
     * Is a registered service an Agent primordial service?
     * 
     * @param serviceId
     * 
     * @return <code>true</code> Agent primordial service; otherwise,
     * <code>false</code>.
     */
    public boolean isPrimordialService(String serviceId) {
        // This is a linear scan over the loaded entries. A null serviceId throws
        // NullPointerException from equals rather than returning false.
        boolean result = false;
        for (ServiceMetaInfo serviceMetaInfo : this) {
            if (serviceId.equals(serviceMetaInfo.getServiceConfig().getId())) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Creates service classloader dependencies.
     */
    private void buildClassLoaderDependencies() {
        for (int i = 1; i < this.size(); i++) { // bootstrap loader never changes, so skip it
            ServiceMetaInfo serviceMetaInfo = this.get(i);
            ClassLoader classloader = serviceMetaInfo.getServiceClassLoader();
            // An entry whose loader is not a ServiceClassLoader stays unlinked. The next entry
            // still links to that entry's loader.
            if (!(classloader instanceof ServiceClassLoader)) {
                continue;
            }
            
            // The predecessor's loader is passed whatever its type, which forms a chain. For
            // example, Agent gets Bootstrap's loader and Env gets Agent's.
            ServiceMetaInfo previousServiceMetaInfo = this.get(i-1);
            ClassLoader previousClassLoader = previousServiceMetaInfo.getServiceClassLoader();
            ((ServiceClassLoader) classloader).addPrimordialServiceClassLoader(previousClassLoader);
        }
    }
}
