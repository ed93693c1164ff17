/*
 * Executor that runs each task synchronously on the submitting thread, tracking which threads are
 * inside execute so that shutdown and termination can follow those calls still running. One lock
 * guards the flags and the condition that awaitTermination waits on. After shutdown, termination
 * comes when the last running task ends, when awaitTermination finds none running, or at once
 * through shutdownNow.
 */
package com.sybase.ua.util.concurrent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Executor which executes the Runnable objects in the
 * calling java.lang.Thread.
 */
public class CallingThreadExecutorService extends AbstractExecutorService implements ExecutorService {

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		_lock.lock();
		try {
			if (isTerminated()) {
				return true;
			}
			// Termination is also set here because shutdown itself never sets it, so with no task
			// running nothing else would.
			if (isShutdown() && _currentThreads.isEmpty()) {
				_terminated = true;
				_terminatedCondition.signalAll();
				return true;
			}
			// a wake-up may be spurious: wait until terminated or out of time
			long nanos = unit.toNanos(timeout);
			while (!isTerminated()) {
				if (nanos <= 0) {
					return false;
				}
				nanos = _terminatedCondition.awaitNanos(nanos);
			}
			return true;
		} finally {
			_lock.unlock();
		}
	}

	@Override
	public void execute(Runnable command) {
		_lock.lock();
		try {
			if (isShutdown()) {
				throw new IllegalStateException("Executor is shut down");
			}
			// Registered before running, so shutdownNow can interrupt this thread and termination
			// waits for it.
			_currentThreads.put(Thread.currentThread(), command);
		} finally {
			_lock.unlock();
		}
		try {
			command.run();
		} finally {
			// Runs even if the task throws, so a failing task still unregisters and can complete
			// termination.
			_lock.lock();
			try {
				_currentThreads.remove(Thread.currentThread());
				if (isShutdown() && _currentThreads.isEmpty()) {
					_terminated = true;
					_terminatedCondition.signalAll();
				}
			} finally {
				_lock.unlock();
			}
		}
	}

	@Override
	public boolean isShutdown() {
		_lock.lock();
		try {
			return _shutdownRequested;
		} finally {
			_lock.unlock();
		}
	}

	@Override
	public boolean isTerminated() {
		_lock.lock();
		try {
			return _terminated;
		} finally {
			_lock.unlock();
		}
	}

	@Override
	public void shutdown() {
		_lock.lock();
		try {
			_shutdownRequested = true;
		} finally {
			_lock.unlock();
		}
	}

	/*
	 * Interrupts all running threads and marks the executor as terminated
	 * without waiting for them to finish.
	 */
	@Override
	public List<Runnable> shutdownNow() {
		_lock.lock();
		try {
			_shutdownRequested = true;
			for (Thread t : _currentThreads.keySet()) {
				t.interrupt();
			}
			_terminated = true;
			_terminatedCondition.signalAll();
		} finally {
			_lock.unlock();
		}
		// No task is ever queued, so there is never pending work to hand back.
		return new LinkedList<Runnable>();
	}

	private final Lock _lock = new ReentrantLock();
	private final Condition _terminatedCondition = _lock.newCondition();
	private boolean _shutdownRequested = false;
	private boolean _terminated = false;
	private final Map<Thread, Runnable> _currentThreads = new ConcurrentHashMap<Thread, Runnable>();

}
