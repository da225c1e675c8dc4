package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;

import org.testng.annotations.Test;

import support.SampleRun;

/** Runs the sample suite sheet WebService: REST and SOAP calls to the webapp stand-in, a row from MariaDB. */
public class WebServiceSampleTest {
	static final String SUITE = "TestData/TestSuite/Regression.xlsx";

	@Test
	public void webServiceSuitePasses() throws Exception {
		SampleRun run = new SampleRun("webservice");
		run.setCell(SUITE, "Login", "TC01", 2, "N").setCell(SUITE, "Login", "TC02", 2, "N");
		String out = run.run();
		List<List<String>> rows = run.rows(SUITE, "WebService");
		assertEquals(rows.size(), 5, out);
		for (List<String> row : rows.subList(1, 5))
			assertEquals(row.get(6), "Pass", row.get(1) + "\n" + out);
		assertTrue(run.file("SoapMessage.xml").exists());
		String reports = "";
		for (File f : FileUtils.listFiles(run.file("Reports/Report"), new String[] { "html" }, true))
			reports += FileUtils.readFileToString(f, StandardCharsets.UTF_8);
		assertTrue(reports.contains("SOAP call to") && reports.contains("Read customer 1 with query CustomerById"));
	}
}
