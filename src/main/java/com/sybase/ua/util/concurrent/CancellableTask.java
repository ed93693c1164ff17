/*
 * Callable that can be cancelled and that builds its own future, which BlockingThreadPoolExecutor
 * uses when it is submitted.
 */
package com.sybase.ua.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public interface CancellableTask<T> extends Callable<T> {
	
	/*
	 * Cancel the task.
	 */
	public void cancel();
	
	public boolean isCancelled();
	
	public RunnableFuture<T> newTask();
	
}
