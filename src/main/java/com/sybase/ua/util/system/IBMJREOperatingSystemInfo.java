/*
 * Holds an immutable snapshot of IBM JVM operating-system values. The common attributes go to
 * OperatingSystemInfo, and the four process figures are kept here.
 * OperatingSystemInfoFactory.createIBMJREOperatingSystemInfo fills them in from the platform
 * MBean. toString reuses the parent text and appends these fields inside the same bracket.
 */
package com.sybase.ua.util.system;

public class IBMJREOperatingSystemInfo extends OperatingSystemInfo {

	private final int processingCapacity;
	private final long processPhysicalMemory;
	private final long processPrivateMemory;
	private final long processVirtualMemory;

	public IBMJREOperatingSystemInfo(String name, String arch, String version,
			int availableProcessors, double systemLoadAverage, long freePhysicalMemorySize, 
			long totalPhysicalMemorySize, 
			long processPhysicalMemorySize, long processPrivateMemorySize, long processVirtualMemorySize,
			int processingCapacity, long processCpuTime) {
		super(name, arch, version, availableProcessors, systemLoadAverage, freePhysicalMemorySize, 
				totalPhysicalMemorySize, processCpuTime);
		
		//IBM additional required fields
		this.processPhysicalMemory = processPhysicalMemorySize;
		this.processPrivateMemory = processPrivateMemorySize;
		this.processVirtualMemory = processVirtualMemorySize;
		this.processingCapacity = processingCapacity;
	}


	public long getProcessPhysicalMemory() {
		return processPhysicalMemory;
	}

	public long getProcessPrivateMemory() {
		return processPrivateMemory;
	}

	public long getProcessVirtualMemory() {
		return processVirtualMemory;
	}

	public int getProcessingCapacity() {
		return processingCapacity;
	}

	@Override
	public String toString() {

		// The parent string always ends with the closing bracket of its format, so cutting one
		// character and re-adding ']' after the new fields gives, for example,
		// ...processCpuTime=5, processingCapacity=4, ...].
		String sup = super.toString();

		//drop the closing ']' of the super string and append the IBM fields
		return String.format(
				"%s, " +
				"processingCapacity=%s, " +
				"processPhysicalMemorySize=%s, " +
				"processPrivateMemorySize=%s, " +
				"processVirtualMemorySize=%s]",
				sup.substring(0, sup.length()-1),
				processingCapacity,
				processPhysicalMemory,
				processPrivateMemory,
				processVirtualMemory
				);
	}	
}
