package core;

import static org.testng.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.testng.ITestNGListener;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

import Execution.Launcher;

/** Element and browser actions of core.Action in Chromium against the sample pages (one session). */
public class ActionTest {
	static final String APP = System.getProperty("webapp", "http://127.0.0.1:8088/");
	static final String CONTEXT = "TestScript.Regression.Actions.Test_TC09_1_chrome";
	Action a;

	@BeforeClass
	public void start() {
		Launcher.dicProjectVar.put("objectrepository", "SampleProject/ObjectRepository/");
		Launcher.dicProjectVar.put("Driver", "SampleProject/Driver/");
		Launcher.dicProjectVar.put("implicitWait", "1");
		Launcher.dicProjectVar.put("report", "target/action-test/");
		String[][] config = { { "intWait", "1" }, { "ObjectRepository", "OR" }, { "SeleniumVariant", "webdriver" },
				{ "DistributedExecution", "no" }, { "UseSameDriverSession", "no" } };
		for (String[] kv : config)
			Launcher.dicConfig.put(kv[0], kv[1]);
		BaseClass base = new BaseClass();
		base.launchBrowser("chrome");
		a = new Action();
		a.driver = base.getDriver();
		a.dicTestData = new HashMap<String, String>();
		a.browser = a.new Browser(CONTEXT);
	}

	@AfterClass(alwaysRun = true)
	public void stop() {
		if (a.driver != null)
			a.driver.quit();
	}

	@BeforeMethod
	public void open() {
		assertTrue(a.browser.launchApplication(APP + "actions.html"));
	}

	Action.Events el(String name) {
		return a.Page("Actions").Element(name);
	}

	@Test
	public void clicksAndTyping() {
		assertTrue(el("First").Type("Ann"));
		assertTrue(el("Last").Clear());
		assertEquals(el("Last").GetAttributeValue("value"), "");
		assertTrue(el("Last").Type("Lee"));
		assertTrue(el("Show").Click());
		assertEquals(el("Out").GetText(), "Hello Ann Lee");
		el("First").JsType("Jo", Keys.TAB);
		assertEquals(el("First").GetAttributeValue("value"), "Jo", "the key keeps the typed text");
		assertTrue(el("Show").JSClick());
		assertEquals(el("Out").GetText(), "Hello Jo Lee");
		assertTrue(el("Hover").MouseHover());
		assertEquals(el("Hover").GetText(), "Hovered");
		assertTrue(el("Agree").ClickCheckBox(5));
		assertFalse(el("Agree").isSelected());
		el("Show").highlightelement();
		assertEquals(el("Show").GetAttributeValue("style"), "");
	}

	@Test
	public void selectionAndDropDowns() {
		String[][] ways = { { "g", "byvalue", "Green" }, { "Red", "visibletext", "Red" }, { "2", "byindex", "Blue sky" },
				{ "Green", "partialtext", "Green" } };
		for (String[] w : ways) {
			assertTrue(el("Color").Select(w[0], w[1]));
			assertEquals(el("Color").GetSelectedOptions().get(0).getText(), w[2]);
		}
		assertEquals(el("Color").getAllDropdownOptions().size(), 3);
		assertTrue(el("Days").Select("mon", "byvalue") && el("Days").Select("Tuesday", "visibletext"));
		assertTrue(el("Days").Select("mon", "byvalue", true));
		assertEquals(el("Days").GetSelectedOptions().size(), 1);
		assertEquals(el("Days").GetSelectedOptions().get(0).getText(), "Tuesday");
		assertEquals(a.browser.getAllElement("Actions", "Options").size(), 3);
		assertTrue(el("Custom").Select("Pear", "visibletext"), "a custom drop-down: its option is clicked");
		assertEquals(el("Custom").GetText(), "Pear");
	}

	@Test
	public void waitsAndExistence() {
		assertTrue(el("Fading").Exist());
		assertTrue(el("Color").Exist() && el("First").WaitForElement(1), "css= and id= locators");
		assertTrue(el("Fading").WaitForElement(1));
		assertTrue(el("Fading").WaitForElement(2, 1));
		assertTrue(el("Fading").isVisible());
		assertTrue(el("Hide").Click());
		assertTrue(a.browser.WaitForInvisibility("//div[@id='fading']", 5));
		assertFalse(el("Fading").Exist());
		assertTrue(a.browser.WaitForPageToLoad(5));
		assertEquals(a.browser.GetORProteries("Actions", "Color", "xpath"), "css=#color");
		assertEquals(a.browser.BrowserName(), "chrome");
	}

	@Test
	public void framesWindowsAndAlerts() {
		assertTrue(el("Frame").SwitchToFrame());
		assertEquals(a.Page("Frame").Element("Inside").GetText(), "Inside the frame");
		assertTrue(a.browser.SwitchToDefaultContent());
		assertTrue(el("AlertButton").Click());
		assertEquals(a.browser.PerformActionOnAlert("accept"), "Hello alert");
		assertTrue(el("ConfirmButton").Click());
		assertEquals(a.browser.PerformActionOnAlert("dismiss"), "Sure?");
		assertEquals(el("Answer").GetText(), "Cancel");
		String first = a.browser.GetCurrentWindowHandle();
		assertTrue(el("OpenWindow").Click());
		ArrayList<String> tabs = a.browser.GetWindowTabs();
		assertEquals(tabs.size(), 2);
		assertTrue(a.browser.SelectWindowByObject("//p[@id='second']"));
		assertTrue(a.browser.VerifyTitle("Sample Window"));
		assertTrue(a.browser.Close());
		assertTrue(a.browser.SelectWindowByIndex(0, a.browser.GetWindowTabs()));
		assertEquals(a.browser.GetCurrentWindowHandle(), first);
		assertTrue(a.browser.OpenNewWindow(APP + "window.html"));
		assertTrue(a.browser.GetURL().endsWith("/window.html"));
		a.browser.Close();
		a.driver.switchTo().window(first);
	}

	@Test
	public void cookiesScriptDragAndScreenshots() {
		a.browser.addCookie("flavour", "oat", "127.0.0.1", "/");
		assertEquals(a.browser.getAllCookies().size(), 1);
		assertEquals(el("Cookies").GetText(), "flavour=oat");
		a.browser.deleteAllCookies();
		assertEquals(a.browser.getAllCookies().size(), 0);
		assertEquals(a.browser.ExecuteJavaScript("return document.title"), "Sample Actions");
		assertEquals(a.browser.ExecuteJavaScript("window.runs = (window.runs || 0) + 1; return runs"), "1", "runs once");
		a.browser.dragAndDrop("id=source", "id=target");
		assertEquals(el("Target").GetText(), "Dropped");
		assertTrue(a.browser.Refresh());
		a.browser.dragAndDropWithHold("id=source", "//div[@id='target']");
		assertEquals(el("Target").GetText(), "Dropped");
		a.browser.setWindowSize(900, 700);
		assertEquals(a.driver.manage().window().getSize().getWidth(), 900);
		Launcher.dicScreenshot.clear();
		el("Target").TakeScreenShot();
		a.browser.TakeScreenShot();
		assertEquals(Launcher.dicScreenshot.size(), 2);
		for (String shot : Launcher.dicScreenshot.values())
			assertTrue(new File("target/action-test/Actions/TC09/" + shot.substring(2)).isFile(), shot);
	}

	@Test
	public void locatorRules() {
		String[] found = { "css=#first", "xpath=//input[@id='first']", "id=first", "ID=first", "name=first", "tagname=input",
				"//input[@name='first']" };
		for (String locator : found) {
			WebElement e = a.generateWebElement(locator, "P", "E");
			assertEquals(e.getAttribute("id"), "first", locator);
			assertEquals(a.generateElements(locator).get(0).getAttribute("id"), "first", locator);
		}
		assertEquals(a.generateWebElement("linktext=Open window", "P", "E").getAttribute("id"), "open");
		for (String locator : new String[] { "first", "class=x", "id=nothing" })
			assertNull(a.generateWebElement(locator, "P", "E"), locator);
		assertNull(a.generateElements("class=x"));
		assertEquals(a.generateElements("id=nothing").size(), 0);
		Action.Events missing = a.Page("").Element("id=nothing");
		assertEquals(a.ErrDescription, "OBJECT 'id=nothing' is not found on PAGE ''");
		assertFalse(missing.Click());
		assertFalse(missing.Type("x"));
		assertFalse(missing.ClickCheckBox(1));
		assertEquals(missing.GetText(), "ErrorValue");
		assertFalse(a.Page("Actions").Element("Missing").WaitForElement(1));
	}

	@Test
	public void scriptIsNotRunWhenSetdriverFails() {
		XmlSuite suite = new XmlSuite();
		XmlTest test = new XmlTest(suite);
		test.setName("TestScript.Regression.Login.Unlisted_TC99_1_chrome");
		test.setXmlClasses(Arrays.asList(new XmlClass(TestScript.Login.HomeTitle_TC02.class)));
		TestNG testng = new TestNG();
		testng.setXmlSuites(Arrays.asList(suite));
		testng.setUseDefaultListeners(false);
		TestListenerAdapter results = new TestListenerAdapter();
		testng.addListener((ITestNGListener) results);
		testng.run();
		assertEquals(results.getConfigurationFailures().size(), 1, "no suite row: setdriver fails");
		assertEquals(results.getFailedTests().size(), 0, "the script's body did not run");
		assertEquals(results.getSkippedTests().size(), 1);
	}
}
