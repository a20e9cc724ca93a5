package com.rb.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Every submit method returns null, without throwing, when the task is null or the pool is marked
 * shut down.
 */
public class RBThreadPool {
	private static final int MAX_THREADS = 50;
	
	private final ScheduledExecutorService executorService;
	private final String tPoolName;
	private volatile boolean isShutdown = false;
	private BasicThreadFactory tFactory;
	
	public RBThreadPool(int minThreads, BasicThreadFactory tFactory, String tPoolName) {
		if(minThreads <=0 || tFactory == null) {
			throw new IllegalArgumentException("Invalid parameters to instantiate RBThreadPool");
		}
		this.tFactory = tFactory;
		// The thread count is capped at MAX_THREADS, so a request for 80 gives 50 threads.
		this.executorService = 
				minThreads == 1 
					? Executors.newSingleThreadScheduledExecutor(tFactory)
					: Executors.newScheduledThreadPool(Math.min(minThreads, MAX_THREADS), tFactory);
		this.tPoolName = tPoolName;
	}
	
	public boolean isDaemon() {
		Boolean daemonFlag = tFactory.getDaemonFlag(); 
		// A factory without an explicit daemon flag counts as non-daemon.
		return daemonFlag != null ? daemonFlag.booleanValue() : false; 
	}
	
	public Future<?> executeTask(Runnable task) {
		if(task == null || isShutdown) {
			return null;
		}
		// Wrapping in a FutureTask gives the caller a Future whose result is always null. The
		// task's exceptions are captured in that Future and do not reach the pool thread.
		FutureTask<?> asyncTask = new FutureTask<>(task, null);
		executorService.execute(asyncTask);
		return asyncTask;
	}
	
	public <T> Future<T> submitTask(Callable<T> task) {
		if(task == null || isShutdown) {
			return null;
		}
		return executorService.submit(task);	
	}

    public ScheduledFuture<?> executeTaskRepeatedly(Runnable task, long initialDelay, long intermediateDelay) {
		if(task == null || isShutdown) {
			return null;
		}
		// A negative initial delay becomes 0, and delays under 100 ms become 100. A delay of 20
		// therefore runs 100 ms after each completion.
		initialDelay = Math.max(initialDelay, 0);
		intermediateDelay = Math.max(intermediateDelay, 100);
        return executorService.scheduleWithFixedDelay(task, initialDelay, intermediateDelay, TimeUnit.MILLISECONDS);
    }

	/**
	 * This method schedules the given task to be executed repeatedly at the interval.
	 * Task scheduling does not take into account the time taken to run the task itself.
	 * i.e. if the interval is 300ms, task will be re-scheduled after 300ms from when it was
	 * initially scheduled and not after it completes execution(which is the behavior of
	 * {@link #executeTaskRepeatedly(Runnable, long, long)} 
	 * 
	 * @param task
	 * @param initialDelay
	 * @param intervalTime
	 * @return
	 */
    public ScheduledFuture<?> executeTaskAtFixedIntervals(Runnable task, long initialDelay, long intervalTime) {		
		if(task == null || isShutdown) {
			return null;
		}
		initialDelay = Math.max(initialDelay, 0);
		intervalTime = Math.max(intervalTime, 100);
        // If one run takes longer than the interval, the next run starts late rather than
        // overlapping it.
        return executorService.scheduleAtFixedRate(task, initialDelay, intervalTime, TimeUnit.MILLISECONDS);
	}
	
	public final String getThreadPoolName() {
		return tPoolName;
	}
	
	public void shutdown() {
		if(!isShutdown) {
			//Daemon based thread pools are allowed to lapse
			isShutdown = isDaemon() ? _shutdown() : shutdownAndTerminate();
		}
	}
	
	private boolean _shutdown() {
		executorService.shutdown();
		return true;
	}
	
	private boolean shutdownAndTerminate() {
		return ConcurrencyUtil.stopExecutorService(this.executorService, getThreadPoolName(), 4 * ConcurrencyUtil.DEFAULT_THREADPOOL_TERMINATION_WAIT_PERIOD);		
	}
	
	public boolean isShutdown() {
		return isShutdown;
	}
}
