/*
 * Holds one field's value in the customer's own language, plus one slot per foreign language,
 * where slot k pairs with the k-th entry of cust.getForeignLangs(). The static factories fill the
 * base value and the slots from an HTTP request, from either Jackson JsonNode type, from an XML
 * element, or from a key looked up through each Language. setValue and getForeignValue then use
 * the same index. Equality and hashing use only the base value, while ordering uses only the field
 * name.
 */
package com.rb.util.web;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Language;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.xml.XmlUtil;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;
import org.w3c.dom.Element;

/**
* Container class for values of variables that can appear in several languages. Object returned by the getString(..) methods
*/
public final class LocalizedString implements Serializable, Comparable<LocalizedString> {
	private static final long serialVersionUID = -594455641495913987L;
	private String m_fieldName, m_baseValue;
	/**
	 * Stays null when the customer has no foreign languages. A slot is null when no value was
	 * found for that language.
	 */
	private String[] m_foreignValues;
	
	
	public static LocalizedString getString(ICustomer cust, HttpServletRequest request, String fieldName) {
		// Returns null when the base field is missing or empty. Foreign values come from
		// parameters named field_langCode, e.g. title_fr for field title and code fr, and a
		// missing one leaves its slot null.
		String baseValue = HttpUtil.getParameter(request, fieldName, null);
		if (baseValue == null || baseValue.length() == 0) return null;
		LocalizedString localized = new LocalizedString(baseValue, fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				localized.m_foreignValues[k] = HttpUtil.getParameter(request, fieldName + "_" + langs[k].getLangCode(), null);
			}
		}
		return localized;
	}
	
	public static LocalizedString getString(ICustomer cust, JsonNode jsonNode, String fieldName) {
		// getTextValue gives null for non-text nodes, so a numeric base field also makes this
		// method return null.
		String baseValue = jsonNode.get(fieldName) != null ? jsonNode.get(fieldName).getTextValue() : null;
		if (baseValue == null || baseValue.length() == 0) return null;
		LocalizedString localized = new LocalizedString(baseValue, fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				JsonNode jsonValue = jsonNode.get(fieldName + "_" + langs[k].getLangCode());
				if (jsonValue != null) {
					localized.m_foreignValues[k] = jsonValue.getTextValue();
				}
			}
		}
		return localized;
	}
	
	public static LocalizedString getStringFromJson(ICustomer cust, com.fasterxml.jackson.databind.JsonNode json, String fieldName) {
		// asText turns numbers and booleans into text. A foreign field holding JSON null is
		// skipped, so its slot stays null rather than holding the text null.
		String baseValue = json.get(fieldName) != null ? json.get(fieldName).asText() : null;
		if (baseValue == null || baseValue.length() == 0) return null;
		LocalizedString localized = new LocalizedString(baseValue, fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				com.fasterxml.jackson.databind.JsonNode jsonValue = json.get(fieldName + "_" + langs[k].getLangCode());
				if (jsonValue != null && !jsonValue.isNull()) {
					localized.m_foreignValues[k] = jsonValue.asText();
				}
			}
		}
		return localized;
	}

	/**
	 * Expects the language codes themselves as keys, e.g. {"en":"Hi","fr":"Salut"}. Unlike the
	 * other JSON readers, it returns an object with a null base when the base value is missing.
	 */
	public static LocalizedString getLocalizedString(ICustomer cust, JsonNode jsonNode, String fieldName) {
		String baseValue = jsonNode.get(cust.getLanguage().getLangCode()) != null ? jsonNode.get(cust.getLanguage().getLangCode()).getTextValue() : null;
		LocalizedString localized = new LocalizedString(baseValue, fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				JsonNode jsonValue = jsonNode.get(langs[k].getLangCode());
				if (jsonValue != null) {
					localized.m_foreignValues[k] = jsonValue.getTextValue();
				}
			}
		}
		return localized;
	}
	
	/**
	 * The base comes from the customer's Language and slot k from foreign language k, each passed
	 * the same key through s.
	 */
	public static LocalizedString getString(ICustomer cust, String key, String fieldName) {
		Language lang = cust.getLanguage();
		LocalizedString localized = new LocalizedString(lang.s(key), fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				localized.m_foreignValues[k] = langs[k].s(key);
			}
		}
		return localized;
	}
	
	public static LocalizedString getString(ICustomer cust, String key, Object[] objs, String fieldName) {
		if (objs == null) return getString(cust, key, fieldName);
		Language lang = cust.getLanguage();
		LocalizedString localized = new LocalizedString(lang.s(key, objs), fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				localized.m_foreignValues[k] = langs[k].s(key, objs);
			}
		}
		return localized;
	}

	public static LocalizedString getString(ICustomer cust, String key, LocalizedString lname, String fieldName) {
		// Pairs slot k with lname's slot k, which lines up only when lname was built from the same
		// foreign-language list. A slot missing in lname passes null.
		if (lname == null) return getString(cust, key, fieldName);
		Language lang = cust.getLanguage();
		LocalizedString localized = new LocalizedString(lang.s(key, lname.toString()), fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				localized.m_foreignValues[k] = langs[k].s(key, lname.getForeignValue(k));
			}
		}
		return localized;
	}

	
	
	public static LocalizedString getString(ICustomer cust, Element parent, String fieldName) throws Exception{
		// Foreign values are read from child elements named field_langCode. The base value is not
		// checked, so no null is returned here.
		String baseValue = XmlUtil.getChildValue(parent, fieldName);
		LocalizedString localized = new LocalizedString(baseValue, fieldName);
		Language[] langs = cust.getForeignLangs();
		if (langs != null && langs.length > 0) {
			localized.m_foreignValues = new String[langs.length];
			for (int k=0; k<langs.length; k++) {
				localized.m_foreignValues[k] = XmlUtil.getChildValue(parent, fieldName + "_" + langs[k].getLangCode());
			}
		}
		return localized;
	}
	
	public LocalizedString(String baseValue, String fieldName) {
		m_baseValue = baseValue;
		m_fieldName = fieldName;
	}
	
	public LocalizedString(String baseValue, String[] foreignValues, String fieldName) {
		this(baseValue, fieldName);
		m_foreignValues = foreignValues;		
	}

	public String getFieldName() { return m_fieldName; }
	
	public void setFieldName(String fieldName) { m_fieldName = fieldName; }
	
	/**
	 * A value in the customer's own language replaces the base. Otherwise it fills the slot of the
	 * matching foreign language, allocating the array on first use. A language in neither list is
	 * ignored.
	 */
	public void setValue(ICustomer cust, Language lang, String value) {
		if (cust.getLanguage().equals(lang)) {
			this.m_baseValue = value;
			return;
		}
		Language[] langs = cust.getForeignLangs();
		if (langs == null || langs.length <= 0) return;
		for (int k=0; k<langs.length; k++) {
			if (langs[k].equals(lang)) {
				if (this.m_foreignValues == null) this.m_foreignValues = new String[langs.length];
				this.m_foreignValues[k] = value;
				return;
			}
		}
	}
	
	public String getBaseValue() { return m_baseValue; }
	
	public String getForeignValue(int index) {
		// An out-of-range index, or no foreign values at all, gives null instead of an exception.
		if (m_foreignValues == null || index < 0 || index >= m_foreignValues.length) return null;
		return m_foreignValues[index];
	}
	
	public String toString() { return m_baseValue; }
	
	/**
	 * Two objects with the same base text are equal even when their field names or foreign values
	 * differ, and hashCode follows the same rule.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof LocalizedString)) return false;
		LocalizedString other = (LocalizedString)obj;
		return CommonUtil.equals(m_baseValue, other.getBaseValue());
	}
	
	public int hashCode() {
		return m_baseValue != null ? m_baseValue.hashCode() : 0;
	}
	
	/**
	 * Orders by field name, so compareTo can return 0 for objects that equals reports as
	 * different.
	 */
	public int compareTo(LocalizedString ls) { 
		return CommonUtil.compareTo(m_fieldName, ls.m_fieldName);
	}
}
