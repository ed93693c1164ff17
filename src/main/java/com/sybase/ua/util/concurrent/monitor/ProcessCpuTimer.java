package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstraction to occlude underlying {@code ProcessCpuTime} using public APIs.
 */
public final class ProcessCpuTimer {

  /**
   * Null object used when process CPU time cannot be read, so callers get -1 and false instead of
   * a null timer.
   */
  public enum NullProcessCpuTimer implements IProcessCpuTimer {
    INSTANCE {
      @Override
      public long getProcessCpuTime() {
        return -1;
      }

      @Override
      public boolean isProcessCpuTimeSupported() {
        return false;
      }
    };
  }

  /**
   * Wrapper over com.sun.OperatingSystemMXBean.
   */
  public enum SunProcessCpuTimer implements IProcessCpuTimer {
    INSTANCE;

    /**
     * Static fields initialize in textual order, and the initializer of _getProcessCpuTimeMethod
     * reads this bean. If the two lines were swapped, getProcessCpuTimeMethod would see null and
     * the timer would always be unsupported.
     */
    private static final OperatingSystemMXBean _operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
    private static final Method _getProcessCpuTimeMethod = getProcessCpuTimeMethod();
    private static final Object[] NO_ARGS = new Object[0];

    @Override
    public long getProcessCpuTime() {
      try {
        if (!isProcessCpuTimeSupported()) {
          return -1;
        }

        // The method is looked up by reflection, so this class loads even where com.sun.management
        // is absent. The Long result is unboxed to the nanosecond count.
        return (Long) _getProcessCpuTimeMethod.invoke(_operatingSystemMXBean, NO_ARGS);
      } catch (IllegalAccessException e) {
        // ignore
      } catch (InvocationTargetException e) {
        // ignore
      }

      // Reached only when the reflective call failed, and reports the same -1 as unsupported.
      return -1;
    }

    @Override
    public boolean isProcessCpuTimeSupported() {
      // Support is decided once, during class initialization, and does not change afterwards.
      return _getProcessCpuTimeMethod != null;
    }

    static Method getProcessCpuTimeMethod() {
      if (_operatingSystemMXBean == null) {
        return null;
      }

      try {
        // Null parameter types select the no-argument overload. Any lookup failure falls through
        // to null, which marks the timer unsupported.
        Method getProcessCpuTimeMethod = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getProcessCpuTime",
        		(Class<?>[]) null);

        return getProcessCpuTimeMethod;
      } catch (SecurityException e) {
        // ignore
      } catch (NoSuchMethodException e) {
        // ignore
      } catch (ClassNotFoundException e) {
        // ignore
      }

      return null;
    }
  }

  /**
   * Is process level cpu time supported on this VM
   */
  public static boolean isProcessCpuTimeSupported() {
    return getProcessCpuTimer().isProcessCpuTimeSupported();
  }

  /**
   * The CPU time used by the process, in nanoseconds, or -1 if unsupported.
   * <p>
   * This method uses the {@code com.sun.management.OperatingSystemMXBean}
   * 
   * @return CPU time in nanoseconds, or -1 if not supported
   */
  public static long getProcessCpuTime() {
    return getProcessCpuTimer().getProcessCpuTime();
  }

  public static IProcessCpuTimer getProcessCpuTimer() {
    // Support is fixed at class initialization, so every call returns the same instance.
    if (SunProcessCpuTimer.INSTANCE.isProcessCpuTimeSupported()) {
      return SunProcessCpuTimer.INSTANCE;
    }

    return NullProcessCpuTimer.INSTANCE;
  }

  public interface IProcessCpuTimer {
    /**
     * The CPU time used by this process, in nanoseconds, or -1 if not supported.
     * 
     * @return CPU time in nanoseconds or -1 if not supported.
     */
    long getProcessCpuTime();

    /**
     * @return whether CPU time used by this process is supported.
     */
    boolean isProcessCpuTimeSupported();
  }
}
