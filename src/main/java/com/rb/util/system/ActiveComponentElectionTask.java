/*
 * Sends one commenceActiveComponentElection request to a component URL when run: it builds the
 * remote-call parameters, sends a token-bearing GET inside a RetryTask and checks the reply for an
 * error.
 */
package com.rb.util.system;

import com.rb.util.core.Log;
import com.rb.util.core.RetryTask;
import com.rb.util.formats.HTTPClient;
import com.rb.util.remote.RemoteUtil;

import java.util.Map;

/**
 * A task that tells a component to commence (re)election of the active component
 */
public final class ActiveComponentElectionTask implements Runnable
{
  private final String m_componentURL;

  public ActiveComponentElectionTask(String componentURL)
  {
    this.m_componentURL = componentURL;
  }

  @Override
  public void run()
  {
    try
    {
        final Map<String, String> params = RemoteUtil.getParams("commenceActiveComponentElection", -1L);
        RetryTask<String> task = new RetryTask<String>()
       {
         @Override
         public String doTask() throws Exception
         {
           String response = HTTPClient.sendRequestWithToken("GET", m_componentURL, params);
           // Reached only once the send returns without throwing.
           stopRetry();       
           return response;
         }
       };
       String response = task.run();
       RemoteUtil.checkError(response);
      
    }
    catch (Exception e)
    {
      // Failures are logged and not rethrown, so the calling thread carries on.
      Log.log(null, "Error while commencing active component election on "+m_componentURL, e);
    }
	
  }
}
