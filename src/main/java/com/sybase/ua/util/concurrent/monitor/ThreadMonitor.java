/*
 * Samples the JVM's threads on a fixed schedule, records details of the threads picked out by a
 * list of inclusion filters, and hands each sample to a writer. start enables contention
 * monitoring and CPU timing where the VM supports them, then schedules two repeating tasks on an
 * executor. The first task builds a ThreadDump from the current filters, appends its monitored
 * thread details to a history map keyed by thread id, and writes the dump. The second task trims
 * each history to the configured maximum age. stop cancels both tasks and shuts down the executor
 * only when start created it. Static helpers wrap the platform ThreadMXBean to query CPU time and
 * build ThreadInfo arrays.
 */
package com.sybase.ua.util.concurrent.monitor;

import com.sybase.ua.util.concurrent.ThreadFactories;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.management.MXBean;

import org.apache.log4j.Logger;

@MXBean
public class ThreadMonitor
{

    /**
     * This demo selects threads whose whole name matches "main" and writes one dump right away
     * with the simple writer. It then samples every five seconds for two minutes.
     */
    public static void main(String[] args) throws Exception
    {
        ThreadMonitor t = new ThreadMonitor(5, TimeUnit.SECONDS);
        t.addDetailedThreadInfoFilter(new ThreadNameFilter("main"));
        ThreadDumpWriter w = new ThreadDumpSimpleWriter();
        t.setThreadDumpWriter(w);
        w.write(t.takeThreadDump());
        t.start();
        Thread.sleep(TimeUnit.MINUTES.toMillis(2));
    }

    // ------------------------------------------
    // Static JVM-level Monitor Settings
    // ------------------------------------------

    static final ThreadMXBean _threadMXBean = ManagementFactory.getThreadMXBean();

    /**
     * Attempts to enable per-thread contention monitoring if it is supported by the JVM. If already enabled, has no
     * effect. If not supported, just returns false.
     * 
     * @return
     */
    public static boolean enableThreadContentionMonitoring()
    {
        // Returns true when contention monitoring is on after the call, whether it was just
        // switched on or was already enabled. An UnsupportedOperationException or
        // SecurityException from the bean yields false instead of propagating.
        try
        {
            if (!_threadMXBean.isThreadContentionMonitoringSupported()) { return false; }

            if (!_threadMXBean.isThreadContentionMonitoringEnabled())
            {
                _threadMXBean.setThreadContentionMonitoringEnabled(true);
            }
        }
        catch (final UnsupportedOperationException uoe)
        {
            return false;
        }
        catch (final SecurityException se)
        {
            Logger.getLogger(ThreadMonitor.class)
                    .warn("Failed to enable thread CPU timing due to security exception.  User running the VM must have the ManagementPermission(\"control\") permission.  Thread CPU timing disabled.");
            return false;
        }

        return true;
    }

    /**
     * Attempts to enable per-thread CPU timing if it is supported by the JVM. If already enabled, has no effect. If not
     * supported, just returns false.
     * 
     * @return
     */
    public static boolean enableThreadCpuTiming()
    {
        try
        {
            // Returns false when the VM cannot time thread CPU, when the bean refuses the
            // operation, or when the caller lacks permission; the permission case is also logged
            // as a warning.
            if (!isThreadCpuTimingSupported()) { return false; }

            if (!_threadMXBean.isThreadCpuTimeEnabled())
            {
                _threadMXBean.setThreadCpuTimeEnabled(true);
            }
        }
        catch (final UnsupportedOperationException uoe)
        {
            return false;
        }
        catch (final SecurityException se)
        {
            Logger
                    .getLogger(ThreadMonitor.class)
                    .warn(
                            "Failed to enable thread CPU timing due to security exception.  User running the VM must have the ManagementPermission(\"control\") permission.  Thread CPU timing disabled.");
            return false;
        }

        return true;
    }

    public static final boolean isThreadContentionMonitoringEnabled()
    {
        // Support is checked first, so a VM without the feature gives false before the enabled
        // state is ever queried.
        return _threadMXBean.isThreadContentionMonitoringSupported() && _threadMXBean.isThreadContentionMonitoringEnabled();
    }

    public static final boolean isThreadCpuTimingSupported()
    {
        return _threadMXBean.isThreadCpuTimeSupported();
    }

    public static final boolean isThreadCpuTimingEnabled()
    {
        return _threadMXBean.isThreadCpuTimeSupported() && _threadMXBean.isThreadCpuTimeEnabled();
    }

    public static final Long getCurrentThreadCpuTime()
    {
        // The value is in nanoseconds. The bean reports -1 while CPU timing is disabled, so
        // callers should check isThreadCpuTimingEnabled first.
        return _threadMXBean.getCurrentThreadCpuTime();
    }

    public static final Long getCurrentThreadUserTime()
    {
        return _threadMXBean.getCurrentThreadUserTime();
    }

    public static final Long getThreadCpuTime(long tid)
    {
        // Returns -1 for a thread that is not alive, or when CPU timing is disabled.
        return _threadMXBean.getThreadCpuTime(tid);
    }

    public static final Long getThreadUserTime(long tid)
    {
        return _threadMXBean.getThreadUserTime(tid);
    }

    // ------------------------------------------
    // Utility/Helper Methods
    // ------------------------------------------

    /**
     * Convenience method for creating {@link ThreadInfo} for the current thread.
     * 
     * @param includeStackAndLockInfo
     * @return
     */
    public static ThreadInfo createRequestingThreadInfo(boolean includeStackAndLockInfo)
    {
        String threadName = Thread.currentThread().getName();
        long threadId = Thread.currentThread().getId();
        ThreadInfo ti = createThreadInfo(includeStackAndLockInfo, threadId);

        // The current thread is alive, so null here means the bean gave no info. Throwing spares
        // callers from handling null.
        if (ti == null) { throw new IllegalStateException("ThreadInfo not available for current Thread id=" + threadId + "("
                + threadName + ")"); }
        return ti;
    }

    public static ThreadInfo createThreadInfo(boolean includeStackAndLockInfo, long threadId)
    {
        long[] threadIds = { threadId };
        ThreadInfo[] tis;
        if (includeStackAndLockInfo)
        {
            // Requesting locked monitors and synchronizers returns the full stack trace and lock
            // data. The bean throws UnsupportedOperationException if the VM cannot report them.
            tis = _threadMXBean.getThreadInfo(threadIds, true, true);
        }
        else
        {
            // This overload returns no stack trace. An id whose thread is no longer alive yields a
            // null element, which is passed back as null.
            tis = _threadMXBean.getThreadInfo(threadIds);
        }

        if (tis == null || tis.length == 0) { return null; }

        return tis[0];
    }

    public static ThreadInfo[] createThreadInfos(boolean includeStackAndLockInfo, long... threadIds)
    {
        ThreadInfo[] tis;
        if (includeStackAndLockInfo)
        {
            tis = _threadMXBean.getThreadInfo(threadIds, true, true);
        }
        else
        {
            tis = _threadMXBean.getThreadInfo(threadIds);
        }
        // The returned array lines up with threadIds and holds null entries for threads that were
        // not found alive.
        return tis;
    }

    protected static long[] applyThreadInfoFilters(List<? extends ThreadInfoFilter> filters, final ThreadInfo... threadInfo)
    {
        // The array is sized for the case where every ThreadInfo matches, then trimmed to the real
        // count at the end.
        long[] filteredThreadIds = new long[threadInfo.length];
        int cnt = 0;
        for (int i = 0; i < threadInfo.length; i++)
        {
            ThreadInfo ti = threadInfo[i];
            // Null entries, such as those createThreadInfos returns for dead threads, are skipped.
            if (ti == null) { continue; }

            // The filters only include threads, so with no filters nothing is selected and an
            // empty array comes back.
            if (filters == null || filters.isEmpty()) { continue; }

            main: for (ThreadInfoFilter tif : filters)
            {
                // The filters are OR-ed. For example, take infos for ids 7, null and 9, with
                // filters ThreadIdFilter(9) and ThreadStateFilter(RUNNABLE), where thread 7 is
                // RUNNABLE: the result is [7, 9]. Each ThreadInfo adds its id at most once.
                if (tif.matches(ti))
                {
                    filteredThreadIds[cnt++] = ti.getThreadId();
                    break main; // Once we match one filter,we don't need to process further. So break out of filters loop
                                // to next ThreadInfo.
                }
            }
        }
        long[] ret = new long[cnt];
        System.arraycopy(filteredThreadIds, 0, ret, 0, cnt);
        return ret;
    }

    // ------------------------------------------
    // Private Data Members
    // ------------------------------------------

    private final ConcurrentMap<Long, ThreadHistory> _threadHistory = new ConcurrentSkipListMap<Long, ThreadHistory>();
    // copied on write: the scheduled sampling reads it while filters are added or removed
    private final List<ThreadInfoFilter> _detailedThreadInfoInclusionFilters = new CopyOnWriteArrayList<ThreadInfoFilter>();
    /**
     * The interval is read only when start schedules the tasks, so changing it while running has
     * no effect until the next stop and start. The purge period is ten times this interval.
     */
    private long _sampleInterval = 5;
    private TimeUnit _sampleIntervalTimeUnit = TimeUnit.SECONDS;
    /**
     * Each purge run drops samples older than this age; the default keeps ten minutes of history.
     */
    private long _maxHistoryAge = 10;
    private TimeUnit _maxHistoryTimeUnit = TimeUnit.MINUTES;
    /**
     * Holds the JVM's total started-thread count as captured by start, giving a baseline for later
     * comparison.
     */
    private long _threadsStartedAtMonitorStart;

    /**
     * Read and written by the synchronized start and stop and by the unsynchronized setExecutor
     * and getter, hence volatile.
     */
    private volatile ScheduledExecutorService _executor = null;
    /**
     * True only when start created the default executor, which tells stop to shut it down. An
     * executor supplied through setExecutor is left running.
     */
    private volatile boolean _managesExecutorLifecycle = false;

    /**
     * Non-null only between start and stop, and isRunning relies on this.
     */
    private volatile ScheduledFuture<?> _threadMonitorFuture = null;
    private volatile ScheduledFuture<?> _threadHistoryPurgeFuture = null;

    private ThreadDumpWriter _threadDumpWriter = null;

    // ------------------------------------------
    // Constructors
    // ------------------------------------------

    public ThreadMonitor(long sampleInterval, final TimeUnit unit)
    {
        setSampleInterval(sampleInterval, unit);
    }

    // ------------------------------------------
    // Public Interface Methods
    // ------------------------------------------

    public ThreadMonitor addDetailedThreadInfoFilter(final ThreadInfoFilter filter)
    {
        _detailedThreadInfoInclusionFilters.add(filter);
        return this;
    }

    public List<ThreadInfoFilter> getDetailedThreadInfoInclusionFilters()
    {
        return Collections.unmodifiableList(_detailedThreadInfoInclusionFilters);
    }

    public long getMaxHistoryAge()
    {
        return _maxHistoryAge;
    }

    public TimeUnit getMaxHistoryTimeUnit()
    {
        return _maxHistoryTimeUnit;
    }

    public long getSampleInterval()
    {
        return _sampleInterval;
    }

    public TimeUnit getSampleIntervalTimeUnit()
    {
        return _sampleIntervalTimeUnit;
    }

    public ScheduledExecutorService getScheduledExecutor()
    {
        return _executor;
    }

    public long getThreadsStartedAtMonitorStart()
    {
        return _threadsStartedAtMonitorStart;
    }

    public synchronized boolean isRunning()
    {
        return _executor != null && !_executor.isShutdown() && _threadMonitorFuture != null;
    }

    public ThreadMonitor removeThreadInfoFilter(ThreadInfoFilter filter)
    {
        _detailedThreadInfoInclusionFilters.remove(filter);
        return this;
    }

    /**
     * Sets the ExecutorService to which the monitoring tasks are submitted when the monitor is started. An executor
     * set this way is never shut down by ThreadMonitor.
     * 
     * @param executor
     */
    public void setExecutor(ScheduledExecutorService executor)
    {
        // Replacement is refused while the current executor is live, so tasks already scheduled on
        // it are not orphaned. After stop shuts down an owned executor, the field is null and a
        // new executor may be set.
        if (_executor != null && !_executor.isShutdown()) { throw new IllegalStateException(
                "Existing ThreadMonitor executor must be shutdown before setting a new executor"); }
        _executor = executor;
    }

    public void setMaxHistoryAge(long maxHistoryAge, TimeUnit unit)
    {
        _maxHistoryAge = maxHistoryAge;
        _maxHistoryTimeUnit = unit;
    }

    public void setSampleInterval(long sampleInterval, TimeUnit unit)
    {
        _sampleInterval = sampleInterval;
        _sampleIntervalTimeUnit = unit;
    }

    public ThreadMonitor setThreadDumpWriter(ThreadDumpWriter writer)
    {
        _threadDumpWriter = writer;
        return this;
    }

    public synchronized void start()
    {
        // start shares its lock with stop and isRunning, so a second start while running does
        // nothing.
        if (isRunning()) { return; }

        enableThreadContentionMonitoring(); // If supported
        enableThreadCpuTiming(); // If supported

        // Record total number of threads started so far
        _threadsStartedAtMonitorStart = _threadMXBean.getTotalStartedThreadCount();

        // Initialize executor, if needed
        if (_executor == null)
        {
            _managesExecutorLifecycle = true;
            // The default executor has one thread, so sampling and purging never overlap on it.
            _executor = getDefaultExecutor();
        }
        else
        {
            _managesExecutorLifecycle = false;
        }

        // Start monitoring and history purge tasks
        _threadMonitorFuture = getScheduledExecutor().scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                // Each run reads the live filter list, so filters added or removed between runs
                // apply from the next sample.
                ThreadDump td = new ThreadDump(_detailedThreadInfoInclusionFilters);
                addMonitoredThreadsToHistory(td);
                // The writer falls back to XML if none was set before this run.
                getThreadDumpWriter().write(td);
            }
        }, 1, _sampleInterval, _sampleIntervalTimeUnit);

        _threadHistoryPurgeFuture = getScheduledExecutor().scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                // Purge the thread history of entries older than the specified age.
                if (_threadHistory.size() > 0)
                {
                    for (Long threadId : _threadHistory.keySet())
                    {
                        ThreadHistory th = _threadHistory.get(threadId);

                        // The max age is read on every run, so setMaxHistoryAge takes effect while
                        // the monitor is running.
                        th.purgeHistory(getMaxHistoryAge(), getMaxHistoryTimeUnit());
                    }
                }
            }
        }, 30, _sampleInterval * 10, _sampleIntervalTimeUnit);
    }

    public synchronized void stop()
    {
        if (!isRunning()) { return; }

        // Stop monitoring and history purge tasks.
        if (_threadMonitorFuture != null)
        {
            // cancel(true) interrupts a run in progress. Nulling the future makes isRunning return
            // false.
            _threadMonitorFuture.cancel(true);
            _threadMonitorFuture = null;
        }

        if (_threadHistoryPurgeFuture != null)
        {
            _threadHistoryPurgeFuture.cancel(true);
            _threadHistoryPurgeFuture = null;
        }

        // Shutdown executor, if we are managing its lifecycle
        if (_managesExecutorLifecycle)
        {
            // Only an executor that start created is shut down here. Its tasks get 30 seconds to
            // finish before shutdownNow forces them to stop.
            _executor.shutdown();

            try
            {
                if (!_executor.awaitTermination(30, TimeUnit.SECONDS))
                {
                    _executor.shutdownNow();
                }
            }
            catch (InterruptedException ie)
            {
                // The interrupt flag is restored for the caller before the forced shutdown.
                Thread.currentThread().interrupt();
                _executor.shutdownNow();
            }
            finally
            {
                // The field is cleared even on failure, so the next start builds a fresh default
                // executor.
                _executor = null;
            }
        }
        return;
    }

    public ThreadDump takeThreadDump()
    {
        // Works whether or not the monitor is running. The dump is neither added to the history
        // nor written.
        return new ThreadDump(_detailedThreadInfoInclusionFilters);
    }

    protected void addMonitoredThreadsToHistory(ThreadDump dump)
    {
        ThreadInfo[] monitoredThreadDetails = dump.getMonitoredThreadDetails();

        // Append the list of ThreadInfos to _threadHistory
        if (monitoredThreadDetails != null && monitoredThreadDetails.length > 0)
        {
            for (ThreadInfo ti : monitoredThreadDetails)
            {
                ThreadHistory th = null;

                // The first sighting of a thread id creates its history, and later samples reuse
                // it.
                if (!_threadHistory.containsKey(ti.getThreadId()))
                {
                    th = new ThreadHistory(ti.getThreadId());
                    _threadHistory.put(ti.getThreadId(), th);
                }
                else
                {
                    th = _threadHistory.get(ti.getThreadId());
                }

                // Every detail in one dump shares the dump's timestamp, so each history gains at
                // most one entry per sample.
                th.add(dump.getTimestampAsDate(), ti);
            }
        }
    }

    private ScheduledExecutorService getDefaultExecutor()
    {
        return Executors.newScheduledThreadPool(1, ThreadFactories.createThreadFactory("scc-thread-monitor"));
    }

    private ThreadDumpWriter getThreadDumpWriter()
    {
        if (_threadDumpWriter == null)
        {
            // Created lazily, so a writer set through setThreadDumpWriter before the first sample
            // takes precedence.
            _threadDumpWriter = new ThreadDumpXMLWriter();
        }
        return _threadDumpWriter;
    }
}
