/*
 * Stand-in for a Jini lookup service (Apache River's reggie). Reggie 2.2.3 cannot start on this
 * JDK (it needs java.rmi.activation, which JDK 17 no longer has), so this plain stand-in answers
 * Jini unicast discovery on a port of this machine, through the discovery protocols of the
 * project's own net.jini (jsk-platform) dependency, and keeps the registered services for
 * register(...) and lookup(template, max): only what the library and the agent call.
 */
package com.sybase.ua.services.jini;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

import com.sun.jini.discovery.Discovery;
import com.sun.jini.discovery.UnicastResponse;
import com.sybase.ua.util.concurrent.ThreadFactories;

/**
 * The stand-in lookup service. {@link #start(int)} starts it in this JVM; {@link #main(String[])} too.
 */
public class LookupService {

	/** The lookup service's remote side, called through its registrar proxy. */
	public interface Backend extends Remote {
		ServiceRegistration register(ServiceItem item, long leaseDuration) throws RemoteException;

		ServiceMatches lookup(ServiceTemplate template, int maxMatches) throws RemoteException;
	}

	private final ServerSocket serverSocket;

	private final ServiceID serviceID;

	private final List<ServiceItem> items = new CopyOnWriteArrayList<ServiceItem>();

	private final Backend backend = new Backend() {
		public ServiceRegistration register(ServiceItem item, long leaseDuration) {
			ServiceID id = item.serviceID != null ? item.serviceID : newServiceID();
			for (ServiceItem old : items) {
				if (old.serviceID.equals(id)) {
					items.remove(old);
				}
			}
			items.add(new ServiceItem(id, item.service, item.attributeSets));
			return new Registration(id);
		}

		public ServiceMatches lookup(ServiceTemplate template, int maxMatches) {
			List<ServiceItem> matches = new ArrayList<ServiceItem>();
			for (ServiceItem item : items) {
				if (matches(template, item)) {
					matches.add(item);
				}
			}
			List<ServiceItem> returned = matches.subList(0, Math.min(maxMatches, matches.size()));
			return new ServiceMatches(returned.toArray(new ServiceItem[returned.size()]), matches.size());
		}
	};

	private final ServiceRegistrar proxy;

	/**
	 * Starts the lookup service: <code>LookupService [port]</code>, port 4160 by default.
	 */
	public static void main(String[] args) throws Exception {
		LookupService lookup = start(args.length > 0 ? Integer.parseInt(args[0]) : 4160);
		System.out.println("Lookup service started at " + lookup.getLocator());
	}

	/**
	 * Starts a lookup service answering unicast discovery on the port of this machine.
	 */
	public static LookupService start(int port) throws IOException {
		return new LookupService(port);
	}

	private LookupService(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		serviceID = newServiceID();
		proxy = new RegistrarProxy((Backend) UnicastRemoteObject.exportObject(backend, 0), serviceID,
				new LookupLocator(InetAddress.getLocalHost().getHostName(), port));
		ThreadFactories.createThreadFactory("jini-unicast-discovery").newThread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try (Socket socket = serverSocket.accept()) {
						answer(socket);
					} catch (Exception e) {
						// closed, or a client that went away
					}
				}
			}
		}).start();
	}

	/**
	 * Answers one unicast discovery request with the registrar proxy, in the protocol version the client asks for.
	 */
	private void answer(Socket socket) throws IOException {
		int version = new DataInputStream(socket.getInputStream()).readInt();
		Discovery discovery = version == 1 ? Discovery.getProtocol1() : Discovery.getProtocol2(null);
		LookupLocator locator = proxy.getLocator();
		discovery.handleUnicastDiscovery(new UnicastResponse(locator.getHost(), locator.getPort(), new String[0], proxy),
				socket, InvocationConstraints.EMPTY, null, Collections.EMPTY_LIST);
	}

	public LookupLocator getLocator() throws RemoteException {
		return proxy.getLocator();
	}

	/**
	 * Stops answering and forgets the registered services.
	 */
	public void stop() throws IOException {
		serverSocket.close();
		UnicastRemoteObject.unexportObject(backend, true);
		items.clear();
	}

	private static ServiceID newServiceID() {
		UUID uuid = UUID.randomUUID();
		return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	/**
	 * Whether the item matches the template's service id and service types (attribute templates are not kept).
	 */
	static boolean matches(ServiceTemplate template, ServiceItem item) {
		if (template.serviceID != null && !template.serviceID.equals(item.serviceID)) {
			return false;
		}
		if (template.serviceTypes != null) {
			for (Class<?> type : template.serviceTypes) {
				if (!type.isInstance(item.service)) {
					return false;
				}
			}
		}
		return true;
	}

	/** The registrar proxy handed to clients by unicast discovery. */
	static class RegistrarProxy implements ServiceRegistrar, Serializable {
		private static final long serialVersionUID = 1L;

		private final Backend backend;

		private final ServiceID serviceID;

		private final LookupLocator locator;

		RegistrarProxy(Backend backend, ServiceID serviceID, LookupLocator locator) {
			this.backend = backend;
			this.serviceID = serviceID;
			this.locator = locator;
		}

		public ServiceRegistration register(ServiceItem item, long leaseDuration) throws RemoteException {
			return backend.register(item, leaseDuration);
		}

		public ServiceMatches lookup(ServiceTemplate template, int maxMatches) throws RemoteException {
			return backend.lookup(template, maxMatches);
		}

		public Object lookup(ServiceTemplate template) throws RemoteException {
			ServiceMatches matches = lookup(template, 1);
			return matches.items.length > 0 ? matches.items[0].service : null;
		}

		public ServiceID getServiceID() {
			return serviceID;
		}

		public LookupLocator getLocator() {
			return locator;
		}

		public String[] getGroups() {
			return new String[0];
		}

		@SuppressWarnings("rawtypes")
		public EventRegistration notify(ServiceTemplate tmpl, int transitions, RemoteEventListener listener,
				MarshalledObject handback, long leaseDuration) {
			throw new UnsupportedOperationException("notify is not offered by the stand-in lookup service");
		}

		@SuppressWarnings("rawtypes")
		public Class[] getEntryClasses(ServiceTemplate tmpl) {
			throw new UnsupportedOperationException("getEntryClasses is not offered by the stand-in lookup service");
		}

		public Object[] getFieldValues(ServiceTemplate tmpl, int setIndex, String field) {
			throw new UnsupportedOperationException("getFieldValues is not offered by the stand-in lookup service");
		}

		@SuppressWarnings("rawtypes")
		public Class[] getServiceTypes(ServiceTemplate tmpl, String prefix) {
			throw new UnsupportedOperationException("getServiceTypes is not offered by the stand-in lookup service");
		}
	}

	/** The registration of a service, which the stand-in keeps until it stops. */
	static class Registration implements ServiceRegistration, Serializable {
		private static final long serialVersionUID = 1L;

		private final ServiceID serviceID;

		Registration(ServiceID serviceID) {
			this.serviceID = serviceID;
		}

		public ServiceID getServiceID() {
			return serviceID;
		}

		public Lease getLease() {
			return null;
		}

		public void addAttributes(Entry[] attrSets) {
			throw new UnsupportedOperationException("attributes are not kept by the stand-in lookup service");
		}

		public void modifyAttributes(Entry[] attrSetTemplates, Entry[] attrSets) {
			throw new UnsupportedOperationException("attributes are not kept by the stand-in lookup service");
		}

		public void setAttributes(Entry[] attrSets) {
			throw new UnsupportedOperationException("attributes are not kept by the stand-in lookup service");
		}
	}
}
