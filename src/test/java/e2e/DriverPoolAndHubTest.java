/*
 * Runs the sample project twice through SampleRun: once with one driver session reused across
 * tests, and once with sessions taken from the remote hub. Each run checks the results in the
 * Regression workbook's Login sheet. The reuse test also compares the number of local driver
 * processes before and after the run.
 */
package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.testng.annotations.Test;

import support.SampleRun;

/** Driver reuse (UseSameDriverSession) and a run through the hub (DistributedExecution). */
public class DriverPoolAndHubTest {

	/**
	 * Counts local driver processes by their command line. Processes whose command line cannot be
	 * read count as an empty string and never match. Processes started with --port=4444 are left
	 * out of the count.
	 */
	static long localChromedrivers() {
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("/usr/bin/chromedriver")
				&& !p.info().commandLine().orElse("").contains("--port=4444")).count();
	}

	@Test
	public void sameDriverSessionServesConsecutiveTestsAndIsQuitAtTheEnd() throws Exception {
		SampleRun run = new SampleRun("pool").set("Config/Config.xlsx", "Config", "UseSameDriverSession", "yes");
		long before = localChromedrivers();
		String log = run.run();
		// A single driver start in the whole log means that the consecutive tests shared one
		// session.
		assertEquals(StringUtils.countMatches(log, "Starting ChromeDriver"), 1, log);
		assertEquals(run.rows("TestData/TestSuite/Regression.xlsx", "Login").get(2).get(6).toUpperCase(), "PASS", log);
		// An unchanged process count shows that the shared driver was quit once the run ended.
		assertEquals(localChromedrivers(), before, "no driver is left running");
	}

	@Test
	public void distributedRunPassesThroughTheHub() throws Exception {
		SampleRun run = new SampleRun("hub").set("Config/Config.xlsx", "Config", "DistributedExecution", "yes");
		String log = run.run();
		// No local driver start at all means every session came through the hub.
		assertFalse(log.contains("Starting ChromeDriver"), log);
		List<List<String>> rows = run.rows("TestData/TestSuite/Regression.xlsx", "Login");
		assertEquals(rows.get(1).get(6).toUpperCase(), "PASS", log);
		assertTrue(rows.get(2).get(6).equalsIgnoreCase("Pass"));
	}
}
