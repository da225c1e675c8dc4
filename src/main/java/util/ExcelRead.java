package util;

import Execution.Launcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/// <summary>
/// Utility class for operation over excel sheets.
/// </summary>
public class ExcelRead 
{
	/**
	 * 1-based column of the first "TestCaseId" header (integration on) or "run" header
	 * (integration off), set by exlCreateHeader(row, true). It is never reset, so a sheet without
	 * that header keeps the index found on an earlier sheet.
	 */
	int RunModeIndex;
	/**
	 * Sheet names that CheckRunnableSheet rejects when suite workbooks are read, compared exactly
	 * and case-sensitively through toString.
	 */
	public enum SheetToExclude{Runs,Execution};
	Logger logger=Logger.getLogger(ExcelRead.class);
	
    /// <summary/>
    /// <param name="updateCheck">String keyword which tell method what to update in other parameter</param>
    /// <param name="key">key name in case of map data</param>
    /// <param name="value">string value in case of map data</param>
    public boolean UpdateExcel(String updateCheck,String key, String value) {
        // flag becomes true only at the end of the keypair branch, so the testsuite and
        // testuitereset branches return false whether or not they write. Any exception, including
        // a null updateCheck failing in the switch, is caught and also gives false.
        boolean flag = false;
        String filename = "";
        int rows = -1, i, keyRowIndex = -1;
        XSSFRow row = null;
        XSSFCell cell = null;

        //---Initiaize apache data member
        FileInputStream myxls = null;
        XSSFWorkbook workbook = null;XSSFSheet sheet = null;

        try {
            // The switch compares updateCheck lower-cased against three labels, spelled exactly as
            // the case labels; any other value falls through and returns false without touching a
            // file.
            switch (updateCheck.toLowerCase()) {
                case "testsuite":
                    String[] Result = { "Pass", "Fail" };
                    // Suite file path is the testsuite folder plus TestSuiteFileName plus ".xlsx",
                    // the same path that TestSuiteUpdate builds.
                    filename = Launcher.dicProjectVar.get("testsuite") + Launcher.dicConfig.get("TestSuiteFileName") + ".xlsx";
                    myxls = new FileInputStream(filename);
                    workbook = new XSSFWorkbook(myxls);
                    // The Runs row is inserted once, before both status passes, so each call adds
                    // exactly one summary row to the Runs sheet.
                    UpdateRunsSheet(workbook);
                    
                    // Pass 0 writes the entries whose status is "Pass" and pass 1 those whose
                    // status is "Fail". The whole workbook is saved after each pass, so the Pass
                    // results are already on disk if the Fail pass throws.
                    for (i = 0; i < 2; i++)
                    {
                        killProcess("EXCEL.EXE");
                        Thread.sleep(1000);
                        UpdateTestSuite(workbook, Result[i]);
                        // Opening the output stream truncates the file that was read at the top of
                        // this branch; the in-memory workbook is what gets written.
                        FileOutputStream fout = new FileOutputStream(filename);
                        workbook.write(fout);
                        fout.flush();
                        fout.close();
                    }
                    logger.info(Launcher.dicConfig.get("TestSuiteFileName") + " updated Sucessfully.");
                    break;
                case "keypair":
                    killProcess("EXCEL.EXE");
                    Thread.sleep(1000);
                    // The master data path is the testdata folder plus MasterTestDataPath, the
                    // same first path that exlReadMatserTestData tries.
                    filename = Launcher.dicProjectVar.get("testdata") + Launcher.dicConfig.get("MasterTestDataPath");
                    myxls = new FileInputStream(filename);
                    workbook = new XSSFWorkbook(myxls);
                    sheet = workbook.getSheet("CommonValues");
                    
                    // The first unused row follows the last row index: with rows 0 to 4 present,
                    // rows is 5, and an unknown key is written to row 5.
                    rows = sheet.getLastRowNum() + 1;
                    // A key that is not found goes to the row after the last one.
                    keyRowIndex = rows;
                    for (i = 0; i < rows; i++)
                    {
                        row = sheet.getRow(i);
                        // Keys are matched against column A. A missing row makes getData return
                        // "", so gaps in the sheet do not throw.
                        if (key.equals(getData(1, row)))
                        {
                            keyRowIndex = i;
                            break;
                        }
                    }
                    // Creating a row at an existing index replaces that row, so after the update
                    // only the key in A and the value in B remain in the matched row.
                    row = sheet.createRow(keyRowIndex);
                    cell = row.createCell(0);
                    cell.setCellValue(key);
                    cell = row.createCell(1);
                    cell.setCellValue(value);
                    FileOutputStream fout = new FileOutputStream(filename);
                    workbook.write(fout);
                    fout.flush();
                    fout.close();
                    logger.info("CommonValues sheet of  "+Launcher.dicConfig.get("MasterTestDataPath")+"updated with key Pair"+key);
                    flag = true;
                    break;
                // Each dicTestSuite key is passed with isWorkBookOpen true. TestSuiteUpdate then
                // only edits this workbook, setting "NotRun" on a white style with an empty link
                // and an empty LastExecuted. The file is written once, after the loop.
                case "testuitereset":
                    killProcess("EXCEL.EXE");
                    Thread.sleep(1000);
                    filename = Launcher.dicProjectVar.get("testsuite")+Launcher.dicConfig.get("TestSuiteFileName")+".xlsx";
                    myxls = new FileInputStream(filename);
                    workbook = new XSSFWorkbook(myxls);
                    for (String keyName:Launcher.dicTestSuite.keySet()) {
                        TestSuiteUpdate(workbook, keyName, "NotRun", "", "",true);
                    }
                   
                    fout = new FileOutputStream(filename);
                    workbook.write(fout);
                    fout.flush();
                    fout.close();
                    logger.info(Launcher.dicConfig.get("MasterTestDataPath")+" reset Sucessfully.");
                    break;
            }
        }
        catch (Exception ex) {
            flag = false;
            logger.info("Error while updating excel file.");
        }

        return flag;
    }
    /// <summary>
    /// Writes status and report link of the executed test cases whose status matches Result.
    /// </summary>
    
    public void UpdateTestSuite(XSSFWorkbook workbook, String Result) {
        // Get All the completed sheet.
        System.out.println("");
        // Summary keys are walked in sorted order. A key with TotalSubTestCount N covers N
        // entries: entry 0 is the key itself and entry i is key + "_" + i. For each entry, the
        // suite row whose id equals expectedTC gets its Status and report link. An exception stops
        // the remaining entries, but cells already changed stay in the workbook the caller saves.
        try {
            boolean flag = false;
            CreateTestNGFile iterate = new CreateTestNGFile();
            List<String> iterationCount = new ArrayList<String>();
            List<String> updateColumns = new ArrayList<String>();
            String Status = "", Url = "", expectedTC = "";
    
            XSSFRow row = null;
            XSSFCell cell = null;
            // Sorting puts a base key before its "_1", "_2" sub-keys, because a prefix sorts
            // first. This lets the skip below drop sub-keys that were already handled with their
            // base key.
            List<String> lstkey = new ArrayList<String>(Launcher.dicSummaryReport.keySet());
    
    
            List<String> lstIgnoreSheet = new ArrayList<String>();
            List<String> lstIgnoreTCName = new ArrayList<String>();
    
            Collections.sort(lstkey);
            updateColumns.add("Status");
            updateColumns.add("Html Reports Link");
    
            // Both styles are created once per call and shared by every cell written in it.
            // statusStyle's fill is changed per cell, but only rows whose Status equals Result are
            // written, so all status cells in one call end up with the same colour.
            XSSFCellStyle statusStyle = workbook.createCellStyle();
            XSSFCellStyle linkStyle = workbook.createCellStyle();
            
            for (String keySheetName : lstkey) {
                if (keySheetName.equals("OverallResult")) {
                    continue;
                }
                // Sub-keys added to lstIgnoreSheet while their base key was processed are skipped
                // here, so no entry is written twice.
                if (lstIgnoreSheet.contains(keySheetName)) {
                    continue;
                }
                XSSFSheet sheet = workbook.getSheet(keySheetName);
                // A missing or non-numeric TotalSubTestCount throws and ends the whole update; a
                // count of 0 processes no entries for that key.
                for (int i = 0; i < Integer.parseInt(Launcher.dicSummaryReport.get(keySheetName).get("TotalSubTestCount")); i++) {
                    if (i == 0) {
                        if (Launcher.dicConfig.get("FrameworkVariant").equalsIgnoreCase("Cucumber")) {
                            // The fourth dot-separated part of TestCaseName is the case id:
                            // "TestScript.Suite.Login.AB_12_1" gives "AB_12_1". Cucumber keeps it
                            // whole; the other variant keeps the first two underscore parts,
                            // "AB_12".
                            expectedTC = Launcher.dicSummaryReport.get(keySheetName).get("TestCaseName").split("\\.")[3];
                        }
                        else {
                            expectedTC = Launcher.dicSummaryReport.get(keySheetName).get("TestCaseName").split("\\.")[3];
                            expectedTC = expectedTC.split("_")[0]+"_"+expectedTC.split("_")[1];
                        }
                        // For non-Cucumber names the text is cut at the second underscore to form
                        // the dicTestSuite key: "TestScript.Suite.Login.AB_12_1" becomes
                        // "TestScript.Suite.Login.AB_12".
                        String TestCase = Launcher.dicSummaryReport.get(keySheetName).get("TestCaseName");
                        if (!Launcher.dicConfig.get("FrameworkVariant").equals("Cucumber")) {
                            TestCase = TestCase.substring(0, TestCase.indexOf("_", TestCase.indexOf("_") + 1));
                        }
                        
                        //Calculate Iteration Count
                        iterationCount = iterate.HandleIteration(Launcher.dicTestSuite.get(TestCase).get("Iteration"));
                        lstIgnoreSheet.add(keySheetName);
                        lstIgnoreTCName.add(expectedTC + "_SheetName_" + keySheetName);
                        
                        Status = Launcher.dicSummaryReport.get(keySheetName).get("TestCaseStatus");
                        
                        // A missing ReportUrl leaves flag false, so the entry is not written. With
                        // an empty ExternalReportPath the link is made relative with "../../"
                        // before the report folder; otherwise the report folder is used without a
                        // prefix.
                        if (Launcher.dicSummaryReport.get(keySheetName).get("ReportUrl") == null) {
                            Url = "";
                        }
                        else {
                            if (Launcher.dicConfig.get("ExternalReportPath").equalsIgnoreCase("")) {
                                Url = "../../" + Launcher.dicProjectVar.get("report") + Launcher.dicSummaryReport.get(keySheetName).get("ReportUrl");
                            }
                            else {
                                Url = Launcher.dicProjectVar.get("report") + Launcher.dicSummaryReport.get(keySheetName).get("ReportUrl");
                            }
                            flag = true;
                        }
                    }
                    else {
                        // Later entries are read from "<key>_<i>", for example "Login_2". If that
                        // key is absent, the lookup throws and the remaining entries are
                        // abandoned.
                        if (Launcher.dicConfig.get("FrameworkVariant").equalsIgnoreCase("Cucumber")) {
                            expectedTC = Launcher.dicSummaryReport.get(keySheetName + "_" + i).get("TestCaseName").split("\\.")[3];
                        }
                        else {
                            expectedTC = Launcher.dicSummaryReport.get(keySheetName +"_"+ i).get("TestCaseName").split("\\.")[3];
                            expectedTC = expectedTC.split("_")[0]+"_"+expectedTC.split("_")[1];
                        }
                        lstIgnoreSheet.add(keySheetName +"_"+ i);
                        lstIgnoreTCName.add(expectedTC + "_SheetName_" + keySheetName + "_" + i);
                        Status = Launcher.dicSummaryReport.get(keySheetName +"_"+ i).get("TestCaseStatus");
    
                        if (Launcher.dicSummaryReport.get(keySheetName +"_"+ i).get("ReportUrl") == null) {
                            Url = "";
                        }
                        else {
                            if (Launcher.dicConfig.get("ExternalReportPath").equalsIgnoreCase("")) {
                                Url = "../../" + Launcher.dicProjectVar.get("report") + Launcher.dicSummaryReport.get(keySheetName +"_"+ i).get("ReportUrl");
                            }
                            else {
                                Url = Launcher.dicProjectVar.get("report") + Launcher.dicSummaryReport.get(keySheetName +"_"+ i).get("ReportUrl");
                            }
                            flag = true;
                        }
                    }
    
                    // A row is written only when its status equals this call's result and it has a
                    // report URL. flag is cleared after each entry, so the next entry needs its own URL.
                    if (Status.equalsIgnoreCase(Result) && flag) {
                        // Re-reading the header also resets RunModeIndex as a side effect. A
                        // position in lstHeader is used directly as the cell index, which matches
                        // the real column only while no blank header cell comes before that
                        // column.
                        List<String> lstHeader = exlCreateHeader(sheet.getRow(0), true);
                        for (int j = 1; j < sheet.getPhysicalNumberOfRows(); j++) {
                            row = sheet.getRow(j);
                            // The row id is column B with underscores removed, then "_", then
                            // column A. Column A "12" and column B "A_B" give "AB_12", compared
                            // case-insensitively. Only the first matching row is updated.
                            String TestCase = getData(2, row).replaceAll("_", "") + "_" + getData(1, row);
                            if (TestCase.equalsIgnoreCase(expectedTC)) {
                                for (int z = 0; z < updateColumns.size(); z++) {
                                    // A column name absent from the header gives index -1, which
                                    // createCell rejects; the exception ends the update.
                                    int cellindex = lstHeader.indexOf(updateColumns.get(z));
                                    cell = row.createCell(cellindex);
                                    if (updateColumns.get(z).equalsIgnoreCase("Status")) {
                                        //Set Default Style
                                        statusStyle.setBorderBottom(CellStyle.BORDER_THIN);
										statusStyle.setBorderTop(CellStyle.BORDER_THIN);
										statusStyle.setBorderRight(CellStyle.BORDER_THIN);
										statusStyle.setBorderLeft(CellStyle.BORDER_THIN);
										statusStyle.setAlignment(CellStyle.ALIGN_CENTER);										
										cell.setCellType(Cell.CELL_TYPE_STRING);
										// Any status other than "Fail" is filled green, although
										// only values equal to Result reach this point.
										if (Status.equalsIgnoreCase("Fail")) {
	                                        statusStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
	                                    }
	                                    else {
	                                        statusStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
	                                    }
	                                    statusStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
	                                    cell.setCellValue(new XSSFRichTextString(Status));
	                                    cell.setCellStyle(statusStyle);
                                    }
                                    else {
                                    	linkStyle.setBorderBottom(CellStyle.BORDER_THIN);
										linkStyle.setBorderTop(CellStyle.BORDER_THIN);
										linkStyle.setBorderRight(CellStyle.BORDER_THIN);
										linkStyle.setBorderLeft(CellStyle.BORDER_THIN);
										linkStyle.setAlignment(CellStyle.ALIGN_LEFT);
										// The cell shows "Report Link" and links to Url through
										// the HYPERLINK formula.
										cell.setCellFormula("HYPERLINK(\"" + Url + "\",\"Report Link\")");
                                        cell.setCellStyle(linkStyle);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Clearing flag after every entry means each entry must supply its own
                    // ReportUrl to be written.
                    flag = false;
                }
            }
        }
        catch (Exception ex) {
            System.out.println();
            // The exception is logged without its details and is not rethrown; the caller still
            // saves the workbook.
            logger.error("Error while updating TestSuite");
        }
    }

    /**
     * Writes Status, Html Reports Link and LastExecuted for one suite row. With isWorkBookOpen
     * true, it edits the given workbook with a white status style and leaves saving to the caller.
     * With false, it opens the suite file itself, colours the status green for "Pass" and red for
     * anything else, and saves. Example key: "TestScript.<suite>.Login.AB_12_1" is stripped to
     * "Login.AB_12_1", then cut to "Login.AB_12", which gives sheet "Login" and row id "AB_12".
     */
    public void TestSuiteUpdate(XSSFWorkbook workbook,String keySheetName,String status,String ReportPath,String lastUpdate,boolean isWorkBookOpen) {
        FileInputStream myxls = null;
        FileOutputStream fout = null;
        String filename = null;
        try {
            // strip the script and suite prefixes from the key name
            keySheetName = keySheetName.replace("TestScript.", "").replace(Launcher.dicConfig.get("TestSuiteFileName")+".","");
            
            // The workbook passed in is replaced by a freshly read one only when the caller says
            // none is open; filename stays null otherwise.
            if (!isWorkBookOpen) {
            	if (!Launcher.dicConfig.get("FrameworkVariant").equals("Cucumber")) {
                    // Cutting at the second underscore drops the trailing match number:
                    // "Login.AB_12_1" becomes "Login.AB_12". Cucumber names are used as given.
                    keySheetName = keySheetName.substring(0, keySheetName.indexOf("_", keySheetName.indexOf("_") + 1));
                }
            	killProcess("EXCEL.EXE");
                Thread.sleep(1000);
                filename = Launcher.dicProjectVar.get("testsuite") + Launcher.dicConfig.get("TestSuiteFileName") + ".xlsx";
                myxls = new FileInputStream(filename);
                workbook = new XSSFWorkbook(myxls);
            }
            // Each call adds three new styles to the workbook, whichever of them is used.
            XSSFCellStyle PassStyle = getStyle("Pass", workbook);
            XSSFCellStyle FailStyle = getStyle("Fail", workbook);
            XSSFCellStyle WhiteStyle = getStyle("Reset", workbook);

            List<String> updateColumns = new ArrayList<String>();
            XSSFRow row = null;
            XSSFCell cell = null;
            updateColumns.add("Status");
            updateColumns.add("Html Reports Link");
            updateColumns.add("LastExecuted");

            // The text before the first dot names the sheet and the text after it is the row id,
            // matched case-sensitively against "<B without underscores>_<A>".
            XSSFSheet sheet = workbook.getSheet(keySheetName.substring(0, keySheetName.indexOf(".")));
            List<String> lstHeader = exlCreateHeader(sheet.getRow(0), true);
            for (int j = 1; j < sheet.getPhysicalNumberOfRows(); j++) {
                row = sheet.getRow(j);
                String TestCase = getData(2, row).replaceAll("_", "") + "_" + getData(1, row);
                if (TestCase.equals(keySheetName.substring(keySheetName.indexOf(".")+1))) {
                    for (int z = 0; z < updateColumns.size(); z++) {
                        // Positions from exlCreateHeader are used as cell indexes, so a blank
                        // header cell before a target column shifts the write one column left.
                        int cellindex = lstHeader.indexOf(updateColumns.get(z));
                        cell = row.createCell(cellindex);
                        if (updateColumns.get(z).equalsIgnoreCase("Status")) {
                            cell.setCellType(Cell.CELL_TYPE_STRING);
                            cell.setCellValue(new XSSFRichTextString(status));
                            // An open workbook always gets the white style, which is how the reset
                            // path clears earlier Pass or Fail colours.
                            if (!isWorkBookOpen) {
                                if (status.equalsIgnoreCase("Pass")) {
                                    cell.setCellStyle(PassStyle);
                                }
                                else {
                                    cell.setCellStyle(FailStyle);
                                }
                            }
                            else {
                                cell.setCellStyle(WhiteStyle);
                            }
                        }
                        else if (updateColumns.get(z).equalsIgnoreCase("Html Reports Link")) {
                            cell.setCellFormula("HYPERLINK(\"" + ReportPath + "\",\"Report Link\")");
                            cell.setCellStyle(WhiteStyle);
                        }
                        else {
                            cell.setCellType(Cell.CELL_TYPE_STRING);
                            cell.setCellValue(new XSSFRichTextString(lastUpdate));
                            cell.setCellStyle(WhiteStyle);
                        }
                    }
                    break;
                }
            }
            // Only a workbook this method opened is saved here; a caller-owned workbook is left
            // for the caller to write.
            if (!isWorkBookOpen) {
                fout = new FileOutputStream(filename);
                workbook.write(fout);
                fout.flush();
                fout.close();
            }
        }
        catch (Exception ex) {
            logger.error("Error while reseting TestSuite");
        }
    }

    /**
     * Returns a new bordered, centred, solid-fill style: green for "Pass", red for "Fail", white
     * for "Reset", matched case-insensitively. Any other type keeps the default foreground colour.
     * Every call adds another style to the workbook.
     */
    public XSSFCellStyle getStyle(String StyleType, XSSFWorkbook workbook) {
        XSSFCellStyle titleStyle = workbook.createCellStyle();
        titleStyle.setBorderBottom(CellStyle.BORDER_THIN);
        titleStyle.setBorderTop(CellStyle.BORDER_THIN);
        titleStyle.setBorderRight(CellStyle.BORDER_THIN);
        titleStyle.setBorderLeft(CellStyle.BORDER_THIN);
        titleStyle.setAlignment(CellStyle.ALIGN_CENTER);
        titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        if (StyleType.equalsIgnoreCase("Pass")) {
            titleStyle.setFillForegroundColor(IndexedColors.GREEN.getIndex());
        }
        else if (StyleType.equalsIgnoreCase("Fail")) {
            titleStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
        }
        else if (StyleType.equalsIgnoreCase("Reset")) {
            titleStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        }
        return titleStyle;
    }

    /**
     * Numbers the data rows in column A in descending order, so the newest row, row 1, gets the
     * highest number.
     */
    public void UpdateSerialNumber(XSSFSheet sheet) {
        XSSFRow Row = null;
        XSSFCell cell = null;
        try {
            int count = sheet.getLastRowNum() + 1;
            // count is the last row index plus one. With last index 3, count is 4, and rows 1, 2
            // and 3 get "3", "2" and "1" as text.
            for (int i = 1; i < count; i++) {
                Row = sheet.getRow(i);
                cell = Row.getCell(0);
                // A row without a cell in column A makes getCell return null. The resulting
                // exception is caught, so the rows after it keep their old numbers.
                cell.setCellValue(new XSSFRichTextString(String.valueOf(count - i)));
            }
        }
        catch (Exception ex) {
            logger.error("Error while updating serial number in Run sheet");
        }
    }

    /**
     * Inserts a summary row directly under the Runs header, filled from config and the
     * "OverallResult" summary entry, then renumbers the data rows.
     */
    public void UpdateRunsSheet(XSSFWorkbook workbook) {
        XSSFRow row = null;
        XSSFCell cell = null;
        XSSFSheet sheet = workbook.getSheet("Runs");
        try {
            List<String> lstHeader = exlCreateHeader(sheet.getRow(0), true);
            if (lstHeader.size() > 0) {
                // A last row index of 0 means only the header exists, so there is nothing to
                // shift; otherwise rows 1 to last move down by one to free row 1.
                if (sheet.getLastRowNum() != 0) {
                    sheet.shiftRows(1, sheet.getLastRowNum(), 1);
                }
                // Header columns that match none of the names below still get an empty cell with
                // the white style.
                row = sheet.createRow(1);
                for (int j = 0; j < lstHeader.size(); j++) {
                    // indexOf returns j itself unless a header name repeats, in which case the
                    // first position is reused and that cell is created again.
                    int cellindex = lstHeader.indexOf(lstHeader.get(j));
                    cell = row.createCell(cellindex);
                    // getStyle is called once per cell, so each cell of the new row carries its
                    // own new style.
                    cell.setCellStyle(getStyle("Reset", workbook));
                    
                    if (lstHeader.get(j).equalsIgnoreCase("Environment")) {
                        cell.setCellValue(new XSSFRichTextString(Launcher.dicConfig.get("strEnvironment")));
                    }
                    else if (lstHeader.get(j).equalsIgnoreCase("Total")) {
                        cell.setCellValue(new XSSFRichTextString(Launcher.dicSummaryReport.get("OverallResult").get("TotalExecutionTestCase")));
                    }
                    else if (lstHeader.get(j).equalsIgnoreCase("Passed")) {
                        cell.setCellValue(new XSSFRichTextString(Launcher.dicSummaryReport.get("OverallResult").get("TotalExecutionTCPass")));
                    }
                    else if (lstHeader.get(j).equalsIgnoreCase("Failed")) {
                        cell.setCellValue(new XSSFRichTextString(Launcher.dicSummaryReport.get("OverallResult").get("TotalExecutionTCFail")));
                    }
                    else if (lstHeader.get(j).equalsIgnoreCase("ExcecutionDateTime")) {
                        cell.setCellValue(new XSSFRichTextString(Launcher.dicConfig.get("ProjectStartDateTime")));
                    }
                    else if (lstHeader.get(j).equalsIgnoreCase("LinkToSummaryReport")) {
                        // The summary link follows the same rule as the test links: a relative
                        // "../../" prefix only when ExternalReportPath is empty.
                        if (!Launcher.dicConfig.get("ExternalReportPath").equalsIgnoreCase("")) {
                            cell.setCellFormula("HYPERLINK(\"" + Launcher.dicConfig.get("NewSummaryReport") + "\",\"Report Link\")");
                        }
                        else {
                            cell.setCellFormula("HYPERLINK(\"../../" + Launcher.dicConfig.get("NewSummaryReport") + "\",\"Report Link\")");
                        }
                    }
                }
            }
            // Renumbering runs after the insert so the new row 1 receives the highest serial
            // number.
            UpdateSerialNumber(sheet);
        }
        catch (Exception ex) {
            logger.error(String.format("Error while updating Run sheet .Summary Report Link %s", Launcher.dicSummaryReport.get("OverallResult").get("SummaryReportUrl")));
        }
    }

    
    /**
     * Runs "tasklist" and scans its output lines for serviceName as a substring. Errors are logged
     * and not rethrown, so callers continue even where tasklist cannot run.
     */
    public void killProcess(String serviceName) throws Exception {
        try {
            Process p = Runtime.getRuntime().exec("tasklist");
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // The whole tasklist output is read until end of stream, so a process that is still
            // listed can trigger several kill attempts.
            while ((line = reader.readLine()) != null) {
                if (line.contains(serviceName)) {
                    // "/F /IM" force-kills every process with that image name; the 2 second pause
                    // gives it time to exit before the caller opens the file.
                    Runtime.getRuntime().exec("taskkill /F /IM " + serviceName);
                    Thread.sleep(2000);
                }
            }
        }
        catch (Exception ex) {
            logger.error("Error while closing excel");
        }
    }
    
    /**
     * Builds a map from two 1-based columns of one sheet, for example 1 and 2 for columns A and B.
     * It returns an empty map unless exactly two indexes are given, and on an exception it returns
     * the rows read so far.
     */
    public  HashMap<String, String> exlDictionary(String filename,String sheetname,int... KeyValueColumnIndex)
	{
    	HashMap<String, String> dic = new HashMap<String, String>();
		try {
			XSSFRow row;
			String key,value;
			
			FileInputStream fis = new FileInputStream(filename);
			XSSFWorkbook workbook = new XSSFWorkbook(fis);
			
			XSSFSheet sheet = workbook.getSheet(sheetname);
			
			// Rows are scanned up to getPhysicalNumberOfRows, the count of existing rows, so the
			// scan stops short of the end when the sheet has gaps.
			if (KeyValueColumnIndex.length==2) {
				for (int i = 0; i < sheet.getPhysicalNumberOfRows(); i++)
				{
					row = sheet.getRow(i);
					
					key=getData(KeyValueColumnIndex[0], row);
					value=getData(KeyValueColumnIndex[1], row);
					// Rows with an empty key are skipped, so blank separator rows add nothing to
					// the map.
					if (key.equals("") || key==null){
						continue;
					}
					
					// A key that repeats takes the value from its last row.
					dic.put(key, value);
				
				}
				
			}
				
			
			workbook.close();
			fis.close();
			logger.info(String.format("Dictionary created successfully of %s.",filename));
		} catch (Exception ex)
		{
			logger.error(String.format("Error while creating dictionary of %s.\n Error is -: %s ",filename,ex.getMessage()));
		}
		return dic;
	}
    
	/**
	 * filename is a comma-separated list of suite names without extension, each read from the
	 * testsuite folder. The result maps "TestScript.<name>.<sheet>.<id>" to that row's column
	 * values plus "SheetName". A file that fails to open or parse is logged, and the loop moves on
	 * to the next name.
	 */
	public  HashMap<String, HashMap<String,String>> exlReadTestSuite(String filename)
	{
		boolean flag=false;
		String SheetName;
		String Key;
		// A copy-on-write list allows the remove during the for-each below without a
		// concurrent-modification error.
		List<String> lstJiraId=new CopyOnWriteArrayList<String>();
		HashMap<String, HashMap<String,String>> dicTestSuiteDetails = new HashMap<String, HashMap<String,String>>();
		// JiraIntegration takes precedence; TFSIntegration is checked only when JiraIntegration is
		// not "yes".
		if (Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes")) {
			readJiraCycle();
			lstJiraId=ZephyrUtil.getTestId();
		}else if (Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes")) {
			// The TFS ids come from the comma-separated "TCIds" entry of Launcher.dicTFS, filled
			// after the TFS setup calls.
			TFS tfs=new TFS();
			tfs.initiazeTFS();
			tfs.CreateRunsInTFS();
			for (String s : Launcher.dicTFS.get("TCIds").split(",")) {
				lstJiraId.add(s);
			}
			System.out.println("");
		}
		// Each name in the list is read independently, so a failure in one suite file does not
		// stop the others.
		for (int k=0; k<filename.split(",").length; k++) {
			HashMap<String, String> testSuiteData;
			XSSFRow row;
			int i;
			try {
				System.out.println(Launcher.dicProjectVar.get("testsuite")+filename.split(",")[k] + ".xlsx");
				FileInputStream fis = new FileInputStream(Launcher.dicProjectVar.get("testsuite") + filename.split(",")[k] + ".xlsx");

				XSSFWorkbook workbook = new XSSFWorkbook(fis);
				int SheetCount = workbook.getNumberOfSheets();

				for (i = 0; i < SheetCount; i++)
				{
					SheetName = workbook.getSheetName(i);
					// Sheets named exactly "Runs" or "Execution" hold run records, not test cases,
					// and are skipped.
					if (!CheckRunnableSheet(SheetName))
					{
						continue;
					}
					XSSFSheet sheet = workbook.getSheet(SheetName);
					if (sheet.getPhysicalNumberOfRows() > 0)
					{
						// Reading the header here sets RunModeIndex for this sheet before any of
						// its rows is tested.
						ArrayList<String> KeyName = exlCreateHeader(sheet.getRow(0), true);
						for (int j = 1; j < sheet.getPhysicalNumberOfRows(); j++)
						{
							// Once every id has been matched, the list is empty and the remaining
							// rows, and the rows of later sheets, are skipped.
							if ((Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes") || Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes")) && lstJiraId.size() == 0) {
								break;
							}
							row = sheet.getRow(j);
							if (Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes") || Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes"))
							{
								
								for (String st : lstJiraId) {
									// Ids are compared with hyphens removed and case ignored, so
									// "ABC-12" selects a row holding "abc12".
									if (st.replace("-", "").equalsIgnoreCase(getData(RunModeIndex, row).replace("-", ""))) {
										flag = true;
										// Removing the matched id means each id selects at most
										// one row across all sheets and files.
										lstJiraId.remove(st);
										break;
									}
									
								}
								

							}
							else
							{
								// Without integration, a row is selected when its run column holds
								// "y" in either case.
								flag = getData(RunModeIndex, row).equalsIgnoreCase("y");
							}
							if (flag)
							{
								testSuiteData = new HashMap<String, String>();
								// The key uses the same id rule as the writers: column B with
								// underscores removed, "_", then column A. For example
								// "TestScript.Suite1.Login.AB_12".
								Key = "TestScript." + filename.split(",")[k] + "." + SheetName + "." + getData(2, row).replaceAll("_", "") + "_" + getData(1, row);
								// OrderedTC records selection order. A repeated key is added here
								// again, while the map below keeps only the later row.
								Launcher.OrderedTC.add(Key);
								// Header entry z-1 and getData(z) both refer to cell index z-1, so
								// each value, the last cell's too, is stored under its own column name.
								for (int z = 1; z <= row.getPhysicalNumberOfCells(); z++)
								{
									//add data in TestSuite Dic
									testSuiteData.put(KeyName.get(z - 1), getData(z, row));
								}
								// The Run column only controls selection, so it is not kept in the
								// test case data.
								if (testSuiteData.containsKey("Run")){
									testSuiteData.remove("Run");
								}
								
								//Add keyname and sheetname
								testSuiteData.put("SheetName", SheetName);
								//add testSuiteData to main dic
								dicTestSuiteDetails.put(Key, testSuiteData);
								flag = false;
							}
						}
					}
				}
				// Streams are closed only on success; an exception skips the rest of this file,
				// including later sheets.
				fis.close();
				workbook.close();
				logger.info(String.format("Test Suite file \"%s\" readed successfully.", filename));
			} catch (Exception ex)
			{
				logger.error(String.format("Error while reading test Suite file \"%s\".\n Error is-- %s.", filename,ex.getMessage()));
			}
		}		
		return dicTestSuiteDetails;
	}
	
	/**
	 * Reads the "Jira" sheet of Config.xlsx as a key/value map (columns A and B). It configures
	 * ZephyrUtil, runs a search for the cycle's executions and then sets those executions to
	 * UNEXECUTED.
	 */
	public void readJiraCycle()
	{
		//Read Jira Cycle
		HashMap<String, String> dicJira;
		String jiraProjectNameEncoded;
		String jiraCycleNameEncoded;
		String jiraFixVersionEncoded;
		boolean blnStatus;
		dicJira = exlDictionary(Launcher.dicProjectVar.get("config") + "Config.xlsx", "Jira", 1, 2);
		// This check is outside the try, so a missing ExecutionVariant entry ends the call with a
		// NullPointerException at the caller.
		if (dicJira.get("ExecutionVariant").equalsIgnoreCase("Jira")) {
			try {
				Launcher.dicConfig.put("JiraLogDefect", dicJira.get("JiraLogDefect"));
				Launcher.dicConfig.put("JiraProjectName", dicJira.get("JiraProjectName"));
				Launcher.dicConfig.put("JiraDefectAssignee",dicJira.get("JiraDefectAssignee"));
				
				// The two service URLs are derived from JiraBaseUrl, so the base value must not
				// end with a slash or the paths get a double slash.
				ZephyrUtil.BASE_URL = dicJira.get("JiraBaseUrl");
				ZephyrUtil.ZAPI_URL = ZephyrUtil.BASE_URL + "/rest/zapi/latest/";
				ZephyrUtil.JIRAREST_URL_ISSUE = ZephyrUtil.BASE_URL + "/rest/api/2/issue/";
				ZephyrUtil.TestCycle=dicJira.get("JiraCycleName");
				ZephyrUtil.setCredentials(dicJira.get("JiraUser") + ":" + dicJira.get("JiraPassword"));
				// Names are URL-encoded as UTF-8 because they go into a query string. URLEncoder
				// turns spaces into "+", while the fixed operators use "%20".
				jiraProjectNameEncoded = URLEncoder.encode(dicJira.get("JiraProjectName"), "UTF-8");
				jiraCycleNameEncoded = URLEncoder.encode(dicJira.get("JiraCycleName"), "UTF-8");
				jiraFixVersionEncoded = URLEncoder.encode(dicJira.get("JiraFixVersion"), "UTF-8");

				// Unless JiraRunonlyNotPassedTests is "Yes", all executions in the project, fix
				// version and cycle are fetched; with "Yes", the query adds a filter for
				// executions not in PASS. Both ask for up to 100000 records from offset 0.
				if (!dicJira.get("JiraRunonlyNotPassedTests").equalsIgnoreCase("Yes")) {	
					String zephyrQuery = "project=\"" + jiraProjectNameEncoded 
						+ "\"%20AND%20fixVersion=\"" + jiraFixVersionEncoded 
						+ "\"%20AND%20cycleName%20in(\"" + jiraCycleNameEncoded 
						+ "\")&maxRecords=100000&expand=executions&offset=0";
					ZephyrUtil.zqlExecuteSearch(zephyrQuery, "executions");
					logger.info("Jira integration requested in config file and ALL the test case names under a specific Project/Cycle/Fix Version are fetched successfully.");
				} else {
					String zephyrQuery = "project=\"" + jiraProjectNameEncoded 
						+ "\"%20AND%20fixVersion=\"" + jiraFixVersionEncoded 
						+ "\"%20AND%20cycleName%20in(\""+ jiraCycleNameEncoded + "\")%20AND%20executionStatus%20not%20in(\"PASS\")&maxRecords=100000&expand=executions&offset=0";
					ZephyrUtil.zqlExecuteSearch(zephyrQuery, "executions");
					logger.info("Jira integration requested in config file and All the non-passed test case names under a specific Project/Cycle/Fix Version are fetched successfully.");
				}
				// The result of the status reset is only logged; reading continues either way.
				blnStatus = ZephyrUtil.updateAllTestExecutions("UNEXECUTED");
				if (blnStatus) {
					logger.info("All test executions to be run in the cycle (" + dicJira.get("JiraCycleName") + ") are updated to 'UNEXECUTED' status at the start of execution.");
				} else {
					logger.error("All test executions to be run in the cycle (" + dicJira.get("JiraCycleName") + ") are not updated to 'UNEXECUTED' status at the start of execution.");
				}
			}catch (Exception e) {
				logger.error("Error while reading TCs from Jira.");
			}
		}
		
	}
    
    /**
     * Returns the master-data row for one case as header to value. For example,
     * "TestScript.Suite.Login.AB_12_2" reads sheet "Login" and returns the second row whose id is
     * "ab_12", ignoring case. If the row is missing or an error occurs, the map is empty.
     */
    public HashMap<String, String> exlReadMatserTestData(String TestCaseDetail)
	{
		// expected format: TestScript.<Suite>.<SheetName>.<Part1>_<Part2>_<MatchNumber>
    	System.out.println();
		HashMap<String, String> dicTestData=new HashMap<String, String>();
		String[] TestName;
		String TestCase = "";
		String filename;
 
		int i;
		// Removing "TestScript." and then everything up to the first dot leaves
		// "<sheet>.<id>_<n>", for example "Login.AB_12_2".
		TestCaseDetail=TestCaseDetail.replace("TestScript.", "");
		TestCaseDetail=TestCaseDetail.substring(TestCaseDetail.indexOf(".")+1);
		TestName = TestCaseDetail.split("\\.");
		ArrayList<String> Value = new ArrayList<String>();
		// TestName[1] is read before the length check and outside the try, so a name with no
		// second dot part throws to the caller.
		String[] Test = TestName[1].split("_");
		// The first path tried is the testdata folder plus MasterTestDataPath; if opening it
		// fails, MasterTestDataPath is tried on its own.
		filename=Launcher.dicProjectVar.get("testdata")+Launcher.dicConfig.get("MasterTestDataPath");
		int ExpectedRowIndex = 0;
		int matchingRowCount=0;
		
		FileInputStream fis = null;
		try
		{
			// Exactly two parts are required, so a sheet or id containing an extra dot is rejected
			// with an error log.
			if (TestName.length == 2){
				try
				{
					fis = new FileInputStream(filename);
				}
				catch (Exception ex)
				{
					// fall back to MasterTestDataPath taken as a full path
					filename=Launcher.dicConfig.get("MasterTestDataPath");
					fis = new FileInputStream(Launcher.dicConfig.get("MasterTestDataPath"));
				}
				
				XSSFWorkbook workbook = new XSSFWorkbook(fis);
				XSSFRow row;
				XSSFSheet sheet = workbook.getSheet(TestName[0]);
				row = sheet.getRow(0);

				ArrayList<String> KeyName = exlCreateHeader(row, false);
				for (i = 1; i < sheet.getPhysicalNumberOfRows(); i++)
				{
					row = sheet.getRow(i);
					// The match number must be the third underscore part and numeric; otherwise
					// the exception is caught and the map stays empty.
					int TCNumber = Integer.parseInt(Test[2].trim());
					TestCase = getData(2, row).replaceAll("_", "") + "_" + getData(1, row);
					if (TestCase.toLowerCase().equals(Test[0].toLowerCase() + "_" + Test[1].toLowerCase()))
					{
						matchingRowCount++;
						// The number counts matching rows from 1: "_2" skips the first row with
						// the id and takes the second.
						if (matchingRowCount == TCNumber) 
						{
							ExpectedRowIndex = i;
							break;
						}
					}
				}
				
				// Data rows start at 1, so an index of 0 means no row was found.
				if (ExpectedRowIndex > 0)
				{
					row = sheet.getRow(ExpectedRowIndex);
					TestCase = getData(2, row).replaceAll("_", "") + "_" + getData(1, row);
					if (TestCase.toLowerCase().equals(Test[0].toLowerCase() + "_" + Test[1].toLowerCase()))
					{
						// Every header column gets a value; a missing trailing cell gives "".
						for (int j = 1; j <= Math.max(row.getLastCellNum(), KeyName.size()); j++)
						{
							Value.add(getData(j, row));
						}
					}
					// Values are taken by column position, while KeyName skips blank header cells,
					// so headers and values line up only when the header row has no blank cells
					// before its last name.
					for (i = 0; i < KeyName.size(); i++)
					{
						dicTestData.put(KeyName.get(i), Value.get(i));
					}
					logger.info(String.format("Data against Testcase  \"%s\" is readed successfully.",TestCaseDetail));
				}
				else
				{
					System.out.println("Number of row Error");
				}
				workbook.close();
			}
			else
			{
				logger.error(String.format("Issue in the testcase name \"%s\".", TestCase));
			}
			
		} catch (Exception ex)
		{
			logger.error(String.format("Error while reading test suite \"%s\".\n Error is -: %s.",filename, ex.getMessage()));
		}
		return dicTestData;
	}
	
	/**
	 * Returns the non-empty header texts, starting at column A, in column order. With isTestSuite
	 * true, it records in RunModeIndex the 1-based column of the first "TestCaseId" header
	 * (integration on, any case) or "run" header (integration off, any case). RunModeIndex is left
	 * unchanged when neither is present.
	 */
	private ArrayList<String> exlCreateHeader(XSSFRow row, boolean isTestSuite)
	{
		ArrayList<String> KeyName = new ArrayList<String>();
		String key;
		boolean flag=false;
		// getLastCellNum is one past the last cell index. The last pass reads a cell that does not
		// exist and gets "", which is skipped.
		for (int i = 1; i <= row.getLastCellNum(); i++)
		{
			key = getData(i, row);
			if (key == "" || key== null)
			{
				continue;
			}
			// Only the first qualifying header is used, guarded by the local flag, even if the
			// name appears again later in the row.
			if (isTestSuite ) {
				if (Launcher.dicConfig.get("JiraIntegration").equalsIgnoreCase("yes") || Launcher.dicConfig.get("TFSIntegration").equalsIgnoreCase("yes")) {
					if (key.equalsIgnoreCase("TestCaseId") && !flag) {
						RunModeIndex=i;
						flag=true;
					}
				}else {
					if (key.toLowerCase().equals("run") && !flag) {
						RunModeIndex=i;
						flag=true;
					}
				}
				
			}
			// Every non-empty header is kept, including the run or id column, so list positions
			// follow the non-blank cells only.
			KeyName.add(key);
		}
		return KeyName;
		
	}
	/**
	 * Column is 1-based and read from cell Column-1. Boolean, numeric and string cells give text.
	 * Formula, blank and error cells give "", and so does a null row or cell, because the
	 * exception is swallowed. Date cells are numeric in POI, so they come back as their serial
	 * number.
	 */
	private String getData(int Column, XSSFRow row)
	{
		String ExcelData = "";
		try
		{
			XSSFCell cell = row.getCell(Column - 1);
			switch (cell.getCellType())
			{
			case Cell.CELL_TYPE_BOOLEAN:
				if (cell.getBooleanCellValue())
				{
					ExcelData = "true";
				}
				else
				{
					ExcelData = "false";
				}
				break;
			case Cell.CELL_TYPE_NUMERIC:				
				// Whole numbers lose the ".0": 12.0 gives "12" through a long cast, while 2.5
				// stays "2.5".
				if(cell.getNumericCellValue() % 1 == 0)
				{
					ExcelData = String.valueOf((long) cell.getNumericCellValue());
				}
				else
				{
					ExcelData = String.valueOf(cell.getNumericCellValue());
				}

				break;
			case Cell.CELL_TYPE_STRING:
				ExcelData = cell.getStringCellValue();
				break;
			}
		} catch (Exception ex)
		{
		}
		return ExcelData;
	}
	
	/**
	 * Returns false only for names equal to a SheetToExclude constant, case-sensitively, so "runs"
	 * is still read.
	 */
	private boolean CheckRunnableSheet(String strSheet)
	{
		for (SheetToExclude sheet : SheetToExclude.values())
		{
			if (sheet.toString().equals(strSheet))
			{
				return false;
			}
		}
		return true;
	}
}
