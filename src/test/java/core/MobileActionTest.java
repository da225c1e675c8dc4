package core;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import org.openqa.selenium.By;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import Execution.Launcher;

/** MobileAction against the Appium stand-in on port 4724 showing the sample app screen. */
public class MobileActionTest {
	static final File COMMANDS = new File("target/mobile-action-commands.log");
	Process appium;

	@BeforeClass
	public void start() throws Exception {
		COMMANDS.delete();
		appium = new ProcessBuilder("node", "stubs/appium.js", "--port", "4724", "--address", "127.0.0.1", "--log", COMMANDS.getPath())
				.inheritIO().start();
		for (int i = 0; i < 50; i++)
			try (Socket s = new Socket("127.0.0.1", 4724)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		Launcher.dicConfig.put("intWait", "1");
		Launcher.dicConfig.put("ObjectRepository", "OR");
		Launcher.dicProjectVar.put("objectrepository", "SampleProject/ObjectRepository/");
	}

	@AfterClass(alwaysRun = true)
	public void stop() throws Exception {
		appium.destroy();
		appium.waitFor();
	}

	/** A MobileAction on a new session, set up the way a Cucumber run sets it. */
	MobileAction session(String variant) throws Exception {
		Launcher.dicConfig.put("SeleniumVariant", variant);
		DesiredCapabilities caps = new DesiredCapabilities();
		caps.setCapability("platformName", variant.equals("ios") ? "iOS" : "Android");
		caps.setCapability("app", new File("SampleProject/App/SampleApp.xml").getAbsolutePath());
		caps.setCapability("appPackage", "com.sample.notes");
		URL url = new URL("http://127.0.0.1:4724/wd/hub");
		WebDriver driver = variant.equals("ios") ? new IOSDriver<MobileElement>(url, caps) : new AndroidDriver<MobileElement>(url, caps);
		Launcher.dicCucumberDriverPool.put("Notes (TCID=TC01)", driver);
		MobileAction action = new MobileAction();
		action.setDriverForCucumber("Notes (TCID=TC01)");
		action.dicTestData = new HashMap<String, String>();
		return action;
	}

	@Test
	public void locatorForms() throws Exception {
		MobileAction a = session("android");
		String[][] found = { { "id=note", "" }, { "name=Note", "" }, { "classname=android.widget.CheckBox", "Remember" },
				{ "tagname=android.widget.Button", "Save" }, { "linktext=Delete", "Delete" }, { "xpath=//*[@text='Save']", "Save" },
				{ "//android.widget.TextView", "Sample Notes" }, { "ID=title", "Sample Notes" } };
		for (String[] f : found)
			assertEquals(a.generateMobileElement(f[0], "p", "e").getText(), f[1], f[0]);
		for (String missing : new String[] { "css=#note", "title", "text=Save", "id=more" })
			assertNull(a.generateMobileElement(missing, "p", "e"), missing);
		assertEquals(a.generateElements("tagname=android.widget.Button").size(), 2);
		assertEquals(a.generateElements("classname=android.widget.Button").size(), 2);
	}

	@Test
	public void elementNotFound() throws Exception {
		MobileAction a = session("android");
		MobileAction.MobEvents more = a.MobPage("NotesApp").MobElement("MoreNotes");
		assertEquals(a.ErrDescription, "OBJECT 'MoreNotes' is not found on PAGE 'NotesApp'");
		assertEquals(a.dicTestData.get("Locator"), "id=more");
		assertFalse(more.Click());
		assertNull(more.GetText());
		assertEquals(more.GetAttribute("text"), "");
		assertFalse(more.WaitForElement(1));
		a.MobPage("NotesApp").MobElement("Title");
		assertNull(a.ErrDescription);
	}

	@Test
	public void swipeCoordinatesPerDirection() throws Exception {
		// 1080x1920 screen: down/up move the content by 1536 - 384, left/right by 756 - 324
		for (String variant : new String[] { "android", "ios" }) {
			MobileAction a = session(variant);
			MobileElement title = a.MobPage("").MobElement("id=title").melement;
			a.mbrowser.SetContext("webview");
			String[][] moves = { { "down", "40,-1092" }, { "up", "40,60" }, { "left", "-392,60" }, { "right", "40,60" } };
			for (String[] m : moves) {
				assertEquals(a.MobPage("").MobElement("id=title").Scroll(m[0], 1), !m[0].equals("down"), "title still on screen");
				assertTrue(a.mbrowser.GetContext().startsWith("WEBVIEW"), "context set back");
				a.mbrowser.SetContext("NATIVE_APP");
				Point p = title.getLocation();
				assertEquals(p.x + "," + p.y, m[1], variant + " " + m[0]);
				a.mbrowser.SetContext("webview");
			}
		}
	}

	@Test
	public void contextChoice() throws Exception {
		MobileAction a = session("ios");
		assertEquals(a.mbrowser.GetContextHandles().toString(), "[NATIVE_APP, WEBVIEW_1]");
		assertTrue(a.mbrowser.SetContext("WebView"));
		assertEquals(a.mbrowser.GetContext(), "WEBVIEW_1");
		assertFalse(a.mbrowser.SetContext("CHROMIUM"));
		assertEquals(a.mbrowser.GetContext(), "WEBVIEW_1");
		assertTrue(a.mbrowser.SetContext("native"));
		assertEquals(a.mbrowser.GetContext(), "NATIVE_APP");
	}

	@Test
	public void mobEventsActions() throws Exception {
		MobileAction a = session("android");
		MobileAction.MobEvents note = a.MobPage("NotesApp").MobElement("Note");
		assertTrue(note.Type("abc") && note.IsEnabled() && note.IsDisplayed(1));
		assertEquals(note.GetText(), "abc");
		assertTrue(note.Clear());
		assertEquals(note.GetText(), "");
		MobileAction.MobEvents remember = a.MobPage("NotesApp").MobElement("Remember");
		assertTrue(remember.ActionClick() && remember.IsSelected());
		assertTrue(remember.Slide(10, 10) && !remember.IsSelected());
		assertEquals(remember.GetElementSize().toString(), "(500, 100)");
		assertFalse(a.MobPage("NotesApp").MobElement("Delete").IsEnabled());
		a.mbrowser.SetContext("webview");
		MobileAction.MobEvents search = a.MobPage("HelpWeb").MobElement("Search");
		assertTrue(search.JsClick() && search.Type("tips"));
		assertEquals(search.GetAttribute("value"), "tips");
		assertTrue(a.MobPage("HelpWeb").MobElement("Tips").SwitchToFrame());
		assertEquals(a.MobPage("HelpWeb").MobElement("Tip").GetText(), "Swipe for more notes");
		assertNull(a.MobPage("HelpWeb").MobElement("Heading").GetText(), "outside the frame");
	}

	@Test
	public void mobBrowserActions() throws Exception {
		MobileAction a = session("android");
		MobileAction.MobBrowser b = a.mbrowser;
		assertEquals(b.CurrentWindowHandle(), "NATIVE_APP");
		assertTrue(b.WaitForElement(By.id("save"), 1));
		assertFalse(b.WaitForElement(By.id("more"), 1));
		assertEquals(b.PerformActionOnAlert("accept"), "Exception while switching to alert box.");
		a.MobPage("NotesApp").MobElement("Save").Click();
		assertEquals(b.PerformActionOnAlert("dismiss"), "Note saved");
		assertFalse(b.hideKeyboard(), "no keyboard shown");
		a.MobPage("NotesApp").MobElement("Note").Click();
		assertTrue(b.hideKeyboard());
		assertTrue(b.SetContext("webview") && b.WaitForPageToLoad(1));
		assertEquals(b.GetCurrentUrl(), "file:///android_asset/help.html");
		assertTrue(a.MobPage("HelpWeb").MobElement("Heading").Select("FAQ", "visibletext"), "not a select: the text is clicked");
		assertEquals(b.GetCurrentUrl(), "file:///android_asset/faq.html");
		assertTrue(b.NavigateToUrl("file:///android_asset/faq.html"));
		assertEquals(b.GetCurrentUrl(), "file:///android_asset/faq.html");
		int scripts = StringUtils.countMatches(FileUtils.readFileToString(COMMANDS, "UTF-8"), "/execute");
		assertTrue(b.ExecuteJavaScript("return navigator.userAgent;").contains("Android"));
		assertEquals(StringUtils.countMatches(FileUtils.readFileToString(COMMANDS, "UTF-8"), "/execute"), scripts + 1, "the script runs once");
		assertEquals(b.ExecuteJavaScript("return 1;"), "Error");
		a.MobPage("HelpWeb").MobElement("Tips").SwitchToFrame();
		assertTrue(b.SwitchToParentFrame());
		assertEquals(a.MobPage("HelpWeb").MobElement("Heading").GetText(), "Help");
	}
}
