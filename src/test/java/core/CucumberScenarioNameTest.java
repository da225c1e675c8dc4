package core;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.openqa.selenium.WebDriver;
import org.testng.annotations.Test;

import Execution.Launcher;

/** A scenario named "... (TCID=<suite key>)" finds its pooled driver by name and its suite key after "TCID=". */
public class CucumberScenarioNameTest {

	@Test
	public void scenarioNameGivesDriverAndSuiteKey() {
		String scenario = "Valid login (TCID=TestScript.CucumberSuite.Login.ValidLogin_TC01)";
		WebDriver driver = (WebDriver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebDriver.class }, (p, m, a) -> null);
		Launcher.dicConfig = new HashMap<String, String>();
		Launcher.dicConfig.put("intWait", "1");
		Launcher.dicCucumberDriverPool.put(scenario, driver);

		Action action = new Action();
		action.setDriverForCucumber(scenario);

		assertSame(action.driver, driver);
		assertEquals(action.browser.testcontext, "TestScript.CucumberSuite.Login.ValidLogin_TC01");
		assertEquals(CucumberHooks.suiteKey(scenario), action.browser.testcontext);
	}
}
