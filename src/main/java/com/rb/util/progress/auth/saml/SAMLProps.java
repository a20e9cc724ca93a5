/*
 * Holds one customer's SAML service-provider settings per customer and auth profile, built from a
 * settings map and kept in a shared registry. setConfiguration picks a tenant or global
 * configuration source, then loads the IdP metadata and builds a signature trust engine from it.
 * The getters read from that source, fill in SAML defaults and cache derived values until the next
 * reconfiguration. setConfiguration must succeed before any getter is used, since each getter
 * reads the configuration it stores.
 */
package com.rb.util.progress.auth.saml;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.Log;
import com.rb.util.system.SharedProps;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.provider.DOMMetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.security.MetadataCredentialResolver;
import org.opensaml.security.MetadataCredentialResolverFactory;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.impl.ExplicitKeySignatureTrustEngine;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class stores SAML configuration properties and provides methods to
 * retrieve them
 */
public class SAMLProps{
	/**
	 * Only an exact match of the SHA256 value switches getRequestSignatureAlgo to SHA-256; every
	 * other value, null included, gives SHA-1.
	 */
	public static final String REQUEST_SIGNATURE_SHA1="RSA-SHA1";
	public static final String REQUEST_SIGNATURE_SHA256="RSA-SHA256";
	
	public static final String AUTHN_CONTEXT_COMPARISON_TYPE_BETTER="better";
	public static final String AUTHN_CONTEXT_COMPARISON_TYPE_EXACT="exact";
	public static final String AUTHN_CONTEXT_COMPARISON_TYPE_MAXIMUM="maximum";
	public static final String AUTHN_CONTEXT_COMPARISON_TYPE_MINIMUM="minimum";
	/**
	 * Used when no comparison is configured, and for any comparison key that
	 * getAuthnContextComparisonType does not recognise.
	 */
	public static AuthnContextComparisonTypeEnumeration DEFAULT_AUTHN_CONTEXT_COMPARISON=AuthnContextComparisonTypeEnumeration.MINIMUM;
	
	/** The DEFAULT Authentication Context. */
	private List<String> DEFAULT_AUTHN_CONTEXTS = Collections
			.unmodifiableList(Arrays
					.asList("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"));

	/** The Name Id Policy. */
	private String DEFAULT_NAMEID_POLICY = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";

	private String DEFAULT_AUTH_RESPONSE_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";

	/**
	 * Cleared by init whenever the configuration is replaced or dropped.
	 */
	private Map<String,String> m_attrs;
	/**
	 * Built lazily by getSPCredentials and kept until init clears it.
	 */
	private BasicX509Credential m_outboundCredential;
	/**
	 * Filled by parseAuthContext or getAuthnContextComparison; null means it is not computed yet.
	 */
	private AuthnContextComparisonTypeEnumeration m_authContextComparison;
	/**
	 * Filled by parseAuthContext or getAuthnContextList; null means it is not computed yet.
	 */
	private List<String> m_authContexts;
	private String m_nameIdPolicy;
	private String m_authResponseBinding;
	/**
	 * Null until setConfiguration runs, and reset to null when metadata or credential loading
	 * fails.
	 */
	private ISAMLConfiguration m_samlConfig;

	/**
	 * Escaped because String.split takes a regex, where a bare pipe would split between every
	 * character.
	 */
	private static final String FIELD_ATTRIBUTE_PIPE_SEPERATOR = "\\|";
	private long m_custId;
	
	/**
	 * Shared by every customer; the only access shown is through synchronized getInstance, and
	 * entries are never removed.
	 */
	private static Map<String, SAMLProps> m_samlPropsMap = new HashMap<String, SAMLProps>();
	
	/**
	 * Built by loadMetaData; loadCredentials needs it, and dropIdpState clears it.
	 */
	private MetadataProvider m_idpMetaDataProvider ;
	private ExplicitKeySignatureTrustEngine m_sigTrustEngine ;
	
	private SAMLProps(long custId){
		m_custId = custId;
	}
	
	/**
	 * Returns one shared instance per customer and auth profile, keyed like "42-main", and creates
	 * an empty instance on the first request; the caller must then call setConfiguration before
	 * reading values.
	 */
	public static synchronized SAMLProps getInstance(long custId, String authProfileId){
		
		String key = custId + "-" +authProfileId;
		if(!m_samlPropsMap.containsKey(key)){
			m_samlPropsMap.put(key, new SAMLProps(custId));
		}
		
		return m_samlPropsMap.get(key);
		
	}
	
	
	/**
	 * Gets the signature trust engine.
	 *
	 * @return the signature trust engine
	 */
	public ExplicitKeySignatureTrustEngine getTrustEngine() {
	    return m_sigTrustEngine;
	}
	
	/**
	 * Sets the configuration.
	 *
	 * @throws Exception the exception
	 */
	public synchronized void setConfiguration(Map<String, String> samlInfo) throws Exception {
		
		//lets do some caching here only if some details have been set and something has been changed
		if (m_samlConfig != null && CommonUtil.equals(samlInfo, m_samlConfig.getSamlInfo()) ){
			// Skips the reload when the same settings map is passed again, so repeated calls do
			// not re-parse metadata.
			return;
		}

		ISAMLConfiguration samlConfiguration = null;		
		// A customer id of -1 selects the global configuration; any other id uses the per-tenant
		// map.
		if (m_custId == -1){
			samlConfiguration = new GlobalSAMLConfiguration();
		}else{
			samlConfiguration = new TenantSAMLConfiguration();	
		}	
		
		samlConfiguration.init(samlInfo);

		// Stored before the IdP check, so a config with no IdP still counts as current and a
		// repeat call with the same map returns early.
		m_samlConfig = samlConfiguration;

		if (CommonUtil.isNull(m_samlConfig.idpId())){
			// there's no IDP info. drop the previous IdP state. its an invalid config
			dropIdpState();
			return;
		}
		
		// Runs the OpenSAML bootstrap before any metadata or security objects are built.
		DefaultBootstrap.bootstrap();
		
		try {
			// Metadata is loaded first because loadCredentials builds its resolver from the
			// metadata provider it stores.
			loadMetaData();
			loadCredentials();
		} catch (Exception e) {
			dropIdpState();
			// Clearing the config makes the next call with the same map retry the load instead of
			// returning early.
			m_samlConfig = null;
			throw e;
		}
		
		// Clears cached derived values so the getters recompute them from the new configuration.
		init();
		
		Log.log(null, "samlDebug", "[CustId:"+m_custId+"] SAML configurations initialisation is completed", Log.LOG_IMPORTANT);

	}
	
	
	/**
	 * Initialize object
	 */
    private void dropIdpState() {
    	m_idpMetaDataProvider = null;
    	m_sigTrustEngine = null;
    	// Derived values depend on the configuration too, so they are cleared along with the IdP
    	// state.
    	init();
    }

    private void init() {
    	m_attrs = null;
    	m_outboundCredential = null;
	    m_authContextComparison = null;
	    m_authContexts = null;
	    m_nameIdPolicy = null;
	}

	/**
	 * Returns the Logout Url
	 * @return logout Url
	 */
	public String getLogoutURL() {
		return m_samlConfig.getLogoutURL();
	}

	/**
	 * Returns the Entity id for the Default sp
	 *
	 * @return the spID
	 */
	public String getSpID() {
		return m_samlConfig.spId();
	}

	/**
	 * Returns the left-hand side of each "name=attribute" pair in the pipe-separated map. For
	 * example, "email=mail|id=uid|bad" gives [email, id]; entries with no "=" or more than one are
	 * skipped.
	 */
	public List<String> getIntegrationNamesOfAttributeMappings(){
		List<String> integrationNames = new ArrayList<String>();
		String attrMap = m_samlConfig.attributeMap();
		if (!CommonUtil.isNull(attrMap)){
			String[] attributes = attrMap.split(FIELD_ATTRIBUTE_PIPE_SEPERATOR);
			for(String attribute : attributes){
				String[] keyValue = attribute.split("=");
				if (keyValue.length == 2){
					integrationNames.add(keyValue[0].trim());
				}
			}
		}
		return integrationNames;

	}
	
	/**
	 * Returns the right-hand side of each pair, in the same order as
	 * getIntegrationNamesOfAttributeMappings, so index i of both lists forms one mapping. For
	 * example, "email=mail|id=uid" gives [mail, uid].
	 */
	public List<String> getAttributeNamesOfAttributeMappings(){
		List<String> attributeNames = new ArrayList<String>();
		String attrMap = m_samlConfig.attributeMap();
		if (!CommonUtil.isNull(attrMap)){
			String[] attributes = attrMap.split(FIELD_ATTRIBUTE_PIPE_SEPERATOR);
			for(String attribute : attributes){
				String[] keyValue = attribute.split("=");
				if (keyValue.length == 2){
					attributeNames.add(keyValue[1].trim());
				}
			}
		}
		return attributeNames;

	}
	
	
	/**
	 * Returns AuthnContextComparisonTypeEnumeration for the given authnContext configuration
	 *
	 * @return the authnContextComparison
	 */
	public AuthnContextComparisonTypeEnumeration getAuthnContextComparison() {
		// When requestAuthnContext is set, parseAuthContext decides the comparison from its prefix,
		// or from the configured comparison type or the default when there is no prefix.
		if (m_authContextComparison == null) {
			String reqAuthnContext = m_samlConfig.requestAuthnContext();
			String reqAuthnContextComparison = m_samlConfig.requestAuthnContextComparisonType();
			if (!CommonUtil.isNull(reqAuthnContext)) {
				// parseAuthContext also fills m_authContexts, so this call serves
				// getAuthnContextList as well.
				parseAuthContext(reqAuthnContext);
			} else if(!CommonUtil.isNull(reqAuthnContextComparison)) {
				//reqAuthnContextComparison is one of these values: maximum|minimum|better|exact
				m_authContextComparison = getAuthnContextComparisonType(reqAuthnContextComparison);
			}
			else {
				m_authContextComparison = DEFAULT_AUTHN_CONTEXT_COMPARISON;
			}
		}
		return m_authContextComparison;
	}

	/**
	 * Maps a comparison type name to its enumeration value
	 * @param key one of minimum|maximum|exact|better
	 * @return the matching comparison type, or the default for unknown keys
	 */
	public static AuthnContextComparisonTypeEnumeration getAuthnContextComparisonType(String key) {
		// Matching is exact and case-sensitive, so "Minimum" falls to the default; a null key
		// makes the switch throw a NullPointerException.
		switch (key) {
		case AUTHN_CONTEXT_COMPARISON_TYPE_MINIMUM:		return AuthnContextComparisonTypeEnumeration.MINIMUM;
		case AUTHN_CONTEXT_COMPARISON_TYPE_MAXIMUM:		return AuthnContextComparisonTypeEnumeration.MAXIMUM;
		case AUTHN_CONTEXT_COMPARISON_TYPE_EXACT:		return AuthnContextComparisonTypeEnumeration.EXACT;
		case AUTHN_CONTEXT_COMPARISON_TYPE_BETTER:		return AuthnContextComparisonTypeEnumeration.BETTER;
		default:		return DEFAULT_AUTHN_CONTEXT_COMPARISON;
		}
	}

	/**
	 * Returns A List of Authanticaion Contexts.
	 *
	 * @return the authnContexts
	 */
	public List<String> getAuthnContextList() {
		// If requestAuthnContext is set without a prefix, parseAuthContext splits it as a plain
		// list.
		if (m_authContexts == null) {

			String reqAuthnContext = m_samlConfig.requestAuthnContext();
			if (!CommonUtil.isNull(reqAuthnContext)) {
				parseAuthContext(reqAuthnContext);
			} else {
				// use default
				m_authContexts = DEFAULT_AUTHN_CONTEXTS;
			}
		}
		return m_authContexts;
	}

	/**
	 * Gets the name id policy.
	 *
	 * @return the nameIdPolicy
	 */
	public String getNameIdPolicy() {
		// Computed once; a null or empty configured value falls back to the unspecified-format
		// default.
		if (m_nameIdPolicy == null) {
			m_nameIdPolicy = m_samlConfig.nameIdPolicy();
			if(CommonUtil.isNull(m_nameIdPolicy))
				m_nameIdPolicy = DEFAULT_NAMEID_POLICY;
		}
		return m_nameIdPolicy;
	}

	/**
	 * Gets the authn request binding.
	 *
	 * @return the binding
	 */
	public String getAuthnRequestBinding() {
		// Read from the configuration on every call rather than cached.
		m_authResponseBinding = m_samlConfig.authResponseBinding();
		if (CommonUtil.isNull(m_authResponseBinding)) {
			// default to POST binding
			m_authResponseBinding = DEFAULT_AUTH_RESPONSE_BINDING;
		}
		return m_authResponseBinding;
	}
	
	public String getRequestSignatureAlgo() {
		String requestSignatureMethod = m_samlConfig.getRequestSignatureMethod();
		
		// default is sha1
		if (!CommonUtil.equals(requestSignatureMethod, REQUEST_SIGNATURE_SHA256))
			return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

		return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	}
	
	/**
	 * Reads an optional leading operator that sets the comparison, then splits the rest on commas
	 * into the context list. For example, "<=urn:a,urn:b" gives MAXIMUM with [urn:a, urn:b]. Items
	 * are not trimmed one by one, so "a, b" keeps the leading space in " b".
	 */
	private void parseAuthContext(String reqAuthnContext) {
		int startIndx =	0;
		reqAuthnContext = reqAuthnContext.trim();

		// Marks mean: ">" gives MINIMUM, "=" gives EXACT, "<=" gives MAXIMUM, and "<" gives
		// BETTER.
		if (reqAuthnContext.startsWith(">")) {
			m_authContextComparison = AuthnContextComparisonTypeEnumeration.MINIMUM;
			startIndx = 1;
		} else if (reqAuthnContext.startsWith("=")) {
			startIndx = 1;
			m_authContextComparison = AuthnContextComparisonTypeEnumeration.EXACT;
		} else if (reqAuthnContext.startsWith("<=")) {
			m_authContextComparison = AuthnContextComparisonTypeEnumeration.MAXIMUM;
			startIndx = 2;
		} else if (reqAuthnContext.startsWith("<")) {
			m_authContextComparison = AuthnContextComparisonTypeEnumeration.BETTER;
			startIndx = 1;
		} else {
			// With no operator, the comparison comes from the separate comparison setting or the
			// default, and the whole string is used as the list.
			String reqAuthnContextComparison = m_samlConfig.requestAuthnContextComparisonType();
			m_authContextComparison = CommonUtil.isNull(reqAuthnContextComparison)
					? DEFAULT_AUTHN_CONTEXT_COMPARISON
					: getAuthnContextComparisonType(reqAuthnContextComparison);
		}

		if (startIndx >= 0) {
			reqAuthnContext = reqAuthnContext.substring(startIndx).trim();
			// If only an operator was given, such as ">", m_authContexts stays null and is parsed
			// again on the next getAuthnContextList call.
			if (!CommonUtil.isNull(reqAuthnContext)) {
				String[] authContextList = reqAuthnContext.split(",");
				m_authContexts = Collections.unmodifiableList(Arrays.asList(authContextList));
			}
		}
	}
	
	/**
	 * Gets the service provider credentials.
	 *
	 * @return the SP credentials
	 */
	public Credential getSPCredentials() {
		// Loaded once and then cached; it returns null without caching when any of the three
		// keystore settings is null or the file cannot be opened.
		if (m_outboundCredential == null) {
			String keystorePassword = m_samlConfig.spKeystorePassword();
			String keystoreAlias = m_samlConfig.spKeystoreAlias();
			String keystoreFilePath = m_samlConfig.spKeystoreFile();

			if (keystoreFilePath == null || keystorePassword == null || keystoreAlias == null) {
				return null;
			}

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(keystoreFilePath);
			} catch (FileNotFoundException e) {
				Log.log(null, "samlDebug", "[CustId:"+m_custId+"] Could not find the SAML SP keystore file.", Log.LOG_IMPORTANT);
				return null;
			}
			
			try {
				KeyStore samlSPKeystore = null;
				try {
					samlSPKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
				} catch (KeyStoreException e) {
					Log.log(null, "samlDebug", "[CustId:"+m_custId+"] Unable to institialize SAML keystore", e);
					return null;
				}
				try {
					// The same password unlocks both the keystore and the private key entry below.
					samlSPKeystore.load(fis, keystorePassword.toCharArray());
				} catch (Exception e) {
					Log.log(null, "samlDebug", "[CustId:"+m_custId+"] Unable to load SAML keystore", e);
				}

				try {
					KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) samlSPKeystore.getEntry(keystoreAlias, new KeyStore.PasswordProtection(keystorePassword.toCharArray()));
					PrivateKey privateKey = pkEntry.getPrivateKey();
					Certificate certificate = pkEntry.getCertificate();
					if (certificate instanceof X509Certificate == false) {
						Log.log(null, "samlDebug", "[CustId:"+m_custId+"] The certificate in SAML keystore in not X509 certificate", Log.LOG_IMPORTANT);
					}

					m_outboundCredential = new BasicX509Credential();
					m_outboundCredential.setEntityCertificate((X509Certificate) certificate);
					m_outboundCredential.setPrivateKey(privateKey);
				} catch (Exception e) {
					Log.log(null, "samlDebug", "[CustId:"+m_custId+"] Unable to get certificate from keystore", e);
				}
			} finally{
				try {
					// Runs on every path after the file is opened, including the early return
					// inside the try block.
					fis.close();
				} catch (IOException e) {
					Log.log(null, "samlDebug", "[CustId:"+m_custId+"] Error closing the keystore file", Log.LOG_IMPORTANT);
				}
			}
		}

		return m_outboundCredential;
	}
	
	public String getUserSelectionCriteria(){
		return m_samlConfig.userSelectionCriteria();
	}

	/**
	 * @return the assertion consumer URL
	 */
	public String getAssertionConsumerURL(){
		 return m_samlConfig.assertionConsumerURL();
	}
	
	/**
	 * @return the assertion consumer index
	 */
	public Integer getAssertionConsumerIndex(){
		 return m_samlConfig.assertionConsumerIndex();
	}
	
	/**
	 * Load credentials.
	 *
	 * @throws org.opensaml.xml.security.SecurityException
	 *             the exception
	 */
	private void loadCredentials() throws org.opensaml.xml.security.SecurityException {

		// Load the IdP information from the metadata provider
		MetadataCredentialResolverFactory credentialResolverFactory =
		    MetadataCredentialResolverFactory.getFactory();

		// Resolves IdP signing keys from the metadata provider loaded by loadMetaData.
		MetadataCredentialResolver credentialResolver =
		    (MetadataCredentialResolver) credentialResolverFactory.
		getInstance(m_idpMetaDataProvider);

		KeyInfoCredentialResolver keyInfoCredResolver =
		    Configuration.getGlobalSecurityConfiguration()
		        .getDefaultKeyInfoCredentialResolver();

		// Checks signatures against the keys found in the IdP metadata, with KeyInfo in the
		// signature resolved by the global default resolver.
		ExplicitKeySignatureTrustEngine trustEngine =
		    new ExplicitKeySignatureTrustEngine(credentialResolver,
		        keyInfoCredResolver);

		this.m_sigTrustEngine = trustEngine;
	}
	
	/**
	 * Load meta data.
	 *
	 * @throws Exception
	 *             the exception
	 */
	private void loadMetaData() throws Exception {
		// Namespace awareness is needed to parse the namespaced SAML metadata elements.
		BasicParserPool ppMgr = new BasicParserPool();
		ppMgr.setNamespaceAware(true);
		byte[] metadataFile = m_samlConfig.getFileData();
	
		ByteArrayInputStream metaDataInputStream = new ByteArrayInputStream(metadataFile);

		Element metadataRoot = null;
		try {

			Document metaDataDocument = ppMgr.parse(metaDataInputStream);
			metadataRoot = metaDataDocument.getDocumentElement();

		} finally {
			metaDataInputStream.close();
		}
		
		DOMMetadataProvider idpMetadataProvider =
	    	      new DOMMetadataProvider(metadataRoot);

	   // With valid metadata required, initialize rejects metadata that OpenSAML judges invalid.
	   idpMetadataProvider.setRequireValidMetadata(true);

	   idpMetadataProvider.setParserPool(new BasicParserPool());
	   idpMetadataProvider.initialize();

	   this.m_idpMetaDataProvider = idpMetadataProvider;
	   
	   Log.log(null, "samlDebug", "[CustId:"+m_custId+"] IDP metadata file initialization completed", Log.LOG_IMPORTANT);
	   
	   //lets make sure that we can retreive an entity
	   EntityDescriptor entityDescriptor = getIdpEntityDescriptor(); 
	   if(entityDescriptor == null){
		  throw new Exception("Could not find the IdP with id '"+ m_samlConfig.idpId()+"' in the metadata file '" + SharedProps.getIdpMetadataFile()+ "'.");
	   }
	}
	
	public EntityDescriptor getIdpEntityDescriptor() throws Exception{
		EntityDescriptor entityDescriptor = null;
		try {
			// Throws when no metadata is loaded, either before setConfiguration has succeeded or
			// after dropIdpState.
			if (m_idpMetaDataProvider == null) {
				throw new Exception("Please check if the IDP Metadata File is configured properly");
			}
			// The ID of the IdP in the metadata
			entityDescriptor = m_idpMetaDataProvider.getEntityDescriptor(m_samlConfig.idpId());

			if (entityDescriptor == null) {
				throw new Exception("Could not find entity descriptor with ID " + m_samlConfig.idpId() + " in the IDP metadata file. ");
			}
			return entityDescriptor;
		} catch (MetadataProviderException e) {
			// Wraps provider lookup failures in a plain Exception with the original as its cause.
			throw new Exception("There was a problem loading metadata", e);
		}
	}
}
