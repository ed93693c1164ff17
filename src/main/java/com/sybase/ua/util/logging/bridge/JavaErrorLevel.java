package com.sybase.ua.util.logging.bridge;

import java.util.logging.Level;

/**
 * Logging level definition (for Java logging) that closely matches to ERROR level logging
 * in log4j.
 * 
 */
public final class JavaErrorLevel extends Level
{
    private static final long serialVersionUID = -1445978495952036792L;

    /**
     * The singleton ERROR level instance.
     */
    static final Level ERROR = new JavaErrorLevel();

    private JavaErrorLevel()
    {
        // Halfway between WARNING (900) and SEVERE (1000): 900 + (100 / 2) = 950.
        super("ERROR", Level.WARNING.intValue()
                + ((Level.SEVERE.intValue() - Level.WARNING.intValue()) / 2));
    }
}
