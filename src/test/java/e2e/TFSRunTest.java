/*
 * Runs suite TFSSuite with TFSIntegration on, then reads back through the test-runs REST API on
 * port 8085 the test run the launcher created. It checks the run's points, state, dates and single
 * attachment, and each result's outcome, dates and files. The number of runs counted before
 * launching is used as the index of the new run, which relies on the list being in creation order.
 */
package e2e;

import static org.testng.Assert.*;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.Test;

import support.SampleRun;

/** A run with TFSIntegration = yes against the TFS stand-in (stubs/tfs.js). */
public class TFSRunTest {
	static final String API = "http://127.0.0.1:8085/DefaultCollection/SampleProject/_apis/test/runs";

	@Test
	public void tfsRun() throws Exception {
		SampleRun run = new SampleRun("tfs");
		run.set("Config/Config.xlsx", "Config", "TFSIntegration", "yes");
		run.set("Config/Config.xlsx", "Config", "TestSuiteFileName", "TFSSuite");
		// Changes the data of test case 102, which is later expected to come out Failed while 101
		// passes.
		run.setCell("TestData/MasterTestData_QA.xlsx", "TFS", "102", 5, "Another Title");
		int before = ((JSONArray) get(API).get("value")).size();
		run.run();

		String suite = FileUtils.readFileToString(run.file("TestNG/testngTFSSuite_TFS.xml"), "UTF-8");
		assertTrue(suite.contains("TestScript.TFS.ValidLogin_101") && suite.contains("TestScript.TFS.HomeTitle_102"), suite);
		// A test named NightlyOnly must not be in the generated suite.
		assertFalse(suite.contains("NightlyOnly"), suite);
		JSONArray runs = (JSONArray) get(API).get("value");
		assertEquals(runs.size(), before + 1);
		JSONObject tfsRun = (JSONObject) runs.get(before);
		String base = API + "/" + tfsRun.get("id");
		// The new run must cover points 11 and 12, in that order.
		assertEquals(tfsRun.get("pointIds").toString(), "[11,12]");
		assertEquals(tfsRun.get("state"), "NeedsInvestigation");
		assertNotNull(tfsRun.get("completedDate"));
		JSONArray attachments = (JSONArray) get(base + "/attachments").get("value");
		assertEquals(attachments.size(), 1);
		// The run's only attachment must decode to an HTML report.
		assertTrue(text(attachments.get(0)).contains("<html"), attachments.toString());

		for (Object o : (JSONArray) get(base + "/results").get("value")) {
			JSONObject r = (JSONObject) o;
			String tc = (String) ((JSONObject) r.get("testCase")).get("id");
			assertEquals(r.get("outcome"), tc.equals("101") ? "Passed" : "Failed");
			assertNotNull(r.get("startedDate"));
			assertNotNull(r.get("completedDate"));
			JSONArray files = (JSONArray) get(base + "/results/" + r.get("id") + "/attachments").get("value");
			int reports = 0, shots = 0;
			for (Object f : files) {
				String name = (String) ((JSONObject) f).get("fileName");
				// A report counts only if its decoded text contains this result's test case ID, so
				// exactly one report per result must name it.
				if (name.endsWith(".html") && text(f).contains(tc))
					reports++;
				// Only non-empty PNG files count as screenshots, and each result needs at least
				// four.
				if (name.endsWith(".png") && (Long) ((JSONObject) f).get("size") > 0)
					shots++;
			}
			assertEquals(reports, 1, files.toString());
			assertTrue(shots >= 4, files.toString());
		}
	}

	private static String text(Object attachment) {
		// The stream field holds the file as Base64. It is decoded with the platform's default
		// charset.
		return new String(Base64.getDecoder().decode((String) ((JSONObject) attachment).get("stream")));
	}

	private static JSONObject get(String url) throws Exception {
		// Every GET appends api-version=2.0 as the query, so the URL passed in must not already
		// have one. The same fixed Basic credential is sent each time.
		HttpURLConnection c = (HttpURLConnection) new URL(url + "?api-version=2.0").openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("tester:secret".getBytes()));
		return (JSONObject) new JSONParser().parse(new InputStreamReader(c.getInputStream()));
	}
}
