package com.sybase.ua.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factories of named threads.
 */
public class ThreadFactories {

	/**
	 * Creates a factory of daemon threads named <code>prefix-N</code>.
	 *
	 * @param prefix the thread name prefix.
	 * @return the thread factory.
	 */
	public static ThreadFactory createThreadFactory(final String prefix) {
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
	}
}
