# Suite row TC01 ValidLogin of TestData/TestSuite/CucumberSuite.xlsx, run by CucumberRunner.ValidLogin_TC01
Feature: Log in to the sample application

  Scenario: Valid login with the test data row (TCID=TestScript.CucumberSuite.Login.ValidLogin_TC01)
    Given the login page is open
    When the user logs in with the test data row
    Then the home page greets the user
