/*
 * Defines the contract for checking at run time whether a mail sender may send from the connecting
 * host, together with the two value types that pass through it. A caller builds a
 * MailSenderDetails from the connecting host name and the envelope sender address, then passes it
 * to validate. It gets back a ValidationResult that carries PASS or FAIL, an
 * implementation-specific status, optional messages and the same sender details. Both value types
 * write themselves to JSON with toJSON and are rebuilt with parseJSON, and the result nests the
 * sender details under its own key. A stored result can therefore be read back and matched against
 * a new request with checkIfSameMailSenderDetails.
 */
package com.rb.util.mail.validator;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.JacksonTreeModel;
import com.rb.util.core.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Interface for mail sender validators. Mail-sender Validators help perform
 * validation of a mail-sender address at run-time to prove/disprove it's
 * identity.
 * 
 * @see {@link SPFMailSenderValidator} for sample implementation
 */
public interface IMailSenderValidator
{
    /**
     * Performs a mail-sender validation check.
     * 
     * @throws IllegalArgumentException
     *             if arguments seem improper.
     * @return a non-null {@link ValidationResult}
     */
    public ValidationResult validate(MailSenderDetails senderDetails) throws Exception;

    /**
     * Performs cleanup of the Validator, re-initializing any properties
     * necessary for the next {@link #validate(MailSenderDetails)} call.
     */
    public void reset();

    /**
     * Holds the connecting host name, the envelope sender address and the sender's domain. All
     * three are non-null after construction, and equals, hashCode and toString rely on that.
     */
    public static class MailSenderDetails
    {
        /**
         * These JSON keys are shared by toJSON and parseJSON. The sender domain has no key, so
         * parsing derives it again from the address.
         */
        private static final String MAIL_FROM_KEY = "mailFrom";
        private static final String HOST_NAME_KEY = "hostName";

        /**
         * Resolved address of hostName, filled in by getHost on first use and reused after that.
         */
        private InetAddress host;
        private String mailSender;
        private String senderMailDomain;
        private String hostName;

        public MailSenderDetails(String hostName, String fromMail, String mailDomain)
        {
            // Because nulls are rejected here, a failed domain extraction in the two-argument
            // constructor shows up as this IllegalArgumentException.
            if (hostName == null || fromMail == null || mailDomain == null) { throw new IllegalArgumentException("Invalid Mail Envelope Details"); }
            this.hostName = hostName;
            this.mailSender = fromMail;
            this.senderMailDomain = mailDomain;
        }

        public MailSenderDetails(String hostName, String fromMail)
        {
            this(hostName, fromMail, extractMailDomain(fromMail));
        }

        /**
         * Resolves hostName through InetAddress on the first call and caches the result. A failed
         * lookup throws UnknownHostException and leaves host null, so the next call tries the
         * lookup again.
         */
        public InetAddress getHost() throws UnknownHostException
        {
            if (host == null)
            {
                host = InetAddress.getByName(hostName);
            }
            return host;
        }
        
        public String getHostName()
        {
            return hostName;
        }

        /**
         * Returns the textual IP address of the host, which can trigger the DNS lookup in getHost.
         */
        public String getHostAddress() throws UnknownHostException
        {
            return getHost().getHostAddress();
        }

        public String getMailSender()
        {
            return mailSender;
        }

        public String getSenderMailDomain()
        {
            return senderMailDomain;
        }

        /**
         * Two details are equal when their host name and sender address match. The sender domain
         * is ignored, so details built with different explicit domains still compare equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this) { return true; }

            boolean equals = false;
            if (obj instanceof MailSenderDetails)
            {
                MailSenderDetails other = (MailSenderDetails) obj;
                equals = this.hostName.equals(other.getHostName())
                         && this.mailSender.equals(other.getMailSender());
            }

            return equals;
        }

        /**
         * Combines the same two fields that equals uses, which keeps hash codes consistent with
         * equality.
         */
        @Override
        public int hashCode()
        {
            return 31 * this.hostName.hashCode() + this.mailSender.hashCode();
        }

        /**
         * Writes only the host name and the sender address. A domain passed to the three-argument
         * constructor is therefore lost on a round trip through parseJSON.
         */
        public String toJSON()
        {
            JSONBuilder json = JSONBuilder.builder(512, false, JSONBuilder.Type.OBJECT);
            json.pair(HOST_NAME_KEY, this.getHostName(), JSONBuilder.Enc.VALUE);
            json.pair(MAIL_FROM_KEY, this.mailSender, JSONBuilder.Enc.VALUE);
            return json.end().build();
        }

        public String toString()
        {
            StringBuilder builder = new StringBuilder(512);
            builder.append("Mail Host: ").append(this.getHostName()).append("\n");
            builder.append("Mail-Sender: ").append(this.getMailSender()).append("\n");
            builder.append("Mail Sender Domain: ").append(this.getSenderMailDomain()).append("\n");
            return builder.toString();
        }

        /**
         * lastIndexOf returns -1 when there is no '@', so index becomes 0 and the domain stays
         * null.
         */
        private static String extractMailDomain(String emailAddr)
        {
            String mailDomain = null;
            if (emailAddr != null)
            {
                int index = emailAddr.lastIndexOf('@') + 1;
                if (index > 0)
                {
                    mailDomain = emailAddr.substring(index);
                }
            }
            return mailDomain;
        }

        /**
         * Rebuilds details from toJSON output through the two-argument constructor. It returns
         * null for null input, for JSON that lacks either key, and for any parse or construction
         * error; such errors are logged, not thrown.
         */
        public static MailSenderDetails parseJSON(String jsonStr)
        {
            if (jsonStr == null) { return null; } // Early exit

            MailSenderDetails senderDetails = null;
            try
            {
                JacksonTreeModel jsonNode = new JacksonTreeModel(jsonStr);
                if (jsonNode.hasField(HOST_NAME_KEY) && jsonNode.hasField(MAIL_FROM_KEY))
                {
                    senderDetails = new MailSenderDetails(jsonNode.getString(HOST_NAME_KEY),
                                                          jsonNode.getString(MAIL_FROM_KEY));
                }
            }
            catch (Exception e)
            {
                Log.log("Error parsing IMailSenderValidator.MailSenderDetails: \n" + jsonStr, e);
            }

            return senderDetails;
        }
    }

    /**
     * Value object representing the result of a mail-sender validation. The
     * Result will have a {@link STATUS} and optionally a message explaining the
     * status. Optionally, additional status details in message form can be used
     * for display in a webpage or a UI.
     */
    public static class ValidationResult
    {
        /**
         * JSON keys written by toJSON and read back by parseJSON.
         */
        private static final String TIMESTAMP_KEY = "timestamp";
        private static final String MESSAGE_KEY = "message";
        private static final String HTML_MESSAGE_KEY = "htmlMessage";
        private static final String STATUS_KEY = "status";
        private static final String STATUS_LABEL_KEY = "statusLabel";
        private static final String SPEC_STATUS_KEY = "specificStatusKey";

        private MailSenderDetails senderDetails;
        private STATUS status;
        /**
         * Implementation-specific status detail. Only its toString form is serialized, so after
         * parseJSON it is always a String.
         */
        private Object specificStatus;
        private String message;
        private String htmlMessage;

        /**
         * toJSON stores the numeric id and getFromId reads it back, so each id has to stay unique
         * and unchanged.
         */
        public static enum STATUS
        {
            FAIL(0, "FAIL"), PASS(1, "PASS");

            private int id;
            private String label;

            private STATUS(int id, String label)
            {
                this.id = id;
                this.label = label;
            }

            public int getId()
            {
                return this.id;
            }

            public String getLabel()
            {
                return this.label;
            }

            /**
             * Scans the constants in order. An unknown id returns null, which the ValidationResult
             * constructor then rejects.
             */
            public static STATUS getFromId(int statusId)
            {
                for (STATUS status : STATUS.values())
                {
                    if (status.getId() == statusId) { return status; }
                }
                return null;
            }
        }

        private long timestamp = -1;

        /**
         * A status is required so that toJSON and toString can dereference it. The timestamp is
         * set to the current time here and can be overwritten later.
         */
        public ValidationResult(STATUS status)
        {
            if (status == null) { throw new IllegalArgumentException("Pass valid STATUS when constructing ValidationResult"); }
            this.status = status;
            this.timestamp = System.currentTimeMillis();
        }

        public STATUS getStatus()
        {
            return this.status;
        }

        public MailSenderDetails getSenderDetails()
        {
            return this.senderDetails;
        }

        public void setSenderDetails(MailSenderDetails senderDetails)
        {
            this.senderDetails = senderDetails;
        }

        public String getMessage()
        {
            return this.message;
        }

        /**
         * Values that CommonUtil.isNull rejects are ignored, and any earlier message is kept.
         */
        public void setMessage(String message)
        {
            if (!CommonUtil.isNull(message))
            {
                this.message = message;
            }
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public void setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
        }

        /**
         * Falls back to the plain message when no HTML form has been set.
         */
        public String getHtmlMessage()
        {
            return htmlMessage != null ? htmlMessage : getMessage();
        }

        public void setHtmlMessage(String htmlMessage)
        {
            this.htmlMessage = htmlMessage;
        }

        public Object getSpecificStatus()
        {
            return this.specificStatus;
        }

        public void setSpecificStatus(Object specificStatus)
        {
            this.specificStatus = specificStatus;
        }

        /**
         * Status id, label and timestamp are always written without encoding. The optional fields
         * appear only when set, and the sender details are nested as a JSON object under
         * mailEnvelopeDetails.
         */
        public String toJSON()
        {
            JSONBuilder json = JSONBuilder.builder(512, false, JSONBuilder.Type.OBJECT);
            json.pair(STATUS_KEY, this.status.getId(), JSONBuilder.Enc.NONE);
            json.pair(STATUS_LABEL_KEY, this.status.getLabel(), JSONBuilder.Enc.NONE);
            json.pair(TIMESTAMP_KEY, this.timestamp, JSONBuilder.Enc.NONE);
            if (!CommonUtil.isNull(specificStatus))
            {
                json.pair(SPEC_STATUS_KEY, this.specificStatus.toString(), JSONBuilder.Enc.VALUE);
            }

            if (!CommonUtil.isNull(message))
            {
                json.pair(MESSAGE_KEY, this.message, JSONBuilder.Enc.VALUE);
            }

            if (!CommonUtil.isNull(htmlMessage))
            {
                json.pair(HTML_MESSAGE_KEY, this.htmlMessage, JSONBuilder.Enc.VALUE);
            }

            if (this.senderDetails != null)
            {
                json.key("mailEnvelopeDetails").insertJSONAsValue(this.senderDetails.toJSON());
            }
            return json.end().build();
        }

        /**
         * Readable form for logs. It leaves out the timestamp and the HTML message.
         */
        public String toString()
        {
            StringBuilder builder = new StringBuilder(512);
            builder.append("STATUS: ").append(this.status.getLabel()).append("\n");
            if (!CommonUtil.isNull(specificStatus))
            {
                builder.append("STATUS DETAIL: ").append(this.specificStatus).append("\n");
            }
            if (!CommonUtil.isNull(message))
            {
                builder.append("REASON: ").append(this.message).append("\n");
            }
            if (this.senderDetails != null)
            {
                builder.append(this.senderDetails.toString());
            }

            return builder.toString();
        }

        /**
         * Returns null when the input is null or has no status field. An unknown status id makes
         * the constructor throw; that is caught and logged and also gives null. The timestamp from
         * the JSON replaces the one the constructor set, and nested sender details are parsed from
         * their raw JSON content.
         */
        public static ValidationResult parseJSON(String jsonStr)
        {
            if (jsonStr == null) { return null; } // Early exit

            ValidationResult result = null;
            try
            {
                JacksonTreeModel jsonNode = new JacksonTreeModel(jsonStr);
                if (jsonNode.hasField(STATUS_KEY))
                {
                    int statusId = jsonNode.getInt(STATUS_KEY);
                    result = new ValidationResult(STATUS.getFromId(statusId));
                    result.setTimestamp(jsonNode.getLong(TIMESTAMP_KEY));
                    if (jsonNode.hasField(SPEC_STATUS_KEY))
                    {
                        result.setSpecificStatus(jsonNode.getString(SPEC_STATUS_KEY));
                    }

                    if (jsonNode.hasField(MESSAGE_KEY))
                    {
                        result.setMessage(jsonNode.getString(MESSAGE_KEY));
                    }

                    if (jsonNode.hasField(HTML_MESSAGE_KEY))
                    {
                        result.setHtmlMessage(jsonNode.getString(HTML_MESSAGE_KEY));
                    }

                    if (jsonNode.hasField("mailEnvelopeDetails"))
                    {
                        result.setSenderDetails(MailSenderDetails.parseJSON(jsonNode.getContent("mailEnvelopeDetails")));
                    }
                }
            }
            catch (Exception e)
            {
                Log.log("Error parsing IMailSenderValidator.ValidationResult: \n" + jsonStr, e);
            }

            return result;
        }

        /**
         * Returns false when no sender details are attached. Otherwise it uses
         * MailSenderDetails.equals, so only the host name and sender address are compared.
         */
        public boolean checkIfSameMailSenderDetails(MailSenderDetails senderDetails)
        {
            return this.senderDetails != null && this.senderDetails.equals(senderDetails);
        }
    }
}
