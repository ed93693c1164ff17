/*
 * Matches a ThreadInfo when its thread state is one of the states given at construction, and the
 * first hit returns true. With no states given, every thread is rejected.
 */
package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ThreadInfo;

/**
 * Convenience filter for including specific Thread states.
 */
public class ThreadStateFilter implements ThreadInfoFilter
{
    // ------------------------------------------
    // Private Data Members
    // ------------------------------------------
    private final Thread.State[] _states;

    public ThreadStateFilter(Thread.State... states)
    {
        _states = new Thread.State[states.length];
        // The states are copied, so the caller cannot change them afterward through the original
        // array.
        System.arraycopy(states, 0, _states, 0, states.length);
    }

    @Override
    public boolean matches(ThreadInfo threadInfo)
    {
        for (Thread.State state : _states)
        {
            if (threadInfo.getThreadState().equals(state)) { return true; }
        }
        return false;
    }

}
