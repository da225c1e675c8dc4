/*
 * Runs the sample suite JiraCycle with JiraIntegration on, then reads back what the run recorded
 * through the REST API on port 2990. It checks which cycle tests became TestNG tests, the status
 * of each execution, the files attached to each execution and the Bug filed for the failed test.
 * cycle() is read once before the run and once after. Defect counts are compared as a difference
 * between the two, so executions left over from earlier runs against the same server do not upset
 * the checks.
 */
package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.Test;

import support.SampleRun;

/** A JiraIntegration = yes run of suite JiraCycle against the Jira stand-in (stubs/jira.js on 2990). */
public class JiraRunTest {
	/**
	 * Sends the same fixed Basic Authorization header on every request and parses the body as
	 * JSON. HttpURLConnection.getInputStream throws IOException on an error status, so a failed
	 * lookup fails the test instead of returning null.
	 */
	static Object get(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:2990/rest/" + path).openConnection();
		con.setRequestProperty("Authorization", "Basic YWRtaW46YWRtaW4=");
		return new JSONParser().parse(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Expects a JSONArray of objects, each with a filename. Any other shape fails with a
	 * ClassCastException.
	 */
	static List<String> names(Object attachments) {
		List<String> names = new ArrayList<String>();
		for (Object a : (JSONArray) attachments)
			names.add((String) ((JSONObject) a).get("filename"));
		return names;
	}

	/**
	 * The URL-encoded query selects project SAM, fixVersion "1.0 R&D" (%26 encodes the ampersand)
	 * and cycle "Sprint 1". Results are keyed by issue key, so if a key appears twice the later
	 * execution wins.
	 */
	static HashMap<String, JSONObject> cycle() throws Exception {
		JSONObject found = (JSONObject) get("zapi/latest/zql/executeSearch?zqlQuery=project=SAM%20AND%20fixVersion=%221.0%20R%26D%22%20AND%20cycleName%20in(%22Sprint%201%22)");
		HashMap<String, JSONObject> exec = new HashMap<String, JSONObject>();
		for (Object o : (JSONArray) found.get("executions"))
			exec.put((String) ((JSONObject) o).get("issueKey"), (JSONObject) o);
		return exec;
	}

	@Test
	public void runsTheCycleAndRecordsResultsInJira() throws Exception {
		SampleRun run = new SampleRun("jira");
		run.set("Config/Config.xlsx", "Config", "JiraIntegration", "yes");
		run.set("Config/Config.xlsx", "Config", "TestSuiteFileName", "JiraCycle");
		HashMap<String, JSONObject> before = cycle();
		run.run();

		String suite = FileUtils.readFileToString(run.file("TestNG/testngJiraCycle_Jira.xml"), StandardCharsets.UTF_8);
		// Suite test names join the script name and the issue key, with the hyphen dropped.
		assertTrue(suite.contains("TestScript.Jira.ValidLogin_SAM1") && suite.contains("TestScript.Jira.HomeTitle_SAM2"), suite);
		assertFalse(suite.contains("LogOut_SAM3"), "SAM-3 is not in cycle Sprint 1 of version 1.0 R&D");

		HashMap<String, JSONObject> exec = cycle();
		assertEquals(((JSONObject) exec.get("SAM-1").get("status")).get("name"), "PASS");
		assertEquals(((JSONObject) exec.get("SAM-2").get("status")).get("name"), "FAIL");
		assertEquals(((JSONObject) exec.get("SAM-4").get("status")).get("name"), "UNEXECUTED", "reset at the start, no suite row");
		assertEquals(exec.get("SAM-1").get("executionDefects"), before.get("SAM-1").get("executionDefects"), "no defect for a passed test");

		for (String key : new String[] { "SAM-1", "SAM-2" }) {
			// Every file in the run's report folder for the key must be among the execution's
			// attachments. The check files.length > 1 makes sure more than one file was produced.
			List<String> attached = names(exec.get(key).get("attachments"));
			File[] files = run.file("Reports/Report/Jira/" + key).listFiles();
			assertTrue(files.length > 1);
			for (File f : files)
				assertTrue(attached.contains(f.getName()), key + " lacks " + f.getName() + " in " + attached);
		}

		JSONArray defects = (JSONArray) exec.get("SAM-2").get("executionDefects");
		// Exactly one new defect must be linked, counted against the snapshot taken before the
		// run.
		assertEquals(defects.size(), ((JSONArray) before.get("SAM-2").get("executionDefects")).size() + 1);
		// The new defect is taken as the last entry, which relies on the server appending defects
		// in the order they are linked.
		String bugKey = (String) ((JSONObject) defects.get(defects.size() - 1)).get("defectKey");
		JSONObject bug = (JSONObject) ((JSONObject) get("api/2/issue/" + bugKey)).get("fields");
		assertEquals(((JSONObject) bug.get("issuetype")).get("name"), "Bug");
		assertEquals(bug.get("summary"), "The functionality (Home page title) failed.");
		assertEquals(((JSONObject) bug.get("assignee")).get("name"), "admin");
		// The Bug itself must also carry every report file of SAM-2.
		for (File f : run.file("Reports/Report/Jira/SAM-2").listFiles())
			assertTrue(names(bug.get("attachment")).contains(f.getName()), f.getName());
	}
}
