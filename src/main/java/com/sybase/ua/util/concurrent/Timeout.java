package com.sybase.ua.util.concurrent;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Time out policy.
 */
public class Timeout {

	/*
	 * Create a policy without timeout (timeout of 0).
	 */
	public static Timeout createNoTimeoutPolicy() {
		// A timeout of 0 means waiting without limit.
		return new Timeout(Long.valueOf(0L));
	}

	/*
	 * Create a timeout with the given 'timeoutMillis' in milliseconds.
	 */
	static public Timeout createTimeout(Long timeoutMillis) {
		return new Timeout(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Create timeout with given timeout value.
	 * 
	 * @param timeout Timeout.
	 * @param units Units for <code>timeout</code>.
	 */
	static public Timeout createTimeout(Long timeout, TimeUnit units) {
		return new Timeout(timeout, units);
	}
	
	/*
	 * Construct a timeout with the given 'timeoutMillis' in milliseconds.
	 */
	public Timeout(Long timeoutMillis) {
		// The timeout must not be null, because the comparisons below unbox it.
		this(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/*
	 * Construct a timeout with the given 'timeout' in 'units'.
	 */
	public Timeout(Long timeout, TimeUnit units) {
		_timeout = timeout;
		_timeoutUnits = units;
	}
	
	/**
	 * Construct a timeout of 0 milliseconds.
	 */
	protected Timeout() {
	}

	/**
	 * @return	The timeout value, in <code>getTimeoutUnits()</code> units.
	 */
	public Long getTimeout() {
		return _timeout;
	}

	/**
	 * @return  The time units of 'getTimeout()'.
	 */
	public TimeUnit getTimeoutUnits() {
		return _timeoutUnits;
	}
	
	/**
	 * Run <code>invokeAll</code>(<code>tasks</code>) with the timeout.
	 */
	public <V> List<Future<V>> invokeAll(ExecutorService executor, Collection<? extends Callable<V>> tasks) 
			throws InterruptedException {
		// Zero and negative timeouts both fall back to the untimed invokeAll.
		if (_timeout > 0) {
			return executor.invokeAll(tasks, _timeout, _timeoutUnits);
		}
		return executor.invokeAll(tasks);
	}
	
	/**
	 * Run <code>poll</code>(<code>completionService</code>) with the 
	 * timeout.
	 */
	public <V> V poll(CompletionService<V> completionService) 
			throws TimeoutException, ExecutionException, InterruptedException {
		Future<V> f = pollFuture(completionService);
		return f == null ? null : f.get();
	}
	
	/**
	 * Run <code>poll</code>(<code>future</code>) with the 
	 * timeout.
	 */
	public <V> V poll(Future<V> future) throws TimeoutException, 
			ExecutionException, InterruptedException {
		// A zero or negative timeout waits without limit.
		if (_timeout > 0) {
			return future.get(_timeout, _timeoutUnits);
		} 
		return future.get();
	}

	/**
	 * Poll completion service until a future is available or the timeout expires.
	 * 
	 * @param completionService
	 * @throws TimeoutException
	 * @throws ExecutionException
	 * @throws InterruptedException
	 */
	public <V> Future<V> pollFuture(CompletionService<V> completionService) 
			throws TimeoutException, ExecutionException, InterruptedException {
		Future<V> f = null;
		// Returns null only on timeout, which is turned into a TimeoutException.
		if (_timeout > 0) {
			f = completionService.poll(_timeout, _timeoutUnits);
			if (f == null) {
				throw new TimeoutException("Collection completion Service polling timed out");
			}
		} else if (_timeout == 0) {
			// Wait for completion service indefinitely
			f  = completionService.take();
		}
		// A negative timeout matches neither branch, so null is returned without polling, and poll
		// then returns null.
		return f;
	}

	/**
	 * Create a task timer from this timeout object.
	 */
	public TaskTimer startTaskTimer() {
		// The timer starts now. A zero or negative timeout gives a disabled timer.
		return new TaskTimer(getTimeout(), getTimeoutUnits());
	}
	
	/**
	 * Create a task timer from this timeout object.
	 */
	public TaskTimer startTaskTimer(String name) {
		return new TaskTimer(name, getTimeout(), getTimeoutUnits());
	}

	public Long timeoutMillis() {
		// Conversions truncate. Example: 1500 ms gives 1 second and 0 minutes.
		return _timeoutUnits.toMillis(_timeout);
	}

	public Long timeoutMinutes() {
		return _timeoutUnits.toMinutes(_timeout);
	}

	public Long timeoutNanos() {
		return _timeoutUnits.toNanos(_timeout);
	}

	public Long timeoutSeconds() {
		return _timeoutUnits.toSeconds(_timeout);
	}

	@Override
	public String toString() {
		// Example output: "500 milliseconds".
		return String.format("%s %s", _timeout, _timeoutUnits.name().toLowerCase());
	}
	
	/**
	 * Lets subclasses built with the protected constructor set the value after construction.
	 */
	protected void setTimeout(Long timeout, TimeUnit units) {
		_timeout = timeout;
		_timeoutUnits = units;
	}
		
	/**
	 * Defaults to 0 ms, which means no timeout.
	 */
	private Long _timeout = 0L;
	private TimeUnit _timeoutUnits = TimeUnit.MILLISECONDS;
}
