package com.sybase.ua;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides access to information about a plug-in.
 */
public class PluginInfo implements Serializable
{
    /**
     * Fixed serial version; changing it stops previously serialized PluginInfo objects from
     * deserializing.
     */
    static final long      serialVersionUID      = -1863596380656426480L;

    private final String   name;
    private final String   id;
    private final String   version;
    private final int      instanceNumber;
    private final String   providerName;
    
    /**
     * These initial values are always replaced by the constructor arguments.
     */
    private boolean        loaded                = false;
    private boolean        enabled               = true;
    private boolean        registerOnStartup     = true;
    
    private final String   pluginHome;
    /**
     * A TreeMap keeps the properties sorted by key and rejects null keys.
     */
    private Map<String, Object>  discoveryProperties  = new TreeMap<String, Object>();

    /* *********************************************************************************************
     * CONSTRUCTORS 
     **********************************************************************************************/


    /**
     * Constructor
     * @param name
     * @param id
     * @param version
     * @param instanceNumber
     * @param loaded
     * @param discoveryProperties
     */
    public PluginInfo(String name, String id, String version, int instanceNumber, 
    		String providerName, boolean loaded, boolean enabled, boolean registerOnStartup, 
    		String pluginHome, Map<String, Object> discoveryProperties)
    {
        super();
        this.name = name;
        this.id = id;
        this.version = version;
        this.instanceNumber = instanceNumber;
        this.providerName = providerName;
        this.loaded = loaded;
        this.enabled = enabled;
        this.registerOnStartup = registerOnStartup;
        this.pluginHome = pluginHome;
        // Copies the entries, so later changes to the caller's map are not seen here. A null map,
        // or a null key in it, throws NullPointerException.
        this.discoveryProperties.putAll(discoveryProperties);
    }
    
    
    /* *********************************************************************************************
     * PUBLIC METHODS 
     **********************************************************************************************/

    
    /**
     * @return the discoveryProperties
	 * 
	 * The discovery properties for the Plug-in. These property values 
	 * are automatically returned to client connections to assist in
	 * service discovery (for example, determining the port on which
	 * a service's acting endpoints are listening).
     */
    public Map<String, Object> getDiscoveryProperties()
    {
        // Returns the internal map itself, so changes made through it alter this plug-in's
        // discovery properties.
        return discoveryProperties;
    }
    
    
    /**
     * @param property String
     * @return Object
     */
    public Object getDiscoveryProperty(final String property)
	{
		Object value = null;
		// The field is null only after finalize has cleared it.
		if (discoveryProperties != null)
			value = discoveryProperties.get(property);

		return value;
	}
    

    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }
    
    
    /**
     * @return the instanceNumber
     */
    public int getInstanceNumber()
    {
        return instanceNumber;
    }
    
    
    /**
     * @return instance number as a String
     */
    public String getInstanceNumberAsString()
    {
        // Decimal form of the number, e.g. 3 gives "3".
        return new Integer(instanceNumber).toString();
    }


    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }
    
    
    /**
     * @return the path to the folder in the file system where the service's 
     * configuration file, index file, etc. exist 
     */
    public String getPluginHome()
    {
        return pluginHome;
    }

    /**
     * @return the plugin Service Provider name
     */
    public String getProviderName() 
    {
    	return providerName;    	
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }


    /**
     * @return the enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }


    /**
     * @return the loaded
     */
    public boolean isLoaded()
    {
        return loaded;
    }


    /**
     * @return the registerOnStartup
     */
    public boolean isRegisterOnStartup()
    {
        return registerOnStartup;
    }

    
    /**
     * @return String
     */
    public String toString()
    {
        // Query-string style, e.g. "id=abc&version=1.0&instance=2". Name, provider, home and the
        // flags are left out.
        String s = "id=" + id + "&version=" + version + "&instance=" + instanceNumber;
        return s;
    }
    
    
    /* *********************************************************************************************
     * PROTECTED METHODS 
     **********************************************************************************************/

    
    protected void finalize() throws Throwable
	{
		// drop the reference only: the map may still be used by who got it from getDiscoveryProperties
		discoveryProperties = null;

		// The superclass finalizer still runs after the reference is dropped.
		super.finalize();
	}
}
