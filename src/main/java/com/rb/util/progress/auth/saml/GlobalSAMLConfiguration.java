/*
 * Supplies SAML settings for global mode, reading nearly every value from SharedProps instead of
 * from the map given to init. init checks that the required shared properties are present only
 * when AuthUtil.isSamlGlobal() is true, and keeps the map for getSamlInfo. The IdP metadata and SP
 * keystore come from local configuration files looked up by SharedPropKey names, and the response
 * binding is derived from the assertion consumer index.
 */
package com.rb.util.progress.auth.saml;

import com.rb.util.auth.AuthUtil;
import com.rb.util.core.FileUtil;
import com.rb.util.core.Log;
import com.rb.util.system.SharedProps;
import com.rb.util.system.config.SharedPropKey;

import java.io.File;
import java.util.Map;

public class GlobalSAMLConfiguration implements ISAMLConfiguration {

	/**
	 * Stays null until init runs with global SAML on; init stores the caller's map as given.
	 */
	private Map<String, String> m_samlInfo;

	@Override
	public void init(Map<String, String> mapInfo)
			throws SAMLConfigurationException {

		// When global SAML is off, init neither checks nor stores anything, so getSamlInfo then
		// returns null.
		if (AuthUtil.isSamlGlobal()) {
			if (SharedProps.getIdpId() == null || SharedProps.getspId() == null
					|| SharedProps.getIdpMetadataFile() == null
					|| SharedProps.getAttributeMap() == null
					|| SharedProps.getAssertionConsumerIndex() < 0) {
				throw new SAMLConfigurationException(new Exception(
						"SAML Configuration Error ."));
			}
			m_samlInfo = mapInfo;
		}
	}

	@Override
	public String idpId() {
		return SharedProps.getIdpId();
	}

	@Override
	public String spId() {
		return SharedProps.getspId();
	}

	@Override
	public byte[] getFileData() throws Exception {
		File f = FileUtil.getLocalConfigurationFile(SharedPropKey.IdPMetadataFile.name());		
		return FileUtil.readFile(f);
	}


	@Override
	public String attributeMap() {
		return SharedProps.getAttributeMap();
	}

	@Override
	public String spKeystoreFile() {
		// A lookup failure is logged, not thrown, so callers get null instead of an exception.
		File f = null;
		try {
			f = FileUtil.getLocalConfigurationFile(SharedPropKey.SPKeyStoreFile.name());
		} catch (Exception e) {
			Log.log("Error retrieving the keystore file", e);			
		}
		if(f != null) {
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
		return null;
	}

	@Override
	public String nameIdPolicy() {
		return null;
	}

	@Override
	public String authResponseBinding() {

		// Index 2, for example, selects HTTP-POST; any index other than 1, 2 or 3 gives null.
		Integer AssertionConsumerIndex = assertionConsumerIndex();
		switch (AssertionConsumerIndex) {
		case 1:
			return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
		case 2:
			return "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
		case 3:
			return "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
		default:
			return null;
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
		return SharedProps.getAssertionConsumerIndex();
	}
	
	@Override
	public Map<String, String> getSamlInfo() {
		return m_samlInfo;
	}

	@Override
	public String requestAuthnContextComparisonType() {
		return SharedProps.getSAMLAuthComparison();
	}

	@Override
	public String getLogoutURL() {
		return SharedProps.getSAMLGlobalLogoutURL();
	}
	
	@Override
	public String getRequestSignatureMethod() {
		return SharedProps.getSAMLRequestSignatureMethod();
	}
}
