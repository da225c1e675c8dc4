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

	@Test
	public void cucumberRunReportsTheFeatureSteps() throws Exception {
		SampleRun run = new SampleRun("cucumber");
		run.set("Config/Config.xlsx", "Config", "FrameworkVariant", "Cucumber")
				.set("Config/Config.xlsx", "Config", "TestSuiteFileName", "CucumberSuite");
		String out = run.run();
		assertTrue(out.contains("1 Scenarios"), out);

		List<List<String>> rows = run.rows("TestData/TestSuite/CucumberSuite.xlsx", "Login");
		assertEquals(rows.get(1).get(rows.get(0).indexOf("Status")), "PASS");

		int reportsWithSteps = 0;
		for (File f : FileUtils.listFiles(run.file("Reports/Report"), new String[] { "html" }, true))
			if (!f.getPath().contains("LastRun")
					&& FileUtils.readFileToString(f, StandardCharsets.UTF_8).contains("Home page greets the user"))
				reportsWithSteps++;
		assertTrue(reportsWithSteps >= 1, "per-test report with the feature's steps");
	}
}
