/*
 * Collects helper routines for the test framework: combining test step results for reports,
 * arithmetic on HH:mm:ss strings, random values, host and browser detection, a database lookup and
 * command launching. getRawDataForReport is the main path. It gathers one test case's step entries
 * from Launcher.dicResult and orders them with sortList. It times each step with getTimeInterval,
 * sums the times with getAddedTime, and writes the totals back to Launcher's maps, the summary
 * report and the optional Jira or TFS updates. Shared state lives in Launcher's static maps, which
 * must already hold the keys read here. Many methods catch their own exceptions and return a
 * fallback value.
 */
package util;

import Execution.Launcher;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/*
 * Class name   : GenericFunction 
 * Description  : This class is used to have generic functions which can be used anywhere in framework 
 * */
public class GenericFunction {
	
	private Logger logger = Logger.getLogger(GenericFunction.class);

	String _TESTCASEID_ = "";
	String _TESTCASENAME_ = "";
	String Previous_FunctinalityName = "";
	String _DESCRIPTION_ = "";
	
	public static String Filename="";
	/**
	 * Prints and returns the seconds in a sample time string.
	 */
	public static void main(String[] args) {
		GenericFunction g=new GenericFunction();
		g.GetTimeInMilisecond("11:12:48");
	}
	
	 /**
	  * Regroups names so each base name comes after its suffixed copies, highest suffix first. For
	  * example ["TC_1", "TC", "TC_2"] becomes ["TC_2", "TC_1", "TC"]. A group is the name and the
	  * names starting with it plus "_", so "TC(failed)" is a group of its own.
	  */
	 public  void sortList(List<String> lst)
	  {
		  // Sorting first puts each base name before its suffixed copies, since "TC" sorts before
		  // "TC_1", so every group is met first through its base name.
		  Collections.sort(lst);
	      int index=0;
	      List<String> lsttemp=new ArrayList<String>();
	  	  for(String tc:lst)
	  	  {
	  		  	// Names already emitted as part of an earlier group are skipped, so each group is
	  		  	// produced once.
	  		  	if(lsttemp.contains(tc))
	  		  		continue;
	  		  	for(String st:lst)
	  		  	{
	  		  		// Counts the group: the base plus every name starting with base plus "_".
	  		  		if(st.equals(tc) || st.startsWith(tc+"_"))
	  		  			index++;
	  		  	}
	  		  	// Output names are rebuilt from the count rather than copied, so a group of three
	  		  	// yields TC_2, TC_1 and then TC.
	  		  	for(int j=0;j<index;j++)
	  		  	{
	  		  		if(j==index-1)
	  		  			lsttemp.add(tc);
		  		  	else
	  		  			lsttemp.add(tc+"_"+(index-j-1));
	  		  	}
	  		  index=0;
	  	  }
		  lst.clear();
		  lst.addAll(lsttemp);
	  }
	
	public void manageDriverPool(WebDriver driver)
	{
		// Iterates over a copy so that removing and re-adding keys in Launcher.dicDriver does not
		// disturb the loop.
		HashMap<String,WebDriver> driverpool=new HashMap<String,WebDriver>(Launcher.dicDriver);
		try {
		for(String key : driverpool.keySet())
		{
			if(driverpool.get(key).equals(driver))
			{
				Launcher.dicDriver.remove(key);
				// Frees the driver by re-keying its entry, replacing "Used" with "NotUsed" in the
				// key; only the first matching entry is changed.
				Launcher.dicDriver.put(key.replace("Used", "NotUsed"), driver);
				break;
			}
		}
	}
		catch(Exception ex)
		{
			logger.error("Error while managing driver pool");
		}
	}

	/**
	 * @description This method is used to fetch and store data for a single TC that
	 *              executed in multiple step which will be later useful in creating
	 *              report
	 */

	public void getRawDataForReport(String TCName) {

		// Needs at least four dot-separated parts in TCName, with an underscore in the fourth, or
		// the split throws before the try block.
		String reportFolder = Launcher.dicProjectVar.get("report")+TCName.split("\\.")[2]
				+ "/"+TCName.split("\\.")[3].split("_")[1];
		System.out.println(reportFolder);
		String Interval = "";
		int suffix = 0;
		String TCNameInTestSuite = "";
		ExcelRead updateSuite = new ExcelRead();
		List<String> lst = new ArrayList<String>(Launcher.dicResult.keySet());
		List<String> lstTemp=new ArrayList<String>();
		int TotalPassStep = 0;
		int TotalFailStep = 0;
		HashMap<String, String> dicTemp = new HashMap<String, String>();
		String strScreenShotCombinedUrl = "";
		String TotalExecutionTime = "00:00:00";

		try {
			// Outside Cucumber, the suite key is the prefix before the second underscore, so
			// "A_B_C" maps to "A_B".
			if (Launcher.dicConfig.get("FrameworkVariant").equals("Cucumber"))
				TCNameInTestSuite = TCName;
			else
				TCNameInTestSuite = TCName.substring(0, TCName.indexOf("_", TCName.indexOf("_") + 1));
			
			for(String tc:lst)
			{
				// Keeps only the result keys that contain TCName: the base entry and its "_n" step
				// entries.
				if(tc.contains(TCName))
				{
					lstTemp.add(tc);
				}
			}
			lst.clear();
			lst.addAll(lstTemp);
			sortList(lst);
			HashMap<String, HashMap<String,String>> dicProcessedTestResult = new HashMap<String, HashMap<String,String>>();
			for (String key : lst) {
				if (key.contains(TCName)) {
					// Step keys are TCName, TCName_1 … TCName_counter; the loop walks them from
					// last to first in a single pass, and the break below ends the outer loop
					// after it.
					int counter = lst.size() - 1;
					if(counter<0)
						return;
					for (int i = counter; i >= 0; i--) {
						// The last step runs until the case's TestCaseEndTime; every other step
						// runs until the next step's TestStepStartTime. With three entries:
						// TCName_2 runs to the end time, TCName_1 to TCName_2's start, and TCName
						// to TCName_1's start.
						if (i == counter) {
							if (i == 0) {
								Interval = getTimeInterval(Launcher.dicResult.get(TCName).get("TestStepStartTime"),
										Launcher.dicResult.get(TCName).get("TestCaseEndTime"));
								key = TCName;
							} else {
								Interval = getTimeInterval(Launcher.dicResult.get(TCName + "_" + counter).get("TestStepStartTime"),
										Launcher.dicResult.get(TCName).get("TestCaseEndTime"));
								key = TCName + "_" + counter;
							}
						} else {
							if (i != 0) {
								Interval = getTimeInterval(Launcher.dicResult.get(TCName + "_" + i).get("TestStepStartTime"),
										Launcher.dicResult.get(TCName + "_" + (i + 1)).get("TestStepStartTime"));
								key = TCName + "_" + i;
							} else {
								Interval = getTimeInterval(Launcher.dicResult.get(TCName).get("TestStepStartTime"),
										Launcher.dicResult.get(TCName + "_" + (i + 1)).get("TestStepStartTime"));
								key = TCName;
							}

						}
						
						// Stores the same inner map that Launcher.dicResult holds, so writes
						// through either map reach one object.
						dicProcessedTestResult.put(key, Launcher.dicResult.get(key));
						dicProcessedTestResult.get(key).put("StepDuration", Interval);
						Launcher.dicResult.get(key).put("StepDuration", Interval);
						//total execution duration of TC
						if(!TotalExecutionTime.equals("00:00:00")){
							// "00:00:00" marks that nothing is summed yet, so the first interval
							// is taken directly.
							TotalExecutionTime = getAddedTime(TotalExecutionTime,Interval);
						}else{
							TotalExecutionTime = Interval;
						}

						// update step status
						if (dicProcessedTestResult.get(key).get("strStatus").equalsIgnoreCase("Fail"))
							TotalFailStep++;
						else
							TotalPassStep++;

						//get combined screens from each step and attach it to tc screen
						if (dicProcessedTestResult.get(key).get("Screenshot1") != null)
							strScreenShotCombinedUrl += dicProcessedTestResult.get(key).get("Screenshot1") + ",";
					}
					break;
					}	
				}			
			
			// The totals are attached to the base TCName entry, which must exist among the result
			// keys.
			dicProcessedTestResult.get(TCName).put("ScreenshotCombinedPath", strScreenShotCombinedUrl);
			dicProcessedTestResult.get(TCName).put("IterationIndex",getIterationIndex(Launcher.dicTestSuite.get(TCNameInTestSuite).get("Iteration"), TCName));

			if (Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("android")
					|| Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("ios")) {
				dicProcessedTestResult.get(TCName).put("MachineName", Launcher.dicConfig.get("DeviceName"));
			} else {
				dicProcessedTestResult.get(TCName).put("MachineName", getHostName());
			}
			dicProcessedTestResult.get(TCName).put("TotalPassStep", TotalPassStep + "");
			dicProcessedTestResult.get(TCName).put("TotalFailStep", TotalFailStep + "");
			dicProcessedTestResult.get(TCName).put("TotalExecutionTime", TotalExecutionTime);
			
			dicProcessedTestResult.get(TCName).put("SheetName", Launcher.dicTestSuite.get(TCNameInTestSuite).get("SheetName"));
			// One failed step marks the whole case as Fail.
			if (TotalFailStep > 0){
				dicProcessedTestResult.get(TCName).put("TestCaseStatus", "Fail");
				Launcher.dicResult.get(TCName).put("TestCaseStatus", "Fail");
			}
			else{
				dicProcessedTestResult.get(TCName).put("TestCaseStatus", "Pass");
				Launcher.dicResult.get(TCName).put("TestCaseStatus", "Pass");
			}
			
			if(Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes"))
			{
				// The Zephyr execution id is looked up by the test cycle plus "~" plus the second
				// underscore-separated part of TCName.
				String execId = ZephyrUtil.getExecutionMap().get(ZephyrUtil.TestCycle+"~"+TCName.split("_")[1]);
				ZephyrUtil.updateTestExecution(execId, dicProcessedTestResult.get(TCName).get("TestCaseStatus").toUpperCase(), "");
				logger.info("Update Jira Status");
			}
			else if(Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes"))
			{
				TFS tfs=new TFS();
				// Only uploads to TFS when at least one screenshot path was collected.
				if(!dicProcessedTestResult.get(TCName).get("ScreenshotCombinedPath").equals(""))
					tfs.AddAttachment(dicProcessedTestResult.get(TCName).get("ScreenshotCombinedPath"), false, TCName);
			}
			
			/*----------------updating global result hashmap with combined result------------------*/
			Launcher.dicResult.get(TCName).put("ScreenshotCombinedPath", strScreenShotCombinedUrl);
			Launcher.dicResult.get(TCName).put("IterationIndex",getIterationIndex(Launcher.dicTestSuite.get(TCNameInTestSuite).get("Iteration"), TCName));

			if (Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("android")
					|| Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("ios")) {
				Launcher.dicResult.get(TCName).put("MachineName", Launcher.dicConfig.get("DeviceName"));
			} else {
				Launcher.dicResult.get(TCName).put("MachineName", getHostName());
			}
			Launcher.dicResult.get(TCName).put("TotalPassStep", TotalPassStep + "");
			Launcher.dicResult.get(TCName).put("TotalFailStep", TotalFailStep + "");
			Launcher.dicResult.get(TCName).put("TotalExecutionTime", TotalExecutionTime);
			
			Launcher.dicResult.get(TCName).put("SheetName", Launcher.dicTestSuite.get(TCNameInTestSuite).get("SheetName"));
			/*----------------updating global result hashmap with combined result------------------*/

			dicTemp.put("TestCaseName", TCName);
			dicTemp.put("TotalExecutionTime", TotalExecutionTime);
			dicTemp.put("TestCaseStatus", Launcher.dicResult.get(TCName).get("TestCaseStatus"));

			// Reuses Interval to pick an unused summary key: the sheet name, then sheet_1, sheet_2
			// and so on. If "Login" and "Login_1" exist, the entry goes under "Login_2".
			Interval=Launcher.dicTestSuite.get(TCNameInTestSuite).get("SheetName");
			suffix=0;
			while(Launcher.dicSummaryReport.containsKey(Interval))
			{
				suffix++;
				Interval=Launcher.dicTestSuite.get(TCNameInTestSuite).get("SheetName")+"_"+suffix;
			}

			Launcher.dicSummaryReport.put(Interval,
					dicTemp);
			updateSuite.TestSuiteUpdate(null, TCName, dicProcessedTestResult.get(TCName).get("TestCaseStatus").toUpperCase(), "#",
					dicProcessedTestResult.get(TCName).get("TestStepStartTime"),false);			
			
		} catch (Exception ex) {
			// Any failure only prints its message, so the updates already made to the shared maps
			// stay in place.
			System.out.println(ex.getMessage());
		}
	}

	public String generateRandomString() {
 
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 10;
        Random random = new Random();
        StringBuilder buffer = new StringBuilder(targetStringLength);
        for (int i = 0; i < targetStringLength; i++) {
            // nextFloat is in [0,1), so scaling by 26 gives offsets 0 to 25 and letters 'a' to
            // 'z'.
            int randomLimitedInt = leftLimit + (int) 
              (random.nextFloat() * (rightLimit - leftLimit + 1));
            buffer.append((char) randomLimitedInt);
        }
        return buffer.toString();
    }
	
	
	
	public String generateRandomValue(int maximum,int minimum)
	{
	    // Returns a whole number from minimum to maximum inclusive, as a string; the maximum is
	    // the first argument, so (10, 5) gives 5 to 10.
	    return minimum + (int)(Math.random()*(maximum-minimum+1))+"";
	}

	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : getHostName
	 * @Description    : This function retrieve host machine name
	 * @Parameters     : None
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String getHostName() {
		try {
			// Upper-cases the local host name; an empty string means it could not be resolved.
			return InetAddress.getLocalHost().getHostName().toUpperCase();
		} catch (Exception ex) {
			logger.error("Hostname can not be resolved");
			return "";
		}

	}

	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : getIterationIndex
	 * @Description    : This function returns iteration index of a test cases
	 * @Parameters     : Iteration range and test case name
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String getIterationIndex(String IterationRange, String TCName) {
		int counter = 1;
		int start;
		int end;
		try {
			// IterationRange must look like "start-end"; a parse failure leaves counter at its
			// current value.
			start = Integer.parseInt(IterationRange.substring(0, IterationRange.indexOf("-")));
			end = Integer.parseInt(IterationRange.substring(IterationRange.indexOf("-") + 1));

			for (int i = start; i <= end; i++) {
				// Compares the single character after the second underscore of TCName with i. For
				// range "2-4" and TCName "A_B_3", i=2 misses and i=3 matches, giving "2". With no
				// match, the result is end-start+2.
				if (TCName.substring(TCName.indexOf("_", TCName.indexOf("_") + 1) + 1, TCName.indexOf("_", TCName.indexOf("_") + 1) + 2)
						.equals(i + ""))
					break;

				counter++;
			}
		} catch (Exception ex) {
			logger.error("Error while getting iteration index for Test Case " + TCName);
		}
		return counter + "";
	}
	
	/**
	 * Splits the second count 661 into hours, minutes and seconds without padding, giving
	 * "0:11:1".
	 */
	public static String getTime(String time) {
		   int hr = 0;
		   int second = 661;
		   int min = second/60;
		   if(min>59){
		    hr = min/60;
		    min= min-(hr*60);
		    second = second-((hr*3600)+(min*60));
		   }else{
		    second = second - (min *60);
		   }

		   return String.format("%d:%d:%d",hr,min,second); 
		}

	public String getTimeInterval(String dateStart, String dateStop) {

		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// Pads each field to at least two digits, so 5 minutes prints as "05".
		DecimalFormat nft = new DecimalFormat("#00.###");
		nft.setDecimalSeparatorAlwaysShown(false);

		Date d1 = null;
		Date d2 = null;

		try {
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);

			//in milliseconds
			long diff = d2.getTime() - d1.getTime();

			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);

			// Whole days are folded into the hours. A difference of 90,061,000 ms is 1 day, 1 h, 1
			// min and 1 s, which gives "25:01:01".
			if (diffDays > 0)
				diffHours = diffHours + diffDays * 24;

			return String.format("%s:%s:%s", nft.format(diffHours), nft.format(diffMinutes), nft.format(diffSeconds));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when either date does not match MM/dd/yyyy HH:mm:ss.
		return "Error";
	}

	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : getAddedTime
	 * @Description    : This function adds two time and returns sum of both
	 * @Parameters     : First time and second time
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String getAddedTime(String time1, String time2) {

		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// In UTC, a parsed HH:mm:ss equals its milliseconds since the epoch, so adding the two
		// dates adds the two durations.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d1 = null;
		Date d2 = null;

		try {
			d1 = format.parse(time1);
			d2 = format.parse(time2);

			// Formatting with HH keeps only the time of day, so sums of 24 hours or more wrap
			// around; "00:40:10" plus "00:30:55" gives "01:11:05".
			return format.format(new Date(d1.getTime()+d2.getTime()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "00:00:00";
	}
	
	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : getTimeDiff
	 * @Description    : This function retursn time difference
	 * @Parameters     : First time and second time
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String getTimeDiff(String startTime, String EndTime) {

		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d1 = null;
		Date d2 = null;

		try {
			d1 = format.parse(startTime);
			d2 = format.parse(EndTime);

			// A negative difference formats as a time on the previous day: start 23:00:00 and end
			// 01:00:00 gives "02:00:00".
			return format.format(new Date(d2.getTime()-d1.getTime()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "00:00:00";
	}
	
	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : GetTimeInMilisecond
	 * @Description    : This function will convert given time into seconds
	 * @Parameters     : Time in string eg : 11:12:48
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String  GetTimeInMilisecond(String Time)
	{
		int Duration=0;
		
		try
		{
			//extract hours,minutes and seconds from time string formatted as HH:MM:SS
			String[] tokens = Time.split(":");
			int hours = Integer.parseInt(tokens[0]);
			int minutes = Integer.parseInt(tokens[1]);
			int seconds = Integer.parseInt(tokens[2]);
			// Returns seconds: "11:12:48" gives 39600 + 720 + 48 = 40368. It returns "0" when
			// parsing fails or there are fewer than three parts.
			Duration = 3600 * hours + 60 * minutes + seconds;
			System.out.println(Duration);
		}
		catch(Exception ex)
		{
			
		}
		return Duration+"";
	}

	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : GetLocator
	 * @Description    : This function will retieve locator of any element configured in the object repository
	 * @Parameters     : Page name and element name
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String GetLocator(String strPageNameInOR,String strElementName)
	{
		readXML xml = new readXML();
		// Delegates the lookup of the page and element pair to readXML.
		return xml.getObjectProperty(strPageNameInOR, strElementName);
	}

	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : getVersion
	 * @Description    : This function reads the browser user agent and returns browser
	 * 					 name or version
	 * @Parameters     : WebDriver and browser flag. IF true then return browser name and if False then return 
	 * 					 version of browser
	 * @Return Type    : String
	 * 
	 -----------------------------------------------------------------------------------*/
	public String getVersion(WebDriver driver, boolean isBrowserName) {

		String fullVersion=" ";
		JavascriptExecutor js = (JavascriptExecutor) driver;
		String nAgt = (String) js.executeScript("return navigator.userAgent;");
		int verOffset;
		// Chrome is tested before Safari because a Chrome user agent also contains "Safari"; the
		// order of these checks decides the result.
		if ((verOffset = nAgt.indexOf("Chrome"))!=-1) {
			if(isBrowserName){
				fullVersion="chrome";
			}else{
				// Skips "Chrome/" and cuts at the next space, so "Chrome/120.0.1 Safari" yields
				// "120.0.1".
				fullVersion = nAgt.substring(verOffset + 7);
				if ((verOffset = fullVersion.indexOf(" "))!=-1) {
					fullVersion = fullVersion.substring(0, verOffset);
				}
			}			
		}
		else if ((verOffset = nAgt.indexOf("Firefox")) != -1) {
			if(isBrowserName){
				fullVersion="firefox";
			}else{
				// Takes everything after "Firefox/" to the end of the agent string.
				fullVersion = nAgt.substring(verOffset + 8);
			}
		}

		else if ((verOffset = nAgt.indexOf("Trident")) != -1) {
			if(isBrowserName){
				fullVersion="ie";
			}else{
				if(nAgt.contains("like Gecko")){
					// A Trident agent with "like Gecko" is reported as version "11".
					fullVersion = "11";
				}
				else{
					fullVersion = nAgt.substring(verOffset + 128,nAgt.length()-1);
				}
			}
		}

		else if ((verOffset = nAgt.indexOf("Safari"))!=-1) {
			if(isBrowserName){
				fullVersion="safari";
			}else{
				fullVersion = nAgt.substring(verOffset + 7);
				// Uses the text after "Version/" when present, otherwise the text after "Safari/".
				if ((verOffset = nAgt.indexOf("Version")) != -1)
					fullVersion = nAgt.substring(verOffset + 8);
			}
		}
		// Returns a single space when no known browser is found.
		return fullVersion;
	}


	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : getDataFromDB
	 * @Description    : This function retieve data from databse 
	 * @Parameters     : query name (must present in master data)
	 * @Return Type    : HashMap
	 * 
	 -----------------------------------------------------------------------------------*/
	public HashMap<String,String> getDataFromDB(String queryKey)
	{
		System.out.println("sds");
	    HashMap<String,String> dicDb=new HashMap<String,String>();
		ExcelRead readData=new ExcelRead();
		ResultSet rs=null;
		ResultSetMetaData rsmd=null;
		Connection conn=null;
	    PreparedStatement stmt=null;
	    try
	    {
	    	// Connection settings and named queries come from the DBQueries sheet of the master
	    	// test data workbook; queryKey must name a query in that sheet.
	    	dicDb = readData.exlDictionary(Launcher.dicProjectVar.get("testdata")+"MasterTestData_QA.xlsx", "DBQueries", 1, 2);
	    	Class.forName("com.mysql.jdbc.Driver");  
	    	System.out.println(dicDb.get("connectionString"));
	    	System.out.println(dicDb.get("dbUser"));
		    conn = DriverManager.getConnection(dicDb.get("connectionString"), dicDb.get("dbUser"), dicDb.get("dbPassword"));  
		    logger.info("Connected to the database");
		    stmt = conn.prepareStatement(dicDb.get(queryKey));
	        rs = stmt.executeQuery();
	        rsmd=rs.getMetaData();
		    int colCount=rsmd.getColumnCount();
		    // The settings map is cleared and reused for the result, keyed by column label.
		    dicDb.clear();
            while (rs.next()) 
            {
            	String val="";
            	for(int k=1;k<=colCount;k++)
            	{
                	val=rs.getString(rsmd.getColumnLabel(k).trim());
                	if(val==null)
                		val="";
                	// With several rows, later rows overwrite earlier ones, so the last row's
                	// values remain; SQL nulls become "".
                	dicDb.put(rsmd.getColumnLabel(k).trim(),val);                	
            	}
            }
		    conn.close();	
		    logger.info("Disconnected from database");
	    }
	    catch(Exception e)
	    {
    	    logger.error("Error while accessing data from db.");
    	    // On any failure the caller gets an empty map.
    	    dicDb.clear();
	    }
		return dicDb;
	}	

	/*-----------------------------------------------------------------------------------
	 * 
	 * @Function Name  : executeCMDCommand
	 * @Description    : This function executes the given system command 
	 * @Parameters     : command to execute
	 * @Return Type    : void
	 * 
	 -----------------------------------------------------------------------------------*/
	public void executeCMDCommand(String Command)
	{
		try
		{
		    // Starts the process without waiting for it to finish; Runtime.exec splits the command
		    // on whitespace.
		    Runtime.getRuntime().exec(Command);
		}
		catch(Exception ex)
		{
			logger.error("Error while executing command "+Command);
		}	
	}
}
