package com.sybase.ua;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides access to information about an Agent Service.
 */
public class ServiceInfo implements Serializable
{
    static final long      serialVersionUID   = 8644016145130343801L;

    private final String   name;
    private final String   id;

    private boolean        started            = false;
    private boolean        inited             = false;
    
	/**
	 * This initial map is always replaced by the constructor argument, so ordering and null
	 * handling depend on the map the caller passes.
	 */
	private Map<String, Object>  discoveryProperties = new TreeMap<String, Object>();

	/**
	 * Constructor
	 */
    public ServiceInfo(String name, String id, boolean started, boolean inited, Map<String, Object> discoveryProperties)
    {
        super();
        this.name = name;
        this.id = id;
        this.started = started;
        this.inited = inited;
        // Keeps the caller's map by reference, with no copy, so changes on either side are shared.
        // Null is accepted.
        this.discoveryProperties = discoveryProperties;
    }

    /**
     * @return the discoveryProperties
	 * 
	 * The discovery properties for the Service. These property values 
	 * are automatically returned to client connections to assist in
	 * service discovery (for example, determining the port on which
	 * a service's acting endpoints are listening).
     */
    public Map<String, Object> getDiscoveryProperties()
    {
        return discoveryProperties;
    }
    
    /**
     * @param property String
     * @return Object
     */
    public Object getDiscoveryProperty(final String property)
	{
		Object value = null;
		// Covers a null map from the constructor as well as one cleared by finalize.
		if (discoveryProperties != null)
			value = discoveryProperties.get(property);

		return value;
	}
    /**
     * @return String
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return boolean
     */
    public boolean isInited()
    {
        return inited;
    }


    /**
     * @return boolean
     */
    public boolean isStarted()
    {
        return started;
    }

    /**
     * @return String
     */
    public String toString()
    {
        // Only the id is included, e.g. "id=abc".
        String s = "id=" + id;
        return s;
    }
    
    protected void finalize() throws Throwable
	{
		// drop the reference only: the map is shared with the constructor's caller and getDiscoveryProperties
		discoveryProperties = null;

		super.finalize();
	}
}
