/*
 * Server-side AgentIdentity that keeps an agent's protocol, host, port, AgentInfo and Jini service
 * ID in plain fields and exports itself for RMI when constructed. Each getter returns what its
 * setter last stored, or null before that.
 */
package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.lookup.ServiceID;

public class AgentIdentityImpl extends UnicastRemoteObject implements AgentIdentity
{
    private static final long serialVersionUID = 2358607791603086866L;

    private String protocol;
    private String host;
    private String port;
    private AgentInfo agentInfo;
    private ServiceID serviceID;

    public AgentIdentityImpl() throws RemoteException
    {
        // UnicastRemoteObject's constructor exports the object on an anonymous port, hence the
        // RemoteException.
        super();
    }

    public AgentInfo getAgentInfo() throws RemoteException
    {
        return agentInfo;
    }

    public String getAgentURL() throws java.rmi.RemoteException {
        String url = "service:jmx:" + protocol.toLowerCase() +
            ":///jndi/" + protocol.toLowerCase() + "://" + host + ":" + port + "/agent";
        return url;
    }

    public String getHost() throws java.rmi.RemoteException {
        return host;
    }

    public String getPort() throws java.rmi.RemoteException {
        return port;
    }

    public String getProtocol() throws java.rmi.RemoteException  {
        return protocol;
    }

    public  ServiceID getServiceID() throws java.rmi.RemoteException  {
        return serviceID;  
    }

    public void setAgentInfo(AgentInfo agentInfo) throws java.rmi.RemoteException {
        this.agentInfo = agentInfo;
    }

    public void setHost(String host) throws java.rmi.RemoteException {
        this.host = host;
    }

    public void setPort(String port) throws java.rmi.RemoteException {
        this.port = port;
    }

    public void setProtocol(String protocol) throws java.rmi.RemoteException {
        this.protocol = protocol;
    }

    public void setServiceID(ServiceID id) throws java.rmi.RemoteException {
        this.serviceID = id;  
    }
}
