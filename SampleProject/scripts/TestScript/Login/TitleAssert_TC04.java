package TestScript.Login;

import org.testng.Assert;
import org.testng.annotations.Test;

import core.Action;

/**
 * Sample script that fails in TestNG: its assertion expects the home page's title on the login
 * page, so the start runs it a second time from TestNG's failed-suite file.
 */
public class TitleAssert_TC04 extends Action {

	@Test
	public void titleAssert() {
		boolean ok = browser.launchApplication();
		report.reportStep("Open the sample application", ok ? "Login page opened" : ErrDescription, ok ? "Pass" : "Fail");
		ok = browser.VerifyTitle(dicTestData.get("Title"));
		report.reportStep("Title is " + dicTestData.get("Title"), "Title: " + driver.getTitle(), ok ? "Pass" : "Fail");
		Assert.assertTrue(ok, "title of the opened page");
	}
}
