/*
 * Turns the step results collected in Launcher's shared maps into HTML reports, by filling
 * templates and by writing fixed markup. reportStep stores each step under the case key, then
 * key_1, key_2 and so on, in Launcher.dicResult. reportDicProcess later reads these groups and
 * writes one file per case through PrepReport, NewHeader, HTMLReport, HTMLIteration and EndReport,
 * which share the static writer oReportWriter. CreateSummaryReportData totals
 * Launcher.dicSummaryReport into an OverallResult entry, and generateSummaryReport then appends
 * sections to one summary file through the instance methods HTMLHeader to HTMLEnding. A third,
 * template-based dashboard needs InitializeNewReport, then NewReport, then EndNewReport: NewReport
 * fills static StringBuilders one functionality at a time, and EndNewReport adds the header and
 * writes everything into one page with HtmlBody. Nearly all state is static, so each flow relies
 * on these calls running in order and once per run.
 */
package reporting;

import Execution.Launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.log4j.Logger;

import util.CreateTestNGFile;
import util.ExcelRead;
import util.FileUtil;
import util.GenericFunction;
import util.IBrowser;
import util.TFS;
import util.ZephyrUtil;

/**
 * Suppresses the deprecation warning raised by the Integer constructor that initialises
 * iExceutionTime.
 */
@SuppressWarnings("deprecation")
public class Report {

	/**
	 * Instance logger for the summary-report and project-setup methods; the static methods fetch
	 * their own logger because they cannot reach this field.
	 */
	Logger logger = Logger.getLogger(Report.class);

	/**
	 * Used only by reportStep, to take screenshots when the ScreenShot setting asks for them.
	 */
	IBrowser browser;
	/**
	 * Key under which reportStep stores steps in Launcher.dicResult, and the substring that picks
	 * this case's entries out of Launcher.dicScreenshot.
	 */
	String testContext = "";

	// html report
	public static int iStepCount;
	/**
	 * The per-case report file opened by PrepReport; it stays open while later iterations of the
	 * same case are written into it.
	 */
	public static File file;
	/**
	 * Shared by all static writers; EndReport closes it only once Iteration reaches 0, so writes
	 * made before PrepReport or after that close throw and are swallowed by the writers' catch
	 * blocks.
	 */
	public static FileWriter oReportWriter;
	public static String SummaryPath = null;
	public static Integer iExceutionTime = new Integer(0);
	/**
	 * Step counts of the current step table; HTMLReport raises them, EndReport prints them, and
	 * reportDicProcess resets both for each new case or iteration.
	 */
	public static int iPassStepCount = 0;
	public static int iFailStepCount = 0;
	public static int iPassTotalCount = 0;
	public static int iFailTotalCount = 0;
	public static int EndTime;
	/**
	 * Number of further iterations that will still be written into the open report file;
	 * reportDicProcess sets it from the suite's iteration count and lowers it once per iteration.
	 */
	public static int Iteration;
	/**
	 * Iteration number printed in EndReport's summary row, starting at 1 for each new file.
	 */
	public static int IterationWatch;

	// html report new
	String strHeader = "";
	String strFunctionality = "";
	String strTestCase = "";
	String strFunctionalityConclusion = "";
	String strFooter = "";
	/**
	 * Pass and fail counts of the summary section being written, reset by HTMLFunctionality and
	 * totalled by HTMLFunctionalityConclusion.
	 */
	int _TOTAL_FUNCTIONALITY_PASSED_ = 0;
	int _TOTAL_FUNCTIONALITY_FAILED_ = 0;
	int _TOTAL_FUNCTIONALITY_ = 0;
	/**
	 * Sequence number of the next row in the current summary section; HTMLFunctionality restarts
	 * it at 1.
	 */
	int iStep = 0;
	/** The test start time. */
	Date testStartTime = new Date();
	/**
	 * Summary report file created by HTMLHeader; the other HTML* instance methods append to it, so
	 * HTMLHeader must run first.
	 */
	public File ofile = null;

	/**
	 * Maps each functionality name to "passed,failed,total,HH:mm:ss"; FunctionalityBody writes the
	 * entries and HeaderSteps splits them again. A HashMap gives no fixed row order, and a name
	 * that recurs overwrites its earlier entry.
	 */
	public static HashMap<String, String> Functionality = new HashMap<String, String>();
	/**
	 * Seconds of case durations added up by ConvertTimeIntoInt for the current functionality;
	 * FunctionalityBody prints it and FunctionalityXML resets it.
	 */
	public static int iFunctionalExceutionTime = 0;
	/**
	 * Set when the class is loaded; HtmlBody stamps the dashboard file name with it.
	 */
	public static Date QTPtestStartTime = new Date();
	public static File QTPfile = null;
	public static String strDetailedSteps = "";
	/**
	 * Number of the next step row inside one case's detail section; DetailedTCBody restarts it at
	 * 1.
	 */
	public static int TCStepsNo = 1;
	/**
	 * Row number within the current functionality's table; FunctionalityXML restarts it at 1.
	 */
	public static int _FUNCTIONALITY_NO_ = 1;
	/**
	 * Step rows of the case being processed, filled by DetailedTCSteps and emptied by
	 * DetailedTCBody; NewReport also clears it before each case.
	 */
	public static StringBuilder testStepReports = new StringBuilder();
	/**
	 * XML entries of the non-iterated cases of the current functionality, emptied by
	 * FunctionalityXML once they are merged.
	 */
	public static StringBuilder detailedTCStepsXML = new StringBuilder();
	/**
	 * XML entries of the iterations of one case, merged and emptied by IteartionXML.
	 */
	public static StringBuilder iterationDetailedTCStepsXML = new StringBuilder();
	/**
	 * Rows of the current functionality table, consumed and emptied by FunctionalityBody.
	 */
	public static StringBuilder functionalitySteps = new StringBuilder();
	/**
	 * XML of every finished functionality, placed into the header XML by HeaderXML.
	 */
	public static StringBuilder functionalityXML = new StringBuilder();
	/**
	 * Header rows built by HeaderSteps, one per functionality, and inserted by HeaderBody.
	 */
	public static StringBuilder headerSteps = new StringBuilder();
	/**
	 * This builder and the next two collect run-wide sections: case details from DetailedTCBody,
	 * functionality tables from FunctionalityBody and iteration tables from IteartionBody.
	 * HtmlBody inserts them after the header, and nothing clears them.
	 */
	public static StringBuilder stepDetailedBody = new StringBuilder();
	public static StringBuilder functionalityBody = new StringBuilder();
	public static StringBuilder iterationBody = new StringBuilder();
	/**
	 * Iteration rows of the current iterated case, written by IteartionSteps and emptied by
	 * IteartionBody or on a functionality change.
	 */
	public static StringBuilder IteartionSteps = new StringBuilder();
	/**
	 * Finished iteration XML of the current functionality; FunctionalityXML puts it ahead of the
	 * per-case XML, and NewReport empties it when the functionality changes.
	 */
	public static StringBuilder Iteartionxml = new StringBuilder();
	/**
	 * Rendered header XML, set by HeaderXML and placed into the page's _XML_ token by HtmlBody.
	 */
	public static String HeaderXML = "";
	public static String strDetailedBody = "";
	public static String FunctionalityBody = "";
	public static String IterationBody = "";
	/**
	 * Rendered header section, set by HeaderBody and placed first on the page by HtmlBody.
	 */
	public static String HeaderBody = "";
	/**
	 * Status of the case being reported; DetailedTCSteps sets it from each step, then NewReport
	 * replaces it with the case's TestCaseStatus.
	 */
	public static String _FUNCTIONAL_TESTCASE_STATUS_ = null;
	/**
	 * Pass and fail row counts of the current functionality, reset by FunctionalityXML after
	 * FunctionalityBody has printed them.
	 */
	public static int _FUNCTIONAL_TOTAL_PASS_STEPS_ = 0;
	public static int _FUNCTIONAL_TOTAL_FAIL_STEPS_ = 0;
	/**
	 * Run-wide counts of functionality rows by status, used in the header and in the run status
	 * that HtmlBody sends.
	 */
	public static int _OVERALL_FUNCTIONALITY_PASSED_ = 0;
	public static int _OVERALL_FUNCTIONALITY_FAILED_ = 0;
	public static Date FunctionalDate = new Date();
	public static int _ITERATION_NUMBER_ = 1;
	/**
	 * Pass and fail counts of the iteration rows of one case, raised by IteartionSteps and reset
	 * by IteartionXML.
	 */
	public static int _ITERATION_TOTAL_FAIL_STEPS_ = 0;
	public static int _ITERATION_TOTAL_PASS_STEPS_ = 0;
	/**
	 * Anchor name joining functionality and case, set by IteartionBody and reused by IteartionXML,
	 * so the body must be built before the XML.
	 */
	public static String _FUNCTIONALITY_NAME_TESTCASE_ITEARTION_ = "";

	/**
	 * Current iteration number of an iterated case: 1 for its first result key, counting up until
	 * it equals the number of iterations.
	 */
	public static int _ITERARTION_ = 0;
	/**
	 * True once the current key is the last iteration of its case, which makes NewReport close the
	 * iteration table.
	 */
	public static boolean ITERARTION = false;
	/**
	 * True while the case being reported has more than one iteration.
	 */
	public static boolean GITERARTION = false;
	/**
	 * Run details set by InitializeNewReport and shown in the header and functionality sections.
	 */
	public static String _APPLICATION_ = "";
	public static String _SUITE_ = "";
	public static String _BUILD_VERSION_ = "";
	public static String _ENVIRONMENT_ = "";
	public static String _APPLICATIONURL_ = "";
	public static String _BROWSER_ = "";
	/**
	 * Sum in seconds of every functionality's duration, added by FunctionalityBody.
	 */
	public static int _TOTAL_RUN_DURATION_ = 0;
	public static String _EXECUTION_MACHINE_NAME_ = "";
	/**
	 * Cases seen since the last functionality change; a value of 1 at a change marks the run's
	 * first case, which has nothing before it to close.
	 */
	public static int intFunctionalityCount = 0;
	/**
	 * True when the case being reported starts a functionality other than the previous one.
	 */
	public static boolean _blnFunctinality_Name_Change_ = false;
	public static String _FUNCTIONALITY_NAME_ = "";
	public static String TestCaseName = "";
	public static String IteartionTestCaseName = "";
	/**
	 * Case ID shown for a case: the plain ID, or the iteration number followed by the ID, such as
	 * "2TC01" for iteration 2.
	 */
	public static String _ITERATIONTESTCASEID_ = "";
	/**
	 * Case ID with its hyphens kept, used to build screenshot paths; _TESTCASEID_ holds the same
	 * ID with hyphens removed.
	 */
	public static String TestCaseId = "";
	public static String _TESTCASEID_ = "";
	public static String _TESTCASENAME_ = "";
	public static String Previous_FunctinalityName = "";
	public static String _DESCRIPTION_ = "";
	/**
	 * Pass and fail step counts of one case, raised by DetailedTCSteps and reset by
	 * DetailedTCBody.
	 */
	public static int _TOTAL_PASS_STEPS_ = 0;
	public static int _TOTAL_FAIL_STEPS_ = 0;

	/**
	 * Reads a whole template from the templatedir folder as UTF-8 text and returns it; every
	 * dashboard renderer calls it once per row, so each row reads the file again.
	 */
	public static String GetFileInputStream(String FileName)
			throws FileNotFoundException, IOException {

		StringWriter writer = new StringWriter();

		// The name is appended to templatedir as is, so that value must end with a path separator.
		File templateFile = new File(Launcher.dicProjectVar.get("templatedir")
				+ FileName);

		// A missing template raises FileNotFoundException, which goes on to the caller.
		IOUtils.copy(new FileInputStream(templateFile), writer, "UTF-8");

		return writer.toString();
	}

	/**
	 * Builds the dashboard's case, iteration and functionality sections from Launcher.dicResult.
	 * Cases are taken in Launcher.OrderedTC order, one result group at a time. When a case starts
	 * a new functionality, the previous one is closed with FunctionalityBody and FunctionalityXML;
	 * the last one is left for EndNewReport. InitializeNewReport must run first.
	 */
	public static void NewReport() {
		// HandleIteration expands a case's Iteration setting into its list of iterations; only the
		// size of that list is used here.
		CreateTestNGFile testNGFile = new CreateTestNGFile();

		List<String> resultKeys = new ArrayList<String>();
		List<String> reportedKeys = new ArrayList<String>();
		List<String> queuedKeys = new ArrayList<String>();
		try {
			resultKeys.addAll(Launcher.dicResult.keySet());
			// Sorting first keeps the keys matched by one ordered entry in lexical order.
			Collections.sort(resultKeys);

			// Script order based on framework order
			for (String orderTC : Launcher.OrderedTC) {
				for (String tcName : resultKeys) {

					// The match is by substring, so a key that contains no OrderedTC entry is left
					// out, and a key that contains two entries is queued twice; the grouping loop
					// skips the duplicate.
					if (tcName.contains(orderTC)) {
						queuedKeys.add(tcName);
					}
				}
			}
			// From here on, resultKeys holds the ordered keys, and queuedKeys is reused for the
			// grouped order.
			resultKeys.clear();
			resultKeys.addAll(queuedKeys);
			queuedKeys.clear();

			// Groups each base key with its numbered step keys. For a base key tc, tc and every key
			// starting with tc + "_" are counted, then tc_(n-1) down to tc_1 and finally tc are
			// queued. Example: [A, A_1, A_2] gives a group size of 3 and queues A_2, A_1, A. Keys
			// already queued are skipped; "A(failed)" is a group of its own.
			for (String tc : resultKeys) {
				if (queuedKeys.contains(tc))
					continue;
				int groupSize = 0;
				for (String st : resultKeys) {
					if (st.equals(tc) || st.startsWith(tc + "_")) {
						groupSize++;
					}
				}
				// The suffixes are rebuilt from the count rather than copied from the matched
				// keys, so [A, A_2] queues A_1 and then A.
				for (int j = 0; j < groupSize; j++) {
					if (j == (groupSize - 1)) {
						queuedKeys.add(tc);
					} else {
						queuedKeys.add(tc + "_" + (groupSize - j - 1));
					}
				}
			}
			// The first queued key of each group has the highest suffix and expands to the whole
			// group. reportedKeys records every member, so the remaining members of the group are skipped.
			for (String key : queuedKeys) {
				if (!reportedKeys.contains(key)) {
					// counter is the step suffix of the group's first queued key, and so the
					// number of step keys after the base key; the base key itself fails the parse
					// and keeps 0.
					int counter = 0;
					try {
						// Cucumber keys carry the suffix in their third underscore-separated part
						// and other keys in their fifth; Cucumber key "P_Q_3" gives counter 3 and
						// key "P_Q". Parse errors and missing parts are ignored, leaving counter
						// at 0 and the key unchanged.
						if (Launcher.dicConfig.get("FrameworkVariant").equals(
								"Cucumber")) {
							counter = Integer.parseInt(key.split("_")[2]);
							key = key.substring(0, key.lastIndexOf("_"));
						} else {
							counter = Integer.parseInt(key.split("_")[4]);
							key = key.substring(0, key.lastIndexOf("_"));
						}

					} catch (Exception ex) {

					}

					// Counts cases since the last functionality change, for the check that decides
					// whether a previous functionality must be closed.
					intFunctionalityCount++;
					// Starts the case with no step rows.
					testStepReports.setLength(0);

					// Checking Iteration values in dicTestSuite hash map
					String KeyInTestSuite = "";
					// The suite map is keyed by the case name without its trailing parts: a
					// non-Cucumber key "A_B_C_D" is looked up as "A_B", while a Cucumber key is
					// used whole.
					if (Launcher.dicConfig.get("FrameworkVariant").equals(
							"Cucumber")) {
						KeyInTestSuite = key;
					} else {
						KeyInTestSuite = key
								.substring(0, key.indexOf("_", key
										.indexOf("_") + 1));
					}

					// A case whose Iteration setting expands to more than one value is reported as
					// an iteration case; a rerun's "(failed)" key as a case of its own.
					if (!key.contains("(failed)") && testNGFile.HandleIteration(
							Launcher.dicTestSuite.get(KeyInTestSuite).get(
									"Iteration")).size() > 1) {

						try {

							// A key that does not contain the previous iterated case's name starts
							// a new count. While no name is stored yet, contains throws on null
							// and the catch keeps the counters as they are.
							if (!key.contains(Launcher.dicConfig
									.get("_PREVIOUS_TESTCASENAME_"))) {
								_ITERARTION_ = 0;
								ITERARTION = false;
							}
						} catch (Exception ex) {

						}
						// Stores the key's first two underscore parts, "P_Q" for "P_Q_R_S", so the
						// later iterations of this case pass the check above.
						String[] keyParts = key.split("_");
						Launcher.dicConfig.put("_PREVIOUS_TESTCASENAME_",
								keyParts[0] + "_" + keyParts[1]);
						// Numbers the iterations 1, 2, 3; with three iterations, the third key
						// sets ITERARTION, which closes the iteration table further down.
						_ITERARTION_++;
						GITERARTION = true;
						if (testNGFile.HandleIteration(
								Launcher.dicTestSuite.get(KeyInTestSuite).get(
										"Iteration")).size() == _ITERARTION_) {
							ITERARTION = true;
						}
					} else {
						// Cases with one iteration and rerun keys clear all iteration state.
						_ITERARTION_ = 0;
						GITERARTION = false;
						ITERARTION = false;
					}

					// Index 0 is the base key and 1 to counter are the step keys; all of them are
					// recorded in reportedKeys.
					for (int i = 0; i <= counter; i++) {
						String s = "";
						if (i > 0) {
							s = key + "_" + i;
						} else {
							s = key;
						}
						reportedKeys.add(s);
						if (i == 0) {

							// The key's part after its third dot holds name and ID separated by
							// "_", and the part after its second dot holds the functionality.
							// Hyphens are stripped for display, while TestCaseId keeps them for
							// screenshot paths.
							String[] TestCaseDetails = key.split("\\.")[3]
									.split("_");
							_FUNCTIONALITY_NAME_ = key.split("\\.")[2].replace(
									"-", "");
							TestCaseId = TestCaseDetails[1];
							_TESTCASEID_ = TestCaseDetails[1].replace("-", "");
							_TESTCASENAME_ = TestCaseDetails[0].replace("-", "");

							// Compared without case against the previous case's functionality,
							// which InitializeNewReport sets to "", so the first case always
							// counts as a change.
							if (_FUNCTIONALITY_NAME_
									.equalsIgnoreCase(Launcher.dicConfig
											.get("_PREVIOUS_FUNCTIONALITY_NAME_"))) {
								_blnFunctinality_Name_Change_ = false;
							} else {
								_blnFunctinality_Name_Change_ = true;
								if (intFunctionalityCount != 1) {

									// Closing the previous functionality here, before this case
									// adds its own row, keeps this case out of that table.
									// FunctionalityBody must run before FunctionalityXML, because
									// FunctionalityXML resets the counts and time that
									// FunctionalityBody prints.
									FunctionalityBody(Launcher.dicConfig
											.get("_PREVIOUS_FUNCTIONALITY_NAME_"));
									FunctionalityXML(Launcher.dicConfig
											.get("_PREVIOUS_FUNCTIONALITY_NAME_"));
									// Iteration rows and XML from the previous functionality are
									// dropped, and the counters restart for the new one.
									_ITERATION_NUMBER_ = 1;
									IteartionSteps.setLength(0);
									Iteartionxml.setLength(0);
									intFunctionalityCount = 1;
									_ITERARTION_ = 1;
									ITERARTION = false;
								}
							}
							// Iteration 2 of ID "TC01" gives "2TC01".
							if (GITERARTION) {
								_ITERATIONTESTCASEID_ = _ITERARTION_
										+ _TESTCASEID_;
							} else {
								_ITERATIONTESTCASEID_ = _TESTCASEID_;
							}
						}

						// Screenshot1 is the first screenshot reportStep attached to the step; any
						// later ones are ignored.
						String strStepDesc = Launcher.dicResult.get(s).get(
								"strTestDescription");
						String strActualResult = Launcher.dicResult.get(s)
								.get("strActualResult");
						String strStatus = Launcher.dicResult.get(s).get(
								"strStatus");
						String Screenshot = Launcher.dicResult.get(s).get(
								"Screenshot1");
						// The functionality row below takes its description from the base key,
						// the case's first step; each step row shows its own.
						_DESCRIPTION_ = Launcher.dicResult.get(key).get(
								"strTestDescription");
						// Appends the step row and counts it; for screenshot paths it reads
						// _FUNCTIONALITY_NAME_ and TestCaseId, which index 0 has already set.
						DetailedTCSteps(strStepDesc, strActualResult,
								strStatus, Screenshot);
					}

					// The case status from the base key replaces the last-step status that
					// DetailedTCSteps left.
					_FUNCTIONAL_TESTCASE_STATUS_ = Launcher.dicResult.get(key).get(
							"TestCaseStatus");
					TestCaseName = _TESTCASENAME_;
					// Remembered for the functionality-change check of the next case.
					Launcher.dicConfig.put("_PREVIOUS_FUNCTIONALITY_NAME_",
							_FUNCTIONALITY_NAME_);
					_BROWSER_ = Launcher.dicResult.get(key).get("BrowserDetail");
					_EXECUTION_MACHINE_NAME_ = Launcher.dicResult.get(key).get(
							"MachineName");
					String _FUNCTIONAL_TESTCASE_DURATION_ = Launcher.dicResult
							.get(key).get("TotalExecutionTime");
					// Wraps the step rows collected above into the case section, then clears those
					// rows and the step counts.
					DetailedTCBody(_FUNCTIONALITY_NAME_, _TESTCASEID_,
							_TESTCASENAME_, _FUNCTIONAL_TESTCASE_DURATION_);

					// An iterated case adds one row per iteration, and its XML, to the iteration
					// builders; other cases add their XML straight to the functionality's list.
					if (GITERARTION) {
						IteartionSteps(_BROWSER_,
								_FUNCTIONAL_TESTCASE_STATUS_);
						IterationDetailedTCStepsXML(_FUNCTIONALITY_NAME_,
								_TESTCASEID_, _TESTCASENAME_);
					} else {
						DetailedTCStepsXML(_FUNCTIONALITY_NAME_, _TESTCASEID_,
								_TESTCASENAME_);
					}
					// Every case and every iteration adds a functionality row, which also counts
					// its status and adds its duration.
					FunctionalitySteps(_FUNCTIONALITY_NAME_, _TESTCASEID_,
							_TESTCASENAME_, _DESCRIPTION_,
							_FUNCTIONAL_TESTCASE_STATUS_,
							_FUNCTIONAL_TESTCASE_DURATION_);
					if (GITERARTION) {
						// On the last iteration, the collected iteration rows and XML become one
						// table; IteartionBody runs first because it sets the anchor name that
						// IteartionXML uses.
						if (ITERARTION) {
							IteartionTestCaseName = _TESTCASEID_ + "_"
									+ _TESTCASENAME_;
							IteartionBody(_FUNCTIONALITY_NAME_,
									IteartionTestCaseName);
							IteartionXML(_FUNCTIONALITY_NAME_,
									IteartionTestCaseName);
						}
					}
				}
			}
		} catch (Exception ex) {
			// An error ends the loop, so the cases after it are not added; the log holds only the
			// exception message.
			Logger.getLogger(Report.class).error(String.format("Error while building the dashboard report.\n %s", ex.getMessage()));
		}
	}

	/**
	 * Finishes the dashboard after NewReport. The last functionality is closed here because
	 * NewReport closes one only when the next begins. HeaderSteps must precede HeaderBody, and
	 * FunctionalityXML must precede HeaderXML, since the second of each pair reads what the first
	 * builds; HtmlBody needs both header parts. The ExcelRead update runs last and is skipped if
	 * any earlier step throws.
	 */
	public static void EndNewReport() throws FileNotFoundException,
			IOException {

		ExcelRead updateRun = new ExcelRead();
		FunctionalityBody(_FUNCTIONALITY_NAME_);
		FunctionalityXML(_FUNCTIONALITY_NAME_);
		HeaderSteps();
		HeaderBody();
		HeaderXML();
		HtmlBody();
		updateRun.UpdateExcel("testsuite","","");
	}

	public static void InitializeNewReport() {
		_APPLICATION_ = Launcher.dicConfig.get("ProjectName");
		_SUITE_ = Launcher.dicConfig.get("TestSuiteFileName");
		_BUILD_VERSION_ = Launcher.dicConfig.get("BuildVersion");
		_ENVIRONMENT_ = Launcher.dicConfig.get("strEnvironment");
		String ApplicationURL = Launcher.dicConfig.get("strApplicationURL");

		if (ApplicationURL == null || ApplicationURL.equalsIgnoreCase("")) {
			ApplicationURL = Launcher.dicCommValues.get("strApplicationURL");
		}
		_APPLICATIONURL_ = ApplicationURL.replace("https://", "");
		_BROWSER_ = Launcher.dicConfig.get("BrowserDetail");
		Launcher.dicConfig.put("_PREVIOUS_FUNCTIONALITY_NAME_", "");
	}

	/**
	 * Writes the dashboard page: the sections, joined in a fixed order, replace _TEMPLATE_ in
	 * HtmlBody.tmpl, and the header XML replaces _XML_. The path is the report root plus
	 * "AutomationSummaryReport_" and QTPtestStartTime as MM_dd_yyyy_HH_mm_ss; it is also stored as
	 * NewSummaryReport in Launcher.dicConfig.
	 */
	public static void HtmlBody() throws FileNotFoundException, IOException {

		String SummaryReportName = String.format("%s_%s",
				"AutomationSummaryReport", DateFormatUtils.format(
						QTPtestStartTime, "MM_dd_yyyy_HH_mm_ss"));

		String FilePath = (Launcher.dicProjectVar.get("report"))
				+ SummaryReportName + ".html";

		Launcher.dicConfig.put("NewSummaryReport", FilePath);

		QTPfile = new File(FilePath);

		StringBuilder TotalSteps = new StringBuilder();

		TotalSteps.append(HeaderBody).append("\n");
		TotalSteps.append(functionalityBody).append("\n");

		TotalSteps.append(stepDetailedBody).append("\n");
		TotalSteps.append(iterationBody).append("\n");

		/*
		 * Read complete template including the test case steps and render to
		 * HTML
		 */

		String HtmlBody = GetFileInputStream("HtmlBody.tmpl");

		// _TEMPLATE_ is replaced first, so any "_XML_" text inside the inserted sections is
		// replaced as well.
		HtmlBody = HtmlBody.replace("_TEMPLATE_", TotalSteps.toString()).replace("_XML_", HeaderXML);
				
		// getBytes uses the platform's default charset, and an existing file of the same name is
		// overwritten.
		FileUtils.writeByteArrayToFile(QTPfile, HtmlBody.getBytes());

		/*
		 * Case: In case TFS Integration writing the data into Test Run
		 */
		if (Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes")) {
			// When TFSIntegration is yes, the run is marked NeedsInvestigation if any
			// functionality row failed and Completed otherwise, and the page is attached.
			TFS tfs = new TFS();

			if (_OVERALL_FUNCTIONALITY_FAILED_ > 0)
				tfs.UpdateRun("NeedsInvestigation",
						Launcher.dicConfig.get("ProjectStartDateTime"), Launcher.dicConfig.get("ProjectEndDateTime"));
			else
				tfs.UpdateRun("Completed", Launcher.dicConfig.get("ProjectStartDateTime"), Launcher.dicConfig.get("ProjectEndDateTime"));

			tfs.AddAttachment(QTPfile.toString(), true, "");

		}
	
	}

	/**
	 * Turns the collected iteration XML of one case into a single entry of the functionality's
	 * XML, then resets the iteration counters; its second parameter is the "ID_Name" built by
	 * NewReport.
	 */
	public static void IteartionXML(String _FUNCTIONALITY_NAME_,
			String _TESTCASENAME_) throws FileNotFoundException, IOException {

		System.out.println("");

		String IteartionXML = GetFileInputStream("IterationTestCaseXML.tmpl");

		// The longer token _FUNCTIONALITY_NAME_TESTCASE_ITEARTION_ starts with
		// _FUNCTIONALITY_NAME_, so it has to be replaced first; the other order would leave a
		// broken token.
		IteartionXML = IteartionXML
				.replace("_FUNCTIONALITY_NAME_TESTCASE_ITEARTION_",
						_FUNCTIONALITY_NAME_TESTCASE_ITEARTION_)
				.replace("_FUNCTIONALITY_NAME_", _TESTCASENAME_ + " [Iteration]")
				.replace("_ITERATION_TOTAL_PASS_STEPS_",
						Integer.toString(_ITERATION_TOTAL_PASS_STEPS_))
				.replace("_ITERATION_TOTAL_FAIL_STEPS_",
						Integer.toString(_ITERATION_TOTAL_FAIL_STEPS_))
				.replace("_TEST_CASES_XML_", iterationDetailedTCStepsXML.toString());
				

		Iteartionxml.append(IteartionXML).append("\n");

		// The per-iteration entries are kept when this case started a new functionality, that is,
		// when _blnFunctinality_Name_Change_ is true.
		if (!_blnFunctinality_Name_Change_) {
			iterationDetailedTCStepsXML.setLength(0);
		}
		_ITERATION_NUMBER_ = 1;
		_ITERATION_TOTAL_PASS_STEPS_ = 0;
		_ITERATION_TOTAL_FAIL_STEPS_ = 0;
	}

	/**
	 * Adds one row for the current iteration, numbered from _ITERARTION_ rather than from a
	 * parameter. A status of "Pass", compared without case, is green and counted as passed; any
	 * other status is red and counted as failed.
	 */
	public static void IteartionSteps(String _BROWSER_, String _ITERATION_STATUS_)
			throws FileNotFoundException, IOException {

		String IterationSteps = GetFileInputStream("IterationTestCaseSteps.tmpl");

		IterationSteps = IterationSteps
				.replace("_ITERATION_NUMBER_", Integer.toString(_ITERARTION_))
				.replace("_BROWSER_", _BROWSER_);

		if (_ITERATION_STATUS_.equalsIgnoreCase("Pass")) {
			IterationSteps = IterationSteps
					.replace("_TEST_STEP_CLASS_", "Green");
			_ITERATION_TOTAL_PASS_STEPS_++;
		} else {
			IterationSteps = IterationSteps.replace("_TEST_STEP_CLASS_", "Red");
			_ITERATION_TOTAL_FAIL_STEPS_++;
		}

		IterationSteps = IterationSteps.replace("_ITERATION_STATUS_",
				_ITERATION_STATUS_);

		IteartionSteps.append(IterationSteps).append("\n");

	}

	/**
	 * Wraps the collected iteration rows of one case into its iteration table and empties them; it
	 * also sets the anchor name "functionality_ID_Name" that IteartionXML reads next.
	 */
	public static void IteartionBody(String _FUNCTIONALITY_NAME_,
			String _TESTCASENAME_) throws FileNotFoundException, IOException {

		_FUNCTIONALITY_NAME_TESTCASE_ITEARTION_ = _FUNCTIONALITY_NAME_ + "_"
				+ _TESTCASENAME_;
		IterationBody = GetFileInputStream("IterationTestCaseBody.tmpl");

		IterationBody = IterationBody
				.replace("_FUNCTIONALITY_NAME_TESTCASE_ITEARTION_",
						_FUNCTIONALITY_NAME_TESTCASE_ITEARTION_)
				.replace("_TESTCASENAME_", _TESTCASENAME_)
				.replace("_TESTCASESITERATIONSTEPS_",
						IteartionSteps.toString());

		iterationBody.append(IterationBody);

		IteartionSteps.setLength(0);
	}

	/**
	 * Renders the header XML from every functionality's XML and the run-wide pass and fail counts;
	 * FunctionalityXML must already have run for the last functionality.
	 */
	public static void HeaderXML() throws FileNotFoundException, IOException {

		HeaderXML = GetFileInputStream("HeaderXML.tmpl");
		HeaderXML = HeaderXML.replace("_FunctionalityXML_", functionalityXML.toString())
				.replace("_OVERALL_FUNCTIONALITY_FAILED_",
						Integer.toString(_OVERALL_FUNCTIONALITY_FAILED_))
				.replace("_OVERALL_FUNCTIONALITY_PASSED_",
						Integer.toString(_OVERALL_FUNCTIONALITY_PASSED_));
	}

	/**
	 * Renders the page header with the run details, the functionality rows from HeaderSteps and
	 * the run-wide totals. The browser comes from the BrowserDetail setting, the comma list that
	 * reportStep builds, not from _BROWSER_.
	 */
	public static void HeaderBody() throws FileNotFoundException, IOException {

		HeaderBody = GetFileInputStream("HeaderBody.tmpl");

		HeaderBody = HeaderBody
				.replace("_APPLICATION_", _APPLICATION_)
				.replace("_SUITE_", _SUITE_)
				.replace("_BUILD_VERSION_", _BUILD_VERSION_)
				.replace("_ENVIRONMENT_", _ENVIRONMENT_)
				.replace("_APPLICATIONURL_", _APPLICATIONURL_)
				.replace("_BROWSER_", Launcher.dicConfig.get("BrowserDetail"))
				.replace(
						"_TOTAL_RUN_DURATION_",
						new SimpleDateFormat("HH:mm:ss") {
							{
								// The seconds are turned into a time from the epoch and formatted
								// in UTC, so no local offset is added: 3725 becomes "01:02:05". A
								// day or more wraps around, so 90000 shows "01:00:00".
								setTimeZone(TimeZone.getTimeZone("UTC"));
							}
						}.format(new Date(_TOTAL_RUN_DURATION_ * 1000)))
				.replace("_OVERALL_FUNCTIONALITY_PASSED_",
						Integer.toString(_OVERALL_FUNCTIONALITY_PASSED_))
				.replace("_OVERALL_FUNCTIONALITY_FAILED_",
						Integer.toString(_OVERALL_FUNCTIONALITY_FAILED_))
				.replace(
						"_OVERALL_FUNCTIONALITY_TOTAL_",
						Integer.toString(_OVERALL_FUNCTIONALITY_PASSED_
								+ _OVERALL_FUNCTIONALITY_FAILED_))
				.replace("_HEADERFUNCTIONALITY_", headerSteps.toString());
	}

	/**
	 * Adds one header row per entry of Functionality, splitting its value into passed, failed,
	 * total and duration in that order. Rows follow the HashMap's order, and nothing clears
	 * headerSteps, so a second call repeats them.
	 */
	public static void HeaderSteps() throws FileNotFoundException, IOException {
		for (Map.Entry<String, String> mentry : Functionality.entrySet()) {

			String[] FuncValue = mentry.getValue().split(",");

			String HeaderSteps = GetFileInputStream("HeaderSteps.tmpl");

			HeaderSteps = HeaderSteps
					.replace("_FUNCTIONALITY_NAME_",
							mentry.getKey())
					.replace("_FUNCTIONALITY_PASSED_", FuncValue[0])
					.replace("_FUNCTIONALITY_FAILED_", FuncValue[1])
					.replace("_FUNCTIONALITY_TOTAL_", FuncValue[2])
					.replace("_FUNCTIONALITY_DURATION_", FuncValue[3]);

			headerSteps.append(HeaderSteps).append("\n");
		}

	}

	/**
	 * Closes the XML of one functionality, with the iteration XML placed before the per-case XML
	 * in _TEST_CASES_XML_. It resets the row number, the pass and fail counts and the summed time,
	 * so it must follow FunctionalityBody for the same functionality. Iteartionxml is not emptied
	 * here; NewReport does that when the functionality changes.
	 */
	public static void FunctionalityXML(String _FUNCTIONALITY_NAME_)
			throws FileNotFoundException, IOException {

		String FunctionalityXML = GetFileInputStream("FunctionalityXML.tmpl");

		FunctionalityXML = FunctionalityXML
				.replace("_FUNCTIONALITY_NAME_", _FUNCTIONALITY_NAME_)
				.replace("_FUNCTIONAL_TOTAL_PASS_STEPS_",
						Integer.toString(_FUNCTIONAL_TOTAL_PASS_STEPS_))
				.replace("_FUNCTIONAL_TOTAL_FAIL_STEPS_",
						Integer.toString(_FUNCTIONAL_TOTAL_FAIL_STEPS_));

		FunctionalityXML = FunctionalityXML
				.replace("_TEST_CASES_XML_", Iteartionxml.toString() + detailedTCStepsXML.toString());

		functionalityXML.append(FunctionalityXML).append("\n");

		detailedTCStepsXML.setLength(0);

		_FUNCTIONALITY_NO_ = 1;
		_FUNCTIONAL_TOTAL_PASS_STEPS_ = 0;
		_FUNCTIONAL_TOTAL_FAIL_STEPS_ = 0;
		iFunctionalExceutionTime = 0;
	}

	/**
	 * Adds one row of the current functionality table for a case or an iteration. It counts the
	 * status in both the functionality totals and the run totals and adds the duration to the
	 * functionality time. A status of "Pass", compared without case, counts as passed; any other
	 * status counts as failed.
	 */
	public static void FunctionalitySteps(String _FUNCTIONALITY_NAME_,
			String _TESTCASEID_, String _TESTCASENAME_,
			String _DESCRIPTION_, String _FUNCTIONAL_TESTCASE_STATUS_,
			String _FUNCTIONAL_TESTCASE_DURATION_) throws FileNotFoundException, IOException {

		String label = "";
		if (GITERARTION) {
			// _ITERATIONTESTCASEID_ already contains the ID, so iteration 2 of "TC01" named
			// "Login" gets the label "2TC01TC01Login".
			label = _ITERATIONTESTCASEID_ + _TESTCASEID_ + _TESTCASENAME_;
		} else {
			label = _TESTCASEID_ + _TESTCASENAME_;
		}

		String FunctionalitySteps = GetFileInputStream("FunctionalitySteps.tmpl");

		// The row number is post-incremented, so the first row of a functionality shows 1.
		FunctionalitySteps = FunctionalitySteps
				.replace("_FUNCTIONALITY_NO_",
						Integer.toString(_FUNCTIONALITY_NO_++))
				.replace("_TESTCASEID__TESTCASENAME_",
						_TESTCASEID_ + _TESTCASENAME_)
				.replace("_FUNCTIONAL_TESTCASE_", _TESTCASENAME_)
				.replace("_FUNCTIONALITY_NAME_", _FUNCTIONALITY_NAME_)
				.replace("_TESTCASE_STATUS_", _FUNCTIONAL_TESTCASE_STATUS_)
				.replace("_DESCRIPTION_", _DESCRIPTION_)
				.replace("_label_", label)
				.replace("_TESTCASE_DURATION_",
						_FUNCTIONAL_TESTCASE_DURATION_);
		 

		if (_FUNCTIONAL_TESTCASE_STATUS_.equalsIgnoreCase("Pass")) {
			FunctionalitySteps = FunctionalitySteps.replace(
					"_TEST_STEP_CLASS_", "Green");
			_FUNCTIONAL_TOTAL_PASS_STEPS_++;
			_OVERALL_FUNCTIONALITY_PASSED_++;
		} else {
			FunctionalitySteps = FunctionalitySteps.replace(
					"_TEST_STEP_CLASS_", "Red");
			_FUNCTIONAL_TOTAL_FAIL_STEPS_++;
			_OVERALL_FUNCTIONALITY_FAILED_++;
		}
		// The duration must be "H:M:S" text, because ConvertTimeIntoInt throws on any other shape.
		ConvertTimeIntoInt(_FUNCTIONAL_TESTCASE_DURATION_);
		functionalitySteps.append(FunctionalitySteps).append("\n");

	}

	/**
	 * Closes the table of one functionality. It fills the template with the run details, the
	 * collected rows and the pass, fail and total counts, records the same figures in
	 * Functionality for the header, and adds the functionality time to the run total. The counts
	 * and time are left for FunctionalityXML to print and reset.
	 */
	public static void FunctionalityBody(String _FUNCTIONALITY_NAME_)
			throws FileNotFoundException, IOException {
		// Formatted as in HeaderBody, in UTC, so 125 seconds reads "00:02:05".
		String time = new SimpleDateFormat("HH:mm:ss") {
			{
				setTimeZone(TimeZone.getTimeZone("UTC"));
			}
		}.format(new Date(iFunctionalExceutionTime * 1000));

		FunctionalityBody = GetFileInputStream("FunctionalityBody.tmpl");

		FunctionalityBody = FunctionalityBody
				.replace("_FUNCTIONALITY_NAME_", _FUNCTIONALITY_NAME_)
				.replace("_APPLICATION_", _APPLICATION_)
				.replace("_SUITE_", _SUITE_)
				.replace("_BUILD_VERSION_", _BUILD_VERSION_)
				.replace("_ENVIRONMENT_", _ENVIRONMENT_)
				.replace("_APPLICATIONURL_", _APPLICATIONURL_)
				.replace("_BROWSER_", Launcher.dicConfig.get("BrowserDetail"))
				.replace("_RUN_DURATION_", time)
				.replace("_Functionality_", functionalitySteps.toString())
				.replace("_FUNCTIONALITY_PASSED_",
						Integer.toString(_FUNCTIONAL_TOTAL_PASS_STEPS_))
				.replace("_FUNCTIONALITY_FAILED_",
						Integer.toString(_FUNCTIONAL_TOTAL_FAIL_STEPS_))
				.replace(
						"_TOTAL_FUNCTIONALITY_",
						Integer.toString(_FUNCTIONAL_TOTAL_PASS_STEPS_
								+ _FUNCTIONAL_TOTAL_FAIL_STEPS_));

		functionalityBody.append(FunctionalityBody);
		// Empties the rows so the next functionality starts a fresh table.
		functionalitySteps.setLength(0);
		Functionality
				.put(_FUNCTIONALITY_NAME_,
						Integer.toString(_FUNCTIONAL_TOTAL_PASS_STEPS_) + ","
								+ Integer.toString(_FUNCTIONAL_TOTAL_FAIL_STEPS_)
								+ ","
								+ Integer.toString(_FUNCTIONAL_TOTAL_PASS_STEPS_
										+ _FUNCTIONAL_TOTAL_FAIL_STEPS_) + ","
								+ time);
		_TOTAL_RUN_DURATION_ = _TOTAL_RUN_DURATION_ + iFunctionalExceutionTime;
	 
	}

	/**
	 * Renders one step row of the current case into testStepReports, numbers it with TCStepsNo and
	 * counts it for DetailedTCBody. A status of "Pass", compared without case, is green; any other
	 * status is red and counted as failed.
	 */
	public static void DetailedTCSteps(String _DESCRIPTION_,
			String _ACTUAL_RESULT_, String _STATUS_, String _SCREENSHOTPATH_)
			throws FileNotFoundException, IOException {

		strDetailedSteps = GetFileInputStream("DetailedTCSteps.tmpl");
		strDetailedSteps = strDetailedSteps
				.replace("_DESCRIPTION_", _DESCRIPTION_)
				.replace("_ACTUAL_RESULT_", _ACTUAL_RESULT_)
				.replace("_i_", Integer.toString(TCStepsNo++))
				.replace("_STATUS_", _STATUS_);

		if (_SCREENSHOTPATH_ != null) {
			// Every "./" becomes "/", and the path is placed under the functionality and raw case
			// ID folders: "./shots/a.png" in functionality Login for case TC-01 becomes
			// "Login/TC-01/shots/a.png".
			_SCREENSHOTPATH_ = _SCREENSHOTPATH_.replace("./", "/");
			_SCREENSHOTPATH_ = _FUNCTIONALITY_NAME_ + "/" + TestCaseId
					+ _SCREENSHOTPATH_;
			strDetailedSteps = strDetailedSteps.replace("ClickHere", "Click here");
			strDetailedSteps = strDetailedSteps.replace("ForScreenShot",
					"For Screenshot :");
			strDetailedSteps = strDetailedSteps.replace("_SCREENSHOTPATH_",
					_SCREENSHOTPATH_);
		} else {
			// Without a screenshot, the link words are blanked out.
			strDetailedSteps = strDetailedSteps.replace("ClickHere", "");
			strDetailedSteps = strDetailedSteps.replace("ForScreenShot", "");

		}
		if (_STATUS_.equalsIgnoreCase("Pass")) {
			strDetailedSteps = strDetailedSteps.replace("_TEST_STEP_CLASS_",
					"Green");
			// The case status ends up as that of the last step; NewReport then overwrites it with
			// the recorded case status.
			_FUNCTIONAL_TESTCASE_STATUS_ = "Pass";
			_TOTAL_PASS_STEPS_++;
		} else {
			strDetailedSteps = strDetailedSteps.replace("_TEST_STEP_CLASS_",
					"Red");
			_FUNCTIONAL_TESTCASE_STATUS_ = "Fail";
			_TOTAL_FAIL_STEPS_++;
		}

		testStepReports.append(strDetailedSteps).append("\n");

	}

	/**
	 * Adds the XML entry of a non-iterated case to the current functionality's list. _TESTCASEID_
	 * is filled with _ITERATIONTESTCASEID_, which equals the plain ID for such a case, and
	 * _TESTCASEID1_ with the ID itself.
	 */
	public static void DetailedTCStepsXML(String _FUNCTIONALITY_NAME_,
			String _TESTCASEID_, String _TESTCASENAME_)
			throws FileNotFoundException, IOException {

		String label = _TESTCASEID_ + _TESTCASENAME_;
		String DetailedTCStepsXML = GetFileInputStream("DetailedTCStepsXML.tmpl");
		DetailedTCStepsXML = DetailedTCStepsXML
				.replace("_TESTCASEID_", _ITERATIONTESTCASEID_)
				.replace("_TESTCASENAME_", _TESTCASENAME_)
				.replace("_TESTCASEID1_", _TESTCASEID_)
				.replace("_label_", label)
				.replace("_FUNCTIONALITY_NAME_", _FUNCTIONALITY_NAME_);
		try {
			DetailedTCStepsXML = DetailedTCStepsXML.replace("_TESTCASEID1_",
					_TESTCASEID_.split("_")[1]);
		} catch (Exception ex) {
			DetailedTCStepsXML = DetailedTCStepsXML.replace("_TESTCASEID1_",
					_TESTCASEID_);
		}
		detailedTCStepsXML.append(DetailedTCStepsXML).append("\n");

	}

	/**
	 * Uses the same template as DetailedTCStepsXML, but the entry goes to the iteration list, and
	 * its label starts with the iteration ID, as in FunctionalitySteps.
	 */
	public static void IterationDetailedTCStepsXML(
			String _FUNCTIONALITY_NAME_, String _TESTCASEID_,
			String _TESTCASENAME_) throws FileNotFoundException, IOException {
		String label = _ITERATIONTESTCASEID_ + _TESTCASEID_ + _TESTCASENAME_;
		String IterationDetailedTCStepsXML = GetFileInputStream("DetailedTCStepsXML.tmpl");
		IterationDetailedTCStepsXML = IterationDetailedTCStepsXML
				.replace("_TESTCASEID_", _ITERATIONTESTCASEID_)
				.replace("_TESTCASENAME_", _TESTCASENAME_)
				.replace("_TESTCASEID1_", _TESTCASEID_)
				.replace("_label_", label)
				.replace("_FUNCTIONALITY_NAME_", _FUNCTIONALITY_NAME_);

		try {
			IterationDetailedTCStepsXML = IterationDetailedTCStepsXML.replace(
					"_TESTCASEID1_", _TESTCASEID_.split("_")[1]);
		} catch (Exception ex) {
			IterationDetailedTCStepsXML = IterationDetailedTCStepsXML.replace(
					"_TESTCASEID1_", _TESTCASEID_);
		}
		iterationDetailedTCStepsXML.append(IterationDetailedTCStepsXML).append("\n");
	}

	/**
	 * Wraps the collected step rows of one case into its detail section, together with browser,
	 * environment, step counts, machine, duration and the time the section is generated. It then
	 * clears the rows, the step number and the counts for the next case.
	 */
	public static void DetailedTCBody(String _FUNCTIONALITY_NAME_,
			String _TESTCASEID_, String _TESTCASENAME_,
			String _TEST_RUN_DURATION_) throws FileNotFoundException, IOException 
			 {

		Date date = new Date();
		// A non-iterated case has _ITERARTION_ 0; it is shown as iteration 1, and the saved value
		// is put back at the end so NewReport's iteration count is not disturbed.
		int HoldIteartionValue = _ITERARTION_;
		if (_ITERARTION_ == 0) {
			_ITERARTION_ = 1;
		}

		strDetailedBody = GetFileInputStream("DetailedTCBody.tmpl");

		strDetailedBody = strDetailedBody
				.replace("_TESTCASEID_", _ITERATIONTESTCASEID_)
				.replace("_TESTCASEID1_", _TESTCASEID_)
				.replace("_FUNCTIONALITY_NAME_", _FUNCTIONALITY_NAME_)
				.replace("_TESTCASENAME_", _TESTCASENAME_)
				.replace("_BROWSER_", _BROWSER_)
				.replace("_APPLICATIONURL_", _APPLICATIONURL_)
				.replace("_ENVIRONMENT_", _ENVIRONMENT_)
				.replace("_TESTCASESTEPS_", testStepReports.toString())
				.replace("_TOTAL_PASS_STEPS_",
						Integer.toString(_TOTAL_PASS_STEPS_))
				.replace("_TOTAL_FAIL_STEPS_",
						Integer.toString(_TOTAL_FAIL_STEPS_))
				.replace("_EXECUTION_DATA_TIME_", date.toString())
				.replace("_EXECUTION_MACHINE_NAME_", _EXECUTION_MACHINE_NAME_)
				.replace("_TEST_RUN_DURATION_", _TEST_RUN_DURATION_)
				.replace("_ITERARTION_",
						Integer.toString(_ITERARTION_));
		stepDetailedBody.append(strDetailedBody).append("\n");
		testStepReports.setLength(0);
		TCStepsNo = 1;
		_TOTAL_PASS_STEPS_ = 0;
		_TOTAL_FAIL_STEPS_ = 0;
		_ITERARTION_ = HoldIteartionValue;
		 	}

	/**
	 * Adds an "H:M:S" duration to the functionality time and returns the new total: "01:02:05"
	 * adds 3725 seconds. Fewer than three parts throw ArrayIndexOutOfBoundsException and
	 * non-numbers throw NumberFormatException; both go on to the caller.
	 */
	public static int ConvertTimeIntoInt(String ExecutionTime) {
		String[] timeParts = ExecutionTime.split(":");
		int hour = Integer.parseInt(timeParts[0]);
		int minute = Integer.parseInt(timeParts[1]);
		int second = Integer.parseInt(timeParts[2]);
		iFunctionalExceutionTime = iFunctionalExceutionTime + second + (60 * minute) + (3600 * hour);
		return iFunctionalExceutionTime;
	}

	/**
	 * Binds the report to the browser that takes screenshots and to the result key that its steps
	 * are stored under.
	 */
	public Report(IBrowser browser, String testContext) {
		this.browser = browser;
		this.testContext = testContext;
	}

	/**
	 * Starts the summary file, named "AutomationSummaryReports_" plus testStartTime as
	 * MM_dd_yyyy_HH_mm_ss under the report root, overwriting any file of that name, and writes the
	 * run details and overall totals. It reads the OverallResult entry of
	 * Launcher.dicSummaryReport, so CreateSummaryReportData must have stored it first. Any error
	 * is swallowed with a blank console line.
	 */
	public void HTMLHeader() throws FileNotFoundException, IOException {

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss");
		FileUtil futil = new FileUtil();
		try {
			String SummaryReportName = String.format("%s_%s",
					"AutomationSummaryReports", dateFormat.format(testStartTime));

			String FilePath = (Launcher.dicProjectVar.get("report")) + SummaryReportName + ".html";
			
			ofile = new File(FilePath);

			// SummaryReportPath here, and SummaryReportUrl after the write, both receive this
			// file's path.
			Launcher.dicSummaryReport.get("OverallResult").put("SummaryReportPath",FilePath);
			
			 
			String ApplicationURL = Launcher.dicConfig.get("strApplicationURL");

			if (ApplicationURL == null || ApplicationURL.equalsIgnoreCase("")) {
				ApplicationURL = Launcher.dicCommValues
						.get("strApplicationURL");
			}
			strHeader = futil.readTemplate("htmlReportHeaderTemplate.tmpl");
			strHeader = strHeader
					.replace("_APPLICATION_NAME_",
							Launcher.dicConfig.get("ProjectName"))
					.replace("_SUITE_NAME_",
							Launcher.dicConfig.get("TestSuiteFileName"))
					.replace("_BUILD_VERSION_",
							Launcher.dicConfig.get("BuildVersion"))
					.replace("_ENVIRONMENT_",
							Launcher.dicConfig.get("strEnvironment"))
					.replace("_APPLICATION_URL_", ApplicationURL)
					.replace("_BROWSER_", Launcher.dicConfig.get("BrowserDetail"))
					.replace(
							"_RUN_DURATION_",
							Launcher.dicSummaryReport.get("OverallResult").get(
									"TotalExecutionTime"))
					.replace(
							"_TEST_CASES_PASSED_",
							Launcher.dicSummaryReport.get("OverallResult").get(
									"TotalExecutionTCPass"))
					.replace(
							"_TEST_CASES_FAILED_",
							Launcher.dicSummaryReport.get("OverallResult").get(
									"TotalExecutionTCFail"))
					.replace(
							"_TOTAL_",
							Launcher.dicSummaryReport.get("OverallResult").get(
									"TotalExecutionTestCase"));
			
			
			FileUtils.writeByteArrayToFile(ofile, strHeader.getBytes());
			
			Launcher.dicSummaryReport.get("OverallResult").put("SummaryReportUrl",ofile.toString());
		} catch (Exception ex) {
			System.out.println("");
		}
		
	}

	/**
	 * Begins a summary section for one functionality: it restarts the row number and the pass and
	 * fail counts, then appends the section heading. A write error is only printed.
	 */
	public void HTMLFunctionality(String _FUNCTIONALITY_NAME_) {
		iStep = 1;
		_TOTAL_FUNCTIONALITY_PASSED_ = 0;
		_TOTAL_FUNCTIONALITY_FAILED_ = 0;
		_TOTAL_FUNCTIONALITY_ = 0;

		FileUtil futil = new FileUtil();

		strFunctionality = futil
				.readTemplate("htmlReportFunctionalityTemplate.tmpl");
		strFunctionality = strFunctionality.replace("_FUNCTIONALITY_NAME_",
				_FUNCTIONALITY_NAME_);
		try {
			FileUtils.writeByteArrayToFile(ofile, strFunctionality.getBytes(),
					true);
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Appends one case row to the current section. "ed" is added to the status, so "Pass" reads
	 * "Passed" and counts as passed, while any other value, such as "Fail" shown as "Failed", is
	 * red and counted as failed. A missing report link becomes "#".
	 */
	public void HTMLFunctionalityTestCase(String _TEST_CASE_NAME_,
			String _HREF_, String _TEST_CASE_DESCRIPTION_, String _STATUS_,
			String _DURATION_) throws FileNotFoundException, IOException {

		_STATUS_ = _STATUS_ + "ed";

		FileUtil futil = new FileUtil();
		String _COLOR_ = "";

		if (_HREF_ == null) {
			_HREF_ = "#";
		}

		if (_STATUS_.equalsIgnoreCase("passed")) {
			_COLOR_ = "green";
			_TOTAL_FUNCTIONALITY_PASSED_++;
		} else {
			_TOTAL_FUNCTIONALITY_FAILED_++;
			_COLOR_ = "red";
		}

		strTestCase = futil.readTemplate("htmlTestStepReportTemplate.tmpl");
		strTestCase = strTestCase
				.replace("_SEQUENCE_NUMBER_", Integer.toString(iStep++))
				.replace("_HREF_", _HREF_)
				.replace("_TEST_CASE_DESCRIPTION_", _TEST_CASE_DESCRIPTION_)
				.replace("_STATUS_", _STATUS_).replace("_COLOR_", _COLOR_)
				.replace("_TEST_CASE_NAME_", _TEST_CASE_NAME_)
				.replace("_DURATION_", _DURATION_);
		FileUtils.writeByteArrayToFile(ofile, strTestCase.getBytes(), true);

	}

	/**
	 * Appends the section's pass, fail and total counts, with the total recomputed here from the
	 * two counts.
	 */
	public void HTMLFunctionalityConclusion() throws FileNotFoundException,
			IOException {

		FileUtil futil = new FileUtil();
		_TOTAL_FUNCTIONALITY_ = _TOTAL_FUNCTIONALITY_FAILED_
				+ _TOTAL_FUNCTIONALITY_PASSED_;

		strFunctionalityConclusion = futil
				.readTemplate("htmlReportFunctionalityConclusionTemplate.tmpl");
		// _TOTAL_FUNCTIONALITY_PASSED_ starts with _TOTAL_FUNCTIONALITY_, so the longer tokens are
		// replaced first and the total last.
		strFunctionalityConclusion = strFunctionalityConclusion.replace(
				"_TOTAL_FUNCTIONALITY_PASSED_",
				Integer.toString(_TOTAL_FUNCTIONALITY_PASSED_)).replace(
				"_TOTAL_FUNCTIONALITY_FAILED_",
				Integer.toString(_TOTAL_FUNCTIONALITY_FAILED_)).replace(
				"_TOTAL_FUNCTIONALITY_",
				Integer.toString(_TOTAL_FUNCTIONALITY_));
		FileUtils
				.writeByteArrayToFile(ofile, strFunctionalityConclusion
						.getBytes(), true);

	}

	/**
	 * Appends the footer with the overall passed, failed and total case counts from OverallResult.
	 */
	public void HTMLEnding() throws FileNotFoundException, IOException {

		FileUtil futil = new FileUtil();
		strFooter = futil.readTemplate("htmlReportBottomTemplate.tmpl");
		strFooter = strFooter
				.replace("_TEST_CASES_PASSED_",
						Launcher.dicSummaryReport.get("OverallResult").get(
								"TotalExecutionTCPass"))
				.replace("_TEST_CASES_FAILED_",
						Launcher.dicSummaryReport.get("OverallResult").get(
								"TotalExecutionTCFail"))
				.replace(
						"_TOTAL_",
						Launcher.dicSummaryReport.get("OverallResult").get(
								"TotalExecutionTestCase"));
		FileUtils.writeByteArrayToFile(ofile, strFooter.getBytes(), true);

	}

	// public method to prepare Report

	public static String PrepReport(String sReportFolder, String TestCaseName) throws IOException {

		// Restarts step numbering for the new file.
		iStepCount = 1;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss");
		Date testStartTime = new Date();
		String strReport = String.format("%s_%s", "Report", dateFormat.format(testStartTime));
		// Another report of the folder written in the same second (a rerun's) gets a file of its own.
		for (int n = 2; new File(sReportFolder + "/" + strReport + ".html").exists(); n++)
			strReport = String.format("%s_%s_%d", "Report", dateFormat.format(testStartTime), n);
		// With report root "Reports/" and sReportFolder "Reports/Login/TC01", the URL is
		// "./Login/TC01/Report_<MM_dd_yyyy_HH_mm_ss>.html".
		Launcher.dicResult.get(TestCaseName).put("ReportUrl","./" + sReportFolder.replace(Launcher.dicProjectVar.get("report"), "") + "/" + strReport + ".html");
		// GenericFunction.Filename receives the same path that the method returns.
		GenericFunction.Filename = sReportFolder + "/" + strReport + ".html";
		String Filename = GenericFunction.Filename;
		file = new File(sReportFolder + "/" + strReport + ".html");

		if (!file.exists()) {
			file.createNewFile();
		}

		// FileWriter replaces the file's content and uses the platform's default charset; the
		// writer stays open for NewHeader, HTMLReport and EndReport.
		oReportWriter = new FileWriter(file.getAbsoluteFile());

		oReportWriter.write("<html>");
		oReportWriter.write("\r\n");
		// Style classes for the report; the rows written later use subheading1, subheading2 and
		// tdborder_1.
		oReportWriter.write("<style>");
		oReportWriter.write("\r\n");
		oReportWriter.write(".subheading { BORDER-RIGHT:#000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid;COLOR: #000000;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri,helvetica, sans-serif;HEIGHT: 20px;BACKGROUND-COLOR: #E5E6E6;Color: #000000}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".subheading1{BORDER-RIGHT: #000000 1px solid;BACKGROUND-COLOR: #1D1761;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-WEIGHT: bold;FONT-SIZE: 13pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid;COLOR: #000000;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri,helvetica, sans-serif;HEIGHT: 10px;color:white}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".subheading2{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 2px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 2px;FONT-WEIGHT: bold;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid;COLOR: #000000;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri,helvetica, sans-serif;HEIGHT: 10px;BACKGROUND-COLOR: #6EBF4B;Color: #000000}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".tdborder_1{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid;COLOR: #000000;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri, helvetica,  sans-serif;HEIGHT: 20px}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".tdborder_1_Pass{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid;COLOR: #00ff00;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri,  helvetica, sans-serif;HEIGHT: 20px}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".SnapShotLink_style{PADDING-RIGHT: 4px;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;COLOR: #0000EE;PADDING-TOP: 0px;FONT-FAMILY: Calibri, helvetica, sans-serif;HEIGHT: 20px}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".tdborder_1_Fail{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid; COLOR: #ff0000;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri, helvetica, sans-serif;HEIGHT: 20px}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".tdborder_1_Done{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid; COLOR: #ffcc00;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri,  helvetica, sans-serif;HEIGHT: 20px}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".tdborder_1_Skipped{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px  solid;COLOR: #00ccff;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri, helvetica, sans-serif;HEIGHT: 20px}");

		oReportWriter.write("\r\n");
		oReportWriter.write(".tdborder_1_Warning{BORDER-RIGHT: #000000 1px solid;PADDING-RIGHT: 4px;BORDER-TOP: #000000 1px solid;PADDING-LEFT: 4px;FONT-SIZE: 12pt;PADDING-BOTTOM: 0px;BORDER-LEFT: #000000 1px solid;COLOR: #660066;PADDING-TOP: 0px;BORDER-BOTTOM: #000000 1px solid;FONT-FAMILY: Calibri, helvetica, sans-serif;HEIGHT: 20px}");

		oReportWriter.write("\r\n");
		oReportWriter.write(".heading {FONT-WEIGHT: bold; FONT-SIZE: 17px; COLOR: #005484;FONT-FAMILY: Calibri, Verdana, Tahoma, Calibri;}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".style1 { border: 1px solid #8eb3d8;padding: 0px 4px;FONT-WEIGHT: bold;FONT-SIZE: 12pt;COLOR: #000000;FONT-FAMILY: Calibri, helvetica, sans-serif;HEIGHT: 20px;width: 180px;}");
		oReportWriter.write("\r\n");
		oReportWriter.write(".style3 { border: 1px solid #8eb3d8;padding: 0px 4px;FONT-WEIGHT: bold;FONT-SIZE: 12pt;COLOR: #000000;FONT-FAMILY: Calibri, helvetica, sans-serif;HEIGHT: 20px;width: 2px;}");

		oReportWriter.write("\r\n");
		oReportWriter.write("</style>");
		oReportWriter.write("\r\n");
		oReportWriter.write("<head><title>" + Launcher.dicConfig.get("ProjectName")+ " Test Result</title></head>");
		oReportWriter.write("\r\n");
		oReportWriter.write("<body vlink=\"FF00FF\">");
		oReportWriter.write("\r\n");
		oReportWriter.write(	"<table cellSpacing='0' cellPadding='0' border='0' align='center' style='width:96%; margin-left:20px;'>"
						+ "<td class='subheading1' colspan=5 align=center><p style='font-size:1.8em'><body link='#00ff00' vlink=\"FF00FF\">Test Case Execution Report </body></td><tr></tr></table>");
		oReportWriter.write("\r\n");
		return Filename;
	}

	// public method to prepare Header data
	public static void NewHeader(String TestCaseID, String TestCaseName,
			String BrowserName, String Iterate) {
		// Same URL fallback as in InitializeNewReport, but the URL is shown in full here.
		String ApplicationURL = Launcher.dicConfig.get("strApplicationURL");
		if (ApplicationURL == null || ApplicationURL.equalsIgnoreCase("")) {
			ApplicationURL = Launcher.dicCommValues.get("strApplicationURL");

		}

		// Any exception, including the one from a writer that PrepReport never opened, is
		// swallowed, so the header can be missing without any sign to the caller.
		try {
			// The first table shows the case header; the second, opened below, is left open for
			// HTMLReport's step rows and closed by EndReport.
			oReportWriter
					.write("<table cellSpacing='0' cellPadding='0' border='0' align='center' style='width:96%; margin-left:20px;'>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write("<TR> <TD class='subheading2' width ='10%' align='center' >Test Case Id</TD>"
							+ " <TD class='subheading2' width ='25%' align='center'>Test Case Name</TD><TD class='subheading2' width ='25%' align='center'>Environment</TD>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write(" <TD class='subheading2'align='center'>Browser</TD>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write(" <TD class='subheading2' align='center'>Application URL</TD> </TR>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write("<TR> <TD class='tdborder_1'  vAlign=center  align=middle >"
							+ TestCaseID
							+ "</TD>"
							+ " <TD class='tdborder_1'  vAlign=center  align=middle >"
							+ TestCaseName
							+ "</TD>"
							+ "<TD class='tdborder_1'  vAlign=center  align=middle >"
							+ Launcher.dicConfig.get("strEnvironment") + "</TD>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write(" <TD class='tdborder_1'  vAlign=center  align=middle >"
							+ BrowserName + "</TD>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write(" <TD class='tdborder_1'  vAlign=center  align=middle >"
							+ ApplicationURL + "</TD>" + "</TR>");
			oReportWriter.write("\r\n");
			oReportWriter.write("</table>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write("<table cellSpacing='0' cellPadding='0' border='0' align='center' style='width:96%; margin-left:20px;'>");
			oReportWriter.write("\r\n");
			oReportWriter.write("<tr></tr>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write("<tr> <td class='subheading2' width ='5%' align='center'>Step #</td> <td class='subheading2'  width ='40%' align='center'>Description</td> <td class='subheading2'  width ='45%' align='center'>Actual Result</td> <td class='subheading2' width ='10%' align='center'>Status</td> </tr>");
			oReportWriter.write("\r\n");
		} catch (Exception f) {
		}
	}

	// public method to prepare Iteration data
	public static void HTMLIteration() throws IOException {
		// Opens a new step table for the next iteration in the same file, with the same column
		// titles as NewHeader.
		try {
			oReportWriter.write("\r\n");
			oReportWriter
					.write("<table cellSpacing='0' cellPadding='0' border='0' align='center' style='width:96%; margin-left:20px;'>");
			oReportWriter.write("\r\n");
			oReportWriter.write("<tr></tr>");
			oReportWriter.write("\r\n");
			oReportWriter
					.write("<tr> <td class='subheading2' width ='5%' align='center'>Step #</td> <td class='subheading2'  width ='40%' align='center'>Description</td> <td class='subheading2'  width ='45%' align='center'>Actual Result</td> <td class='subheading2' width ='10%' align='center'>Status</td> </tr>");
			oReportWriter.write("\r\n");
		} catch (Exception f) {
		}
	}

	// public method to write Report
	public static void HTMLReport(String Description, String ActualResult,
			String Status, String strScreenShotPath) {
		// Writes one step row numbered by iStepCount. Exceptions are swallowed; a null status, for
		// example, throws after the first cells are written and leaves the row open.
		try {
			oReportWriter.write("<tr>");
			oReportWriter.write("\r\n");

			oReportWriter.write("<TD class='tdborder_1'  "
					+ "align='center'>" + (iStepCount++) + "</TD>");
			oReportWriter.write("\r\n");

			oReportWriter.write("<td class ='tdborder_1'>" + Description
					+ " </td>");
			// With ScreenShot set to ONERROR, the link appears only for a status of "fail"; with
			// Yes, every row gets one. Any other setting gives no link.
			if (Launcher.dicConfig.get("ScreenShot").equalsIgnoreCase("ONERROR")
					&& Status.toLowerCase().trim().equalsIgnoreCase("fail")) {
				oReportWriter.write("<td class ='tdborder_1'>" + ActualResult
						+ " <a href=\"" + strScreenShotPath
						+ "\" style=\"color: #0000FF\" target=\"_blank\">"
						+ "Screenshot</a></td>");
			} else if (Launcher.dicConfig.get("ScreenShot").equalsIgnoreCase("Yes")) {
				oReportWriter.write("<td class ='tdborder_1'>" + ActualResult
						+ " <a href=\"" + strScreenShotPath
						+ "\" style=\"color: #0000FF\" target=\"_blank\">"
						+ "Screenshot</a></td>");
			} else {
				oReportWriter.write("<td class ='tdborder_1'>" + ActualResult
						+ "</td>");
			}
			oReportWriter.write("\r\n");
			// Only "fail" and "failed", ignoring case and surrounding spaces, are red and counted
			// as failures; every other status, including empty text, is green and counted as
			// passed.
			if (Status.toLowerCase().trim().equalsIgnoreCase("fail") ||Status.toLowerCase().trim().equalsIgnoreCase("failed")) {
				oReportWriter
						.write("<td class ='tdborder_1' style='color:red' align='center'>"
								+ Status.toUpperCase() + "</td>");
				iFailStepCount++;
			} else {
				oReportWriter
						.write("<td class ='tdborder_1' style='color:green' align='center'>"
								+ Status.toUpperCase() + "</td>");
				iPassStepCount++;
			}

			oReportWriter.write("\r\n");
			oReportWriter.write("</tr>");
		} catch (Exception f) {
		}
	}

	// public method to end Report
	public static void EndReport(String strmachine, String strStartTime,
			String ExecutionTime, String filename, String TCName,
			String TestCaseEndTime) {
		// Closes the step table and writes the summary row: this table's step counts, the start
		// time, machine, duration and IterationWatch as the iteration number. When the
		// integrations are switched on, it then sends the case result through the TFS class and
		// attaches the report through ZephyrUtil. All exceptions are swallowed.
		try {
			if ("html".toLowerCase().contains("html")) {
				oReportWriter.write("</table>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<table cellSpacing='0' cellPadding='0' border='0' align='center' style='width:96%;  margin-left:20px;'>");
				oReportWriter.write("\r\n");
				oReportWriter.write("<TR></TR>");
				oReportWriter.write("\r\n");
				oReportWriter.write("<TR>");
				oReportWriter
						.write("<TD class='subheading2' align='center'>Test Steps-Passed</TD>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<TD class='subheading2' align='center'>Test Steps-Failed</TD>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<TD class='subheading2' align='center'>Execution Date & Time</TD>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<TD class='subheading2' align='center'>Execution Machine Name</TD>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<TD class='subheading2' align='center'>Test run duration</TD>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<TD class='subheading2' align='center'>Iteration</TD>");
				oReportWriter.write("\r\n");
				oReportWriter.write("</TR>");
				oReportWriter.write("\r\n");
				oReportWriter.write("<TR>");
				oReportWriter
						.write("<TD class='tdborder_1'  align='center' >"
								+ iPassStepCount + "</TD>");
				oReportWriter.write("\r\n");
				oReportWriter.write("<TD class='tdborder_1'  align='center'>"
						+ iFailStepCount + "</TD>");
				oReportWriter.write("\r\n");
				oReportWriter.write("<TD class='tdborder_1'  align='center'>"
						+ strStartTime + "</TD>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<TD class='tdborder_1'  align='center'>"
								+ strmachine + "</TD>");
				oReportWriter.write("\r\n");
				oReportWriter.write("<TD class='tdborder_1' align='center' >"
						+ ExecutionTime + "</TD>");
				oReportWriter.write("<TD class='tdborder_1' align='center' >"
						+ IterationWatch + "</TD>");
				oReportWriter.write("\r\n");
				oReportWriter.write("</TR>");
				oReportWriter.write("\r\n");
				oReportWriter
						.write("<tr></tr><tr></tr><tr></tr><tr></tr><tr></tr><tr></tr>");
				oReportWriter.write("\r\n");
				oReportWriter.write("</table>");
				oReportWriter.write("\r\n");
				oReportWriter.write("</table></body></html>");

				// Closed only when no further iteration of the case is pending; otherwise the next
				// iteration keeps writing to the same file.
				if (Iteration == 0) {
					oReportWriter.close();
				}

				if (Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes")) {

					TFS tfs = new TFS();

					// Each call reports the table just written, so every iteration sends its own
					// result, marked failed when that table has a failed step.
					if (iFailStepCount > 0)
						tfs.UpdateTC(TCName, "Failed", strStartTime, TestCaseEndTime);
					else
						tfs.UpdateTC(TCName, "Passed", strStartTime, TestCaseEndTime);

					// With an external report path, the full path is attached with forward
					// slashes. Otherwise only the file name after the last slash is attached.
					if (!Launcher.dicConfig.get("ExternalReportPath").equalsIgnoreCase(""))
					{
						filename = filename.replace("\\", "/");
						tfs.AddAttachment(filename, false, TCName);
					}
					else
						tfs.AddAttachment(filename.substring(filename.lastIndexOf("/") + 1), false, TCName);
				}
				if (Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes"))
				{
					// Built from the working directory, with forward slashes, plus the report
					// root.
					String systempath=System.getProperty("user.dir").replace("\\", "/")+"/"+Launcher.dicProjectVar.get("report");
					String strReportUrl=Launcher.dicResult.get(TCName).get("ReportUrl");
					// The execution is looked up by ZephyrUtil.TestCycle, "~" and the second
					// underscore part of the case key.
					String execId=ZephyrUtil.getExecutionMap().get(ZephyrUtil.TestCycle+"~"+TCName.split("_")[1]);
					// The file passed is ScreenshotCombinedPath joined with the case's relative
					// ReportUrl.
					ZephyrUtil.addAttachment(Launcher.dicResult.get(TCName).get("ScreenshotCombinedPath")+strReportUrl, execId, systempath);
				}

			}
		} catch (Exception failure) {
		}
	}

	/**
	 * Prepares the report folders for a run and returns whether they were created; an exception
	 * gives false. When ExternalReportPath is set, it is prefixed to the report and deviceLog
	 * paths in Launcher.dicProjectVar, so this must run only once per run. If the report root
	 * already holds index.html, its content is moved into LastRun/Report plus a timestamp.
	 */
	public boolean IntializeProject() {
		boolean flag;
		try {
			FileUtil futil = new FileUtil();
			Date date = new Date();
			// SSSSSS pads the milliseconds to six digits, so 45 ms is written as "000045".
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SSSSSS");
			if (!Launcher.dicConfig.get("ExternalReportPath").equalsIgnoreCase(""))
			{
				Launcher.dicProjectVar.put("report", (Launcher.dicConfig.get("ExternalReportPath") + Launcher.dicProjectVar.get("report")));
				Launcher.dicProjectVar.put("deviceLog", (Launcher.dicConfig.get("ExternalReportPath") + Launcher.dicProjectVar.get("deviceLog")));
			}

			// Once the report folder exists, the value returned is the result for the deviceLog
			// directory; if the report folder fails, the rest is skipped and the failure is
			// logged.
			flag = futil.createDirectory(Launcher.dicProjectVar.get("report"),false);
			if (flag) {			
				
				futil.createDirectory(Launcher.dicProjectVar.get("report") + "LastRun", false);
				flag = futil.createDirectory(
						Launcher.dicProjectVar.get("deviceLog"), false);
				if (futil.checkfileExist(Launcher.dicProjectVar.get("report")
						+ "index.html")) {

					String destFolder = Launcher.dicProjectVar.get("report")
							+ "LastRun/Report" + dateFormat.format(date);
					futil.createDirectory(destFolder, false);
					futil.move(Launcher.dicProjectVar.get("report"), destFolder,
							false, "LastRun");
				}
				futil.createDirectory(Launcher.dicProjectVar.get("TestNG"), true);
				futil.delete(new File(Launcher.dicProjectVar.get("reportfailedXMl")));
	
				// Only on systems whose name contains "Window" is the user's AppData/Local/Temp
				// folder passed to FileUtil.delete.
				if (System.getProperty("os.name").contains("Window")) {
					futil.delete(new File(System.getProperty("user.home").replace("\\", "/") + "/AppData/Local/Temp/"));
				}
			}
			if (!flag) {
				logger.error("Error While creating report folder");
			}
		} catch (Exception ex) {
			flag = false;
		}
		return flag;
	}

	// public method to log message with ouput message
	public void reportStep(String StepDescription, String ActualResult,String Status, String... strExpected) {
		// Stores one step result in Launcher.dicResult under testContext, or under testContext_1,
		// _2 and so on when that key is taken, with its start time and the screenshots taken for
		// this case. An entry for testContext must already exist on the first call; otherwise the
		// lookup throws, the message is printed and the step is lost.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = new Date();
		GenericFunction timeInterval = new GenericFunction();
		int count = 1;
		try {
			String TCName = testContext;
			String resultKey = TCName;
			HashMap<String, String> details = new HashMap<String, String>();
			int step = 0;
			details.put("strTestDescription", StepDescription);
			details.put("strActualResult", ActualResult);
			details.put("strStatus", Status);

			if (strExpected.length != 0)
				details.put("strExpected", strExpected[0]);

			// Updated the test execution time with real time
			if (Launcher.dicResult.get(TCName).get("StartdateTime") != null) {
				details.put("TestStepStartTime", Launcher.dicResult.get(TCName).get("StartdateTime"));
				details.put("StepDuration",timeInterval.getTimeInterval(details.get("TestStepStartTime"),dateFormat.format(date)));
				details.put("BrowserDetail", Launcher.dicResult.get(TCName).get("BrowserDetail"));

				if (Launcher.dicConfig.get("BrowserDetail") == null) {
					Launcher.dicConfig.put("BrowserDetail", Launcher.dicResult.get(TCName).get("BrowserDetail"));
				} else if (!Launcher.dicConfig.get("BrowserDetail").contains(Launcher.dicResult.get(TCName).get("BrowserDetail"))) {
					Launcher.dicConfig.put("BrowserDetail",(Launcher.dicConfig.get("BrowserDetail") + "," + Launcher.dicResult.get(TCName).get("BrowserDetail")));

				}
				Launcher.dicResult.remove(TCName);
			} else {
				// Later steps of the case have no start record and are stamped with the current
				// time.
				details.put("TestStepStartTime", dateFormat.format(date));
			}
			// OnError takes a screenshot only for a "Fail" status, and yes takes one for every
			// step; both comparisons ignore case.
			if (Launcher.dicConfig.get("ScreenShot").equalsIgnoreCase("OnError")&& details.get("strStatus").equalsIgnoreCase("Fail")) {
				browser.TakeScreenShot();
			} else if (Launcher.dicConfig.get("ScreenShot").equalsIgnoreCase("yes")) {
				browser.TakeScreenShot();
			}
			// Iterates over a copy so entries can be removed from the shared map during the loop.
			// Each entry whose key contains testContext moves to this step as Screenshot1,
			// Screenshot2 and so on, in the copy's order.
			HashMap<String, String> dicScreenshot = new HashMap<String, String>(Launcher.dicScreenshot);
			for (String key : dicScreenshot.keySet()) {
				if (key.contains(testContext)) {
					details.put("Screenshot" + count, dicScreenshot.get(key));
					Launcher.dicScreenshot.remove(key);
					count++;
				}
			}
			// With "TC" and "TC_1" present, the step is stored as "TC_2".
			while (Launcher.dicResult.containsKey(resultKey)) {
				step++;
				resultKey = TCName + "_" + step;
			}
			Launcher.dicResult.put(resultKey, details);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

	}

	/**
	 * Formats 661 seconds as hours, minutes and seconds without zero padding: min is 11 and second
	 * is 661 - 660 = 1, giving "0:11:1".
	 */
	public static String getTime(String time) {
		int second = 661;
		int min = second / 60;
		int hr = 0;
		if (min > 59) {
			hr = min / 60;
			min = min - (hr * 60);
			second = second - (min * 60 + hr * 3600);
		} else {
			second = second - (min * 60);
		}

		return String.format("%d:%d:%d", hr, min, second);

	}

	/**
	 * Returns the seconds from StartTime, an epoch time in seconds given as text, to now; "1000"
	 * read at 1060 gives "60". An empty StartTime takes the ExecutionTime of the lexically last
	 * key in Launcher.dicResult, and any failure, such as non-numeric text, returns "".
	 */
	public String getExecutionTime(String StartTime, String TcId) {
		String time = "";
		int endTime = (int) (System.currentTimeMillis() / 1000L);
		try {
			if (StartTime.equals("")) {
				List<String> sortedKeys = new ArrayList<String>(
						Launcher.dicResult.keySet());
				Collections.sort(sortedKeys);

				StartTime = Launcher.dicResult.get(
						sortedKeys.get(sortedKeys.size() - 1)).get(
						"ExecutionTime");

			}
			time = endTime - Integer.parseInt(StartTime) + "";
		} catch (Exception ex) {

		}
		return time;
	}

	/**
	 * Writes the per-case HTML reports from Launcher.dicResult. For each base key and its step
	 * keys, it opens a file under report root, functionality and case ID, writes the header and
	 * one row per step, and closes the table with EndReport. Iterations of a case that follow in
	 * key order go into the same file as further tables. Errors are logged and end the loop.
	 */
	public static void reportDicProcess() throws IOException,
			InterruptedException {
		GenericFunction sortlist = new GenericFunction();
		FileUtil futil = new FileUtil();
		// Iteration 0 makes the first key open a new file.
		IterationWatch = 1;
		Iteration = 0;
		List<String> resultKeys = new ArrayList<>(Launcher.dicResult.keySet());
		List<String> reportedKeys = new ArrayList<String>();
		String ReportFilename = "";
		try {
			sortlist.sortList(resultKeys);
			for (String key : resultKeys) {
				if (!reportedKeys.contains(key)) {
					int counter = 0;

					// This try catch is used to get the last value to know the
					// iteration count for iteration
					try {
						if (Launcher.dicConfig.get("FrameworkVariant").equals(
								"Cucumber")) {
							counter = Integer.parseInt(key.split("_")[2]);
							key = key.substring(0, key.lastIndexOf("_"));
						} else {
							counter = Integer.parseInt(key.split("_")[4]);
							key = key.substring(0, key.lastIndexOf("_"));
						}

					}

					catch (Exception ex) {
					}

					for (int i = 0; i <= counter; i++) {
						String s = "";
						if (i > 0) {
							s = key + "_" + i;
						} else {
							s = key;
						}
						reportedKeys.add(s);
						if (i == 0) {
							if (Iteration == 0) {
								// A new file starts its step counts and its iteration number
								// afresh.
								iFailStepCount = 0;
								iPassStepCount = 0;
								IterationWatch = 1;
								String[] TestCaseDetails = s.split("\\.")[3]
										.split("_");
								// Each case gets the folder report root + functionality (the part
								// after the second dot) + "/" + case ID, so
								// "x.y.Login.Name_TC01_1" is written under "Login/TC01".
								futil
										.createDirectory(
												(Launcher.dicProjectVar
														.get("report")
														+ s.split("\\.")[2] + "/" + TestCaseDetails[1]),
												false);
								ReportFilename = PrepReport(
										Launcher.dicProjectVar.get("report")
												+ s.split("\\.")[2] + "/" + TestCaseDetails[1],
										s);
								// Cucumber cases pass "1" as the iteration; others pass the third
								// underscore part of the case segment.
								if (Launcher.dicConfig.get("FrameworkVariant").equals(
										"Cucumber")) {
									NewHeader(
											TestCaseDetails[1],
											TestCaseDetails[0],
											Launcher.dicResult.get(s).get(
													"BrowserDetail"),"1");
								}
								else
								{
									NewHeader(
											TestCaseDetails[1],
											TestCaseDetails[0],
											Launcher.dicResult.get(s).get(
													"BrowserDetail"), TestCaseDetails[2]);
								}

								// The first suite key that equals the case key, or is followed by
								// "_" within it, decides the iteration count; when several match,
								// HashMap order decides which is first.
								for (String k : Launcher.dicTestSuite.keySet()) {
									if (!s.contains("(failed)") && (s.equalsIgnoreCase(k) || s.startsWith(k + "_"))) {
										String[] aIteration;
										if (Launcher.dicConfig.get("FrameworkVariant").equals(
										"Cucumber")) {
											aIteration = new String[] { "1", "1" };
										} else {
											aIteration = new String[] { "1", new CreateTestNGFile().HandleIteration(
											Launcher.dicTestSuite.get(k).get("Iteration")).size() + "" };
										}
										
										// The iterations run from "1" to the iteration count. For example, "1-3" or
										// "1,2,4" sets Iteration to 2, so the next two base keys
										// go into the same open file. Cucumber cases are treated
										// as "1-1", which gives 0. If no suite key matches, as for
										// a rerun's "(failed)" key, Iteration stays 0.
										if (Integer.parseInt(aIteration[1].trim())
												- Integer
														.parseInt(aIteration[0].trim()) != 0) {
											Iteration = Integer
													.parseInt(aIteration[1])
													- Integer
															.parseInt(aIteration[0]);
										}
										break;
									}
								}
							}

							else {
								// A later iteration reuses the open report. It resets the step
								// counts and numbering and starts a new step table instead of a
								// new file, and links to it.
								Launcher.dicResult.get(s).put("ReportUrl", "./" + ReportFilename.replace(Launcher.dicProjectVar.get("report"), ""));
								iFailStepCount = 0;
								iPassStepCount = 0;
								iStepCount = 1;
								IterationWatch = IterationWatch + 1;
								// With Iteration 2 after the first key, the second base key lowers
								// it to 1 and the third to 0, so EndReport closes the file after
								// the third iteration.
								Iteration = Iteration - 1;
								HTMLIteration();
							}
						}

						// Row data come from the base key for index 0 and from key_i for the rest.
						String strStepDesc = Launcher.dicResult.get(s).get(
								"strTestDescription");
						String strActualResult = Launcher.dicResult.get(s).get(
								"strActualResult");
						String strStatus = Launcher.dicResult.get(s).get(
								"strStatus");
						String Screenshot = Launcher.dicResult.get(s).get(
								"Screenshot1");
						HTMLReport(strStepDesc,
								strActualResult, strStatus, Screenshot);
					}
					// The summary row takes machine, start time, duration and end time from the
					// base key, and the file name opened for the case's first iteration.
					EndReport(Launcher.dicResult.get(key).get(
							"MachineName"), Launcher.dicResult.get(key).get(
							"TestStepStartTime"), Launcher.dicResult.get(key).get(
							"TotalExecutionTime"), ReportFilename, key,
							Launcher.dicResult.get(key).get("TestCaseEndTime"));
				}

			}
		} catch (Exception ex) {
			Logger.getLogger(Report.class).error(String.format("Error while writing the test case reports.\n %s", ex.getMessage()));
		}
	}

	/**
	 * Completes Launcher.dicSummaryReport for the summary report and then writes the report. Each
	 * case group gets its report link from Launcher.dicResult and its description from
	 * Launcher.dicTestSuite, and the group's base entry gets the pass, fail and sub-test counts
	 * and the summed time. An OverallResult entry then holds the run totals. With JiraIntegration
	 * set to yes, each entry's report is attached, and a failed entry can raise and link a defect.
	 */
	public void CreateSummaryReportData() throws FileNotFoundException, IOException {
				
		List<String> lstkey = new ArrayList<String>(Launcher.dicSummaryReport.keySet());
		List<String> lstIgnoreTC = new ArrayList<String>();
		// Reverse order puts "TC_2" before "TC_1" and "TC". count then rises to the highest suffix
		// present ("TC_10" sorts below "TC_9"). The base key then goes into lstIgnoreTC, so the
		// lower keys are skipped.
		Collections.sort(lstkey, Collections.reverseOrder());

		int TotalPassCount = 0;
		int TotalFailCount = 0;
		String strTotalSuiteTime = "00:00:00";
		GenericFunction addTime = new GenericFunction();
		String strReportUrl="";
		String systempath=System.getProperty("user.dir").replace("\\", "/")+"/"+Launcher.dicProjectVar.get("report");
		boolean isPass=false;
		try {
			for (String k : lstkey) {
				int count=0;
				if (k.trim().equalsIgnoreCase("OverallResult"))
				{	continue;					
				}
				try
				{
				// A numeric suffix marks a suffixed entry: "TC_2" gives count 2 and k "TC"; "TC"
				// alone, or a non-numeric suffix, fails the parse and keeps count 0.
				count=Integer.parseInt(k.substring(k.lastIndexOf("_")+1));
				}
				catch(NumberFormatException NFE)
				{
					
				}
				if(count!=0)
					k=k.substring(0, k.lastIndexOf("_"));				
				
				if(lstIgnoreTC.contains(k))
					continue;
				while(Launcher.dicSummaryReport.containsKey(k + "_" + (count + 1)))
					count++;
				lstIgnoreTC.add(k);
				for(int i = 0; i <= count; i++){
					String TCName;
					if(i==0){
						TCName=Launcher.dicSummaryReport.get(k).get("TestCaseName");
						String TCNameInTestSuite;
						if (Launcher.dicConfig.get("FrameworkVariant").equals(
						"Cucumber")) {
							TCNameInTestSuite=TCName;
						}
						else
						{
							// The suite is looked up by the name cut before its second underscore,
							// as in NewReport.
							TCNameInTestSuite=TCName.substring(0,TCName.indexOf("_",TCName.indexOf("_")+1));
						}
						strReportUrl=Launcher.dicResult.get(TCName).get("ReportUrl");
						Launcher.dicSummaryReport.get(k).put("ReportUrl",strReportUrl);
						Launcher.dicSummaryReport.get(k).put("TestDescrition",Launcher.dicTestSuite.get(TCNameInTestSuite).get("Description"));
						isPass=Launcher.dicSummaryReport.get(k).get("TestCaseStatus").equalsIgnoreCase("Pass");
						// Durations are added by GenericFunction.getAddedTime, starting from
						// "00:00:00".
						strTotalSuiteTime = addTime.getAddedTime(strTotalSuiteTime, Launcher.dicSummaryReport.get(k).get("TotalExecutionTime"));
					
					}
					else{
						TCName=Launcher.dicSummaryReport.get(k + "_" + i).get("TestCaseName");
						String TCNameInTestSuite;
						if (Launcher.dicConfig.get("FrameworkVariant").equals(
						"Cucumber")) {
							TCNameInTestSuite=TCName;
						}
						else
						{
							TCNameInTestSuite=TCName.substring(0,TCName.indexOf("_",TCName.indexOf("_")+1));
						}
						strReportUrl=Launcher.dicResult.get(TCName).get("ReportUrl");
						Launcher.dicSummaryReport.get(k + "_" + i).put("TestDescrition",Launcher.dicTestSuite.get(TCNameInTestSuite).get("Description"));
						Launcher.dicSummaryReport.get(k + "_" + i).put("ReportUrl",strReportUrl);
						isPass=Launcher.dicSummaryReport.get(k + "_" + i).get("TestCaseStatus").equalsIgnoreCase("Pass");
						strTotalSuiteTime = addTime.getAddedTime(strTotalSuiteTime, Launcher.dicSummaryReport.get(k+"_"+i).get("TotalExecutionTime"));
					
					}
					if (Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes"))
					{
						String execId=ZephyrUtil.getExecutionMap().get(ZephyrUtil.TestCycle+"~"+TCName.split("_")[1]);						
						ZephyrUtil.addAttachment(Launcher.dicResult.get(TCName).get("ScreenshotCombinedPath")+strReportUrl, execId, systempath);
						
						// A failed entry raises a defect only when JiraLogDefect is yes; the
						// defect gets the report attached and is linked to the execution.
						if (!isPass && Launcher.dicConfig.get("JiraLogDefect").equalsIgnoreCase("yes"))
						{
							String strTestSummary=ZephyrUtil.getTestSummary(execId);
							String strBugKey=ZephyrUtil.addIssue(Launcher.dicConfig.get("JiraProjectName"), "The functionality ("+strTestSummary+") failed.", "The functionality ("+strTestSummary+") failed during automation script replay. Please refer to attachments for more details.", Launcher.dicConfig.get("JiraDefectAssignee"));
							ZephyrUtil.addAttachmenttoBug(Launcher.dicResult.get(TCName).get("ScreenshotCombinedPath")+strReportUrl, strBugKey, systempath);
							ZephyrUtil.linkDefect(execId, strBugKey);	
							logger.info("Issue '"+strBugKey+"' has been raised for the failed test script '"+TCName.split("_")[1]+"' in Cycle '"+ZephyrUtil.TestCycle+"' and Project '"+Launcher.dicConfig.get("JiraProjectName")+"'. The issue has been linked to the failed test script in JIRA.");
						}
					}
					if (isPass)
					{
						TotalPassCount++;
					}
					else{
						TotalFailCount++;
					}
					
				}
				
				// The group's totals are kept on its base entry, which generateSummaryReport reads
				// to write TotalSubTestCount rows; the counters then restart for the next group.
				Launcher.dicSummaryReport.get(k).put("TotalPassCount",TotalPassCount + "" );
				Launcher.dicSummaryReport.get(k).put("TotalFailCount",TotalFailCount + "");
				Launcher.dicSummaryReport.get(k).put("TotalSubTestCount",(count + 1) + "");
				Launcher.dicSummaryReport.get(k).put("TotalSuiteExecutionTime",strTotalSuiteTime);
				TotalFailCount = 0;
				TotalPassCount = 0;
				strTotalSuiteTime = "00:00:00";
			}
			// lstIgnoreTC holds each group's base key once, so adding up their totals counts every
			// entry once.
			for (String key : lstIgnoreTC) {
				TotalPassCount = TotalPassCount + Integer.parseInt(Launcher.dicSummaryReport.get(key).get("TotalPassCount"));
				TotalFailCount = TotalFailCount + Integer.parseInt(Launcher.dicSummaryReport.get(key).get("TotalFailCount"));
				strTotalSuiteTime = addTime.getAddedTime(strTotalSuiteTime,Launcher.dicSummaryReport.get(key).get("TotalSuiteExecutionTime"));
					
			}
			HashMap<String, String> dicTemp = new HashMap<String, String>();
			dicTemp.put("TotalExecutionTCPass",	TotalPassCount + "");
			dicTemp.put("TotalExecutionTCFail",	TotalFailCount + "");
			dicTemp.put("TotalExecutionTestCase",(TotalFailCount + TotalPassCount) + "");

			// With several threads, case times overlap, so the run time is the span from
			// ProjectStartTime to ProjectEndTime; otherwise it is the summed case time. A
			// ThreadCount that is not a number throws and leaves TotalExecutionTime unset.
			if (Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("webdriver")
					|| Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("grid")) {
				try {
					if (Integer.parseInt(Launcher.dicConfig.get("ThreadCount")) > 1) {
						dicTemp.put("TotalExecutionTime", addTime
							.getTimeDiff(Launcher.dicConfig
								.get("ProjectStartTime"),
								Launcher.dicConfig.get("ProjectEndTime")));
					} else {
						dicTemp.put("TotalExecutionTime",strTotalSuiteTime);
					}
				} catch (Exception ex) {
				}
			} else {
				dicTemp.put("TotalExecutionTime", strTotalSuiteTime);
			}

			dicTemp.put("TotalExexcutionTCSkipped", "0");
			// OverallResult must be in place before generateSummaryReport, whose header and footer
			// read it.
			Launcher.dicSummaryReport.put("OverallResult", dicTemp);
	
			generateSummaryReport();
			
		} catch (Exception ex) {
			// An error skips generateSummaryReport and leaves only this log line.
			logger.error("Error while creating data for summary report");
		}
		
	}
	/**
	 * Writes the summary report from Launcher.dicSummaryReport: HTMLHeader first, then, for each
	 * base key, a section with TotalSubTestCount rows and its conclusion, then HTMLEnding. It
	 * relies on CreateSummaryReportData for TotalSubTestCount, the report links and OverallResult;
	 * any error ends it with a blank console line.
	 */
	public void generateSummaryReport ()
	{
		try{

		HTMLHeader();
		List<String> lstkey = new ArrayList<String>(Launcher.dicSummaryReport.keySet());
		List<String> ignorelst = new ArrayList<String>();
		Collections.sort(lstkey);

		for (String key : lstkey) {
			if (key.equals("OverallResult")) {
				continue;
			} else if (ignorelst.contains(key)) {
				continue;
			} else {
				HTMLFunctionality(key);
				for (int i = 0; i < Integer
						.parseInt(Launcher.dicSummaryReport.get(key)
								.get("TotalSubTestCount")); i++) {
					if (i == 0) {
						String TCName = Launcher.dicSummaryReport.get(key).get(
								"TestCaseName");
						// The row shows ID and name in swapped order from the case segment, so a
						// segment "Login_TC01_1" becomes "TC01_Login".
						TCName = TCName.split("\\.")[3];
						TCName = TCName.split("_")[1] + "_" + TCName.split("_")[0];
						HTMLFunctionalityTestCase(
								TCName,
								Launcher.dicSummaryReport.get(key).get("ReportUrl"),
									Launcher.dicSummaryReport.get(key).get("TestDescrition"),
									Launcher.dicSummaryReport.get(key).get("TestCaseStatus"),
									Launcher.dicSummaryReport.get(key).get("TotalExecutionTime"));
						// Ascending order visits suffixed keys after their base key. Every key of
						// the group goes into ignorelst, so no suffixed key is reported as a
						// functionality of its own.
						ignorelst.add(key);
						
					} else {
						String TCName = Launcher.dicSummaryReport.get(key + "_" + i).get(
								"TestCaseName");
						TCName = TCName.split("\\.")[3];
						TCName = TCName.split("_")[1] + "_" + TCName.split("_")[0];
						HTMLFunctionalityTestCase(
								TCName,
								Launcher.dicSummaryReport.get(key + "_" + i).get("ReportUrl"),
									Launcher.dicSummaryReport.get(key + "_" + i).get("TestDescrition"),
									Launcher.dicSummaryReport.get(key + "_" + i).get("TestCaseStatus"),
									Launcher.dicSummaryReport.get(key + "_" + i).get("TotalExecutionTime"));
						ignorelst.add(key+"_"+i);
						
					}
				}
				HTMLFunctionalityConclusion();
			}

		}
		HTMLEnding();

	}catch (Exception ex) {
		System.out.println("");
	}
		
	}
}
