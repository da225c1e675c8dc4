/*
 * Sends one summary-report email over SMTP. The Mail sheet of Config.xlsx supplies the server,
 * port, sender, password, recipients, subject and debug flag. sendFromGMail first builds an HTML
 * body with createMailBody from text templates filled with the per-sheet and overall counts in
 * Launcher.dicSummaryReport. It then sets the SMTP properties, attaches the summary report file
 * and sends the message to every listed address. The Launcher maps must be filled before the call,
 * since both methods read them directly.
 */
package util;

import Execution.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class mail {

	public void sendFromGMail() {
		ExcelRead readData = new ExcelRead();
		// These are the JVM-wide system properties, so the SMTP settings written below stay set
		// for the rest of the process.
		Properties props = System.getProperties();
		HashMap<String, String> dicMail = readData.exlDictionary(Launcher.dicProjectVar.get("config")+"Config.xlsx",
				"Mail",1,2);

		String[] to = dicMail.get("toEmailAddress").split(","); 

		// The body is built outside the try block, so a template failure leaves this method as a
		// RuntimeException instead of being printed like the mail errors below.
		String body = createMailBody();
		BodyPart messageBodyPart = new MimeBodyPart();
		MimeMultipart multipart = new MimeMultipart();
		props.put("mail.smtp.host", dicMail.get("smtpClient")); 
		props.put("mail.smtp.user", dicMail.get("fromEmailAddress"));
		props.put("mail.smtp.password", dicMail.get("fromEmailPassword"));
		props.put("mail.smtp.auth", "true");
		// The Mail sheet must hold a DebugSendmail entry. Any value other than "yes", in any case,
		// leaves mail debugging off.
		if(dicMail.get("DebugSendmail").equalsIgnoreCase("yes"))
			props.put("mail.debug", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.EnableSSL.enable", "true");

		// With this factory and no fallback, the connection to smtpPort is opened over SSL from
		// the start.
		props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.setProperty("mail.smtp.socketFactory.fallback", "false");
		props.setProperty("mail.smtp.ssl.protocols", "TLSv1.2");
		props.setProperty("mail.smtp.port", dicMail.get("smtpPort"));
		props.setProperty("mail.smtp.socketFactory.port", dicMail.get("smtpPort"));

		Session session = Session.getDefaultInstance(props);
		MimeMessage message = new MimeMessage(session);
		try {
			String attachedFile;
			// Unless ExternalReportPath is "default", NewSummaryReport is used as the path as given;
			// for "default" it is put under the working directory, with forward slashes.
			if (!Launcher.dicConfig.get("ExternalReportPath").equalsIgnoreCase("default")) {

				attachedFile = Launcher.dicConfig.get("NewSummaryReport");
			}
			else {

				 attachedFile=System.getProperty("user.dir")+"\\"+Launcher.dicConfig.get("NewSummaryReport");
				 // For example, "C:\proj" and "Reports\Sum.html" give "C:/proj/Reports/Sum.html".
				 attachedFile = attachedFile.replace("\\","/");
			}
			DataSource source = new FileDataSource(attachedFile);
			message.setFrom(new InternetAddress(dicMail.get("fromEmailAddress")));
			for(int i = 0; i < to.length; i++) {  
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i]));
			}
			messageBodyPart.setContent(body,"text/html; charset=utf-8");
			// The HTML body becomes the first part of the multipart, and the attachment is added
			// as the second.
			multipart.addBodyPart(messageBodyPart);
			message.setSubject(dicMail.get("mailSubject"));
			// A fresh part is needed here, because changing the one already added would replace
			// the body with the attachment.
			messageBodyPart = new MimeBodyPart();
			messageBodyPart.setDataHandler(new DataHandler(source));
			// The attachment name is the report URL with the report folder removed. For example, a
			// folder of "Reports/Report/" and a URL of "Reports/Report/Sum.html" give "Sum.html".
			messageBodyPart.setFileName(Launcher.dicSummaryReport.get("OverallResult").get("SummaryReportUrl").replace(Launcher.dicProjectVar.get("report"),""));	
			multipart.addBodyPart(messageBodyPart);
			message.setContent(multipart);
			Transport transport = session.getTransport("smtp");
			// Connects with the host, sender address and password from the Mail sheet, and the
			// port comes from mail.smtp.port set above.
			transport.connect(dicMail.get("smtpClient"), dicMail.get("fromEmailAddress"),dicMail.get("fromEmailPassword")); 

			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			System.out.println("Email Sent Successfully to "+dicMail.get("toEmailAddress"));
		}
		catch (AddressException ae) {
			ae.printStackTrace();
		}
		catch (MessagingException me) {
			me.printStackTrace();
		}
	}

	private String createMailBody() {
		String strTemplate = "";
		try {
			FileUtil futil = new FileUtil();
			// Sorting puts each sheet name before its "name_i" entries, for example "Login" before
			// "Login_1", so the skip list is filled before those entries come up.
			List<String> lstkey = new ArrayList<String>(Launcher.dicSummaryReport.keySet());
			List<String> lstIgnoreSheet = new ArrayList<String>();
			Collections.sort(lstkey);
			for(String key : lstkey ) {
				if(key.equals("OverallResult")) continue;
				if(lstIgnoreSheet.contains(key)) continue;

				// Each sheet appends a fresh copy of the detail template. The replace calls below
				// act on the whole string, but only this newest copy still holds the placeholders.
				strTemplate = strTemplate+futil.readTemplate("MailTestFunctionaldeatils.tmpl");		
				// The first entry fills the sheet row; the "key_i" entries of the same sheet are skipped later
				for(int i=0;i<Integer.parseInt(Launcher.dicSummaryReport.get(key).get("TotalSubTestCount"));i++){

					// For a TotalSubTestCount of 3 on "Login", the skip list gains "Login",
					// "Login_1" and "Login_2".
					if(i==0){
						strTemplate =strTemplate.replace("_SheetName_", key).
								replace("_SheetPassCount_",Launcher.dicSummaryReport.get(key).get("TotalPassCount")).
								replace("_SheetFailCount_",Launcher.dicSummaryReport.get(key).get("TotalFailCount")).
								replace("_SheetTotalCount_",Launcher.dicSummaryReport.get(key).get("TotalSubTestCount"));	

						lstIgnoreSheet.add(key);
					}
					else
						lstIgnoreSheet.add(key+"_"+i);	
				}	
			}
			// When the summary has a single key, a plain message is returned instead of the HTML
			// template.
			if(lstkey.size()==1) {

				return "No Test case executed";
			}
			
			// The outer template takes the overall counts, and its _TestFunctionDeatils_
			// placeholder takes all the sheet rows built above.
			strTemplate =futil.readTemplate("MailReportBody.tmpl").replace("_OverAllPassCount_",Launcher.dicSummaryReport.get("OverallResult").get("TotalExecutionTCPass")).
					replace("_OverAllFailCount_",Launcher.dicSummaryReport.get("OverallResult").get("TotalExecutionTCFail")).
					replace("_OverAllTotalCount_",Launcher.dicSummaryReport.get("OverallResult").get("TotalExecutionTestCase")).
					replace("_TestFunctionDeatils_",strTemplate);
		} 
		catch (Exception e) {
			// A body that could not be built is not mailed.
			throw new RuntimeException(e);
		}

		return strTemplate;
	}
}
