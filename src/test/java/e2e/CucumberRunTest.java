package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.testng.annotations.Test;

import support.SampleRun;

/** The start command with FrameworkVariant = Cucumber runs the sample feature through the suite workbook CucumberSuite;
 * a failing scenario's runner is not run again. */
public class CucumberRunTest {

	private static String read(File dir, String prefix) throws Exception {
		for (File f : dir.listFiles())
			if (f.getName().startsWith(prefix))
				return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
		return "";
	}

	@Test
	public void cucumberRunReportsTheFeatureStepsOfAFailingScenarioOnce() throws Exception {
		SampleRun run = new SampleRun("cucumber");
		run.set("Config/Config.xlsx", "Config", "FrameworkVariant", "Cucumber")
				.set("Config/Config.xlsx", "Config", "TestSuiteFileName", "CucumberSuite");
		// the Home page's User element points at the heading: the greeting step throws and the runner fails in TestNG
		File or = run.file("ObjectRepository/OR.xml");
		FileUtils.writeStringToFile(or, FileUtils.readFileToString(or, StandardCharsets.UTF_8).replace("id=user", "id=welcome"), StandardCharsets.UTF_8);
		String out = run.run();
		assertEquals(StringUtils.countMatches(out, "1 Scenarios"), 1, out);

		List<List<String>> rows = run.rows("TestData/TestSuite/CucumberSuite.xlsx", "Login");
		assertEquals(rows.get(1).get(rows.get(0).indexOf("Status")), "Fail", out);

		String step = "Home page greets the user", report = read(run.file("Reports/Report/Login/TC01"), "Report_");
		for (String each : List.of("Open the sample application", "Log in as alice", step))
			assertEquals(StringUtils.countMatches(report, each), 1, each + " in the per-test report");
		assertTrue(report.indexOf("Log in as alice") < report.indexOf(step), "steps in their order");
		assertTrue(read(run.file("Reports/Report"), "index.html").contains(step), "dashboard");
		assertTrue(read(run.file("Reports/Report"), "AutomationSummaryReports_").contains("TC01_ValidLogin"), "summary");
	}
}
