/*
 * Tests ZephyrUtil's REST calls against a local HTTP server that records each request as one line
 * and answers with the status code and body the current test sets. Before each test, a search
 * fills ZephyrUtil's execution map with two executions, so status updates and error checks work on
 * known ids. Tests that inspect requests clear the list after that search.
 */
package util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import com.sun.net.httpserver.HttpServer;

/** ZephyrUtil against a recording HTTP server on 127.0.0.1 that answers with the code and body a test sets. */
public class ZephyrUtilTest {
	HttpServer server;
	/**
	 * Each entry reads "METHOD path?query Authorization X-Atlassian-Token body", with the ZAPI or
	 * Jira REST prefix cut from the path; a missing header shows as "null".
	 */
	List<String> requests = new ArrayList<String>();
	/**
	 * Status code and body returned for every request; reset restores 200 and the two-execution
	 * answer.
	 */
	int code;
	String answer;

	@BeforeClass
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is then read back to build the base
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// ISO-8859-1 maps each byte to one char, so multipart bodies can be compared as text.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath().replaceFirst("/rest/(zapi/latest|api/2)/", "")
					+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
					+ " " + ex.getRequestHeaders().getFirst("Authorization") + " " + ex.getRequestHeaders().getFirst("X-Atlassian-Token") + " " + body);
			byte[] b = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Points ZephyrUtil's static endpoints at this server; "user:pw" is sent as "Basic
		// dXNlcjpwdw==".
		ZephyrUtil.ZAPI_URL = base + "/rest/zapi/latest/";
		ZephyrUtil.JIRAREST_URL_ISSUE = base + "/rest/api/2/issue/";
		ZephyrUtil.setCredentials("user:pw");
	}

	@AfterClass
	public void stop() {
		server.stop(0);
	}

	@BeforeMethod
	public void reset() {
		requests.clear();
		code = 200;
		answer = "{\"executions\":[{\"id\":11,\"issueKey\":\"SAM-1\",\"cycleName\":\"Sprint 1\",\"status\":{\"id\":\"2\",\"name\":\"FAIL\"}},"
				+ "{\"id\":12,\"issueKey\":\"SAM-2\",\"cycleName\":\"Sprint 1\",\"status\":{\"id\":\"1\",\"name\":\"PASS\"}}]}";
		// The query mixes raw and pre-escaped parts: %20 and + must pass through unchanged while
		// quotes, spaces and ä get escaped.
		ZephyrUtil.zqlExecuteSearch("project=\"SAM\"%20AND%20fixVersion=\"Release 2\"%20AND%20cycleName%20in(\"Sprint+1\",\"Zyklus ä\")&maxRecords=100000&expand=executions", "executions");
	}

	@Test
	public void searchEscapesTheQueryAndKeysExecutionsByCycleAndIssue() {
		// Quotes become %22, the space in "Release 2" becomes %20, and ä is UTF-8 encoded as
		// %C3%A4. No token header and an empty body are expected for GET.
		assertEquals(requests.get(0), "GET zql/executeSearch?zqlQuery=project=%22SAM%22%20AND%20fixVersion=%22Release%202%22"
				+ "%20AND%20cycleName%20in(%22Sprint+1%22,%22Zyklus%20%C3%A4%22)&maxRecords=100000&expand=executions Basic dXNlcjpwdw== null ");
		HashMap<String, String> map = new HashMap<String, String>();
		// Keys are cycleName~issueKey, mapped to the execution id.
		map.put("Sprint 1~SAM-1", "11");
		map.put("Sprint 1~SAM-2", "12");
		assertEquals(ZephyrUtil.getExecutionMap(), map);
		assertEquals(ZephyrUtil.getTestId(), Arrays.asList("SAM-1", "SAM-2"));
	}

	@Test
	public void statusesAreSentAsZapiCodes() {
		answer = "{}";
		requests.clear();
		// UNEXECUTED updates both mapped executions (11 and 12) with code -1, in map order, hence
		// the 1[12] pattern.
		assertTrue(ZephyrUtil.updateAllTestExecutions("UNEXECUTED"));
		for (String s : new String[] { "pass", "FAIL", "WIP", "Blocked", "NOTRUN" })
			ZephyrUtil.updateTestExecution("11", s, "by " + s);
		// Two bulk PUTs plus four status PUTs; NOTRUN sends nothing, and "pass" matches regardless
		// of case.
		assertEquals(requests.size(), 6, "no request for an unknown status");
		assertTrue(requests.get(0).matches("PUT execution/1[12]/execute .*\\{.*\"status\":\"-1\".*"), requests.get(0));
		String[] codes = { "1", "2", "3", "4" };
		for (int i = 0; i < 4; i++)
			assertTrue(requests.get(i + 2).matches("PUT execution/11/execute Basic .*\"status\":\"" + codes[i] + "\".*")
					&& requests.get(i + 2).contains("\"comment\":\"by "), requests.get(i + 2));
	}

	@Test
	public void attachesEveryFileFoundOfTheList() throws Exception {
		File root = Files.createTempDirectory("reports").toFile();
		new File(root, "Login/TC01").mkdirs();
		Files.write(new File(root, "Login/TC01/shot.png").toPath(), "png".getBytes());
		Files.write(new File(root, "Login/TC01/Report_1.html").toPath(), "html".getBytes());
		answer = "{}";
		requests.clear();
		// shot.png is listed at the root but lives in Login/TC01, so it must be found by
		// searching; gone.png does not exist, leaving two uploads per call.
		String list = "./shot.png,./gone.png,./Login/TC01/Report_1.html";
		ZephyrUtil.addAttachment(list, "11", root.getPath() + "/");
		ZephyrUtil.addAttachmenttoBug(list, "SAM-9", root.getPath() + "/");
		assertEquals(requests.size(), 4, requests.toString());
		// Execution attachments go to ZAPI without the token header, as multipart with the file
		// bytes between a blank line and the next boundary.
		assertTrue(requests.get(0).startsWith("POST attachment?entityId=11&entityType=EXECUTION Basic dXNlcjpwdw== null --")
				&& requests.get(0).contains("filename=\"shot.png\"") && requests.get(0).contains("\r\n\r\npng\r\n--"), requests.get(0));
		assertTrue(requests.get(1).contains("filename=\"Report_1.html\""));
		// Jira issue attachments carry X-Atlassian-Token: no-check.
		assertTrue(requests.get(2).startsWith("POST issue/SAM-9/attachments Basic dXNlcjpwdw== no-check --")
				&& requests.get(2).contains("filename=\"shot.png\""), requests.get(2));
	}

	@Test
	public void anErrorAnswerIsLoggedAndGivesNoResult() {
		// A 500 answer must give false or an empty string, and the failed search must leave the
		// map from reset intact.
		code = 500;
		answer = "{\"errorMessages\":[\"down\"]}";
		assertFalse(ZephyrUtil.updateAllTestExecutions("PASS"));
		assertEquals(ZephyrUtil.addIssue("SAM", "s", "d", "admin"), "");
		assertEquals(ZephyrUtil.getTestSummary("11"), "");
		ZephyrUtil.linkDefect("11", "SAM-9");
		ZephyrUtil.zqlExecuteSearch("project=\"SAM\"", "executions");
		assertEquals(ZephyrUtil.getExecutionMap().get("Sprint 1~SAM-1"), "11", "a failed search keeps the last executions");
	}
}
