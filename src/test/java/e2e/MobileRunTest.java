/*
 * Runs the Mobile suite with SeleniumVariant android and then ios against a node script serving
 * port 4723. Both runs check that the two Notes tests pass and leave screenshots, a per-test
 * report and a summary. The Android run lets the launcher start the server from AppiumPath. The
 * iOS test starts the server itself when the port is free and stops it in finally. Checks on the
 * server log run only when the server was started by this run or this test, because only then is
 * its log at the expected path.
 */
package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.Test;

import support.SampleRun;

/** The sample mobile suite run by the Launcher with SeleniumVariant android and ios. */
public class MobileRunTest {

	/**
	 * A successful connect means something is listening. try-with-resources closes the probe
	 * socket at once.
	 */
	static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static SampleRun mobileRun(String variant) throws Exception {
		return new SampleRun("mobile-" + variant).set("Config/Config.xlsx", "Config", "SeleniumVariant", variant)
				.set("Config/Config.xlsx", "Config", "TestSuiteFileName", "Mobile");
	}

	static void assertSuitePassed(SampleRun run, String out) throws Exception {
		List<List<String>> rows = run.rows("TestData/TestSuite/Mobile.xlsx", "Notes");
		// The two status cells are joined, so "PassPass" holds only when both rows passed.
		assertEquals(rows.get(1).get(6) + rows.get(2).get(6), "PassPass", out);
		String[] shots = run.file("Reports/Report/Notes/TC01").list((d, n) -> n.endsWith(".png"));
		assertTrue(shots.length >= 8, "screenshots of TC01");
		File report = run.file("Reports/Report");
		assertTrue(FileUtils.listFiles(report, new String[] { "html" }, true).stream().anyMatch(f -> read(f).contains("Swipe down to More notes")),
				"per-test report with the steps");
		assertTrue(report.list((d, n) -> n.startsWith("AutomationSummaryReports")).length > 0, "summary report");
	}

	/**
	 * An unreadable file reads as empty text, so anyMatch simply passes over it.
	 */
	static String read(File f) {
		try {
			return FileUtils.readFileToString(f, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	public void androidRunStartsAndStopsTheStandIn() throws Exception {
		// Sampled before the run: if the port is free now, any server found later must have been
		// started by the launcher.
		boolean free = !listening(4723);
		SampleRun run = mobileRun("android").set("Config/Config.xlsx", "Android", "AppiumPath", new File("stubs/appium.js").getAbsolutePath());
		String out = run.run();
		assertSuitePassed(run, out);
		if (free) {
			assertTrue(new File(run.dir, "Reports/DeviceLogs/appium.log").length() > 0, "log of the stand-in the run started");
			assertFalse(listening(4723), "stand-in stopped at the end");
		}
	}

	@Test
	public void iosRunUsesTheRunningStandIn() throws Exception {
		Process appium = null;
		File log = new File("target/sample-runs/ios-appium.log").getAbsoluteFile();
		log.delete();
		if (!listening(4723)) {
			// inheritIO sends the server's output to this process's console, while its request log
			// goes to the file.
			appium = new ProcessBuilder("node", "stubs/appium.js", "--port", "4723", "--address", "127.0.0.1", "--log", log.getPath()).inheritIO().start();
			// Polls up to 50 times at 100 ms, about five seconds, for the port to open.
			for (int i = 0; i < 50 && !listening(4723); i++)
				Thread.sleep(100);
		}
		try {
			SampleRun run = mobileRun("ios");
			run.set("Config/Config.xlsx", "IOS", "AppLoc", run.file("App/SampleApp.xml").getPath());
			assertSuitePassed(run, run.run());
			if (appium != null) {
				assertTrue(read(log).contains("/context {\"name\":\"WEBVIEW_1\"}"), "BaseClass chose the web view");
				assertTrue(read(log).contains("/appium/device/hide_keyboard"), "NoteEntry_TC01 hid the keyboard");
			}
		} finally {
			if (appium != null) {
				appium.destroy();
				// waitFor after destroy holds until the process has exited, so the port is
				// released before any later test.
				appium.waitFor();
			}
		}
	}
}
