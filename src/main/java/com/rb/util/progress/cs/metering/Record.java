/*
 * Holds one usage entry for one account, with a usage type and unit count plus optional billing
 * fields, in a shape Jackson can map through its bean getters and setters. The constructor fills
 * customer id, account id, type and units, and the other fields stay null until their setters run.
 * toString prints a one-line summary, which MeteringRecords uses when it joins its entries.
 */
package com.rb.util.progress.cs.metering;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The customer id has no getter, so it never appears in output; naming it here makes Jackson skip
 * a custId key on input instead of treating it as unknown.
 */
@JsonIgnoreProperties("custId")
public class Record {
    
    /**
     * Positional arguments map to custId, accountId, usageType and usageUnits; %.1f rounds units
     * to one decimal, e.g. 3.14 prints as 3.1, and a null accountId or usageUnits prints as null.
     */
    private static final String FORMAT = "[Customer Id: %1$d, CS accountId: %2$d, usageType: %3$s, usageUnits: %4$.1f]";
    private Long accountId;
    private String usageType;
    private Double usageUnits;
    private String clientRecordId;
    private String usageDate;
    private Double billableUnits;
    private String comments;
    private String excludeFromBilling;
    /**
     * Primitive, so it defaults to 0; only the constructor sets it, and only toString reads it.
     */
    private long custId;

    
    /**
     * csAccountId is boxed into the Long accountId, and usageUnits is kept as given, including
     * null.
     */
    public Record(long custId, long csAccountId, String usageType, Double usageUnits) {
    	accountId = csAccountId;
        this.usageType = usageType;
        this.usageUnits = usageUnits;
        this.custId = custId;
    }

    /**
     * 
     * @return
     *     The accountId
     */
    public Long getAccountId() {
        return accountId;
    }

    /**
     * 
     * @param accountId
     *     The accountId
     */
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * 
     * @return
     *     The usageType
     */
    public String getUsageType() {
        return usageType;
    }

    /**
     * 
     * @param usageType
     *     The usageType
     */
    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    /**
     * 
     * @return
     *     The usageUnits
     */
    public Double getUsageUnits() {
        return usageUnits;
    }

    /**
     * 
     * @param usageUnits
     *     The usageUnits
     */
    public void setUsageUnits(Double usageUnits) {
        this.usageUnits = usageUnits;
    }

    /**
     * 
     * @return
     *     The clientRecordId
     */
    public String getClientRecordId() {
        return clientRecordId;
    }

    /**
     * 
     * @param clientRecordId
     *     The clientRecordId
     */
    public void setClientRecordId(String clientRecordId) {
        this.clientRecordId = clientRecordId;
    }

    /**
     * 
     * @return
     *     The usageDate
     */
    public String getUsageDate() {
        return usageDate;
    }

    /**
     * 
     * @param usageDate
     *     The usageDate
     */
    public void setUsageDate(String usageDate) {
        this.usageDate = usageDate;
    }

    /**
     * 
     * @return
     *     The billableUnits
     */
    public Double getBillableUnits() {
        return billableUnits;
    }

    /**
     * 
     * @param billableUnits
     *     The billableUnits
     */
    public void setBillableUnits(Double billableUnits) {
        this.billableUnits = billableUnits;
    }

    /**
     * 
     * @return
     *     The comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * 
     * @param comments
     *     The comments
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * 
     * @return
     *     The excludeFromBilling
     */
    public String getExcludeFromBilling() {
        return excludeFromBilling;
    }

    /**
     * 
     * @param excludeFromBilling
     *     The excludeFromBilling
     */
    public void setExcludeFromBilling(String excludeFromBilling) {
        this.excludeFromBilling = excludeFromBilling;
    }

    @Override
    public String toString() {
        return String.format(FORMAT, custId, accountId, usageType, usageUnits);
    }    
}
