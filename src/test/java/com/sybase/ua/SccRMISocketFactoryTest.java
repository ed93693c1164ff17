package com.sybase.ua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

class SccRMISocketFactoryTest {

	public interface Echo extends Remote {
		String echo(String text) throws RemoteException;
	}

	static class EchoImpl implements Echo {
		public String echo(String text) {
			return "echo " + text;
		}
	}

	@Test
	void localAddressesBecomeLoopback() throws Exception {
		assertNull(SccRMISocketFactory.proxyLocalAddress("localhost"));
		assertEquals("198.51.100.7", SccRMISocketFactory.proxyLocalAddress("198.51.100.7"));
		InetSocketAddress local = (InetSocketAddress) SccRMISocketFactory.proxyLocalAddress(new InetSocketAddress("127.0.0.1", 1234));
		assertTrue(local.getAddress().isLoopbackAddress());
		assertEquals(1234, local.getPort());
	}

	@Test
	void rmiRegistryAndCallThroughTheFactory() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		SccRMISocketFactory factory = SccRMISocketFactory.INSTANCE;
		Registry registry = LocateRegistry.createRegistry(port, factory, factory);
		EchoImpl impl = new EchoImpl();
		try {
			registry.bind("echo", UnicastRemoteObject.exportObject(impl, 0, factory, factory));
			Echo echo = (Echo) LocateRegistry.getRegistry("localhost", port, factory).lookup("echo");
			assertEquals("echo hi", echo.echo("hi"));
		} finally {
			UnicastRemoteObject.unexportObject(impl, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
