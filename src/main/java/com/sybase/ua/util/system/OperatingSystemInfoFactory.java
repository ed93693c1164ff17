/*
 * Builds an OperatingSystemInfo for the running JVM by checking the class name of the platform
 * OperatingSystemMXBean and choosing the Sun Unix, Sun or IBM subclass. Each create method reads
 * its attributes one by one, by name, from the java.lang:type=OperatingSystem MBean on the
 * platform MBean server, then passes them to the subclass constructor. The static fields are set
 * in declaration order when the class loads, so the object name exists before any attribute read.
 * An exception thrown during that setup surfaces as ExceptionInInitializerError on first use of
 * the class.
 */
package com.sybase.ua.util.system;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.Comparator;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class OperatingSystemInfoFactory {

	/**
	 * Prints the toString of whichever subclass matches the current JVM.
	 */
	public static final void main(String[] args) throws Exception {

		System.out.println(
				createOperatingSystemInfo()
				);
	}


	/**
	 * Create an OperatingSystemInfo object with all of the attributes of the
	 * JVM java.lang.management.OperatingSystemMXBean for the environment.
	 *
	 * @return an OperatingSystemInfo object with all of the attributes.
	 */
	public static OperatingSystemInfo createOperatingSystemInfo() {

		// The Unix test must come before the plain Sun branch, since both beans come from
		// com.sun.management; any other vendor prefix falls through to the IllegalStateException.
		if (OS_MXBEAN_INSTANCE.getClass().getName().startsWith("com.sun.management")) {
			if (OS_MXBEAN_INSTANCE instanceof com.sun.management.UnixOperatingSystemMXBean) {
				//regardless JDK* 32bit or 64bit...
				return createSunJREUnixOperatingSystemInfo();
			} else {//else sun jvm 32bit or 64bit
				return createSunJREOperatingSystemInfo();
			}
		} else if (OS_MXBEAN_INSTANCE.getClass().getName().startsWith("com.ibm.lang.management")) {
			return createIBMJREOperatingSystemInfo();
		}

		// VM name, vendor and version go into the message so the unsupported runtime can be
		// identified.
		throw new IllegalStateException("Failed to get OperatingSystemInfo.  Unsupported JVM " + RUNTIME_MXBEAN_INSTANCE.getVmName() 
				+ ":" + RUNTIME_MXBEAN_INSTANCE.getVmVendor()
				+ ":" + RUNTIME_MXBEAN_INSTANCE.getVmVersion());
	}

	static final RuntimeMXBean RUNTIME_MXBEAN_INSTANCE = ManagementFactory.getRuntimeMXBean();

	static final OperatingSystemMXBean OS_MXBEAN_INSTANCE = ManagementFactory.getOperatingSystemMXBean();

	//java.lang:type=OperatingSystem
	static final ObjectName OS_MXBEAN_OBJECT_NAME = getOSObjectName();

	//the OS_MXBEAN_OBJECT_NAME's info object
	static final MBeanInfo OS_MXBEAN_INFO = getOSMBeanInfo();

	//the sorted array of the OS mbean attributes
	static final MBeanAttributeInfo[] OS_MXBEAN_ATTRIBUTE_INFO = getOSMBeanAttributeInfo();

	static IBMJREOperatingSystemInfo createIBMJREOperatingSystemInfo() {

		// Each value is a separate getAttribute call, so the figures are read at slightly
		// different moments; a null attribute would throw NullPointerException when unboxed into
		// the primitive constructor parameters.
		return new IBMJREOperatingSystemInfo((String)getOSMBeanAttributeValue("Name"),
				(String)getOSMBeanAttributeValue("Arch"),
				(String)getOSMBeanAttributeValue("Version"),
				(Integer)getOSMBeanAttributeValue("AvailableProcessors"),
				(Double)getOSMBeanAttributeValue("SystemLoadAverage"),
				(Long)getOSMBeanAttributeValue("FreePhysicalMemorySize"),
				(Long)getOSMBeanAttributeValue("TotalPhysicalMemory"), //not consistent with the sun jre call: TotalPhysicalMemorySize
				(Long)getOSMBeanAttributeValue("ProcessPhysicalMemorySize"),
				(Long)getOSMBeanAttributeValue("ProcessPrivateMemorySize"),
				(Long)getOSMBeanAttributeValue("ProcessVirtualMemorySize"),
				(Integer)getOSMBeanAttributeValue("ProcessingCapacity"),
				(Long)getOSMBeanAttributeValue("ProcessCpuTime"));
	}

	/**
	 * Same reads as the plain Sun path plus the two file descriptor counts, passed open before max
	 * to match the constructor order.
	 */
	static SunJREUnixOperatingSystemInfo createSunJREUnixOperatingSystemInfo() {

		return new SunJREUnixOperatingSystemInfo((String)getOSMBeanAttributeValue("Name"),
				(String)getOSMBeanAttributeValue("Arch"),
				(String)getOSMBeanAttributeValue("Version"),
				(Integer)getOSMBeanAttributeValue("AvailableProcessors"),
				(Double)getOSMBeanAttributeValue("SystemLoadAverage"),
				(Long)getOSMBeanAttributeValue("FreePhysicalMemorySize"),
				(Long)getOSMBeanAttributeValue("TotalPhysicalMemorySize"),
				(Long)getOSMBeanAttributeValue("CommittedVirtualMemorySize"),
				(Long)getOSMBeanAttributeValue("FreeSwapSpaceSize"),
				(Long)getOSMBeanAttributeValue("TotalSwapSpaceSize"),
				(Long)getOSMBeanAttributeValue("OpenFileDescriptorCount"),
				(Long)getOSMBeanAttributeValue("MaxFileDescriptorCount"),
				(Long)getOSMBeanAttributeValue("ProcessCpuTime"));
	}

	static SunJREOperatingSystemInfo createSunJREOperatingSystemInfo() {

		return new SunJREOperatingSystemInfo((String)getOSMBeanAttributeValue("Name"),
				(String)getOSMBeanAttributeValue("Arch"),
				(String)getOSMBeanAttributeValue("Version"),
				(Integer)getOSMBeanAttributeValue("AvailableProcessors"),
				(Double)getOSMBeanAttributeValue("SystemLoadAverage"),
				(Long)getOSMBeanAttributeValue("FreePhysicalMemorySize"),
				(Long)getOSMBeanAttributeValue("TotalPhysicalMemorySize"),
				(Long)getOSMBeanAttributeValue("CommittedVirtualMemorySize"),
				(Long)getOSMBeanAttributeValue("FreeSwapSpaceSize"),
				(Long)getOSMBeanAttributeValue("TotalSwapSpaceSize"),
				(Long)getOSMBeanAttributeValue("ProcessCpuTime"));
	}

	/**
	 * Wraps the checked MalformedObjectNameException as unchecked so the method can initialise a
	 * static final field.
	 */
	static final ObjectName getOSObjectName() {
		try {
			return new ObjectName("java.lang:type=OperatingSystem");
		} catch (MalformedObjectNameException e) {
			throw new IllegalStateException("Required platform mbean name not valid java.lang:type=OperatingSystem", e);
		}
	}

	/**
	 * Any failure, including a name not registered on the platform server, becomes
	 * IllegalArgumentException carrying the requested name.
	 */
	static final MBeanInfo getPlatformMBeanInfo(final String objectName) {

		//get all the service's attributes
		try {
			return ManagementFactory
					.getPlatformMBeanServer()
					.getMBeanInfo(new ObjectName(objectName));
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to query MBeanInfo for the platform " + objectName + " MBean.  Make sure it is a platform MBean defined in the platform MBean server.", e);
		}
	}

	static final MBeanInfo getOSMBeanInfo() {
		return  getPlatformMBeanInfo("java.lang:type=OperatingSystem");
	}

	static final MBeanAttributeInfo[] getOSMBeanAttributeInfo() {
		//get their attribute info...
		//NEEDS TO BE SORTED FIRST! the attributes don't come sorted...blech
		MBeanAttributeInfo[] attributeInfos = getOSMBeanInfo().getAttributes();

		// Sorts the returned array in place by String.compareTo on attribute names, which is case
		// sensitive: ProcessCpuTime sorts before ProcessingCapacity because 'C' (67) is below 'i'
		// (105).
		Arrays.sort(attributeInfos, new Comparator<MBeanAttributeInfo>() {
			@Override
			public int compare(MBeanAttributeInfo o1, MBeanAttributeInfo o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		return attributeInfos;
	}



	/**
	 * Unchecked wrapper so the generic attribute getter can report a missing attribute without
	 * declaring a checked exception.
	 */
	static class RuntimeAttributeNotFoundException extends RuntimeException {
		private static final long serialVersionUID = 2358543173671274L;

		public RuntimeAttributeNotFoundException(String message, AttributeNotFoundException cause) {
			super(message, cause);
		}
	}

	@SuppressWarnings("unchecked")
	static final <T> T getOSMBeanAttributeValue(String name) {

		try {
			// The (T) cast is erased at run time, so a wrong requested type shows up as
			// ClassCastException at the caller's own cast, such as (Integer) in the create
			// methods, rather than here.
			return (T) ManagementFactory.getPlatformMBeanServer().getAttribute(OS_MXBEAN_OBJECT_NAME, name);
		} catch (ClassCastException ce) {
			throw new IllegalArgumentException("Code requested generic type does not match the attribute '" + name + "' type.", ce);
		} catch (AttributeNotFoundException e) {
			throw new RuntimeAttributeNotFoundException("Code requested an attribute (" + name + ") " 
					+ "that does not exist in the " + OS_MXBEAN_OBJECT_NAME.getCanonicalName() + " mbean.", e);
		} catch (Exception e) {
			// Remaining checked failures from getAttribute, such as the bean not being found or
			// its getter throwing, are rethrown as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}


}
