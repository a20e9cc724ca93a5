/*
 * Gives access to a lazily built process-wide pool of ten low-priority threads, with shortcuts
 * that submit work to it. It also has a helper that force-stops any executor and then waits for it
 * in 15-second slices.
 */
package com.rb.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class ConcurrencyUtil {
	
	/**
	 * Equals 15000 ms. It is both the length of one wait slice and the lowest total wait allowed.
	 */
	public static final int DEFAULT_THREADPOOL_TERMINATION_WAIT_PERIOD = (int)TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS);
	
	/**
	 * The JVM initializes this holder only on the first getRBNodeThreadPool call, so the pool is
	 * built lazily and once without locking.
	 */
	private static final class SingletonHolder {
		private static final RBThreadPool NODE_THREAD_POOL = 
				new RBThreadPool(
						10, // TODO: Make number of threads configurable 
						new BasicThreadFactory.Builder()
							.namingPattern("rb.node.common.thread-%d")
							.priority(Thread.MIN_PRIORITY)
							.build(), 
						"rb.node.common");
	}
	
	public static RBThreadPool getRBNodeThreadPool() {
		return SingletonHolder.NODE_THREAD_POOL;
	}
	
	public static boolean stopExecutorService(final ExecutorService executorService, 
										     final String executorServiceLabel,
										     int waitTime) {
		if(executorService == null) {
			return false;
		}
		// Adjust waitTime a bit
		waitTime = Math.max(waitTime, DEFAULT_THREADPOOL_TERMINATION_WAIT_PERIOD);
		// Shutdown now to prevent new tasks from being submitted
		executorService.shutdownNow();
		
		// Wait patiently for tasks to complete
		boolean isTerminated = false;
		int counter = 0;
		// Integer division: 60000 ms gives 4 slices of 15 s, while 20000 ms gives only 1 because
		// the remainder is dropped.
		int maxLoops = waitTime/DEFAULT_THREADPOOL_TERMINATION_WAIT_PERIOD;
		do {
		    try {
		    	System.out.println("Waiting for shutdown of ExecutorService: " + executorServiceLabel);
				// An InterruptedException here restores the interrupt flag and ends the wait.
				isTerminated = executorService.awaitTermination(DEFAULT_THREADPOOL_TERMINATION_WAIT_PERIOD, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ignore) {
				Thread.currentThread().interrupt();
				break;
			} 
			counter ++;
		} while (!isTerminated && (counter < maxLoops));

		if(!isTerminated) {
			System.err.println("Failed to complete shutdown of ExecutorService: " + executorServiceLabel);
		}
		
		return isTerminated;
	}
	
	/**
	 * Returns null when the task is null or the shared pool has been shut down.
	 */
	public static Future<?> asyncExec(Runnable task) {
		return getRBNodeThreadPool().executeTask(task);
	}
	
	public static<T> Future<T> submitTask(Callable<T> task) {
		return getRBNodeThreadPool().submitTask(task);	
	}
	
	/**
	 * Thread.interrupted clears the flag, so the thrown exception becomes the only signal left of
	 * the interrupt.
	 */
	public static void checkIfInterrupted() throws InterruptedException {
		if(Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

}
