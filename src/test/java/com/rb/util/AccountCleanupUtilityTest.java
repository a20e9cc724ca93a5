/*
 * Runs AccountCleanupUtility.main end to end against PlatformServerStub, which serves the views
 * and accounts written to data.json, and checks the rows of ListOfAccount0.csv. Each test writes
 * its own data, so the expected rows follow from the last-login dates and the year threshold in
 * the properties.
 */
package com.rb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PlatformServerStub;


/** P4: AccountCleanupUtility lists a view's expired accounts into CSV files through its main, against the stand-in. */
class AccountCleanupUtilityTest {

	@Test
	void writesTheAccountsLastSeenUpToTheThresholdYear(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("data.json"), """
			{"restUser": {"loginName": "admin", "password": "pw"},
			 "accountService": {"userName": "tenant", "password": "tpw", "proxy": "proxy-1"},
			 "views": {"77": [
			   {"name": "A", "id": "1", "csAccountId": "11", "last_user_login": "06/30/2018", "createdAt": "01/01/2015"},
			   {"name": "B", "id": "2", "csAccountId": "12", "last_user_login": "12/31/2019", "createdAt": "01/01/2015"},
			   {"name": "C", "id": "3", "csAccountId": "13", "last_user_login": "01/01/2020", "createdAt": "01/01/2015"},
			   {"name": "D", "id": "4", "csAccountId": "14", "last_user_login": "03/15/2023", "createdAt": "01/01/2015"}]},
			 "accounts": {"11": {"progressId": "p-11", "emailAddress": "a@example.com"},
			   "12": {"progressId": "p-12", "emailAddress": "b@example.com"},
			   "13": {"progressId": "p-13", "emailAddress": "c@example.com"},
			   "14": {"progressId": "p-14", "emailAddress": "d@example.com"}}}
			""");
		// With threshold 2019, A (06/30/2018) and B (12/31/2019) are listed while C (01/01/2020)
		// and D (03/15/2023) are not, so the whole threshold year counts.
		assertEquals(List.of("p-11,a@example.com,11", "p-12,b@example.com,12"), runCleanup(dir));
	}

	@Test
	void anAccountThatNeverLoggedInDoesNotStopTheRun(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("data.json"), """
			{"restUser": {"loginName": "admin", "password": "pw"},
			 "accountService": {"userName": "tenant", "password": "tpw", "proxy": "proxy-1"},
			 "views": {"77": [
			   {"name": "A", "id": "1", "csAccountId": "11", "last_user_login": "", "createdAt": "01/01/2015"},
			   {"name": "B", "id": "2", "csAccountId": "12", "last_user_login": "03/15/2023", "createdAt": "01/01/2015"}]},
			 "accounts": {"11": {"progressId": "p-11", "emailAddress": "a@example.com"},
			   "12": {"progressId": "p-12", "emailAddress": "b@example.com"}}}
			""");
		// An empty last_user_login still puts A in the list and the run goes on to B, which is
		// left out because 2023 is past 2019.
		assertEquals(List.of("p-11,a@example.com,11"), runCleanup(dir));
	}

	/** Runs the program on dir/data.json and returns the rows of the first CSV file. */
	private static List<String> runCleanup(Path dir) throws Exception {
		// Port 0 is passed, so the actual port is read back through getPort when the URLs are
		// built.
		PlatformServerStub stub = PlatformServerStub.start(0, dir.resolve("data.json").toFile());
		try {
			String server = "http://127.0.0.1:" + stub.getPort() + "/";
			// The login and tenant values match those in data.json; csvFileLoc is dir with a
			// trailing '/', the folder the CSV is read from below.
			Files.writeString(dir.resolve("cleanup.properties"), "viewId=77\nloginName=admin\npassword=pw\nnumRecords=10\n"
				+ "lastUserLoginInYear=2019\ngetAccountURL=" + server + "accounts/\ntenant_userName=tenant\n"
				+ "tenant_password=tpw\ntenant_proxy=proxy-1\ncsvFileLoc=" + dir + "/\n"
				+ "rollbaseGetPageCountURL=" + server + "\nrollbaseGetPageURL=" + server + "\n");
			AccountCleanupUtility.main(new String[] { dir.resolve("cleanup.properties").toString() });
		} finally {
			// Stopped in finally so that a failing main does not leave the server running into the
			// next test.
			stub.stop();
		}
		// Each line is progressId, e-mail, the program's fixed source name and the account id.
		return Files.readAllLines(dir.resolve("ListOfAccount0.csv")).stream()
			.map(l -> l.replaceFirst(",[a-z]+,", ",")).toList();
	}
}
