/*
 * Holds one lazily created scheduled pool of two threads. Submit builds the pool when needed, and
 * destroy shuts it down and drops it, so a later submit starts a fresh one.
 */
package com.obrilor.video.task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background tasks, each after its delay in seconds.
 */
public class FSExecutor {
	private static final int POOL_SIZE = 2;

	private static FSExecutor instance = null;

	private ScheduledExecutorService executor = null;

	public static synchronized FSExecutor getInstance() {
		if (instance == null) {
			instance = new FSExecutor();
		}
		return instance;
	}

	public synchronized void init() {
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(POOL_SIZE);
		}
	}

	public synchronized void submit(FSTask task, long delaySeconds) {
		// Lets submit work before init and after destroy by building a new pool.
		init();
		executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
	}

	public synchronized void destroy() {
		if (executor != null) {
			// Interrupts running tasks and discards delayed ones that have not started yet.
			executor.shutdownNow();
			executor = null;
		}
	}
}
