/*
 * Daemon thread at lowest priority that calls doJob in a loop, each time after a sleep of at least
 * ten seconds, passing true only on the first call, until shutdown is set.
 */
package com.rb.util.system;

@Deprecated
public abstract class CleanupThread extends Thread
{
  private volatile boolean isShuttingDown;
  protected long m_delay;

  public CleanupThread(String name, long delay)
  {
    super(name);
    setPriority(Thread.MIN_PRIORITY);
    setDaemon(true);
    m_delay = Math.max(delay, 10000L);
  }

  @Override
  public void run()
  {
    boolean isFirst = true;
    while (!isShuttingDown)
    {
      try
      {
        sleep(m_delay);
      }
      catch (InterruptedException e)
      {
        // do nothing
      }
      // Skips the job when shutdown was set during the sleep.
      if (isShuttingDown)
        return;
      doJob(isFirst);
      isFirst = false;
    }
  }

  protected abstract void doJob(boolean first);

  public void shutdown()
  {
    isShuttingDown = true;
  }
}
