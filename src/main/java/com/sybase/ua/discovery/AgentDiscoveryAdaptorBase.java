/*
 * Holds the host, port, timeout and elapsed-time state shared by the concrete discovery adaptors.
 * Each subclass implements the no-argument discover and records its duration through
 * setTimeElapsed.
 */
package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AgentDiscoveryAdaptorBase implements AgentDiscoveryAdaptor {

    /**
     * Static and reassigned by every constructor to a logger named after the runtime class being
     * built; static methods of subclasses log through it, so an adaptor must have been constructed
     * before they run.
     */
    protected static Log log;
  
    private String host;
    private String port;

    private long timeOut = DEFAULT_TIME_OUT;
    private long timeElapsed;
    

    public AgentDiscoveryAdaptorBase() {
        log = LogFactory.getLog(this.getClass());
    }

    /**
     * Ignores the properties and delegates to discover(); subclasses that need the properties
     * override this.
     */
    public List<AgentInfo> discover(Properties props) throws DiscoveryException {
        return discover();
    }

    public void dispose() {
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }


    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Routes collection through the subclass dispose override so its resources are released.
        dispose();
        super.finalize();
    }
}
