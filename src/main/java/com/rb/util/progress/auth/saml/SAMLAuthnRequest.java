/*
 * Starts SAML sign-on by building an AuthnRequest through SAMLUtil, signing it with the SP
 * credential from SAMLProps when it arrives unsigned, and encoding it onto the HTTP response
 * toward the IdP endpoint. The request ID goes into a short-lived cookie so the later response can
 * be matched to it. Any failure inside the try block is logged and turned into a redirect to the
 * login page with an errMsg parameter, not rethrown.
 */
package com.rb.util.progress.auth.saml;

import com.rb.util.core.DateUtil;
import com.rb.util.core.Log;
import com.rb.util.system.CompProps;
import com.rb.util.web.HtmlUtil;
import com.rb.util.web.HttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.common.SAMLObject;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.ws.message.encoder.MessageEncoder;
import org.opensaml.ws.transport.http.HttpServletResponseAdapter;
import org.opensaml.xml.security.credential.Credential;

public class SAMLAuthnRequest {
	
    /**
     * Always returns null; the outcome is written to the response, either as the encoded request
     * or as an error redirect.
     */
    public String execute(HttpServletRequest request,
            HttpServletResponse response, long custId, String authProfileId) throws Exception {
        Log.log(null, "samlDebug", "[CustId:" + custId + "]" + " Starting execution of saml AuthnRequest", Log.LOG_DETAILS);
        try {
        	AuthnRequest authnRequest = SAMLUtil.generateAuthnRequest(custId, authProfileId);

            // The true flag marks the outbound transport as secure for the OpenSAML encoder.
            HttpServletResponseAdapter responseAdapter = new HttpServletResponseAdapter(
                    response, true);

            BasicSAMLMessageContext<SAMLObject, AuthnRequest, SAMLObject> context = new BasicSAMLMessageContext<SAMLObject, AuthnRequest, SAMLObject>();
            context.setPeerEntityEndpoint(SAMLUtil.getIdpEndpoint(custId, authProfileId));
            context.setOutboundSAMLMessage(authnRequest);
            
            // A request that SAMLUtil already signed keeps its signature; if no SP credential is
            // configured, the request goes out unsigned.
            if(authnRequest != null && authnRequest.getSignature() == null){//Not signed yet.
            	Credential outboundCredential = null;
            	outboundCredential = SAMLProps.getInstance(custId, authProfileId).getSPCredentials();
            	if(outboundCredential != null){
            		Log.log(null, "samlDebug", "[CustId: "+custId+"] SAML Authn Request Credential [Usage:" + outboundCredential.getUsageType()+ "][Credential Type:" +outboundCredential.getCredentialType(), Log.LOG_DETAILS); 
            		context.setOutboundSAMLMessageSigningCredential(outboundCredential);
            	}
            }
            
            context.setOutboundMessageTransport(responseAdapter);
            MessageEncoder encoder = SAMLUtil.getMessageEncoder(custId, authProfileId);
            // A null encoder means no encoder matched the configured AuthnRequest binding, and
            // that binding's value is reported.
            if(encoder == null){
            	Log.log(null, "samlDebug", "[CustId:" + custId+ "] Error getting message encoder. Check if the auth request binding url specified in portal-ext.properties is valid. Currently it is " +SAMLProps.getInstance(custId, authProfileId).getAuthnRequestBinding(), Log.LOG_IMPORTANT);
                throw new Exception("Error getting message encoder. Check if the auth request binding url specified in portal-ext.properties is valid. Currently it is " + SAMLProps.getInstance(custId, authProfileId).getAuthnRequestBinding());            	
            }
            /** Store AuthnRequest id in a cookie */
            int expiry = 10 * (int) DateUtil.MILLS_IN_MINUTE / 1000;
            // The cookie is set before encode because encoding writes the redirect or form to the
            // response, after which headers can no longer be added.
            HttpUtil.setCookie(response, "RBAuthRequestID", authnRequest.getID(), expiry, false, null);
            Log.log(null, "samlDebug",  "[CustId:" + custId+ "] Successfully created authentication request. AuthnRequestId :" + authnRequest.getID(), Log.LOG_DETAILS);
            encoder.encode(context);
            
        } catch (Exception e1) {
            Log.log(null, "samlDebug", "[CustId:" + custId+ "] Error executing SAML authentication request", e1);
            try {
                String msg = (e1.getMessage() == null) ? "Internal Error" : e1.getMessage();
                String returnURL = CompProps.getLoginURL();
                // A login URL without a query gets '?errMsg=…' appended, while one like
                // '/login?a=1' gets '&errMsg=…'. A '?' at position 0 still counts as no query.
                String redirectURL = response.encodeURL(returnURL + ((returnURL.indexOf('?') > 0) ? "&" : "?")
                        + "errMsg=" + HtmlUtil.urlEncode(msg));
                Log.log(null, "samlDebug", "[CustId:" + custId+ "] SAML authentication request failed. Redirecting to " + redirectURL, Log.LOG_DETAILS);
                HttpUtil.redirect(response, null, redirectURL);
                } catch (Exception ex2) {
                	Log.log(null, "samlDebug", "[CustId:" + custId+ "] Error processing SAML authentication failure", ex2);
                }       
        }
        return null;
    }
   
    
}
