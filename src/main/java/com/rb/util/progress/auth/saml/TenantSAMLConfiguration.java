/*
 * Serves a tenant's SAML settings from a string map supplied at init, reading keys such as issuer,
 * entityId and samlMetadata. The SP keystore file, password and alias come from shared system
 * properties rather than from the map. Several settings return null, which lets SAMLProps fall
 * back to its defaults.
 */
package com.rb.util.progress.auth.saml;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.system.SharedProps;
import com.rb.util.system.config.SharedPropKey;

import java.io.File;
import java.util.Map;

/**
 * 
 * a configuration backed by a map of already known saml details
 *
 */
public class TenantSAMLConfiguration implements ISAMLConfiguration {
	
	private Map <String, String> m_mapInfo = null;
	
	@Override
	public void init(Map <String, String> mapInfo) throws SAMLConfigurationException {
		
		// A null map is rejected, so every later getter can read m_mapInfo without a null check.
		if (mapInfo == null){
			throw new SAMLConfigurationException(new Exception("SAML Configuration Error ."));
		}
		
		m_mapInfo = mapInfo;
	}

	@Override
	public String idpId() {
		return m_mapInfo.get("issuer");
	}

	@Override
	public String spId() {
		return m_mapInfo.get("entityId");
	}

	@Override
	public String attributeMap() {
		return m_mapInfo.get("samlAttributeMap");
	}

	@Override
	public String spKeystoreFile() {
		File f = null;
		try {
			// The local configuration file is looked up by the SPKeyStoreFile key name; any
			// failure is logged and gives null.
			f = FileUtil.getLocalConfigurationFile(SharedPropKey.SPKeyStoreFile.name());
		} catch (Exception e) {
			Log.log("Error retrieving the keystore file", e);
		}
		if (f != null){
			return f.getAbsolutePath();
		}
		
		return null;
	}

	@Override
	public String spKeystorePassword() {
		return SharedProps.getspKeyStorePassword();
	}

	@Override
	public String spKeystoreAlias() {
		return SharedProps.getspKeystoreAlias();
	}

	@Override
	public String requestAuthnContext() {
		// Returning null makes SAMLProps use its default context list and take the comparison from
		// samlAuthnContextComparison.
		return null;
	}

	@Override
	public String nameIdPolicy() {
		return null;
	}

	@Override
	public String authResponseBinding() {
		// An unboxing NullPointerException, or a NumberFormatException from
		// assertionConsumerIndex, happens here if the index setting is missing or not a number.
		Integer AssertionConsumerIndex = assertionConsumerIndex();
		
		// 1 = redirect, 2 = post, 3 = soap; anything else has no binding

		switch (AssertionConsumerIndex) {
			case 1: return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
			case 2: return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
			case 3: return "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
			default: return null;
		}
			
	}

	@Override
	public String userSelectionCriteria() {
		return null;
	}

	@Override
	public String assertionConsumerURL() {
		return null;
	}

	@Override
	public Integer assertionConsumerIndex() {
		// Integer.parseInt throws NumberFormatException when the key is absent or not an integer.
		return Integer.parseInt(m_mapInfo.get("samlAssertionConsumerIndex"));
	
	}

	@Override
	public Map<String, String> getSamlInfo() {
		// Returns the map given to init, which SAMLProps compares against to decide whether a
		// reload is needed.
		return m_mapInfo;
	}

	@Override
	public byte[] getFileData() throws Exception {

		String metadata = m_mapInfo.get("samlMetadata");

		// The decoded bytes are parsed as the IdP metadata XML by SAMLProps.loadMetaData.
		return  CommonUtil.decodeToBytesUTF8(metadata);
	}

	@Override
	public String requestAuthnContextComparisonType() {
		return m_mapInfo.get("samlAuthnContextComparison");
	}

	@Override
	public String getLogoutURL() {
		return m_mapInfo.get("samlIdpLogoutUrl");
	}
	
	@Override
	public String getRequestSignatureMethod() {
		return m_mapInfo.get("requestSignatureMethod");
	}
}
