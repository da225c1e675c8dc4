/*
 * Carries one database row to the user service. The row read by query CustomerById becomes the
 * JSON body of a POST, and the id in the reply addresses a GET. The fields read back are then
 * compared with the row.
 */
package TestScript.WebService;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.testng.annotations.Test;

import core.WebServiceAction;
import util.GenericFunction;

/** Sample script: reads customer 1 from the database (sheet DBQueries) and sends it to the user service. */
public class DbCustomer_WS04 extends WebServiceAction {

	@Test
	public void dbCustomer() throws Exception {
		HashMap<String, String> row = new GenericFunction().getDataFromDB("CustomerById");
		// phone must be present as an empty string; a missing key gives null, which fails the
		// equals.
		boolean ok = "Alice Smith".equals(row.get("name")) && "".equals(row.get("phone"));
		report.reportStep("Read customer 1 with query CustomerById", row.toString(), ok ? "Pass" : "Fail", "Alice Smith, no phone");

		JSONObject customer = new JSONObject();
		// Every column of the row becomes a JSON field, so the empty phone is posted as an empty
		// string.
		customer.putAll(row);
		HttpResponse response = HttpClientBuilder.create().build()
				.execute(webService.execRequest(dicTestData.get("URL"), customer.toJSONString()));
		JSONObject created = (JSONObject) new JSONParser().parse(webService.getResponse(response.getEntity().getContent()));
		ok = webService.getStatusCode(response) == 201 && row.get("email").equals(created.get("email"));
		report.reportStep("POST customer " + row.get("name") + " as a user", created.toJSONString(), ok ? "Pass" : "Fail", row.get("email"));

		response = webService.doGet(dicTestData.get("URL") + "/" + created.get("id"));
		JSONObject read = (JSONObject) new JSONParser().parse(webService.getResponse(response.getEntity().getContent()));
		ok = row.get("city").equals(read.get("city")) && "".equals(read.get("phone"));
		report.reportStep("GET the user back", read.toJSONString(), ok ? "Pass" : "Fail", "City " + row.get("city") + ", empty phone");
	}
}
