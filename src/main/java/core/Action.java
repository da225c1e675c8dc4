/*
 * Wraps a Selenium WebDriver for test scripts. TestNG hooks start a driver for each test method
 * and record its start and end times in Launcher.dicResult. Tests then chain
 * Page(name).Element(name), which looks up a locator in an XML object repository and builds an
 * Events wrapper around the WebElement it finds. Events and Browser methods act on elements and
 * windows, and most of them report failure by returning false or a marker string while storing the
 * reason in the shared ErrDescription field, rather than throwing. generateWebElement and
 * generateElements read locator strings the same way, and wait loops scale their counts by the
 * configured intWait.
 */
package core;

import Execution.Launcher;

import com.google.common.base.Function;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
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

public class Action {
	private Logger logger = Logger.getLogger(Action.class);
	protected WebDriver driver;
	/**
	 * Filled by setdriver from BaseClass. Element writes the Locator, LocatorPage and
	 * LocatorElement keys here, and the two-argument WaitForElement reads Locator back, so the map
	 * must exist before Element is called.
	 */
	public HashMap<String, String> dicTestData;
	/**
	 * Read from config once per instance and used as a multiplier in every wait loop. A missing or
	 * non-numeric intWait makes parseInt throw, and the instance is then never created.
	 */
	private int intWait = Integer.parseInt(Launcher.dicConfig.get("intWait"));
	protected Browser browser;
	/**
	 * Shared error slot for all Events and Browser calls. The Events constructor resets it to ""
	 * when it finds the element, and ClickCheckBox refuses to act while it is non-empty. Other
	 * methods only overwrite it on failure, so a message stays until the next Events is built.
	 */
	protected String ErrDescription = "";
	protected Report report;
	protected String AdditionalInfo = "";
	
	

	/**
	 * Takes the driver registered under the full scenario name, then keeps only the text after
	 * "TCID=" without its last character. For example, "Login TCID=TC01]" becomes "TC01", and that
	 * name labels the Browser.
	 */
	public void setDriverForCucumber(String ScenarioName) {

		this.driver = Launcher.dicCucumberDriverPool
				.get(ScenarioName);
		// If "TCID=" is absent, indexOf gives -1 and the substring starts at index 4.
		ScenarioName = ScenarioName.substring(
				ScenarioName.indexOf("TCID=") + 5, ScenarioName.length() - 1);
		this.browser = new Browser(ScenarioName);
	}

	/**
	 * Needs driver to be set already, because the version is read from the live session; setdriver
	 * calls this only after base.getDriver().
	 */
	public String getBrowserDeatil(String BrowserName) {

		GenericFunction genericFunction = new GenericFunction();
		return BrowserName + " "
				+ genericFunction.getVersion(driver, false);
	}
	/**
	 * Runs before each test method. The order matters: the driver must exist before its version
	 * can be read, and the dicResult entry must exist before Quit adds the end time. The XML test
	 * name is split on "_" and part four is taken as the browser name, so "Reg_Login_TC01_chrome"
	 * gives "CHROME". A name with fewer than four parts throws, and the catch rethrows it as a
	 * RuntimeException, which fails the setup.
	 */
	@BeforeMethod
	@Parameters({ "Browser" })
	public void setdriver(@Optional String browserName, ITestContext testContext) {
		try {
			HashMap<String, String> time = new HashMap<String, String>();
			BaseClass base = new BaseClass();

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
			Date date = new Date();

			time.put("StartdateTime", dateFormat.format(date));
			base.LaunchBrowser(browserName, testContext);

			this.driver = base.getDriver();
			time.put(
					"BrowserDetail",
					getBrowserDeatil(testContext.getCurrentXmlTest().getName()
							.split("_")[3].toUpperCase()));
			this.dicTestData = base.getDicTestData();
			this.browser = new Browser(testContext.getCurrentXmlTest()
					.getName());

			// Keyed by the XML test name. Quit later fetches this same map to add TestCaseEndTime,
			// so it relies on this entry being present.
			Launcher.dicResult.put(testContext.getCurrentXmlTest().getName(),
					time);
			this.report = new Report(this.browser, testContext
					.getCurrentXmlTest().getName());

		} catch (Exception ex) {
			logger.error(String.format("Error while setting driver /n%s",
					ex.getMessage()));
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Runs after each test method. When UseSameDriverSession is "yes", the driver is handed back
	 * to the pool by renaming its key, so "chrome_Used_1" becomes "chrome_NotUsed_1". Otherwise
	 * the session is quit. The loop walks a copy of the pool, which lets it remove from and add to
	 * Launcher.dicDriver while iterating.
	 */
	@AfterMethod
	public void Quit(ITestContext testContext) {
		HashMap<String, WebDriver> driverpool = new HashMap<String, WebDriver>(
				Launcher.dicDriver);
		GenericFunction reportProcess = new GenericFunction();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = new Date();

		// This sits outside the try, so a missing dicResult entry propagates as an exception
		// instead of being logged.
		Launcher.dicResult.get(testContext.getCurrentXmlTest().getName()).put(
				"TestCaseEndTime", dateFormat.format(date));
		try {
			// If the config key is absent, equalsIgnoreCase on null throws. The catch then logs
			// the error, and the report data step below is skipped.
			if (Launcher.dicConfig.get("UseSameDriverSession")
					.equalsIgnoreCase("yes")) {
				for (String key : driverpool.keySet()) {
					if (driverpool.get(key).equals(driver)) {
						Launcher.dicDriver.remove(key);
						Launcher.dicDriver.put(
								key.replace("Used", "NotUsed"), driver);
						break;
					}
				}
			} else
				driver.quit();

			reportProcess.getRawDataForReport(testContext.getCurrentXmlTest()
					.getName());
		} catch (Exception ex) {
			logger.error(String.format("Error while closing the driver /n%s",
					ex.getMessage()));
		}
	}

	/**
	 * Uses the same release-by-rename logic as Quit, for callers outside the teardown hook. A
	 * driver with no pool entry is left unchanged, and errors are only logged.
	 */
	public void manageDriverPool(WebDriver driver) {
		HashMap<String, WebDriver> driverpool = new HashMap<String, WebDriver>(
				Launcher.dicDriver);
		try {
			for (String key : driverpool.keySet()) {
				if (driverpool.get(key).equals(driver)) {
					Launcher.dicDriver.remove(key);
					Launcher.dicDriver.put(key.replace("Used", "NotUsed"),
							driver);
					break;
				}
			}
		} catch (Exception ex) {
			logger.error("Error while managing driver pool");
		}
	}

	/**
	 * Entry point of the fluent chain Page(...).Element(...).Action().
	 */
	public Elements Page(String strPageName) {
		return new Elements(strPageName);
	}

	public class Elements {
		String strPageNameInOR;

		public Elements(String strPageName) {
			this.strPageNameInOR = strPageName;

		}

		/**
		 * Resolves the locator for an element and wraps it in Events. If ObjectRepository is unset
		 * or the lookup fails, strObjectProperty stays "". generateWebElement then returns null
		 * for it, and the Events constructor records "not found" in ErrDescription instead of
		 * throwing.
		 */
		public Events Element(String strElementName) {
			String strObjectProperty = "";

			readXML xml = new readXML();

			if (Launcher.dicConfig.get("ObjectRepository") != null) {
				try {
					// An empty page name skips the repository. For example,
					// Page("").Element("id=user") uses "id=user" itself as the locator.
					if (this.strPageNameInOR.equals("")
							&& this.strPageNameInOR != null) {
						strObjectProperty = strElementName;
					} else {
						strObjectProperty = xml.getObjectProperty(
								this.strPageNameInOR, strElementName);
					}

					// Stored so the two-argument WaitForElement can locate the element again
					// later. A later Element call overwrites these keys.
					Action.this.dicTestData.put("Locator", strObjectProperty);
					Action.this.dicTestData.put("LocatorPage",
							this.strPageNameInOR);
					Action.this.dicTestData.put("LocatorElement",
							strElementName);
				} catch (Exception ex) {
					Action.this.logger.error(String.format(
							"Error while reading element %s of Page %s\n %s",
							strElementName, this.strPageNameInOR,
							ex.getMessage()));
				}
			} else {
				Action.this.logger.error("Object Repository Name is not set in Config.xml");
				Action.this.ErrDescription = "Object Repository Name is not set in Config.xml";
			}

			return new Events(strObjectProperty, strElementName,
					this.strPageNameInOR);
		}
	}

	/**
	 * Every action works on the WebElement located once, in the constructor. Only Exist searches
	 * again, through generateElements, and only the two-argument WaitForElement retries when
	 * element is null.
	 */
	public class Events {
		WebElement element = null;
		String strObjectProperty;
		String strObjectNameInOR;
		String strPageNameInOR;

		public Events(String strObjectProperty, String strObjectNameInOR,
				String strPageNameInOR) {
			this.strObjectProperty = strObjectProperty;
			this.strObjectNameInOR = strObjectNameInOR;
			this.strPageNameInOR = strPageNameInOR;
			try {
				// generateWebElement returns null rather than throwing when nothing matches.
				// isDisplayed on null then throws, and the catch turns that into the not-found
				// message.
				this.element = Action.this.generateWebElement(strObjectProperty, strPageNameInOR, strObjectNameInOR);
				// An error is recorded only when the element is both hidden and disabled.
				// Otherwise the error slot is cleared, which also wipes messages left by earlier
				// steps.
				if (!this.element.isDisplayed() && !this.element.isEnabled()) {
					Action.this.ErrDescription = "OBJECT '"
							+ strObjectNameInOR + "' is not displayed on PAGE '"
							+ strPageNameInOR + "'";
				} else
					Action.this.ErrDescription = "";
			}

			catch (Exception e) {
				//if current obj have no value we add null as placeHolder
				Action.this.logger.error(String.format(
						"Object %s is not found on Page %s",
						strObjectNameInOR, strPageNameInOR));
				this.element = null;
				Action.this.ErrDescription = "OBJECT '" + strObjectNameInOR
						+ "' is not found on PAGE '" + strPageNameInOR + "'";
			}
		}

		/**
		 * Not guarded: a null or non-select element makes the Select constructor throw to the
		 * caller.
		 */
		public List<WebElement> getAllDropdownOptions() {
			return new Select(this.element).getOptions();
		}

		/**
		 * Clicks only while the checked attribute is present, so it unchecks a checked box and
		 * leaves an unchecked one alone. The result comes from the page-load wait that follows,
		 * with a default of 120 units. It returns false at once if ErrDescription already holds an
		 * error, such as an element that was not found.
		 */
		public boolean ClickCheckBox(int... intTimeout) {
			if (intTimeout.length == 0)
				intTimeout = new int[] { 120 };
			boolean flag = false;

			try {
				if (!"".equals(Action.this.ErrDescription))
					return false;
				try {
					try {
						if (this.element.getAttribute("checked") != null) // checking whether it is checked or unchecked
							this.element.click();
					} catch (Exception ex) {
						// The script click is the fallback when the native click throws, for
						// example when another element covers the box. It uses the same checked
						// test.
						if (this.element.getAttribute("checked") != null) {
							((JavascriptExecutor) Action.this.driver)
									.executeScript("arguments[0].click();",
											this.element);
						}

					}

					flag = Action.this.browser.WaitForPageToLoad(intTimeout[0]);
				} catch (Exception e) {
					Action.this.logger.error(e.getMessage());
					// some checkboxes open a dialog on click; escape is pressed to close the dialog
					if (e.getMessage().contains("Timed out"))
						try {
							if (this.element.getAttribute("checked") != null) {

								Robot robot = new Robot();

								robot.keyPress(KeyEvent.VK_ESCAPE);
								robot.keyPress(KeyEvent.VK_ESCAPE);

								flag = true;
							}
						} catch (Exception ee) {
							Action.this.logger.error(e.getMessage());
							// on some pages the checked attribute does not work after page load: ignore it
							flag = true;
						}
				}

			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Any failure, including a null element, gives false and the message in ErrDescription.
		 */
		public boolean Clear() {
			boolean flag = true;
			try {
				this.element.clear();
			} catch (Exception e) {
				Action.this.logger.error(String.format(e.getMessage()));
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		public boolean Click() {
			boolean flag = true;
			try {
				this.element.click();
			} catch (Exception e) {
				Action.this.logger.error(String.format(e.getMessage()));
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Runs the click in page script, so it skips WebDriver's checks that the element is
		 * visible and not covered.
		 */
		public boolean JSClick() {
			boolean flag = false;
			try {
				((JavascriptExecutor) Action.this.driver).executeScript(
						"arguments[0].click();", this.element);
				flag = true;
			} catch (Exception e) {
				Action.this.logger.error(String.format(e.getMessage()));
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		
		
		/**
		 * Clears, types the text, then sends only the first Keys argument if any are given;
		 * further keys are ignored. The result is true only if all three steps succeed.
		 */
		public boolean Type(String strKeyword, Keys... key) {
			boolean flag = false;
			try {
				try {
					this.element.clear();
					this.element.sendKeys(strKeyword);
					if (key.length > 0) {
						this.element.sendKeys(key[0]);
					}
					flag = true;
				} catch (Exception ex) {
					Action.this.logger.error(String.format(ex.getMessage()));
					Action.this.ErrDescription = ex.getMessage();
				}
			} catch (Exception e) {
				Action.this.logger.error(String.format(e.getMessage()));
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Clears the value, clicks to focus, then sets the value in script, so no key events fire
		 * for the text itself; only the optional key is sent natively. There is no return value,
		 * so failure shows only in ErrDescription.
		 */
		public void JsType(String strKeyword, Keys... key) {
			try {
				((JavascriptExecutor) Action.this.driver).executeScript(
						"arguments[0].value=''",
						this.element);
				((JavascriptExecutor) Action.this.driver).executeScript(
						"arguments[0].click();", this.element);
				// value passed as script argument so quotes in the text cannot break the script
				((JavascriptExecutor) Action.this.driver).executeScript(
						"arguments[0].value=arguments[1]",
						this.element, strKeyword);
				if (key.length > 0) {
					this.element.sendKeys(key[0]);
				}
			} catch (Exception e) {
				Action.this.logger.error(String.format(e.getMessage()));
				Action.this.ErrDescription = e.getMessage();
			}
		}

		/**
		 * The count is in iterations, not seconds. There are timeout * intWait + 1 checks, each
		 * followed by a sleep of intWait seconds. For example 10 with intWait 2 gives up to 21
		 * checks of 2 s.
		 */
		public boolean WaitForElement(int... iTimeout) {
			boolean flag = false;
			int wait;
			if (iTimeout.length == 0)
				wait = 120 * Action.this.intWait;
			else
				wait = iTimeout[0] * Action.this.intWait;
			try {
				for (int i = 0; i <= wait; i++) {
					// Exist searches for the element again on every pass, so an element that
					// appears after this Events was built is still found.
					if (Exist()) {
						flag = true;
						break;
					}
					Action.this.browser.WaitForSync();
				}

				if (!flag) {
					Action.this.logger
							.error(String
									.format("Object %s is not found in Page %s. Waited for %s second.",
											this.strObjectNameInOR,
											this.strPageNameInOR, iTimeout[0]));
					Action.this.ErrDescription = "OBJECT '"
							+ this.strObjectNameInOR
							+ "' is not found in PAGE '" + this.strPageNameInOR
							+ "'. Waited for " + iTimeout[0] + " seconds.";
				}
			} catch (Exception e) {
				flag = false;
			}

			return flag;
		}

		public boolean Exist() {
			boolean flag = false;
			try {
				// The stored property is read as generateWebElement reads it ("css=", "id=" and
				// similar prefixes, or XPath). An element that is present but hidden counts as
				// not existing.
				List<WebElement> found = Action.this.generateElements(this.strObjectProperty);
				// An unrecognised prefix makes generateElements return null. The call to size()
				// then throws, and the catch gives false. Only the first match is checked for
				// visibility.
				if (found.size() > 0) {
					if (!found.get(0).isDisplayed())
						throw new Exception("OBJECT - " + this.strObjectProperty
								+ " is not visible on PAGE - " + this.strPageNameInOR);
					flag = true;
				} else {
					Action.this.ErrDescription = "OBJECT '"
							+ this.strObjectNameInOR
							+ "' is not found on PAGE '" + this.strPageNameInOR + "'";
				}
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Implicit wait is lowered to the polling interval while the fluent wait runs, then
		 * restored from the project "implicitWait" setting. Without the restore, later findElement
		 * calls would keep the short wait. Total time is Timeout * intWait seconds, so Timeout 30
		 * with intWait 2 gives 60 s.
		 */
		public boolean WaitForElement(final int Timeout, final int PollingTimeout) {
			Action.this.driver.manage().timeouts()
					.implicitlyWait(PollingTimeout, TimeUnit.SECONDS);
			Wait<WebDriver> wait = new FluentWait<WebDriver>(Action.this.driver).withTimeout(
					Timeout * Action.this.intWait, TimeUnit.SECONDS).pollingEvery(
					PollingTimeout, TimeUnit.SECONDS).ignoring(
					NoSuchElementException.class);
			boolean blnflag;
			try {
				// FluentWait keeps polling while apply returns null. If the element was found at
				// construction, the wait succeeds at once. Otherwise it locates again using the
				// Locator last stored in dicTestData, which comes from the most recent Element
				// call and not necessarily from this Events.
				wait.until(new Function<WebDriver, WebElement>() {
					@Override
					public WebElement apply(WebDriver driver) {
						if (Events.this.element == null) {
							Events.this.element = Action.this.generateWebElement(Action.this.dicTestData
									.get("Locator"), "waitPage", "waitElement");
						}
						return Events.this.element;
					}
				});
				blnflag = true;
			} catch (Exception ex) {
				Action.this.logger.error(String.format(
						"Object %s is not found in Page %s. Waited for %s second.",
						this.strObjectNameInOR, this.strPageNameInOR, Timeout));
				blnflag = false;
			}
			Action.this.driver.manage().timeouts().implicitlyWait(Integer.parseInt(Launcher.dicProjectVar.get("implicitWait")), TimeUnit.SECONDS);
			 
			return blnflag;
		}

		/**
		 * Moves the pointer over the cached element; any failure gives false with the reason
		 * stored.
		 */
		public boolean MouseHover() {
			boolean blnFlag = true;
			try {
				Actions builder = new Actions(Action.this.driver);
				builder.moveToElement(this.element).build().perform();
			} catch (Exception e) {
				blnFlag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return blnFlag;
		}

		/**
		 * Not guarded: a null or non-select element throws to the caller.
		 */
		public List<WebElement> GetSelectedOptions() {
			return new Select(this.element).getAllSelectedOptions();
		}

		/**
		 * selectType is case-insensitive: "byvalue", "visibletext", "byindex" or "partialtext".
		 * Any other type changes nothing and still returns true. For example, Select("2",
		 * "byIndex") picks the third option, and passing true as the third argument deselects
		 * instead.
		 */
		public boolean Select(String strListValue, String selectType,boolean... deselect) {
			boolean flag = false;
			boolean isDeSelect = false;
			if (deselect.length > 0) {
				isDeSelect = deselect[0];
			}
			try {
				if (this.element == null) {
					return false;
				}
				try {
					switch (selectType.toLowerCase()) {
					case "byvalue":
						if (isDeSelect) {
							new Select(this.element).deselectByValue(strListValue);
						} else {
							new Select(this.element).selectByValue(strListValue);
						}
						break;

					case "visibletext":
						if (isDeSelect) {
							new Select(this.element)
									.deselectByVisibleText(strListValue);
						} else {
							new Select(this.element)
									.selectByVisibleText(strListValue);
						}
						break;

					case "byindex":
						if (isDeSelect) {
							new Select(this.element).deselectByIndex(Integer
									.parseInt(strListValue));
						} else {
							new Select(this.element).selectByIndex(Integer
									.parseInt(strListValue));
						}
						break;
					// Takes the value of the first option whose text contains the input. If no
					// option matches, nothing is selected and true is still returned.
					case "partialtext":
						Select select = new Select(this.element);
						List<WebElement> lstOptions = select.getOptions();
						String strvalue = "";
						for (WebElement option : lstOptions) {
							if (option.getText().contains(strListValue)) {
								strvalue = option.getAttribute("value");
								break;
							}
						}
						if (!strvalue.equals(""))
						{
							if (isDeSelect) {
								select.deselectByValue(strvalue);
							} else {
								select.selectByValue(strvalue);
							}
						}
						break;

					}
				} catch (Exception e) {
					// On failure, the element is clicked to open it and an element with exactly
					// this text is clicked. If none is found, the outer catch returns false.
					this.element.click();
					this.element
							.findElement(By.xpath("//*[text()='"
									+ strListValue + "']")).click();
				}
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * false means hidden and also means error; only ErrDescription tells the two apart.
		 */
		public boolean isVisible() {
			try {
				return this.element.isDisplayed();
			} catch (Exception e) {
				Action.this.ErrDescription = e.getMessage();
			}
			return false;
		}

		public boolean isSelected() {
			try {
				return this.element.isSelected();
			} catch (Exception e) {
				Action.this.ErrDescription = e.getMessage();
			}
			return false;
		}

		/**
		 * "ErrorValue" marks a failure, so page text that really reads "ErrorValue" cannot be told
		 * apart from an error.
		 */
		public String GetText() {
			try {
				return this.element.getText();
			} catch (Exception e) {
				Action.this.ErrDescription = e.getMessage();
			}
			return "ErrorValue";
		}

		
		
		/**
		 * An absent attribute normally yields null from getAttribute, and that null is passed
		 * through unchanged.
		 */
		public String GetAttributeValue(String strAttribute) {
			try {
				return this.element.getAttribute(strAttribute);
			} catch (Exception e) {
				Action.this.ErrDescription = e.getMessage();
			}
			return "ErrorValue";
		}

		/**
		 * Returns the raw stored locator, which may carry a prefix such as "css=" or "id=" rather
		 * than being an XPath.
		 */
		public String GetXpath() {
			return this.strObjectProperty;
		}

		/**
		 * Later lookups run inside this frame until SwitchToDefaultContent is called.
		 */
		public boolean SwitchToFrame() {
			boolean flag = true;
			try {
				Action.this.driver.switchTo().frame(this.element);
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		public void TakeScreenShot() {
			Action.this.browser.TakeScreenShot(this.element);
		}

		/**
		 * Sets and clears the style attribute three times with no pause between steps. The element
		 * ends with an empty style attribute, so any inline style it had before is gone.
		 */
		public void highlightelement() {
			for (int i = 0; i < 3; i++) {
				JavascriptExecutor js = (JavascriptExecutor) Action.this.driver;
				js.executeScript(
						"arguments[0].setAttribute('style', arguments[1]);",
						this.element, "color: solid red; border: 5px solid blue;");
				js.executeScript(
						"arguments[0].setAttribute('style', arguments[1]);",
						this.element, "");
			}
		}
	}

	/**
	 * testcontext is the test or scenario name, which is passed to ScreenShot to label the
	 * captures.
	 */
	public class Browser implements IBrowser {
		String testcontext;

		public Browser(String testcontext) {
			this.testcontext = testcontext;
		}

		/**
		 * Goes through the Element chain, so it also updates dicTestData and builds an Events,
		 * before it searches for all matches with the raw locator.
		 */
		public List<WebElement> getAllElement(String strPageName,
				String strElementName) {
			return Action.this.generateElements(Action.this.Page(strPageName)
					.Element(strElementName).GetXpath());
		}

		/**
		 * Matches substrings of the driver's toString text. If none of the three names is found,
		 * the full string is returned unchanged.
		 */
		public String BrowserName() {
			String strBrowser = "";
			try {
				strBrowser = Action.this.driver.toString();
				if (strBrowser.contains("chrome"))
					strBrowser = "chrome";
				else if (strBrowser.contains("internet explorer"))
					strBrowser = "ie";
				else if (strBrowser.contains("firefox"))
					strBrowser = "firefox";
			} catch (Exception ex) {
				strBrowser = "default";
			}
			return strBrowser;
		}

		public boolean WaitForInvisibility(String locator, int Timeout) {
			boolean blnFlag=false;
			// Timeout here is in plain seconds, not scaled by intWait. A timeout yields false
			// rather than an exception.
			WebDriverWait wait = new WebDriverWait(Action.this.driver, Timeout);
			try{
			// The locator is used as a plain XPath; prefixes such as "css=" are not parsed here.
			blnFlag=wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath(locator)));
			}catch(Exception e){
				
			}
			return blnFlag;
		}

		/**
		 * Uses the first argument if given, otherwise the strApplicationURL common value. The
		 * result of the 20-unit page-load wait is ignored, so true means only that navigation did
		 * not throw.
		 */
		public boolean launchApplication(String... strUrl) {
			String url = "";
			try {
				if (strUrl.length != 0) {
					url = strUrl[0];
					Action.this.driver.get(strUrl[0]);
				} else {
					url = Launcher.dicCommValues.get("strApplicationURL");
					Action.this.driver.get(Launcher.dicCommValues
							.get("strApplicationURL"));
				}

				Action.this.browser.WaitForPageToLoad(20);
				return true;
			} catch (Exception ex) {
				Action.this.ErrDescription = "Unable to launch application <b>" + url + ".";
			}

			return false;
		}

		/**
		 * Sleep length is 1000 ms * seconds * intWait. WaitForSync(5) with intWait 2 sleeps
		 * 10000 ms; with no argument it sleeps intWait seconds. The int product overflows above
		 * about 2.1 billion ms.
		 */
		public boolean WaitForSync(int... WaitInSecond) {
			boolean flag = false;
			int Timeout = 1000;
			if (WaitInSecond.length != 0)
				Timeout *= WaitInSecond[0];
			try {
				// The int product overflows past about 2.1 billion ms and then gives a negative
				// sleep time, so Thread.sleep throws and the catch returns at once.
				Thread.sleep(Timeout * Action.this.intWait);
			} catch (Exception ex) {
				flag = false;
			}
			return flag;
		}

		/**
		 * Three-argument repository lookup that returns the named attribute of an element entry.
		 */
		public String GetORProteries(String strPage, String strElement,
				String attribute) {
			readXML xml = new readXML();
			return xml.getObjectProperty(strPage, strElement, attribute);
		}

		/**
		 * There are two phases. First it waits while navigator.onLine is false, then pauses 2
		 * units, then polls document.readyState once per unit until it reads "complete". Each
		 * phase allows timeout + 1 iterations, and each iteration sleeps intWait seconds. For
		 * example, 20 with intWait 1 gives up to 21 polls of 1 s.
		 */
		public boolean WaitForPageToLoad(int... intTimeOut) {
			
				int timeout;
				if (intTimeOut.length == 0)
					timeout = 120 * Action.this.intWait;
				else
					timeout = intTimeOut[0] *  Action.this.intWait;
				
			String strBrowserState = "";
			int intTime = 0;
			JavascriptExecutor js = (JavascriptExecutor) Action.this.driver;
			// If the online check itself throws, the cost is one WaitForSync and the method moves
			// on to the next phase.
			try {
				
				while (js.executeScript("return navigator.onLine")
				.toString().toLowerCase().equals("false") && intTime <= timeout) {
					WaitForSync();
					intTime++;
				}
			}catch(Exception ee) {
				WaitForSync();
				intTime++;
			}
			
			WaitForSync(2);
			intTime = 0;
			
			// The loop sleeps before each read, so even a page that is already loaded costs one
			// WaitForSync(1).
			while (!strBrowserState.toLowerCase().equals("complete") && intTime <= timeout) {
				Action.this.browser.WaitForSync(1);
				strBrowserState = js.executeScript(
						"return window.document.readyState")
						.toString();
				intTime++;
			}
			
			// Success also needs navigator.onLine to read "true" after the page is complete.
			String strBrowserNavigatorState = js.executeScript("return navigator.onLine").toString();
			if (strBrowserState.toLowerCase().equals("complete")
					&& strBrowserNavigatorState.equals("true"))
				return true;
			Action.this.logger.error("Page not loaded successfully");

			return false;
		}

		/**
		 * Waits up to 240 units for the previous page, but ignores that wait's result; only
		 * navigation errors give false.
		 */
		public boolean Back() {
			boolean flag = false;
			try {
				Action.this.driver.navigate().back();
				WaitForPageToLoad(240);
				flag = true;
			} catch (Exception e) {
				Action.this.logger
						.error("Error while using browser back function.");
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		public boolean Refresh() {
			boolean flag = false;
			try {
				Action.this.driver.navigate().refresh();
				Action.this.browser.WaitForPageToLoad(240);
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		public boolean Maximize() {
			boolean flag = false;
			try {
				Action.this.driver.manage().window().maximize();
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		public String GetURL() {
			String strURL = "";
			try {
				strURL = Action.this.driver.getCurrentUrl();
			} catch (Exception e) {
				strURL = "";
				Action.this.ErrDescription = e.getMessage();
			}
			return strURL;
		}

		public boolean VerifyTitle(String strWindowTitle) {
			boolean flag = false;
			try {
				flag = Action.this.driver.getTitle().contains(strWindowTitle);
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Quits the driver and removes its pool entry. If the driver has no pool entry, it is left
		 * running and true is still returned.
		 */
		public boolean Quit() {
			boolean flag = false;
			try {
				for (String key : Launcher.dicDriver.keySet()) {
					if (Launcher.dicDriver.get(key).equals(Action.this.driver)) {
						Launcher.dicDriver.remove(key);

						Action.this.driver.quit();
					}
				}

				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Closes only the current window. The driver stays pointed at the closed handle until the
		 * test switches to another window.
		 */
		public boolean Close() {
			boolean flag = false;
			try {
				Action.this.driver.close();
				Action.this.browser.WaitForSync(1);
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Retries up to 15 times while the window set is empty, sleeping 10 units after each
		 * failed call. Positions in the returned list are the indexes SelectWindowByIndex expects.
		 */
		public ArrayList<String> GetWindowTabs() {
			
			int counter = 0;
			ArrayList<String> arrWindow = new ArrayList<String>();
			Set<String> setWindow = new HashSet<String>();
			System.out.println(setWindow.size());
			try {
				while (setWindow.size() == 0 && counter < 15) {
					try {
						setWindow = Action.this.driver.getWindowHandles();
					} catch (Exception ex) {
						Action.this.browser.WaitForSync(10);
					}
					counter++;
				}
				

				arrWindow.addAll(setWindow);
			} catch (Exception ex) {
				Action.this.ErrDescription = ex.getMessage();
			}
			return arrWindow;
		}

		public boolean SwitchToDefaultContent() {
			boolean flag = true;
			try {
				Action.this.driver.switchTo().defaultContent();
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * Switches into each window in turn and stops at the first one where the XPath matches,
		 * leaving the driver there. If no window matches, the driver stays on the last window
		 * visited and false is returned.
		 */
		public boolean SelectWindowByObject(String strObjectXpath) {
			boolean flag = false;
			boolean isObjectFound = false;
			try {
				for (String strWindowHandle : Action.this.driver
						.getWindowHandles()) {
					Action.this.driver.switchTo().window(strWindowHandle);
					if (Action.this.driver.findElements(By.xpath(strObjectXpath))
							.size() > 0) {
						isObjectFound = true;
						break;
					}
				}
				if (!isObjectFound) {
					throw new Exception("No object found with xpath " + strObjectXpath
							+ " in any of the opened windows.");
				}
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * An index outside winTabs throws, and the catch gives false. After a switch it pauses for
		 * 5 units.
		 */
		public boolean SelectWindowByIndex(int index,
				ArrayList<String> winTabs) {
			boolean flag = false;
			try {
				Action.this.driver.switchTo().window(winTabs.get(index));
				Action.this.browser.WaitForSync(5);
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		public String GetCurrentWindowHandle() {
			try {
				return Action.this.driver.getWindowHandle();
			} catch (Exception e) {
				Action.this.ErrDescription = e.getMessage();
			}

			return "Error";
		}

		/**
		 * A null or empty URL falls back to the strBrowserPath common value. The new window is
		 * named "NewWindow", and the driver switches to it by that name before maximizing and
		 * waiting up to 1000 units for the page.
		 */
		public boolean OpenNewWindow(String strBaseURL) {
			boolean flag = false;
			JavascriptExecutor js = (JavascriptExecutor) Action.this.driver;
			if (strBaseURL == null)
				strBaseURL = "";
			if (strBaseURL == "") {
				strBaseURL = Launcher.dicCommValues.get("strBrowserPath");
			}
			try {
				// URL passed as script argument so quotes in it cannot break the script
				js.executeScript("window.open(arguments[0],'NewWindow')",
						strBaseURL);
				Action.this.driver.switchTo().window("NewWindow");
				Action.this.browser.Maximize();
				Action.this.browser.WaitForPageToLoad(1000);
				flag = true;
			} catch (Exception e) {
				flag = false;
				Action.this.ErrDescription = e.getMessage();
			}
			return flag;
		}

		/**
		 * A script that returns nothing gives null, so toString throws and "Error" is returned,
		 * the same marker used for real failures.
		 */
		public String ExecuteJavaScript(String javascript) {
			JavascriptExecutor js = (JavascriptExecutor) Action.this.driver;
			try {
				if (!(Action.this.driver instanceof JavascriptExecutor)) {
					return "Error";
				}
				Object result = js.executeScript(javascript);
				Action.this.logger.info(result);
				return result.toString();
			} catch (Exception ex) {
				Action.this.logger.error("Error while executing javascript." + ex.getMessage());
			}
			return "Error";
		}

		@Override
		public void TakeScreenShot(WebElement... element) {
			ScreenShot screenshot = new ScreenShot();
			screenshot.TakeScreenShot(Action.this.driver, this.testcontext, element);
		}

		/**
		 * Waits up to 5 seconds for an alert and returns its text. "accept" and "ok" accept it,
		 * "cancel" and "dismiss" dismiss it, and any other action leaves it open. If no alert
		 * appears, the fixed exception message is returned instead of alert text.
		 */
		public String PerformActionOnAlert(String action) {
			String alertMessage = "";
			try
			{
				WebDriverWait wait = new WebDriverWait(Action.this.driver, 5);
				wait.until(ExpectedConditions.alertIsPresent());
				Alert alert = Action.this.driver.switchTo().alert();
				alertMessage = alert.getText();
				switch (action.toLowerCase())
				{
					case "accept":
					case "ok":
						alert.accept();
						break;
					case "cancel":
					case "dismiss":
						alert.dismiss();
						break;
					default:
						break;
				}
			}
			catch(Exception ex)
			{
				alertMessage = "Exception while switching to alert box.";
				Action.this.logger.error(ex.getMessage());
			}
			return alertMessage;
		}

		public void setWindowSize(int width, int height)
		{
			Action.this.driver.manage().window().setSize(new Dimension(width, height));
		}
		
		public void dragAndDrop(String fromlocator,String toLocator)
		{
			Actions builder= new Actions(Action.this.driver);
			WebElement fromWebElement = Action.this.generateWebElement(fromlocator,"NoPage","NoOR");
			WebElement toWebElement = Action.this.generateWebElement(toLocator, "NoPage", "NoOR");
			builder.dragAndDrop(fromWebElement, toWebElement).perform();
		}
		
		public void dragAndDropWithHold(String fromlocator,String toLocator)
		{
			Actions builder= new Actions(Action.this.driver);
			WebElement fromWebElement = Action.this.generateWebElement(fromlocator,"NoPage","NoOR");
			WebElement toWebElement = Action.this.generateWebElement(toLocator, "NoPage", "NoOR");
			builder.clickAndHold(fromWebElement).moveToElement(toWebElement).release(toWebElement).build().perform();
		}
		
		/**
		 * A null expiry makes this a session cookie. The page is then refreshed, waiting up to 240
		 * units, so the page loads with the cookie set. Failures are only logged.
		 */
		public void addCookie(String cookieName,String cookieValue,String Domain,String path)	
		{
			try{
				Cookie cookie=new Cookie(cookieName,cookieValue,Domain,path,null);
				Action.this.driver.manage().addCookie(cookie);
				Refresh();
				Action.this.logger.info("Added Cookie" + cookieName);
			}catch(Exception e){
				Action.this.logger.error("Error while adding Cookie " + cookieName + "\n" + e.getMessage());
			}
		}
		
		public void deleteAllCookies()
		{
			Action.this.driver.manage().deleteAllCookies();
		}
		
		public Set<Cookie> getAllCookies()
		{
			return Action.this.driver.manage().getCookies();
		}
		
		/**
		 * Sends Ctrl and minus to the html element once for each step, so zoomOut(3) presses it
		 * three times.
		 */
		public void zoomOut(int toExtent)
		{
			for(int i=0;i<toExtent;i++){
				Action.this.driver.findElement(By.tagName("html")).sendKeys(Keys.chord(Keys.CONTROL, Keys.SUBTRACT));	
			}
			
		}
		
		public void zoomIn(int toExtent)
		{
			for(int i=0;i<toExtent;i++){
				Action.this.driver.findElement(By.tagName("html")).sendKeys(Keys.chord(Keys.CONTROL, Keys.ADD));	
			}
		}
		
		public void zoomToDefault()
		{
			Action.this.driver.findElement(By.tagName("html")).sendKeys(Keys.chord(Keys.CONTROL, "0"));
		}
	}

	/**
	 * Picks a search strategy from the locator. "css=#login" gives the tag "css=" and the value
	 * "#login", and "Id=user" also matches because the tag is lowercased. A locator that starts
	 * with "//" is treated as XPath with no tag. An XPath that does not start with "//", such as
	 * "(//a)[1]", needs the "xpath=" prefix. An unknown prefix, or no "=" at all, gives null
	 * without searching, and a failed search is logged and also gives null.
	 */
	public WebElement generateWebElement(String strlocator,String strPageNameInOR,String strObjectNameInOR)
	{
		WebElement element = null;
		String strTag = "";

		if (!strlocator.startsWith("//")) {
			strTag = strlocator.substring(0,
					strlocator.indexOf("=") + 1).toLowerCase();
			strlocator = strlocator.substring(strTag.length());
		}
		
		
		try {
			if (strTag.equals("css=")) {
				 element = this.driver.findElement(By.cssSelector(strlocator));
			} else if (strTag.equals("xpath=") || strlocator.startsWith("//")) {
				element = this.driver.findElement(By.xpath(strlocator));
			} else if (strTag.equals("id=")) {
				element = this.driver.findElement(By.id(strlocator));
			} else if (strTag.equals("name=")) {
				element = this.driver.findElement(By.name(strlocator));
			} else if (strTag.equals("tagname=")) {
				element = this.driver.findElement(By.tagName(strlocator));
			} else if (strTag.equals("linktext=")) {
				element = this.driver.findElement(By.linkText(strlocator));
			}else
				element = null;
			
		}
		catch(Exception ex)
		{
			logger.error(String.format("Error while creating Webelement of Page -%s ,Element -%s and locator -%s",strPageNameInOR,strObjectNameInOR,strlocator));
		}
		return element;
	}

	/**
	 * Parses the locator the same way as generateWebElement, but returns every match. An unknown
	 * prefix or a failed search returns null rather than an empty list.
	 */
	public List<WebElement> generateElements(String strlocator)
	{
		String strTag = "";

		if (!strlocator.startsWith("//")) {
			strTag = strlocator.substring(0,
					strlocator.indexOf("=") + 1).toLowerCase();
			strlocator = strlocator.substring(strTag.length());
		}
		
		try {
			if (strTag.equals("css=")) {
				return this.driver.findElements(By.cssSelector(strlocator));
			} else if (strTag.equals("xpath=") || strlocator.startsWith("//")) {
				return this.driver.findElements(By.xpath(strlocator));
			} else if (strTag.equals("id=")) {
				return this.driver.findElements(By.id(strlocator));
			} else if (strTag.equals("name=")) {
				return this.driver.findElements(By.name(strlocator));
			} else if (strTag.equals("tagname=")) {
				return this.driver.findElements(By.tagName(strlocator));
			} else if (strTag.equals("linktext=")) {
				return this.driver.findElements(By.linkText(strlocator));
			}else
				return null;
			
		}
		catch(Exception ex)
		{
			logger.error(String.format("Error while creating Webelements of locator -%s",strlocator));
		}
		return null;
	}
}
