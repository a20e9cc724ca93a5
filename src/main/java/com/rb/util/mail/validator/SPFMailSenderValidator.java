/*
 * Checks a mail sender with SPF through the jSPF library and turns the outcome into a
 * ValidationResult. validate resolves the connecting host to an IP address and runs the check on
 * the sender address and domain, using one shared DefaultSPF. It then maps the SPF result string
 * to PASS or FAIL and keeps the raw string as the specific status. Any explanation text is kept as
 * the message and also HTML-encoded for display. The validator keeps no per-call state, so reset
 * does nothing.
 */
package com.rb.util.mail.validator;

import com.rb.util.core.CommonUtil;
import com.rb.util.web.HtmlUtil;
import com.rb.util.mail.validator.IMailSenderValidator.ValidationResult.STATUS;

import java.util.Locale;

import org.apache.james.jspf.executor.SPFResult;
import org.apache.james.jspf.impl.DefaultSPF;
import org.apache.james.jspf.impl.SPF;

/**
 * Implementation of IMailSenderValidator to facilitate SPF validation at
 * run-time for incoming mail-sender addresses.
 */
public class SPFMailSenderValidator implements IMailSenderValidator
{
    /**
     * One SPF engine shared by every validator instance.
     */
    private static final SPF INSTANCE = new DefaultSPF();

    public SPFMailSenderValidator() { }
    
    @Override
    public ValidationResult validate(MailSenderDetails senderDetails) throws Exception
    {
        if (senderDetails == null)
        {
            throw new IllegalArgumentException("MailSenderDetails cannot be read");
        }

        // getHostAddress may run a DNS lookup and throw UnknownHostException before the SPF check
        // starts.
        SPFResult spfResult = INSTANCE.checkSPF(senderDetails.getHostAddress(),
                                                senderDetails.getMailSender(),
                                                senderDetails.getSenderMailDomain());
        
        return initializeValidationResult(spfResult, senderDetails);
    }

    private ValidationResult initializeValidationResult(SPFResult spfResult,
                                                        MailSenderDetails senderDetails) throws Exception
    {
        ValidationResult result;
        String spfResultStr = spfResult.getResult();
        switch (spfResultStr)
        {
            // 'neutral' and 'softfail' are treated as passing
            case "pass":
            case "neutral":
            case "softfail":
                result = new ValidationResult(STATUS.PASS);
                break;

            // A temporary error is thrown instead of returned as FAIL, so callers can tell it
            // apart from a rejected sender.
            case "temperror":
                throw new Exception("Provisionally unable to assert Mail Sender's Domain authorization. "
                                    + "This could be due to an interim DNS resolution error.");
            case "none":
            case "fail":
            case "permerror":
            // Any unrecognized result string also counts as a failure.
            default:
                result = new ValidationResult(STATUS.FAIL);
        }

        result.setSpecificStatus(spfResultStr);

        String explanation = spfResult.getExplanation();
        if (!CommonUtil.isNull(explanation))
        {
            result.setMessage(explanation);
            String htmlEncodedVal = HtmlUtil.encode(explanation);
            // The trimmed, lower-cased copy is used only to detect a URL. The link itself uses the
            // encoded original as both its target and its text.
            String scheme = explanation.trim().toLowerCase(Locale.ROOT);
            if (scheme.startsWith("http://") || scheme.startsWith("https://"))
            {
                result.setHtmlMessage("<a target='_blank' href='" + htmlEncodedVal + "'>" + htmlEncodedVal + "</a>");
            }
            else
            {
                result.setHtmlMessage(htmlEncodedVal);
            }
        }

        // Replaces the constructor's timestamp so that it marks when the check finished.
        result.setTimestamp(System.currentTimeMillis());
        result.setSenderDetails(senderDetails);

        return result;
    }

    @Override
    public void reset()
    {
        // no-op
    }
}
