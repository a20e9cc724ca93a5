package com.rb.util.progress.auth.saml;

import com.rb.util.core.CommonUtil;
import com.rb.util.core.JSONBuilder;
import com.rb.util.core.Log;
import com.rb.util.interfaces.ICustomer;
import com.rb.util.remote.StorageProxy;
import com.rb.util.system.SharedProps;

import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogChute;
import org.joda.time.DateTime;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.common.impl.SAMLObjectContentReference;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.binding.encoding.HTTPPostEncoder;
import org.opensaml.saml2.binding.encoding.HTTPPostSimpleSignEncoder;
import org.opensaml.saml2.binding.encoding.HTTPRedirectDeflateEncoder;
import org.opensaml.saml2.binding.encoding.HTTPSOAP11Encoder;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.saml2.core.RequestedAuthnContext;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Statement;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.saml2.encryption.EncryptedElementTypeEncryptedKeyResolver;
import org.opensaml.saml2.metadata.Endpoint;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.security.MetadataCriteria;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.ws.message.encoder.MessageEncoder;
import org.opensaml.ws.soap.soap11.Body;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.encryption.ChainingEncryptedKeyResolver;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.encryption.SimpleRetrievalMethodEncryptedKeyResolver;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.CriteriaSet;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.CollectionCredentialResolver;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.criteria.EntityIDCriteria;
import org.opensaml.xml.security.criteria.UsageCriteria;
import org.opensaml.xml.security.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xml.security.keyinfo.KeyInfoProvider;
import org.opensaml.xml.security.keyinfo.LocalKeyInfoCredentialResolver;
import org.opensaml.xml.security.keyinfo.provider.InlineX509DataProvider;
import org.opensaml.xml.security.keyinfo.provider.RSAKeyValueProvider;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.SignatureTrustEngine;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Document;

/**
 * Stateless SAML 2.0 helpers. Each method loads SAMLProps for the given customer and
 * authentication profile, so each call works with that profile's own metadata, credentials and
 * bindings.
 */
public final class SAMLUtil {
   
   private static SecureRandomIdentifierGenerator generator;
   /**
    * Built lazily by getVelocityEngine and shared by every HTTP-POST and SimpleSign encoder this
    * class returns.
    */
   private static VelocityEngine engine;

   static {
      // If the secure random algorithm is unavailable, the error is only logged and generator
      // stays null, so every later identifier request fails.
      try {
         generator = new SecureRandomIdentifierGenerator();
      } catch (NoSuchAlgorithmException e) {
         Log.log(e);
      }
   }

   private SAMLUtil() {
   }

   /**
    * Used as the AuthnRequest ID. validateSubject later expects this same value as InResponseTo.
    */
   public static String getSecureRandomIdentifier() {
      return generator.generateIdentifier();
   }
   

   public static void logSAMLObject(XMLObject object) {
      String xmlString = stringValue(object);
      Log.log(xmlString);
   }
   
   /**
    * Marshalls the object into a fresh DOM document and prints it indented. Returns null if
    * parsing, marshalling or transforming fails, so callers must accept a null string.
    */
   public static String stringValue(XMLObject object) throws TransformerFactoryConfigurationError {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // SAML elements and attributes are namespace-qualified. A namespace-unaware document
         // would lose that on output.
         factory.setNamespaceAware(true);
         DocumentBuilder builder = factory.newDocumentBuilder();
         Document document = builder.newDocument();
         Marshaller out = Configuration.getMarshallerFactory().getMarshaller(object);
         out.marshall(object, document);
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         StreamResult result = new StreamResult(new StringWriter());
         DOMSource source = new DOMSource(document);
         transformer.transform(source, result);
         return result.getWriter().toString();
      } catch(ParserConfigurationException e) {
         Log.log(e.getMessage(),e);
      } catch(MarshallingException e) {
         Log.log(e.getMessage(),e);
      } catch(TransformerException e) {
         Log.log(e.getMessage(),e);
      }
      return null;
   }
   
   public static byte[] getIdpFileFromStorage(ICustomer cust,String fileName, String directoryName) throws Exception{
      byte[] rawData;
      rawData=StorageProxy.get(cust, directoryName, fileName, false, null);
      return rawData;
   }
   
   /**
    * Helper method that wraps the given XMLObject in a SOAP envelope.
    * 
    * @param xmlObject XMLObject to wrap in the SOAP envelope
    * 
    * @return the SOAP envelope
    * 
    * @throws IllegalAccessException when trying to build the envelope via reflection
    */
   public static Envelope wrapInSOAPEnvelope(XMLObject xmlObject) throws IllegalAccessException {
       // The given object becomes the only child of a new Body, and that Body is attached to a new
       // Envelope.
       Envelope envelope = buildXMLObjectDefaultName(Envelope.class);

       Body body = buildXMLObjectDefaultName(Body.class);
       body.getUnknownXMLObjects().add(xmlObject);

       envelope.setBody(body);

       return envelope;
   }
   
   /**
    * Builds an XMLObject using the builder factory and a given class type. It is assumed that the given class
    * belongs to the OpenSAML library and has a static property called DEFAULT_ELEMENT_NAME.
    * This default element should be part of the specific schema. This default element is used to build
    * the object.
    * 
    * @param objectClass class type
    * @param <T> the XMLObject type being built
    *
    * @return The built XMLObject
    *
    * @throws IllegalAccessException Thrown when trying to access the class via reflection
    */
   public static <T> T buildXMLObjectDefaultName(Class<T> objectClass) throws IllegalAccessException {
       // Any XMLObject type can be built this way without naming its QName at the call site.
       XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();

       // Building object
       T genericObject = null;
       try {
           // getDeclaredField only sees fields declared directly on objectClass. A class that
           // merely inherits DEFAULT_ELEMENT_NAME ends in the IllegalArgumentException below.
           // get(null) works because the field is static.
           QName defaultName = (QName)objectClass.getDeclaredField("DEFAULT_ELEMENT_NAME").get(null);
           if (defaultName == null)
               throw new IllegalArgumentException("Null default element name");
           genericObject = (T)builderFactory.getBuilder(defaultName).buildObject(defaultName);
       } catch (NoSuchFieldException e) {
           throw new IllegalArgumentException("The class does not have a default element name", e);
       } catch (ClassCastException e) {
           throw new IllegalArgumentException("The class does not implement the interface XMLObject", e);
       }

       return genericObject;
   }
   
   /**
    * Signs the given SAML message.
    * 
    * @param custId to which customer the message belongs
    * @param object the saml message
    * @param credential credentials to do the signing
    * @param authProfileId id of the authentication profile to get SAML properties.
    * 
    */
   @SuppressWarnings("javadoc")
   public static void signSAMLObject(long custId, SignableSAMLObject object, Credential credential, String authProfileId) 
         throws SignatureException 
   {
      // Order matters: build the signature, attach it, fix the digest, marshall, and only then
      // compute the signature value.
      Signature signature =(Signature)
            Configuration.getBuilderFactory().getBuilder(Signature.DEFAULT_ELEMENT_NAME)
                  .buildObject(Signature.DEFAULT_ELEMENT_NAME);
      Log.log(null,"samlDebug","(CustId:"+custId+") Setting credentials for preparing signature",Log.LOG_DETAILS);
      signature.setSigningCredential(credential);
      // The signature algorithm comes from the profile's request settings, so it matches the check
      // in generateAuthnRequest that decides whether to sign at all.
      signature.setSignatureAlgorithm(SAMLProps.getInstance(custId,authProfileId).getRequestSignatureAlgo());

      try {
         Log.log(null,"samlDebug","(CustId:"+custId+") Preparing signature",Log.LOG_DETAILS);
         // Fills in KeyInfo and canonicalization from the credential. Failures are rethrown as
         // SignatureException so callers handle a single exception type.
         SecurityHelper.prepareSignatureParams(signature, credential, null, null);
      } catch(org.opensaml.xml.security.SecurityException ex) {
         Log.log(null,"samlDebug","(CustId:"+custId+") Error preparing signature for signing",ex);
         throw new SignatureException("Error preparing signature for signing", ex);
      }

      // Attaching the signature to a SignableSAMLObject adds the content reference that is read
      // next. Reading that reference before this call would find an empty list.
      object.setSignature(signature);

      final String DIGEST_ALGORITHM_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
      // The reference digest is forced to SHA-256 whatever the library default is.
      SAMLObjectContentReference contentRef = (SAMLObjectContentReference) signature.getContentReferences().get(0);
      contentRef.setDigestAlgorithm(DIGEST_ALGORITHM_SHA256);

      try {
         Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(object);
         if (marshaller == null) {
            throw new SignatureException("No marshaller registered for " + object.getElementQName() +
                  ", unable to marshall in preperation for signing");
         }
         
         // Signer.signObject works on the marshalled DOM, so the object must be marshalled first.
         // Any change to the object after signing invalidates the signature.
         marshaller.marshall(object);
         Signer.signObject(signature);
      } catch(MarshallingException ex) {
         Log.log(null,"samlDebug","(CustId:"+custId+") Unable to marshall protocol message in preparation for signing", ex);
         throw new SignatureException("Unable to marshall protocol message in preparation for signing", ex);
      } catch(SignatureException ex) {
         Log.log(null,"samlDebug","(CustId:"+custId+") Unable to sign protocol message",ex);
         throw new SignatureException("Unable to sign protocol message", ex);
      }
   }
   
   /**
    * Verifies the signature on the given SAML message.
    * 
    * @param object The signed SAML assertion
    * @param custId to which customer the message belongs
    * @param authProfileId id of the authentication profile to get SAML properties.
    * 
    * @throws SecurityException thrown if there is a problem evaluating the signature
    * @throws Exception thrown if there is a problem evaluating the signature
    */
   @SuppressWarnings("javadoc")
   public static void verifySAMLObjectSignature(SignableSAMLObject object ,long custId, String authProfileId) 
         throws org.opensaml.xml.security.SecurityException , Exception 
   {
      // The object must be an Assertion, because it is cast to one for its issuer. If it is
      // unsigned, the issuer is not logged and the null signature goes straight to the profile
      // validator.
      Signature signature =object.getSignature();
      if(signature!=null){
         Log.log(null,"samlDebug","(CustId:"+custId+") "+"Signature Algo:"+signature.getSignatureAlgorithm()
               +"Signature QName:"+signature.getElementQName()
               +"Signing credentials :"+signature.getSigningCredential(),Log.LOG_DETAILS);
         Log.log(null,"samlDebug","(CustId:"+custId+") "+"Issuer value:"+((Assertion)object).getIssuer().getValue(),Log.LOG_DETAILS);
      }
      // 1)verify signature profile compliance 
      SAMLSignatureProfileValidator profileValidator = new SAMLSignatureProfileValidator();
      try {
         // The profile check (reference structure, transforms) runs before the more expensive
         // cryptographic trust check.
         profileValidator.validate(signature);
      }catch (ValidationException e) {
         Log.log(null,"samlDebug","(CustId:"+custId+") "+ "Signature Profile Verification failed: ",e);
         throw new Exception("Signature was either invalid or signing key could not be established as trusted");
      }
      
      //2)verify that the signature is crypto-graphically valid
      SignatureTrustEngine sigTrustEngine = SAMLProps.getInstance(custId,authProfileId).getTrustEngine();
      // The key is looked up for the assertion's own issuer, in the IdP SSO role for the SAML 2.0
      // protocol, restricted to signing keys.
      CriteriaSet criteriaSet = new CriteriaSet();
      criteriaSet.add(new EntityIDCriteria(((Assertion)object).getIssuer().getValue()));
      criteriaSet.add(new MetadataCriteria(IDPSSODescriptor.DEFAULT_ELEMENT_NAME, SAMLConstants.SAML20P_NS));
      criteriaSet.add(new UsageCriteria(UsageType.SIGNING));
      try{
         // A false result and an exception both give the same message, so callers cannot tell a
         // bad signature from an untrusted key.
         if(!sigTrustEngine.validate(signature, criteriaSet)) {
            Log.log(null,"samlDebug","(CustId:"+custId+") "+"Signature validation failed",Log.LOG_IMPORTANT);
            throw new Exception("Signature was either invalid or signing key could not be established as trusted");
         }
      }catch (org.opensaml.xml.security.SecurityException e) {
         Log.log(null,"samlDebug","Signature Verification failed: ",e);
         throw new Exception("Signature was either invalid or signing key could not be established as trusted");
      }
   }
   
    /**
     * This will create an AuthNRequest.  It will automatically set the <code>IssueInstance</code> and the <code>ID</code>
     * fields.
     * 
     * @param custId to which customer the message belongs
     * @param authProfileId id of the authentication profile to get SAML properties.
     * 
     * @return the constructed AuthnRequest
     */
   @SuppressWarnings("javadoc")
   public static AuthnRequest generateAuthnRequest(long custId, String authProfileId) throws Exception {
      // Builds, and optionally signs, the AuthnRequest. The returned ID has to be kept to validate
      // the response.
      AuthnRequest authnRequest=buildXMLObjectDefaultName(AuthnRequest.class);
      authnRequest.setIssueInstant(new DateTime());
      authnRequest.setID(getSecureRandomIdentifier());
      
      //create issuer
      SAMLProps samlProps = SAMLProps.getInstance(custId,authProfileId);
      Issuer issuer = buildXMLObjectDefaultName(Issuer.class);
      issuer.setValue(samlProps.getSpID());
      authnRequest.setIssuer(issuer);
      
      //create name Id policy
      NameIDPolicy nameIDPolicy = buildXMLObjectDefaultName(NameIDPolicy.class);
      // AllowCreate lets the IdP create a new identifier for this SP in the format set by the
      // profile.
      nameIDPolicy.setAllowCreate(true);
      nameIDPolicy.setFormat(samlProps.getNameIdPolicy());
      authnRequest.setNameIDPolicy(nameIDPolicy);
      
      //create the AuthnContext
      RequestedAuthnContext requestedAuthnContext = buildXMLObjectDefaultName(RequestedAuthnContext.class);
      requestedAuthnContext.setComparison(samlProps.getAuthnContextComparison());
      // The IdP metadata must list a single sign-on service with the configured request binding.
      // getLocation is called on that result directly.
      authnRequest.setDestination(getIdpEndpoint(custId, authProfileId).getLocation());
      List<String> authnContextList=samlProps.getAuthnContextList();
      // An empty list still adds a RequestedAuthnContext element, carrying only the comparison and
      // no class refs.
      for(String authnContext: authnContextList){
         AuthnContextClassRef authnContextClassRef = buildXMLObjectDefaultName(AuthnContextClassRef.class);
         authnContextClassRef.setAuthnContextClassRef(authnContext);
         requestedAuthnContext.getAuthnContextClassRefs().add(authnContextClassRef);
      }
      authnRequest.setRequestedAuthnContext(requestedAuthnContext);

      //Add Assertion Consumer index to the request
      Integer assertionConsumerIndex=samlProps.getAssertionConsumerIndex();
      // An index wins over a URL. If neither is configured, the request names no consumer service,
      // and under SAML 2.0 the IdP then uses its default one.
      if(assertionConsumerIndex!=null){
         authnRequest.setAssertionConsumerServiceIndex(assertionConsumerIndex);
      }else{//provide the assertionConsumerURl instead if Index not provided
         String assertionConsumerURL=samlProps.getAssertionConsumerURL();
         if(!CommonUtil.isNull(assertionConsumerURL)){
            authnRequest.setAssertionConsumerServiceURL(assertionConsumerURL);
            // The response binding is fixed to HTTP-POST only when an explicit URL is sent.
            authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
         }
      }
      // add signature
      Credential outboundCredential = samlProps.getSPCredentials();
      if (outboundCredential != null && 
            !CommonUtil.equals(samlProps.getRequestSignatureAlgo(), SignatureConstants.ALGO_ID_SIGNATURE_RSA)) {
         signSAMLObject(custId, authnRequest, outboundCredential, authProfileId);
      }
      return authnRequest;
   }
   
   /**
    * Returns the SSO endpoint of the idp. This is the last endpoint that matches the AuthnRequestBinding
    * supported by us.
    * 
    * @param custId to which customer the SAML endpoint belongs.
    * @param authProfileId id of the authentication profile to get SAML properties.
    * 
    * @return The idp endpoint location
    */
   @SuppressWarnings("javadoc")
   public static Endpoint getIdpEndpoint(long custId, String authProfileId) throws Exception {
      SingleSignOnService idpEndpoint = null;
      List<SingleSignOnService> idpEndpoints = SAMLProps.getInstance(custId,authProfileId).getIdpEntityDescriptor()
            .getIDPSSODescriptor(SAMLConstants.SAML20P_NS).getSingleSignOnServices();
      // If several services match, the last one in metadata order wins. If none match, null is
      // returned.
      for(SingleSignOnService idpEp : idpEndpoints){
         // This is an exact string comparison with the configured binding URI. getBinding must be
         // non-null for every listed service.
         if(idpEp.getBinding().equals(SAMLProps.getInstance(custId,authProfileId).getAuthnRequestBinding())){
            idpEndpoint = idpEp;
         }
      }
      return idpEndpoint;
   }
   
   /**
    * This will decide which MessageEncoder to use by looking at the AuthnRequest binding property and return the
    * appropriate MessageEncoder. If the binding is not supported, null is returned.
    * 
    * @param custId to which customer encoder belongs
    * @param authProfileId id of the authentication profile to get SAML properties.
    * 
    * @return MessageEncoder
    */
   @SuppressWarnings("javadoc")
   public static MessageEncoder getMessageEncoder(long custId, String authProfileId){
      String requestBinding = SAMLProps.getInstance(custId,authProfileId).getAuthnRequestBinding();
      Log.log(null,"samlDebug","(custId:"+custId+") SAML request binding:"+requestBinding,Log.LOG_DETAILS);
      // Returns null for any other binding, including artifact, so callers must check before
      // encoding.
      if (CommonUtil.equals(requestBinding, SAMLConstants.SAML2_POST_BINDING_URI)) {
         // Public and private deployments use different POST templates. The template paths are
         // resolved on the class path by the engine below.
         if (SharedProps.isPublicCloud()) {
            return new HTTPPostEncoder(getVelocityEngine(), "com/rb/util/progress/auth/saml/http-post.vm");
         } else {
            return new HTTPPostEncoder(getVelocityEngine(), "com/rb/util/progress/auth/saml/http-post-private.vm");
         }
      } else if (CommonUtil.equals(requestBinding, SAMLConstants.SAML2_REDIRECT_BINDING_URI)) {
         return new HTTPRedirectDeflateEncoder();
      } else if (CommonUtil.equals(requestBinding, "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST-SimpleSign")) {
         // SimpleSign follows the same template split as plain POST.
         if (SharedProps.isPublicCloud()) {
            return new HTTPPostSimpleSignEncoder(getVelocityEngine(), "com/rb/util/progress/auth/saml/http-post-simplesign.vm");
         } else {
            return new HTTPPostSimpleSignEncoder(getVelocityEngine(), "com/rb/util/progress/auth/saml/http-post-simplesign-private.vm");
         }
      } else if (CommonUtil.equals(requestBinding, SAMLConstants.SAML2_SOAP11_BINDING_URI)) {
         return new HTTPSOAP11Encoder();
       } else {
         return null;
      }
   }
   
   /**
    * Returns the velocity engine used by OpenSAML to build HTTP POST and Redirect messages.
    * 
    * @return velocity engine
    */
   public static VelocityEngine getVelocityEngine() {
      // This check is not synchronized, so concurrent first calls may each build an engine, and
      // the last one assigned is kept. A failed build leaves null, and the next call tries again.
      if (engine == null) {
         Properties props = new Properties();
         // Templates are loaded through the class path, which is how the paths in
         // getMessageEncoder are found.
         props.put("resource.loader", "class");
         props.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
         // Routes Velocity's own logging to a no-op logger.
         props.put("runtime.log.logsystem.class", NullLogChute.class.getName());
         try {
            engine = new VelocityEngine(props);
         } catch(Exception e) {
            Log.log(null,"samlDebug", "Error creating velocity engine", e);
         }
      }
      return engine;
   }

   /**
    * Get the <code>EncryptedAssertion</code> from the <code>Response</code>
    * 
    * @param response The authentication response
    * 
    * @return the first encrypted assertion, null if there is none
    */
   public static EncryptedAssertion getEncryptedAssertion(Response response) {
      List<EncryptedAssertion> encryptedAssertions = response.getEncryptedAssertions();
      // Only the first encrypted assertion is used; any others are ignored.
      if(encryptedAssertions.size() == 0) {
         return null;
      } else {
         return encryptedAssertions.get(0);
      }
   }
   
   /**
    * Get the single assertion in the Authentication response.
    * 
    * @param authResponse The authentication response
    * 
    * @return The extracted assertion if it's present.
    */
   public static Assertion getAssertion(Response authResponse) {
      List<Assertion> assertions = authResponse.getAssertions();
      if(assertions.size() == 0){
         Log.log(null,"samlDebug","No assertions found",Log.LOG_DETAILS);
         return null;
      }
      // Only the first plain assertion is returned; any others are ignored.
      return (assertions.get(0));
   }
   
   /**
    * Decrypt the Authentication assertion (assuming that there is only ONE EncryptedAssertion per response)
    * 
    * @param encryptedAssertion EncryptedAssertion in the Authentication Response
    * @param custId to which customer the assertion belongs to.
    * @param authProfileId id of the authentication profile to get SAML credentials.
    * 
    * @return The decrypted assertion
    * 
    * @throws Exception when there is a decryption failure
    */
   @SuppressWarnings("javadoc")
   public static Assertion decryptAssertion(EncryptedAssertion encryptedAssertion,long custId, String authProfileId) throws Exception{
      Log.log(null,"samlDebug","[custId:"+custId+"] Decrypting assertion",Log.LOG_DETAILS);

      Assertion decryptedAssertion=null;
      Credential outboundCredential = SAMLProps.getInstance(custId,authProfileId).getSPCredentials();
      // Without SP credentials nothing can be decrypted, and null is returned rather than
      // throwing.
      if (outboundCredential == null) {
         return decryptedAssertion;
      }

      // The SP's own credential is the only candidate key for unwrapping the encrypted key.
      List<Credential> localCredentials=new ArrayList<Credential>();
      localCredentials.add(0, outboundCredential);

      CollectionCredentialResolver localCredResolver = new CollectionCredentialResolver(localCredentials);
      KeyInfoCredentialResolver kekResolver;
      List<KeyInfoProvider> kiProviders = new ArrayList<KeyInfoProvider>();
      // The KeyInfo on the encrypted key may carry either a raw RSA key value or an X.509
      // certificate. Both are matched against the local credential.
      kiProviders.add(new RSAKeyValueProvider());
      kiProviders.add(new InlineX509DataProvider());
      kekResolver = new LocalKeyInfoCredentialResolver(kiProviders, localCredResolver);
      
      ChainingEncryptedKeyResolver encryptedKeyResolver = new ChainingEncryptedKeyResolver();
      // Encrypted keys are searched inline first, then through EncryptedKey elements beside the
      // data, then through a RetrievalMethod reference.
      encryptedKeyResolver.getResolverChain().add(new InlineEncryptedKeyResolver());
      encryptedKeyResolver.getResolverChain().add(new EncryptedElementTypeEncryptedKeyResolver());
      encryptedKeyResolver.getResolverChain().add(new SimpleRetrievalMethodEncryptedKeyResolver());
      
      // The data-key resolver is null, so the content key must always come from a resolved
      // encrypted key.
      Decrypter samlDecrypter=new Decrypter(null,kekResolver,encryptedKeyResolver);
      // The decrypted assertion becomes the root of a new DOM document instead of a fragment of
      // the response document. Its signature is verified on that tree afterwards.
      samlDecrypter.setRootInNewDocument(true);
      decryptedAssertion = samlDecrypter.decrypt(encryptedAssertion);
      Log.log(null,"samlDebug","[custId:"+custId+"] Completed decrypting assertion:",Log.LOG_DETAILS);
      return decryptedAssertion;
   }
   
   /**
    * Validate the Assertion in the Valid Response.
    * 
    * @param decryptedAssertion The Authentication Assertion
    * @param authnRequestID The ID attribute value of the Authentication Request we sent to the IDP.
    * @param custId to which customer the assertion belongs to.
    * @param authProfileId id of the authentication profile to get SAML properties.
    * 
    */
   @SuppressWarnings("javadoc")
   public static void validateAndVerifyAssertion(Assertion decryptedAssertion, String authnRequestID, long custId,String authProfileId) throws Exception{
      // The signature is checked before any content rule, so nothing is inspected on an assertion
      // that fails verification.
      verifySAMLObjectSignature(decryptedAssertion,custId,authProfileId);
      validateAssertion(decryptedAssertion,authnRequestID,custId,authProfileId);
      
   }
   
   /**
    * Validates the assertion contained in the Authentication Response
    * 
    * @param assertion The Authentication Assertion
    * @param authnRequestID The ID attribute value of the Authentication Request we sent to the IDP.
    * @param custId to which customer the assertion belongs to.
    * @param authProfileId id of the authentication profile to get SAML properties.
    * 
    * @throws Exception thrown if there is an error with the structure of the assertion
    * */
   private static void validateAssertion(Assertion assertion, String authnRequestID, long custId, String authProfileId) throws Exception{
      //1)Validate that the name of the issuer corresponds to the entityId of the IDP
      if(!SAMLProps.getInstance(custId,authProfileId).getIdpEntityDescriptor().getEntityID().equals(assertion.getIssuer().getValue())){
         // The issuer must match the metadata entity ID exactly, as a case-sensitive string.
         Log.log(null,"samlDebug","[CustId: "+custId+"] Assertion issuer does no correspond to the EntityId in metadata :"
               +assertion.getIssuer().getValue(),Log.LOG_IMPORTANT);
         throw new ValidationException("Assertion issuer does no correspond to the EntityId in metadata");
      }
      
      //2)validate the Assertion timings
      if (assertion.getConditions().getNotBefore()!=null && assertion.getConditions().getNotBefore().isAfterNow()){
         Log.log(null,"samlDebug","[CustId: "+custId+"] Assertion timings NotBefore:"+assertion.getConditions().getNotBefore(),Log.LOG_IMPORTANT);
         throw new ValidationException("Condition states that assertion is not yet valid (is the server time correct?)");
      }
      // Conditions must be present, since it is read without a null check. NotBefore is inclusive
      // and NotOnOrAfter exclusive. For example, NotOnOrAfter 10:00:00.000 checked at exactly
      // 10:00:00.000 is rejected.
      if (assertion.getConditions().getNotOnOrAfter()!=null && (assertion.getConditions().getNotOnOrAfter().isBeforeNow() || assertion.getConditions().getNotOnOrAfter().isEqualNow())){
         Log.log(null,"samlDebug","[CustId: "+custId+"] Assertion timings NotOnOrAfter:"+assertion.getConditions().getNotOnOrAfter(),Log.LOG_IMPORTANT);
         throw new ValidationException("Condition states that assertion is no longer valid (is the server time correct?)");
      }
      
      //3)The Assertion needs to fulfill the audience restriction of the SAML profile
      Boolean isAudience=false;
         // Any Audience in any AudienceRestriction matching the SP ID is enough. An assertion with
         // no restrictions is rejected.
         for(AudienceRestriction audienceRestriction:assertion.getConditions().getAudienceRestrictions()){
            for(Audience audience:audienceRestriction.getAudiences()){
               if(SAMLProps.getInstance(custId,authProfileId).getSpID().equals(audience.getAudienceURI())){
                  isAudience=true;
               }
            }
         }
      if(!isAudience){
         throw new ValidationException("This enitity is not among the intended audiences");
      }
      
      //4)Validate the subject of the assertion
      validateSubject(assertion.getSubject(),authnRequestID);
      
      
      //5)An Assertion must have exactly one AttributeStatement
      if(assertion.getAttributeStatements().size()!=1){
         Log.log(null,"samlDebug","[CustId: "+custId+"] More or less than one Attribute Statement:"+assertion.getAttributeStatements().size(),Log.LOG_IMPORTANT);
         throw new ValidationException("The assertion has more or less than one Attribute Statement");
      }
      // Exactly one AttributeStatement is required, and it must hold at least two attributes.
      // Extra attributes are allowed.
      List<Attribute> attributes = ((AttributeStatement)assertion.getAttributeStatements().get(0)).getAttributes();
      
      //6)At least two attributes are required
      if(attributes.size()<2){
         Log.log(null,"samlDebug","[CustId: "+custId+"] Less than two Attribute Statement received in response:",Log.LOG_IMPORTANT);
         throw new ValidationException("The assertion does not contain the two required attributes");
      }
   }
   
   /**
    * Validates that the Subject contains a SubjectConfirmation element with method bearer and that 
    * it fulfills the constraints of SAML profile
    * @param subject The subject of the Assertion
    * @param authnRequestID ID attribute of the Authentication request sent
    * @throws ValidationException
    */
   private static void validateSubject(Subject subject, String authnRequestID) throws ValidationException{
      //1) validate that there is a SubjectConfirmation element with method bearer
      SubjectConfirmation bearerConfimation = null;
      // If several bearer confirmations exist, the last one is checked. Every confirmation must
      // have a method, and the bearer one must carry SubjectConfirmationData with InResponseTo.
      for (SubjectConfirmation subjectConfirmation : subject.getSubjectConfirmations()) {
          if (subjectConfirmation.getMethod().equals(SubjectConfirmation.METHOD_BEARER)) {
              bearerConfimation = subjectConfirmation;
          }
      }
      if (bearerConfimation == null) {
          throw new ValidationException("Subject needs to have one subjectconfirmation with method bearer");
      }
      
      //2)validate that the InResponseTo attribute matches the ID attribute of the authentication request.
      if(!bearerConfimation.getSubjectConfirmationData().getInResponseTo().equals(authnRequestID)){
         // Reached when InResponseTo differs from the ID of the request this SP sent. Unsolicited
         // responses therefore always fail here.
         Log.log(null, "samlDebug", "SubjectConfirmationData InResponseTo id ("+bearerConfimation.getSubjectConfirmationData().getInResponseTo()
               +") does no correspond to the AuthnRequest id("+authnRequestID+")", Log.LOG_IMPORTANT);
         throw new ValidationException("SubjectConfirmationData InResponseTo id does no correspond to the AuthnRequest id");
      }
      // 3) Validate the SubjectConfirmation ConfirmationData timings.
      if (bearerConfimation.getSubjectConfirmationData().getNotBefore() != null 
            && bearerConfimation.getSubjectConfirmationData().getNotBefore().isAfterNow()) {
         Log.log(null, "samlDebug", "Condition states that assertion is not yet valid [NotBefore]:" 
               + bearerConfimation.getSubjectConfirmationData().getNotBefore(), Log.LOG_IMPORTANT);
         throw new ValidationException("Condition states that assertion is not yet valid");
      }
      // Same bounds as the assertion Conditions: an expiry equal to now counts as expired.
      if (bearerConfimation.getSubjectConfirmationData().getNotOnOrAfter() != null 
            && (bearerConfimation.getSubjectConfirmationData().getNotOnOrAfter().isBeforeNow() 
                  || bearerConfimation.getSubjectConfirmationData().getNotOnOrAfter().isEqualNow())){
         Log.log(null, "samlDebug", "Condition states that assertion is not yet valid [NotOnOrAfter]:" 
               + bearerConfimation.getSubjectConfirmationData().getNotOnOrAfter(), Log.LOG_IMPORTANT);
         throw new ValidationException("Condition states that assertion is no longer valid");
      }
      
   }
   
   /**
    * Returns a JSON string of integrationNames as key and corresponding attribute's XSString as value
    * defined by the Assertion Attributes' List.
    * 
    * @param authAssertion authentication assertion in authentication response
    * @param custId to which customer the assertion belongs to.
    * @param authProfileId id of the authentication profile to get SAML properties.
    *
    * @return JSON string of user attributes
    */
   public static String getUserAttributes(Assertion authAssertion, long custId, String authProfileId) {
      // Maps each assertion attribute to its integration name. attributeNames and integrationNames
      // are parallel lists, so index i of one belongs to index i of the other.
      JSONBuilder userAttributes = JSONBuilder.builder();
      List<Statement> statements = authAssertion.getStatements();
      AttributeStatement attrStmt = null;
      // If several AttributeStatements exist, only the last one is read. With none, an empty JSON
      // object is built.
      for (Statement statement : statements) {
         if (statement instanceof AttributeStatement) {
            attrStmt = (AttributeStatement) statement;
         }
      }
      if (attrStmt != null) {
         List<Attribute> attributes = attrStmt.getAttributes();
         List<String> integrationNames=SAMLProps.getInstance(custId, authProfileId).getIntegrationNamesOfAttributeMappings(); 
         List<String> attributeNames=SAMLProps.getInstance(custId, authProfileId).getAttributeNamesOfAttributeMappings(); 
         for (Attribute attribute : attributes) {
            // Every attribute must have at least one value. Only the first value is used; the rest
            // are only logged.
            XMLObject attributeValue=  attribute.getAttributeValues().get(0);
            if (attribute.getAttributeValues().size() > 1) {
               Log.log(null,"samlDebug","[CustId: "+custId+"] Attribute "+attribute.getName()+"contains more than one AttributeValue",Log.LOG_IMPORTANT);
            }
            String attributeName=attribute.getName();
            // One attribute name can match several mappings and produce several pairs. Values that
            // are neither XSString nor XSAny, or whose text is null, are skipped.
            for(int i =0;i< attributeNames.size();i++){
               if (attributeValue instanceof XSString) {
                  String value = ((XSString)attributeValue).getValue();
                  if(attributeName.equals(attributeNames.get(i))&& value!=null){
                     // For example, with attributeNames ["mail","uid"] and integrationNames
                     // ["email","login"], an attribute uid="jdoe" yields the pair login: jdoe.
                     userAttributes.pair(integrationNames.get(i), value);
                  }
                  
               } else if (attributeValue instanceof XSAny) {
                  String textContent = ((XSAny)attributeValue).getTextContent();
                  if(attributeName.equals(attributeNames.get(i))&& textContent!=null){
                     userAttributes.pair(integrationNames.get(i), textContent);
                  }
               }
            }
         }
      }
      return userAttributes.build();
      
   }
}
