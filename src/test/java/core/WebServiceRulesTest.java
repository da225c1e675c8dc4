/*
 * Checks that WebServiceAction.WebService reports failed calls by returning null and writing an
 * error line to the log4j root logger, and that JSON bodies keep non-ASCII text. Before each test
 * method a StringWriter appender is attached to the root logger, and it is detached afterwards.
 * The writer is never cleared, so each log check only looks for a message being present and never
 * counts messages.
 */
package core;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/** Rules of WebServiceAction.WebService: failures give null and are logged. */
public class WebServiceRulesTest {
	private final StringWriter log = new StringWriter();
	private final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
	/**
	 * WebService is an inner class, so it is created through an enclosing WebServiceAction
	 * instance.
	 */
	private final WebServiceAction.WebService ws = new WebServiceAction().new WebService("rules");

	@BeforeMethod
	public void capture() {
		Logger.getRootLogger().addAppender(appender);
	}

	@AfterMethod
	public void release() {
		// Detached after each method so the appender does not keep collecting output from other
		// test classes that share the root logger.
		Logger.getRootLogger().removeAppender(appender);
	}

	@Test
	public void failedRequestsGiveNullAndAreLogged() {
		// Nothing listens on loopback port 1, so every connection is refused at once and each
		// helper takes its failure path.
		String url = "http://127.0.0.1:1/api/users/1";
		assertNull(ws.doGet(url));
		assertNull(ws.doPut(url));
		assertNull(ws.doDelete(url));
		// SOAPCall is the exception among these helpers: on the same refused connection it throws
		// a RuntimeException instead of returning null.
		assertThrows(RuntimeException.class, () -> ws.SOAPCall("http://127.0.0.1:1/soap", "Greet", "", "", "pom.xml"));
		assertTrue(log.toString().contains("Error while calling web service GET Method"), log.toString());
		assertTrue(log.toString().contains("Error while calling web service PUT Method"), log.toString());
		assertTrue(log.toString().contains("Error while calling web service DELETE Method"), log.toString());
	}

	@Test
	public void jsonBodiesAreSentAsUtf8() throws Exception {
		File file = File.createTempFile("user", ".json");
		file.deleteOnExit();
		// The file holds the JSON escape sequence as plain ASCII, while the expected string on the
		// next line holds the decoded character. Equal entity text therefore means the file's JSON
		// is decoded rather than sent byte for byte.
		Files.write(file.toPath(), "{\"name\":\"\\u0141ucja\"}".getBytes());
		String url = "http://127.0.0.1:8088/api/users", json = "{\"name\":\"\u0141ucja\"}";
		for (HttpEntity entity : new HttpEntity[] { ws.executeRequest(url, file.getPath()).getEntity(),
				ws.execRequest(url, json).getEntity(), ws.getStringEntity(json) }) {
			assertEquals(EntityUtils.toString(entity), json);
			// A null content encoding means the body is sent as plain text, with no compression
			// header.
			assertNull(entity.getContentEncoding());
		}
	}

	@Test
	public void jsonThatIsNotAnObjectGivesNoRequest() throws Exception {
		File file = File.createTempFile("array", ".json");
		file.deleteOnExit();
		// A top-level array is valid JSON but not an object, and each helper rejects it.
		Files.write(file.toPath(), "[{\"name\":\"Carol\"}]".getBytes());
		assertNull(ws.executeRequest("http://127.0.0.1:8088/api/users", file.getPath()));
		assertNull(ws.execRequest("http://127.0.0.1:8088/api/users", "[1, 2]"));
		assertTrue(log.toString().contains("Error while calling web service POST Method"), log.toString());
		assertTrue(log.toString().contains("Error while calling web service EXEC Method"), log.toString());
	}
}
