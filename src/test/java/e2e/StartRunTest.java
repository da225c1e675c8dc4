/*
 * Runs Execution.Launcher once, in @BeforeClass, on a fresh copy of the sample project. Each test
 * then reads a different output of that single run: report folders, generated TestNG XML, results
 * written back into the Regression workbook, web-service results, and rerun files. Before the run,
 * setup plants markers: an old index.html, a stale status, a labelled Runs row and a two-iteration
 * WS04. These let the tests tell what the run moved, overwrote, appended or retried. No test
 * changes the run's files, so the tests can run in any order.
 */
package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Assert;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import support.SampleRun;
import util.ExcelRead;

/** One run of Execution.Launcher on a copy of the sample project (jobs 1 to 3, 10, 13, 16 and 17). */
public class StartRunTest {
	SampleRun run;
	String log, suite = "TestData/TestSuite/Regression.xlsx";
	/**
	 * Number of rows in the Runs sheet before the run, header included.
	 */
	int before;

	@BeforeClass
	public void runSample() throws Exception {
		run = new SampleRun("start");
		// A leftover index.html that the start must move into LastRun.
		FileUtils.writeStringToFile(run.file("Reports/Report/index.html"), "previous run", "UTF-8");
		// A stale status that the run must overwrite.
		run.setCell(suite, "Login", "TC02", 6, "Old status");
		// Labels the newest existing Runs row so its new position can be checked after the run.
		run.setCell(suite, "Runs", "1", 1, "earlier run");
		// a second sheet with a TestNG failure: WS04's iteration 2 has no data row, so its POST throws
		run.setCell(suite, "WebService", "WS04", 3, "1-2");
		before = run.rows(suite, "Runs").size();
		log = run.run();
	}

	@Test
	public void startMovesLastRunAndMakesReportFolders() {
		File[] lastRuns = run.file("Reports/Report/LastRun").listFiles();
		// Exactly one LastRun folder, holding the moved index.html.
		assertEquals(lastRuns.length, 1, log);
		assertTrue(new File(lastRuns[0], "index.html").exists());
		assertTrue(run.file("Reports/DeviceLogs").isDirectory());
	}

	@Test
	public void selectedTestsGetOneSuiteTestPerIterationAndBrowser() throws Exception {
		String xml = FileUtils.readFileToString(run.file("TestNG/testngRegression_Login.xml"), "UTF-8");
		// Names follow script_ID_iteration_browser, and TC01 appears once for each of its two
		// iterations.
		for (String name : new String[] { "ValidLogin_TC01_1_chrome", "ValidLogin_TC01_2_chrome", "HomeTitle_TC02_1_chrome", "TitleAssert_TC04_1_chrome" })
			assertTrue(xml.contains("<test name=\"TestScript.Regression.Login." + name + "\">"), name + " in " + xml);
		assertFalse(xml.contains("TC03"));
		assertTrue(xml.contains("<class name=\"TestScript.Login.ValidLogin_TC01\"/>"));
	}

	@Test
	public void testsRunInChromiumAndResultsAreWrittenBack() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(run.file(suite)))) {
			for (String name : List.of("Login", "WebService", "Actions")) {
				List<List<String>> rows = run.rows(suite, name);
				List<String> head = rows.get(0);
				int status = head.indexOf("Status"), link = head.indexOf("Html Reports Link"), last = head.indexOf("LastExecuted");
				XSSFSheet sheet = wb.getSheet(name);
				for (int r = 1; r < rows.size(); r++) {
					List<String> row = rows.get(r);
					String id = name + " " + row.get(0);
					// TC03 is left out of the generated Login suite file, so its row is not
					// checked.
					if (id.equals("Login TC03"))
						continue;
					boolean fail = id.matches("Login TC0[45]");
					Assert.assertEquals(row.get(status), fail ? "Fail" : "Pass", id);
					// The status cell's fill must be red for a failed test and green for a passed
					// one.
					short fill = sheet.getRow(r).getCell(status).getCellStyle().getFillForegroundColor();
					Assert.assertEquals(fill, (fail ? IndexedColors.RED : IndexedColors.GREEN).getIndex(), id);
					// The link cell's text is split on double quotes, and the second piece is
					// taken as the href, resolved against TestData/TestSuite.
					String target = row.get(link).split("\"")[1];
					Assert.assertTrue(target.endsWith(".html") && new File(run.file("TestData/TestSuite"), target).isFile(), id + " " + target);
					Assert.assertFalse(row.get(last).isEmpty(), id);
				}
			}
		}

		List<List<String>> runs = run.rows(suite, "Runs");
		Assert.assertEquals(runs.size(), before + 1);
		// The new row is inserted at index 1, and its run number equals the old row count. For
		// example, with a header and one earlier row, before is 2, the new run is numbered "2" and
		// the old row moves to index 2.
		Assert.assertEquals(runs.get(1).subList(0, 2), List.of("" + before, "QA"));
		// The total column must equal the passed plus failed columns.
		Assert.assertEquals(Integer.parseInt(runs.get(1).get(2)), Integer.parseInt(runs.get(1).get(3)) + Integer.parseInt(runs.get(1).get(4)));
		Assert.assertEquals(runs.get(1).get(4), "3", "TC04, its rerun and TC05 fail");
		String summary = runs.get(1).get(6).split("\"")[1];
		Assert.assertTrue(summary.contains("AutomationSummaryReport_") && new File(run.file("TestData/TestSuite"), summary).isFile(), summary);
		String dashboard = FileUtils.readFileToString(new File(run.file("TestData/TestSuite"), summary), "UTF-8");
		// The dashboard holds an anchor for each test, made of its ID and script name.
		for (String test : List.of("#TC05WrongTitle", "#WS04DbCustomer", "#TC03BrowserActions"))
			assertTrue(dashboard.contains(test), test + " in the dashboard");
		Assert.assertEquals(runs.get(before).subList(0, 2), List.of("1", "earlier run"));

		// The sample script WrongTitle_TC05 stored a key pair; the next start reads CommonValues like this
		Assert.assertEquals(new ExcelRead().exlDictionary(run.file("TestData/MasterTestData_QA.xlsx").getPath(),
				"CommonValues", 1, 2).get("LastTitleChecked"), "Admin Console");
	}

	@Test
	public void webServiceScriptsCallTheServicesAndReadTheDatabase() throws Exception {
		List<List<String>> rows = run.rows(suite, "WebService");
		// A header plus four WebService rows.
		assertEquals(rows.size(), 5, log);
		for (List<String> row : rows.subList(1, 5))
			assertEquals(row.get(6), "Pass", row.get(1) + "\n" + log);
		assertTrue(run.file("SoapMessage.xml").exists());
		String reports = "";
		for (File f : FileUtils.listFiles(run.file("Reports/Report"), new String[] { "html" }, true))
			reports += FileUtils.readFileToString(f, StandardCharsets.UTF_8);
		// The text of every HTML report is joined, so each phrase may come from any report.
		assertTrue(reports.contains("SOAP call to") && reports.contains("Read customer 1 with query CustomerById"));
	}

	@Test
	public void failedTestsOfEverySuiteRunAgainEachAttemptWithItsOwnReport() throws Exception {
		assertTrue(run.file("test-output/testng-failed.xml").exists());
		for (String rerun : List.of("RegressionLogin]/TestScript.Regression.Login.TitleAssert_TC04_1",
				"RegressionWebService]/TestScript.Regression.WebService.DbCustomer_WS04_2"))
			assertTrue(run.file("test-output/Failed suite [" + rerun + "_chrome(failed).xml").exists(), rerun + "\n" + log);
		String summary = "";
		for (File f : run.file("Reports/Report").listFiles((d, n) -> n.startsWith("AutomationSummaryReports_")))
			summary += FileUtils.readFileToString(f, StandardCharsets.UTF_8);
		// both attempts' files stay, linked from the summary; WS04's rerun file holds none of JsonPost_WS02's steps, which follow it
		for (String folder : List.of("Login/TC04", "WebService/WS04")) {
			// Two HTML files per folder, one for the first attempt and one for the rerun.
			File[] reports = run.file("Reports/Report/" + folder).listFiles((d, n) -> n.endsWith(".html"));
			assertEquals(reports.length, 2, folder);
			for (File f : reports) {
				assertTrue(summary.contains("./" + folder + "/" + f.getName()), f.getName());
				assertFalse(FileUtils.readFileToString(f, StandardCharsets.UTF_8).contains("POST the JSON"), f.getPath());
			}
		}
	}
}
