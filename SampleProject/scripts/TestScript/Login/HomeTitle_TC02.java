/*
 * Reports four steps in order: it opens the data row's URL, checks the title against the Title
 * column, checks that the URL ends in home.html, and logs out. No assertion is made, so a failed
 * step only shows in the report, and the Jira and TFS home page scripts inherit this test
 * unchanged.
 */
package TestScript.Login;

import org.testng.annotations.Test;

import core.Action;

/** Sample script: checks the home page's title and URL, then logs out. */
public class HomeTitle_TC02 extends Action {

	@Test
	public void homeTitle() {
		boolean ok = browser.launchApplication(dicTestData.get("URL"));
		report.reportStep("Open " + dicTestData.get("URL"), ok ? "Opened" : ErrDescription, ok ? "Pass" : "Fail");

		ok = browser.VerifyTitle(dicTestData.get("Title"));
		report.reportStep("Title holds " + dicTestData.get("Title"), ok ? "Title matches" : "Title differs", ok ? "Pass" : "Fail");

		ok = browser.GetURL().endsWith("home.html");
		report.reportStep("URL is the home page", browser.GetURL(), ok ? "Pass" : "Fail");

		ok = Page("Home").Element("Logout").Click() && browser.VerifyTitle("Sample Login");
		report.reportStep("Log out returns to the login page", ok ? "Login page shown" : ErrDescription, ok ? "Pass" : "Fail");
	}
}
