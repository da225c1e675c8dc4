/*
 * Builds the SOAP request from a file and checks that it holds exactly one Greet element in the
 * sam namespace. It then makes the call and reads the answer from SoapMessage.xml in the working
 * directory.
 */
package TestScript.WebService;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.soap.SOAPMessage;

import org.testng.annotations.Test;

import core.WebServiceAction;

/** Sample script: sends the SOAP request file and checks the answer written to SoapMessage.xml. */
public class SoapGreet_WS03 extends WebServiceAction {

	@Test
	public void soapGreet() throws Exception {
		String ns = "sam", nsUri = "http://127.0.0.1/sample", file = dicTestData.get("File");
		SOAPMessage request = webService.SOAPcreateRequest("urn:Greet", ns, nsUri, file);
		boolean ok = request != null && request.getSOAPBody().getElementsByTagNameNS(nsUri, "Greet").getLength() == 1;
		report.reportStep("Build the SOAP request from " + file, ok ? "Request holds Greet" : "No request", ok ? "Pass" : "Fail");

		// The old file is removed first, so an answer left from an earlier run cannot pass the
		// check; if the call writes nothing, answer stays empty and the step fails.
		Files.deleteIfExists(Paths.get("SoapMessage.xml"));
		webService.SOAPCall(dicTestData.get("URL"), "urn:Greet", ns, nsUri, file);
		String answer = Files.exists(Paths.get("SoapMessage.xml")) ? new String(Files.readAllBytes(Paths.get("SoapMessage.xml"))) : "";
		ok = answer.contains("GreetResponse") && answer.contains("<sam:name>Alice</sam:name>");
		report.reportStep("SOAP call to " + dicTestData.get("URL"), answer, ok ? "Pass" : "Fail", "GreetResponse for Alice");
	}
}
