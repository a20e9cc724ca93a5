/*
 * Holds one cloud-services account as a bean that Jackson 1.x fills and reads through its getter
 * and setter pairs. Its five Date fields are written by JsonDateSerializer and read by
 * JsonDateDeSerializer, which parses text in the yyyy-MM-dd HH:mm:ss pattern and leaves null for
 * text that does not match. Keys missing from the JSON keep the Java defaults: 0 for the two long
 * ids, false for autoProvision, and null for the rest, except language and timeZoneId, which are
 * preset. GetAccountsResponse carries an array of these objects.
 */
package com.rb.util.progress.cs;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/** The Account class represents an account of the cloud services (CS),
 * mapped to and from JSON.
 */
@JsonSerialize
public class Account {

		/**
		 * A primitive long, so an account whose JSON has no accountId reads as 0, and 0 cannot be
		 * told apart from a missing id.
		 */
		private long accountId;
	    private String progressId;
	    private String firstName;
	    private String lastName;
	    private String emailAddress;
	    private String tenantName;
	    private String loginName;
	    private String altEmailAddress;
	    /**
	     * Preset so that an Account built in code, or read from JSON without this key, still has a
	     * language; an explicit JSON null calls the setter and replaces it with null.
	     */
	    private String language = "en_US";
	    /**
	     * Preset to GMT on the same terms as language; the date fields do not use it, because
	     * JsonDateDeSerializer parses in the JVM default time zone.
	     */
	    private String timeZoneId = "GMT";

	    // Account Creation Information
	    private String userCreationIp;
	    private String openId;
	    /**
	     * Text that does not fit the pattern, such as 05/03/2014, becomes null here instead of
	     * failing the whole account.
	     */
	    @JsonSerialize(using = JsonDateSerializer.class)
	    @JsonDeserialize(using = JsonDateDeSerializer.class)
	    private Date userCreationDate;
	    
	    /**
	     * Uses the same date mapping as userCreationDate.
	     */
	    @JsonSerialize(using = JsonDateSerializer.class)
	    @JsonDeserialize(using = JsonDateDeSerializer.class)	    
	    private Date lastModifiedDate;
	    
	    private String progressCustomerNumber;
	    private String accountType;

	    private String eval;
	    /**
	     * Uses the same date mapping as userCreationDate, so a bad value is null, not an error.
	     */
	    @JsonSerialize(using = JsonDateSerializer.class)
	    @JsonDeserialize(using = JsonDateDeSerializer.class)	    
	    private Date accountCreationDate;
	    private String planName;
	    /**
	     * Uses the same date mapping; null whenever the JSON omits the value or it fails to parse.
	     */
	    @JsonSerialize(using = JsonDateSerializer.class)
	    @JsonDeserialize(using = JsonDateDeSerializer.class)	    
	    private Date evalExpiryDate;
	    /**
	     * Uses the same date mapping; like the other dates, a null here may mean either absent or
	     * unparsable.
	     */
	    @JsonSerialize(using = JsonDateSerializer.class)
	    @JsonDeserialize(using = JsonDateDeSerializer.class)	    
	    private Date evalToPaidConversionDate;
	    
	    private String accountStatus;
	    
	    /**
	     * A primitive long like accountId, so it is 0 when the JSON has no parent.
	     */
	    private long parentId;
	    
	    //Billing Information
	    private String billingId;
	    
	    private String billingStatus;
	    
	    //Account provisioner
	    private boolean autoProvision;
	    
	    /**
	     * The array reference is stored and returned as given, so a caller that changes its
	     * elements after setAdditionalFields or getAdditionalFields changes this account too.
	     */
	    private CSProperty[] additionalFields;

	


		public CSProperty[] getAdditionalFields() {
			return additionalFields;
		}

		public void setAdditionalFields(CSProperty[] additionalFields) {
			this.additionalFields = additionalFields;
		}

		public long getAccountId() {
			return accountId;
		}

		public void setAccountId(long accountId) {
			this.accountId = accountId;
		}

		public String getProgressId() {
			return progressId;
		}

		public void setProgressId(String progressId) {
			this.progressId = progressId;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}

		public String getTenantName() {
			return tenantName;
		}

		public void setTenantName(String tenantName) {
			this.tenantName = tenantName;
		}

		public String getLoginName() {
			return loginName;
		}

		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}

		public String getAltEmailAddress() {
			return altEmailAddress;
		}

		public void setAltEmailAddress(String altEmailAddress) {
			this.altEmailAddress = altEmailAddress;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public String getTimeZoneId() {
			return timeZoneId;
		}

		public void setTimeZoneId(String timeZoneId) {
			this.timeZoneId = timeZoneId;
		}

		public String getUserCreationIp() {
			return userCreationIp;
		}

		public void setUserCreationIp(String userCreationIp) {
			this.userCreationIp = userCreationIp;
		}

		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}

		public Date getUserCreationDate() {
			return userCreationDate;
		}

		public void setUserCreationDate(Date userCreationDate) {
			this.userCreationDate = userCreationDate;
		}

		public Date getLastModifiedDate() {
			return lastModifiedDate;
		}

		public void setLastModifiedDate(Date lastModifiedDate) {
			this.lastModifiedDate = lastModifiedDate;
		}

		public String getProgressCustomerNumber() {
			return progressCustomerNumber;
		}

		public void setProgressCustomerNumber(String progressCustomerNumber) {
			this.progressCustomerNumber = progressCustomerNumber;
		}

		public String getAccountType() {
			return accountType;
		}

		public void setAccountType(String accountType) {
			this.accountType = accountType;
		}

		public String getEval() {
			return eval;
		}

		public void setEval(String eval) {
			this.eval = eval;
		}

		public Date getAccountCreationDate() {
			return accountCreationDate;
		}

		public void setAccountCreationDate(Date accountCreationDate) {
			this.accountCreationDate = accountCreationDate;
		}

		public String getPlanName() {
			return planName;
		}

		public void setPlanName(String planName) {
			this.planName = planName;
		}

		public Date getEvalExpiryDate() {
			return evalExpiryDate;
		}

		public void setEvalExpiryDate(Date evalExpiryDate) {
			this.evalExpiryDate = evalExpiryDate;
		}

		public Date getEvalToPaidConversionDate() {
			return evalToPaidConversionDate;
		}

		public void setEvalToPaidConversionDate(Date evalToPaidConversionDate) {
			this.evalToPaidConversionDate = evalToPaidConversionDate;
		}

		public String getAccountStatus() {
			return accountStatus;
		}

		public void setAccountStatus(String accountStatus) {
			this.accountStatus = accountStatus;
		}

		public long getParentId() {
			return parentId;
		}

		public void setParentId(long parentId) {
			this.parentId = parentId;
		}

		public String getBillingId() {
			return billingId;
		}

		public void setBillingId(String billingId) {
			this.billingId = billingId;
		}

		public String getBillingStatus() {
			return billingStatus;
		}

		public void setBillingStatus(String billingStatus) {
			this.billingStatus = billingStatus;
		}

		/**
		 * Jackson 1.x picks up the is-prefixed getter as the autoProvision property; it stays
		 * false when the key is absent.
		 */
		public boolean isAutoProvision() {
			return autoProvision;
		}

		public void setAutoProvision(boolean autoProvision) {
			this.autoProvision = autoProvision;
		}

		@Override
		public String toString() {
			// Joins every field except additionalFields, printing null fields as null and dates
			// through Date.toString rather than the JSON pattern.
			return "Account [accountId=" + accountId + ", progressId="
					+ progressId + ", firstName=" + firstName + ", lastName="
					+ lastName + ", emailAddress=" + emailAddress
					+ ", tenantName=" + tenantName + ", loginName=" + loginName
					+ ", altEmailAddress=" + altEmailAddress + ", language="
					+ language + ", timeZoneId=" + timeZoneId
					+ ", userCreationIp=" + userCreationIp + ", openId="
					+ openId + ", userCreationDate=" + userCreationDate
					+ ", lastModifiedDate=" + lastModifiedDate
					+ ", progressCustomerNumber=" + progressCustomerNumber
					+ ", accountType=" + accountType + ", eval=" + eval
					+ ", accountCreationDate=" + accountCreationDate + ", planName="
					+ planName + ", evalExpiryDate=" + evalExpiryDate
					+ ", evalToPaidConversionDate=" + evalToPaidConversionDate
					+ ", accountStatus=" + accountStatus + ", parentId="
					+ parentId + ", billingId=" + billingId + ", billingStatus="
					+ billingStatus + ", shippingAddress="
					+ ", autoProvision=" + autoProvision + "]";
		}


}
