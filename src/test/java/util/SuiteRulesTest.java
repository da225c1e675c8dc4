/*
 * Checks the rules the start of a run applies. These cover parsing iteration specs, reading the
 * suite with its Run column, and writing one TestNG suite file per sheet with one test per
 * iteration and browser. They also cover selecting test-data rows, rebuilding suites from
 * failed-test keys, and handing out pooled drivers. Before each test the static maps are rebuilt
 * from the sample project and suite files go to a fresh temporary folder, so no test depends on
 * another's changes.
 */
package util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.WebDriver;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import Execution.Launcher;
import core.BaseClass;

/** Rules under the start: iteration specs, selection by Run, browser lists, data rows, failed-test keys, the driver pool. */
public class SuiteRulesTest {
	/**
	 * Temporary folder that receives the suite files of one test.
	 */
	File testng;

	@BeforeMethod
	public void sampleSettings() throws Exception {
		String sample = new File("SampleProject").getAbsolutePath() + "/";
		testng = Files.createTempDirectory("testng").toFile();
		Launcher.dicProjectVar = new HashMap<String, String>();
		Launcher.dicProjectVar.put("testsuite", sample + "TestData/TestSuite/");
		Launcher.dicProjectVar.put("testdata", sample + "TestData/");
		Launcher.dicProjectVar.put("templatedir", new File("src/main/resources/templates").getAbsolutePath() + "/");
		Launcher.dicProjectVar.put("TestNG", testng.getPath() + "/");
		// dicConfig is replaced with the sample Config sheet, undoing changes made by earlier
		// tests, such as to strBrowserType.
		Launcher.dicConfig = new ExcelRead().exlDictionary(sample + "Config/Config.xlsx", "Config", 1, 2);
		// OrderedTC and the driver pool are static and shared, so they are emptied.
		Launcher.OrderedTC.clear();
		Launcher.dicDriver.clear();
	}

	@Test
	public void iterationSpecs() {
		CreateTestNGFile f = new CreateTestNGFile();
		// Examples: a range is inclusive, 0 is dropped from a list, a descending range falls back
		// to "1", and a part that is not a number is skipped.
		assertEquals(f.HandleIteration("2-4"), Arrays.asList("2", "3", "4"));
		assertEquals(f.HandleIteration("1,3,0"), Arrays.asList("1", "3"));
		assertEquals(f.HandleIteration("5-3"), Arrays.asList("1"));
		assertEquals(f.HandleIteration("2,x"), Arrays.asList("2"));
	}

	@Test
	public void suiteFilesHoldSelectedTestsPerIterationAndBrowser() throws Exception {
		HashMap<String, HashMap<String, String>> suite = new ExcelRead().exlReadTestSuite("Regression");
		assertTrue(suite.containsKey("TestScript.Regression.Login.ValidLogin_TC01"));
		// Rows with Run = N are left out; each kept row retains its iteration spec and the last
		// column.
		assertFalse(suite.containsKey("TestScript.Regression.Login.NotSelected_TC03"), "Run = N");
		assertEquals(suite.get("TestScript.Regression.Login.ValidLogin_TC01").get("Iteration"), "1-2");
		assertTrue(suite.get("TestScript.Regression.Login.ValidLogin_TC01").containsKey("LastExecuted"), "the last column");

		// Two browsers in the config give each test one entry per browser.
		Launcher.dicConfig.put("strBrowserType", "Chrome,Firefox");
		new CreateTestNGFile().TestNGFile(Launcher.dicConfig, suite, false);
		String xml = FileUtils.readFileToString(new File(testng, "testngRegression_Login.xml"), "UTF-8");
		// ValidLogin gets entries for both browsers and both iterations, but HomeTitle only for
		// chrome, since its row's own browser list overrides the config.
		for (String name : new String[] { "ValidLogin_TC01_1_chrome", "ValidLogin_TC01_1_firefox", "ValidLogin_TC01_2_firefox", "HomeTitle_TC02_1_chrome" })
			assertTrue(xml.contains("name=\"TestScript.Regression.Login." + name + "\""), name + " in " + xml);
		assertFalse(xml.contains("HomeTitle_TC02_1_firefox"), "the row's own browser list wins");
		// Each sheet of the suite gets a separate file.
		for (String sheet : new String[] { "WebService", "Actions" })
			assertTrue(FileUtils.readFileToString(new File(testng, "testngRegression_" + sheet + ".xml"), "UTF-8")
					.contains("name=\"TestScript.Regression." + sheet + "."), "one suite file per sheet, each with its tests");
	}

	@Test
	public void defaultBrowserSuitesSharingAPrefixAndMalformedKeys() throws Exception {
		HashMap<String, HashMap<String, String>> suite = new HashMap<String, HashMap<String, String>>();
		// Login and LoginAdmin share a prefix, yet each test must land only in the file of its own
		// sheet. A Browser of "default" takes the config's list, written in lower case.
		for (String key : new String[] { "TestScript.Regression.Login.Short_TC07", "TestScript.Regression.LoginAdmin.Admin_TC09" }) {
			suite.put(key, new HashMap<String, String>());
			suite.get(key).put("Iteration", "1");
			suite.get(key).put("Browser", "default");
			Launcher.OrderedTC.add(key);
		}
		Launcher.dicConfig.put("strBrowserType", "Chrome");
		assertTrue(new CreateTestNGFile().TestNGFile(Launcher.dicConfig, suite, false));
		String login = FileUtils.readFileToString(new File(testng, "testngRegression_Login.xml"), "UTF-8");
		assertTrue(login.contains("Short_TC07_1_chrome\""), login);
		assertFalse(login.contains("Admin_TC09"), login);
		assertTrue(FileUtils.readFileToString(new File(testng, "testngRegression_LoginAdmin.xml"), "UTF-8").contains("Admin_TC09_1_chrome\""));
		// A key without the package.sheet.test form makes TestNGFile return false.
		suite.put("Malformed", suite.remove("TestScript.Regression.Login.Short_TC07"));
		assertFalse(new CreateTestNGFile().TestNGFile(Launcher.dicConfig, suite, false));
	}

	@Test
	public void testDataKeepsLongNumbersAndShortRows() throws Exception {
		File book = new File(testng, "Data.xlsx");
		// Built here so the data has a numeric Phone and a row shorter than the header.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book)) {
			XSSFSheet sheet = workbook.createSheet("Login");
			String[] header = { "TestCaseID", "TestCaseName", "Phone", "Password" };
			sheet.createRow(0);
			for (int i = 0; i < header.length; i++)
				sheet.getRow(0).createCell(i).setCellValue(header[i]);
			sheet.createRow(1).createCell(0).setCellValue("TC09");
			sheet.getRow(1).createCell(1).setCellValue("Short");
			// A 10-digit number stored as a double must read back as plain digits.
			sheet.getRow(1).createCell(2).setCellValue(9876543210d);
			workbook.write(out);
		}
		Launcher.dicProjectVar.put("testdata", testng.getPath() + "/");
		Launcher.dicConfig.put("MasterTestDataPath", "Data.xlsx");
		// The sheet comes from the key's middle part and the row from TC09 with iteration 1;
		// MasterTestDataPath is relative to testdata.
		HashMap<String, String> data = new ExcelRead().exlReadMatserTestData("TestScript.Regression.Login.Short_TC09_1");
		assertEquals(data.get("Phone"), "9876543210");
		// A cell missing at the end of the row reads as "" rather than being absent.
		assertEquals(data.get("Password"), "", "a missing trailing cell");
	}

	@Test
	public void testDataRowFollowsTheIteration() {
		// The iteration in the key picks the matching data row; iteration 3 has none and yields an
		// empty map.
		assertEquals(new ExcelRead().exlReadMatserTestData("TestScript.Regression.Login.ValidLogin_TC01_2").get("UserName"), "bob");
		assertEquals(new ExcelRead().exlReadMatserTestData("TestScript.Regression.Login.ValidLogin_TC01_1").get("UserName"), "alice");
		assertTrue(new ExcelRead().exlReadMatserTestData("TestScript.Regression.Login.ValidLogin_TC01_3").isEmpty());
	}

	@Test
	public void failedTestKeysGiveTestIterationAndBrowser() throws Exception {
		// The failed keys carry iteration and browser, true selects this mode, and OrderedTC names
		// the base test.
		Launcher.OrderedTC.add("TestScript.Regression.Login.ValidLogin_TC01");
		HashMap<String, HashMap<String, String>> failed = new HashMap<String, HashMap<String, String>>();
		failed.put("TestScript.Regression.Login.ValidLogin_TC01_2_firefox", new HashMap<String, String>());
		failed.put("TestScript.Regression.Login.ValidLogin_TC01_1_firefox", new HashMap<String, String>());
		new CreateTestNGFile().TestNGFile(Launcher.dicConfig, failed, true);
		String xml = FileUtils.readFileToString(new File(testng, "testngRegression_Login.xml"), "UTF-8");
		assertTrue(xml.contains("<test name=\"TestScript.Regression.Login.ValidLogin_TC01_2_firefox\">"), xml);
		assertTrue(xml.contains("<test name=\"TestScript.Regression.Login.ValidLogin_TC01_1_firefox\">"), "each failed iteration");
		// The iteration parameter is cut out of the key.
		assertTrue(xml.contains("<parameter name=\"Iteration\" value=\"2\"/>"));
		// No chrome test is added, although the config may list chrome.
		assertFalse(xml.contains("_chrome\""));
		// dicTestSuite is rebuilt with the browser taken from the failed keys.
		assertEquals(Launcher.dicTestSuite.get("TestScript.Regression.Login.ValidLogin_TC01").get("Browser"), "firefox");
	}

	@Test
	public void pooledDriverIsTakenOnlyWhenFreeAndForItsBrowser() {
		WebDriver firefox = fake(), busy = fake(), free = fake();
		// With UseSameDriverSession on, launchBrowser reuses a pool entry keyed browser_NotUsedN.
		// The free chrome driver is taken and its key renamed to chrome_Used3, while the busy
		// chrome driver and the firefox driver are left alone.
		Launcher.dicConfig.put("UseSameDriverSession", "yes");
		Launcher.dicDriver.put("firefox_NotUsed1", firefox);
		Launcher.dicDriver.put("chrome_Used2", busy);
		Launcher.dicDriver.put("chrome_NotUsed3", free);
		BaseClass base = new BaseClass();
		base.launchBrowser("Chrome");
		assertSame(base.getDriver(), free);
		assertFalse(Launcher.dicDriver.containsKey("chrome_NotUsed3"), "a taken driver is no longer free");
		assertSame(Launcher.dicDriver.get("chrome_Used3"), free);
		assertSame(Launcher.dicDriver.get("firefox_NotUsed1"), firefox);
	}

	/**
	 * A driver whose equals is identity and whose other methods return null, which is enough for
	 * these assertions.
	 */
	static WebDriver fake() {
		return (WebDriver) Proxy.newProxyInstance(WebDriver.class.getClassLoader(), new Class<?>[] { WebDriver.class },
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : null);
	}
}
