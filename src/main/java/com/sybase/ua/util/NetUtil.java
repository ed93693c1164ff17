package com.sybase.ua.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Network address helpers.
 */
public class NetUtil {

	/**
	 * @param addr an address; null stands for no particular address.
	 * @return true for null, a loopback or wildcard address, or an address of one of this machine's interfaces.
	 */
	public static boolean isLocalInetAddr(InetAddress addr) {
		if (addr == null || addr.isLoopbackAddress() || addr.isAnyLocalAddress()) {
			return true;
		}
		try {
			return NetworkInterface.getByInetAddress(addr) != null;
		} catch (SocketException e) {
			return false;
		}
	}

	/**
	 * @param hostname a host name or address; null or blank stands for this machine.
	 * @return true if the host is this machine; false for a host that does not resolve.
	 */
	public static boolean isLocalAddr(String hostname) {
		if (hostname == null || hostname.trim().length() == 0) {
			return true;
		}
		try {
			for (InetAddress addr : InetAddress.getAllByName(hostname)) {
				if (isLocalInetAddr(addr)) {
					return true;
				}
			}
		} catch (UnknownHostException e) {
			// not a host of this machine
		}
		return false;
	}
}
