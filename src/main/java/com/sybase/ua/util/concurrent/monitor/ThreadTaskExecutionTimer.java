package com.sybase.ua.util.concurrent.monitor;

import java.io.Serializable;
import java.lang.management.ThreadInfo;

import org.apache.log4j.Logger;

/**
 * This class provides the mechanism for looking at when a
 * particular thread started/completed its work, how much time it spent executing 
 * (elapsed) and how much CPU time the owning thread and the entire process spent
 * between start and stop, as well as how often and how long the owning thread was
 * blocked or waiting in that period.
 * <br />
 * <br />
 * The timer is started by instantiating this object and an optional ID of the
 * thread to watch can be provided, for use when the work provided to the 
 * thread gets queued. The timer is stopped with {@link #stop()}.
 * <br />
 * <br />
 * The CPU and contention metrics depend on how the JVM is configured. Use
 * {@link #isProcessCPUTimeSupported()}, {@link #isThreadCpuTimingEnabled()} 
 * and {@link #isThreadContentionMonitoringEnabled()} prior to using these methods if you are unsure
 * about how the JVM in which this library will be used is configured.
 * <br />
 * @see ProcessCpuTimer
 * @see ThreadMonitor
 *
 */
public class ThreadTaskExecutionTimer implements Serializable {

   /**
    * Readings are taken when the timer is created, so create it on or for the thread that will run
    * the work; every later figure is a difference from these start values.
    */
   private static final long serialVersionUID = 1L;

   // ThreadInfo is not serializable, and describes a thread of this JVM only
   private final transient ThreadInfo _startTimeOwningThreadInfo;
   private transient ThreadInfo _completedTimeOwningThreadInfo = null; // shallow
   private final Long _startTimeNanos;
   private Long _completedTimeNanos = null;
   
   private final Long _threadCpuTimeStartNanos;
   private Long _threadCpuTimeCompletedNanos = null;
   
   private final Long _processCpuTimeStartNanos;
   private Long _processCpuTimeCompletedNanos = null;
   
   public ThreadTaskExecutionTimer() {
      this(Thread.currentThread());
   }
   
   public ThreadTaskExecutionTimer(
      final Thread owningThread
   ){
      this(owningThread.getId());
   }
	
   
   public ThreadTaskExecutionTimer(
      final long owningThreadId    
   ){
      this(owningThreadId, false);
   }
   
   /**
    * Creates a new instance of a ThreadTaskExecutionTimer given the ID of 
    * the thread that owns the work. Multiple timers can exist for any given
    * thread ID.
    * @param owningThreadId   The thread which will do the work.
    * @param includeStackAndLockInfo   Whether the start-time thread info includes stack and lock info.
    */
   public ThreadTaskExecutionTimer(
      final long owningThreadId,    
      final boolean includeStackAndLockInfo
   ) {
      _startTimeOwningThreadInfo = (
         ThreadMonitor.createThreadInfo(
            includeStackAndLockInfo,
            owningThreadId
         )
      );
      
      // Every getter reads this start snapshot, so construction fails rather than leaving it null.
      if (_startTimeOwningThreadInfo == null) {
        throw new IllegalStateException(
          "Specified owning thread ID (" +  
          owningThreadId + ") does not exist."
        );
      }
      
      // The wall clock is read before the CPU counters here, and after them in stop(), so the
      // wall-clock interval encloses both CPU intervals.
      _startTimeNanos = System.nanoTime();
       
      _threadCpuTimeStartNanos = ThreadMonitor.getThreadCpuTime(owningThreadId);
      
      _processCpuTimeStartNanos = (
          ProcessCpuTimer.getProcessCpuTime()
       );
       
   }
   
   /**
    * The ID and name come from the start snapshot and never change, even if the thread is later
    * renamed.
    */
   public long getOwningThreadId() {
      return _startTimeOwningThreadInfo.getThreadId();
   }
   
   public String getOwningThreadName() {
      return _startTimeOwningThreadInfo.getThreadName();
   }
   
   public ThreadInfo getCurrentOwningThreadInfo(
      final boolean includeStackAndLockInfo
   ) {
      return(
         ThreadMonitor.createThreadInfo(
            includeStackAndLockInfo,
            getOwningThreadId()
         )
      );
   }
   
   public boolean isProcessCPUTimeSupported() {
      return ProcessCpuTimer.isProcessCpuTimeSupported();
   }
   
   public boolean isThreadCpuTimingEnabled() {
      return ThreadMonitor.isThreadCpuTimingEnabled();   
   }
   
   public boolean isThreadContentionMonitoringEnabled() {
      return ThreadMonitor.isThreadContentionMonitoringEnabled();   
   }
   
	/**
	 * Only one stop is allowed, so the completed readings are captured once and stay fixed; a
	 * second call throws.
	 */
	public synchronized void stop() { // a timer can only be stopped once
      if (isStopped()) {
        throw new IllegalStateException(
          "Timer is already stopped."
        );
      }
      
      // The readings run in the reverse of the constructor's order. _completedTimeNanos is
      // assigned last because isStopped() keys off it; setting it earlier would report stopped
      // while other completed fields are still null.
      _processCpuTimeCompletedNanos = ProcessCpuTimer.getProcessCpuTime();
      _threadCpuTimeCompletedNanos = 
         ThreadMonitor.getThreadCpuTime(
            _startTimeOwningThreadInfo.getThreadId()
         );
      
      _completedTimeOwningThreadInfo = 
         ThreadMonitor.createThreadInfo(
            false,
            _startTimeOwningThreadInfo.getThreadId()
         );
      
      _completedTimeNanos = System.nanoTime();
      
      // Thread CPU time is always read for the owning thread, whichever thread calls stop().
      if(
         Thread.currentThread().getId() != 
         _startTimeOwningThreadInfo.getThreadId()
      ) {
         
         Logger.getLogger(
            ThreadTaskExecutionTimer.class
         ).warn(
            String.format(
               "TaskExecutionTimer stopped by thread %d:%s which is not " + 
               "the creating(owning) thread %d:%s. Thread CPU Timing " +
               "is calculated on the owning thread and may not be accurate " +
               "if the task is not actually run on that thread.",
               Thread.currentThread().getId(),
               Thread.currentThread().getName(),
               _startTimeOwningThreadInfo.getThreadId(),
               _startTimeOwningThreadInfo.getThreadName()
            )
         );
         
      } /* else if: created and stopped by the same thread */
	}
	
	/**
	 * A running timer reads the current clock, so it can be polled before stop(). For example,
	 * start 1000 and stop 4000 gives 3000 ns.
	 */
	public Long elapsed() {
	   
	   Long ctime = (
	      isStopped() ? getCompletedTimeNanos() : System.nanoTime()
	   );
	   
		return(ctime - getStartTimeNanos());
	}
	
	public Long elapsedProcessCpuTime() {
   
	   Long pctime = (
      isStopped() ? 
         getProcessCpuTimeCompletedNanos() : 
         ProcessCpuTimer.getProcessCpuTime()
      );
   
		return(pctime - getProcessCpuTimeStartNanos());
	}
	
	public Long elapsedThreadCpuTime() {
      
      Long tctime = (
         isStopped() ? 
            getThreadCpuTimeCompletedNanos() : 
            ThreadMonitor.getThreadCpuTime(
               _startTimeOwningThreadInfo.getThreadId()
            )
      );
      
      return(tctime - getThreadCpuTimeStartNanos());
   }
	
	
	
   /**
    * ThreadInfo counters are cumulative since the thread began, so the start value is subtracted.
    * With contention monitoring off, ThreadInfo reports -1 for times, and both snapshots then give
    * a difference of 0.
    */
   public Long getThreadBlockedTime() {
	   ThreadInfo ti = (
	      isStopped() ? 
	         _completedTimeOwningThreadInfo : 
	         ThreadMonitor.createThreadInfo(
	            false,
	            _startTimeOwningThreadInfo.getThreadId()
            )
	   );
      return(ti.getBlockedTime() - _startTimeOwningThreadInfo.getBlockedTime());
   }
   
   public Long getThreadWaitedTime() {
      ThreadInfo ti = (
         isStopped() ? 
            _completedTimeOwningThreadInfo : 
            ThreadMonitor.createThreadInfo(
               false,
               _startTimeOwningThreadInfo.getThreadId()
            )
      );
      return(ti.getWaitedTime() - _startTimeOwningThreadInfo.getWaitedTime());
   }
   
   /**
    * Counts do not depend on contention monitoring, unlike the times.
    */
   public Long getThreadBlockedCount() {
      ThreadInfo ti = (
         isStopped() ? 
            _completedTimeOwningThreadInfo : 
            ThreadMonitor.createThreadInfo(
               false,
               _startTimeOwningThreadInfo.getThreadId()
            )
      );
      return(ti.getBlockedCount() - _startTimeOwningThreadInfo.getBlockedCount());
   }
   
   public Long getThreadWaitedCount() {
      ThreadInfo ti = (
         isStopped() ? 
            _completedTimeOwningThreadInfo : 
            ThreadMonitor.createThreadInfo(
               false,
               _startTimeOwningThreadInfo.getThreadId()
            )
      );
      return(ti.getWaitedCount() - _startTimeOwningThreadInfo.getWaitedCount());
   }
	
	public final Long getCompletedTimeNanos() {
		return(_completedTimeNanos);
	}
	
	public Long getProcessCpuTimeStartNanos() {
      return(_processCpuTimeStartNanos);
	}
	
	public Long getProcessCpuTimeCompletedNanos() {
      return(_processCpuTimeCompletedNanos);
	}
	
	public Long getThreadCpuTimeStartNanos() {
      return(_threadCpuTimeStartNanos);
	}
	
	public Long getThreadCpuTimeCompletedNanos() {
      return(_threadCpuTimeCompletedNanos);
	}
	
	public final Long getStartTimeNanos() {
		return(_startTimeNanos);
	}

	public final synchronized boolean isStopped() {
	   return(_completedTimeNanos != null);
	}
	
	/**
	 * The result can exceed 100 with several processors. For example, 1.5e9 ns of process CPU over
	 * 1e9 ns elapsed gives 150.0. Zero elapsed time gives 0.0, and a negative CPU delta gives
	 * -1.0.
	 */
	public double getProcessCpuUsagePercentage() {
	   
	   Long elapsedTime = elapsed();
	   Long processCpuTime = elapsedProcessCpuTime();
	   
	   if(elapsedTime == 0) {
	      return 0.0;
	   }
	   
	   if(processCpuTime < 0) {// negative CPU time signals an error
         return -1.0; //if err then -1
      }
	      
      // Raw percentage of the elapsed wall time, not divided by the number
      // of processors: relative to the VM context, not the machine context.
      return( processCpuTime.doubleValue() / elapsedTime * 100 );
   } 
	
   /**
    * Same rules as the process figure, applied to the owning thread's CPU delta.
    */
   public double getThreadCpuUsagePercentage() {
      
      Long elapsedTime = elapsed();
      Long threadCpuTime = elapsedThreadCpuTime();
      
      if(elapsedTime == 0) {
         return 0.0;
      }
      
      if(threadCpuTime < 0) {// negative CPU time signals an error
         return -1.0; //if err then -1
      }
         
      // Raw percentage of the elapsed wall time, not divided by the number
      // of processors: relative to the VM context, not the machine context.
      return( threadCpuTime.doubleValue() / elapsedTime * 100 );
   }
}
