/*
 * Reads a SAML Response posted by the IdP and takes its assertion, decrypting it when it is
 * encrypted. It validates the assertion against the earlier AuthnRequest ID and reports whether
 * the response status was Success. The assertion is kept in a field so getUserAttributes can read
 * user attributes from it after execute.
 */
package com.rb.util.progress.auth.saml;

import com.rb.util.core.Log;
import com.rb.util.system.SharedProps;

import javax.servlet.http.HttpServletRequest;

import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.common.binding.decoding.SAMLMessageDecoder;
import org.opensaml.saml2.binding.decoding.HTTPPostDecoder;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.ws.message.MessageContext;
import org.opensaml.ws.message.decoder.MessageDecodingException;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;
import org.opensaml.xml.validation.ValidationException;

public class SAMLAuthnResponse {

	/**
	 * Set by execute and read by getUserAttributes, so one instance carries the state of one
	 * response; before execute it is null.
	 */
	private Assertion authAssertion = null;


	public boolean execute(final HttpServletRequest request, final String authnRequestID, final long custId, final boolean verifyEndpoint, String authProfileId)
			throws Exception {
		boolean valid = false;
		MessageContext messageContext = new BasicSAMLMessageContext();

		messageContext.setInboundMessageTransport(new HttpServletRequestAdapter(request));
		// The anonymous decoder relaxes the destination check: it accepts any destination when
		// verifyEndpoint is false or SAML runs behind a proxy. Otherwise it requires an exact
		// string match with the receiving endpoint, so a null destination fails.
		SAMLMessageDecoder decoder = new HTTPPostDecoder() {

			@Override
			protected boolean compareEndpointURIs(String messageDestination,
					String receiverEndpoint) throws MessageDecodingException {

				if(!verifyEndpoint)
					return true;
				
				if (SharedProps.isSAMLUsingProxy()) {					
					return true;
				}
				return (messageDestination != null && messageDestination
						.equals(receiverEndpoint));
			}
		};

		decoder.decode(messageContext);
		Response authResponse = (Response) messageContext.getInboundMessage();

		EncryptedAssertion encryptedAssertion = SAMLUtil
				.getEncryptedAssertion(authResponse);
		if (encryptedAssertion != null) {
			authAssertion = SAMLUtil.decryptAssertion(encryptedAssertion, custId, authProfileId);
			Log.log(null, "samlDebug", "Encrypted assertion found for customer :"+custId, Log.LOG_DETAILS);
		} else {
			authAssertion = SAMLUtil.getAssertion(authResponse);
		}
		if (authAssertion != null) {
			Log.log(null, "samlDebug", "Validating Assertion in response [CustId :" + custId + "] [assertionId :" + authAssertion.getID() +  "] [Issuer:" + authAssertion.getIssuer() + "]", Log.LOG_DETAILS);
			SAMLUtil.validateAndVerifyAssertion(authAssertion, authnRequestID, custId, authProfileId);

			 // Validation runs before the status check, so a validated assertion with a
			 // non-Success status yields false rather than an exception.
			 if ("urn:oasis:names:tc:SAML:2.0:status:Success".equals(authResponse.getStatus().getStatusCode().getValue())) {
				valid = true;
			}
		} else {
			Log.log(null, "samlDebug", "Customer with custId = "+custId+" cannot login. Empty assertion sent by IDP ", Log.LOG_IMPORTANT);
			// A response with no assertion at all is treated as an error, not as a false result.
			throw new ValidationException("Empty assertion - please check IDP permissions");			
		}

		return valid;
	}

	public String getUserAttributes(long custId, String authProfileId) {
		return SAMLUtil.getUserAttributes(authAssertion, custId, authProfileId);
	}
}
