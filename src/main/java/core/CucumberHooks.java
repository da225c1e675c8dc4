package core;

import Execution.Launcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.openqa.selenium.WebDriver;

import cucumber.api.Scenario;
import cucumber.api.java.After;
import cucumber.api.java.Before;
import util.GenericFunction;

/**
 * Scenario hooks of the Cucumber variant (FrameworkVariant = Cucumber), named as glue ("core") by a
 * project's runner: what Action.setdriver and Action.Quit do for a TestNG test. A scenario's name
 * carries "(TCID=<suite key>)"; its results are kept in Launcher.dicResult under that suite key.
 */
public class CucumberHooks {
	private Logger logger = Logger.getLogger(CucumberHooks.class);

	/** The suite key in a scenario name: the text after "TCID=", the last character dropped. */
	public static String suiteKey(String scenarioName) {
		return scenarioName.substring(scenarioName.indexOf("TCID=") + 5, scenarioName.length() - 1);
	}

	@Before(order = 0)
	public void startScenario(Scenario scenario) {
		try {
			HashMap<String, String> time = new HashMap<String, String>();
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
			time.put("StartdateTime", dateFormat.format(new Date()));
			String browser = Launcher.dicConfig.get("strBrowserType").split(",")[0];
			BaseClass base = new BaseClass();
			base.launchBrowser(browser);
			Launcher.dicCucumberDriverPool.put(scenario.getName(), base.getDriver());
			time.put("BrowserDetail", browser.toUpperCase() + " " + new GenericFunction().getVersion(base.getDriver(), false));
			Launcher.dicResult.put(suiteKey(scenario.getName()), time);
		} catch (Exception ex) {
			logger.error(String.format("Error while starting scenario %s /n%s", scenario.getName(), ex.getMessage()));
		}
	}

	@After(order = 0)
	public void endScenario(Scenario scenario) {
		String key = suiteKey(scenario.getName());
		WebDriver driver = Launcher.dicCucumberDriverPool.remove(scenario.getName());
		try {
			Launcher.dicResult.get(key).put("TestCaseEndTime",
					new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()));
			if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes"))
				new GenericFunction().manageDriverPool(driver);
			else
				driver.quit();
			new GenericFunction().getRawDataForReport(key);
		} catch (Exception ex) {
			logger.error(String.format("Error while ending scenario %s /n%s", scenario.getName(), ex.getMessage()));
		}
	}
}
