/*
 * Posts two users to the same service URL, building the first request from a file and the second
 * from JSON text. Each reply is checked for status 201 and one expected field.
 */
package TestScript.WebService;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.testng.annotations.Test;

import core.WebServiceAction;

/** Sample script: posts a user from a JSON file and one from JSON text of the test data. */
public class JsonPost_WS02 extends WebServiceAction {

	@Test
	public void jsonPost() throws Exception {
		HttpPost post = webService.executeRequest(dicTestData.get("URL"), dicTestData.get("File"));
		HttpResponse response = HttpClientBuilder.create().build().execute(post);
		String body = webService.getResponse(response.getEntity().getContent());
		// The body check is a plain text search, so it only matches when the service writes the
		// field with no spaces around the colon.
		boolean ok = webService.getStatusCode(response) == 201 && body.contains("\"name\":\"Carol White\"");
		report.reportStep("POST the JSON file " + dicTestData.get("File"), body, ok ? "Pass" : "Fail", "Carol White created");

		post = webService.execRequest(dicTestData.get("URL"), dicTestData.get("Body"));
		response = HttpClientBuilder.create().build().execute(post);
		body = webService.getResponse(response.getEntity().getContent());
		ok = webService.getStatusCode(response) == 201 && body.contains("\"email\":\"erin@example.com\"");
		report.reportStep("POST the JSON text " + dicTestData.get("Body"), body, ok ? "Pass" : "Fail", "Erin Green created");
	}
}
