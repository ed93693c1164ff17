package com.sybase.ua.util.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.sybase.ua.util.concurrent.monitor.ThreadTaskExecutionTimer;

class ConcurrencyTest {

	@Test
	void blockingPoolMakesCallersWaitWhileTheQueueIsFull() throws Exception {
		BlockingThreadPoolExecutor pool = new BlockingThreadPoolExecutor(1, 1, ThreadFactories.createThreadFactory("pool"));
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger done = new AtomicInteger();
		final Runnable waiting = () -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				return;
			}
			done.incrementAndGet();
		};
		pool.execute(waiting);
		pool.execute(waiting);
		Thread caller = new Thread(() -> pool.execute(waiting));
		caller.start();
		caller.join(300);
		assertTrue(caller.isAlive(), "the third caller waits for room in the queue");
		release.countDown();
		caller.join(5000);
		assertFalse(caller.isAlive());
		pool.shutdown();
		assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(3, done.get());
	}

	@Test
	void taskTimerTimesOutSlowWork() throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.createThreadFactory("slow"));
		try {
			Future<String> fast = executor.submit(() -> "done");
			assertEquals("done", Timeout.createTimeout(5000L).startTaskTimer("fast").poll(fast));
			Future<String> slow = executor.submit(() -> {
				Thread.sleep(5000);
				return "late";
			});
			TaskTimer timer = Timeout.createTimeout(100L).startTaskTimer("slow");
			assertThrows(TimeoutException.class, () -> timer.poll(slow));
			assertTrue(timer.isExpired());
			assertThrows(TimeoutException.class, timer::checkTimeout);
			slow.cancel(true);
		} finally {
			executor.shutdownNow();
		}
	}

	@Test
	void timedFutureTaskIsCancelledWhenItsTimerRunsOut() throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.createThreadFactory("timed"));
		try {
			TimedFutureTask<String> task = new TimedFutureTask<String>(() -> {
				Thread.sleep(5000);
				return "late";
			}, new TaskTimer("timed", 100L));
			executor.execute(task);
			ExecutionException e = assertThrows(ExecutionException.class, task::get);
			assertInstanceOf(TimeoutException.class, e.getCause());
			assertTrue(task.isCancelled());

			TimedFutureTask<String> quick = new TimedFutureTask<String>(() -> "ok", new TaskTimer("quick", 5000L));
			executor.execute(quick);
			assertEquals("ok", quick.get());
		} finally {
			executor.shutdownNow();
		}
	}

	static class Timed implements TimedTask<String> {
		final TaskTimer timer;
		RunnableFuture<String> made;

		Timed(long timeout) {
			timer = new TaskTimer("own", timeout);
		}

		public String call() {
			return "called";
		}

		public TimedFutureTask<String> newTask() {
			TimedFutureTask<String> task = new TimedFutureTask<String>(this);
			made = task;
			return task;
		}

		public TaskTimer getTimer() {
			return timer;
		}
	}

	static class Task extends Timed implements CancellableTask<String> {
		volatile boolean cancelled;

		Task() {
			super(5000L);
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}

	@Test
	void poolRunsCancellableTasksAsTheirOwnFutures() throws Exception {
		BlockingThreadPoolExecutor pool = new BlockingThreadPoolExecutor(1, 1, ThreadFactories.createThreadFactory("own"));
		Task task = new Task();
		Future<String> f = pool.submit((java.util.concurrent.Callable<String>) task);
		assertSame(task.made, f);
		assertEquals("called", f.get());
		pool.shutdown();
	}

	@Test
	void timedTaskGivesUpWaitingForABusyPoolWhenItsTimerRunsOut() throws Exception {
		BlockingThreadPoolExecutor pool = new BlockingThreadPoolExecutor(1, 1, ThreadFactories.createThreadFactory("busy"));
		CountDownLatch release = new CountDownLatch(1);
		pool.execute(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				return;
			}
		});
		pool.execute(() -> { });
		Timed timed = new Timed(200L);
		assertTimeoutPreemptively(Duration.ofSeconds(2),
				() -> assertThrows(RejectedExecutionException.class, () -> pool.submit(timed)));
		release.countDown();
		pool.shutdown();
	}

	@Test
	void callingThreadExecutorRunsInTheCaller() throws Exception {
		CallingThreadExecutorService executor = new CallingThreadExecutorService();
		Thread[] ran = new Thread[1];
		executor.execute(() -> ran[0] = Thread.currentThread());
		assertSame(Thread.currentThread(), ran[0]);
		assertEquals("x", executor.submit(() -> "x").get());
		executor.shutdown();
		assertTrue(executor.awaitTermination(1, TimeUnit.SECONDS));
		assertThrows(IllegalStateException.class, () -> executor.execute(() -> { }));
	}

	@Test
	void executionTimerMeasuresThreadCpuAndBlocking() throws Exception {
		ThreadTaskExecutionTimer timer = new ThreadTaskExecutionTimer();
		long sum = 0;
		for (int i = 0; i < 20_000_000; i++) {
			sum += i % 7;
		}
		assertTrue(sum > 0);
		timer.stop();
		assertTrue(timer.elapsed() > 0);
		assertTrue(timer.elapsedThreadCpuTime() > 0);
		assertTrue(timer.getThreadCpuUsagePercentage() > 0);
		assertTrue(timer.getThreadBlockedCount() >= 0);
		assertEquals(Thread.currentThread().getName(), timer.getOwningThreadName());
		assertThrows(IllegalStateException.class, timer::stop);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(timer);
		ThreadTaskExecutionTimer copy = (ThreadTaskExecutionTimer) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(timer.elapsed(), copy.elapsed());
		assertEquals(timer.elapsedThreadCpuTime(), copy.elapsedThreadCpuTime());
	}
}
