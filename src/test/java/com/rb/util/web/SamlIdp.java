/*
 * Plays the identity provider for the SAML test in ServletContainerTest. The constructor must run
 * before any SAML login request. It writes the service provider's key to a keystore in the home
 * config folder and builds IdP metadata carrying the IdP certificate and its redirect and POST
 * endpoints. It then stores that metadata in SAMLProps for customer CUST under two profiles.
 * response builds a Success Response to a given request id, optionally signing its assertion. It
 * takes builders from OpenSAML's global Configuration, so the library must already be
 * bootstrapped. inflate and requestId pull the request id out of a redirect URL so a response can
 * answer that request.
 */
package com.rb.util.web;

import com.rb.util.progress.auth.saml.SAMLProps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.zip.Inflater;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.XMLHelper;

/**
 * The IdP's part for the W6 test: its signing key and metadata, the tenant's SAML settings (one
 * profile per request binding) and the SP keystore in the home config folder, and Responses it
 * signs with OpenSAML.
 */
final class SamlIdp {
	/**
	 * Customer whose SAMLProps are set here and which the login and ACS servlets use.
	 */
	static final long CUST = 606;
	/**
	 * Issuer of the responses and audience they are restricted to; these also fill the issuer and
	 * entityId settings.
	 */
	static final String IDP = "http://127.0.0.1/idp", SP = "http://127.0.0.1/sp";

	/**
	 * key is the one published in the metadata; otherKey is a second fresh key the SP has never
	 * seen, used to produce a response whose signature cannot be trusted.
	 */
	final BasicX509Credential key = credential("idp"), otherKey = credential("intruder");
	/**
	 * Destination written into every response, the ACS servlet's URL.
	 */
	private final String acs;

	SamlIdp(File home, String base) throws Exception {
		acs = base + "/saml-acs";
		BasicX509Credential sp = credential("sp");
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null input creates an empty keystore, which setKeyEntry requires.
		ks.load(null, null);
		// Alias sp and password sp-pw must match the SPKeyStoreAlias and SPKeyStorePassword shared
		// properties the servlet test sets; the key password equals the store password.
		ks.setKeyEntry("sp", sp.getPrivateKey(), "sp-pw".toCharArray(), new Certificate[] { sp.getEntityCertificate() });
		try (FileOutputStream out = new FileOutputStream(new File(home, "config/sp-test.p12"))) {
			ks.store(out, "sp-pw".toCharArray());
		}
		// The signing KeyDescriptor is how the SP gets the IdP certificate to check assertion
		// signatures against.
		String metadata = "<EntityDescriptor xmlns=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + IDP + "\">"
			+ "<IDPSSODescriptor protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\"><KeyDescriptor use=\"signing\">"
			+ "<ds:KeyInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:X509Data><ds:X509Certificate>"
			+ Base64.getEncoder().encodeToString(key.getEntityCertificate().getEncoded())
			+ "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></KeyDescriptor>"
			+ "<SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + base + "/idp/redirect\"/>"
			+ "<SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\"" + base + "/idp/post\"/>"
			+ "</IDPSSODescriptor></EntityDescriptor>";
		// Profile i gets samlAssertionConsumerIndex i + 1, so redirect has 1 and post has 2.
		String[] profiles = { "redirect", "post" };
		for (int i = 0; i < profiles.length; i++) {
			// samlAttributeMap maps the IdP attribute mail to email and uid to login, giving the
			// JSON the ACS test expects; the metadata is stored base64-encoded.
			SAMLProps.getInstance(CUST, profiles[i]).setConfiguration(Map.of("issuer", IDP, "entityId", SP,
				"samlAttributeMap", "email=mail|login=uid", "samlAssertionConsumerIndex", "" + (i + 1),
				"samlMetadata", Base64.getEncoder().encodeToString(metadata.getBytes(StandardCharsets.UTF_8))));
		}
	}

	/** A key and self-signed certificate made by the JDK's keytool. */
	private static BasicX509Credential credential(String name) {
		try {
			// Only the unique path is wanted: the empty file is deleted so keytool creates the
			// store at that path, and deleteOnExit removes it when the JVM exits.
			File file = File.createTempFile("key-" + name, ".p12");
			file.delete();
			file.deleteOnExit();
			// A 2048-bit RSA pair with a one-day self-signed certificate in a PKCS12 store
			// protected by "secret-" plus the name; inheritIO sends keytool's output to the test's
			// own.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", name,
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name, "-validity", "1", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", "secret-" + name).inheritIO().start();
			// A nonzero exit code means no usable store was written.
			if (keytool.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(file)) {
				ks.load(in, ("secret-" + name).toCharArray());
			}
			BasicX509Credential c = new BasicX509Credential();
			c.setEntityCertificate((X509Certificate) ks.getCertificate(name));
			c.setPrivateKey((PrivateKey) ks.getKey(name, ("secret-" + name).toCharArray()));
			return c;
		} catch (Exception e) {
			// Any failure, from keytool or from reading the store, is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		// The cast to T is unchecked; a builder of the wrong type fails only where the caller
		// assigns the result.
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	/** A Success Response to the request, its assertion signed with signer (none if null); base64 as posted. */
	String response(String inResponseTo, BasicX509Credential signer) throws Exception {
		// One instant for every timestamp in the response, so the issue times and validity windows
		// agree.
		DateTime now = new DateTime();
		Assertion a = build(Assertion.DEFAULT_ELEMENT_NAME);
		// nanoTime keeps assertion ids distinct between calls; the response id below uses the same
		// scheme.
		a.setID("_a" + System.nanoTime());
		a.setIssueInstant(now);
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(IDP);
		a.setIssuer(issuer);
		SubjectConfirmationData data = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		// Must equal the id of the SP's own AuthnRequest, which the SP keeps in the
		// RBAuthRequestID cookie.
		data.setInResponseTo(inResponseTo);
		data.setNotOnOrAfter(now.plusMinutes(5));
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		confirmation.setSubjectConfirmationData(data);
		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		subject.getSubjectConfirmations().add(confirmation);
		a.setSubject(subject);
		Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
		audience.setAudienceURI(SP);
		AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
		restriction.getAudiences().add(audience);
		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		// The assertion is valid from one minute before to five minutes after its issue instant.
		conditions.setNotBefore(now.minusMinutes(1));
		conditions.setNotOnOrAfter(now.plusMinutes(5));
		conditions.getAudienceRestrictions().add(restriction);
		a.setConditions(conditions);
		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		for (String[] nameValue : new String[][] { { "mail", "ann@example.com" }, { "uid", "ann" } }) {
			Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName(nameValue[0]);
			// The value element is built by the XSString builder with the AttributeValue name and
			// xs:string type, giving a typed string value.
			XSString value = (XSString) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
				.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			value.setValue(nameValue[1]);
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
		}
		a.getAttributeStatements().add(statement);
		Signature signature = null;
		if (signer != null) {
			// The signature goes on the assertion, not the response, using RSA-SHA256 with
			// exclusive canonicalisation.
			signature = build(Signature.DEFAULT_ELEMENT_NAME);
			signature.setSigningCredential(signer);
			signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
			signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
			a.setSignature(signature);
		}
		StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
		code.setValue(StatusCode.SUCCESS_URI);
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		status.setStatusCode(code);
		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID("_r" + System.nanoTime());
		response.setIssueInstant(now);
		response.setInResponseTo(inResponseTo);
		response.setDestination(acs);
		response.setStatus(status);
		response.getAssertions().add(a);
		// Marshalling must come before Signer.signObject, which works on the DOM it creates;
		// without a signer this unsigned XML is the result.
		String xml = XMLHelper.nodeToString(Configuration.getMarshallerFactory().getMarshaller(response).marshall(response));
		if (signature != null) {
			Signer.signObject(signature);
			// The DOM is serialised again after signing so the SignatureValue is included.
			xml = XMLHelper.nodeToString(response.getDOM());
		}
		return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The AuthnRequest of a redirect binding's SAMLRequest parameter. */
	static String inflate(String param) throws Exception {
		// nowrap mode reads raw deflate data without a zlib header; the parameter is first
		// URL-decoded and then base64-decoded.
		Inflater inflater = new Inflater(true);
		inflater.setInput(Base64.getDecoder().decode(URLDecoder.decode(param, "UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inflater.finished()) {
			out.write(buf, 0, inflater.inflate(buf));
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static String requestId(String authnRequest) {
		// Keeps only the ID attribute of the saml2p:AuthnRequest element; for example, a request
		// with ID="_abc" gives _abc. If nothing matches, the whole input is returned unchanged.
		return authnRequest.replaceAll("(?s).*<saml2p:AuthnRequest[^>]* ID=\"([^\"]+)\".*", "$1");
	}
}
