/*
 * FutureTask that ties its waits to a TaskTimer: get never waits beyond the timer's remaining
 * time, and once the timer expires it cancels the task, interrupting it if it is running. The
 * timer is stopped in done, so after completion or cancellation it reports completed and later
 * waits have no timer limit.
 */
package com.sybase.ua.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future task with a TaskTimer.
 */
public class TimedFutureTask<V> extends FutureTask<V> {
	
	public TimedFutureTask(Callable<V> command, TaskTimer timer) {
		super(command);
		_timer = timer;
	}

	public TimedFutureTask(TimedTask<V> command) {
		super(command);
		_timer = command.getTimer();
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		try {
			if (isDone()) {
				return super.get();
			}
			long timerRemaining = _timer.checkTimeout();
			if (timerRemaining == Long.MIN_VALUE) {
				return super.get();
			} else {
				return super.get(timerRemaining, TimeUnit.NANOSECONDS);
			}
		} catch (TimeoutException te) {
			// get() cannot throw TimeoutException, so the expiry is wrapped in ExecutionException
			// after cancelling.
			cancel(true);
			throw new ExecutionException("Task timed out", te);
		}
	}
	
	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		try {
			if (isDone()) {
				return super.get(timeout, unit);
			}
			long timerRemaining = _timer.checkTimeout();
			if (timerRemaining == Long.MIN_VALUE) {
				return super.get(timeout, unit);
			} else {
				// timerRemaining is already in nanoseconds
				long timeoutNanos = Math.min(unit.toNanos(timeout), timerRemaining);
				// Example: a 5 second wait with 2 seconds left on the timer waits at most 2
				// seconds.
				return super.get(timeoutNanos, TimeUnit.NANOSECONDS);
			}
		} catch (TimeoutException te) {
			// Only the timer's expiry cancels; running out of the caller's shorter timeout leaves
			// the task running.
			if (_timer.isExpired()) {
				super.cancel(true);
			}
			throw te;
		}
	}
	/**
	 * @return Timer associated with this task.
	 */
	public TaskTimer getTimer() {
		return _timer;
	}

	public boolean isExpired() {
		return _timer.isExpired();
	}

	@Override
	protected void done() {
		_timer.stop();
		super.done();
	}
	
	private final TaskTimer _timer;
}
