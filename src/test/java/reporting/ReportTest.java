/*
 * Builds one complete report run inside this JVM and then checks what it left behind. The
 * @BeforeClass method copies the sample project and points Launcher's static maps and folders at
 * the copy. It then initialises the project, drives three tests through test() the way a real run
 * would, and produces summary data, the summary report and the dashboard report in that order.
 * Each @Test reads the results from Launcher.dicResult, Launcher.dicSummaryReport, dicConfig and
 * the report folder. Tests that need other data swap the static maps or the report folder and
 * restore them in a finally block, so later tests still see the run.
 */
package reporting;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;
import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import Execution.Launcher;
import support.SampleRun;
import util.ExcelRead;
import util.GenericFunction;
import util.ReadProperty;
import util.ScreenShot;

/** Steps reported through Report.reportStep, then the report calls of a run, in this JVM. */
public class ReportTest {
	/**
	 * Test keys have the form prefix.Name_TCnn_iteration_browser: T1 and T2 are iterations 1 and 2
	 * of one test, and T3 is iteration 1 of another.
	 */
	static final String P = "TestScript.Regression.Login.", T1 = P + "ValidLogin_TC01_1_chrome",
			T2 = P + "ValidLogin_TC01_2_chrome", T3 = P + "HomeTitle_TC02_1_chrome";
	/**
	 * One pattern for every start and end time written into the maps here.
	 */
	static final SimpleDateFormat FMT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
	/**
	 * Used as a folder prefix: tests append paths such as "Login/TC01" straight to it.
	 */
	String report;

	/** A driver whose screenshot is a small PNG. */
	static final WebDriver DRIVER = (WebDriver) Proxy.newProxyInstance(ReportTest.class.getClassLoader(),
			new Class[] { WebDriver.class, TakesScreenshot.class }, (p, m, a) -> {
				// Every call on the proxy is answered as getScreenshotAs: an 8 by 8 image is
				// encoded as PNG and handed to the OutputType passed as the first argument, which
				// turns it into a file, bytes or base64.
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
				return ((OutputType<?>) a[0]).convertFromPngBytes(png.toByteArray());
			});

	@BeforeClass
	public void run() throws Exception {
		// The copy has ScreenShot set to OnError in its Config sheet, so only a failing step is
		// expected to leave a screenshot.
		SampleRun copy = new SampleRun("report-unit").set("Config/Config.xlsx", "Config", "ScreenShot", "OnError");
		String d = copy.dir + "/";
		// Every folder property is made absolute against the copy, so reports and suite files land
		// under target/sample-runs and not in the working directory.
		Launcher.dicProjectVar = new ReadProperty().propfile(d + "Config/Project.properties");
		for (String k : Arrays.asList("config", "testdata", "testsuite", "report", "deviceLog", "TestNG", "reportfailedXMl"))
			Launcher.dicProjectVar.put(k, d + Launcher.dicProjectVar.get(k));
		report = Launcher.dicProjectVar.get("report");
		ExcelRead excel = new ExcelRead();
		Launcher.dicConfig = excel.exlDictionary(d + "Config/Config.xlsx", "Config", 1, 2);
		// the application URL kept only in CommonValues
		Launcher.dicConfig.remove("strApplicationURL");
		Launcher.dicCommValues = excel.exlDictionary(d + "TestData/MasterTestData_QA.xlsx", "CommonValues", 1, 2);
		// The maps are static and may hold data from other test classes in this JVM, so they are
		// emptied before the run.
		Launcher.dicResult.clear();
		Launcher.dicSummaryReport.clear();
		Launcher.dicScreenshot.clear();
		Launcher.OrderedTC.clear();
		// The assertion stops the setup when project initialisation reports failure.
		Assert.assertTrue(new Report(null, "").IntializeProject());
		// Fixed start and end times of 00:00:00 and 00:01:00 keep the project duration independent
		// of the clock.
		Launcher.dicConfig.put("ProjectStartDateTime", FMT.format(new Date()));
		Launcher.dicConfig.put("ProjectStartTime", "00:00:00");
		Launcher.dicTestSuite = excel.exlReadTestSuite("Regression");
		// T1 passes both steps, T2 fails its second step and T3 passes three steps, which gives
		// the 2 passed, 1 failed and 3 total checked later.
		test(T1, "Pass", "Pass");
		test(T2, "Pass", "Fail");
		test(T3, "Pass", "Pass", "Pass");
		Launcher.dicConfig.put("ProjectEndTime", "00:01:00");
		// The order matters: step data is processed first, summary data is built from it, and the
		// dashboard report is initialised, filled and closed last.
		Report.reportDicProcess();
		new Report(null, "").CreateSummaryReportData();
		Report.InitializeNewReport();
		Report.NewReport();
		Report.EndNewReport();
	}

	/** What core.Action does around a test: start time, the script's steps, end time, then its data for the reports. */
	static void test(String name, String... statuses) {
		// One timestamp serves both times: the start is now minus 10 s and the end now plus 5 s,
		// so every test lasts 00:00:15, the value durationsSummedAndTotals expects.
		long now = System.currentTimeMillis();
		HashMap<String, String> time = new HashMap<String, String>();
		time.put("StartdateTime", FMT.format(new Date(now - 10000)));
		time.put("BrowserDetail", "CHROME 1");
		// The entry is created before any step is reported and is fetched again for the end time.
		// Per the later assertions, the first step shares this key and further steps go under
		// name_1, name_2.
		Launcher.dicResult.put(name, time);
		// Screenshots taken by the callback come from the fake DRIVER and are filed under the test
		// name.
		Report report = new Report(e -> new ScreenShot().TakeScreenShot(DRIVER, name), name);
		for (int i = 0; i < statuses.length; i++)
			report.reportStep("Step " + (i + 1) + " of " + name, "Result " + (i + 1), statuses[i]);
		Launcher.dicResult.get(name).put("TestCaseEndTime", FMT.format(new Date(now + 5000)));
		// Turns the test's step data into the data the reports read.
		new GenericFunction().getRawDataForReport(name);
	}

	static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, StandardCharsets.UTF_8);
	}

	/**
	 * Fails unless exactly one file in the folder starts with prefix; the prefix also serves as
	 * the assertion message.
	 */
	File only(String folder, String prefix) {
		File[] files = new File(folder).listFiles((dir, n) -> n.startsWith(prefix));
		Assert.assertEquals(files.length, 1, prefix);
		return files[0];
	}

	/**
	 * Returns capture group 1 of every match, in the order found.
	 */
	static List<String> links(String html, String pattern) {
		List<String> found = new ArrayList<String>();
		Matcher m = Pattern.compile(pattern).matcher(html);
		while (m.find())
			found.add(m.group(1));
		return found;
	}

	@Test
	public void stepKeysGroupedPerTest() {
		Assert.assertTrue(Launcher.dicResult.keySet().containsAll(Arrays.asList(T3, T3 + "_1", T3 + "_2")));
		// The expected order: for one base name the highest suffix comes first and the bare name
		// last; keys ending "(failed)" follow the plain ones of the same base; and bases are
		// ascending.
		List<String> keys = new ArrayList<String>(Arrays.asList("B", "A_1", "A", "B_1", "A_2", "A(failed)", "A(failed)_1"));
		new GenericFunction().sortList(keys);
		Assert.assertEquals(keys, Arrays.asList("A_2", "A_1", "A", "A(failed)_1", "A(failed)", "B_1", "B"));
	}

	@Test
	public void summaryKeepsTheEleventhTestOfASheet() throws Exception {
		// Fresh maps and a temporary report folder keep this test's data and files away from the
		// shared run; all three are restored in finally.
		HashMap<String, HashMap<String, String>> saved = Launcher.dicSummaryReport, results = Launcher.dicResult;
		String root = report;
		Launcher.dicSummaryReport = new HashMap<String, HashMap<String, String>>();
		Launcher.dicResult = new HashMap<String, HashMap<String, String>>();
		Launcher.dicProjectVar.put("report", Files.createTempDirectory("summary") + "/");
		try {
			// Eleven entries, i = 0 to 10, are filed as Login, Login_1 up to Login_10, each with
			// its own ReportUrl in dicResult.
			for (int i = 0; i <= 10; i++) {
				HashMap<String, String> r = new HashMap<String, String>(), d = new HashMap<String, String>();
				r.put("ReportUrl", "./r" + i + ".html");
				Launcher.dicResult.put(P + "HomeTitle_TC02_" + i + "_chrome", r);
				d.put("TestCaseName", P + "HomeTitle_TC02_" + i + "_chrome");
				d.put("TestCaseStatus", "Pass");
				d.put("TotalExecutionTime", "00:00:01");
				Launcher.dicSummaryReport.put(i == 0 ? "Login" : "Login_" + i, d);
			}
			new Report(null, "").CreateSummaryReportData();
			// The first entry of the sheet carries the count of all eleven, and Login_10, with its
			// two-digit suffix, still gets its link.
			Assert.assertEquals(Launcher.dicSummaryReport.get("Login").get("TotalSubTestCount"), "11");
			Assert.assertEquals(Launcher.dicSummaryReport.get("Login_10").get("ReportUrl"), "./r10.html");
		} finally {
			Launcher.dicSummaryReport = saved;
			Launcher.dicResult = results;
			Launcher.dicProjectVar.put("report", root);
		}
	}

	@Test
	public void suiteRowIsWrittenOnlyWithItsOwnReportLink() throws Exception {
		HashMap<String, HashMap<String, String>> saved = Launcher.dicSummaryReport;
		Launcher.dicSummaryReport = new HashMap<String, HashMap<String, String>>();
		// Each entry holds a summary key, test name, status and report link; the second entry has
		// no link.
		String[][] entries = { { "WebService", "UserCrud_WS01", "Fail", "./r.html" }, { "WebService_1", "JsonPost_WS02", "Pass", null } };
		for (String[] e : entries) {
			HashMap<String, String> d = new HashMap<String, String>();
			d.put("TestCaseName", "TestScript.Regression.WebService." + e[1] + "_1_chrome");
			d.put("TestCaseStatus", e[2]);
			d.put("ReportUrl", e[3]);
			d.put("TotalSubTestCount", "2");
			Launcher.dicSummaryReport.put(e[0], d);
		}
		// The workbook is changed only in memory; nothing writes it back to the sample file.
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(Launcher.dicProjectVar.get("testsuite") + "Regression.xlsx"))) {
			new ExcelRead().UpdateTestSuite(wb, "Pass");
			// Both statuses are applied. Column 6 of row 1 ends as Fail, while row 2, whose entry
			// has no ReportUrl, must not be set to Pass.
			new ExcelRead().UpdateTestSuite(wb, "Fail");
			Assert.assertEquals(String.valueOf(wb.getSheet("WebService").getRow(1).getCell(6)), "Fail");
			Assert.assertNotEquals(String.valueOf(wb.getSheet("WebService").getRow(2).getCell(6)), "Pass", "no link, no row");
		} finally {
			Launcher.dicSummaryReport = saved;
		}
	}

	@Test
	public void stepWithScreenshotOnError() {
		// The first step of T2 passed, so no screenshot is stored on the test's own entry. The
		// failed second step is under T2_1, and its screenshot file lies in the Login/TC01 folder.
		Assert.assertNull(Launcher.dicResult.get(T2).get("Screenshot1"));
		Assert.assertEquals(Launcher.dicResult.get(T2 + "_1").get("strStatus"), "Fail");
		String shot = Launcher.dicResult.get(T2 + "_1").get("Screenshot1");
		Assert.assertTrue(new File(report + "Login/TC01/" + shot).isFile(), shot);
	}

	@Test
	public void durationsSummedAndTotals() {
		// Each summary entry shows the 15 seconds that test() gives every test.
		for (String k : Arrays.asList("Login", "Login_1", "Login_2"))
			Assert.assertEquals(Launcher.dicSummaryReport.get(k).get("TotalExecutionTime"), "00:00:15", k);
		HashMap<String, String> all = Launcher.dicSummaryReport.get("OverallResult");
		Assert.assertEquals(Arrays.asList(all.get("TotalExecutionTCPass"), all.get("TotalExecutionTCFail"),
				all.get("TotalExecutionTestCase")), Arrays.asList("2", "1", "3"));
	}

	@Test
	public void testWithNoStep() {
		// Iteration 2 of the second test has no step, so it gets no status and no new summary
		// entry. It is removed afterwards so that other tests see only the three tests of the run.
		String name = P + "HomeTitle_TC02_2_chrome";
		test(name);
		Assert.assertNull(Launcher.dicResult.get(name).get("TestCaseStatus"));
		Assert.assertFalse(Launcher.dicSummaryReport.containsKey("Login_3"));
		Launcher.dicResult.remove(name);
	}

	@Test
	public void perTestCaseReport() throws Exception {
		// Both iterations of TC01 share one report file, linked from dicResult relative to the
		// report root.
		File file = only(report + "Login/TC01", "Report_");
		Assert.assertEquals(Launcher.dicResult.get(T1).get("ReportUrl"), "./Login/TC01/" + file.getName());
		String html = read(file);
		// Splitting on a marker yields one more piece than it has occurrences, hence the -1. The
		// counts are two step tables, three PASS cells (T1's two steps and T2's first) and one
		// FAIL.
		Assert.assertEquals(html.split("Step #").length - 1, 2, "one step table per iteration");
		Assert.assertTrue(html.contains("http://127.0.0.1:8088/index.html"), "the URL from CommonValues");
		Assert.assertEquals(html.split("color:green' align='center'>PASS").length - 1, 3);
		Assert.assertEquals(html.split("color:red' align='center'>FAIL").length - 1, 1);
		// The only link is the screenshot of the failed step, resolved against the report file's
		// own folder.
		List<String> shots = links(html, "href=\"([^\"]+)\"");
		Assert.assertEquals(shots.size(), 1);
		Assert.assertTrue(new File(file.getParentFile(), shots.get(0)).isFile());
	}

	@Test
	public void summaryReport() throws Exception {
		// There are three links, one per test run, each resolved against the report root.
		String html = read(only(report, "AutomationSummaryReports_"));
		List<String> hrefs = links(html, "href=\"([^\"]+)\"");
		Assert.assertEquals(hrefs.size(), 3);
		for (String href : hrefs)
			Assert.assertTrue(new File(report, href).isFile(), href);
		Assert.assertTrue(html.contains(">TC01_ValidLogin<") && html.contains(">TC02_HomeTitle<"));
		Assert.assertTrue(html.contains("Home page title, URL and log out"));
		// The failed row is followed directly by its 15-second time.
		Assert.assertTrue(html.contains("color:red\">Failed</td><td>00:00:15"));
		Assert.assertTrue(html.contains("Passed 2, failed 1, total 3"));
	}

	@Test
	public void dashboardReport() throws Exception {
		// The dashboard's path is stored in dicConfig and must lie in the report folder.
		File file = new File(Launcher.dicConfig.get("NewSummaryReport"));
		Assert.assertEquals(file.getParentFile().getCanonicalFile(), new File(report).getCanonicalFile());
		String html = read(file);
		Assert.assertTrue(html.contains("Functionality: Login"));
		Assert.assertTrue(html.contains("<td>Step 2 of " + T2 + "</td>"));
		Assert.assertTrue(html.contains("<td class=\"Red\">Fail</td>") && html.contains("<td class=\"Green\">Pass</td>"));
		Assert.assertTrue(html.contains("Iterations of TC01_ValidLogin"));
		// Only links ending in png are screenshots; the single one belongs to T2's failed step.
		List<String> shots = links(html, "href=\"([^\"]+png)\"");
		Assert.assertEquals(shots.size(), 1);
		Assert.assertTrue(new File(report, shots.get(0)).isFile());
		// The page ends with an XML part starting at "<report ", which lists iterations and test
		// names.
		String xml = html.substring(html.indexOf("<report "));
		Assert.assertTrue(xml.contains("<iteration ") && xml.contains("name=\"HomeTitle\""));
	}
}
