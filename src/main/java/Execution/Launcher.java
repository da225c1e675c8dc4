/*
 * Runs a whole test pass in one JVM. It loads the settings into the static maps, builds and runs
 * the TestNG suites, and then runs the failed tests of this pass once more. Finally it turns the
 * results into reports, sends the optional mail and Slack messages, and releases the pooled
 * drivers and the Appium service. The static maps are shared with test classes and hooks:
 * CucumberHooks, for one, keys dicResult by suite key and dicCucumberDriverPool by scenario name.
 */
package Execution;

import io.appium.java_client.service.local.AppiumDriverLocalService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.testng.TestNG;

import reporting.Report;
import util.CreateTestNGFile;
import util.ExcelRead;
import util.ReadProperty;

/*
 * Class name   : Launcher
 * Description  : Start of a run: reads the project's settings, selects the tests from the suite
 *                workbook, writes and runs the TestNG suite files, then writes the reports.
 * */

public class Launcher {
	static Logger logger = Logger.getLogger(Launcher.class);

	public static HashMap<String, String> dicProjectVar = new HashMap<String, String>();
	public static HashMap<String, String> dicConfig = new HashMap<String, String>();
	public static HashMap<String, String> dicCommValues = new HashMap<String, String>();
	public static HashMap<String, String> dicTFS = new HashMap<String, String>();
	public static HashMap<String, String> dicScreenshot = new HashMap<String, String>();
	public static HashMap<String, HashMap<String, String>> dicTestSuite = new HashMap<String, HashMap<String, String>>();
	public static HashMap<String, HashMap<String, String>> dicResult = new HashMap<String, HashMap<String, String>>();
	public static HashMap<String, HashMap<String, String>> dicSummaryReport = new HashMap<String, HashMap<String, String>>();
	public static HashMap<String, WebDriver> dicDriver = new HashMap<String, WebDriver>();
	public static HashMap<String, WebDriver> dicCucumberDriverPool = new HashMap<String, WebDriver>();
	public static List<String> OrderedTC = new ArrayList<String>();
	public static AppiumDriverLocalService service;

	public static void main(String[] args) {
		ExcelRead excel = new ExcelRead();
		// The first argument, when given, replaces the default properties path; the config,
		// testdata, TestNG, report and reportfailedXMl entries read below all come from that file.
		dicProjectVar = new ReadProperty().propfile(args.length > 0 ? args[0] : "Config/Project.properties");
		dicConfig = excel.exlDictionary(dicProjectVar.get("config") + "Config.xlsx", "Config", 1, 2);
		dicCommValues = excel.exlDictionary(dicProjectVar.get("testdata") + dicConfig.get("MasterTestDataPath"), "CommonValues", 1, 2);
		// Nothing runs unless the project initializes; the Report made here has no driver and an
		// empty key.
		if (!new Report(null, "").IntializeProject()) {
			logger.error("Project could not be initialized; the run stops.");
			return;
		}
		Date start = new Date();
		dicConfig.put("ProjectStartDateTime", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(start));
		dicConfig.put("ProjectStartTime", new SimpleDateFormat("HH:mm:ss").format(start));

		dicTestSuite = excel.exlReadTestSuite(dicConfig.get("TestSuiteFileName"));
		excel.UpdateExcel("testuitereset", "", "");
		new CreateTestNGFile().TestNGFile(dicConfig, dicTestSuite, false);
		// Every .xml file in the TestNG folder runs; runTestNG drops any other file.
		runTestNG(new File(dicProjectVar.get("TestNG")).listFiles());
		// TestNG writes a failed-suite file per suite (<output>/<suite>/testng-failed.xml): the failed tests
		// of every suite of this run run once more; a Cucumber runner is not, its scenario would share the first run's key
		File failedSuite = new File(dicProjectVar.get("reportfailedXMl"));
		List<File> failedSuites = new ArrayList<File>();
		// listFiles gives null when the folder is missing; the empty array then leaves no file to
		// run again.
		for (File folder : Objects.requireNonNullElse(failedSuite.getAbsoluteFile().getParentFile().listFiles(), new File[0])) {
			File suiteFailed = new File(folder, failedSuite.getName());
			// lastModified is 0 for a missing file, so this keeps only failed-suite files written
			// since this run started; a file left by an earlier run is older than start and is
			// skipped.
			if (suiteFailed.lastModified() >= start.getTime())
				failedSuites.add(suiteFailed);
		}
		if (!failedSuites.isEmpty() && !"Cucumber".equals(dicConfig.get("FrameworkVariant")))
			runTestNG(failedSuites.toArray(new File[0]));

		try {
			Date end = new Date();
			dicConfig.put("ProjectEndDateTime", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(end));
			dicConfig.put("ProjectEndTime", new SimpleDateFormat("HH:mm:ss").format(end));
			Report.reportDicProcess();
			new Report(null, "").CreateSummaryReportData();
			Report.InitializeNewReport();
			Report.NewReport();
			Report.EndNewReport();
			// the dashboard becomes the report folder's index.html, which the next start moves under LastRun
			FileUtils.copyFile(new File(dicConfig.get("NewSummaryReport")), new File(dicProjectVar.get("report") + "index.html"));
			if ("yes".equalsIgnoreCase(dicConfig.get("SendMail")))
				new util.mail().sendFromGMail();
			if ("yes".equalsIgnoreCase(dicConfig.get("SendSlack")))
				new util.Slack().sendSlackMessage();
		} catch (Exception ex) {
			logger.error(String.format("Error while writing the reports.\n %s", ex.getMessage()));
		}

		// Each quit has its own try, so a driver that fails to quit does not stop the others or
		// the service stop.
		for (WebDriver driver : dicDriver.values()) {
			try {
				driver.quit();
			} catch (Exception ex) {
				logger.error(String.format("Error while quitting a pooled driver.\n %s", ex.getMessage()));
			}
		}
		if (service != null)
			service.stop();
	}

	/** Runs the given TestNG suite files in this JVM. */
	static void runTestNG(File[] suiteFiles) {
		List<String> suites = new ArrayList<String>();
		if (suiteFiles != null)
			for (File f : suiteFiles)
				if (f.getName().endsWith(".xml"))
					suites.add(f.getPath());
		if (suites.isEmpty()) {
			logger.error("No TestNG suite file to run.");
			return;
		}
		TestNG testng = new TestNG();
		// The output folder is the parent of the failed-suite path, which is the same folder main
		// scans for failed-suite files after the run.
		testng.setOutputDirectory(new File(dicProjectVar.get("reportfailedXMl")).getAbsoluteFile().getParent());
		testng.setTestSuites(suites);
		testng.run();
	}
}
