package com.sybase.ua.util.system;

/**
 * Used when the OS MXBean is a com.sun.management.UnixOperatingSystemMXBean. It adds the open and
 * maximum file descriptor counts to the Sun JRE fields.
 */
public class SunJREUnixOperatingSystemInfo extends SunJREOperatingSystemInfo {

	private final long openFileDescriptorCount;
	private final long maxFileDescriptorCount;


	public SunJREUnixOperatingSystemInfo(String name, String arch, String version,
			int availableProcessors, double systemLoadAverage, long freePhysicalMemorySize,
			long totalPhysicalMemorySize, long committedVirtualMemorySize, long freeSwapSpaceSize,
			long totalSwapSpaceSize, long openFileDescriptorCount, long maxFileDescriptorCount,
			long processCpuTime) {
		super(name, arch, version, availableProcessors, systemLoadAverage, freePhysicalMemorySize,
				totalPhysicalMemorySize, committedVirtualMemorySize, freeSwapSpaceSize,
				totalSwapSpaceSize,	processCpuTime);

		//SUN JVM additional required fields
		this.openFileDescriptorCount = openFileDescriptorCount;
		this.maxFileDescriptorCount = maxFileDescriptorCount;
	}

	/**
	 * The number of open file descriptors.
	 *
	 * @return The number of open file descriptors.
	 **/
	public long getOpenFileDescriptorCount() {
		return openFileDescriptorCount;
	}

	/**
	 * The max number of open file descriptors.
	 *
	 * @return The max number of open file descriptors.
	 **/
	public long getMaxFileDescriptorCount() {
		return maxFileDescriptorCount;
	}	

	@Override
	public String toString() {

		// The superclass string already ends in ']' after two levels of trimming. Dropping that
		// last character once more lets the descriptor counts go before a single closing ']'.
		String sup = super.toString();

		return String.format(
				"%s, " +
				"maxFileDescriptorCount=%s, " +
				"openFileDescriptorCount=%s]",
				sup.substring(0, sup.length()-1),
				maxFileDescriptorCount,
				openFileDescriptorCount
				);
	}	
}
