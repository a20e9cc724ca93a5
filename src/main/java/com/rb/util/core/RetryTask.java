package com.rb.util.core;

import com.rb.util.system.SharedProps;

/**
 * This wraps a task in a retry logic. The 'doTask' method is run again, after waiting for
 * a growing period of time, until retrying is stopped using 'stopRetry()' or the number of
 * retries is used up. Exceptions are rethrown once no retry is left.
 * @param <T>
 */
public abstract class RetryTask<T> {
	
	private static final int DEFAULT_RETRY_COUNT = 5;
	private boolean m_retry;
	private int m_retries;
	private long m_sleepTimeInMillis;
	
	
	/**
	 * Any contract implemented here will be retried 
	 */
	public abstract T doTask() throws Exception;

	
	/**
	 * A successful doTask does not end the loop: it runs again until stopRetry is called or
	 * retries run out, so run(5, ...) calls doTask up to 6 times. With retries 0, doTask runs
	 * once.
	 */
	public T run(int retries, long sleepTimeInMillis) throws  Exception {
		
		initialize(retries, sleepTimeInMillis);
		
		T result = null;
		
		do {
			
			try {
				
				result = doTask();
				
			}catch(Exception e) {
							
				//Terminate at this point if retrying is not an option?
				if(!shouldRetry()) {
					//Rethrow when retrying was stopped or no retries are left
					throw e;
				}
				
				// Checked only while retries remain; on the last attempt the exception was already
				// rethrown.
				if (e instanceof InterruptedException && abortWhenInterrupted()) {
					//Rethrow if the task is interrupted and the child class has
					//indicated that the requirement of retrying should be aborted
					throw e;
				}
			}
			
			//Terminate if retrying is no longer possible
			//FAST ESCAPE - Do you really want to retry again
			if(!shouldRetry()) {
				break;
			}
			
			//Don't retry any further if the number of retries has completed
			if(m_retries == 0) {
				break;
			}

			
			// With a 100 ms base and 5 retries the waits are 100, 200, 300, 400 and 500 ms.
			if(m_sleepTimeInMillis > 0) {
				try {
					//Every retry sleeps longer than the one before
					Thread.sleep(getSleepInterval(retries));
				}catch(InterruptedException e) {
					if (abortWhenInterrupted()) {
						//Rethrow if the sleep is interrupted and the child class has
						//indicated that the requirement of retrying should be aborted
						throw e;
					}
					//Or just continue
				}
			}
			
			// Decremented after the wait, so getSleepInterval sees the count of retries already
			// used.
			m_retries --;
			
		}while(true);
		
		return result;
		
	}
	
	/**
	 * By default interrupts during doTask or the wait are absorbed and retrying goes on.
	 */
	protected boolean abortWhenInterrupted() {
		return false;
	}

	private long getSleepInterval(int retries) {
		//1st retry = +0
		//2nd retry = +1
		//3rd retry = +2
		//4th retry = +3
		//5th retry = +4
		int mod = (retries - m_retries);		
		return m_sleepTimeInMillis + (m_sleepTimeInMillis * mod);
	}


	public T run() throws Exception {
		return run(DEFAULT_RETRY_COUNT, SharedProps.getRetrySleepTimeInMillis());
	}
	
	public T run(int retries) throws Exception {
		return run(retries, SharedProps.getRetrySleepTimeInMillis());
	}
	
	
	/**
	 * Meant to be called from doTask: on success run returns that result, and if doTask then
	 * throws, the exception is rethrown.
	 */
	public void stopRetry() {
		m_retry = false;
		m_retries = 0;
		m_sleepTimeInMillis = 0L;
	}
	
	/**
	 * Resets all state, so an instance can be run again after stopRetry.
	 */
	private void initialize(int retries, long sleepTimeInMillis) {
		m_retries = retries;
		m_sleepTimeInMillis = sleepTimeInMillis;
		m_retry = true;
	}
	
	private boolean shouldRetry() {
		return m_retry && m_retries > 0;
	}
	
}
