package com.rb.util.engine.services.cache.compselector;

import com.hazelcast.map.AbstractEntryProcessor;

import java.util.Map;

/**
 * Entry processor for updating Map {cmp_name, ComponentSelector}
 * 
 *
 */
@SuppressWarnings("all")
public final class ComponentSelectorUpdateEntryProcessor extends AbstractEntryProcessor<String, ComponentSelector> {
	/**
	 * The processor is serialized and run where the key is stored. Changing this id breaks mixed
	 * nodes.
	 */
	private static final long serialVersionUID = -1035600030909297661L;
	
	/**
	 * This attribute is used to distinguish which action to be invoked.
	 * Each action has its own id.
	 */
	private final int m_command;
	// URL of the component at which instance 
	// the runtime is being executed. 
	private final String m_internalURL;
	// URL of the component as it is seen externaly (i.e. by other components).
	// This is useful in case of containers like docker where the association
	// between external and internal IP exists.
	private final String m_componentURL;
	// Command value to be used when
	// adding new selector entry into the ComponentSelector.
	static final int ADD_SELECTOR_ENTRY = 0;
	// Command value to be used when
	// removing existing selector entry from the ComponentSelector.
	static final int REMOVE_SELECTOR_ENTRY = 1;
	// Command value to be used when
	// reading internal url from the ComponentSelector.
	static final int GET_INTERNAL_URL = 2;
	// Command value to be used when
	// reading component url from the ComponentSelector.
	static final int GET_COMPONENT_URL = 3;

	/**
	 * Constructor.
	 * 
	 * @param command command, one of ADD_SELECTOR_ENTRY, REMOVE_SELECTOR_ENTRY,
	 * GET_INTERNAL_URL, GET_COMPONENT_URL
	 * @param internalURL internal URL used either for adding or removing
	 * @param componentURL external URL used either for adding or removing
	 */
	ComponentSelectorUpdateEntryProcessor(int command, String internalURL, String componentURL) {
		m_command = command;
		m_internalURL = internalURL;
		m_componentURL = componentURL;
	}
	/**
	 * Note that the method returns an object for GET commands and null
	 * for adding or removing commands. 
	 * @param entry map entry being processed
	 */
	@Override
	public Object process(Map.Entry<String, ComponentSelector> entry) {
		// A null value means no selector has been stored for this component yet.
		ComponentSelector componentSelector = entry.getValue();
		Object result = null;
		switch(m_command) {
			case ADD_SELECTOR_ENTRY:
				if (componentSelector == null) {
					// The selector is created only on the first add. Remove and GET leave a
					// missing key without a selector.
					componentSelector = new ComponentSelector();
				}
				componentSelector.add(m_internalURL, m_componentURL);
				break;
			case REMOVE_SELECTOR_ENTRY:
				if (componentSelector != null) {
					// Removing the last pair leaves an empty selector stored, not a missing value.
					componentSelector.remove(m_internalURL, m_componentURL);
				}
				break;
			case GET_INTERNAL_URL:
				if (componentSelector != null) {
					result = componentSelector.getInternalURL();
				}
				break;
			case GET_COMPONENT_URL:
				if (componentSelector != null) {
					result = componentSelector.getComponentURL();
				}
				break;
			default:
				// An unknown command leaves the value as it is and returns null.
				break;
		}
		// The value is written back for GET commands too. Selection advances the counter inside
		// the selector, and without this write the next read would pick the same entry again.
		entry.setValue(componentSelector);
		return result;
	}
}
