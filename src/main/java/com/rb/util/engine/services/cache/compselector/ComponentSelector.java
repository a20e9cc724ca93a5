package com.rb.util.engine.services.cache.compselector;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used within {@link HazelcastComponentSelectorCacheImpl} as a value of
 * the MAP{cmp_name, ComponentSelector} to contain list of all available 
 * pairs of internal and external cmp_urls per component instance. 
 *
 */
@SuppressWarnings("all")
public final class ComponentSelector implements Serializable {
	/**
	 * Selectors are stored as serialized map values. Changing this id makes values written under
	 * the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 3665939307984135929L;

	/**
	 * Used to store information about single {internalURL, componentURL} 
	 * pair.
	 */
	private static final class Entry implements Serializable {
		private static final long serialVersionUID = 3301060585535921192L;
		// Internal component_url
		private final String m_internalURL;
		// External visible component_url
		private final String m_componentURL;
		/**
		 * Constructor
		 * @param internalURL internal URL
		 * @param componentURL external URL
		 */
		public Entry(String internalURL, String componentURL) {
			m_internalURL = internalURL;
			m_componentURL = componentURL;
		}
		/**
		 * 
		 * @return internal URL
		 */
		public String getInternalURL() {
			return m_internalURL;
		}
		/**
		 * 
		 * @return component URL
		 */
		public String getComponentURL() {
			return m_componentURL;
		}
		/**
		 * Entry class equality.
		 */
		public boolean equals(Object obj) {
			// Two entries are equal only when both URLs match, null-safely. The same internal URL
			// with a different external URL is a separate entry.
			if (obj instanceof Entry) {
				Entry other = (Entry) obj;
				return 
					Objects.equals(getInternalURL(), other.getInternalURL()) 
					&& 
					Objects.equals(getComponentURL(), other.getComponentURL());
			}
			return false;
		}
	}
	// List of all available pair of URLs stored in this instance.
	private Entry[] m_entries;
	// Counter for round-robin selection of entries
	private AtomicInteger m_counter; 
	
	/**
	 * Constructor.
	 * Creates ComponentSelector instance with no 
	 * {@link Entry} in the list.
	 */
	public ComponentSelector() {
		// Initially entries array
		// contains no cm_url pairs.
		m_entries = new Entry[]{};
		// counter is set to 0.
		m_counter = new AtomicInteger(0);
	}
	/**
	 * Adds new pair of {internal_url, component_url} if such
	 * does not exists into the list of entries. 
	 * 
	 * @param internalURL internal url of component
	 * @param componentURL external url of component
	 */
	public void add(String internalURL, String componentURL) {
		// Copy-on-write: the array is never changed in place. A new array replaces the reference,
		// so a reader holding the old array still sees a complete one.
		Entry entry = new Entry(internalURL, componentURL);
		Entry[] src = m_entries;
		int srcLength = src.length;
		// Find out whether new entry already exists into the list.
		int index = -1;
		for(int idx = 0; idx < src.length; idx++) {
			if (Objects.equals(src[idx], entry)) {
				index = idx;
				break;
			}
		}
		// we do not add new entry if this particular
		// pair of {cmp_ur, cmp_url} pair already exists.
		if (index >= 0) {
			// A duplicate pair is a no-op, so repeated registration does not skew the round-robin.
			return;
		}
		// Example: with 2 entries the copy has length 3 and the new entry goes to index 2.
		Entry[] target = Arrays.copyOf(src, srcLength + 1);
		// Store the new entry
		// at the end of the list (array).
		target[srcLength] = entry;
		// Finally, replace the existing list (array)
		// with the list = old list + one entry.
		m_entries = target;
	}
	/**
	 * Removes an existing pair of {internal_url, component_url} from the list
	 * of available entries.
	 * If there is no such entry, method call has no effect.
	 * 
	 * @param internalURL internal url of a component
	 * @param componentURL external url of a component.
	 */
	public void remove(String internalURL, String componentURL) {
		Entry entry = new Entry(internalURL, componentURL);
		Entry[] src = m_entries;
		int srcLength = src.length;
		// Find the position of this entry first.
		int index = -1;
		for(int idx = 0; idx < src.length; idx++) {
			if (Objects.equals(src[idx], entry)) {
				index = idx;
				break;
			}
		}
		// If this entry does not exist there is nothing to be removed.
		if (index < 0) {
			return;
		}
		// Otherwise, removing the entry is equal to 
		// creating a new array having size = prev.size - 1
		// and copying of all non-removing entries into the new array.
		Entry[] target = new Entry[srcLength - 1];
		// Example: removing index 1 of 4 copies src[0] to target[0], then src[2..3] to
		// target[1..2], giving length 3.
		System.arraycopy(src, 0, target, 0, index);
		System.arraycopy(src, index + 1, target, index, srcLength - index - 1);
		// Finally we replace old entries array (list) with the produced one.
		m_entries = target;
	}
	/**
	 * Returning internal URL for a given component.
	 * @return internal URL (if any; otherwise null is returned).
	 */
	public String getInternalURL() {
		Entry entry = getEntry();
		return entry != null ? entry.getInternalURL() : null;
	}
	/**
	 * Returning component URL for a given component.
	 * @return component URL (if any; otherwise null is returned).
	 */
	public String getComponentURL() {
		Entry entry = getEntry();
		return entry != null ? entry.getComponentURL() : null;
	}
	/**
	 * Selects appropriate entry from the list.
	 * The selection mechanism is simple - 
	 * each entry is selected in round-robin. 	
	 * 
	 * @return entry object or null (this is an indication of error).
	 */
	private Entry getEntry() {
		// if there is no entries in the list - null to be returned.
		if (m_entries.length == 0) {
			// An empty selector yields null. Callers turn that into an error.
			return null;
		}
		// Otherwise, we increment the value of the count and
		// take the remainder from the division by the count
		// of the entries currently available.
		// Note, method getAndIncrement is thread safe and 
		// internally it guarantees that every caller will get distinct
		// value.
		int count = m_counter.getAndIncrement();
		// floorMod keeps the index non-negative once the counter
		// wraps around to negative values.
		int index = Math.floorMod(count, m_entries.length);
		// Example: counter 7 with 3 entries selects index 1. The counter is not reset on add or
		// remove, so rotation continues from the shifted positions.
		return m_entries[index];
	}
}
