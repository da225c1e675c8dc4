/*
 * Reads one row through GenericFunction.getDataFromDB from the database named by the sample
 * project's test data, and checks the error logged for an unknown query key.
 */
package util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.StringWriter;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.testng.annotations.Test;

import Execution.Launcher;

/** GenericFunction.getDataFromDB against the sample MariaDB database (started by stubs/start). */
public class DataFromDBTest {

	@Test
	public void readsTheRowOfAQueryKey() {
		// The relative path resolves against the working directory.
		Launcher.dicProjectVar.put("testdata", "SampleProject/TestData/");
		HashMap<String, String> row = new GenericFunction().getDataFromDB("CustomerById");
		assertEquals(row.get("id"), "1");
		assertEquals(row.get("name"), "Alice Smith");
		assertEquals(row.get("city"), "Springfield");
		// Five columns come back, one of them NULL in the table.
		assertEquals(row.get("phone"), "", "a NULL column is read as \"\"");
		assertEquals(row.size(), 5);
	}

	@Test
	public void queryKeyWithoutSqlIsLogged() {
		StringWriter log = new StringWriter();
		// Root logger output goes to a StringWriter for the assertion; the appender is removed in
		// finally so later tests do not write to it.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			Launcher.dicProjectVar.put("testdata", "SampleProject/TestData/");
			HashMap<String, String> row = new GenericFunction().getDataFromDB("NoSuchQuery");
			// An unknown key yields an empty map rather than an exception.
			assertTrue(row.isEmpty(), row.toString());
			assertTrue(log.toString().contains("Error while accessing data from db."), log.toString());
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
	}
}
