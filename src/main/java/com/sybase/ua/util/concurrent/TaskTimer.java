package com.sybase.ua.util.concurrent;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Task timer.
 */
public class TaskTimer {

	/**
	 * Measure elapsed nano time.
	 */
	public final static class NanoTime {
		
		private final long _creationNanoTime = System.nanoTime();

		/*
		 * Get the current time in nanoseconds relative to System.nanoTime when this object was created. 
		 */
		public long currentTimeNanos() {
			// Relative to creation, so the values start near zero. They measure intervals only,
			// not wall-clock time.
			return System.nanoTime() - _creationNanoTime;
		}
	}
	
	/*
	 * Track elapsed time in nanoseconds. 
	 */
	private final NanoTime _nanoTime = new NanoTime();
	
	/*
	 * Name of this task.
	 */
	private final String _taskName;
	
	/*
	 * Timeout in '_unit' TimeUnits.  Set to <= 0 to disable.
	 */
	private final Long _timeout;

	private final TimeUnit _unit;
	
	/*
	 * Start time, in nanoseconds relative to System.nanoTime when 'nanoTime'
	 * was created.
	 */
	private final Long _startTimeNanos = currentTimeNanos();
	
	/*
	 * Completion time, in nanoseconds relative to System.nanoTime when 'nanoTime'
	 * was created.
	 */
	private Long _completedTimeNanos = null;
	
	/*
	 * Subtasks started by this task, if any.
	 * */
	private final List<TaskTimer> _subtasks = new LinkedList<TaskTimer>();
	
	/*
	 * Construct a task timer with timeout of Long.MAX_VALUE in milliseconds.
	 */
	public TaskTimer() {
		// Long.MAX_VALUE milliseconds exceeds what nanoseconds can hold, so getTimeoutNanos
		// saturates at Long.MAX_VALUE.
		this(Thread.currentThread().getName() + "-TaskTimer", Long.MAX_VALUE, TimeUnit.MILLISECONDS);
	}

	/*
	 * Construct a task timer with the given 'timeout' in milliseconds.
	 */
	public TaskTimer(Long timeout) {
		this(Thread.currentThread().getName() + "-TaskTimer", timeout, TimeUnit.MILLISECONDS);
	}

	/*
	 * Construct a task timer with the given 'timeout' in 'unit'.
	 */
	public TaskTimer(Long timeout, TimeUnit unit) {
		this(Thread.currentThread().getName() + "-TaskTimer", timeout, unit);
	}

	/** 
	 * Construct task timer.
	 * 
	 * @param taskName
	 * @param timeoutMillis
	 */
	public TaskTimer(String taskName, Long timeoutMillis) {
		this(taskName, timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Construct task timer.
	 * 
	 * @param taskName
	 * @param timeout Timeout in unit 'unit' 
	 * @param unit
	 */
	public TaskTimer(String taskName, Long timeout, TimeUnit unit) {
		// Field initializers have already run in declaration order, so _startTimeNanos is set
		// before this body. _nanoTime must stay declared before _startTimeNanos, or reading it
		// there throws a NullPointerException.
		_timeout = timeout;
		_taskName = taskName;
		_unit = unit;
	}

	/**
	 * Copy constructor
	 * 
	 * @param timer
	 */
	public TaskTimer(TaskTimer timer) {
		this(timer.getTaskName(), timer.getTimeout(), timer.getTimeUnit());
	}

	/**
	 * @return Remaining nanoseconds, or Long.MIN_VALUE if task timer completed.
	 * @throws TimeoutException if the timer has expired.
	 */
	public final Long checkTimeout() throws TimeoutException {
		// A stopped timer never times out, even when it was stopped late.
		if (isCompleted()) {
			return Long.MIN_VALUE;
		}
		// A disabled timer returns Long.MAX_VALUE here.
		Long remaining = remaining();
		if (remaining <= 0) {
			throw new TimeoutException(formatTimeoutMessage());
		}
		return remaining;
	}
	
	/**
	 * Create subtask of this task, having the remaining time of this task as timeout.
	 */
	public final TaskTimer createSubTaskTimer(String name) throws TimeoutException {
		// Throws if this timer has expired. If this timer is stopped, the result is
		// Long.MIN_VALUE, so the subtask's timeout is negative and it is disabled.
		Long remainingNanos = checkTimeout();
		// An enabled parent passes on its remaining time. Example: a 5 s timeout with 2 s elapsed
		// gives a subtask timeout of 3_000_000_000 ns. A disabled parent gives 0, which leaves the
		// subtask disabled.
		TaskTimer subTaskTimer = new TaskTimer(name, isEnabled() ? remainingNanos : 0, TimeUnit.NANOSECONDS);
		// The list is not synchronized; subtasks are expected to be created from one thread.
		_subtasks.add(subTaskTimer);
		return subTaskTimer;
	}
	
	/**
	 * Return the current nanotime in this nanotime scale.  
	 */
	public final long currentTimeNanos() {
		return _nanoTime.currentTimeNanos();
	}

	/**
	 * @return Return the elapsed time so far, in 'nanoseconds'.
	 * @see java.lang.System#nanoTime()
	 */
	public Long elapsed() {
		if (isCompleted()) {
			// After stop() the elapsed time is frozen at the completion time.
			return getCompletedTimeNanos() - getStartTimeNanos();
		}
		return currentTimeNanos() - getStartTimeNanos();
	}
	
	/**
	 * @return Nanoseconds when the task completed, or null if not completed.
	 */
	public final Long getCompletedTimeNanos() {
		return _completedTimeNanos;
	}
	
	/**
	 * @return Nanotime when this object was created.
	 */
	public final Long getStartTimeNanos() {
		return _startTimeNanos;
	}

	/**
	 * @return Unmodifiable list of the subtask timers.
	 */
	public final List<TaskTimer> getSubTaskTimers() {
		return Collections.unmodifiableList(_subtasks);
	}
	
	/**
	 * @return Human-friendly characterization of this timer.
	 */
	public final String getTaskName() {
		return _taskName;
	}

	/**
	 * @return Timeout in <code>getTimeUnit()</code> units.
	 */
	public final Long getTimeout() {
		return _timeout;
	}

	/**
	 * @return Timeout in nanoseconds.
	 */
	public final Long getTimeoutNanos() {
		// Saturates at Long.MAX_VALUE instead of overflowing.
		return getTimeUnit().toNanos(getTimeout());
	}
	
	/**
	 * @return The timeout units of time.
	 */
	public final TimeUnit getTimeUnit() {
		return _unit;
	}

	/**
	 * Run <code>invokeAll</code>(<code>tasks</code>) with the remaining time on the task timer.
	 */
	public <V> List<Future<V>> invokeAll(ExecutorService executor, Collection<? extends Callable<V>> tasks) throws InterruptedException, TimeoutException {
		Long remaining = checkTimeout();
		if (!isEnabled()) {
			// A disabled timer gives no time limit at all rather than Long.MAX_VALUE nanoseconds.
			return executor.invokeAll(tasks);
		}
		return executor.invokeAll(tasks, remaining, TimeUnit.NANOSECONDS);
	}
	
	/**
	 * @return Whether this task has been completed (regardless if a timeout exception occurred or an 'ok' result was returned).
	 */
	public final boolean isCompleted() {
		return _completedTimeNanos != null;
	}
	
	/**
	 * @return True if timeout is &gt; 0.
	 */
	public final boolean isEnabled() {
		// Null, zero and negative timeouts all disable the timer.
		return _timeout != null && _timeout > 0;
	}
	
	/**
	 * @return True if <code>elapsed()</code> &gt;= <code>getTimeoutNanos()</code>.
	 */
	public final boolean isExpired() {
		// A stopped or disabled timer never counts as expired.
		return !isCompleted() && isEnabled() && remaining() <= 0;
	}
	
	/**
	 * Offer a value to the given queue until 'timeout'.
	 * 
	 * @throws TimeoutException if task was not queued within the prescribed time limit.
	 */
	public <V> void offer(BlockingQueue<V> queue, V value) throws InterruptedException, TimeoutException {
		Long remaining = checkTimeout();
		// A disabled timer blocks until the queue has space.
		if (!isEnabled()) {
			queue.put(value);
		} else {
			// Example: 300_000_000 ns remaining means waiting at most 0.3 s for space.
			if (!queue.offer(value, remaining, TimeUnit.NANOSECONDS)) {
				throw new TimeoutException(formatTimeoutMessage());
			}
		}
	}

	/**
	 * Run <code>poll</code>(<code>completionService</code>) with the remaining time 
	 * on the task timer.
	 */
	public <V> V poll(CompletionService<V> completionService) throws TimeoutException, ExecutionException, InterruptedException {
		Future<V> f = pollFuture(completionService);
		return f == null ? null : f.get();
	}
	
	/**
	 * Run <code>poll</code>(<code>future</code>) with the remaining time 
	 * on the task timer.
	 */
	public <V> V poll(Future<V> future) throws TimeoutException, ExecutionException, InterruptedException {
		// A finished future is returned even if the timer has already expired.
		if (future.isDone()) {
			return future.get();
		}
		Long remaining = checkTimeout();
		if (!isEnabled()) {
			return future.get();
		} else if (remaining > 0) {
			return future.get(remaining, TimeUnit.NANOSECONDS);
		} else {
			// Only reached when the timer is stopped and checkTimeout returned Long.MIN_VALUE,
			// because an expired timer already threw.
			throw new TimeoutException(formatTimeoutMessage());
		}
	}

	/**
	 * Poll completion service until a future is available or the timer expires.
	 * 
	 * @param completionService
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public <V> Future<V> pollFuture(CompletionService<V> completionService) throws TimeoutException, InterruptedException {
		Future<V> f = null;
		Long remaining = checkTimeout();
		if (!isEnabled()) {
			f = completionService.take();
		} else {
			// Only true when the timer is stopped (remaining is Long.MIN_VALUE), since an expired
			// timer already threw in checkTimeout.
			if (remaining <= 0) {
				throw new TimeoutException(formatTimeoutMessage());
			}
			// Returns null on timeout, which is turned into a TimeoutException below.
			f = completionService.poll(remaining, TimeUnit.NANOSECONDS);
			if (f == null) {
				throw new TimeoutException(formatTimeoutMessage() + " in completion service.");
			}
		}
		return f;
	}

	private String formatTimeoutMessage() {
		// The timeout is always reported in milliseconds. Example: a 3_000_000_000 ns subtask
		// prints "3000 MILLISECONDS".
		return String.format("Task %s timeout (%d %s) has expired.", getTaskName(), getTimeUnit().toMillis(getTimeout()), TimeUnit.MILLISECONDS);
	}

	/**
	 * @return The number of nanoseconds until the timer expires.  Returns Long.MIN_VALUE if 'isCompleted()' is true, or Long.MAX_VALUE if 'isEnabled()' is false.
	 */
	public final Long remaining() {
		if (isCompleted()) {
			return Long.MIN_VALUE;
		}
		// Example: a 500 ms timeout with 200_000_000 ns elapsed leaves 300_000_000 ns. The value
		// goes negative once the timer has expired.
		return !isEnabled() ? Long.MAX_VALUE : getTimeoutNanos() - elapsed();
	}

	/**
	 * Stop the task timer.
	 */
	public final void stop() {
		// Idempotent: the first stop fixes the completion time.
		if (_completedTimeNanos != null) {
			return;
		}
		_completedTimeNanos = currentTimeNanos();
	}

	@Override
	public String toString() {
		// Unlike the timeout message, this prints the timeout in its own unit.
		return String.format("%s[timeout=%d %s]", getTaskName(), getTimeout(), getTimeUnit());
	}
}
