package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import support.SampleRun;

/** One run of Execution.Launcher on a copy of the sample project (jobs 1 to 3 and 13). */
public class StartRunTest {
	SampleRun run;
	String log;

	@BeforeClass
	public void runSample() throws Exception {
		run = new SampleRun("start");
		FileUtils.writeStringToFile(run.file("Reports/Report/index.html"), "previous run", "UTF-8");
		run.setCell("TestData/TestSuite/Regression.xlsx", "Login", "TC02", 6, "Old status");
		log = run.run();
	}

	@Test
	public void startMovesLastRunAndMakesReportFolders() {
		File[] lastRuns = run.file("Reports/Report/LastRun").listFiles();
		assertEquals(lastRuns.length, 1, log);
		assertTrue(new File(lastRuns[0], "index.html").exists());
		assertTrue(run.file("Reports/DeviceLogs").isDirectory());
	}

	@Test
	public void selectedTestsGetOneSuiteTestPerIterationAndBrowser() throws Exception {
		String suite = FileUtils.readFileToString(run.file("TestNG/testngRegression_Login.xml"), "UTF-8");
		for (String name : new String[] { "ValidLogin_TC01_1_chrome", "ValidLogin_TC01_2_chrome", "HomeTitle_TC02_1_chrome", "TitleAssert_TC04_1_chrome" })
			assertTrue(suite.contains("<test name=\"TestScript.Regression.Login." + name + "\">"), name + " in " + suite);
		assertFalse(suite.contains("TC03"));
		assertTrue(suite.contains("<class name=\"TestScript.Login.ValidLogin_TC01\"/>"));
	}

	@Test
	public void testsRunInChromiumAndStatusesAreWrittenBack() throws Exception {
		List<List<String>> rows = run.rows("TestData/TestSuite/Regression.xlsx", "Login");
		assertEquals(rows.get(1).get(6).toUpperCase(), "PASS", log);
		assertEquals(rows.get(2).get(6).toUpperCase(), "PASS");
		assertEquals(rows.get(3).get(6), "", "a test not selected keeps its cells");
		assertEquals(rows.get(4).get(6).toUpperCase(), "FAIL");
	}

	@Test
	public void failedTestIsRunAgainFromTestNGsFailedSuite() {
		assertTrue(run.file("test-output/testng-failed.xml").exists());
		assertTrue(log.contains("Failed suite [RegressionLogin]"), log);
		assertTrue(log.contains("TitleAssert_TC04_1_chrome(failed)"), log);
	}
}
