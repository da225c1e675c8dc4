/*
 * Exercises TFS against the server configured in dicTFS. It covers parsing JSON into flat keys,
 * creating a run from a suite's test points, updating one result, attaching a file, updating the
 * run, and the false or "Error" answers when the server refuses. Each test starts from fresh
 * dicTFS settings, and runPointAndResultIds reads the server state back through getDataFromServer
 * to check what each call changed.
 */
package util;

import static org.testng.Assert.*;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import Execution.Launcher;

/** util.TFS against the TFS stand-in (stubs/tfs.js on 127.0.0.1:8085). */
public class TFSTest {
	@BeforeMethod
	public void settings() {
		// An empty external report path and the TestNG variant are set, and dicTFS is rebuilt from
		// key-value pairs taken two at a time.
		Launcher.dicProjectVar.put("templatedir", "src/main/resources/templates/");
		Launcher.dicConfig.put("FrameworkVariant", "TestNG");
		Launcher.dicConfig.put("ExternalReportPath", "");
		Launcher.dicTFS = new HashMap<String, String>();
		String[] kv = { "URL", "http://127.0.0.1:8085", "ApiVersion", "2.0", "Project", "sampleproject", "PlanName",
				"sample plan", "SuiteName", "Login", "UserName", "tester", "Password", "secret" };
		for (int i = 0; i < kv.length; i += 2)
			Launcher.dicTFS.put(kv[i], kv[i + 1]);
	}

	@Test
	public void readJsonKeys() {
		TFS tfs = new TFS();
		// In "default" mode each field is keyed by name plus a 0-based index, so the second
		// element gives id1 = 8, and "tc" gives TC0 from testCaseId. In "point" and "result" mode
		// with a nested path, the id and testCase.id are joined into one string under point0 or
		// TestResultID0.
		HashMap<String, String> d = tfs.readJson("{\"value\":[{\"id\":7,\"name\":\"P\"},{\"id\":8,\"name\":\"Q\"}]}", "default");
		assertEquals(d.get("id1"), "8");
		assertEquals(d.get("name1"), "Q");
		assertEquals(tfs.readJson("{\"value\":[{\"testCaseId\":101}]}", "tc").get("TC0"), "101");
		String points = "{\"value\":[{\"id\":11,\"testCase\":{\"id\":\"101\"}}]}";
		assertEquals(tfs.readJson(points, "point", "testCase", "id").get("point0"), "point0=11,testCase-id=101;");
		assertEquals(tfs.readJson(points, "result", "testCase", "id").get("TestResultID0"), "TestResultID0=11,testCase-id=101;");
	}

	/** The run is made from the suite's points; each result id reaches UpdateTC; attachments and run update land. */
	@Test
	public void runPointAndResultIds() throws Exception {
		TFS tfs = new TFS();
		// Creating the run fills dicTFS with project, plan, suite, test case ids, RunId and
		// TCDeatils.
		assertTrue(tfs.CreateRunsInTFS());
		HashMap<String, String> d = Launcher.dicTFS;
		assertEquals(d.get("ProjectName"), "SampleProject");
		assertEquals(d.get("PlanID"), "1");
		assertEquals(d.get("SuiteID"), "2");
		assertEqualsNoOrder(d.get("TCIds").split(","), new String[] { "101", "102" });
		String base = "http://127.0.0.1:8085/DefaultCollection/SampleProject/_apis/test/runs/" + d.get("RunId");
		JSONObject run = get(tfs, base);
		// The run holds the points of the suite's two test cases.
		assertEquals(run.get("pointIds").toString(), "[11,12]");
		JSONArray results = (JSONArray) get(tfs, base + "/results").get("value");
		for (Object o : results) {
			JSONObject r = (JSONObject) o;
			String tc = ((JSONObject) r.get("testCase")).get("id").toString();
			String point = ((JSONObject) r.get("testPoint")).get("id").toString();
			// Each TCDeatils entry must join a point, the result made for it and its test case, in
			// the form pointN=<point>,TestResultIDN=<result>,testCase-id=<case>;.
			assertTrue(d.get("TCDeatils").matches(String.format(".*point\\d=%s,TestResultID\\d=%s,testCase-id=%s;.*",
					point, r.get("id"), tc)), d.get("TCDeatils"));
		}
		// The test key names case 102 and iteration 1, so only that result is changed.
		assertTrue(tfs.UpdateTC("TestScript.TFSSuite.TFS.HomeTitle_102_1_chrome", "Failed", "12/17/2026 10:00:00", "12/17/2026 10:00:05"));
		File summary = new File("target/tfs-test/Summary.html");
		FileUtils.writeStringToFile(summary, "<html/>", "UTF-8");
		// "<html/>" is 7 bytes, the size the attachment must report.
		assertTrue(tfs.AddAttachment(summary.getPath(), true, ""));
		tfs.UpdateRun("NeedsInvestigation", "12/17/2026 10:00:00", "12/17/2026 10:01:00");

		// Result 102 is Failed with the given end time, while 101 stays Unspecified with no
		// completed date.
		for (Object o : (JSONArray) get(tfs, base + "/results").get("value")) {
			JSONObject r = (JSONObject) o;
			boolean updated = "102".equals(((JSONObject) r.get("testCase")).get("id"));
			assertEquals(r.get("outcome"), updated ? "Failed" : "Unspecified");
			assertEquals(r.get("completedDate"), updated ? "12/17/2026 10:00:05" : null);
		}
		JSONObject attachment = (JSONObject) ((JSONArray) get(tfs, base + "/attachments").get("value")).get(0);
		assertEquals(attachment.get("fileName"), "Summary.html");
		assertEquals(attachment.get("size"), 7L);
		assertEquals(get(tfs, base).get("state"), "NeedsInvestigation");
	}

	@Test
	public void resultIdsOfTestCaseIdsSharingAPrefix() {
		Launcher.dicTFS.put("SuiteName", "Nightly");
		// The Nightly suite holds test case ids where one is a prefix of another, yet each entry
		// must still split into exactly four parts, one point per result.
		assertTrue(new TFS().CreateRunsInTFS());
		for (String entry : Launcher.dicTFS.get("TCDeatils").split(";"))
			assertEquals(entry.split("=").length, 4, "one point per result: " + Launcher.dicTFS.get("TCDeatils"));
	}

	@Test
	public void serverAnswersError() {
		TFS tfs = new TFS();
		Launcher.dicTFS.put("Password", "wrong");
		// A refused login makes run creation throw, while the lower-level calls answer "Error" or
		// false.
		assertThrows(RuntimeException.class, () -> tfs.CreateRunsInTFS());
		assertEquals(tfs.SetDataToServer("http://127.0.0.1:8085/DefaultCollection/SampleProject/_apis/test/runs?api-version=2.0",
				"{}", true, "POST"), "Error");
		// A run id the server does not know makes the attachment fail.
		Launcher.dicTFS.put("RunId", "999999");
		assertFalse(tfs.AddAttachment("pom.xml", true, ""));
		// Just enough run data for CreateRun and the updates to reach the server.
		String[] kv = { "TCDeatils", "point0=11,testCase-id=101", "ProjectName", "SampleProject", "PlanID", "1" };
		for (int i = 0; i < kv.length; i += 2)
			Launcher.dicTFS.put(kv[i], kv[i + 1]);
		assertFalse(tfs.CreateRun("%s/_apis/test/runs?api-version=2.0"), "run not created");
		assertFalse(tfs.UpdateTC("TestScript.TFSSuite.TFS.ValidLogin_101_1_chrome", "Passed", "12/17/2026 10:00:00", "12/17/2026 10:00:05"));
		assertFalse(tfs.UpdateRun("Completed", "12/17/2026 10:00:00", "12/17/2026 10:01:00"));
	}

	private JSONObject get(TFS tfs, String url) throws Exception {
		// Adds api-version after & or ?, depending on whether the URL already has a query.
		return (JSONObject) new JSONParser().parse(tfs.getDataFromServer(url + (url.contains("?") ? "&" : "?") + "api-version=2.0"));
	}
}
