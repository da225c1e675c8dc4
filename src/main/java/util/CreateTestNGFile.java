/*
 * Writes TestNG suite XML files from text templates and the test-case map into the folder named by
 * the "TestNG" entry of Launcher.dicProjectVar. On a failed-run retry, keys that carry iteration
 * and browser suffixes are first folded back into one entry per test case. For the Cucumber
 * variant a single testng.xml is written from Launcher.OrderedTC. Otherwise keys are grouped by
 * their first three dot-separated parts, and one file is written per group, with one test block
 * per iteration and browser. HandleIteration turns an iteration setting into the list of iteration
 * numbers used for those blocks.
 */
package util;

import Execution.Launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import reporting.Report;

public class CreateTestNGFile {
    
    Logger logger= Logger.getLogger(CreateTestNGFile.class);   
    
    /**
     * Returns true once the files are written; errors inside the try are logged and reported by
     * returning false. dicConfig supplies the browser and thread-count values for the templates,
     * while Launcher.dicConfig supplies the variant and integration switches. dTestSuite maps each
     * test key to a map that holds at least Iteration and Browser.
     */
    public boolean TestNGFile(HashMap<String,String> dicConfig, HashMap<String, HashMap<String, String>> dTestSuite, boolean isFailRetry)
    {
        String Browser="",strtc="",failedTestCase="";
        String testNGFolder=Launcher.dicProjectVar.get("TestNG");
        // Copies the outer map only. The inner maps are shared, so the Iteration and Browser
        // values put in during a retry also change the entries reached through the caller's map.
        HashMap<String, HashMap<String, String>> tempTestSuite=new HashMap<String, HashMap<String, String>>(dTestSuite);
        // Read outside the try, so a missing SeleniumVariant setting throws to the caller instead
        // of returning false.
        String drivervariant=Launcher.dicConfig.get("SeleniumVariant").toLowerCase();

        FileUtil futil = new FileUtil();

        try{        
            if(isFailRetry)    //If it is a Failed retry run, then the below process has to be done
            {
                //Strip iteration and browser from each key and keep them as entries of the test case
                List <String> TestCaseLst = new ArrayList<String>(tempTestSuite.keySet());
                
                for(String testsuitekey : TestCaseLst)
                {
                    // The key layout is prefix_iteration_browser, with the prefix running up to
                    // the second underscore. For example, x.y.z.A_B_3_chrome gives failedTestCase
                    // x.y.z.A_B, IterationIndex 3 and Browser chrome.
                    String IterationIndex = testsuitekey.substring(testsuitekey.indexOf("_", testsuitekey.indexOf("_")+1)+1,  testsuitekey.lastIndexOf("_"));
                    Browser = testsuitekey.substring(testsuitekey.lastIndexOf("_")+1);
                    failedTestCase = testsuitekey.substring(0,   testsuitekey.indexOf("_", testsuitekey.indexOf("_")+1));
                    // Another failed key of a test already moved adds its iteration and browser
                    // to the ones moved before.
                    if(tempTestSuite.containsKey(failedTestCase))
                    {
                        IterationIndex = joinValue(tempTestSuite.get(failedTestCase).get("Iteration"), IterationIndex);
                        Browser = joinValue(tempTestSuite.get(failedTestCase).get("Browser"), Browser);
                    }
                    // The current key's entry replaces any entry moved earlier under the same
                    // name, which is why the joined values set next keep the earlier iterations
                    // and browsers.
                    tempTestSuite.put(failedTestCase, tempTestSuite.get(testsuitekey)); 
                    tempTestSuite.get(failedTestCase).put("Iteration", IterationIndex);
                    tempTestSuite.get(failedTestCase).put("Browser",Browser);
                    // The old key is removed only after its entry was moved.
                    tempTestSuite.remove(testsuitekey);
                    
                }
                // Later lookups by case name, including those in the Cucumber branch, use the
                // folded map.
                dTestSuite = tempTestSuite;
            }

            // CopyOnWriteArrayList lets keys be removed from the list while the for loop below
            // walks its snapshot.
            List<String> keylist = new CopyOnWriteArrayList<String>(tempTestSuite.keySet());
            //extract cucumber feature test cases         
            if(Launcher.dicConfig.get("FrameworkVariant").equals("Cucumber"))
            {
                String FinalClassTemplate="";           
                // Walks Launcher.OrderedTC instead of keylist; a key missing from dTestSuite
                // throws here, and false is returned.
                for (String Key : Launcher.OrderedTC)
                {
                	// The fourth dot-separated part becomes the runner class name, so keys need at
                	// least four parts.
                	String Name =  Key.split("\\.")[3];
                    String CucumberClassTemplate=Report.GetFileInputStream("CucumberTestNGClass.tmpl");                    
                    List<String> Itera = HandleIteration(dTestSuite.get(Key).get("Iteration"));

                    for (int i = 0; i < Itera.size(); i++)
                    {  
                        // Adds one block per iteration. The test name is the part before the first
                        // underscore plus the iteration; for example, x.y.z.TC_x with iteration 2
                        // gives TC2.
                        FinalClassTemplate += CucumberClassTemplate.replace("_TESTNAME_", Key.split("\\.")[3].split("_")[0] + Itera.get(i)).replace("_CLASSNAME_", "CucumberRunner."+Name);
                    }
                }
                
                String CucumberTemplate=Report.GetFileInputStream("CucumberTestNG.tmpl");
                CucumberTemplate=CucumberTemplate.replace("_THREAD_COUNT_", Launcher.dicConfig.get("ThreadCount"))
                		.replace("_CONFIG_BROWER_", Launcher.dicConfig.get("strBrowserType"))
            			.replace("_CUCUMBERTESTSUITE_", FinalClassTemplate);

                // This early return leaves Launcher.dicTestSuite unchanged.
                futil.createFile(testNGFolder + "testng.xml", CucumberTemplate);
                return true;
            }
            
            for(String key:keylist)
            {
                // the loop walks a snapshot: a key whose suite file was already written is skipped
                if(!keylist.contains(key))
                    continue;
                String strheader = null;
                // Web and grid runs use the suite header template; any other variant uses the
                // mobile template.
                if (drivervariant.equals("webdriver") || drivervariant.equals("grid"))
                    strheader = futil.readTemplate("SuiteHeader.tmpl");
                else
                    strheader = futil.readTemplate("mobileTestNG.tmpl");
                
                //get the testcase list based on the current Testsuite        
                List<String> TClist = new ArrayList<String>();
            
                // The group key is the first three dot-separated parts, for example a.b.c from
                // a.b.c.TC1.
                String subkey=key.split("\\.")[0]+"."+ key.split("\\.")[1]+"."+ key.split("\\.")[2];
            
                //Add test cases of same suite into TClist, in their order in OrderedTC.
                for (String k :Launcher.OrderedTC) {       
                if(k.startsWith(subkey + "."))
                {
                    if(keylist.contains(k))                 
                        TClist.add(k);                  
                }   
                }
            
                // The suite name joins the second and third parts, so a.b.c gives bc.
                strheader = strheader.replace("strSuiteName", subkey.split("\\.")[1]+subkey.split("\\.")[2]);
        
                //Replace the thread count and default browser properties only for web application/Grid                 
                if(drivervariant.equals("webdriver") || drivervariant.equals("grid"))
                {           
                    // With Jira or TFS integration, only the first configured browser becomes the
                    // default; otherwise the whole browser setting is used, which may be a comma
                    // list.
                    if((Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes") || 
                            Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes")))
                        strheader = strheader.replace("strDefaultBrowser",dicConfig.get("strBrowserType").split(",")[0]);            
                    else    
                        strheader = strheader.replace("strDefaultBrowser",dicConfig.get("strBrowserType"));             

                    strheader = strheader.replace("strThreadCount",dicConfig.get("ThreadCount"));
                }
        
                //Construct testcase templates for each TC
                for(int i=0;i<TClist.size();i++)
                {       
                    List<String> Itera = HandleIteration(dTestSuite.get(TClist.get(i)).get("Iteration"));
                    for(int k=0;k<Itera.size();k++)
                    {        
                        String strtemp="",strtctemp=futil.readTemplate("SuiteTestCase.tmpl");
                        
                        if (drivervariant.equals("webdriver") || drivervariant.equals("grid"))
                        {
                            if((Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes") || 
                                    Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes"))){
                            	// The same rule applies per test. With integration, only the first
                            	// listed browser is used, falling back to the first configured one
                            	// when the entry is empty. Without integration, an empty or
                            	// "default" entry takes the whole configured list.
                            	Browser = dTestSuite.get(TClist.get(i)).get("Browser").split(",")[0];
                            	if(Browser.equals(""))
                            		Browser = Launcher.dicConfig.get("strBrowserType").split(",")[0];
                            	}
                            else{
                            	Browser = dTestSuite.get(TClist.get(i)).get("Browser");
                                if(Browser.equals("") || Browser.equals("default"))
                                    Browser = Launcher.dicConfig.get("strBrowserType");
                            }
                            
                        }   
                    	else if (drivervariant.equals("android") || drivervariant.equals("ios")){
                    		// The mobile and desktop-app variants use a fixed browser name; any
                    		// other variant keeps whatever Browser held from before.
                    		Browser = "mobileApp";
                    	}
                    	else if (drivervariant.equals("winium")) {
                    		Browser = "Window";
                    	}
                        // Each iteration becomes its own test; for example, a.b.c.TC1 with
                        // iteration 2 gives a.b.c.TC1_2 before the browser suffix is added.
                        String strTestName= TClist.get(i) + "_" + Itera.get(k);
                        strtctemp = strtctemp.replace("strTestName",strTestName);                   
                        // The class name drops the second part with its dot, and all hyphens:
                        // a.b.c.TC-1 gives a.c.TC1.
                        strtctemp = strtctemp.replace("strClassName",TClist.get(i).replace(TClist.get(i).split("\\.")[1]+".","").replace("-", ""));
                        strtctemp =strtctemp.replace("strIterationCount",Itera.get(k));
                        String[] browserSet = Browser.split(",");
                        
                        // Adds one test block per browser. The name gets the lower-cased browser
                        // suffix right after each block is added, so earlier blocks no longer
                        // match strTestName followed by its closing quote and keep their own suffix. For example,
                        // "chrome,firefox" gives names ending in "_chrome" and "_firefox".
                        for (int j=0;j<browserSet.length;j++){
                        	strtemp += strtctemp.replace("strTestBrowser", browserSet[j].toLowerCase());
                        	
                        	strtemp = strtemp.replace(strTestName+"\"", strTestName+"_"+ browserSet[j].toLowerCase() +"\"");
                        	// Then removes, from all the text built so far, every occurrence of
                        	// the browser name as written in the setting followed by an
                        	// underscore.
                        	strtemp = strtemp.replace(browserSet[j]+"_", "");
                        }           
                        // strtc collects blocks across all cases of the group and is cleared after
                        // the group's file is written.
                        strtc += strtemp;
                    }  
                }   
                
                for(int i=0;i<TClist.size();i++)
                {
                    // Removing the group's keys makes later loop passes skip them, so each group's
                    // file is written once.
                    keylist.remove(TClist.get(i));
                }
                 
                System.out.println(testNGFolder + "testng" + subkey.split("\\.")[1] + "_" + subkey.split("\\.")[2] + ".xml");
                // The file name uses the second and third parts, so a.b.c gives testngb_c.xml; the
                // header's _TestCase_ placeholder receives all of the group's blocks.
                futil.createFile(testNGFolder + "testng" + subkey.split("\\.")[1] + "_" + subkey.split("\\.")[2] + ".xml", strheader.replace("_TestCase_", strtc));
                strtc="";                
                logger.info(String.format("%s file created successfully.", testNGFolder));
                    
                // Stops once every key has been placed in a file.
                if(keylist.isEmpty())
                    break;
            }        
            // Stores the map with retry keys folded, or the same entries as dTestSuite when not
            // retrying.
            Launcher.dicTestSuite = tempTestSuite;
            return true;
        }
        catch (Exception ex) {
            logger.error(String.format("Error while creating %s.\nError is -: %s .", testNGFolder,ex.getMessage()));
        }
        
        // An error is logged and false is returned.
        return false;
    }

    /** The comma list with the value added, unless the list holds it: ("1", "2") gives "1,2". */
    private String joinValue(String list, String value) {
        return ("," + list + ",").contains("," + value + ",") ? list : list + "," + value;
    }
    
    /**
     * Turns an iteration setting into iteration numbers as strings. A range a-b gives each number
     * from a to b, so 2-4 gives 2, 3 and 4. Anything else is read as a comma list that keeps only
     * positive values: 1,0,3 gives 1 and 3, and a single 5 gives 5. With Jira integration the
     * setting is ignored and only 1 is returned.
     */
    public List<String> HandleIteration (String Iteration) {
        int IteStart=1, IteEnd=1, IterationCount=0;
        List<String> Itera = new ArrayList<String>();
        
        try {
            if (Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes")) {
                Itera.add("1");
            } else {
                String Count[] = Iteration.split("-"); 
                // Input that does not split into exactly two parts around a hyphen comes here,
                // such as a single number, a comma list or 1-2-3; 1-2-3 fails to parse and falls
                // back to 1.
                if (Count.length != 2) {
                    Count = Iteration.split(",");
                    for (int i = 1; i <= Count.length; i++) {
                        if (Integer.parseInt(Count[i-1]) > 0)
                            Itera.add(Count[i-1]);
                    }
                } else {
                    IteStart = Integer.parseInt(Count[0]);
                    IteEnd= Integer.parseInt(Count[1]);            
                    // A reversed or non-positive range, such as 4-2 or 0-3, adds nothing and so
                    // yields the default 1.
                    if (IteStart >0 && IteEnd >0) {
                        IterationCount = IteEnd - IteStart + 1;
                        if (IterationCount > 0) {
                            for (int i = IteStart; i < IteStart + IterationCount; i++) {
                                Itera.add(i+"");
                            }                    
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A bad number, a null setting or a missing Jira switch ends parsing here. Values
            // added before the failure are kept, so 2,x gives 2.
            logger.error(String.format("Error in Iteration Count %s. Fetching 1 row only", Iteration));     
        }
        
        // The list is never empty: when nothing valid was found, it falls back to the single
        // iteration 1.
        if (Itera.size() == 0)
            Itera.add("1");
        
        return Itera;
    }
}
