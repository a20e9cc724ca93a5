/*
 * Exercises the concurrency helpers: a fixed pool that repeats a task and refuses work after
 * shutdown, a one-off async run, a retrying task whose waits double, and a job queue. The queue
 * tests put Job objects into a QueueThread and inspect its XML status. They then call run() on the
 * test thread, which drains the queue before returning, so the shared done list can be checked
 * directly afterwards.
 */
package com.rb.util.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rb.util.core.RetryTask;
import com.rb.util.interfaces.IXmlable;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.system.IQueuedJob;
import com.rb.util.system.QueueThread;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.junit.jupiter.api.Test;

/** N12: thread pools, async tasks, retries and the job queue. */
class PoolsAndQueuesTest {

	@Test
	void poolRepeatsATaskAndUtilRunsOneAsync() throws Exception {
		// Two daemon worker threads named from the pattern, so a stuck task cannot keep the test
		// JVM alive.
		RBThreadPool pool = new RBThreadPool(2, new BasicThreadFactory.Builder().namingPattern("t-%d").daemon(true).build(), "t");
		CountDownLatch three = new CountDownLatch(3);
		// The latch reaches zero only after the task has run at least three times, which proves
		// repetition rather than a single run.
		pool.executeTaskRepeatedly(three::countDown, 0, 1);
		assertTrue(three.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		assertTrue(pool.isShutdown());
		// Once shut down, executeTask hands back null instead of a future.
		assertEquals(null, pool.executeTask(() -> { }));

		AtomicInteger ran = new AtomicInteger();
		// Waiting on the returned future with a timeout makes the counter check come after the
		// async run.
		ConcurrencyUtil.asyncExec(ran::incrementAndGet).get(5, TimeUnit.SECONDS);
		assertEquals(1, ran.get());
	}

	@Test
	void retryBacksOffUntilStopRetry() throws Exception {
		List<Long> at = new CopyOnWriteArrayList<>();
		// Each attempt records its start time; the first two throw, and the third calls stopRetry
		// before returning.
		RetryTask<String> task = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				at.add(System.nanoTime());
				if (at.size() < 3) throw new IllegalStateException("not yet");
				stopRetry();
				return "done";
			}
		};
		// With a base wait of 100 ms, the two failures are followed by waits of at least 100 and
		// then 200 ms, so the second wait is doubled.
		assertEquals("done", task.run(5, 100));
		assertEquals(3, at.size());
		// Gaps are measured with nanoTime and converted to milliseconds for the check below.
		long firstWait = TimeUnit.NANOSECONDS.toMillis(at.get(1) - at.get(0));
		long secondWait = TimeUnit.NANOSECONDS.toMillis(at.get(2) - at.get(1));
		assertTrue(firstWait >= 100 && secondWait >= 200, firstWait + " then " + secondWait);

		RetryTask<String> failing = new RetryTask<String>() {
			@Override
			public String doTask() throws Exception {
				throw new IllegalStateException("always");
			}
		};
		// When every attempt fails, the task's own exception type comes out of run.
		assertThrows(IllegalStateException.class, () -> failing.run(2, 1));
	}

	/**
	 * Records its customer id in the shared list when run, and writes a one-element XML tag for
	 * the status report.
	 */
	private static final class Job implements IQueuedJob, IXmlable {
		private final long m_custId;
		private final List<Long> m_done;

		Job(long custId, List<Long> done) {
			m_custId = custId;
			m_done = done;
		}

		@Override
		public void doJob() {
			m_done.add(m_custId);
		}

		@Override
		public long getCustomerId() {
			return m_custId;
		}

		@Override
		public ICustomer getCustomer() {
			return null;
		}

		@Override
		public void toXML(StringBuilder xml) {
			xml.append("<Job cust=\"").append(m_custId).append("\"/>");
		}
	}

	@Test
	void queueRunsJobsInOrderAndReportsThem() throws Exception {
		List<Long> done = new CopyOnWriteArrayList<>();
		QueueThread queue = new QueueThread("queue");
		queue.addJob(new Job(1, done), false);
		queue.addJob(new Job(2, done), false);
		// The true flag puts job 3 ahead of the two already queued, giving the order 3, 1, 2.
		queue.addJob(new Job(3, done), true);
		String all = queue.getStatusXML();
		assertTrue(all.contains("count=\"3\"><Job cust=\"3\"/><Job cust=\"1\"/><Job cust=\"2\"/></Jobs>"), all);
		// Passing a customer id limits the report to that customer's jobs.
		assertTrue(queue.getStatusXML(2).endsWith("\"><Job cust=\"2\"/></Jobs>"));
		queue.run();
		assertEquals(List.of(3L, 1L, 2L), done);
		assertEquals(0, queue.getJobsCount());
		// An empty queue reports an empty string, not an empty Jobs element.
		assertEquals("", queue.getStatusXML());
	}

	@Test
	void aFailedJobIsNoLongerReportedAsRunning() {
		QueueThread queue = new QueueThread("queue");
		// the job fails: it cannot add to an unmodifiable list
		queue.addJob(new Job(4, List.of()), false);
		// run must not pass on the job's UnsupportedOperationException, and the failed job must
		// drop out of both the count and the status.
		queue.run();
		assertEquals(0, queue.getJobsCount());
		assertEquals("", queue.getStatusXML());
	}
}
