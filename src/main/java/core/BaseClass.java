/*
 * Starts or reuses a desktop browser, Android or iOS driver for a TestNG test, then loads that
 * test's data row from the master test-data workbook. LaunchBrowser derives names from the current
 * XML test name, calls launchBrowser and then getTestData. launchBrowser branches on the
 * SeleniumVariant config value (webdriver, android, ios); when UseSameDriverSession is yes it
 * first tries to claim a pooled driver from Launcher.dicDriver, otherwise it builds a new one and
 * registers it in that pool. All configuration and the pool live in Launcher's static maps, and
 * the Appium service in Launcher.service, so every instance shares them.
 */
package core;

import Execution.Launcher;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.service.local.AppiumDriverLocalService;
import io.appium.java_client.service.local.AppiumServiceBuilder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.ITestContext;
import org.testng.annotations.Optional;
import org.testng.annotations.Parameters;

import util.ExcelRead;
import util.GenericFunction;

public class BaseClass {
	private Logger logger = Logger.getLogger(BaseClass.class);
	private WebDriver driver;
	/**
	 * Test data for the current test, filled by getTestData; stays null until that method has run
	 * past its name trimming.
	 */
	private HashMap<String, String> dicTestData;

	public WebDriver getDriver() {
		return driver;
	}

	public HashMap<String, String> getDicTestData() {
		return dicTestData;
	}

	/**
	 * TestNG entry point: the optional Browser parameter comes from the suite XML, and the test
	 * context supplies the test name used for both the suite lookup and the data lookup.
	 */
	@Parameters({ "Browser" })
	public void LaunchBrowser(@Optional String browser, ITestContext testContext) {

		String key = testContext.getCurrentXmlTest().getName();
		// Two trims drop the last two underscore segments, e.g. "Login_TC01_1" becomes
		// "Login_TC01" and then "Login"; a name with fewer than two underscores makes lastIndexOf
		// return -1 and substring throw.
		key = key.substring(0, key.lastIndexOf("_"));
		key = key.substring(0, key.lastIndexOf("_"));
		// Copying requires the suite key to exist, since the HashMap copy constructor throws
		// NullPointerException on a null map.
		HashMap<String, String> dic = new HashMap<String, String>(Launcher.dicTestSuite.get(key));
		dic.put("Browser", browser);

		launchBrowser(browser);
		// The "(failed)" marker that TestNG adds to rerun tests is stripped so the rerun finds the
		// same data row as the first run.
		getTestData(testContext.getCurrentXmlTest().getName().replace("(failed)", ""), browser);

	}

	/**
	 * Sets the driver field, reusing a pooled driver when allowed, and registers any new driver in
	 * Launcher.dicDriver; the field is only assigned while it is null, so a second call on the
	 * same instance keeps the first driver.
	 */
	public void launchBrowser(String browser) {
		GenericFunction genericFunction = new GenericFunction();
		ExcelRead excel = new ExcelRead();
		HashMap<String, String> dicMachineIPs = null;
		// The Hub address is read from the MachineIPs sheet only in distributed mode; elsewhere
		// the map stays null.
		if (Launcher.dicConfig.get("DistributedExecution").toLowerCase().contains("yes"))
			dicMachineIPs = excel.exlDictionary("Config/Config.xlsx", "MachineIPs", 1, 2);
		// Iterating over a snapshot lets the loops below remove and add Launcher.dicDriver entries
		// without a ConcurrentModificationException.
		HashMap<String, WebDriver> driverpool = new HashMap<String, WebDriver>(Launcher.dicDriver);
		if (Launcher.dicConfig.get("SeleniumVariant").toLowerCase().equals("webdriver")) {
			/**
			 * Selenium Webdriver
			 */
			try {
				// Lowercased so the startsWith match against pool keys and the name checks below
				// ignore case.
				browser = browser.toLowerCase();
				// The break leaves the search once one "NotUsed" entry is claimed,
				// so each call takes at most one pooled driver.
				if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
					// search in pool existing object with same owner name.
					for (String key : driverpool.keySet()) {
						// A key such as "chrome_NotUsed42" matches browser "chrome" and is
						// re-stored as "chrome_Used42", so the same driver cannot be claimed
						// twice.
						if (key.startsWith(browser) && key.contains("NotUsed")) {
							driver = Launcher.dicDriver.get(key);
							Launcher.dicDriver.remove(key);
							Launcher.dicDriver.put(key.replace("NotUsed", "Used"), driver);
							break;
						}
					}
				}

				if (driver == null) { // no pooled driver found, create a new one
					if (browser.equalsIgnoreCase("chrome")) {
						// The driver executable path is the Driver project variable followed by
						// the executable name, so that variable must end with a path separator.
						System.setProperty("webdriver.chrome.driver",
								(Launcher.dicProjectVar.get("Driver") + "chromedriver.exe"));
						DesiredCapabilities capabilities = DesiredCapabilities.chrome();
						ChromeOptions options = new ChromeOptions();
						options.addArguments(Arrays.asList("--disable-extensions", "disable-infobars"));
						options.addArguments("--start-maximized");

						Map<String, Object> prefs = new HashMap<String, Object>();
						// Turns off Chrome's credential service so password-save prompts do not
						// cover the page.
						prefs.put("credentials_enable_service", false);
						options.setExperimentalOption("prefs", prefs);
						options.setExperimentalOption("excludeSwitches",
								Arrays.asList("test-type", "ignore-certificate-errors"));
						capabilities.setCapability("chromeOptions", options);
						// In distributed mode the session runs on the Selenium Grid hub at the Hub
						// host, port 4444, path /wd/hub, instead of a local browser.
						if (Launcher.dicConfig.get("DistributedExecution").equalsIgnoreCase("yes"))
							driver = new RemoteWebDriver(
									new URL("http://" + dicMachineIPs.get("Hub") + ":4444/wd/hub"), capabilities);
						else
							driver = new ChromeDriver(capabilities);

					} else if (browser.equalsIgnoreCase("firefox")) {
						// Firefox driver logging is switched off before the options are merged
						// into the capabilities.
						FirefoxOptions opts = new FirefoxOptions().setLogLevel(Level.OFF);
						System.setProperty("webdriver.gecko.driver",
								(Launcher.dicProjectVar.get("Driver") + "geckodriver.exe"));

						DesiredCapabilities capabilities = opts.addTo(DesiredCapabilities.firefox());

						// Marionette selects the geckodriver protocol that the gecko system
						// property points to.
						capabilities.setCapability("marionette", true);

						if (Launcher.dicConfig.get("DistributedExecution").equalsIgnoreCase("yes"))
							driver = new RemoteWebDriver(
									new URL("http://" + dicMachineIPs.get("Hub") + ":4444/wd/hub"),
									capabilities);
						else
							driver = new FirefoxDriver(capabilities);


					} else if (browser.equalsIgnoreCase("ie")) {
						browser = "internet explorer";
						System.setProperty("webdriver.ie.driver",
								(Launcher.dicProjectVar.get("Driver") + "IEDriverServer.exe"));
						// Both IE flags skip the browser's zoom and Protected Mode checks, which
						// otherwise stop the driver from starting.
						DesiredCapabilities capabilities = DesiredCapabilities.internetExplorer();
						capabilities.setCapability("ignoreZoomSetting", true);
						capabilities.setCapability("ignoreProtectedModeSettings", true);

						if (Launcher.dicConfig.get("DistributedExecution").equalsIgnoreCase("yes"))
							driver = new RemoteWebDriver(
									new URL("http://" + dicMachineIPs.get("Hub") + ":4444/wd/hub"), capabilities);
						else
							driver = new InternetExplorerDriver(capabilities);

					}
					// The name from getVersion replaces the browser string and becomes the prefix
					// of the pool key; an unrecognised browser name leaves driver null here and
					// the launch ends in the RuntimeException below.
					browser = genericFunction.getVersion(driver, true);

					if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
						// checking whether the same key is available in dictionary or not
						String random = genericFunction.generateRandomValue(10000, 1);
						while (Launcher.dicDriver.containsKey(browser + "_Used" + random)
								|| Launcher.dicDriver.containsKey(browser + "_NotUsed" + random))
							random = genericFunction.generateRandomValue(10000, 1);
						// Registered as Used, so the pool search, which takes only NotUsed keys,
						// skips it.
						Launcher.dicDriver.put(browser + "_Used" + random, driver);
					}

					// implicitWait is taken in seconds; a non-numeric value throws
					// NumberFormatException, which is logged and rethrown.
					driver.manage().timeouts().implicitlyWait(
							Integer.parseInt(Launcher.dicProjectVar.get("implicitWait")), TimeUnit.SECONDS);
				}
			} catch (Exception ex) {
				// Launch failures are logged and passed on, so no test runs without a driver.
				logger.error(String.format("Error while launching webdriver.\n %s", ex.getMessage()));
				throw new RuntimeException(ex);
			}

		} else if (Launcher.dicConfig.get("SeleniumVariant").toLowerCase().equals("android")) {
			/*
			 * APPIUM
			 */
			HashMap<String, String> dicAndroid = null;
			// Same pool claim as the webdriver branch, but browser is not lowercased here, so the
			// prefix match is case-sensitive.
			if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
				// search in pool existing object with same owner name.
				for (String key : driverpool.keySet()) {
					if (key.startsWith(browser) && key.contains("NotUsed")) {
						driver = Launcher.dicDriver.get(key);
						Launcher.dicDriver.remove(key);
						Launcher.dicDriver.put(key.replace("NotUsed", "Used"), driver);
						break;
					}
				}
			}

			if (driver == null) { // if it's new instance we have to launch the driver from beginning
				DesiredCapabilities capabilities = new DesiredCapabilities();

				// Android settings come from the Android sheet of Config.xlsx under the config
				// folder, and are read only when no pooled driver was claimed.
				dicAndroid = excel.exlDictionary(Launcher.dicProjectVar.get("config") + "Config.xlsx", "Android", 1, 2);
				// common string variables to be used in multiple places

				Launcher.dicConfig.put("AndroidActivity", dicAndroid.get("AppActivity"));
				Launcher.dicConfig.put("AndroidPackage", dicAndroid.get("AppPackage"));
				Launcher.dicConfig.put("DeviceName", dicAndroid.get("DeviceName"));
				Launcher.dicConfig.put("AppVersion", dicAndroid.get("AppVersion"));
				Launcher.dicConfig.put("isWebApp", dicAndroid.get("isWebApp"));
				Launcher.dicConfig.put("MobileBrowserName", dicAndroid.get("MobileBrowserName"));

				// Launching device connect
				if (dicAndroid.get("IsDeviceConnectRequired").equalsIgnoreCase("Yes")) {
					HashMap<String, String> dicDC = excel.exlDictionary(Launcher.dicProjectVar.get("config") + "Config.xlsx", "DeviceConnect",
							1, 2);
					// The format leaves the executable path open-quoted; the quote and working
					// directory are prefixed next, e.g. ExePath "tools\dc.exe" yields
					// "\"<user.dir>\tools\dc.exe\" <Url> <UserName> <Password> -device
					// \"<DeviceName>\" ...".
					String dcCommand = "%s\" %s %s %s -device \"%s\"  -client web -r \"deviceControl\"";
					dcCommand = String.format(dcCommand, dicDC.get("ExePath"), dicDC.get("Url"),
							dicDC.get("UserName"), dicDC.get("Password"), dicDC.get("DeviceName"));
					dcCommand = "\"" + System.getProperty("user.dir") + "\\" + dcCommand;
					try {
						Runtime.getRuntime().exec(dcCommand);
						// TimeOut is a pause in milliseconds that gives the device connection time
						// to come up; any failure is only logged and setup continues.
						Thread.sleep(Integer.parseInt(dicDC.get("TimeOut")));
					} catch (Exception e) {
						logger.error("Error while launching Device Connect");
					}
				}

				// Starting the service before launching the app
				if (Launcher.service == null) {

					// The Appium service is started once and kept in Launcher.service, so later
					// launches in the run reuse the running server.
					String strAppiumJsPath = dicAndroid.get("AppiumLoc") + dicAndroid.get("AppiumPath");
					String strNodeJsPath = dicAndroid.get("AppiumLoc") + dicAndroid.get("NodeJsPath");

					// The Node and Appium paths are the AppiumLoc folder joined with each file
					// name.
					System.setProperty("NODE_BINARY_PATH", strNodeJsPath);
					System.setProperty("APPIUM_BINARY_PATH", strAppiumJsPath);

					// starting service
					Launcher.service = AppiumDriverLocalService.buildService(new AppiumServiceBuilder()
							.usingDriverExecutable(new File(strNodeJsPath)).withIPAddress("127.0.0.1")
							.withAppiumJS(new File(strAppiumJsPath))
							.withLogFile(new File(Launcher.dicProjectVar.get("deviceLog")
									+ Launcher.dicProjectVar.get("AppiumLog"))));
					Launcher.service.start();
				}

				capabilities.setCapability("platformVersion", dicAndroid.get("DeviceVersion"));
				capabilities.setCapability("platformName", "Android");
				capabilities.setCapability("deviceName", dicAndroid.get("DeviceName"));
				// Web apps open in Chrome on the device; native runs install the app from AppLoc.
				if (Launcher.dicConfig.get("isWebApp").equalsIgnoreCase("yes"))
					capabilities.setCapability("browserName", "Chrome"); // web app
				else
					capabilities.setCapability("app", dicAndroid.get("AppLoc"));

				// noReset is the inverse of isDeviceReset: "no" keeps app data between sessions,
				// any other value resets it.
				if (dicAndroid.get("isDeviceReset").equalsIgnoreCase("no"))
					capabilities.setCapability("noReset", "true");
				else
					capabilities.setCapability("noReset", "false");
				capabilities.setCapability("appPackage", dicAndroid.get("AppPackage"));
				capabilities.setCapability("appActivity", dicAndroid.get("AppActivity"));

				capabilities.setCapability("appium-version", dicAndroid.get("AppiumVersion"));
				capabilities.setCapability("waitForAppScript", "$.delay(5000); true");
				capabilities.setCapability("autoAcceptAlerts", true);
				// Appium ends the session if no command arrives within 300 seconds.
				capabilities.setCapability("newCommandTimeout", "300");
				// A non-empty ApkName overrides the AppLoc app with the absolute path of the
				// apploc folder plus ApkName; if that file is missing, only an error is logged and
				// AppLoc stays in effect.
				if (!dicAndroid.get("ApkName").equals("")) {
					File apkFile = new File(
							Launcher.dicProjectVar.get("apploc") + dicAndroid.get("ApkName"));
					if (apkFile.exists())
						capabilities.setCapability("app", apkFile.getAbsolutePath());
					else
						logger.error(String.format("%s file not found", apkFile.toString()));
				}
				try {
					driver = new AndroidDriver(new URL("http://127.0.0.1:4723/wd/hub"), capabilities);
				} catch (MalformedURLException e) {
					logger.error(String.format("Error while launching android App.\n %s", e.getMessage()));
				}

				// New Android drivers join the pool under the same Used key scheme as desktop
				// drivers.
				if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
					// checking whether the same key is available in dictionary or not
					String random = genericFunction.generateRandomValue(10000, 1);
					while (Launcher.dicDriver.containsKey(browser + "_Used" + random)
							|| Launcher.dicDriver.containsKey(browser + "_NotUsed" + random))
						random = genericFunction.generateRandomValue(10000, 1);
					Launcher.dicDriver.put(browser + "_Used" + random, driver);
				}

				driver.manage().timeouts().implicitlyWait(
						Integer.parseInt(Launcher.dicProjectVar.get("implicitWait")), TimeUnit.SECONDS);

			} else {
				dicAndroid = excel.exlDictionary(Launcher.dicProjectVar.get("config") + "Config.xlsx", "Android", 1, 2);
			}
		} else if (Launcher.dicConfig.get("SeleniumVariant").toLowerCase().equals("ios")) {
			// iOS pool claim works the same way as the other two branches.
			if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
				// search in pool existing object with same owner name.
				for (String key : driverpool.keySet()) {
					if (key.startsWith(browser) && key.contains("NotUsed")) {
						driver = Launcher.dicDriver.get(key);
						Launcher.dicDriver.remove(key);
						Launcher.dicDriver.put(key.replace("NotUsed", "Used"), driver);
						break;
					}
				}
			}
			if (driver == null) {
				// if it's new instance we have to launch the driver from beginning

				DesiredCapabilities capabilities = new DesiredCapabilities();
				// iOS settings come from the IOS sheet; its values are also copied into dicConfig
				// for later lookup.
				HashMap<String, String> dicIOS = excel.exlDictionary(Launcher.dicProjectVar.get("config") + "Config.xlsx", "IOS", 1, 2);
				Launcher.dicConfig.put("BundleId", dicIOS.get("BundleId"));
				Launcher.dicConfig.put("DeviceName", dicIOS.get("DeviceName"));
				Launcher.dicConfig.put("AppVersion", dicIOS.get("AppVersion"));
				Launcher.dicConfig.put("isWebApp", dicIOS.get("isWebApp"));
				Launcher.dicConfig.put("MobileBrowserName", dicIOS.get("MobileBrowser"));

				capabilities.setCapability("platformName", dicIOS.get("PlatformName"));

				if (Launcher.dicConfig.get("isWebApp").equalsIgnoreCase("yes")) {
					capabilities.setCapability("browserName", dicIOS.get("MobileBrowser"));
				} else {

					capabilities.setCapability("app", dicIOS.get("AppLoc"));
				}
				// udid is only set when running on a real device
				if (!dicIOS.get("IsSimulator").equalsIgnoreCase("Yes"))
					capabilities.setCapability("udid", dicIOS.get("UdId"));
				// As on Android, isDeviceReset "no" maps to noReset true and any other value to
				// false.
				if (dicIOS.get("isDeviceReset").equalsIgnoreCase("no"))
					capabilities.setCapability("noReset", "true");
				else
					capabilities.setCapability("noReset", "false");
				capabilities.setCapability("deviceName", dicIOS.get("DeviceName"));
				capabilities.setCapability("platformVersion", dicIOS.get("DeviceVersion"));
				capabilities.setCapability("bundleId", dicIOS.get("BundleId"));
				capabilities.setCapability("appium-version", dicIOS.get("AppiumVersion"));
				capabilities.setCapability("waitForAppScript", "$.delay(5000); true");
				capabilities.setCapability("autoAcceptAlerts", true);
				capabilities.setCapability("newCommandTimeout", "300");
				try {
					driver = new IOSDriver(new URL("http://127.0.0.1:4723/wd/hub"), capabilities);
					// switch to the first web view context, if any
					Set<String> contextHandler = ((IOSDriver) driver).getContextHandles();

					// The matched context name is stored under webView in dicConfig; when no
					// context contains WEBVIEW the driver stays in the native context and nothing
					// is stored.
					for (String containercontext : contextHandler) {
						if (containercontext.contains("WEBVIEW")) {
							((IOSDriver) driver).context(containercontext);
							Launcher.dicConfig.put("webView", containercontext);
							break;
						}
					}

				} catch (MalformedURLException e) {
					logger.error(String.format("Error while launching ios App.\n %s", e.getMessage()));

				}

				// New iOS drivers are registered under the same Used key scheme.
				if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
					// checking whether the same key is available in dictionary or not
					String random = genericFunction.generateRandomValue(10000, 1);
					while (Launcher.dicDriver.containsKey(browser + "_Used" + random)
							|| Launcher.dicDriver.containsKey(browser + "_NotUsed" + random))
						random = genericFunction.generateRandomValue(10000, 1);
					Launcher.dicDriver.put(browser + "_Used" + random, driver);
				}

				driver.manage().timeouts().implicitlyWait(
						Integer.parseInt(Launcher.dicProjectVar.get("implicitWait")), TimeUnit.SECONDS);

			}
		}
	}

	/**
	 * Loads the data row for a test; the name loses its last underscore segment first, e.g.
	 * "Login_TC01_1" becomes "Login_TC01".
	 */
	public void getTestData(String testDetails, String browser) {
		try {
			testDetails = testDetails.substring(0, testDetails.lastIndexOf("_"));
			// Reset before the read so that, if the workbook read throws, the test sees an empty
			// map rather than the previous test's data.
			dicTestData = new HashMap<String, String>();
			ExcelRead excel = new ExcelRead();

			dicTestData = excel.exlReadMatserTestData(testDetails);

		} catch (Exception ex) {
			// Read errors are logged and not rethrown, so the test still runs and any missing data
			// shows up only when a value is looked up.
			logger.error(String.format("Error while reading Test data of %s./n%s", testDetails, ex.getMessage()));
		}
	}
}
