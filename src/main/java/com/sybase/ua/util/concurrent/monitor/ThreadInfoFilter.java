package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ThreadInfo;

/**
 * Represents a filter of {@link ThreadInfo} objects to determine if a particular {@link ThreadInfo} is "included" for
 * purposes such as monitoring.
 */
public interface ThreadInfoFilter
{
    /**
     * In a filter list, a thread is included when any one filter matches it.
     */
    public boolean matches(final ThreadInfo threadInfo);
}
