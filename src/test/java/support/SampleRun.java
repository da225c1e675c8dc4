package support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A copy of the sample project under target/sample-runs/, changed by a test and run by
 * Execution.Launcher in a separate process, so that each run has its own static state.
 */
public class SampleRun {
	public final File dir;

	public SampleRun(String name) throws Exception {
		dir = new File("target/sample-runs/" + name).getAbsoluteFile();
		FileUtils.deleteDirectory(dir);
		FileUtils.copyDirectory(new File("SampleProject"), dir,
				f -> !Arrays.asList("Reports", "TestNG", "test-output").contains(f.getName()));
		File props = new File(dir, "Config/Project.properties");
		String text = FileUtils.readFileToString(props, StandardCharsets.UTF_8);
		text = text.replace("templatedir=../src/main/resources/templates/",
				"templatedir=" + new File("src/main/resources/templates").getAbsolutePath() + "/");
		FileUtils.writeStringToFile(props, text, StandardCharsets.UTF_8);
	}

	public File file(String path) {
		return new File(dir, path);
	}

	/** Sets a key (column A) to a value (column B) of a sheet, adding the row when it is missing. */
	public SampleRun set(String workbook, String sheet, String key, String value) throws Exception {
		return setCell(workbook, sheet, key, 1, value);
	}

	/** Sets the cell of the given column (0-based) in the first row whose column A is key. */
	public SampleRun setCell(String workbook, String sheetName, String key, int column, String value) throws Exception {
		File f = file(workbook);
		XSSFWorkbook wb;
		try (FileInputStream in = new FileInputStream(f)) {
			wb = new XSSFWorkbook(in);
		}
		XSSFSheet sheet = wb.getSheet(sheetName);
		XSSFRow row = null;
		for (Row r : sheet)
			if (key.equals(new DataFormatter().formatCellValue(r.getCell(0))))
				row = (XSSFRow) r;
		if (row == null) {
			row = sheet.createRow(sheet.getLastRowNum() + 1);
			row.createCell(0).setCellValue(key);
		}
		row.createCell(column).setCellValue(value);
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		wb.close();
		return this;
	}

	/** The rows of a sheet, each row's cells as text (formulas as their formula). */
	public List<List<String>> rows(String workbook, String sheetName) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (FileInputStream in = new FileInputStream(file(workbook)); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			for (Row r : wb.getSheet(sheetName)) {
				List<String> cells = new ArrayList<String>();
				for (int c = 0; c < r.getLastCellNum(); c++)
					cells.add(r.getCell(c) == null ? "" : r.getCell(c).getCellType() == 2
							? r.getCell(c).getCellFormula() : new DataFormatter().formatCellValue(r.getCell(c)));
				rows.add(cells);
			}
		}
		return rows;
	}

	/** A key-value sheet (columns A and B) as a map. */
	public Map<String, String> dictionary(String workbook, String sheetName) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (List<String> row : rows(workbook, sheetName))
			if (row.size() > 1)
				map.put(row.get(0), row.get(1));
		return map;
	}

	/** Runs Execution.Launcher in the copy and returns what it printed. */
	public String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		if (trustStore != null)
			cmd.add(1, "-Djavax.net.ssl.trustStore=" + trustStore);
		// Cucumber 1.2.5's XStream reflects into these JDK packages (as the pom's exec:exec)
		for (String pkg : new String[] { "java.base/java.util", "java.base/java.lang.reflect", "java.base/java.text", "java.desktop/java.awt.font" })
			cmd.add(1, "--add-opens=" + pkg + "=ALL-UNNAMED");
		cmd.add("Execution.Launcher");
		cmd.addAll(Arrays.asList(args));
		File log = file("launcher.log");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		if (!p.waitFor(15, TimeUnit.MINUTES))
			p.destroyForcibly();
		return FileUtils.readFileToString(log, StandardCharsets.UTF_8);
	}
}
