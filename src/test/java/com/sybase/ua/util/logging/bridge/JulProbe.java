package com.sybase.ua.util.logging.bridge;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** A program that logs through java.util.logging and prints what reaches log4j. */
public class JulProbe {

	public static void main(String[] args) {
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				System.out.println(event.getLevel() + " " + event.getLoggerName() + " " + event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		Logger.getLogger("probe").setLevel(Level.INFO);
		java.util.logging.Logger jul = java.util.logging.Logger.getLogger("probe");
		jul.warning("careful");
		jul.log(JavaErrorLevel.ERROR, "broken {0}", "disk");
		jul.fine("hidden");
		Logger.getLogger("probe").setLevel(Level.DEBUG); // made more verbose after the Java logger was created
		jul.fine("details");
	}
}
