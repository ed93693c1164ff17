/*
 * Keeps a time-ordered record of ThreadInfo samples for one thread id, keyed by the timestamp of
 * each sample. Queries copy a time window into a new list, and purges drop the samples older than
 * a cutoff. The skip-list map keeps entries sorted by Date and lets different threads add, read
 * and purge samples without extra locking.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ThreadInfo;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

public class ThreadHistory
{
    // ------------------------------------------
    // Private Data Members
    // ------------------------------------------
    private final long _threadId;
    // sort threadInfos object based on the timestamp
    private final NavigableMap<Date, ThreadInfo> _threadInfos = new ConcurrentSkipListMap<Date, ThreadInfo>();

    // ------------------------------------------
    // Constructors
    // ------------------------------------------
    public ThreadHistory(long threadId)
    {
        _threadId = threadId;
    }

    public ThreadHistory(long threadId, Date ts, ThreadInfo ti)
    {
        _threadId = threadId;
        // A second put with an equal timestamp replaces the earlier sample instead of keeping
        // both.
        _threadInfos.put(ts, ti);
    }

    public void add(Date ts, ThreadInfo ti)
    {
        _threadInfos.put(ts, ti);
    }

    public long getThreadId()
    {
        return _threadId;
    }

    public List<ThreadInfo> getThreadInfo()
    {
        return new LinkedList<ThreadInfo>(_threadInfos.values());
    }

    public List<ThreadInfo> getThreadInfo(Date startDate)
    {
        return new LinkedList<ThreadInfo>(_threadInfos.tailMap(startDate, true).values());
    }

    public List<ThreadInfo> getThreadInfo(Date startDate, Date endDate)
    {
        // The start date is inclusive and the end date is exclusive, so a sample stamped exactly
        // at endDate is left out.
        return new LinkedList<ThreadInfo>(_threadInfos.subMap(startDate, endDate).values());
    }

    public List<ThreadInfo> getThreadInfo(Date startDate, long duration, TimeUnit unit)
    {
        // For example, a start of 12:00:00 with duration 30 and SECONDS returns samples from
        // 12:00:00 up to, but not including, 12:00:30.
        return getThreadInfo(startDate, new Date(startDate.getTime() + unit.toMillis(duration)));
    }

    public void purgeHistory(Date olderThan)
    {
        // headMap excludes the key itself, so a sample stamped exactly at olderThan is kept.
        // Clearing the view removes those entries from the backing map.
        _threadInfos.headMap(olderThan).clear();
    }

    public void purgeHistory(long olderThan, TimeUnit unit)
    {
        // The cutoff is measured back from the current clock, so 10 MINUTES removes samples taken
        // more than ten minutes ago.
        purgeHistory(new Date(System.currentTimeMillis() - unit.toMillis(olderThan)));
    }
}
