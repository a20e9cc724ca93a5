/*
 * A queued unit of work, run by doJob and tied to one customer.
 */
package com.rb.util.system;

import com.rb.util.interfaces.ICustomer;

public interface IQueuedJob {

	void doJob() throws InterruptedException;

	long getCustomerId();

	ICustomer getCustomer() throws RuntimeException;

	@Override
	String toString();
}
