/*
 * Finds accounts whose last login falls no later than a configured year and writes their details
 * to CSV files for cleanup. main loads every setting from the properties file named by the first
 * argument into static fields, which the helper methods then read, so main must run first. It asks
 * a view endpoint for its row count. Only if that count is positive does it fetch one page of up
 * to numRecords rows as XML and filter it to account ids. It then looks each id up at a second
 * endpoint and writes the results to numbered CSV files of up to 100 rows each.
 */
package com.rb.util;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AccountCleanupUtility {

	/**
	 * Settings loaded once by main from the properties file; every helper reads them as shared
	 * static state, so none of them works before main has filled them.
	 */
	private static String viewId;

	private static String loginName;

	private static String password;

	/**
	 * Page size passed as rowsPerPage to the single getPage call main makes, which starts at row
	 * 0.
	 */
	private static int numRecords;
	
	/**
	 * Cutoff year: an account whose last login year is greater than this is skipped, while one in
	 * this year or earlier is kept.
	 */
	private static int lastUserLoginInYear;

	/**
	 * Prefix to which each account id is appended as-is to form its lookup URL.
	 */
	private static String getAccountURL;

	private static String tenant_userName;

	private static String tenant_password;

	private static String tenant_proxy;

	/**
	 * Joined directly to ListOfAccountN.csv with no separator, so it needs its own trailing path
	 * separator.
	 */
	private static String csvFileLoc;

	/**
	 * Base URLs to which rest/api/getCount and rest/api/getPage are appended without a separator,
	 * so they need to end in a slash.
	 */
	private static String rollbaseGetPageCountURL;

	private static String rollbaseGetPageURL;


	public static void main(String[] args) throws Exception {

		Properties properties = new Properties();
		try {
			// A missing first argument or an unreadable file stops the run; a missing numeric key
			// makes Integer.parseInt throw a NumberFormatException.
			properties.load(new FileInputStream(args[0]));
			viewId = properties.getProperty("viewId");
			loginName = properties.getProperty("loginName");
			password = properties.getProperty("password");
			numRecords = Integer.parseInt(properties.getProperty("numRecords"));
			String lastUserLogin = properties.getProperty("lastUserLoginInYear");
			lastUserLoginInYear = Integer.parseInt(lastUserLogin);
			getAccountURL = properties.getProperty("getAccountURL");
			tenant_userName = properties.getProperty("tenant_userName");
			tenant_password = properties.getProperty("tenant_password");
			tenant_proxy = properties.getProperty("tenant_proxy");
			csvFileLoc = properties.getProperty("csvFileLoc");
			rollbaseGetPageCountURL = properties.getProperty("rollbaseGetPageCountURL");
			rollbaseGetPageURL = properties.getProperty("rollbaseGetPageURL");

		} catch (IOException e) {
			System.out.println("Unable to read properties file " + args[0]);
			throw e;
		}

		int startRow = 0;
		// The count only decides whether to fetch at all; the page size comes from numRecords.
		int countResponse = getPageCount();

		if (countResponse > 0) { 
			String getPageResponse = getPage(startRow, numRecords);
			List<Integer> listOfCSAccountId = getListOfExpiredAccountId(getPageResponse);
			System.out.println("Total expired account to be deleted " + listOfCSAccountId.size());
			writeAccountsToCsv(listOfCSAccountId);

			System.out.println("done");
		} else {
			System.out.println("No records found in View");
		}
	}

	/**
	 * Sends a GET to getCount with viewId and output=json as query parameters and a Basic header
	 * built from loginName:password, then reads the integer count field of the JSON reply; a reply
	 * without count yields 0, which main treats as an empty view.
	 */
	private static int getPageCount() throws URISyntaxException, ClientProtocolException, IOException {

		HttpClient client = HttpClientBuilder.create().build();
		int count  = 0;
		String url = rollbaseGetPageCountURL + "rest/api/getCount";
		ObjectMapper mapper = new ObjectMapper();

		HttpGet get = new HttpGet(url);
		String authString = loginName + ":" + password;

		// Basic credentials are the Base64 of user:password, encoded in the platform default
		// charset.
		byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
		String authStringEnc = new String(authEncBytes);
		String basic = "Basic " + authStringEnc;

		get.addHeader("Authorization", basic);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("viewId", viewId));
		nameValuePairs.add(new BasicNameValuePair("output", "json"));

		// URIBuilder appends the pairs to the existing URL's query and percent-encodes them.
		URI uri = new URIBuilder(get.getURI()).addParameters(nameValuePairs).build();
		get.setURI(uri);

		String responseBody = new String();

		HttpResponse response = client.execute(get);
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity != null) {
			responseBody = EntityUtils.toString(responseEntity);
		}

		JsonNode actualObj = mapper.readTree(responseBody);
		if (actualObj.get("count") != null) {
			count = actualObj.get("count").asInt();
		}
		return count;
	}

	/**
	 * Requests one page of the view with the given start row and size, asking only for the fields
	 * the filter needs, and returns the raw body unparsed; an absent entity gives an empty string.
	 */
	private static String getPage(int startRow, int rowsPerPage) throws URISyntaxException, ClientProtocolException, IOException{
		String url = rollbaseGetPageURL + "rest/api/getPage";
		HttpGet get = new HttpGet(url);

		HttpClient client = HttpClientBuilder.create().build();
		String authString = loginName + ":" + password;

		byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
		String authStringEnc = new String(authEncBytes);
		String basic = "Basic " + authStringEnc;

		get.addHeader("Authorization", basic);

		// Add URL variables
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("viewId", viewId));
		nameValuePairs.add(new BasicNameValuePair("rowsPerPage", Integer.toString(rowsPerPage)));
		nameValuePairs.add(new BasicNameValuePair("startRow", Integer.toString(startRow)));
		nameValuePairs.add(new BasicNameValuePair("fieldList", "name,id,csAccountId,last_user_login,createdAt"));

		URI uri = new URIBuilder(get.getURI()).addParameters(nameValuePairs).build();
		get.setURI(uri);

		String responseBody = new String();

		HttpResponse response = client.execute(get);
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity != null) {
			responseBody = EntityUtils.toString(responseEntity);
		}

		return responseBody;
	}

	/**
	 * Walks each data element of the XML page and reads the last_user_login date (MM/dd/yyyy) and
	 * the csAccountId from its field children. For a cutoff of N, a login in year N+1 clears
	 * addEntry and stops scanning that record; year N, an earlier year or a blank login keeps it.
	 * Only a positive id is added, so a record without csAccountId is dropped.
	 */
	private static List<Integer> getListOfExpiredAccountId(String xmlResponse) throws ParserConfigurationException, SAXException, IOException, ParseException{

		List<Integer> listOfCSAccountId = new ArrayList<Integer>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// the response comes from the network, so external entities and DTDs are not loaded
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(xmlResponse)));

		// normalize merges adjacent text nodes so that getTextContent returns each field value
		// whole.
		doc.getDocumentElement().normalize();

		NodeList nList = doc.getElementsByTagName("data");

		String last_user_login = null;

		for (int nodeIndex = 0; nodeIndex < nList.getLength(); nodeIndex++) {

			Node nNode = nList.item(nodeIndex);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;
				NodeList fieldNodes = eElement.getElementsByTagName("field");
				int length = fieldNodes.getLength();
				LocalDate date = null;
				boolean addEntry = true;
				// -1 marks that no id has been seen, so the positive-id check below drops the
				// record.
				int csAccountId = -1;
				for (int i = 0; i < length; i++) {
					Node fieldNode = fieldNodes.item(i);
					Element eElementField = (Element) fieldNode;

					String attributeName = eElementField.getAttribute("name");

					if (attributeName.equals("last_user_login")) {
						last_user_login = eElementField.getTextContent();
						DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy").withLocale(Locale.ENGLISH);
						if (!last_user_login.trim().isEmpty()) {
							// A non-blank value that does not match MM/dd/yyyy makes Joda throw
							// IllegalArgumentException, which propagates out of main.
							date = formatter.parseLocalDate(last_user_login);
						}
						if (date != null) {
							if (date.getYear() > lastUserLoginInYear) {
								addEntry = false;
								break;
							}
						}
					}

					if (attributeName.equals("csAccountId")) {
						// A non-numeric id throws NumberFormatException out of this method.
						csAccountId = Integer.parseInt(eElementField.getTextContent());
					}

				} // for loop ends
				
				//keep accounts whose last login is not after lastUserLoginInYear
				if (csAccountId > 0 && addEntry) {
					listOfCSAccountId.add(csAccountId);
				}
			}
		}
		return listOfCSAccountId;
	}

	/**
	 * For each id, GETs getAccountURL plus the id, sending tenant Basic credentials and a
	 * tenant-proxy header. When statusCode is 0, it appends progressId, emailAddress, a fixed
	 * source tag and the id as one CSV line. Files roll over after 100 written rows: 250
	 * successful lookups give ListOfAccount0 and ListOfAccount1 with 100 rows each and
	 * ListOfAccount2 with 50. Failed or not-found lookups write nothing and are not counted.
	 */
	private static void writeAccountsToCsv(List<Integer> listOfCSAccountId) throws URISyntaxException, ClientProtocolException, IOException{

		String responseBody = new String();
		//Delimiter used in CSV file
		final String COMMA_DELIMITER = ",";
		final String NEW_LINE_SEPARATOR = "\n";

		ObjectMapper mapper = new ObjectMapper();

		FileWriter writer = null;
		int rowsInFile = 0;
		int fileIndex = 0;

		HttpResponse response;

		String authString = tenant_userName + ":" + tenant_password;
		byte[] authEncBytes = Base64.encodeBase64(authString.getBytes());
		String authStringEnc = new String(authEncBytes);
		String basic = "Basic " + authStringEnc;

		HttpClient client = HttpClientBuilder.create().build();

		// File 0 is created before the loop, so an empty id list still leaves one empty CSV.
		String file = csvFileLoc + "ListOfAccount" + fileIndex + ".csv";

		writer = new FileWriter(file);

		try { 
			for(int n = 0; n<listOfCSAccountId.size();n++ ) {

				// This check runs before each lookup, so a new file is opened only when another id
				// remains to be looked up.
				if (rowsInFile >= 100) {
					writer.flush();
					writer.close();
					fileIndex++;
					file = csvFileLoc + "ListOfAccount" + fileIndex + ".csv";
					writer = new FileWriter(file);
					rowsInFile = 0;
				}

				String url = getAccountURL + listOfCSAccountId.get(n);	
				HttpGet get = new HttpGet(url);
				get.addHeader("Authorization", basic);
				get.addHeader("tenant-proxy", tenant_proxy);

				responseBody = new String();

				JsonNode actualObj;
				// A network or JSON parse failure for one id is logged and skipped, and the loop
				// continues with the next id.
				try {
					response = client.execute(get);
					HttpEntity responseEntity = response.getEntity();
					if (responseEntity != null) {
						responseBody = EntityUtils.toString(responseEntity);
					}

					actualObj = mapper.readTree(responseBody);
				} catch (IOException e) {
					System.out.println("Error fetching account " + listOfCSAccountId.get(n));
					e.printStackTrace();
					continue;
				}

				// path returns a missing node instead of null, and its asInt is 0, so a reply
				// without statusCode is handled like a success.
				int statusCode = actualObj.path("statusCode").asInt();

				if ( statusCode == 0) {

					JsonNode node = actualObj.path("account");
					String progressId = node.path("progressId").asText();
					String emailAddress = node.path("emailAddress").asText();

					writer.append(progressId);
					writer.append(COMMA_DELIMITER);
					writer.append(emailAddress);
					writer.append(COMMA_DELIMITER);
					writer.append("rollbase");
					writer.append(COMMA_DELIMITER);
					writer.append(Integer.toString(listOfCSAccountId.get(n)));
					writer.append(NEW_LINE_SEPARATOR);

					rowsInFile = rowsInFile + 1;

				} else {
					System.out.println("Account not found" +listOfCSAccountId.get(n));
				}
				
			}
		} catch (Exception e) {
			System.out.println("Error in CsvFileWriter !!!");
			e.printStackTrace();
		} finally {
			// Runs on success or failure so that the current file's buffered rows reach disk; any
			// other exception above ends the loop and keeps the rows written so far.
			try {
				writer.flush();
				writer.close();
			} catch (IOException e) {
				System.out.println("Error while flushing/closing fileWriter !!!");
				e.printStackTrace();
			}

		}


	}
}
