/*
 * Matches a ThreadInfo when its thread id equals any id given at construction. An empty id list
 * matches nothing.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ThreadInfo;

/**
 * Convenience filter for including specific Thread IDs.
 */
public class ThreadIdFilter implements ThreadInfoFilter
{
    private final long[] _threadIds;

    public ThreadIdFilter(long... ids)
    {
        _threadIds = new long[ids.length];
        // Because the ids are copied, later changes to the caller's array do not change what the
        // filter matches.
        System.arraycopy(ids, 0, _threadIds, 0, ids.length);
    }

    @Override
    public boolean matches(ThreadInfo threadInfo)
    {
        for (long id : _threadIds)
        {
            if (threadInfo.getThreadId() == id) { return true; }
        }
        return false;
    }
}
