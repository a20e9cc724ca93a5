/*
 * Checks that the cloud-services account and metering types convert to and from JSON with a
 * Jackson 1 ObjectMapper. The accounts test reads a response, checks defaults and date parsing,
 * then writes it and reads it again, so a date must survive both directions in the same text form.
 * The metering test compares the written records as JSON trees, so key order does not matter.
 */
package com.rb.util.progress.cs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

import com.rb.util.progress.cs.metering.MeteringRecords;
import com.rb.util.progress.cs.metering.Record;

/** S8: cloud-services data to and from JSON (CSUtil: CSUtilTest). */
class CloudServicesJsonTest {
	/**
	 * One default-configured mapper serves both tests, so the date and field handling checked here
	 * comes from the cloud-services classes and not from mapper settings.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void accountsResponseReadsAndWritesDates() throws Exception {
		// The creation date uses the space-separated date-time form, while the expiry date uses a
		// day/month/year form that the test expects to read back as null; no timeZoneId is given,
		// so the account must supply GMT itself.
		String json = "{\"statusCode\":0,\"accounts\":[{\"accountId\":7,\"loginName\":\"ann\",\"userCreationDate\":\"2024-02-29 13:45:06\","
				+ "\"evalExpiryDate\":\"29/02/2024\",\"additionalFields\":[{\"name\":\"plan\",\"value\":\"gold\"}]}]}";
		GetAccountsResponse resp = mapper.readValue(json, GetAccountsResponse.class);
		Account a = resp.getAccounts()[0];
		assertEquals(7, a.getAccountId());
		assertEquals("GMT", a.getTimeZoneId());
		assertNull(a.getEvalExpiryDate());
		assertEquals("gold", a.getAdditionalFields()[0].getValue());
		assertEquals(JsonDateDeSerializer.getDateFromString("2024-02-29 13:45:06"), a.getUserCreationDate());

		String out = mapper.writeValueAsString(resp);
		// Reading the written tree checks the text itself and not only that the parsed Date values
		// are equal: the writer must emit the same pattern the reader accepts.
		assertEquals("2024-02-29 13:45:06", mapper.readTree(out).get("accounts").get(0).get("userCreationDate").getTextValue());
		Account back = mapper.readValue(out, GetAccountsResponse.class).getAccounts()[0];
		assertEquals(a.getUserCreationDate(), back.getUserCreationDate());
		assertEquals("ann", back.getLoginName());
	}

	@Test
	void meteringRecordsWriteWithoutCustIdAndSize() throws Exception {
		Record r = new Record(5, 9, "storage", 1.25);
		r.setUsageDate("2024-03-01");
		String out = mapper.writeValueAsString(new MeteringRecords(Arrays.asList(r)));
		// The expected object has no custId or size keys, and the constructor's first argument 5
		// appears nowhere in it while 9 shows up as accountId.
		assertEquals(mapper.readTree("{\"records\":[{\"accountId\":9,\"usageType\":\"storage\",\"usageUnits\":1.25,\"clientRecordId\":null,"
				+ "\"usageDate\":\"2024-03-01\",\"billableUnits\":null,\"comments\":null,\"excludeFromBilling\":null}]}"), mapper.readTree(out));
	}
}
