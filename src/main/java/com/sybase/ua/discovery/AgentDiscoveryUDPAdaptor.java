/*
 * Finds agents by UDP multicast through a UDPMulticastClient. discover calls the client's start,
 * records how long that took, and returns the AgentInfo list the client then holds. dispose
 * releases the client and drops it, so discover must not be called afterwards.
 */
package com.sybase.ua.discovery;

import java.util.List;

public class AgentDiscoveryUDPAdaptor extends AgentDiscoveryAdaptorBase { 

    private UDPMulticastClient multicastClient = new UDPMulticastClient();
    
    public AgentDiscoveryUDPAdaptor() {
    }
    
    /*
     * (non-Javadoc)
     * @see com.sybase.ua.discovery.AgentDiscoveryAdaptor#discover()
     */
    @SuppressWarnings("unchecked")
    public List discover() throws DiscoveryException {

        long timeStart = System.currentTimeMillis();
        
        multicastClient.start();
        
        long timeEnd = System.currentTimeMillis();
        long timeElapsed = (timeEnd - timeStart);
        setTimeElapsed(timeElapsed);

        return multicastClient.getAgentInfos();
    }
    
    /* (non-Javadoc)
     * @see com.sybase.ua.discovery.AgentDiscoveryAdaptorBase#dispose()
     */
    @Override
    public void dispose() {
        // The null check lets dispose run twice, explicitly and again from finalize, while the
        // client is released only once.
        if (multicastClient != null) {
            multicastClient.dispose();
            multicastClient = null;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

}
