package com.rb.util.interfaces;

import java.util.Date;

/**
 * Defines the contract to access preferences from user, or customer, etc.
 */
public interface IPreferences {

    /**
     * Names of the two preference domains, user and customer.
     */
    public static final String PREF_DOMAIN_USER     = "userPref";
    public static final String PREF_DOMAIN_CUSTOMER = "custPref";

    /* Possible fallback actions when getting a preference:
     */
    public static final byte FALLBACK_TO_CUSTOMER = 0x01;
    /**
     * Values for the trailing byte argument of the overloads below; the forms without it leave the
     * fallback to the implementation.
     */
    public static final byte FALLBACK_NO          = 0x02;

    /**
     * Each getter has a plain form and one with a fallback byte.
     */
    public boolean getBool(String keyName, boolean defaultVal);
    public boolean getBool(String keyName, boolean defaultVal, byte moreOptions);

    public int getInt(String keyName, int defaultVal);
    public int getInt(String keyName, int defaultVal, byte moreOptions);

    public double getDouble(String keyName, double defaultVal);
    public double getDouble(String keyName, double defaultVal, byte moreOptions);

    public long getLong(String keyName, long defaultVal);
    public long getLong(String keyName, long defaultVal, byte moreOptions);

    public String getString(String keyName, String defaultVal);
    public String getString(String keyName, String defaultVal, byte moreOptions);

    public Date getDate(String keyName, Date defaultVal);
    public Date getDate(String keyName, Date defaultVal, byte moreOptions);

    /**
     * No default value is taken, unlike the other getters.
     */
    public String getEncrypted(String keyName);
    public String getEncrypted(String keyName, byte moreOptions) ;

    /**
     * setEnum stores the constant's name, so renaming an enum constant leaves stored values that
     * no longer match.
     */
    public <T extends Enum<?>> T getEnum(String keyName, Class<T> enumClass, T defaultVal) ;
    public <T extends Enum<?>> T getEnum(String keyName, Class<T> enumClass, T defaultVal, byte moreOptions);

    public boolean[] getBoolArr(String keyName, boolean[] defaultVal);
    public boolean[] getBoolArr(String keyName, boolean[] defaultVal, byte moreOptions);

    public int[] getIntArr(String keyName, int[] defaultVal);
    public int[] getIntArr(String keyName, int[] defaultVal, byte moreOptions);

    public double[] getDoubleArr(String keyName, double[] defaultVal);
    public double[] getDoubleArr(String keyName, double[] defaultVal, byte moreOptions);

    public long[] getLongArr(String keyName, long[] defaultVal);
    public long[] getLongArr(String keyName, long[] defaultVal, byte moreOptions);

    public String[] getStringArr(String keyName, String[] defaultVal);
    public String[] getStringArr(String keyName, String[] defaultVal, byte moreOptions);

    /**
     * Takes JSON string, checks whether it is valid JSON, and sets preference to it
     */
    public void setJson(String keyName, String jsonStr) throws Exception;

    /**
     * Sets string (must be encrypted as soon as it is stored)
     */
    public void setEncrypted(String keyName, String value) throws Exception;

    /**
     * Setters are separate from save(), which writes to the underlying storage.
     */
    public void setBool(String keyName, boolean val);
    public void setString(String keyName, String val);
    public void setInt(String keyName, int val);
    public void setLong(String keyName, long val);
    public void setDouble(String keyName, double val);
    public void setBinary(String keyName, byte[] val);

    /**
     * Saves enum value's name
     * @param keyName The preference name
     * @param val The contained enum value
     */
    public void setEnum(String keyName, Enum<?> val);

    public void setBoolArr(String keyName, boolean[] val);
    public void setIntArr(String keyName, int[] val);
    public void setLongArr(String keyName, long[] val);
    public void setDoubleArr(String keyName, double[] val);
    public void setStringArr(String keyName, String[] val);

    /**
     * @return A JSON string with every preference represented as a <code>key/value</code> pair
     */
    public String toString();

    /**
     * Returns customer id of preference object record
     */
    public long getCustId();

    /**
     * Returns user id of preference object record
     */
    public long getUserId();

    /**
     * Saves preferences into the underlying storage
     * @throws Exception if something goes wrong
     */
    public void save() throws Exception;

    /**
     * Deletes preferences that describe this object from the underlying storage
     * @throws Exception if something goes wrong
     */
    public void delete() throws Exception;

    /**
     * Indicates if preference exists (does not use fallback)
     * @param keyName The preference name
     * @return <code>true</code> if it exists
     */
    public boolean has(String keyName);

    /**
     * Adds the fallback byte; has(keyName) alone does not use fallback.
     */
    public boolean has(String keyName, byte fallback);

    /**
     * Removes given entry
     * @param keyName The preference name
     */
    public void remove(String keyName);

    public void removeAll();

    /**
     * @return <code>true</code> if there are no preferences
     */
    public boolean isEmpty();

    /**
     * Flavor of setString that passes the value through an irreversible encryption algorithm
     * @param keyName The preference name
     * @param val The value to be encrypted
     */
    public void setHashed(String keyName, String val) throws Exception;
}
