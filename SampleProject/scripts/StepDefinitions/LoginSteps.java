/*
 * Cucumber step definitions for the login scenario: a setup hook prepares the driver, report and
 * data row, then the Given, When and Then steps open the page, log in and check the greeting, each
 * writing a step to the shared report.
 */
package StepDefinitions;

import org.testng.Assert;

import core.Action;
import core.CucumberHooks;
import cucumber.api.Scenario;
import cucumber.api.java.Before;
import cucumber.api.java.en.Given;
import cucumber.api.java.en.Then;
import cucumber.api.java.en.When;
import reporting.Report;
import util.ExcelRead;

/** Sample step definitions: the scenario's driver and report, the first data row of its suite key in the master test data. */
public class LoginSteps extends Action {

	/**
	 * Order 1 makes this hook run after CucumberHooks.startScenario, which has order 0 and pools
	 * the scenario's driver under the scenario name.
	 */
	@Before(order = 1)
	public void setUp(Scenario scenario) {
		setDriverForCucumber(scenario.getName());
		// For a scenario named "Valid login (TCID=Login_TC01)", suiteKey returns Login_TC01, so
		// the data row read below is Login_TC01_1.
		String key = CucumberHooks.suiteKey(scenario.getName());
		report = new Report(browser, key);
		dicTestData = new ExcelRead().exlReadMatserTestData(key + "_1");
	}

	@Given("^the login page is open$")
	public void loginPageOpen() {
		boolean ok = browser.launchApplication();
		report.reportStep("Open the sample application", ok ? "Login page opened" : ErrDescription, ok ? "Pass" : "Fail");
	}

	@When("^the user logs in with the test data row$")
	public void logIn() {
		// The && chain stops at the first action that fails, so a failed Type skips the click and
		// the page wait.
		boolean ok = Page("Login").Element("UserName").Type(dicTestData.get("UserName"))
				&& Page("Login").Element("Password").Type(dicTestData.get("Password"))
				&& Page("Login").Element("LoginButton").Click() && browser.WaitForPageToLoad(10);
		report.reportStep("Log in as " + dicTestData.get("UserName"), ok ? "Logged in" : ErrDescription, ok ? "Pass" : "Fail");
	}

	@Then("^the home page greets the user$")
	public void homeGreets() {
		String user = Page("Home").Element("User").GetText();
		boolean ok = user.equals(dicTestData.get("UserName"));
		report.reportStep("Home page greets the user", "Shown: " + user, ok ? "Pass" : "Fail", dicTestData.get("UserName"));
		Assert.assertTrue(ok, "greeting");
	}
}
