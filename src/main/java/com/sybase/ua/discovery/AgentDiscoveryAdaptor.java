/*
 * Defines the contract every agent discovery mechanism implements: set host, port and timeout,
 * call discover to get AgentInfo records, then dispose.
 */
package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;

import java.util.List;
import java.util.Properties;

public interface  AgentDiscoveryAdaptor {

    /**
     * 180*1000 milliseconds, i.e. 180 seconds, is the starting timeout until setTimeOut changes
     * it.
     */
    public static final long DEFAULT_TIME_OUT = 180*1000;
    
    public void dispose();

    public long getTimeElapsed();
        
    public long getTimeOut();
    
    public List<AgentInfo> discover() throws DiscoveryException;
    
    public List<AgentInfo> discover(Properties props) throws DiscoveryException;

    public void setHost(String host);

    public void setPort(String port);
    
    public void setTimeOut(long msecs);


}
