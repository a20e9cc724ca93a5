package com.rb.util.core;

import com.rb.util.core.JSONBuilder.Enc;
import com.rb.util.core.JSONBuilder.Type;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.interfaces.IEntity;
import com.rb.util.system.config.PropertyType;
import com.rb.util.system.config.SharedPropKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// represents one entity within our system
public final class SystemConfigurationChange implements IEntity {
	/**
	 * Both maps are keyed by property name, and addChange always writes the same key to each. So
	 * every key here also has an entry in m_newValues, and a repeated property overwrites its
	 * earlier pair.
	 */
	private HashMap<String, String>	m_oldValues = new HashMap<String, String>();
	private HashMap<String, String>	m_newValues = new HashMap<String, String>();

	public void addChange(String property, String oldValue, String newValue)
	{
		m_oldValues.put(property, oldValue);
		m_newValues.put(property, newValue);
	}
	
	// IEntity interface methods
	public final long getId() { return 359L; }
	/**
	 * These are fixed values: every instance reports the same id and hash key, customer id 1, and
	 * no customer object.
	 */
	public final Long getHashKey() { return 359L; }
	public final long getCustomerId() { return 1L; }
	public final ICustomer getCustomer() { return null; }

	// get the details as a string.
	public final String getAuditTrailText(String title)
	{	
		JSONBuilder builder = JSONBuilder.builder(512, true, Type.OBJECT);
		builder.pair("title", title, Enc.VALUE);
		builder.key("data").begin(Type.ARRAY);
		
	    // Iteration follows HashMap order, so the order of entries in "data" is not fixed.
	    for (Map.Entry<String, String> property: m_oldValues.entrySet()) {
	    	String propertyKey = property.getKey();
	    	// get old and new values
	    	String oldValue = property.getValue();
	    	String newValue =  m_newValues.get(propertyKey);
	    	
	    	// check if these two are equal, if so, then do nothing
	    	if (CommonUtil.equals(oldValue, newValue))
	    		continue;
	    	
	    	builder.begin(Type.OBJECT);
			builder.pair("key", propertyKey, Enc.VALUE);
			// check if it's a password, if so, just put asterisk
			SharedPropKey sharedPropKey = null;
			try {
				// valueOf throws for names that are not SharedPropKey constants, which leaves
				// sharedPropKey null.
				sharedPropKey = SharedPropKey.valueOf(propertyKey);
			} catch (IllegalArgumentException e) {
				// ignore
			}
			if (sharedPropKey == null) {
				builder.end();
				continue;
			}
			// put old and new values
			if (sharedPropKey.getType() == PropertyType.password) {
				// Password-typed properties are masked in both old and new, so the audit text
				// never carries their values.
				builder.pair("old", "********", Enc.VALUE);
				builder.pair("new", "********", Enc.VALUE);
			} else {
				builder.pair("old", oldValue, Enc.VALUE);
				builder.pair("new", newValue, Enc.VALUE);
			}
			builder.end();
	    }
	    return builder.build();
	}

	/**
	 * Same layout as getAuditTrailText, but every changed value is written as is, with no
	 * SharedPropKey lookup or masking.
	 */
	public final String getAuditTrailChangesText(String title)
	{	
		JSONBuilder builder = JSONBuilder.builder(512, true, Type.OBJECT);
		builder.pair("title", title, Enc.VALUE);
		builder.key("data").begin(Type.ARRAY);
		
	    for (Map.Entry<String, String> property: m_oldValues.entrySet()) {
	    	String propertyKey = property.getKey();
	    	// get old and new values
	    	String oldValue = property.getValue();
	    	String newValue =  m_newValues.get(propertyKey);
	    	
	    	// check if these two are equal, if so, then do nothing
	    	if (CommonUtil.equals(oldValue, newValue))
	    		continue;
	    	
	    	builder.begin(Type.OBJECT);
			builder.pair("key", propertyKey, Enc.VALUE);
			
			// put old and new values
		    builder.pair("old", oldValue, Enc.VALUE);
			builder.pair("new", newValue, Enc.VALUE);

			builder.end();
	    }
	    return builder.build();
	}

	/**
	 * Returns the live key view of m_oldValues, not a copy.
	 */
	public Set<String> getUpdatedProperties() {
		return m_oldValues.keySet();
	}
}
