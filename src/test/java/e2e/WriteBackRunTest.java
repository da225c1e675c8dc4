package e2e;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Assert;
import org.testng.annotations.Test;

import support.SampleRun;
import util.ExcelRead;

/** The start command on the sample project writes results back into its workbooks. */
public class WriteBackRunTest {

	@Test
	public void runWritesSuiteRunsAndCommonValues() throws Exception {
		SampleRun run = new SampleRun("write-back");
		String suite = "TestData/TestSuite/Regression.xlsx";
		run.setCell(suite, "Runs", "1", 1, "earlier run");
		int before = run.rows(suite, "Runs").size();
		run.run();

		List<List<String>> rows = run.rows(suite, "Login");
		List<String> head = rows.get(0);
		int status = head.indexOf("Status"), link = head.indexOf("Html Reports Link"), last = head.indexOf("LastExecuted");
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(run.file(suite)))) {
			XSSFSheet sheet = wb.getSheet("Login");
			for (int r = 1; r < rows.size(); r++) {
				List<String> row = rows.get(r);
				String id = row.get(0);
				if (id.equals("TC03"))
					continue;
				Assert.assertEquals(row.get(status), id.equals("TC04") ? "Fail" : "Pass", id);
				short fill = sheet.getRow(r).getCell(status).getCellStyle().getFillForegroundColor();
				Assert.assertEquals(fill, (id.equals("TC04") ? IndexedColors.RED : IndexedColors.GREEN).getIndex(), id);
				String target = row.get(link).split("\"")[1];
				Assert.assertTrue(target.endsWith(".html") && new File(run.file("TestData/TestSuite"), target).isFile(), target);
				Assert.assertFalse(row.get(last).isEmpty(), id);
			}
		}

		List<List<String>> runs = run.rows(suite, "Runs");
		Assert.assertEquals(runs.size(), before + 1);
		Assert.assertEquals(runs.get(1).subList(0, 5), List.of("" + before, "QA", "4", "3", "1"));
		String summary = runs.get(1).get(6).split("\"")[1];
		Assert.assertTrue(summary.contains("AutomationSummaryReport_") && new File(run.file("TestData/TestSuite"), summary).isFile(), summary);
		Assert.assertEquals(runs.get(before).subList(0, 2), List.of("1", "earlier run"));

		// The sample script WrongTitle_TC04 stored a key pair; the next start reads CommonValues like this
		Assert.assertEquals(new ExcelRead().exlDictionary(run.file("TestData/MasterTestData_QA.xlsx").getPath(),
				"CommonValues", 1, 2).get("LastTitleChecked"), "Admin Console");
	}
}
