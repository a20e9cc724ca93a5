/*
 * Sends plain-text mail through SMTP settings read from SharedProps, mostly emergency reports.
 * sendException turns a throwable's stack trace into a body and builds a customer-based subject,
 * then passes both to sendEmergencyMessage. That method drops a subject equal to the last one sent
 * and writes to the system log instead when logging is blocked. sendMessage prefixes the host name
 * and sendLicenseError does not. Both end in sendMessageHelper, which sends through a session from
 * getEmergencySession, or prints to standard output when sending is off.
 */
package com.rb.util.system;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.DateUtil;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.remote.MasterProxy;
import com.rb.util.system.license.LicenseManager;
import com.rb.util.web.HtmlUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class SimpleMailer
{
    /**
     * Subject of the last emergency mail; a second mail with the same subject right after it is
     * dropped.
     */
    private static String m_lastEmergencySubject;

    public static void sendException(ICustomer cust,String header,Throwable ex)
    {
        try
        {
            StringWriter sw=new StringWriter();
            PrintWriter pw=new PrintWriter(sw);
            ex.printStackTrace(pw);
            sw.close();
            String body=HtmlUtil.forHtmlDecode(header)+"\n\n\n"+sw.toString();
            String exName=CommonUtil.getShortClassName(ex);
            // With a customer the subject reads "name (ID=id) on server: exName"; with a null
            // customer it begins with ": ".
            String subject=(cust!=null?HtmlUtil.forHtmlDecode(cust.toString())+" (ID="+cust.getId() + ") on " + HtmlUtil.forHtmlDecode(cust.getServerName()) : "")+": "+HtmlUtil.forHtmlDecode(exName);
            sendEmergencyMessage(subject, body);
        }
        catch(Exception e)
        {
            // The original throwable is logged, not the error raised while building the mail.
            Log.log(null, "Error sending exception:", ex);
        }
    }

    public static void sendEmergencyMessage(String subject, String body)
    {
        if (CommonUtil.equals(subject, m_lastEmergencySubject))
            return;

        // skip sending if log is blocked, write to the system log instead
        if (Log.isLogBlocked())
        {
            Log.logToSystem("\n" + subject + "\n==============\n" + body);
            return;
        }
        
        String emergencyAddr=HtmlUtil.forHtmlDecode(SharedProps.getEmergencyAddr());
        Log.log(null,"Emergency mail to "+emergencyAddr+" : "+subject, Log.LOG_IMPORTANT);
        sendMessage(emergencyAddr,subject,body);
        // Recorded after the attempt even if the send failed, because sendMessageHelper catches
        // its own errors.
        m_lastEmergencySubject=subject;
    }

    public static void sendMessage(String addrTo,String subject,String body)
    {
    		String newSubject = appendHostName(subject);
    		sendMessageHelper(addrTo, newSubject, body);
    }
    
    public static void sendLicenseError(String addrTo,String subject,String body)
    {
    		sendMessageHelper(addrTo, subject, body);
    }
    
    private static void sendMessageHelper(String addrTo,String subject,String body)
    {
        // Mail goes out only when sending is not skipped, the node is not in local mode and an
        // address exists; otherwise the message is printed instead.
        if (!SharedProps.skipSendingEmails() && !MasterProxy.isLocalMode() && addrTo!=null)
        {
            try
            {
                Session session=getEmergencySession();
                MimeMessage msg=new MimeMessage(session);
                msg.setSentDate(DateUtil.today());
                // The recipient address is also used as the sender.
                msg.setFrom(new InternetAddress(HtmlUtil.forHtmlDecode(addrTo)));
                // parse accepts a comma-separated list, so addrTo may name several recipients.
                msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(HtmlUtil.forHtmlDecode(addrTo),false));
                msg.setSubject(HtmlUtil.forHtmlDecode(subject));
                msg.setText(body);
                Transport.send(msg);
            }
            catch(Exception ex)
            {
            	   if(body == null)
            		   Log.log("Body of email is null");
            	
                Log.log(null,"Error sending email: from/to "+addrTo,ex);
            }
        }
        else
        {
            System.out.println("===>>> Send emergency email:\n"+subject+"\n"+body);
        }
    }

    public static Properties getSMTPProperties(String mailHost, int mailPort, EmailSecureConnectionMethod useSSL, boolean useAuth, String mailUser)
    {
        Properties props=new Properties();
        props.put("mail.smtp.user", mailUser);
        props.put("mail.smtp.host", mailHost);
        props.put("mail.smtp.port", Integer.toString(mailPort));
        props.put("mail.transport.protocol", "smtp");

        // connection and read timeouts
        props.put("mail.smtp.connectiontimeout", Long.toString(SharedProps.getMailTimeoutSec()));
        props.put("mail.smtp.timeout",           Long.toString(SharedProps.getMailTimeoutSec()));

        if (useAuth)
        {
            props.put("mail.smtp.auth", "true");
        }
        
        // SSL turns on ssl.enable, which encrypts from the start of the connection, and TLS turns
        // on starttls.enable, which upgrades a plain connection; any other method adds neither.
        if (EmailSecureConnectionMethod.SSL == useSSL)
        {
            props.put("mail.smtp.ssl.enable", "true");
    	    	@SuppressWarnings("unused")
			SecurityManager sm = System.getSecurityManager();
        }
        else if (EmailSecureConnectionMethod.TLS == useSSL)
        {
            props.put("mail.smtp.starttls.enable", "true");
        		@SuppressWarnings("unused")
			SecurityManager sm = System.getSecurityManager();
        }

        return props;
    }

    public static String appendHostName(String subject)
    {    		
		// A subject "Down" becomes "[host]  : Down", with two spaces before the colon.
		return "["+LicenseManager.getHostName()+"]  : "+subject;
    }
    
    private static Session getEmergencySession() throws Exception
    {
        String mailHost = SharedProps.getmailHost();
        int mailPort = SharedProps.getmailPort();
        EmailSecureConnectionMethod emailSecureConnMethod = SharedProps.getEmailSecureConnMethod();
        String mailUser = SharedProps.getmailUser("autosend");
        String password = SharedProps.getMailPassword();
        
        // Authentication depends only on whether a password is configured; a null password means
        // no authenticator and no mail.smtp.auth.
        boolean useAuth=password!=null;

        Properties props=getSMTPProperties(mailHost, mailPort, emailSecureConnMethod,  useAuth, mailUser);

        Authenticator auth=useAuth?new PasswordHolder(mailUser, password):null;
        Session session=Session.getInstance(props, auth);
        if (session==null)
            throw new Exception("Cannot obtain email session");

        return session;
    }
}
