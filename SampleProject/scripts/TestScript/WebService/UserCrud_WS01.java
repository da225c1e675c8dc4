/*
 * Runs the create, read, update and delete cycle on one user. The id in the POST reply builds the
 * user URL that the other three requests use, and each request's status and body are checked in
 * turn.
 */
package TestScript.WebService;

import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.Test;

import core.WebServiceAction;

/** Sample script: creates a user with POST, reads it with GET, changes it with PUT and removes it with DELETE. */
public class UserCrud_WS01 extends WebServiceAction {

	@Test
	public void userCrud() throws Exception {
		String url = dicTestData.get("URL");
		HttpPost post = webService.doPost(url);
		post.setEntity(webService.getStringEntity(dicTestData.get("Body")));
		HttpResponse response = HttpClientBuilder.create().build().execute(post);
		String body = webService.getResponse(response.getEntity().getContent());
		boolean ok = webService.getStatusCode(response) == 201;
		report.reportStep("POST " + dicTestData.get("Body") + " to " + url, body, ok ? "Pass" : "Fail");
		// The POST reply must be a JSON object; any other body makes parse or the cast throw,
		// which ends the test before the GET.
		String userUrl = url + "/" + ((JSONObject) new JSONParser().parse(body)).get("id");

		response = webService.doGet(userUrl);
		body = webService.readAll(new InputStreamReader(response.getEntity().getContent()));
		ok = webService.getStatusCode(response) == 200 && body.contains("\"name\":\"Dave Brown\"");
		report.reportStep("GET " + userUrl, body, ok ? "Pass" : "Fail", "The user as posted");

		// The new city travels in the URL's query string.
		response = webService.doPut(userUrl + "?city=Springfield");
		body = webService.getResponse(response.getEntity().getContent());
		ok = webService.getStatusCode(response) == 200 && body.contains("\"city\":\"Springfield\"");
		report.reportStep("PUT city=Springfield to " + userUrl, body, ok ? "Pass" : "Fail", "City changed");

		response = webService.doDelete(userUrl);
		// The second GET's response is used only for its status code.
		ok = webService.getStatusCode(response) == 200 && webService.getStatusCode(webService.doGet(userUrl)) == 404;
		report.reportStep("DELETE " + userUrl, "Status " + webService.getStatusCode(response) + ", then GET gives 404", ok ? "Pass" : "Fail");
	}
}
