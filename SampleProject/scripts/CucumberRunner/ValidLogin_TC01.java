package CucumberRunner;

import cucumber.api.CucumberOptions;
import cucumber.api.testng.AbstractTestNGCucumberTests;

/** Sample runner of the Cucumber variant: its feature, with the framework's hooks (core) and the step definitions as glue. */
@CucumberOptions(features = "Features/ValidLogin_TC01.feature", glue = { "core", "StepDefinitions" })
public class ValidLogin_TC01 extends AbstractTestNGCucumberTests {
}
