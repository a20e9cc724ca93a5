/*
 * Writes messages to one log4j logger per name, each with its own file under ../logs rolled hourly
 * by the date pattern. A logger is configured on first use and cached in a static map.
 */
package com.rb.util.system;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

public class ServerLog 
{
    private final static Map<String,Logger> loggers=new HashMap<String,Logger>();
    Logger logger=null;
    private static Priority priority=Level.INFO;
      
    public static void log(String logName,String message) 
    {
        Logger logger;
        // Lookup and creation happen under the map lock so two threads cannot configure the same
        // name at once; the logging call itself runs outside the lock.
        synchronized(loggers)
        {
        logger=loggers.get(logName);
        //create a new logger if not found
        if(logger==null)
        {
            logger=Logger.getLogger(logName);
            try
            {
            	Appender appender=new DailyRollingFileAppender(new PatternLayout(),"../logs/"+logName+".log","'.'yyyy-MM-dd-HH");
                // Clearing appenders and turning additivity off keep these messages only in this
                // file and out of parent loggers.
                logger.removeAllAppenders();
                logger.addAppender(appender);
                logger.setAdditivity(false);
                loggers.put(logName, logger);
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
                // On failure the message is dropped and nothing is cached, so the next call for
                // this name tries again.
                return;
             }
         }
        }
         logger.log(priority,message);
    }
}
