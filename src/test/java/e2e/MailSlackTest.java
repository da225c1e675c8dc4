/*
 * Runs the sample Regression suite once with mail and chat notifications on, then reads what was
 * delivered: mails over IMAP on port 3143 and webhook posts over HTTP GET on port 8087. A
 * timestamp id is added to every recipient address and webhook path, so mailboxes and post lists
 * from other runs do not mix in. The last test does not start the launcher. It fills Launcher's
 * static maps by hand and calls mail and Slack directly to probe the empty-summary and bad-JSON
 * cases.
 */
package e2e;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import Execution.Launcher;
import support.SampleRun;
import util.Slack;
import util.mail;

/** Mail (to GreenMail over SMTPS) and Slack (to stubs/slack.js) at the end of a run of the start. */
public class MailSlackTest {
	static final String CONFIG = "Config/Config.xlsx", SUITE = "TestData/TestSuite/Regression.xlsx";
	/**
	 * Milliseconds since the epoch, so two instances created in different milliseconds use
	 * separate mailboxes and webhook paths.
	 */
	final String id = "r" + System.currentTimeMillis();
	SampleRun run;

	/**
	 * Builds a run copy with both notifications on. The webhook URL ends in name + id, the same
	 * path that posts() later reads back.
	 */
	SampleRun copy(String name, String recipients) throws Exception {
		SampleRun r = new SampleRun(name);
		r.set(CONFIG, "Config", "SendMail", "yes").set(CONFIG, "Config", "SendSlack", "yes")
				.set(CONFIG, "Mail", "toEmailAddress", recipients)
				.set(CONFIG, "Slack", "Url", "http://127.0.0.1:8087/services/" + name + id);
		return r;
	}

	@BeforeClass
	public void runWithMailAndSlack() throws Exception {
		run = copy("mail-slack", "qa." + id + "@sample.test,dev." + id + "@sample.test");
		run.set(CONFIG, "Slack", "toChannel", "#qa,#dev").set(CONFIG, "Slack", "isSendAttachement", "Yes");
		List<String> sheets = new ArrayList<String>();
		// Sheet names are gathered with the workbook closed before the loop below edits the same
		// file through setCell.
		try (FileInputStream in = new FileInputStream(run.file(SUITE)); XSSFWorkbook wb = new XSSFWorkbook(in)) {
			wb.forEach(sheet -> sheets.add(sheet.getSheetName()));
		}
		// Runs is skipped and so is each header row. Every other row gets N in column 2, except
		// Login rows TC01, TC02 and TC04.
		for (String sheet : sheets)
			for (List<String> row : sheet.equals("Runs") ? new ArrayList<List<String>>() : run.rows(SUITE, sheet))
				if (!row.get(0).equals("TestCaseID") && !(sheet.equals("Login") && row.get(0).matches("TC01|TC02|TC04")))
					run.setCell(SUITE, sheet, row.get(0), 2, "N");
		run.run();
	}

	/**
	 * Logs in with the address as both user name and password, and returns the messages of INBOX
	 * opened read-only.
	 */
	static Message[] inbox(String address) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect("127.0.0.1", 3143, address, address);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		return inbox.getMessages();
	}

	/**
	 * A GET on the URL the run posted to returns the posts received so far, as a JSON array.
	 */
	static JSONArray posts(String name, String id) throws Exception {
		return (JSONArray) new JSONParser().parse(IOUtils.toString(
				new URL("http://127.0.0.1:8087/services/" + name + id), StandardCharsets.UTF_8));
	}

	@Test
	public void mailsEachRecipientTheCountsAndTheDashboard() throws Exception {
		String subject = run.dictionary(CONFIG, "Mail").get("mailSubject");
		File dashboard = new File(run.dir, "Reports/Report").listFiles((d, n) -> n.startsWith("AutomationSummaryReport_"))[0];
		List<String> total = run.rows(SUITE, "Runs").get(1);
		// Matches cells holding the passed, failed and total counts in that order. For a Runs row
		// with total 3, passed 2 and failed 1 it builds ".*>2<.*>1<.*>3<.*".
		String counts = ".*>" + total.get(3) + "<.*>" + total.get(4) + "<.*>" + total.get(2) + "<.*";
		for (String to : new String[] { "qa." + id + "@sample.test", "dev." + id + "@sample.test" }) {
			Message[] mails = inbox(to);
			assertEquals(mails.length, 1, to);
			assertEquals(mails[0].getSubject(), subject);
			Multipart parts = (Multipart) mails[0].getContent();
			String body = (String) parts.getBodyPart(0).getContent();
			// (?s) lets .* run across line breaks in the HTML. Both the Login row and the "All
			// functionalities" row must show the counts.
			assertTrue(body.matches("(?s).*>Login</td>" + counts), body);
			assertTrue(body.matches("(?s).*All functionalities.*" + counts), body);
			assertTrue(parts.getBodyPart(1).getFileName().matches("AutomationSummaryReports?_[0-9_]+\\.html"), parts.getBodyPart(1).getFileName());
			// The attachment text has its CRLF line endings turned into LF before it is compared
			// with the dashboard file on disk.
			assertEquals(IOUtils.toString(parts.getBodyPart(1).getInputStream(), StandardCharsets.UTF_8).replace("\r\n", "\n").trim(),
					FileUtils.readFileToString(dashboard, StandardCharsets.UTF_8).trim());
		}
	}

	@Test
	public void postsEachChannelAndItsAttachment() throws Exception {
		JSONArray posts = posts("mail-slack", id);
		// Each channel gets a message post followed by an attachment post, so the order is #qa,
		// #qa, #dev, #dev and only odd indices carry attachments.
		assertEquals(posts.size(), 4, posts.toString());
		String[] channels = { "#qa", "#qa", "#dev", "#dev" };
		for (int i = 0; i < 4; i++) {
			JSONObject post = (JSONObject) posts.get(i);
			assertEquals(post.get("channel"), channels[i]);
			assertEquals(post.containsKey("attachments"), i % 2 == 1);
		}
		String link = ((JSONObject) ((JSONArray) ((JSONObject) posts.get(1)).get("attachments")).get(0)).get("title_link").toString();
		// The attachment's title_link is resolved against the run folder and must name the summary
		// dashboard file.
		assertTrue(new File(run.dir, link).getName().startsWith("AutomationSummaryReport_"), link);
	}

	/** A summary without functionalities mails a fixed text; a Body that is not JSON stops every channel, a bad attachmentBody only its own post. */
	@Test
	public void noTestExecutedAndBadJsonBodies() throws Exception {
		SampleRun rules = copy("rules", "none." + id + "@sample.test");
		// This Body is cut off mid-object, so it is not valid JSON for either channel.
		rules.set(CONFIG, "Slack", "toChannel", "#a,#b").set(CONFIG, "Slack", "Body", "{\"channel\":\"%s\",\"text\":");
		File dashboard = rules.file("dashboard.html");
		FileUtils.writeStringToFile(dashboard, "<html></html>", StandardCharsets.UTF_8);
		// These entries are the only launcher state set here: config and template folders, report
		// path, dashboard file and summary URL.
		Launcher.dicProjectVar = new HashMap<String, String>();
		Launcher.dicProjectVar.put("config", rules.dir + "/Config/");
		Launcher.dicProjectVar.put("templatedir", new File("src/main/resources/templates").getAbsolutePath() + "/");
		Launcher.dicProjectVar.put("report", "Reports/Report/");
		Launcher.dicConfig = new HashMap<String, String>();
		Launcher.dicConfig.put("ExternalReportPath", "");
		Launcher.dicConfig.put("NewSummaryReport", dashboard.getPath());
		Launcher.dicSummaryReport = new HashMap<String, HashMap<String, String>>();
		Launcher.dicSummaryReport.put("OverallResult", new HashMap<String, String>());
		Launcher.dicSummaryReport.get("OverallResult").put("SummaryReportUrl", "dashboard.html");
		// The summary holds only OverallResult, so the mail carries the fixed text instead of a
		// counts table.
		new mail().sendFromGMail();
		Message[] mails = inbox("none." + id + "@sample.test");
		assertEquals(mails.length, 1);
		assertEquals(((Multipart) mails[0].getContent()).getBodyPart(0).getContent(), "No Test case executed");
		// A functionality entry without counts makes sendFromGMail throw before anything is sent.
		Launcher.dicSummaryReport.put("Login", new HashMap<String, String>());
		assertThrows(RuntimeException.class, () -> new mail().sendFromGMail());
		assertEquals(inbox("none." + id + "@sample.test").length, 1, "a summary without counts is not mailed");
		// Puts the summary back to OverallResult only before the chat calls.
		Launcher.dicSummaryReport.remove("Login");

		new Slack().sendSlackMessage();
		// With an invalid Body, no channel gets a post at all.
		assertEquals(posts("rules", id).size(), 0);
		rules.set(CONFIG, "Slack", "Body", "{\"channel\":\"%s\",\"text\":\"done\"}")
				.set(CONFIG, "Slack", "isSendAttachement", "Yes").set(CONFIG, "Slack", "attachmentBody", "{\"channel\":");
		new Slack().sendSlackMessage();
		JSONArray posts = posts("rules", id);
		// Two posts means each channel got its message while both attachment posts were dropped.
		// #b coming second shows that #a's attachment failure did not stop #b.
		assertEquals(posts.size(), 2, posts.toString());
		assertEquals(((JSONObject) posts.get(1)).get("channel"), "#b");
	}
}
