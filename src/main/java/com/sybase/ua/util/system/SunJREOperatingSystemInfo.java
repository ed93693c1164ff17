package com.sybase.ua.util.system;

/**
 * Snapshot for Sun JREs. It adds committed virtual memory and swap sizes to the common fields. The
 * factory uses it when the OS MXBean is from com.sun.management but not the Unix variant.
 */
public class SunJREOperatingSystemInfo extends OperatingSystemInfo {

	private final long committedVirtualMemory;
	private final long totalSwapSpace;
	private final long freeSwapSpace;

	
	/**
	 * 
	 * ...constructor called by all SUN JVM OperatingSystemInfo implementations  
	 * ...this ctor passes all params to the super class and sets the SUN JVM additional fields */
	public SunJREOperatingSystemInfo(String name, String arch, String version,
			int availableProcessors, double systemLoadAverage, long freePhysicalMemorySize,
			long totalPhysicalMemorySize, long committedVirtualMemorySize, long freeSwapSpaceSize,
			long totalSwapSpaceSize,	long processCpuTime) {

		// Free swap comes before total swap in this parameter list. Both factory methods pass them
		// in that order.
		super(name, arch, version, availableProcessors, systemLoadAverage, freePhysicalMemorySize, 
				totalPhysicalMemorySize, processCpuTime);

		//SUN JVM additional required fields
		this.committedVirtualMemory = committedVirtualMemorySize;
		this.freeSwapSpace = freeSwapSpaceSize;
		this.totalSwapSpace = totalSwapSpaceSize;
	}

	
	/**
	 * The amount of virtual memory that is guaranteed to be available to the running process in bytes, 
	 * or -1 if this operation is not supported.
	 *
	 * @return The amount of virtual memory that is guaranteed to be available to the running process in bytes, 
	 * or -1 if this operation is not supported.
	 **/
	public long getCommittedVirtualMemory() {
		return committedVirtualMemory;
	}

	/**
	 * The total amount of swap space in bytes.
	 *
	 * @return The total amount of swap space in bytes.
	 **/
	public long getTotalSwapSpace() {
		return totalSwapSpace;
	}
	
	/**
	 * The amount of free swap space in bytes.
	 *
	 * @return The amount of free swap space in bytes.
	 **/
	public long getFreeSwapSpace() {
		return freeSwapSpace;
	}

	@Override
	public String toString() {

		// Cuts the superclass's closing ']' and appends the swap fields plus a new one.
		// SunJREUnixOperatingSystemInfo cuts this ']' in turn, so this string must keep ending in
		// exactly one ']'.
		String sup = super.toString();

		return String.format(
				"%s, " +
				"committedVirtualMemorySize=%s, " +
				"freeSwapSpaceSize=%s, " +
				"totalSwapSpaceSize=%s]",
				sup.subSequence(0, sup.length()-1),
				committedVirtualMemory,
				freeSwapSpace,
				totalSwapSpace
				);
	}	
}
