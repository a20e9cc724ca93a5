/*
 * Runs a subclass's doJob, telling it whether this is the first run, then counts the run and calls
 * a cleanup hook. Interrupts and runtime exceptions are logged and not rethrown, so a repeating
 * schedule keeps running.
 */
package com.rb.util.concurrent;

import com.rb.util.core.Log;

public abstract class RBAsyncTask implements Runnable {
	
	protected volatile long execCount = 0;
	private String taskName;
	
	public RBAsyncTask(String taskName){
		this.taskName=taskName;
	}
	
	protected long getExecutionCount() {
		return execCount;
	}

	protected abstract void doJob(boolean firstExec) throws InterruptedException ;
	
	protected void checkIfInterrupted() throws InterruptedException {
		if(Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

	@Override
	public final void run() {
		try {
			doJob(execCount ==0);
		} catch (InterruptedException ie) {
			Log.log("Aborting " + "'" + getTaskName() + "' "+ "task execution on being interrupted: \n" , ie);
		} catch (RuntimeException re) {
			Log.log("Exception while execution task: " + getTaskName(),re);
		}  finally {
			// The run is counted in finally, so even a failed run makes firstExec false next time.
			++execCount;
			try {
				//do not let exception in this loose the stats
				cleanup();
			} catch(Exception e){
				//ignore
			}
		}	
		
	}
	
	protected void cleanup() {
		//do nothing
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

}
