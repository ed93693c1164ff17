/*
 * Captures a point-in-time snapshot of the JVM's threads through ThreadMonitor._threadMXBean.
 * Field initializers record thread counts and monitoring flags. The constructor then fetches brief
 * ThreadInfo for every live thread, and detailed info with full stacks and held locks for
 * deadlocked threads and for threads picked by the inclusion filters. Every convenience
 * constructor reduces to the list constructor, which stores the filters before
 * ThreadMonitor.applyThreadInfoFilters uses them. Once built, the snapshot is only read, by
 * getters and the writer classes, and equality and hash code rest on the capture time alone.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.io.Serializable;
import java.lang.management.ThreadInfo;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.management.MXBean;

@MXBean
public class ThreadDump implements Serializable {

	private static final long serialVersionUID = 1L;

  /**
   * Filled once, in the list constructor; the getter exposes it only as an unmodifiable view.
   */
  private final List<ThreadInfoFilter> _detailedThreadInfoInclusionFilters = new LinkedList<ThreadInfoFilter>();

  private final long _timestamp = System.currentTimeMillis();

  private final Date _timestampAsDate = new Date(_timestamp);

  /**
   * Field initializers run before the constructor body, so these counts are read separately from
   * the thread arrays and need not match their lengths; live may differ from the active array size
   * if a thread starts or ends in between.
   */
  private final long _live = ThreadMonitor._threadMXBean.getThreadCount();

  private final long _daemon = ThreadMonitor._threadMXBean.getDaemonThreadCount();

  private final long _peak = ThreadMonitor._threadMXBean.getPeakThreadCount();

  private final long _totalStarted = ThreadMonitor._threadMXBean.getTotalStartedThreadCount();

  /**
   * True only when the VM both supports thread CPU timing and currently has it switched on; the
   * monitor and synchronizer flags below record support alone.
   */
  private final boolean _cpuTimeEnabed = ThreadMonitor._threadMXBean.isThreadCpuTimeSupported()
      && ThreadMonitor._threadMXBean.isThreadCpuTimeEnabled();

  private final boolean _contentionMonitoringEnabled = ThreadMonitor._threadMXBean
      .isThreadContentionMonitoringSupported()
      && ThreadMonitor._threadMXBean.isThreadContentionMonitoringEnabled();

  private final boolean _monitorUsageMonitoringEnabled = ThreadMonitor._threadMXBean.isObjectMonitorUsageSupported();

  private final boolean _synchronizerUsageMonitoringEnabled = ThreadMonitor._threadMXBean.isSynchronizerUsageSupported();

  private final ThreadInfo[] _activeThreads;

  private final ThreadInfo[] _deadlockedThreads;

  private final ThreadInfo[] _monitorDeadlockedThreads;

  private final ThreadInfo[] _monitoredThreadDetails;

  public ThreadDump() {
    this((List<ThreadInfoFilter>) null);
  }

  public ThreadDump(boolean allDetailed) {
    // When true, every thread id alive at this moment is wrapped in one filter for detailing; when
    // false a null array is passed on, leaving the filter list empty.
    this(allDetailed ? new ThreadInfoFilter[] { new ThreadIdFilter(ThreadMonitor._threadMXBean.getAllThreadIds()) }
        : null);
  }

  /**
   * Wraps the given ids in a single ThreadIdFilter.
   */
  public ThreadDump(long... detailed) {
    this(new ThreadInfoFilter[] { new ThreadIdFilter(detailed) });
  }

  public ThreadDump(ThreadInfoFilter... filters) {
    this(filters != null ? Arrays.asList(filters) : null);
  }

  public ThreadDump(List<ThreadInfoFilter> inclusionFilters) {
    if (inclusionFilters != null) {
      this._detailedThreadInfoInclusionFilters.addAll(inclusionFilters);
    }

    // The plain getThreadInfo(long[]) call yields no stack trace and no locked monitors or
    // synchronizers, so the active list stays cheap; full detail is fetched only for the smaller
    // id sets below.
    long[] activeThreadIds = ThreadMonitor._threadMXBean.getAllThreadIds();
    // deadlock detection does not need thread contention monitoring
    long[] deadlocked = ThreadMonitor._threadMXBean.isSynchronizerUsageSupported() ? ThreadMonitor._threadMXBean.findDeadlockedThreads()
        : new long[0];
    // Null when no thread is monitor-deadlocked; without and getDetailedThreadInfo both pass a
    // null through.
    long[] monDeadlocked = ThreadMonitor._threadMXBean.findMonitorDeadlockedThreads();

    this._activeThreads   = ThreadMonitor._threadMXBean.getThreadInfo(activeThreadIds);

    // findDeadlockedThreads() includes the monitor deadlocks: keep only the others here
    this._deadlockedThreads = getDetailedThreadInfo(without(deadlocked, monDeadlocked));

    this._monitorDeadlockedThreads = getDetailedThreadInfo(monDeadlocked);

    // This specifies which threads to obtain detailed thread information for.
    long[] filteredThreadIdList = ThreadMonitor.applyThreadInfoFilters(this._detailedThreadInfoInclusionFilters,
        this._activeThreads);

    this._monitoredThreadDetails = getDetailedThreadInfo(filteredThreadIdList);

  }

  /**
   * Returns null, not an empty array, for null or empty ids, so every detailed array must be
   * null-checked by callers. Otherwise it requests full stacks plus locked monitors and
   * synchronizers as far as the VM supports them, and entries can be null for threads that ended
   * in between.
   */
  private static ThreadInfo[] getDetailedThreadInfo(long... ids) {
    if (ids != null && ids.length > 0) {
      return ThreadMonitor._threadMXBean.getThreadInfo(ids,
          ThreadMonitor._threadMXBean.isObjectMonitorUsageSupported(),
          ThreadMonitor._threadMXBean.isSynchronizerUsageSupported());
    }

    return null;
  }

  /**
   * Keeps the ids absent from excluded, in their original order, sorting a copy of excluded for
   * binary search so the caller's array is untouched. For ids {5, 7, 9} and excluded {7}, the
   * result is {5, 9}. A null on either side returns ids as given.
   */
  private static long[] without(long[] ids, long[] excluded) {
    if (ids == null || excluded == null) {
      return ids;
    }
    long[] sortedExcluded = excluded.clone();
    Arrays.sort(sortedExcluded);
    long[] kept = new long[ids.length];
    int cnt = 0;
    for (long id : ids) {
      if (Arrays.binarySearch(sortedExcluded, id) < 0) {
        kept[cnt++] = id;
      }
    }
    return Arrays.copyOf(kept, cnt);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ThreadDump other = (ThreadDump) obj;
    // Only the capture time is compared, so two dumps taken in the same millisecond are equal;
    // hashCode uses the same field to stay consistent with this.
    if (this._timestamp != other._timestamp)
      return false;
    return true;
  }

  public ThreadInfo[] getActiveThreads() {
    return this._activeThreads;
  }

  public long getDaemon() {
    return this._daemon;
  }

  public ThreadInfo[] getDeadlockedThreads() {
    return this._deadlockedThreads;
  }

  public List<ThreadInfoFilter> getDetailedThreadInfoInclusionFilters() {
    return Collections.unmodifiableList(this._detailedThreadInfoInclusionFilters);
  }

  public long getLive() {
    return this._live;
  }

  public ThreadInfo[] getMonitorDeadlockedThreads() {
    return _monitorDeadlockedThreads;
  }

  public ThreadInfo[] getMonitoredThreadDetails() {
    return _monitoredThreadDetails;
  }

  public long getPeak() {
    return _peak;
  }

  public long getTimestamp() {
    return this._timestamp;
  }

  public Date getTimestampAsDate() {
    return this._timestampAsDate;
  }

  public long getTotalStarted() {
    return _totalStarted;
  }

  public boolean hasDeadlockedThreads() {
    return getDeadlockedThreadCount() > 0;
  }

  public int getDeadlockedThreadCount() {
    // Sums both deadlock groups; since the monitor ids were removed from the synchronizer group,
    // no thread is counted twice, e.g. 2 synchronizer plus 3 monitor threads gives 5.
    int dl   = this._deadlockedThreads != null ? this._deadlockedThreads.length : 0;
    int mdl  = this._monitorDeadlockedThreads != null ? this._monitorDeadlockedThreads.length : 0;

    return dl + mdl;
  }

  @Override
  public int hashCode() {
    int prime = 31;
    int result = 1;
    // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves, the same fold
    // Long.hashCode uses, then adds it to 31.
    result = prime * result + (int) (this._timestamp ^ (this._timestamp >>> 32));
    return result;
  }

  public boolean isContentionMonitoringEnabled() {
    return _contentionMonitoringEnabled;
  }

  public boolean isCpuTimeEnabed() {
    return _cpuTimeEnabed;
  }

  public boolean isMonitorUsageMonitoringEnabled() {
    return _monitorUsageMonitoringEnabled;
  }

  public boolean isSynchronizerUsageMonitoringEnabled() {
    return _synchronizerUsageMonitoringEnabled;
  }
  
  @Override
  public String toString() {
    
    StringBuilder sb = new StringBuilder(String.format("<ThreadDump timestamp=\"%s\", totalStarted=\"%s\", live=\"%s\", daemon=\"%s\", peak=\"%s\" >\n",
        this._timestamp, this._totalStarted, this._live, this._daemon, this._peak)); 

    // Arrays.toString prints null for any section that has no detailed threads.
    sb.append("Active=").append(Arrays.toString(_activeThreads)).append("\n");

    sb.append("SynchronizerDeadlocked=").append(Arrays.toString(_deadlockedThreads)).append("\n");

    sb.append("MonitorDeadlocked=").append(Arrays.toString(_monitorDeadlockedThreads)).append("\n");

    sb.append("MonitoredThreadDetails=").append(Arrays.toString(_monitoredThreadDetails)).append("\n");

    sb.append("</ThreadDump>");
    
  	return sb.toString();
  }
}
