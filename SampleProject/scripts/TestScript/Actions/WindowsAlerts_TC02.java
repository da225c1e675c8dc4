/*
 * Moves between a frame, two dialogs and several windows, checking each switch. Every step
 * switches back afterwards, so the next step starts on the main content of the first window.
 */
package TestScript.Actions;

import org.testng.annotations.Test;

import core.Action;

/** Sample script: frame, alert, confirm and windows on the sample actions page. */
public class WindowsAlerts_TC02 extends Action {

	void step(String description, boolean ok, String actual) {
		report.reportStep(description, ok ? actual : actual + " " + ErrDescription, ok ? "Pass" : "Fail");
	}

	@Test
	public void windowsAlerts() {
		step("Open " + dicTestData.get("URL"), browser.launchApplication(dicTestData.get("URL")), "Opened");

		// The frame's elements are looked up on page Frame only after the switch, and the text is
		// read before switching back to the default content.
		boolean ok = Page("Actions").Element("Frame").SwitchToFrame() && Page("Frame").Element("Note").Type("in the frame");
		String out = Page("Frame").Element("Inside").GetText();
		ok = ok && browser.SwitchToDefaultContent() && out.equals("Inside the frame");
		step("Type in the frame and switch back", ok, out);

		ok = Page("Actions").Element("AlertButton").Click();
		// PerformActionOnAlert returns the dialog's text, and each step compares that text.
		out = browser.PerformActionOnAlert("accept");
		step("Accept the alert", ok && out.equals("Hello alert"), "Alert said: " + out);

		ok = Page("Actions").Element("ConfirmButton").Click();
		out = browser.PerformActionOnAlert("dismiss");
		ok = ok && out.equals("Sure?") && Page("Actions").Element("Answer").GetText().equals("Cancel");
		step("Dismiss the confirm", ok, "Confirm said: " + out);

		// The first window's handle is kept so the return to it can be verified after the second
		// window closes.
		String first = browser.GetCurrentWindowHandle();
		ok = Page("Actions").Element("OpenWindow").Click() && browser.GetWindowTabs().size() == 2;
		ok = ok && browser.SelectWindowByObject(browser.GetORProteries("Window", "Second", "xpath")) && browser.VerifyTitle("Sample Window");
		step("Link opens a second window; select it by its object", ok, "Title: " + browser.ExecuteJavaScript("return document.title"));

		ok = browser.Close() && browser.SelectWindowByIndex(0, browser.GetWindowTabs()) && browser.GetCurrentWindowHandle().equals(first);
		step("Close it and select the first window by index", ok, "Title: " + browser.ExecuteJavaScript("return document.title"));

		ok = browser.OpenNewWindow(dicTestData.get("WindowURL")) && browser.GetURL().equals(dicTestData.get("WindowURL"));
		out = browser.GetURL();
		// ok from the URL check is placed last so that Close and the return to window 0 still run
		// when that check failed.
		ok = browser.Close() && browser.SelectWindowByIndex(0, browser.GetWindowTabs()) && ok;
		step("Open a new window on " + dicTestData.get("WindowURL") + ", close it", ok, out);
	}
}
