package com.sybase.ua.util.concurrent.monitor;

import java.lang.management.ThreadInfo;
import java.util.regex.Pattern;

/**
 * Convenience filter for including specific Thread names or patterns. Supports regular expression matching (see
 * {@link Pattern}).
 */
public class ThreadNameFilter implements ThreadInfoFilter
{
    // ------------------------------------------
    // Private Data Members
    // ------------------------------------------
    private final String[] _threadNameRegex;

    /**
     * @throws java.util.regex.PatternSyntaxException
     *             Each String in threadNameRegex is first compiled as a Pattern, so if the syntax of the pattern is not
     *             correct, this exception will be thrown. For example the wildcard "*" is not valid, as we are
     *             specifying a regular expression not a glob expression.
     * @param threadNameRegex
     */
    public ThreadNameFilter(String... threadNameRegex)
    {
        // Compiling only validates the patterns, so a bad pattern fails here rather than on each
        // sample. The compiled Pattern is discarded.
        for (String regex : threadNameRegex)
        {
            Pattern.compile(regex);
        }

        _threadNameRegex = new String[threadNameRegex.length];
        System.arraycopy(threadNameRegex, 0, _threadNameRegex, 0, threadNameRegex.length);
    }

    @Override
    public boolean matches(ThreadInfo threadInfo)
    {
        for (String regex : _threadNameRegex)
        {
            // String.matches recompiles the regex on every call and must match the whole name.
            // "main" does not match "main-1", but "main.*" does.
            if (threadInfo.getThreadName().matches(regex)) { return true; }
        }
        return false;
    }

}
