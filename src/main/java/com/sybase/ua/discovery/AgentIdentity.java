/*
 * Remote interface under which an agent is registered as a Jini service. The Jini adaptor looks
 * services up by this type and reads getAgentInfo, falling back to getHost and getPort. Every
 * method is a remote call and may throw RemoteException.
 */
package com.sybase.ua.discovery;

import com.sybase.ua.AgentInfo;

import net.jini.core.lookup.ServiceID;

public interface AgentIdentity extends java.rmi.Remote
{
    public AgentInfo getAgentInfo() throws java.rmi.RemoteException;
    public String getAgentURL() throws java.rmi.RemoteException;
    public String getHost() throws java.rmi.RemoteException;
    public String getPort() throws java.rmi.RemoteException;
    public String getProtocol() throws java.rmi.RemoteException;
    public ServiceID getServiceID() throws java.rmi.RemoteException;
    public void setAgentInfo(AgentInfo info) throws java.rmi.RemoteException;
    public void setHost(String host) throws java.rmi.RemoteException;
    public void setPort(String port) throws java.rmi.RemoteException;
    public void setProtocol(String protocol) throws java.rmi.RemoteException;
    public void setServiceID(ServiceID id) throws java.rmi.RemoteException;
}
