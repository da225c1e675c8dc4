/*
 * Runs before and after each TestNG test method: it records start and end times in
 * Launcher.dicResult, loads the test's data into dicTestData, and creates a WebService helper and
 * a Report for the current test. The inner WebService class sends HTTP GET, PUT and DELETE calls
 * with Apache HttpClient, builds POST requests with JSON bodies read from a file or a string,
 * turns response streams into strings, and sends SOAP envelopes read from files. Most helpers log
 * failures and return null or partial results instead of throwing; SOAPCall rethrows. setdriver
 * must run before Quit for the same test name, because Quit adds to the map that setdriver stored.
 */
package core;

import Execution.Launcher;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.openqa.selenium.WebElement;
import org.testng.ITestContext;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Optional;
import org.testng.annotations.Parameters;

import reporting.Report;

import util.GenericFunction;
import util.IBrowser;

public class WebServiceAction {
	/**
	 * Shared with the inner WebService class, whose methods log their failures through it.
	 */
	private Logger logger = Logger.getLogger(WebServiceAction.class);
	/**
	 * Filled in setdriver from BaseClass, so it holds the data of the test that is about to run.
	 */
	public HashMap<String, String> dicTestData;
	protected WebService webService;
	protected String ErrDescription = "";
	protected Report report;
	

	@Parameters("Browser")
	@BeforeMethod
	public void setdriver(@Optional String browserName, ITestContext testContext) {
		HashMap<String, String> time = new HashMap<String, String>();

		BaseClass base = new BaseClass();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = new Date();

		time.put("StartdateTime", dateFormat.format(date));
		time.put("BrowserDetail", "Web Services");
		base.getTestData(testContext.getCurrentXmlTest().getName().replace("(failed)", ""), browserName);
		dicTestData = base.getDicTestData();
		webService = new WebService(testContext.getCurrentXmlTest().getName());
		Launcher.dicResult.put(testContext.getCurrentXmlTest().getName(), time);
		report = new Report(webService, testContext.getCurrentXmlTest().getName());	
	}

	@AfterMethod
	public void Quit(ITestContext testContext) {
		GenericFunction reportProcess = new GenericFunction();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
		Date date = new Date();

		Launcher.dicResult.get(testContext.getCurrentXmlTest().getName()).put("TestCaseEndTime",
				dateFormat.format(date));
		try {
			reportProcess.getRawDataForReport(testContext.getCurrentXmlTest().getName());
		} catch (Exception ex) {
			logger.error(String.format("Error while closing the driver /n%s",ex.getMessage()));
		}
	}
	
	/**
	 * Per-test helper handed to Report as its IBrowser; it keeps the test name it was created
	 * with. As an inner class, it uses the enclosing instance's logger.
	 */
	public class WebService implements IBrowser {

		String testcontext;

		public WebService(String testcontext) {
			this.testcontext = testcontext;
		}			

		@Override
		public void TakeScreenShot(WebElement... element) {
		}

		/**
		 * Sends a GET with a fixed User-Agent header through a new client made for this call. Any
		 * failure is logged and null is returned, so callers must check the result before calling
		 * getStatusCode.
		 */
		public HttpResponse doGet(String url) {
			HttpResponse response = null;
			try {
				HttpClient client = HttpClientBuilder.create().build();
				HttpGet request = new HttpGet(url);
				request.addHeader("User-Agent", "Mozilla/5.0");
				response = client.execute(request);
			} catch (Exception ex) {
				logger.error(String.format("Error while calling web service GET Method %s",ex.getMessage()));
			}
			return response;
		}

		/**
		 * Only builds the POST request; nothing is sent and no body is set here.
		 */
		public HttpPost doPost(String url) {
			return new HttpPost(url);
		}
		
		/**
		 * Sends a PUT with no body or extra headers through a new client. The client is built
		 * outside the try, so only errors from execute are logged and turned into a null result.
		 */
		public HttpResponse doPut(String url) {
			HttpResponse response =null;
	        HttpClient client = HttpClientBuilder.create().build();
	        try {
	            HttpPut requestPut = new HttpPut(url);
	            response = client.execute(requestPut);
	        } catch (Exception ex) {
	        	logger.error(String.format("Error while calling web service PUT Method %s",ex.getMessage()));
	        }
	        return response;
	    }

	    /**
	     * Follows the same pattern as doPut with a DELETE request: null is returned when execute
	     * fails.
	     */
	    public HttpResponse doDelete(String url) {
	    	HttpResponse response =null;
	        HttpClient client = HttpClientBuilder.create().build();
	        try {
	            HttpDelete requestDelete = new HttpDelete(url);
	            response = client.execute(requestDelete);
	        } catch (Exception ex) {
	        	logger.error(String.format("Error while calling web service DELETE Method %s",ex.getMessage()));
	        }
	        return response;
	    }

		/**
		 * Wraps the JSON text as a UTF-8 body with a JSON content type, ready for
		 * HttpPost.setEntity. Returns null if the entity cannot be made.
		 */
		public StringEntity getStringEntity(String jsonString) {
			StringEntity se = null;
			try {
				se = new StringEntity(jsonString, "UTF-8");
				se.setContentType("application/json; charset=UTF-8");
			} catch (Exception ex) {
				logger.error(String.format("Error while getting String entity %s",ex.getMessage()));
			}
			return se;
		}

		/**
		 * Reads the code from the response's status line. A null response, which doGet, doPut and
		 * doDelete return on failure, makes this throw NullPointerException.
		 */
		public int getStatusCode(HttpResponse response) {
			return response.getStatusLine().getStatusCode();
		}
		
		/**
		 * Reads one char at a time until read returns -1 at end of stream. If reading fails, the
		 * text read up to that point is returned, which may be empty.
		 */
		public String readAll(Reader rd) {
			int cp;
			final StringBuilder sb = new StringBuilder();
			try {
				while ((cp = rd.read()) != -1) {
					sb.append((char) cp);
				}
			} catch (Exception ex) {
				logger.error(String.format("Error while calling reading file %s",ex.getMessage()));
			}
			return sb.toString();
		}

		@SuppressWarnings("unchecked")
		public HttpPost executeRequest(String post, String fileName) {
			HttpPost request = null;
			try {

				JSONParser parser = new JSONParser();
				JSONObject jsonObject = (JSONObject) parser.parse(new FileReader(fileName));
				request = new HttpPost(post);
				StringEntity params = new StringEntity(jsonObject.toString(), "UTF-8");
				params.setContentType("application/json; charset=UTF-8");
				request.setEntity(params);

			} catch (Exception ex) {
				logger.error(String.format("Error while calling web service POST Method %s",ex.getMessage()));
			}
			return request;
		}
		
		@SuppressWarnings("unchecked")
		public HttpPost execRequest(String post, String reqBody) throws Exception {
			
			HttpPost request = null;
			try {

				JSONParser parser = new JSONParser();
				JSONObject jsonObject = (JSONObject) parser.parse(reqBody);
				request = new HttpPost(post);
				StringEntity params = new StringEntity(jsonObject.toString(), "UTF-8");
				params.setContentType("application/json; charset=UTF-8");
				request.setEntity(params);

			} catch (Exception ex) {
				logger.error(String.format("Error while calling web service EXEC Method %s",ex.getMessage()));
			}
			return request;
		}
		
		/**
		 * Reads the stream line by line. readLine drops line breaks, so a multi-line body is
		 * joined with no separator. The reader uses the platform default charset. On error, the
		 * text read so far is returned.
		 */
		public String getResponse(InputStream inputStream) {
			StringBuffer result = new StringBuffer();
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
			}
			catch (Exception ex) {
				logger.error(String.format("Error while getting web servcie response %s",ex.getMessage()));
			}
			return result.toString();
		}
		
	    public SOAPMessage SOAPcreateRequest(String soapAction, String myNamespace, String myNamespaceURI, String link) {
	        SOAPBody body = null;
	        SOAPMessage soapMessage = null;
	        try {
	            // The file at link must hold a complete SOAP envelope, which is sent as is apart
	            // from the SOAPAction header. If the file cannot be read or made into a message,
	            // the method returns null; a later failure returns the message built so far.
	            byte[] encoded = Files.readAllBytes(Paths.get(link));
	            InputStream bStream = new ByteArrayInputStream(encoded);
	            soapMessage = MessageFactory.newInstance().createMessage(null, bStream);
	            body = soapMessage.getSOAPBody();
	            MimeHeaders headers = soapMessage.getMimeHeaders();
	            headers.addHeader("SOAPAction", soapAction);

	            // saveChanges updates the message so that the SOAPAction header added above is
	            // part of what is sent.
	            soapMessage.saveChanges();
	        } catch (Exception ex) {
	        	logger.error(String.format("Error while creating SOAP Request %s", ex.getMessage()));
	        }
	        return soapMessage;
	    }

	    /**
	     * Sends the envelope read from link to the endpoint and writes the reply to
	     * SoapMessage.xml in the working directory, replacing any earlier file. Unlike the other
	     * helpers, it rethrows failures as RuntimeException, so the calling test fails.
	     */
	    public void SOAPCall(String soapEndpointUrl, String soapAction, String myNamespace, String myNamespaceURI, String link) {
	        try {
	            SOAPConnection soapConnection = SOAPConnectionFactory.newInstance().createConnection();
	            // If request creation failed, null (or a message with no valid envelope) is passed
	            // here and the resulting exception is logged and passed on, so no older
	            // SoapMessage.xml is read as this call's answer.
	            SOAPMessage soapResponse = soapConnection.call(SOAPcreateRequest(soapAction, myNamespace, myNamespaceURI, link), soapEndpointUrl);
	            FileOutputStream fOut = new FileOutputStream("SoapMessage.xml");
	            soapResponse.writeTo(fOut);
	            soapConnection.close();
	        } catch (Exception ex) {
	        	logger.error(String.format("Error while Calling SOAP Request %s", ex.getMessage()));
	        	throw new RuntimeException(ex);
	        }
	    }
	}
}
