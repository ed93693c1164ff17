package com.sybase.ua.util.concurrent;

import java.util.concurrent.Callable;

/**
 * BlockingThreadPoolExecutor.newTaskFor uses newTask() so that queueing honours the timer.
 */
public interface TimedTask<T> extends Callable<T> {
	
	/**
	 * Return the instance's task timer.
	 */
	public TaskTimer getTimer();
	
	/**
	 * Return a new <code>TimedFutureTask</code> instance associated with this command.
	 */
	public TimedFutureTask<T> newTask();
	
}
