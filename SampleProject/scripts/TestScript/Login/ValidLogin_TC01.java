/*
 * Logs in with the UserName and Password columns and reports four steps; the last step passes the
 * expected user name as the report's fourth argument. No assertion is made, so failures show only
 * in the report, and the Jira and TFS login scripts inherit this test unchanged.
 */
package TestScript.Login;

import org.testng.annotations.Test;

import core.Action;

/** Sample script: logs in with the iteration's row of sheet Login of the master test data. */
public class ValidLogin_TC01 extends Action {

	@Test
	public void validLogin() {
		boolean ok = browser.launchApplication();
		report.reportStep("Open the sample application", ok ? "Login page opened" : ErrDescription, ok ? "Pass" : "Fail");

		ok = Page("Login").Element("UserName").Type(dicTestData.get("UserName"))
				&& Page("Login").Element("Password").Type(dicTestData.get("Password"));
		report.reportStep("Type user name " + dicTestData.get("UserName") + " and password", ok ? "Typed" : ErrDescription, ok ? "Pass" : "Fail");

		ok = Page("Login").Element("LoginButton").Click() && browser.WaitForPageToLoad(10);
		report.reportStep("Click Log in", ok ? "Clicked" : ErrDescription, ok ? "Pass" : "Fail");

		String user = Page("Home").Element("User").GetText();
		ok = user.equals(dicTestData.get("UserName"));
		report.reportStep("Home page greets the user", "Shown: " + user, ok ? "Pass" : "Fail", dicTestData.get("UserName"));
	}
}
