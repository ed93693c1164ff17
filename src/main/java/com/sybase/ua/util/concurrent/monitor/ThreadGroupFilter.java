package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ThreadInfo;

/**
 * Filters {@link ThreadInfo} objects which are members of the specified {@link ThreadGroup}.
 */
public class ThreadGroupFilter implements ThreadInfoFilter
{
    // ------------------------------------------
    // Private Data Members
    // ------------------------------------------
    private final ThreadGroup _threadGroup;
    private boolean _recurse = false;

    /**
     * With recurse true, threads in all subgroups of the group also count as members.
     */
    public ThreadGroupFilter(ThreadGroup group, boolean recurse)
    {
        _threadGroup = group;
        _recurse = recurse;
    }

    /**
     * True if the provided {@link ThreadInfo} is a member of the ThreadGroup for this filter instance.
     *
     * @param threadInfo
     */
    @Override
    public boolean matches(ThreadInfo threadInfo)
    {
        // If thread group has been destroyed, it is no longer active so can't be member
        if (_threadGroup.isDestroyed()) { return false; }

        int cnt = _threadGroup.activeCount();
        Thread threads[] = new Thread[cnt * 2]; // activeCount is only an estimate, so leave room for extra threads
        // enumerate silently drops threads that do not fit the array, so a thread beyond twice the
        // estimate would not match. The group is re-enumerated on every call.
        int actualCnt = _threadGroup.enumerate(threads, _recurse);

        for (int i = 0; i < actualCnt; i++)
        {
            if (threadInfo.getThreadId() == threads[i].getId()) { return true; }
        }

        return false;
    }
}
