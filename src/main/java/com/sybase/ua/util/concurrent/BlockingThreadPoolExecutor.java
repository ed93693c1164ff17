/*
 * Thread pool whose bounded queue makes submitters wait instead of failing: when threads and queue
 * are full, BlockingPolicy blocks the calling thread until the queue has room or, for a
 * TimedFutureTask, until its timer runs out. Callables implementing CancellableTask or TimedTask
 * supply their own futures, which is how timed tasks reach the policy with their timer. Start
 * times recorded per thread in beforeExecute are read back in afterExecute to count tasks and sum
 * their run time.
 */
package com.sybase.ua.util.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class BlockingThreadPoolExecutor extends ThreadPoolExecutor {

	public BlockingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, int maxPendingTaskQueueSize, ThreadFactory threadFactory) {
        // ArrayBlockingQueue needs a capacity of at least one; work beyond that capacity is what
        // triggers the blocking policy.
        super(corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            unit,
            new ArrayBlockingQueue<Runnable>(maxPendingTaskQueueSize),
            threadFactory,
            new BlockingPolicy());

        // Lets idle core threads exit after keepAliveTime, which must then be greater than zero or
        // the executor rejects the setting.
        super.allowCoreThreadTimeOut(true);
    }

	public BlockingThreadPoolExecutor(int maximumPoolSize, int maxPendingTaskQueueSize, ThreadFactory threadFactory) {
		// Core and maximum sizes are equal, so the pool starts a thread for each new task until it
		// reaches maximumPoolSize, and only then do tasks queue; idle threads still expire after
		// 60 seconds.
		this(maximumPoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, maxPendingTaskQueueSize, threadFactory);
    }

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
        try {
			long completedTimeN = System.nanoTime();
			// Runs on the same worker thread as beforeExecute, so the thread-local holds this
			// task's start time.
			long taskTime = completedTimeN - _startTime.get();
			_taskCount.incrementAndGet();
			_totalTime.addAndGet(taskTime);
			if (_logger.isDebugEnabled()) {
				_logger.debug(String.format("Thread %s: Task %s completed. Elapsed %dns", t, r, taskTime));
			}
        } finally {
            super.afterExecute(r, t);
        }
    }

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
	    super.beforeExecute(t, r);
		if (_logger.isDebugEnabled()) {
			_logger.debug(String.format("Thread %s: Starting task %s", t, r));
		}
	    _startTime.set(System.nanoTime());
    }

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		// Checked before TimedTask, so a callable implementing both gets its CancellableTask
		// future.
		if (callable instanceof CancellableTask) {
			return ((CancellableTask<T>)callable).newTask();
		}
		if (callable instanceof TimedTask) {
			return ((TimedTask<T>)callable).newTask();
		}
		return super.newTaskFor(callable);
	}

	@Override
	protected void terminated() {
        try {
        	if (_logger.isDebugEnabled()) {
        		_logger.debug(String.format("Terminated"));
        	}
        } finally {
            super.terminated();
        }
	}


	// Default rejected execution handler policy for this executor: blocks until the task can be queued.
	public static class BlockingPolicy implements RejectedExecutionHandler {

		public void rejectedExecution(Runnable command, ThreadPoolExecutor executor) {
			if (executor.isShutdown()) {
				if (_logger.isDebugEnabled()) {
					_logger.debug(String.format("Task %s rejected because executor %s is shutdown.", command, executor));
				}
				return;
			}
			try {
				// A cancelled future gets a CancellationException, which reaches the submitter
				// instead of being queued.
				if (command instanceof Future) {
					if (((Future<?>)command).isCancelled()) {
						throw new CancellationException(String.format("Task %s is cancelled", command));
					}
				}
    	if (_logger.isDebugEnabled()) {
    				_logger.debug(String.format("Attempting to queue rejected task %s after purge", command));
    	}
	    		// Drops cancelled futures from the queue first, which may free room for this task.
	    		executor.purge();
    			if (command instanceof TimedFutureTask<?>) {
		    		TaskTimer timer = ((TimedFutureTask<?>)command).getTimer();
					try {
	    				// Waits only for the timer's remaining time; an already expired timer
	    				// fails at once, and a disabled timer waits without limit.
	    				timer.offer(executor.getQueue(), command);
 					} catch (TimeoutException te) {
						throw new RejectedExecutionException(String.format("Attempt to queue task %s timed out.  Original message: %s", command, te.getMessage()));
 					}
 	    		} else {
	    			executor.getQueue().put(command);
 	    		}
	    	} catch (InterruptedException ie) {
	    		Thread.currentThread().interrupt();
				throw new RejectedExecutionException(String.format("Attempt to queue task %s after rejection interrupted.", command));
	    	}
		}

	}

	private static final Logger _logger = Logger.getLogger(BlockingThreadPoolExecutor.class);

	private final ThreadLocal<Long> _startTime = new ThreadLocal<Long>();
	private final AtomicLong _taskCount = new AtomicLong();
	private final AtomicLong _totalTime = new AtomicLong();
}
