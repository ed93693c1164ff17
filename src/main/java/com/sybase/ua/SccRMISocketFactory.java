package com.sybase.ua;

import com.sybase.ua.util.NetUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * RMI client and server socket factory that replaces local addresses with
 * null before binding or connecting.
 */
public enum SccRMISocketFactory implements RMIClientSocketFactory,
		RMIServerSocketFactory, Serializable {
	
	/**
	 * Enum singleton: serialization restores this same constant by name, and the serialVersionUID
	 * below is ignored for enum types.
	 */
	INSTANCE;

	private static final long serialVersionUID = 1L;

	/**
	 * Replace the local address with null.
	 * 
	 * @param addr
	 *            original address.
	 * @return for an InetSocketAddress, a new address with a null host name if
	 *         the address is local, otherwise with its host name; any other
	 *         address is returned unchanged.
	 */
	public static SocketAddress proxyLocalAddress(SocketAddress addr) {
		// Addresses that are not InetSocketAddress pass through unchanged.
		SocketAddress retAddr = addr;
		if (addr instanceof InetSocketAddress) {
			InetSocketAddress defaultAddr = (InetSocketAddress) addr;
			InetAddress inetAddr = defaultAddr.getAddress();
			String realHostname = null;
			// If this is not a local address then use the real host name.
			if (!NetUtil.isLocalInetAddr(inetAddr)) {
				// This may trigger a reverse lookup, and the new address built below resolves the
				// name again.
				realHostname = inetAddr.getHostName();
			}
			// a local address becomes the loopback address, as a null host name does for a Socket
			retAddr = (realHostname == null) ? new InetSocketAddress(InetAddress.getLoopbackAddress(), defaultAddr.getPort())
					: new InetSocketAddress(realHostname, defaultAddr.getPort());
		}
		return retAddr;
	}

	/**
	 * Replace the local address with null.
	 * 
	 * @param hostname
	 *            original hostname.
	 * @return null if hostname is a local address, otherwise hostname.
	 */
	public static String proxyLocalAddress(String hostname) {
		if (NetUtil.isLocalAddr(hostname)) {
			return null;
		} else {
			return hostname;
		}
	}

	/**
	 * Returns the server socket used to bind to the given port.
	 * 
	 * @param port
	 *            The port to bind to.
	 * @return A ServerSocket bound to the given port
	 * @throws IOException
	 */
	public ServerSocket createServerSocket(final int port) throws IOException {
		ServerSocket ss = new ServerSocket(port) {
			public Socket accept() throws IOException {
				final Socket s = new java.net.Socket() {
					public void bind(SocketAddress endpoint) throws IOException {
						super.bind(proxyLocalAddress(endpoint));
					}

					public void connect(SocketAddress endpoint)
							throws IOException {
						super.connect(proxyLocalAddress(endpoint));
					}

					public void connect(SocketAddress endpoint, int timeout)
							throws IOException {
						super.connect(proxyLocalAddress(endpoint), timeout);
					}
				};

				// implAccept connects the supplied unbound socket, so every accepted socket is
				// this subclass and its bind and connect go through proxyLocalAddress.
				implAccept(s);
				return s;
			}

		};
		return ss;
	}

	/**
	 * Create a client socket with the given host name and port.
	 * 
	 * @param host
	 *            the remote host name.
	 * @param port
	 *            The port to create client socket.
	 * @return A client socket with the given host and port.
	 * @throws IOException
	 */
	public Socket createSocket(String host, int port) throws IOException {
		// A local host name becomes null, which Socket treats as the loopback address.
		return new Socket(proxyLocalAddress(host), port);
	}
}
