/*
 * Checks that CSUtil builds cloud-service URLs by appending fixed paths and encoded parameters to
 * the account and metering base URLs from the shared properties, and builds a Basic header from
 * the console user and password. The properties are replaced in the BeforeAll and the saved set is
 * put back in the AfterAll.
 */
package com.rb.util.progress.cs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.rb.util.TestNode;
import com.rb.util.engine.services.cache.GlobalCacheService;
import com.rb.util.engine.services.cache.config.sharedprops.SharedPropsCacheable;

/** S8: CSUtil's URLs from the cloud-services bases in the shared properties, and its auth header. */
class CSUtilTest {
	private static final String ACC = "http://127.0.0.1:8090/acc/";
	private static SharedPropsCacheable saved;

	@BeforeAll
	static void props() throws Exception {
		TestNode.start();
		Properties props = new Properties();
		props.setProperty("CloudServiceAccountURL", ACC);
		props.setProperty("CloudServiceMeteringURL", "http://127.0.0.1:8091/met/");
		// Relative values like these two are appended to the account base, as the invoice and
		// billing assertions show.
		props.setProperty("CloudServiceInvoiceURL", "invoices");
		props.setProperty("CloudServiceBillingInfoURL", "billing?tab=card");
		props.setProperty("PacificConsoleUserName", "cs");
		// The non-ASCII letter makes the header test show that the credentials are encoded as
		// UTF-8.
		props.setProperty("PacificConsolePassword", "p\u00e4ss");
		saved = GlobalCacheService.getSharedPropsCache().getProps();
		GlobalCacheService.getSharedPropsCache().put(new SharedPropsCacheable(props));
	}

	@AfterAll
	static void restore() {
		GlobalCacheService.getSharedPropsCache().put(saved);
	}

	@Test
	void urlsJoinTheirBaseAndPath() {
		assertEquals(ACC + "cs-account/api/account", CSUtil.getAccountCreationURL());
		assertEquals(ACC + "cs-account/api/account/42/limits/supportContact", CSUtil.getAccountLimitSupportContactURL(42L));
		assertEquals(ACC + "cs-account/api/token", CSUtil.getTokenURL());
		assertEquals(ACC + "cs-ui/service/subscribe?uiToken=tk", CSUtil.getCSPlanPurchaseUI("tk"));
		assertEquals("http://127.0.0.1:8091/met/cs-metering/api/metering", CSUtil.pushMeteringURL());
		assertEquals(ACC + "cs-account/api/account/7", CSUtil.getAccountDetailsURL(7L));
		// The value is form-encoded: the space becomes + and @ becomes %40.
		assertEquals(ACC + "cs-account/api/accounts?progressId=a+b%40c", CSUtil.getAccountDetailsURL("a b@c"));
		assertEquals(ACC + "cs-ui/service/notification/inactive?productName=rollbase", CSUtil.getRedirectInactiveURL());
		// The next URL is the given base plus /m/main.jsp, percent-encoded as one parameter.
		assertEquals(ACC + "invoices?nextURL=http%3A%2F%2Fext%2Fm%2Fmain.jsp", CSUtil.getInvoiceHistoryUrl(null, "http://ext"));
		// The billing value already has a query, so redirectUrl is joined with & instead of ?.
		assertEquals(ACC + "billing?tab=card&redirectUrl=http%3A%2F%2Fext%2Fm%2Fmain.jsp", CSUtil.getBillingInfoUrl(null, "http://ext"));
	}

	@Test
	void authHeaderIsBasicOfTheConsoleAccount() {
		// The expected header is Base64 of the UTF-8 bytes of "cs:päss".
		assertEquals("Basic " + Base64.getEncoder().encodeToString("cs:p\u00e4ss".getBytes(StandardCharsets.UTF_8)), CSUtil.getCSAuthHeader());
	}
}
