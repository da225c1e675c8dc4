/*
 * Checks two script helpers: the bounds of GenericFunction.generateRandomValue, and the test-set
 * name printed by readXML.ReadALMResponse for indented XML.
 */
package util;

import static org.testng.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.Test;

/** Helpers for scripts: GenericFunction's random values and readXML.ReadALMResponse. */
public class HelpersTest {

	@Test
	public void randomValueStaysWithinItsBounds() {
		// The maximum comes first: (10, 5) must give 5 to 10 inclusive, checked over 200 draws.
		for (int i = 0; i < 200; i++) {
			int value = Integer.parseInt(new GenericFunction().generateRandomValue(10, 5));
			assertTrue(value >= 5 && value <= 10, value + "");
		}
	}

	@Test
	public void almResponseWithIndentedFieldsNamesItsTestSet() throws Exception {
		File response = File.createTempFile("alm", ".xml");
		FileUtils.writeStringToFile(response, "<Entities>\n  <Entity>\n    <Fields>\n      <Field Name=\"name\">Smoke</Field>\n"
				+ "    </Fields>\n  </Entity>\n</Entities>", "UTF-8");
		// System.out is captured and restored in finally, before the assertion, so a failure
		// message prints normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// A file URI is read as the response.
			new readXML().ReadALMResponse(response.toURI().toString());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("foundSmoke"), printed.toString());
	}
}
