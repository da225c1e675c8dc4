/*
 * With FrameworkVariant set to Cucumber, TestNGFile writes a single testng.xml into the TestNG
 * folder; this test builds only the static maps that call needs, runs it and parses the file back.
 * It checks the thread count and browser taken from dicConfig. It also checks that each iteration
 * of each suite key becomes one test element, named after the script part before _TC plus the
 * iteration, with a class of CucumberRunner plus the script name.
 */
package util;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.testng.annotations.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import Execution.Launcher;

/** With FrameworkVariant = Cucumber one testng.xml names a runner CucumberRunner.<name>_<id> per suite key and iteration. */
public class CucumberTestNGFileTest {

	/**
	 * A suite row holding only its iteration spec.
	 */
	private static HashMap<String, String> row(String iteration) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("Iteration", iteration);
		return row;
	}

	@Test
	public void runnerAndTestNamesFromSuiteKeysAndIterations() throws Exception {
		File dir = Files.createTempDirectory("cucumber-testng").toFile();
		// Launcher's maps are replaced outright, so only the keys set here exist.
		Launcher.dicProjectVar = new HashMap<String, String>();
		Launcher.dicProjectVar.put("TestNG", dir.getPath() + "/");
		Launcher.dicProjectVar.put("templatedir", "src/main/resources/templates/");
		Launcher.dicConfig = new HashMap<String, String>();
		for (String[] kv : new String[][] { { "FrameworkVariant", "Cucumber" }, { "SeleniumVariant", "webdriver" },
				{ "ThreadCount", "2" }, { "strBrowserType", "chrome" }, { "JiraIntegration", "no" } })
			Launcher.dicConfig.put(kv[0], kv[1]);
		HashMap<String, HashMap<String, String>> suite = new HashMap<String, HashMap<String, String>>();
		suite.put("TestScript.CucumberSuite.Login.ValidLogin_TC01", row("1-2"));
		suite.put("TestScript.CucumberSuite.Home.HomeTitle_TC02", row("3"));
		// The order of the tests comes from OrderedTC, since the suite HashMap has no order of its
		// own.
		Launcher.OrderedTC = new ArrayList<String>(Arrays.asList("TestScript.CucumberSuite.Login.ValidLogin_TC01",
				"TestScript.CucumberSuite.Home.HomeTitle_TC02"));

		new CreateTestNGFile().TestNGFile(Launcher.dicConfig, suite, false);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keeps the parser from loading the DTD named in testng.xml.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element xml = factory.newDocumentBuilder().parse(new File(dir, "testng.xml")).getDocumentElement();
		assertEquals(xml.getAttribute("thread-count"), "2");
		assertEquals(((Element) xml.getElementsByTagName("parameter").item(0)).getAttribute("value"), "chrome");
		List<String> tests = new ArrayList<String>();
		NodeList nodes = xml.getElementsByTagName("test");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element t = (Element) nodes.item(i);
			tests.add(t.getAttribute("name") + " "
					+ ((Element) t.getElementsByTagName("class").item(0)).getAttribute("name"));
		}
		// "1-2" gives ValidLogin1 and ValidLogin2, both run by the same runner class, while "3"
		// gives HomeTitle3.
		assertEquals(tests, Arrays.asList("ValidLogin1 CucumberRunner.ValidLogin_TC01",
				"ValidLogin2 CucumberRunner.ValidLogin_TC01", "HomeTitle3 CucumberRunner.HomeTitle_TC02"));
	}
}
