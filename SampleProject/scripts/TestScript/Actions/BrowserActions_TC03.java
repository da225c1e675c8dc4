/*
 * Runs a sequence of browser checks on one sample page and reports each one as a step. Every check
 * builds a boolean from framework calls and passes it to step, which adds the inherited
 * ErrDescription to the actual text only when the check fails.
 */
package TestScript.Actions;

import org.openqa.selenium.Cookie;
import org.testng.annotations.Test;

import core.Action;

/** Sample script: title, URL, waits, script, cookies, drag and drop, window size, screenshot, back. */
public class BrowserActions_TC03 extends Action {

	void step(String description, boolean ok, String actual) {
		report.reportStep(description, ok ? actual : actual + " " + ErrDescription, ok ? "Pass" : "Fail");
	}

	@Test
	public void browserActions() {
		step("Open " + dicTestData.get("URL"), browser.launchApplication(dicTestData.get("URL")), "Opened");

		boolean ok = browser.VerifyTitle("Sample Actions") && browser.GetURL().equals(dicTestData.get("URL"));
		// The step passes only in Chrome; a matching title and URL alone are not enough.
		step("Title and URL", ok && browser.BrowserName().equals("chrome"), browser.GetURL() + " in " + browser.BrowserName());

		// The element is checked four ways in turn, and && stops at the first check that fails, so
		// the later waits are skipped.
		ok = Page("Actions").Element("Fading").Exist() && Page("Actions").Element("Fading").WaitForElement(5)
				&& Page("Actions").Element("Fading").WaitForElement(5, 1) && Page("Actions").Element("Fading").isVisible();
		step("Wait for the element and check it exists", ok, "Element shown");

		ok = Page("Actions").Element("Hide").Click()
				&& browser.WaitForInvisibility(browser.GetORProteries("Actions", "Fading", "xpath"), 5);
		// After the wait, the element must also no longer exist when checked again through Exist.
		step("Wait until the element becomes invisible", ok && !Page("Actions").Element("Fading").Exist(), "Element hidden");

		int count = browser.getAllElement("Actions", "Options").size();
		String title = browser.ExecuteJavaScript("return document.title");
		// The step expects exactly three Options elements and a script return equal to the page
		// title.
		step("Find all options; run a script", count == 3 && title.equals("Sample Actions"), count + " options, title " + title);

		browser.addCookie("flavour", "oat", "127.0.0.1", "/");
		String shown = Page("Actions").Element("Cookies").GetText();
		ok = shown.equals("flavour=oat");
		// Every cookie present must be named flavour; if there are no cookies, the loop leaves ok
		// as the text check set it.
		for (Cookie c : browser.getAllCookies())
			ok = ok && c.getName().equals("flavour");
		browser.deleteAllCookies();
		// deleteAllCookies runs before this check, so getAllCookies must be empty for the step to
		// pass.
		step("Add a cookie, then delete all", ok && browser.getAllCookies().isEmpty(), "Page saw: " + shown);

		browser.dragAndDrop(browser.GetORProteries("Actions", "Source", "xpath"), browser.GetORProteries("Actions", "Target", "xpath"));
		String dropped = Page("Actions").Element("Target").GetText();
		// The target's text is read before the refresh, and the refresh reloads the page, so the
		// second read shows only the result of the hold drag.
		ok = browser.Refresh();
		browser.dragAndDropWithHold(browser.GetORProteries("Actions", "Source", "xpath"), browser.GetORProteries("Actions", "Target", "xpath"));
		ok = ok && dropped.equals("Dropped") && Page("Actions").Element("Target").GetText().equals("Dropped");
		step("Drag and drop, then drag with hold", ok, "Target: " + dropped);

		browser.setWindowSize(1024, 768);
		// Only the width is compared; the height of 768 is not checked.
		ok = driver.manage().window().getSize().getWidth() == 1024;
		Page("Actions").Element("Target").TakeScreenShot();
		step("Set the window size; screenshot of the drop target", ok, "Window " + driver.manage().window().getSize());

		// Back must return to the URL opened in the first step, so the check needs URL and
		// WindowURL to differ.
		ok = browser.launchApplication(dicTestData.get("WindowURL")) && browser.Back() && browser.GetURL().equals(dicTestData.get("URL"));
		browser.WaitForSync(1);
		step("Open another page and go back", ok && browser.WaitForPageToLoad(5), browser.GetURL());
	}
}
