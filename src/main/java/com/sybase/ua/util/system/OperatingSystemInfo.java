package com.sybase.ua.util.system;

import com.sybase.ua.util.BinaryUnits;

/**
 * This is an abstract class that contains attributes of the operating system.
 * <br/><br/>
 * The attributes are read from the
 * {@link java.lang.management.OperatingSystemMXBean} platform MBean.
 * The attributes used are:
 * <table cellpadding=3 cellspacing=0 summary="Open MBean data structure summary">
 * <tr>
 *  <td align=right><b>Attribute</b></td>
 *  <td align=right><b>Type</b></td>
 * </tr>
 * (Sun JRE) <p>
 * <td align=right>name&nbsp;<br/>(java.lang.String) </td><td align=left>
 * 	The operating system name.</td></tr>
 * <tr><td align=right>arch&nbsp;<br/>(java.lang.String) </td><td align=left> 
 * 	The operating system architecture.</td></tr>
 * <tr><td align=right>version&nbsp;<br/>(java.lang.String) </td><td align=left>
 * 	The operating system version.</td></tr>
 * <tr><td align=right>availableProcessors&nbsp;<br/>(java.lang.Integer) </td><td align=left> 
 * 	The number of processors available to the Java virtual machine.</td></tr>
 * <tr><td align=right>systemLoadAverage&nbsp;<br/>(java.lang.Double) </td><td align=left> 
 * 	The system load average for the last minute. </td></tr>
 * 	<tr><td align=right>committedVirtualMemorySize&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The amount of virtual memory that is guaranteed to be available to the running process in bytes, 
 * 		or -1 if this operation is not supported. </td></tr>
 * <tr><td align=right>freePhysicalMemorySize&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The amount of free physical memory in bytes. </td></tr>
 * <tr><td align=right>freeSwapSpaceSize&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The amount of free swap space in bytes. </td></tr>
 * <tr><td align=right>processCpuTime&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The CPU time used by the process in nanoseconds. </td></tr>
 * <tr><td align=right>totalPhysicalMemorySize&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The total amount of physical memory in bytes. </td></tr>
 * <tr><td align=right>totalSwapSpaceSize&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The total amount of swap space in bytes.</td></tr>
 * (Linux Sun JRE) <p>
 * ...other than java.lang:type=OperatingSystem => committedVirtualMemorySize,freePhysicalMemorySize,
 * freeSwapSpaceSize,processCpuTime,totalPhysicalMemorySize,totalSwapSpaceSize, add in
 * <tr><td align=right>maxFileDescriptorCount&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The max number of open file descriptors.</td></tr>
 * <tr><td align=right>openFileDescriptorCount&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The number of open file descriptors. </td></tr>
 * (IBM JRE) <p>
 * ...other than java.lang:type=OperatingSystem => totalPhysicalMemorySize, freePhysicalMemorySize
 * <tr><td align=right>processingCapacity&nbsp;<br/>(java.lang.Integer) </td><td align=left> 
 * 	The available capacity for the process expressed as a number of logical cores assigned to the process. </td></tr>
 * <tr><td align=right>processPhysicalMemorySize&nbsp;<br/>(java.lang.Long&nbsp;) </td><td align=left> 
 * 	The physical memory currently used by the process in bytes. </td></tr>
 * <tr><td align=right>processPrivateMemorySize&nbsp;<br/>(java.lang.Long&nbsp;) </td><td align=left> 
 * 	The private memory currently used by the process in bytes. </td></tr>
 * <tr><td align=right>processVirtualMemorySize&nbsp;<br/>(java.lang.Long&nbsp;) </td><td align=left> 
 * 	The total amount of virtual memory available to the running process in bytes. </td></tr>
 * <tr><td align=right>processCpuTime&nbsp;<br/>(java.lang.Long) </td><td align=left> 
 * 	The CPU time used by the process in nanoseconds. </td></tr>
 * </table>
 */
public abstract class OperatingSystemInfo {

	/**
	 * Every field is final and set only in the constructor, so an instance is a fixed snapshot
	 * taken when it was built. To see current values, build a new instance through the factory.
	 */
	private final String name;
	private final String arch;
	private final String version;
	private final int availableProcessors; 

	private final long freePhysicalMemory;
	private final long totalPhysicalMemory;

	private final long processCpuTime;
	/**
	 * This can be negative when the platform has no load average. It is stored as given and never
	 * clamped.
	 */
	private final double systemLoadAverage;
	

	/** constructor called by all OperatingSystemInfo implementations */
	public OperatingSystemInfo(final String name, final String arch, final String version,
			final int availableProcessors, final double systemLoadAverage, final long freePhysicalMemorySize, 
			final long totalPhysicalMemorySize, final long processCpuTime) {
		// Values are stored without null or range checks. A -1 "not supported" marker from the
		// MBean passes straight through to the getters.
		this.name = name;
		this.arch = arch;
		this.version = version;
		this.availableProcessors = availableProcessors;
		this.systemLoadAverage = systemLoadAverage;
		this.processCpuTime = processCpuTime;

		this.freePhysicalMemory = freePhysicalMemorySize;
		this.totalPhysicalMemory = totalPhysicalMemorySize;
	}


	/**
	 * The operating system architecture like x86, amd64...
	 *
	 * @return The operating system architecture. 
	 **/
	public String getArch() {
		return arch;
	}

	/**
	 * The number of processors available to the Java virtual machine.
	 * This value may change during a particular invocation of the virtual machine.
	 * Applications that are sensitive to the number of available processors should
	 * therefore occasionally poll this property and adjust their resource usage appropriately.
	 *
	 * @return The number of processors available to the Java virtual machine.
	 **/
	public int getAvailableProcessors() {
		return availableProcessors;
	}

	/**
	 * The amount of free physical memory in bytes.
	 *
	 * @return The amount of free physical memory in bytes.
	 **/
	public long getFreePhysicalMemory() {
		return freePhysicalMemory;
	}

	/**
	 * The operating system name
	 *
	 * @return The operating system name
	 **/
	public String getName() {
		return name;
	}

	/**
	 * The CPU time used by the process in nanoseconds.
	 *
	 * @return The CPU time used by the process in nanoseconds.
	 **/
	public long getProcessCpuTime() {
		return processCpuTime;
	}

	/**
	 * The system load average for the last minute.
	 * The system load average is the sum of the number of runnable entities
	 * queued to the available processors and the number of runnable 
	 * entities running on the available processors averaged over a period of time.
	 * The way in which the load average is calculated is operating system specific 
	 * but is typically a damped time-dependent average.<br>
	 * If the load average is not available, a negative value is returned.<br>
	 * This method is designed to provide a hint about the system load and may be
	 *  queried frequently. The load average may be unavailable on some platforms 
	 *  where it is expensive to implement this method.
	 *
	 * @return The system load average for the last minute.
	 **/
	public double getSystemLoadAverage() {
		return systemLoadAverage;
	}

	/**
	 * The total amount of physical memory in bytes.
	 *
	 * @return The total amount of physical memory in bytes.
	 **/
	public long getTotalPhysicalMemory() {
		return totalPhysicalMemory;
	}

	/**
	 * The operating system version
	 *
	 * @return The operating system version
	 **/
	public String getVersion() {
		return version;
	}	

	/**
	 * The closing ']' is a contract with the subclasses. Each subclass cuts off the last character
	 * of this string and appends its own fields plus a new ']'. Ending with anything else would
	 * corrupt every subclass string. getSimpleName reports the runtime class, so a subclass prints
	 * its own name here. For example, "SunJREOperatingSystemInfo [name=Linux, ...,
	 * processCpuTime=42]" becomes "... processCpuTime=42, committedVirtualMemorySize=...,
	 * totalSwapSpaceSize=...]".
	 */
	@Override
	public String toString() {

		return String.format(
				"%s [" 
				+ "name=%s, " 
				+ "arch=%s, " 
				+ "version=%s, "
				+ "availableProcessors=%s, "
				+ "systemLoadAverage=%s, " 
				+ "totalPhysicalMemorySize=%s(%sM), "
				+ "freePhysicalMemorySize=%s(%sM), "
				+ "processCpuTime=%s]", 
				this.getClass().getSimpleName(),
				name, 
				arch, 
				version, 
				availableProcessors, 
				systemLoadAverage,
				totalPhysicalMemory,
				BinaryUnits.BYTES.toMega(totalPhysicalMemory),
				freePhysicalMemory,
				BinaryUnits.BYTES.toMega(freePhysicalMemory),
				processCpuTime
				);
	}

	/**
	 * Like toString, but sep goes before every field and not before the final ']'. For example,
	 * sep "\n  " gives one field per line under the class name. Only the fields declared in this
	 * class are listed, because none of the shown subclasses override this method. The labels omit
	 * the "Size" suffix that toString uses.
	 */
	public String format(final String sep) {

		return this.getClass().getSimpleName() + "[" 
				+ sep + "name=" + name 
				+ sep + "arch=" + arch 
				+ sep + "version=" + version
				+ sep + "availableProcessors=" + availableProcessors 
				+ sep + "systemLoadAverage=" + systemLoadAverage 
				+ sep + "totalPhysicalMemory=" + totalPhysicalMemory + "(" + BinaryUnits.BYTES.toMega(totalPhysicalMemory) + "M)"
				+ sep + "freePhysicalMemory=" + freePhysicalMemory + "(" + BinaryUnits.BYTES.toMega(freePhysicalMemory) + "M)"
				+ sep + "processCpuTime=" + processCpuTime 
				+ "]";
	}	
}
