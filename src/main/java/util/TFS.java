/*
 * Drives a test-management REST API over HTTP with Basic authentication, keeping all state in the
 * shared dicTFS map. initiazeTFS fills dicTFS from the configuration workbook, and CreateRunsInTFS
 * must run before the update methods. Its chain resolves project, plan, suite, test cases and
 * points, creates a run, then fetches result ids, and each step formats its URL from ids the
 * previous step stored. UpdateTC, AddAttachment and UpdateRun then read RunId and the TCDeatils
 * entries to post results, attachments and run status. Reads go through getDataFromServer, writes
 * through SetDataToServer, and responses are flattened by readJson.
 */
package util;

import static Execution.Launcher.dicConfig;
import static Execution.Launcher.dicProjectVar;
import static Execution.Launcher.dicTFS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TFS {
	/**
	 * Replaces dicTFS with the dictionary read from the "TFS" sheet of Config.xlsx in the
	 * configured directory; URL, UserName, Password, Project, PlanName, SuiteName and ApiVersion
	 * are read from it below before anything writes them.
	 */
	public void initiazeTFS(){
		ExcelRead excel = new ExcelRead();
		dicTFS = excel.exlDictionary(dicProjectVar.get("config")+"Config.xlsx", "TFS", 1, 2);
	}
	
	public TFS(){
		
	}
	/* Method : CreateRunsInTFS()
	 * purpose: Create TFS runs on executing complete plan
	 */
	public boolean CreateRunsInTFS(){
		// Each later step runs only when the previous one returned true; a failing HTTP read
		// throws a RuntimeException out of getDataFromServer rather than returning false, so it
		// ends the whole chain.
		boolean blnFlag=getProjectDeatils("_apis/projects?api-version="+dicTFS.get("ApiVersion"));
		if (blnFlag) 
		{
			blnFlag=getPlanDeatils("%s/_apis/test/plans?api-version="+dicTFS.get("ApiVersion"));
		}
		else
		{
			System.out.println("Issue while fetching project details from TFS");
		}
		if (blnFlag) 
		{
		 blnFlag=getSuiteDeatils("%s/_apis/test/plans/%s/suites?api-version="+dicTFS.get("ApiVersion"));
		}
		else
		{
			System.out.println("Issue while fetching plan details from TFS");
		}
		if (blnFlag) 
		{
		 blnFlag=getTestCaseDeatils("%s/_apis/test/suiteEntry/%s?api-version="+dicTFS.get("ApiVersion"));
		}
		else
		{
			System.out.println("Issue while fetching suite details from TFS");
		}
		if (blnFlag) 
		{
		 blnFlag=getPointId("%s/_apis/test/plans/%s/suites/%s/points?api-version="+dicTFS.get("ApiVersion"));
		}
		else
		{
			System.out.println("Issue while fetching Test case details from TFS");
		}
		if (blnFlag) 
		{
		 blnFlag=CreateRun("%s/_apis/test/runs?api-version="+dicTFS.get("ApiVersion"));
		}
		else
		{
			System.out.println("Issue while fetching Test case details from TFS");
		}
		if (blnFlag) 
		{
		 blnFlag=getResultId("%s/_apis/test/runs/%s/results?api-version="+dicTFS.get("ApiVersion"));
		}
		else
		{
			System.out.println("Issue while Creating Run");
		}if (blnFlag)
		{
			System.out.println("TFS data fetched successfully");
		}
		return blnFlag;
	}

	/**
	 * Performs a GET with the Basic header and joins the response lines with no separators between
	 * them; any failure, including a non-success status surfacing from getInputStream, is rethrown
	 * as a RuntimeException.
	 */
	String getDataFromServer(String requrl) {
		
		StringBuilder sb = new StringBuilder();
		URLConnection urlConnection;
		BufferedReader reader;
		
		try {
			URL url = new URL(requrl);
			urlConnection = setUsernamePassword(url);
			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Always sends POST; a "patch" request type adds the X-HTTP-Method-Override header instead of
	 * changing the method. Any exception, including a status other than 200 or a body that is not
	 * a JSON object, makes it return "Error", which every caller tests for.
	 */
	String SetDataToServer(String reqUrl, String Json,boolean isRun,String RequestType) {
		StringBuilder sb = new StringBuilder();
	  JSONParser parser = new JSONParser();
	    try
	    {
	 
	        URL url = new URL(reqUrl);
	        HttpURLConnection conn = (HttpURLConnection) setUsernamePassword(url);
	        conn.setDoOutput(true);
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Type", "application/json");
	         
	        if (RequestType.equalsIgnoreCase("patch"))
	        {
	        	conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
	        }
	        	OutputStream os = conn.getOutputStream();
	        	os.write(Json.getBytes());
	        	os.flush();
	 
	        	// The input stream is opened before the status check, so for most error statuses
	        	// HttpURLConnection throws here and the catch returns "Error".
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())); 
	 
	        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
	        	throw new RuntimeException("Failed : HTTP error code : "
	                + conn.getResponseCode());
	        }
	        
	        String line;
	        while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
	        JSONObject jsonObject = (JSONObject) parser.parse(sb.toString());
	        // Only CreateRun passes isRun, so RunId is set only from the run-creation response's
	        // "id".
	        if (isRun) {
	            dicTFS.put("RunId",jsonObject.get("id").toString());
	        }
	        return sb.toString();
	    }
	    catch (Exception ex) 
	    {
	    	return "Error";
	    }
	}
/**
 * Method : UpdateTC
 * purpose: Updates test case 
 */
	
	public boolean UpdateTC(String TCId,String status,String StartTime,String EndTime){
		String response = "";
		
		try {
			
			// Reduces the caller's name to the numeric case id. Cucumber takes the text after the
			// last "_", so "Login_TC_1234" gives "1234"; otherwise the text between the first two
			// "_", so "TC_1234_Login" gives "1234". A name with a single "_" throws in the second
			// form and the method returns false.
			if(dicConfig.get("FrameworkVariant").equals("Cucumber")){
				TCId=TCId.substring(TCId.lastIndexOf("_")+1);
			}else{
				TCId = TCId.substring(TCId.indexOf("_") + 1, TCId.indexOf("_", TCId.indexOf("_") + 1));}
			
			// This URL uses a fixed api-version rather than the ApiVersion setting.
			String url = "%s/_apis/test/runs/%s/results?api-version=2.0-preview";
			String ResultID="";
			FileUtil futil = new FileUtil();
			String[] tcEntries = dicTFS.get("TCDeatils").split(";");
			url = String.format(url, dicTFS.get("ProjectName"),
					dicTFS.get("RunId"));
			String uri = dicTFS.get("URL")
					+ "/DefaultCollection/" + url;
			
			String str = futil.readTemplate("TestTFSUpdate.tmpl");
			for (String key : tcEntries) {
				// Entries have the form "point0=12,TestResultID0=56,testCase-id=34"; the 12
				// characters skipped are "testCase-id=". ResultID is the text between the second
				// "=" and the comma before "testCase-id", here "56". With no matching entry
				// ResultID stays empty and the template gets an empty id.
				if (key.substring(key.indexOf("testCase-id=") + 12).equals(TCId)) {
					ResultID = key.substring(
							key.indexOf("=", key.indexOf("=") + 1) + 1,
							key.indexOf("testCase-id=") - 1);break;
				}
				
			}
			//(TestResultID, TestStatus, StartTime,EndTime)
			str = str.replace("_TestResultID_",
					ResultID).replace("_TestStatus_",
							status).replace("_StartTime_",
									StartTime).replace("_EndTime_",
											EndTime);
			// Sent as a PATCH through the method-override header.
			response = SetDataToServer(uri, str,false,"Patch");
		} catch (Exception ex) {
			
			response = "Error";
		}
		return !response.equals("Error");
	
	}
	/**
	 *  AddAttachment(String Filename, boolean IsTestRun, String TCId[Required only for Attachments])
	 * Adds Attachment at test run and test case level
	 */
	public boolean AddAttachment(String Filename, boolean IsTestRun, String TCId)
	{
		String response = "";
		
		try {
			String defaultPath="",encodedBase64=null,ResultID = "";
			FileUtil futil = new FileUtil();
			// Run-level attachments use the file names as given; test-case-level ones also need
			// the report folder and the result id.
			if(!IsTestRun){
				if(dicConfig.get("FrameworkVariant").equals("Cucumber")){
					// The text after the second "." is used. For example,
					// "a.b.LoginTest.TC_1234_x" gives "LoginTest.TC_1234_x", and the path line below turns
					// that into "Reports/Report/LoginTest/1234_x/".
					defaultPath=TCId.substring(TCId.indexOf(".",TCId.indexOf(".")+1)+1);
				TCId=defaultPath.substring(defaultPath.indexOf("_")+1);}
				else{					
					// With "a.b.LoginTest.TC_1234_x" this gives defaultPath "LoginTest.TC_1234_x"
					// and TCId "1234", so the folder below is "Reports/Report/LoginTest/1234/".
					defaultPath=TCId.substring(TCId.indexOf(".",TCId.indexOf(".")+1)+1);
					TCId = TCId.substring(TCId.indexOf("_") + 1, TCId.indexOf("_", TCId.indexOf("_") + 1));
				}
			// The text before the first "." of defaultPath names the class folder.
			defaultPath="Reports/Report/"+defaultPath.substring(0,defaultPath.indexOf("."))+"/"+TCId+"/";
			String[] tcEntries = dicTFS.get("TCDeatils").split(";");				
			for (String key : tcEntries) {
				if (key.substring(key.indexOf("testCase-id=") + 12).equals(TCId)) {
					ResultID = key.substring(
							key.indexOf("=", key.indexOf("=") + 1) + 1,
							key.indexOf("testCase-id=") - 1);break;
				}
			}
			}
			// Each comma-separated file is posted separately and response is overwritten each
			// time, so the return value reflects only the last file, or "Error" if any step
			// throws.
			String[] fileNames = Filename.split(",");				
			for (String file : fileNames) {
			 if (IsTestRun) {				
				 // Non-png files are read as text and Base64-encoded here; images go through
				 // ReadImage.
				 if (file.endsWith(".png")) {
					 encodedBase64 = futil.ReadImage(file, true);
					 }else {
						 encodedBase64 = new String(Base64.encodeBase64(futil.readTemplate(file, true).getBytes()));
					 }
			 }else {
				 if (file.endsWith(".png")) {
					 encodedBase64 = futil.ReadImage(defaultPath+file, true);
				 }
				 else {
				 // For test-case attachments, non-png files are read from the report folder only
				 // when ExternalReportPath is empty, otherwise from the given path; png files are
				 // always read from the report folder.
				 if (dicConfig.get("ExternalReportPath").equalsIgnoreCase("")) {
		 			encodedBase64 = new String(Base64.encodeBase64(futil.readTemplate(defaultPath+file, true).getBytes()));
		 			}else{ encodedBase64 = new String(Base64.encodeBase64(futil.readTemplate(file, true).getBytes()));} 
				 }
		 		}
			String url;

			if (IsTestRun) {
				url = "%s/_apis/test/runs/%s/attachments?api-version=2.0-preview";
				// Formatted with the configured Project value, while the other URLs use the
				// ProjectName that getProjectDeatils stored.
				url = String.format(url, dicTFS.get("Project"),
						dicTFS.get("RunId"));
				// Keeps only the bare file name, treating "\" like "/" so Windows paths work; the
				// test-case branch below splits on "/" only.
				file = file.substring(file.replace("\\", "/").lastIndexOf("/") + 1);
			} else {
				url = "%s/_apis/test/runs/%s/results/%s/attachments?api-version=2.0-preview";
				url = String.format(url, dicTFS.get("Project"),
						dicTFS.get("RunId"), ResultID);
				file = file.substring(file.lastIndexOf("/") + 1);
			}

			String uri = dicTFS.get("URL")
					+ "/DefaultCollection/" + url;
			String str = futil.readTemplate("TestCaseAttachment.tmpl");

			// The Base64 content and the bare file name fill the attachment template.
			str = str.replace("_AttachmenTBase64_",
					encodedBase64).replace("_FileName_", file);
			response = SetDataToServer(uri, str,false,"POST");}
		} catch (Exception ex) {
			System.out.println("");
			response = "Error";
		}
		return !response.equals("Error");

	}
	/***
	 * Method : UpdateRun
	 * Updates run
	 */
	public boolean UpdateRun(String Status,String startTime,String Endtime){
		
		// Patches the run found by RunId with status, start and end times, so it needs CreateRun
		// to have succeeded first.
		String url = "%s/_apis/test/runs/%s?api-version=" + dicTFS.get("ApiVersion");
		FileUtil futil = new FileUtil();
		url = String.format(url, dicTFS.get("ProjectName"), dicTFS.get("RunId"));
		String uri = dicTFS.get("URL") + "/DefaultCollection/" + url;
		String str = futil.readTemplate("RunUpdate.tmpl");
		str = str.replace("_StartDateTime_", startTime).replace("_EndDateTime_", Endtime).replace("_Status_", Status);
		String response = SetDataToServer(uri, str,false,"Patch");
		return !response.equals("Error");
		
	}
	/***
	 * Method : CreateRun
	 * Creates run
	 */
	public boolean CreateRun(String url){
		
		FileUtil futil = new FileUtil();

		// Each entry "point0=12,testCase-id=34" yields the text between its first "=" and first
		// ",", here "12". An empty TCDeatils makes the substring throw, and CreateRun does not
		// catch that.
		String[] tcEntries = dicTFS.get("TCDeatils")
				.split(";");
		String[] pointIds = new String[tcEntries.length];
		
		for (int i = 0; i < tcEntries.length; i++) {
			pointIds[i] = tcEntries[i].substring(tcEntries[i].indexOf("=") + 1,
					tcEntries[i].indexOf(","));
		}
		url = String.format(url, dicTFS.get("ProjectName"));
		String uri = dicTFS.get("URL")
				+ "/DefaultCollection/" + url;
		String str = futil.readTemplate("runJson.tmpl");
		for (String pointId : pointIds) {
			// Each pass puts the next point id in front of the placeholder. For points 12 and 13,
			// "_TCPpoint_" becomes "12,13,_TCPpoint_", and the replace after the loop removes ",_TCPpoint_".
			str = str.replace("_TCPpoint_", pointId + ",_TCPpoint_");
		}
		// The run is tied to the PlanID stored by getPlanDeatils.
		str = str.replace(",_TCPpoint_", "").replace("_TestPlan_",dicTFS.get("PlanID"));
		// isRun is true, so SetDataToServer stores the new run's id as RunId.
		String response = SetDataToServer(uri, str,true,"POST");
		return !response.equals("Error");
	}
	/***
	 * Method : getProjectDeatils
	 * purpose : Fetches project ID and project Name
	 */
	public boolean getProjectDeatils(String url) {
		String uri = dicTFS.get("URL")
				+ "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		// The "default" shape gives keys id0, name0, id1, name1 and so on, one pair per project.
		HashMap<String, String> data = readJson(response,"default");
		
		for (String Key : data.keySet()) {
			// A name matching Project ignoring case at key "name3" maps to "id3", and both id and
			// name are stored; if several match, the last one the HashMap iterates over wins.
			if (data.get(Key).equalsIgnoreCase(dicTFS.get("Project"))) {
				dicTFS.put("ProjectID",data.get("id" + Key.replace("name", "")));
				dicTFS.put("ProjectName",data.get("name" + Key.replace("name", "")));
			}
		}
		return(response.contains(""));
		
	}
	/***
	 * Method : getPlanDeatils
	 * purpose : Fetches Plan ID 
	 */
	public boolean getPlanDeatils(String url) {
		
		url = String.format(url, dicTFS.get("ProjectName"));
		String uri = dicTFS.get("URL")
				+ "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		HashMap<String, String> data = readJson(response,"default");

		for (String key : data.keySet()) {
			// Same index pairing as for projects, but matching on PlanName and storing PlanID;
			// PlanName is overwritten with the server's spelling.
			if (data.get(key).equalsIgnoreCase(dicTFS.get("PlanName"))) {
				dicTFS.put("PlanID",data.get("id" + key.replace("name", "")));
				dicTFS.put("PlanName",data.get("name" + key.replace("name", "")));
			}
		}
		return(response.contains(""));
	
	}
	/***
	 * Method : getSuiteDetails
	 * purpose : Fetches Suite ID 
	 */
	public boolean getSuiteDeatils(String url) {

		url = String.format(url, dicTFS.get("ProjectName"),
				dicTFS.get("PlanID"));
		String uri = dicTFS.get("URL")
				+ "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		HashMap<String, String> data = readJson(response,"default");
		for (String key : data.keySet()) 
		{
			// Matches SuiteName the same way and stores SuiteID for the entry and point lookups.
			if (data.get(key).equalsIgnoreCase(dicTFS.get("SuiteName"))) {
				dicTFS.put("SuiteID",data.get("id" + key.replace("name", "")));
				dicTFS.put("SuiteName",data.get("name" + key.replace("name", "")));
			}
		} 
		return(response.contains(""));
		
		
	}
	/***
	 * Method : getTestCaseDetails
	 * purpose : Fetches Test cases ID's 
	 */
	public boolean getTestCaseDeatils(String url) {

		String strTC = "";
		 url = String.format(url, dicTFS.get("ProjectName"),
		 dicTFS.get("SuiteID"));
		String uri = dicTFS.get("URL")
				+ "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		HashMap<String, String> data = readJson(response,"tc");
		// TCIds becomes a comma-terminated list such as "34,35,", ordered by HashMap iteration
		// rather than by the response.
		for (String key : data.keySet()) {
			strTC += data.get(key) + ",";
		}
		dicTFS.put("TCIds", strTC);
		return(response.contains(""));

	}
	/***
	 * Method : getPointId
	 * purpose : Fetches Test points ID's
	 */
	public boolean getPointId(String url) {
		String strpoints = "";
		url = String.format(url, dicTFS.get("ProjectName"),dicTFS.get("PlanID"), dicTFS.get("SuiteID"));
		String uri = dicTFS.get("URL")+ "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		// Each value comes back as "point0=12,testCase-id=34;", pairing a point id with its test
		// case id.
		HashMap<String, String> data = readJson(response,"point","testCase","id");
		for (String key : data.keySet()) {
			strpoints += data.get(key);
		}
		// TCDeatils is the concatenation of those entries, which CreateRun splits on ";" to get
		// point ids.
		dicTFS.put("TCDeatils", strpoints);
		return(response.contains(""));
		
	}

	/**
	 * Stores a comma-terminated list of point ids as TestPoints; CreateRunsInTFS does not call it.
	 */
	public boolean getRunId(String url) {

		String strpoints = "";
		url = String.format(url, dicTFS.get("ProjectName"), dicTFS.get("PlanID"),dicTFS.get("SuiteID"));
		String uri = dicTFS.get("URL") + "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		HashMap<String, String> data = readJson(response,"point");
		for (String key : data.keySet()) 
		{
			strpoints += data.get(key) + ",";
		}
		dicTFS.put("TestPoints", strpoints);
		return(response.contains(""));
		
	}
	
	public boolean getResultId(String url) {

		StringBuilder sb = new StringBuilder();
		url = String.format(url, dicTFS.get("ProjectName"),dicTFS.get("RunId"));
		String uri = dicTFS.get("URL")+ "/DefaultCollection/" + url;
		String response = getDataFromServer(uri);
		// Each value comes back as "TestResultID0=56,testCase-id=34;", to be joined with the point
		// entries below.
		HashMap<String, String> data = readJson(response,"result","testCase","id");
		
		// This matches each stored "point0=12,testCase-id=34" entry to a result by its test case
		// id followed by ";", so that id 3 does not match 34, and puts the point part in front.
		// The result is "point0=12,TestResultID0=56,testCase-id=34;". UpdateTC and AddAttachment
		// depend on this three-part form.
		for (String tcEntry : dicTFS.get("TCDeatils")
				.split(";")) {
			for (String key : data.keySet()) {
				if (data.get(key).contains(
						tcEntry.substring(tcEntry.indexOf(",") + 1) + ";")) {
					data.put(key,(tcEntry.substring(0, tcEntry.indexOf(",")))
							+ "," + data.get(key));
				}

			}
		}
		// Result values with no matching point keep their two-part form in the rebuilt TCDeatils.
		for (String s : data.keySet()) {
			sb.append(data.get(s));
		}
		dicTFS.put("TCDeatils", sb.toString());
		return(response.contains(""));

	}
	
	/**
	 * Adds the header "Basic " plus Base64 of "UserName:Password" to a connection that is not yet
	 * connected, so callers can still set the method and other headers.
	 */
	private URLConnection setUsernamePassword(URL url) throws IOException {

		URLConnection urlConnection = url.openConnection();
		String authString = dicTFS.get("UserName") + ":"
				+ dicTFS.get("Password");
		String authStringEnc = new String(
				Base64.encodeBase64(authString.getBytes()));
		urlConnection.setRequestProperty("Authorization", "Basic "
				+ authStringEnc);

		return urlConnection;
	}
	
	/**
	 * Flattens the response's "value" array into a map keyed by type and array index: "default"
	 * stores id and name, "tc" stores testCaseId, and "point" and "result" store id. When subItem
	 * is given, its first element names a nested object and each later element a field of it. With
	 * ("point","testCase","id"), point 12 whose testCase id is 34 becomes
	 * "point0=12,testCase-id=34;". A ParseException prints its trace and returns what was
	 * collected; a body without a "value" array throws instead.
	 */
	public HashMap<String, String> readJson(String jsonreq,String reqtype,String ...subItem)
	{
		JSONParser parser = new JSONParser();
		HashMap<String, String> data = new HashMap<String, String>();
		String key = "";
		
		try {
			JSONObject jsonObject = (JSONObject) parser.parse(jsonreq);
			JSONArray values = (JSONArray) jsonObject.get("value");

			for (int i = 0; i < values.size(); i++) 
			{
			JSONObject st = (JSONObject) values.get(i);
			if (reqtype.equals("default")) {
				data.put("id" + i, st.get("id").toString());
				data.put("name" + i, st.get("name").toString());
			} else if (reqtype.equalsIgnoreCase("tc")) {
				data.put("TC" + i, st.get("testCaseId").toString());
			} else if (reqtype.equalsIgnoreCase("point")) {
				key = "point" + i;
				data.put(key, st.get("id").toString());
			} else if (reqtype.equalsIgnoreCase("result")) {
				key = "TestResultID" + i;
				data.put(key, st.get("id").toString());
			}
			if (subItem.length > 0) 
			{
				String strTemp = "";
				// The cast works because the json-simple JSONObject is a HashMap.
				HashMap<String, String> Temp = (HashMap<String, String>) st.get(subItem[0]);
				for (int j = 1; j < subItem.length; j++) {
					strTemp += key + "=" + data.get(key) + "," + subItem[0]
							+ "-" + subItem[j] + "=" + Temp.get(subItem[j])
							+ ";";
					data.put(key, strTemp);
				}
			}
			}	
			return data;
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return data;
		
	}

}
