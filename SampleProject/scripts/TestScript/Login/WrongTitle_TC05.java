package TestScript.Login;

import org.testng.annotations.Test;

import core.Action;
import util.ExcelRead;

/** Sample script with a failing step (the title differs); stores the title it checked in CommonValues. */
public class WrongTitle_TC05 extends Action {

	@Test
	public void wrongTitle() {
		boolean ok = browser.launchApplication();
		report.reportStep("Open the sample application", ok ? "Login page opened" : ErrDescription, ok ? "Pass" : "Fail");

		ok = browser.VerifyTitle(dicTestData.get("Title"));
		report.reportStep("Title holds " + dicTestData.get("Title"), ok ? "Title matches" : "Title differs", ok ? "Pass" : "Fail");

		ok = new ExcelRead().UpdateExcel("keypair", "LastTitleChecked", dicTestData.get("Title"));
		report.reportStep("Store LastTitleChecked in CommonValues", ok ? "Stored" : "Not stored", ok ? "Pass" : "Fail");
	}
}
