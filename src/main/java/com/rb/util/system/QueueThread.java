/*
 * Runs queued jobs one at a time on a named background task. Callers push jobs with addJob, and
 * doJob drains the deque from its front. The job being run is kept in m_currentJob, so counts,
 * customer lookups and status XML include it along with the waiting jobs.
 */
package com.rb.util.system;

import com.rb.util.concurrent.RBAsyncTask;
import com.rb.util.core.Log;
import com.rb.util.interfaces.IXmlable;
import com.rb.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class QueueThread extends RBAsyncTask
{
	/**
	 * The thread-safe deque lets callers add jobs while doJob polls. Adding with asFirst puts a
	 * job ahead of every waiting job.
	 */
	protected final LinkedBlockingDeque<IQueuedJob> m_queue = new LinkedBlockingDeque<>();
	protected volatile IQueuedJob m_currentJob;

	public QueueThread(String name)
	{
		super(name);
	}

	public void addJob(IQueuedJob job, boolean asFirst)
	{
		try
		{
			if (job != null)
			{
				if (asFirst)
				{
					m_queue.addFirst(job);
				}
				else
				{
					m_queue.offer(job);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void clear()
	{
		m_queue.clear();
	}

	/**
	 * The running job is checked first, then the waiting jobs in queue order, and the first job
	 * whose customer id matches is returned. When nothing matches, the result is null.
	 */
	public IQueuedJob getJob(long custId)
	{
		if ((m_currentJob != null) && (m_currentJob.getCustomerId() == custId))
		{
			return m_currentJob;
		}

		Iterator<IQueuedJob> iter = m_queue.iterator();
		while (iter.hasNext())
		{
			IQueuedJob job = iter.next();
			if (job.getCustomerId() == custId)
			{
				return job;
			}
		}
		return null;
	}

	public String getStatusXML()
	{
		if (getJobsCount() == 0)
		{
			return "";
		}
		try
		{
			List<IQueuedJob> l = new ArrayList<IQueuedJob>();
			if (m_currentJob != null)
			{
				l.add(m_currentJob);
			}

			synchronized (m_queue)
			{
				for(IQueuedJob job : m_queue){
					l.add(job);
				}
			}

			StringBuilder buff = new StringBuilder("<Jobs ");
			XmlUtil.appendAttribute(buff, "count", l.size());
			buff.append('>');
			// The count attribute is written before the list is truncated. For example, 70 jobs
			// give count="70" but only 50 job elements.
			if (l.size() > 50)
				l = l.subList(0, 50); //limit xml to the 50 first

			for (IQueuedJob job : l)
			{
				appendJobXML(buff, job);
			}
			buff.append("</Jobs>");
			return buff.toString();
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
	}

	public String getStatusXML(long custId)
	{
		if ((m_queue.size() == 0) && (m_currentJob == null))
		{
			return "";
		}
		try
		{
			StringBuilder buff = new StringBuilder("<Jobs ");
			// A running job for this customer counts as 1, and each matching waiting job adds 1.
			int count = ((m_currentJob != null) && (m_currentJob.getCustomerId() == custId)) ? 1 : 0;
			for (IQueuedJob job : m_queue)
			{
				if (job.getCustomerId() == custId)
				{
					count++;
				}
			}
			XmlUtil.appendAttribute(buff, "count", count);
			buff.append('>');

			if ((m_currentJob != null) && (m_currentJob.getCustomerId() == custId))
			{
				appendJobXML(buff, m_currentJob);
			}

			Iterator<IQueuedJob> iter = m_queue.iterator();
			while (iter.hasNext())
			{
				IQueuedJob job = iter.next();
				if (job.getCustomerId() == custId)
				{
					appendJobXML(buff, job);
				}
			}
			buff.append("</Jobs>");
			return buff.toString();
		}
		catch (Exception ex)
		{
			return ex.getMessage();
		}
	}

	private void appendJobXML(StringBuilder buff, IQueuedJob job) throws Exception
	{
		// A job that does not implement IXmlable is still counted but adds no element.
		if (job instanceof IXmlable)
		{
			((IXmlable) job).toXML(buff);
		}
	}

	public int getJobsCount()
	{
		synchronized (m_queue)
		{
			return m_queue.size() + (m_currentJob == null ? 0 : 1);
		}
	}

	@Override
	public void doJob(boolean isFirst) throws InterruptedException
	{		
		checkIfInterrupted();
		try
		{
			while (!m_queue.isEmpty())
			{
				checkIfInterrupted();
				// The deque may be emptied by clear() between isEmpty and pollFirst, so pollFirst
				// can return null, and the null check below skips that case.
				m_currentJob = m_queue.pollFirst();
				if (m_currentJob != null)
				{
					m_currentJob.doJob();
					m_currentJob = null;
				}
			}
		}
		catch (InterruptedException ie)
		{
			throw ie;
		}
		catch (Throwable ex)
		{
			// Any failure other than an interrupt is logged and ends this drain, and the jobs
			// still waiting stay in the queue.
			Log.log(null, getTaskName(), ex);
		}
		finally
		{
			// The running job is cleared even when it throws, so later counts and status output no
			// longer report it.
			m_currentJob = null;
		}
	}

}
