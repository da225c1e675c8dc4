package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.Test;

import support.SampleRun;

/** The start command with FrameworkVariant = Cucumber runs the sample feature through the suite workbook CucumberSuite. */
public class CucumberRunTest {

	private static String read(File dir, String prefix) throws Exception {
		for (File f : dir.listFiles())
			if (f.getName().startsWith(prefix))
				return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
		return "";
	}

	@Test
	public void cucumberRunReportsTheFeatureSteps() throws Exception {
		SampleRun run = new SampleRun("cucumber");
		run.set("Config/Config.xlsx", "Config", "FrameworkVariant", "Cucumber")
				.set("Config/Config.xlsx", "Config", "TestSuiteFileName", "CucumberSuite");
		String out = run.run();
		assertTrue(out.contains("1 Scenarios"), out);

		List<List<String>> rows = run.rows("TestData/TestSuite/CucumberSuite.xlsx", "Login");
		assertEquals(rows.get(1).get(rows.get(0).indexOf("Status")), "Pass", out);

		String step = "Home page greets the user";
		assertTrue(read(run.file("Reports/Report/Login/TC01"), "Report_").contains(step), "per-test report");
		assertTrue(read(run.file("Reports/Report"), "index.html").contains(step), "dashboard");
		assertTrue(read(run.file("Reports/Report"), "AutomationSummaryReports_").contains("TC01_ValidLogin"), "summary");
	}
}
