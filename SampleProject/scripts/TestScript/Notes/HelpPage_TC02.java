/*
 * Checks the app's web view from inside its web context. It switches context, checks the loaded
 * page, types a search, reads a tip inside a frame, follows a link and returns, and runs a script.
 * It ends back in the native context.
 */
package TestScript.Notes;

import org.testng.annotations.Test;

import core.MobileAction;

/** Sample mobile script: context, frame, URL and script actions (MobBrowser) in the app's web view. */
public class HelpPage_TC02 extends MobileAction {

	@Test
	public void helpPage() {
		// The requested name is lower case, while the check needs the reported context to start
		// with WEBVIEW.
		boolean ok = mbrowser.SetContext("webview") && mbrowser.GetContext().startsWith("WEBVIEW");
		report.reportStep("Switch to the web view", mbrowser.GetContext() + " of " + mbrowser.GetContextHandles(), ok ? "Pass" : "Fail");

		// The URL is kept so that NavigateToUrl can return to the help page after the FAQ link.
		String url = mbrowser.GetCurrentUrl();
		ok = mbrowser.WaitForPageToLoad(5) && url.endsWith("help.html");
		report.reportStep("Help page loaded", url + " in window " + mbrowser.CurrentWindowHandle(), ok ? "Pass" : "Fail");

		String heading = MobPage("HelpWeb").MobElement("Heading").GetText();
		report.reportStep("Heading shown", heading, "Help".equals(heading) ? "Pass" : "Fail");

		String search = dicTestData.get("Search");
		ok = MobPage("HelpWeb").MobElement("Search").Type(search) && search.equals(MobPage("HelpWeb").MobElement("Search").GetAttribute("value"));
		report.reportStep("Search for " + search, ok ? "Typed" : ErrDescription, ok ? "Pass" : "Fail");

		ok = MobPage("HelpWeb").MobElement("Tips").SwitchToFrame();
		String tip = MobPage("HelpWeb").MobElement("Tip").GetText();
		// tip is checked for null before contains is called, and the switch to the parent frame
		// runs only after the tip contains the search text.
		ok = ok && tip != null && tip.contains(search) && mbrowser.SwitchToParentFrame();
		report.reportStep("Read the tip in the frame", tip, ok ? "Pass" : "Fail");

		ok = MobPage("HelpWeb").MobElement("FAQ").Click() && mbrowser.GetCurrentUrl().equals(dicTestData.get("URL"));
		report.reportStep("Open the FAQ link", mbrowser.GetCurrentUrl(), ok ? "Pass" : "Fail");

		ok = mbrowser.NavigateToUrl(url) && mbrowser.GetCurrentUrl().equals(url);
		report.reportStep("Back to the help page", mbrowser.GetCurrentUrl(), ok ? "Pass" : "Fail");

		String agent = mbrowser.ExecuteJavaScript("return navigator.userAgent;");
		report.reportStep("Browser of the web view", agent, agent.contains("Mobile") ? "Pass" : "Fail");

		ok = mbrowser.SetContext("NATIVE_APP");
		report.reportStep("Back to the native screen", mbrowser.GetContext(), ok ? "Pass" : "Fail");
	}
}
