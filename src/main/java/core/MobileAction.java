/*
 * Runs Appium test steps on an Android or iOS session for TestNG. Before each test method,
 * setdriver launches the driver through BaseClass and keeps it in the field that matches the
 * SeleniumVariant config; it also records the start time and browser detail in Launcher.dicResult
 * and creates the MobBrowser and Report helpers. Steps use MobPage(page).MobElement(name), which
 * looks up a locator in the object repository, stores it under "Locator" in dicTestData, and
 * returns a MobEvents that finds the element once; its actions return booleans, and failures leave
 * text in ErrDescription. After each method, Quit either hands the driver back to the shared pool
 * or quits it, then records the end time.
 */
package core;

import Execution.Launcher;

import com.google.common.base.Function;

import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.Wait;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.testng.ITestContext;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Optional;
import org.testng.annotations.Parameters;

import reporting.Report;

import util.GenericFunction;
import util.IBrowser;
import util.ScreenShot;
import util.readXML;

/**
 * Every driver call branches on driverType, and only the field that matches it (android or ios) is
 * assigned by setdriver or setDriverForCucumber.
 */
public class MobileAction {

	private Logger logger = Logger.getLogger(MobileAction.class);
	protected AndroidDriver<MobileElement> android;
	private IOSDriver<MobileElement> ios;
	/**
	 * Read once when the object is built, and used as a multiplier on the wait timeouts and sleeps
	 * below; a missing or non-numeric value makes construction fail with NumberFormatException.
	 */
	private int intWait = Integer.parseInt(Launcher.dicConfig.get("intWait"));
	/**
	 * Lower-cased so it can be compared with "android" and "ios"; some methods use equals, others
	 * contains or equalsIgnoreCase, and "android" or "ios" matches all of them.
	 */
	private String driverType = Launcher.dicConfig.get("SeleniumVariant").toLowerCase();
	/**
	 * Filled from BaseClass in setdriver; MobElement writes the "Locator" key and the element wait
	 * methods read it back.
	 */
	public HashMap<String, String> dicTestData;
	protected MobBrowser mbrowser;
	/**
	 * Holds the last error shared across helpers: the MobEvents constructor sets it to null when
	 * the element is found, and Select and LaunchApplication overwrite it with exception messages.
	 */
	protected String ErrDescription = "";
	protected Report report;
	protected String AdditionalInfo = "";

	/*
	 * 1) Assign the driver to class variable, if execution is running over
	 * cucumber driver is getting set from launch function 2) Sets the browser
	 * helper for the scenario
	 */
	public void setDriverForCucumber(String ScenarioName) {
		// The cucumber pool is keyed by the full scenario name, so this must be the same string
		// the launcher used when it stored the driver.
		if (driverType.equals("android")) {
			android = (AndroidDriver) Launcher.dicCucumberDriverPool.get(ScenarioName);
		} else if (driverType.equals("ios")) {
			ios = (IOSDriver) Launcher.dicCucumberDriverPool.get(ScenarioName);
		}
		// Setting the other variable for cucumber
		ScenarioName = ScenarioName.substring(ScenarioName.indexOf("TCID=") + 5, ScenarioName.length() - 1);
		mbrowser = new MobBrowser(ScenarioName);
	}

	/*
	 * Manage the driver pool
	 */

	public void manageDriverPool(WebDriver driver) {
		// Loops over a copy because the loop body removes and adds keys in Launcher.dicDriver,
		// which would otherwise break the iteration.
		HashMap<String, WebDriver> driverpool = new HashMap<String, WebDriver>(Launcher.dicDriver);
		try {
			for (String key : driverpool.keySet()) {
				if (driverpool.get(key).equals(driver)) {
					Launcher.dicDriver.remove(key);
					// Re-adds the same driver under a key marked as free, e.g. "Android_Used"
					// becomes "Android_NotUsed"; the break stops after the first entry that holds
					// this driver.
					Launcher.dicDriver.put(key.replace("Used", "NotUsed"), driver);
					break;
				}
			}
		} catch (Exception ex) {
			logger.error("Error while managing driver pool");
		}
	}

	/**
	 * Builds the browser label stored in the result map for the report.
	 */
	public String getBrowserDeatil(String BrowserName) {
		String browserDetail = "";
		GenericFunction genericFunction = new GenericFunction();
		// For web apps the argument is ignored: the name comes from MobileBrowserName and the
		// version is read from the live session; any driverType other than android takes the ios
		// branch here.
		if (Launcher.dicConfig.get("isWebApp").equalsIgnoreCase("Yes")) {
			BrowserName = Launcher.dicConfig.get("MobileBrowserName");
			if (driverType.equals("android")) {
				// for android
				browserDetail = BrowserName + genericFunction.getVersion(android, false);
			} else {
				// for IOS
				browserDetail = BrowserName + genericFunction.getVersion(ios, false);
			}
		} else {
			// Native apps pair the given name with the configured AppVersion, e.g. "ANDROID" and
			// "2.1" give "ANDROID 2.1".
			browserDetail = BrowserName + " " + Launcher.dicConfig.get("AppVersion");
		}
		return browserDetail;
	}

	/**
	 * Sets the driver and launches the app before each test method.
	 *
	 * @param browser
	 */

	@Parameters("Browser")
	@BeforeMethod
	public void setdriver(@Optional String browser, ITestContext testContext) {
		// Per-test timing record; Quit later adds TestCaseEndTime to this same map through
		// Launcher.dicResult.
		HashMap<String, String> time = new HashMap<String, String>();
		BaseClass base = new BaseClass();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = new Date();
		time.put("StartdateTime", dateFormat.format(date));
		// Launching the browser and assigning the value of driver (Execution mode)
		base.LaunchBrowser(browser, testContext);
		if (driverType.equals("android")) {
			android = (AndroidDriver) base.getDriver();
		} else if (driverType.equals("ios")) {
			ios = (IOSDriver) base.getDriver();
		}
		// The test name must have at least four "_"-separated parts; e.g. "Reg_Login_TC01_android"
		// gives "ANDROID". With fewer parts, indexing [3] throws, and nothing here catches it.
		time.put("BrowserDetail", getBrowserDeatil(testContext.getCurrentXmlTest().getName().split("_")[3].toUpperCase()));
		dicTestData = base.getDicTestData();
		// The full test name keys the screenshots and the report, and the same name keys
		// dicResult, which Quit reads.
		mbrowser = new MobBrowser(testContext.getCurrentXmlTest().getName());
		Launcher.dicResult.put(testContext.getCurrentXmlTest().getName(), time);
		report = new Report(mbrowser, testContext.getCurrentXmlTest().getName());
	}

	/*
	 * Updated the driver pool or close the driver after completion of test case
	 * 
	 */

	@AfterMethod
	public void Quit(ITestContext testContext) {
		// A copy, because the loop below changes Launcher.dicDriver while iterating.
		HashMap<String, WebDriver> driverpool = new HashMap<String, WebDriver>(Launcher.dicDriver);
		GenericFunction reportProcess = new GenericFunction();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		WebDriver driver = null;
		Date date = new Date();
		try {
			// With "yes" the session stays open and is marked free for reuse by the next test; any
			// other value quits the driver.
			if (Launcher.dicConfig.get("UseSameDriverSession").equalsIgnoreCase("yes")) {
				for (String key : driverpool.keySet()) {
					if (driverType.equals("android")) {
						driver = android;
					} else if (driverType.equals("ios")) {
						driver = ios;
					}
					System.out.println(key);
					// A matching entry gets its key renamed from Used to NotUsed, the same way as
					// in manageDriverPool.
					if (driverpool.get(key).equals(driver)) {
						Launcher.dicDriver.remove(key);
						Launcher.dicDriver.put(key.replace("Used", "NotUsed"), driver);
						break;
					}
				}
			} else {
				if (driverType.equals("android")) {
					android.quit();
				} else if (driverType.equals("ios")) {
					ios.quit();
				}
			}
			// Reads the map created in setdriver; if that entry is missing, the exception is
			// caught and logged, and the report data is not collected.
			Launcher.dicResult.get(testContext.getCurrentXmlTest().getName()).put("TestCaseEndTime",
					dateFormat.format(date));
			// Runs after the end time is recorded, so the raw report data includes it.
			reportProcess.getRawDataForReport(testContext.getCurrentXmlTest().getName());
		} catch (Exception ex) {
			logger.error(String.format("Error while closing the driver /n%s", ex.getMessage()));
		}
	}

	/**
	 * Entry point for steps: MobPage(page).MobElement(element) returns a MobEvents ready for
	 * actions.
	 */
	public MobElements MobPage(String strPageName) {
		return new MobElements(strPageName);
	}

	public class MobElements {
		String strPageNameInOR;

		public MobElements(String strPageName) {
			strPageNameInOR = strPageName;
		}

		/**
		 * Looks up the locator string and builds the MobEvents, which tries to find the element
		 * right away.
		 */
		public MobEvents MobElement(String strElementName) {
			String strObjectProperty = "";
			readXML xml = new readXML();
			if (Launcher.dicConfig.get("ObjectRepository") != null) {
				try {
					// An empty page name means the element name itself is the locator, e.g.
					// MobPage("").MobElement("id=loginBtn").
					if (strPageNameInOR.equals("") && strPageNameInOR != null) {
						strObjectProperty = strElementName;
					} else {
						strObjectProperty = xml.getObjectProperty(strPageNameInOR, strElementName);
					}
					// Overwritten on each MobElement call, so the wait methods always re-find the
					// most recently resolved element.
					dicTestData.put("Locator", strObjectProperty);
				} catch (Exception ex) {
					logger.error(String.format("Error while reading element %s of Page %s\n %s", strElementName, strPageNameInOR, ex.getMessage()));
				}
			} else {
				// The MobEvents below is still built with an empty locator; it finds no element
				// and replaces ErrDescription with its not-found message.
				logger.error("Object Repository Name is not set in Config.xml");
				ErrDescription = "Object Repository Name is not set in Config.xml";
			}
			return new MobEvents(strObjectProperty, strElementName, strPageNameInOR);
		}
	}

	/**
	 * Wraps one element, found once when the object is built. Actions use that cached element, and
	 * a lookup failure leaves it null, so those actions then return false, null or "".
	 */
	public class MobEvents {

		/*
		 * Creates the mobile element of the given locator and performs actions
		 * on it.
		 */

		String strObjectProperty;
		String strObjectNameInOR;
		String strPageNameInOR;
		MobileElement melement;

		public MobEvents(String strObjectProperty, String strObjectNameInOR, String strPageNameInOR) {
			this.strObjectProperty = strObjectProperty;
			this.strObjectNameInOR = strObjectNameInOR;
			this.strPageNameInOR = strPageNameInOR;
			try {
				// generateMobileElement returns null instead of throwing; the null then fails on
				// isDisplayed and lands in the catch below.
				melement = generateMobileElement(strObjectProperty, strPageNameInOR, strObjectNameInOR);
				// The element counts as present if it is either displayed or enabled; success
				// clears ErrDescription to null.
				if (melement.isDisplayed() || melement.isEnabled()) {
					ErrDescription = null;
				} else {
					ErrDescription = "OBJECT '" + strObjectNameInOR + "' is not displayed on PAGE '" + strPageNameInOR + "'";
				}
			} catch (Exception e) {
				logger.error(String.format("Object %s is not found on Page %s", strObjectNameInOR, strPageNameInOR));
				melement = null;
				ErrDescription = "OBJECT '" + strObjectNameInOR + "' is not found on PAGE '" + strPageNameInOR + "'";
			}
		}

		/**
		 * 
		 * @return true if click is performed successfully else return false
		 */
		public boolean Click() {
			// Returns false on any failure, including a null element.
			boolean flag = true;
			try {
				melement.click();
			} catch (Exception ex) {
				logger.error("Error while clicking element");
				flag = false;
			}
			return flag;
		}

		/**
		 * Moves the pointer to the element before clicking; if driverType is neither android nor
		 * ios, action stays null and the method returns false.
		 */
		public boolean ActionClick() {
			boolean flag = false;
			Actions action = null;
			try {
				if (driverType.equals("android")) {
					action = new Actions(android);
				} else if (driverType.equals("ios")) {
					action = new Actions(ios);
				}
				action.moveToElement(melement).click().perform();
				flag = true;
			} catch (Exception ex) {
				logger.error("Error while clicking element");
				flag = false;
			}
			return flag;
		}

		public boolean Clear() {
			boolean flag = true;
			try {
				melement.clear();
			} catch (Exception ex) {
				logger.error("Error while clicking element");
				flag = false;
			}
			return flag;
		}

		/*
		 * Click using java script
		 */
		public boolean JsClick() {
			// Clicks through the page script, with arguments[0] bound to the element; this needs a
			// web context.
			boolean flag = true;
			try {
				if (driverType.equals("android")) {
					android.executeScript("arguments[0].click();", melement);
				} else if (driverType.equals("ios")) {
					ios.executeScript("arguments[0].click();", melement);
				}
			} catch (Exception ex) {
				logger.error("Error while clicking element");
				flag = false;
			}
			return flag;
		}

		/**
		 * Returns false if sending keys throws, including when the element is null.
		 */
		public boolean Type(String keyword) {
			boolean blnflag = true;
			try {
				melement.sendKeys(keyword);
			} catch (Exception e) {
				logger.error("Error while sending keys to element");
				blnflag = false;
			}
			return blnflag;
		}

		/**
		 * Clicks the element to give it focus, then types through adb; exec only starts the
		 * process, so true means the command was launched, not that the text arrived.
		 */
		public boolean TypeUsingShell(String keyword) {
			boolean blnflag = true;
			try {
				melement.click();
				Runtime.getRuntime().exec("adb shell input text " + keyword);
			} catch (Exception e) {
				blnflag = false;
				logger.error("Error while sending keys to element");
			}
			return blnflag;
		}

		public String GetText() {
			// Stays null when reading fails.
			String text = null;
			try {
				text = melement.getText();
			} catch (Exception ex) {
				logger.error("Error while clicking element");
			}
			return text;
		}

		/**
		 * Waits up to Timeout * intWait seconds, polling every second, e.g. Timeout 2 and intWait
		 * 5 give 10 seconds. Each poll re-finds the element from dicTestData's "Locator" and
		 * replaces melement with the result.
		 */
		public boolean WaitForElement(final int Timeout) {
			boolean blnflag = true;
			// fluent wait for web element using findelement function
			Wait<WebDriver> wait = null;
			if (driverType.equals("android")) {
				wait = new FluentWait<WebDriver>(android).withTimeout(Timeout * intWait, TimeUnit.SECONDS).pollingEvery(1, TimeUnit.SECONDS)
						.ignoring(NoSuchElementException.class);
			} else if (driverType.equals("ios")) {
				wait = new FluentWait<WebDriver>(ios).withTimeout(Timeout * intWait, TimeUnit.SECONDS).pollingEvery(1, TimeUnit.SECONDS)
						.ignoring(NoSuchElementException.class, NullPointerException.class);
			}
			try {
				// FluentWait keeps polling while the function returns null, and
				// generateMobileElement returns null when the element is missing; on timeout the
				// wait throws and the method returns false.
				wait.until(new Function<WebDriver, MobileElement>() {
					public MobileElement apply(WebDriver driver) {
						melement = generateMobileElement(dicTestData.get("Locator"), "waitPage", "waitElement");
						return melement;
					}
				});
			} catch (Exception ex) {
				logger.error(String.format("Object %s is not found in Page %s. Waited for %s second.", strObjectNameInOR, strPageNameInOR, Timeout));
				blnflag = false;
			}
			return blnflag;
		}

		/**
		 * Unlike WaitForElement, Timeout here is plain seconds, not multiplied by intWait.
		 */
		public boolean IsDisplayed(int Timeout) {
			boolean blnflag = true;
			WebDriverWait visiblewait = null;
			try {
				if (driverType.contains("ios")) {
					visiblewait = new WebDriverWait(ios, Timeout);
				} else if (driverType.contains("android")) {
					visiblewait = new WebDriverWait(android, Timeout);
				}
				// The element is looked up once before waiting, and only its visibility is polled;
				// melement is not replaced.
				visiblewait.until(ExpectedConditions.visibilityOf(generateMobileElement(dicTestData.get("Locator"), "waitPage", "waitElement")));
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnflag = false;
			}
			return blnflag;
		}

		public boolean IsEnabled() {
			boolean blnflag = false;
			try {
				// False on any error, including a null element.
				blnflag = melement.isEnabled();
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnflag = false;
			}
			return blnflag;
		}

		public boolean IsSelected() {
			boolean blnFlag = false;
			try {
				blnFlag = melement.isSelected();
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnFlag = false;
			}
			return blnFlag;
		}

		public boolean SwitchToFrame() {
			boolean blnFlag = true;
			try {
				if (driverType.equals("android")) {
					// Uses the cached element as the frame to enter; SwitchToParentFrame in
					// MobBrowser goes back one level.
					android.switchTo().frame(melement);
				} else if (driverType.equals("ios")) {
					ios.switchTo().frame(melement);
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnFlag = false;
			}
			return blnFlag;
		}

		public String GetAttribute(String strAttribute) {
			// Returns "" rather than null when the read fails.
			String strElementValue = "";
			try {
				strElementValue = melement.getAttribute(strAttribute);
			} catch (Exception ex) {
				strElementValue = "";
				logger.error(ex.getMessage());
			}
			return strElementValue;
		}

		/**
		 * selectType is case-insensitive: byindex, byvalue, visibletext or partialtext. Any other
		 * type changes nothing and returns true. Only the first deselect flag is read. If the
		 * Select helper throws, the element is clicked, and the call succeeds only if an element
		 * with exactly that text is then found and clicked.
		 */
		public boolean Select(String strListValue, String selectType, boolean... deselect) {
			boolean flag = true;
			boolean isDeSelect = false;
			if (deselect.length > 0) {
				isDeSelect = deselect[0];
			}
			try {
				// Returns false without setting ErrDescription.
				if (melement == null) {
					return false;
				}
				try {
					switch (selectType.toLowerCase()) {
						case "byindex":
							if (isDeSelect) {
								// A non-numeric index throws NumberFormatException, which goes to
								// the fallback click below.
								new Select(melement).deselectByIndex(Integer.parseInt(strListValue));
							} else {
								new Select(melement).selectByIndex(Integer.parseInt(strListValue));
							}
							break;
						case "byvalue":
							if (isDeSelect) {
								new Select(melement).deselectByValue(strListValue);
							} else {
								new Select(melement).selectByValue(strListValue);
							}
							break;
						case "visibletext":
							if (isDeSelect) {
								new Select(melement).deselectByVisibleText(strListValue);
							} else {
								new Select(melement).selectByVisibleText(strListValue);
							}
							break;
						case "partialtext":
							// Finds the first option whose text contains the value, then selects
							// it by its value attribute, e.g. "apple" against "Red apple" and
							// "Green apple" picks "Red apple". If no option matches, or the match
							// has an empty value, nothing happens.
							Select select = new Select(melement);
							List<WebElement> lstOptions = select.getOptions();
							String strvalue = "";
							for (WebElement option : lstOptions) {
								if (option.getText().contains(strListValue)) {
									strvalue = option.getAttribute("value");
									break;
								}
							}
							if (!strvalue.equals("")) {
								if (isDeSelect) {
									select.deselectByValue(strvalue);
								} else {
									select.selectByValue(strvalue);
								}
							}
							break;
					}
				} catch (Exception e) {
					// Covers drop-downs that are not select tags: Select throws on those, so the
					// element is opened and the text is searched as an XPath. A value with a
					// single quote makes the XPath invalid, and the outer catch then returns
					// false.
					melement.click();
					melement.findElement(By.xpath("//*[text()='" + strListValue + "']")).click();
				}
			} catch (Exception e) {
				flag = false;
				ErrDescription = e.getMessage();
			}
			return flag;
		}

		public boolean ScrollIntoView(boolean MoveOnTop) {
			JavascriptExecutor js = null;
			boolean flag = true;
			try {
				if (driverType.equalsIgnoreCase("ios")) {
					js = ios;
				} else if (driverType.equalsIgnoreCase("android")) {
					js = android;
				}
				// MoveOnTop goes into the script as true or false: true aligns the element with
				// the top of the view, false with the bottom.
				js.executeScript("arguments[0].scrollIntoView(" + MoveOnTop + ");", melement);
				// The result depends on re-finding the element through "Locator" within 2 *
				// intWait seconds.
				flag = WaitForElement(2);
			} catch (Exception ex) {
				flag = false;
				logger.error(ex.getMessage());
			}
			return flag;
		}

		/**
		 * Swipes up to counter[0] times, 10 by default: "down" swipes upward and "up" downward,
		 * while "left" and "right" swipe the way they name. It stops as soon as WaitForElement(2)
		 * finds the element. The context is switched to NATIVE_APP for
		 * the swipes and then set back to the one read at the start. Each swipe lasts 3000 ms.
		 */
		public boolean Scroll(String direction, int... counter) {
			String strCurContext = "";
			boolean flag = false;
			Dimension size = null;
			int startx = 0;
			int endy = 0;
			int starty = 0;
			int endx = 0;
			try {
				// Swipes need the native context, so a web context is saved here and restored
				// after the loop.
				if (driverType.equals("android")) {
					strCurContext = android.getContext();
					if (!strCurContext.equals("NATIVE_APP")) {
						android.context("NATIVE_APP");
					}
					size = android.manage().window().getSize();
				} else if (driverType.equals("ios")) {
					strCurContext = ios.getContext();
					if (!strCurContext.equals("NATIVE_APP")) {
						ios.context("NATIVE_APP");
					}
					size = ios.manage().window().getSize();
				}
				int count;
				if (counter.length > 0) {
					count = counter[0];
				} else {
					count = 10;
				}
				switch (direction.toLowerCase()) {
					case "up":
						// With a 1080x1920 window, "up" swipes from (540, 384) to (540, 1536) and
						// "down" the other way round; an unknown direction leaves every coordinate
						// at 0.
						startx = size.width / 2;
						starty = (int) (size.height * 0.20);
						endx = size.width / 2;
						endy = (int) (size.height * 0.80);
						break;
					case "down":
						startx = size.width / 2;
						starty = (int) (size.height * 0.80);
						endx = size.width / 2;
						endy = (int) (size.height * 0.20);
						break;
					case "left":
						startx = (int) (size.width * 0.70);
						starty = size.height / 2;
						endx = (int) (size.width * 0.30);
						endy = size.height / 2;
						break;
					case "right":
						startx = (int) (size.width * 0.30);
						starty = size.height / 2;
						endx = (int) (size.width * 0.70);
						endy = size.height / 2;
						break;
				}
				// A count of zero or less does no swipe and returns false.
				for (int i = 0; i < count; i++) {
					if (driverType.equals("android")) {
						android.swipe(startx, starty, endx, endy, 3000);
						flag = WaitForElement(2);
						if (flag) {
							break;
						}
					} else if (driverType.equals("ios")) {
						ios.swipe(startx, starty, endx, endy, 3000);
						flag = WaitForElement(2);
						if (flag) {
							break;
						}
					}
				}
				// Reached only if no exception occurs; after a failure the session stays in
				// NATIVE_APP.
				if (driverType.equals("android")) {
					android.context(strCurContext);
				} else if (driverType.equals("ios")) {
					ios.context(strCurContext);
				}
			} catch (Exception ex) {
				flag = false;
				logger.error(ex.getMessage());
			}
			return flag;
		}

		public boolean Slide(int PosX, int PosY) {
			boolean flag = true;
			try {
				Actions action = null;
				if (driverType.equalsIgnoreCase("ios")) {
					action = new Actions(ios);
				} else if (driverType.equalsIgnoreCase("android")) {
					action = new Actions(android);
				}
				// Moves the pointer to the given offset relative to the element, then clicks
				// there.
				action.moveToElement(melement, PosX, PosY).click().build().perform();
				flag = true;
			} catch (Exception ex) {
				flag = false;
				logger.error(ex.getMessage());
			}
			return flag;
		}

		public Dimension GetElementSize() {
			Dimension size = null;
			try {
				// Stays null if the element is null or the read fails.
				size = melement.getSize();

			} catch (Exception ex) {
				logger.error(ex.getMessage());
			}
			return size;
		}

		public void TakeScreenShot() {
			// Delegates to the browser helper, which captures the screen under the test name set
			// in setdriver or setDriverForCucumber.
			mbrowser.TakeScreenShot(melement);
		}
	}

	/**
	 * Session-level operations (contexts, frames, URLs, keys, alerts, screenshots) that act on
	 * whichever driver driverType selects.
	 */
	public class MobBrowser implements IBrowser {
		/**
		 * The test or scenario name, passed to ScreenShot so captures are filed per test.
		 */
		String testcontext;

		public MobBrowser(String testcontext) {
			this.testcontext = testcontext;
		}

		public boolean SetContext(String strContext) {
			boolean blnFlag = true;
			Set<String> contextHandler = GetContextHandles();
			// Picks the first available context whose name contains the argument, ignoring case,
			// e.g. "webview" becomes "WEBVIEW_1". With no match, the argument is passed on
			// unchanged.
			for (String containercontext : contextHandler) {
				if (containercontext.toLowerCase().contains(strContext.toLowerCase())) {
					strContext = containercontext;
					break;
				}
			}
			try {
				if (driverType.equals("android")) {
					android.context(strContext);
				} else if (driverType.equals("ios")) {
					ios.context(strContext);
				}
			} catch (Exception ex) {
				// A context that does not exist makes context() throw, so the method returns
				// false.
				blnFlag = false;
				logger.error(ex.getMessage());
			}
			return blnFlag;
		}

		public String GetContext() {
			String currentContext = "";
			try {
				if (driverType.equals("android")) {
					currentContext = android.getContext();
				} else if (driverType.equals("ios")) {
					currentContext = ios.getContext();
				}
			} catch (Exception ex) {
				// On failure the message text is returned in place of a context name, so callers
				// comparing names see a mismatch.
				currentContext = "Error occured in getting context of the application.";
				logger.error(ex.getMessage());
			}
			return currentContext;
		}

		public boolean SwitchToParentFrame() {
			boolean blnFlag = true;
			try {
				if (driverType.equals("android")) {
					android.switchTo().parentFrame();
				} else if (driverType.equals("ios")) {
					ios.switchTo().parentFrame();
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnFlag = false;
			}
			return blnFlag;
		}

		/**
		 * Return the window ID of the android or ios driver, as driverType chooses.
		 * 
		 * @return String containing the window ID, or an error message if the call fails.
		 */
		public String CurrentWindowHandle() {
			String strCurrentWindowHandle = "";
			try {
				if (driverType.equals("android")) {
					strCurrentWindowHandle = android.getWindowHandle();
				} else if (driverType.equals("ios")) {
					strCurrentWindowHandle = ios.getWindowHandle();
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				strCurrentWindowHandle = "Error in getting current window handle;";
			}
			return strCurrentWindowHandle;
		}

		public Set<String> GetContextHandles() {
			// Null when the call fails or driverType is neither android nor ios.
			Set<String> contextHandle = null;
			try {
				if (driverType.equals("android")) {
					contextHandle = android.getContextHandles();
				} else if (driverType.equals("ios")) {
					contextHandle = ios.getContextHandles();
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage());
			}
			return contextHandle;
		}

		public boolean WaitForPageToLoad(int intTimeOut) {
			int intTime = 0;
			JavascriptExecutor js = null;
			if (driverType.equalsIgnoreCase("android")) {
				js = android;
			} else if (driverType.equalsIgnoreCase("ios")) {
				js = ios;
			}
			// readyState is only available in a web context.
			String strBrowserState = js.executeScript("return window.document.readyState").toString();
			try {
				// Polls with WaitForSync(1), i.e. intWait seconds per round, for up to intTimeOut
				// + 1 rounds; e.g. 20 with intWait 1 waits at most 21 seconds.
				while (!strBrowserState.equalsIgnoreCase("complete") && intTime <= intTimeOut) {
					WaitForSync(1);
					strBrowserState = js.executeScript("return window.document.readyState").toString();
					intTime++;
				}
				// Reads the state one last time, so a page that completes after the last poll
				// still counts as loaded.
				if (!js.executeScript("return window.document.readyState").toString().equalsIgnoreCase("complete")) {
					logger.error("Page not loaded successfully");
					return false;
				} else {
					return true;
				}
			} catch (Exception ex) {
				logger.error("Error while waiting for page to load.");
				return false;
			}
		}

		/**
		 * Function wait for an element to be present in a specified time interval.
		 *
		 * @param by
		 *            Locator used by Selenium to identify the element
		 * @param Timeout
		 *            The wait limit, scaled by intWait (Timeout * intWait seconds).
		 * @return Return true , if an element found otherwise false
		 */
		public boolean WaitForElement(final By by, final int Timeout) {
			boolean blnflag = true;
			int Pollinginterval = 1;
			// fluent wait for web element using findelement function
			Wait<WebDriver> wait = null;
			if (driverType.equals("android")) {
				// Timeout * intWait seconds, polling every Pollinginterval second; missing
				// elements are ignored until time runs out.
				wait = new FluentWait<WebDriver>(android).withTimeout(Timeout * intWait, TimeUnit.SECONDS).pollingEvery(Pollinginterval, TimeUnit.SECONDS)
						.ignoring(NoSuchElementException.class);
			} else if (driverType.equals("ios")) {
				wait = new FluentWait<WebDriver>(ios).withTimeout(Timeout * intWait, TimeUnit.SECONDS).pollingEvery(Pollinginterval, TimeUnit.SECONDS)
						.ignoring(NoSuchElementException.class);
			}
			try {
				// Unlike MobEvents.WaitForElement, this takes a By and leaves any cached element
				// unchanged.
				wait.until(new Function<WebDriver, MobileElement>() {
					public MobileElement apply(WebDriver driver) {
						if (driverType.equalsIgnoreCase("android")) {
							return android.findElement(by);
						} else if (driverType.equalsIgnoreCase("ios")) {
							return ios.findElement(by);
						}
						// For an unknown driverType, null keeps the wait polling until it times
						// out, so the method returns false.
						return null;
					}
				});
			} catch (Exception ex) {
				logger.error(String.format("Object %s is not found on Page. Waited for %s second.", by, Timeout));
				blnflag = false;
			}
			return blnflag;
		}

		/**
		 * Function is used for synchronising the application for a particular time.
		 */
		public boolean WaitForSync(int... WaitInSecond) {
			boolean flag = false;
			int Timeout = 1000;
			if (WaitInSecond.length != 0) {
				// The sleep is 1000 * WaitInSecond[0] * intWait milliseconds, e.g. 3 with intWait
				// 2 gives 6000 ms; with no argument it is 1000 * intWait.
				Timeout = Timeout * WaitInSecond[0];
			}
			try {
				Thread.sleep(Timeout * intWait);
			} catch (Exception ex) {
				flag = false;
			}
			return flag;
		}

		/**
		 * Launches the given URL in the browser. Without an argument the URL is
		 * taken from the common values.
		 */
		public boolean LaunchApplication(String... strUrl) {
			try {
				String url;
				if (strUrl.length != 0) {
					url = strUrl[0];
				} else {
					// Uses the common-values URL when no argument is given; only the first
					// argument is used.
					url = Launcher.dicCommValues.get("strApplicationURL");
				}
				// Any driverType other than android uses the ios driver here.
				if (driverType.equalsIgnoreCase("android")) {
					android.get(url);
				} else {
					ios.get(url);
				}
				// Polls readyState up to 21 times.
				mbrowser.WaitForPageToLoad(20);
			} catch (Exception ex) {
				ErrDescription = ex.getMessage();
				return false;
			}
			return true;
		}

		public String GetCurrentUrl() {
			try {
				if (driverType.equalsIgnoreCase("android")) {
					return android.getCurrentUrl();
				} else if (driverType.equalsIgnoreCase("ios")) {
					return ios.getCurrentUrl();
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				return "";
			}
			// Also returned when driverType is neither android nor ios.
			return "";
		}

		public boolean NavigateToUrl(String url) {
			boolean blnFlag = false;
			try {
				if (driverType.equalsIgnoreCase("android")) {
					android.navigate().to(url);
				} else if (driverType.equalsIgnoreCase("ios")) {
					ios.navigate().to(url);
				}
				blnFlag = true;
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnFlag = false;
			}
			return blnFlag;
		}

		public boolean hideKeyboard() {
			boolean blnFlag = false;
			try {
				if (driverType.equalsIgnoreCase("android")) {
					android.hideKeyboard();
				} else if (driverType.equalsIgnoreCase("ios")) {
					ios.hideKeyboard();
				}
				blnFlag = true;
			} catch (Exception ex) {
				logger.error(ex.getMessage());
				blnFlag = false;
			}
			return blnFlag;
		}

		public boolean PressDeviceKey(String KeyCode) {
			boolean blnflag = false;
			try {
				// Works only for Android; on iOS or an OS name with neither "window" nor "mac",
				// the method returns false without doing anything.
				if (driverType.equals("android")) {
					if (System.getProperty("os.name").toLowerCase().contains("window")) {
						// On Windows, adb must be on the PATH, and the process is started without
						// waiting for it to finish.
						Runtime.getRuntime().exec("adb shell input keyevent " + KeyCode);
						blnflag = true;
					} else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
						StringBuffer output = new StringBuffer();
						String line = "";
						// On Mac, adb is run from the configured adblocation path, and the method
						// waits for the process and reads its output before returning true.
						Process p = Runtime.getRuntime().exec(Launcher.dicProjectVar.get("adblocation") + " shell input keyevent " + KeyCode);
						p.waitFor();
						BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
						while ((line = reader.readLine()) != null) {
							output.append(line + "\n");
						}
						blnflag = true;
					}
				}
			} catch (Exception ex) {
				blnflag = false;
				logger.error("Error while pressing key on android devices -Key code " + KeyCode);
			}
			return blnflag;
		}

		public void TakeScreenShot(WebElement... element) {
			// The element argument is not used; the capture goes through the active driver under
			// the test name.
			ScreenShot screenshot = new ScreenShot();
			if (driverType.equalsIgnoreCase("ios")) {
				screenshot.TakeScreenShot(ios, testcontext);
			} else if (driverType.equalsIgnoreCase("android")) {
				screenshot.TakeScreenShot(android, testcontext);
			}
		}

		public String ExecuteJavaScript(String javascript) {
			JavascriptExecutor js = null;
			if (driverType.equalsIgnoreCase("ios")) {
				js = ios;
			} else if (driverType.equalsIgnoreCase("android")) {
				js = android;
			}
			try {
				if (ios instanceof JavascriptExecutor || android instanceof JavascriptExecutor) {
					Object result = js.executeScript(javascript);
					logger.info(result);
					// A script that returns nothing gives null, so toString throws and the method
					// returns "Error".
					return result.toString();
				} else {
					return "Error";
				}
			} catch (Exception ex) {
				logger.error("Error while executing javascript. " + ex.getMessage());
				return "Error";
			}
		}

		public String PerformActionOnAlert(String action) {
			String alertMessage = "";
			Alert alert = null;
			try {
				if (driverType.equalsIgnoreCase("android")) {
					// Waits up to 5 seconds for an alert; this wait is not multiplied by intWait.
					WebDriverWait wait = new WebDriverWait(android, 5);
					wait.until(ExpectedConditions.alertIsPresent());
					alert = android.switchTo().alert();
				} else if (driverType.equalsIgnoreCase("ios")) {
					WebDriverWait wait = new WebDriverWait(ios, 5);
					wait.until(ExpectedConditions.alertIsPresent());
					alert = ios.switchTo().alert();
				}
				// The text is read before accepting or dismissing, so it is available afterwards.
				alertMessage = alert.getText();
				// "ok"/"accept" accept and "cancel"/"dismiss" dismiss; any other action leaves the
				// alert open but still returns its text.
				switch (action.toLowerCase()) {
					case "ok":
					case "accept":
						alert.accept();
						break;
					case "cancel":
					case "dismiss":
						alert.dismiss();
						break;
				}
			} catch (Exception ex) {
				// A missing alert returns this fixed text rather than an empty string.
				alertMessage = "Exception while switching to alert box.";
				logger.error(ex.getMessage());
			}
			return alertMessage;
		}

		public List<MobileElement> getAllElement(String strPageName, String strElementName) {
			// Resolves the repository locator and returns every match, not only the first.
			return generateElements(GetXpath(strPageName, strElementName));
		}

		public String GetXpath(String pageName, String elementName) {
			readXML xml = new readXML();
			// Returns any repository locator string (css=, id=, XPath and so on), despite the
			// name.
			return xml.getObjectProperty(pageName, elementName);
		}
	}

	/**
	 * This function is dynamically generates the web element
	 * 
	 * @param strlocator              Locator as string format
	 * @param strPageNameInOR         Page Name
	 * @param strObjectNameInOR       Object Name in Object Repository
	 * @return Return the web element of given locator
	 */

	public MobileElement generateMobileElement(String strlocator, String strPageNameInOR, String strObjectNameInOR) {
		// strlocator must not be null: startsWith runs outside the try.
		MobileElement element = null;
		String strTag = "";
		// Splits at the first "=", e.g. "id=loginBtn" gives tag "id=" and locator "loginBtn", and
		// "xpath=//a[@id='x']" keeps the whole XPath. The tag is lower-cased, so "ID=" also works;
		// a locator starting with "//" is treated as XPath with no tag.
		if (!strlocator.startsWith("//")) {
			strTag = strlocator.substring(0, strlocator.indexOf("=") + 1).toLowerCase();
			strlocator = strlocator.substring(strTag.length());
		}
		try {
			if (strTag.equals("css=")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.cssSelector(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.cssSelector(strlocator));
				}
			} else if (strTag.equals("xpath=") || strlocator.startsWith("//")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.xpath(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.xpath(strlocator));
				}
			} else if (strTag.equals("id=")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.id(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.id(strlocator));
				}
			} else if (strTag.equals("name=")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.name(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.name(strlocator));
				}
			} else if (strTag.equals("tagname=")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.tagName(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.tagName(strlocator));
				}
			} else if (strTag.equals("classname=")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.className(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.className(strlocator));
				}
			} else if (strTag.equals("linktext=")) {
				if (driverType.contains("android")) {
					element = android.findElement(By.linkText(strlocator));
				} else if (driverType.contains("ios")) {
					element = ios.findElement(By.linkText(strlocator));
				}
			} else {
				// A locator with no known prefix and no "=" gives an empty tag and ends here with
				// null.
				element = null;
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			logger.error(String.format("Error while creating Webelement of Page -%s ,Element -%s and locator -%s\n %s", strPageNameInOR,
					strObjectNameInOR, strlocator, ex.getMessage()));
		}
		return element;
	}

	/**
	 * Parses the prefix the same way as generateMobileElement but returns all matches;
	 * findElements gives an empty list when nothing matches.
	 */
	public List<MobileElement> generateElements(String strlocator) {
		String strTag = "";
		if (!strlocator.startsWith("//")) {
			strTag = strlocator.substring(0, strlocator.indexOf("=") + 1).toLowerCase();
			strlocator = strlocator.substring(strTag.length());
		}
		try {
			if (strTag.equals("css=")) {
				if (driverType.contains("android")) {
					return android.findElements(By.cssSelector(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.cssSelector(strlocator));
				}
			} else if (strTag.equals("xpath=") || strlocator.startsWith("//")) {
				if (driverType.contains("android")) {
					return android.findElements(By.xpath(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.xpath(strlocator));
				}
			} else if (strTag.equals("id=")) {
				if (driverType.contains("android")) {
					return android.findElements(By.id(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.id(strlocator));
				}
			} else if (strTag.equals("name=")) {
				if (driverType.contains("android")) {
					return android.findElements(By.name(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.name(strlocator));
				}
			} else if (strTag.equals("tagname=")) {
				if (driverType.contains("android")) {
					return android.findElements(By.tagName(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.tagName(strlocator));
				}
			} else if (strTag.equals("classname=")) {
				if (driverType.contains("android")) {
					return android.findElements(By.className(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.className(strlocator));
				}
			} else if (strTag.equals("linktext=")) {
				if (driverType.contains("android")) {
					return android.findElements(By.linkText(strlocator));
				} else if (driverType.contains("ios")) {
					return ios.findElements(By.linkText(strlocator));
				}
			} else {
				// An unknown prefix, or a lookup error, gives null rather than an empty list.
				return null;
			}
		} catch (Exception ex) {
			logger.error(String.format("Error while creating Webelements of locator -%s \n %s", strlocator, ex.getMessage()));
		}
		return null;
	}
}
