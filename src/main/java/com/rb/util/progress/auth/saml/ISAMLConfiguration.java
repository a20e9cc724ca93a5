/*
 * Describes where the IdP and SP identities, the SP keystore, and the request and response
 * settings come from. In GlobalSAMLConfiguration, getSamlInfo returns a map only after init has
 * stored it.
 */
package com.rb.util.progress.auth.saml;

import java.util.Map;

public interface ISAMLConfiguration {

	public void init(Map<String, String> mapInfo)
			throws SAMLConfigurationException;

	public String idpId();
	
	public Map<String,String> getSamlInfo();

	public String spId();

	public byte[] getFileData() throws Exception;

	public String attributeMap();

	public String spKeystoreFile();

	public String spKeystorePassword();

	public String spKeystoreAlias();

	public String requestAuthnContext();

	public String nameIdPolicy();
	
	public String requestAuthnContextComparisonType();

	public String authResponseBinding();

	public String userSelectionCriteria();

	public String assertionConsumerURL();

	public Integer assertionConsumerIndex();
	
	public String getLogoutURL();
	
	public String getRequestSignatureMethod();
}
