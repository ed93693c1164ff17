/*
 * Finds agents whose entries are stored in an LDAP directory. discover fills default host, port
 * and base DN into a Properties set and creates a connection once through LDAPConnection.
 * searchLdap then connects and runs a subtree search for agent entries under the base DN. For each
 * entry it reads the cn=agentInfo child, or else rebuilds an AgentInfo from the agent entry
 * through AgentNode. Only agents with status RUNNING are returned, and the connection is
 * disconnected afterwards. Failures to connect or search are logged and yield an empty list rather
 * than an exception.
 */
package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;
import com.sybase.ua.discovery.ldap.AgentNode;
import com.sybase.ua.util.ldap.LDAPConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Discovers agents registered in an LDAP directory.
 */
public class AgentDiscoveryLdapAdaptor extends AgentDiscoveryAdaptorBase {

    public static final String OBJECTCLASS_AGENT = "uaAgent";
    public static final String OBJECTCLASS_AGENTINFO = "uaObject";
    public static final String OBJECTCLASS_PLUGIN = "uaPlugin";
    public static final String OBJECTCLASS_SERVICE = "uaService";
    public static final String AGENTINFO_CN = "agentInfo";
    public static final String OBJECTCLASS_PLUGIN_PROPERTIES = "uaDiscoveryProperties";
    public static final String OBJECTCLASS_SERVICE_PROPERTIES = "uaDiscoveryProperties";

    // Default LDAP port and subtree structure
    public static final String DEFAULT_LDAP_PORT = "389";
    /**
     * Used when the properties carry no base DN, or only a blank one.
     */
    public static final String DEFAULT_BASE_DN = "dc=agents,dc=example";

    /**
     * Matches every entry of object class uaAgent; a non-blank LDAP_FILTER property replaces it.
     */
    public static final String DEFAULT_LDAP_FILTER = "objectclass=uaAgent";

    /**
     * Keys into the Properties given to discover and passed on to LDAPConnection; discover fills
     * HOST, PORT and BASE_DN when they are absent.
     */
    public static final String PROP_HOST = "HOST"; 
    public static final String PROP_PORT = "PORT"; 
    public static final String PROP_USER_DN = "USER_DN"; 
    public static final String PROP_PASSWORD = "PASSWORD"; 
    public static final String PROP_AUTHENTICATION_METHOD = "AUTHENTICATION_METHOD"; 
    public static final String PROP_LDAP_FACTORY = "LDAP_FACTORY"; 
    public static final String PROP_BASE_DN = "BASE_DN"; 
    public static final String PROP_LDAP_FILTER = "LDAP_FILTER"; 

    public static final String UPDATE_MAP_OBJECT_CLASS = "OBJECT_CLASS";
    public static final String UPDATE_MAP_AGENTINFO = "AGENTINFO";
    public static final String UPDATE_MAP_PLUGININFO = "PLUGININFO";
    public static final String UPDATE_MAP_SERVICEINFO = "SERVICEINFO";

    public static final String UPDATE_MAP_MAX_LEVELS = "MAX_LEVELS";
    
    // Our Ldap connection that will be obtained when 
    // we are doing actual lookups.
    //
    transient LDAPConnection ldapConnection;
    
    
    /**
     * The Properties last passed to discover, defaults included; a caller-supplied object is the
     * same instance, modified in place.
     */
    private Properties properties;

    public AgentDiscoveryLdapAdaptor() {
    }
    
    /*
     * (non-Javadoc)
     * @see com.sybase.ua.discovery.AgentDiscoveryAdaptor#discover()
     */
    @Override
    public List<AgentInfo> discover() throws DiscoveryException {
        // Runs with only the adaptor's host and port plus the default base DN.
        return discover(null);
    }
    
    /*  (non-Javadoc)
     * @see com.sybase.ua.discovery.AgentDiscoveryAdaptorBase#discover(java.util.Properties)
     */
    @Override
    public List<AgentInfo> discover(Properties props) throws DiscoveryException {
        // A null or blank host is rejected; a null or blank port becomes DEFAULT_LDAP_PORT.
        if (getHost() == null || getHost().trim().equals("")) {
            throw new DiscoveryException("LDAP host is missing.");            
        }
        
        if (getPort() == null || getPort().trim().equals("")) {
            setPort(DEFAULT_LDAP_PORT);
        }
        
        // A null props gets a fresh Properties. A caller's object is written into, so its missing
        // keys are filled in place.
        if (props==null)
            props = new Properties();
        
        // Setup the defaults
        //
        if (props.getProperty(PROP_HOST)==null)
            props.setProperty(PROP_HOST, getHost());
        // Existing entries win: a HOST or PORT already in props overrides the adaptor's own value.
        if (props.getProperty(PROP_PORT)==null)
            props.setProperty(PROP_PORT, getPort());
        if (props.getProperty(PROP_BASE_DN)==null)
            props.setProperty(PROP_BASE_DN, DEFAULT_BASE_DN);
        
        setProperties(props);
        // Creates the connection on the first call only; later calls keep it even if the
        // properties differ.
        createLdapConnection();
        
        // The elapsed time covers connecting, searching and reading entries, but not building the
        // connection.
        long timeStart = System.currentTimeMillis();
                                            
        List<AgentInfo> agentInfos = searchLdap();
        
        long timeEnd = System.currentTimeMillis();
        long timeElapsed = (timeEnd - timeStart);
        setTimeElapsed(timeElapsed);
        
        return agentInfos;
    }
    
    public Properties getProperties() {
        return properties;
    }
    
    /**
     * Return a given property.
     * @param key 
     * @return
     */
    public String getProperty(String key) {
        // Reads the raw table entry, so defaults chained into the Properties are not consulted;
        // properties is null until discover has run.
        String value = (String)properties.get(key);
        return value;
        
    }
    
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    // Setup Our LDAP Connection up.
    //
    private void createLdapConnection() {
        // Built once per adaptor; if creation fails the field stays null and the error is only
        // logged.
        if (ldapConnection != null)
            return;
        
        try {
            ldapConnection = LDAPConnection.createLDAPConnection(properties);
        } catch (NamingException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Find all the uaAgents starting from the base DN.
     * 
     * @param ctx
     * @param baseDn
     * @return
     * @throws NamingException
     */
    private List<DirContext> findUaAgents(DirContext ctx, String baseDn) throws NamingException {
        List<DirContext> agentNodes = new ArrayList<DirContext>(10);
        
        SearchControls sctl = new SearchControls();
        // Subtree scope covers the base entry and everything below it. Returning objects lets each
        // result be cast to DirContext.
        sctl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        sctl.setReturningObjFlag(true);
        // The adaptor timeout in milliseconds is reused as the LDAP time limit, which is also in
        // milliseconds: 180000 by default.
        sctl.setTimeLimit((int) getTimeOut());
        
        String filter = DEFAULT_LDAP_FILTER;
        // The literal key is the same as PROP_LDAP_FILTER.
        String filterProp = getProperty("LDAP_FILTER");
        if (filterProp != null && !filterProp.trim().equals(""))
        {
            filter = filterProp;
        }
        
        NamingEnumeration<SearchResult> registryEnum = 
                ctx.search(baseDn, filter, sctl);

        // hasMore can throw a NamingException, for instance when the time limit is hit; this
        // aborts the whole search, and searchLdap then returns an empty list.
        while (registryEnum.hasMore()) {

            SearchResult result = registryEnum.next();

            // Get object indicated by search result

            DirContext agentNode = (DirContext) result.getObject();
            agentNodes.add(agentNode);
            
        }
        
        return agentNodes;
    }
    
    private List<AgentInfo> searchLdap() {
        List<AgentInfo> agentInfos = new ArrayList<AgentInfo>(5);

        try {
            // A failed connect returns the empty list with nothing to disconnect.
            ldapConnection.connect();
        } catch (NamingException e) {
            log.error(e.getMessage(), e); 
            return agentInfos;
        }
        
        DirContext ctx = ldapConnection.getDirectoryContext();
        
        // discover leaves a blank base DN in place, so it is replaced here.
        String baseDn = properties.getProperty(PROP_BASE_DN);
        if (baseDn == null || baseDn.trim().equals("")) {
            baseDn = DEFAULT_BASE_DN;
        }
        
        //
        // Find the uaAgent(s) that starts at the baseDn.
        //
        List<DirContext> agentNodes = null;
        try {
            agentNodes = findUaAgents(ctx, baseDn);            
        } catch (NamingException e) {
            log.error(e.getMessage(), e);
            try {
                // Disconnect errors are ignored so that the search error is the one logged.
                ldapConnection.disconnect();
            } catch (NamingException ignore) {}
            return agentInfos;
        }
        
        //
        // Attempt to generate the AgentInfos
        //
        for (DirContext  agentNode: agentNodes) {
            Object obj = null;
            try {
                // For an agent at cn=agent1,dc=agents,dc=example, the lookup targets
                // cn=agentInfo,cn=agent1,dc=agents,dc=example.
                String agentNodeDn = agentNode.getNameInNamespace();
                String agentInfoNodeDn = "cn=agentInfo" + "," + agentNodeDn;                    
                obj = ctx.lookup(agentInfoNodeDn);
            } catch (NameNotFoundException e) {
                // With no child entry, the AgentInfo is rebuilt from the agent entry through
                // AgentNode.
                obj = AgentNode.restoreAgentInfo(agentNode);
            } catch (NamingException e) {
                // Other naming errors take the same fallback; their message is logged only when
                // debug logging is on.
                if (log.isDebugEnabled())
                    log.error(e.getMessage());
                obj = AgentNode.restoreAgentInfo(agentNode);
            }
            
            // Anything that is not an AgentInfo, null included, is skipped.
            if (obj == null || !(obj instanceof AgentInfo)) {
                continue;
            }
            
            AgentInfo agentInfo = (AgentInfo)obj;
            String status = agentInfo.getStatus();
            // Only agents whose status is exactly RUNNING are returned; the rest are dropped.
            if (status.equals("RUNNING")) {
                agentInfos.add(agentInfo);
            }
        }
        
        // Disconnect
        try
        {
            ldapConnection.disconnect();
        }
        catch (NamingException e) {}
        
        return agentInfos;
    }

}
