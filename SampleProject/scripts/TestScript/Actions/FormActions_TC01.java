/*
 * Works the form controls of the sample actions page in a fixed order, reading the page's output
 * back after each action. It types and shows the names, retypes by script, clears the check box,
 * hovers and highlights, then makes selections on a single drop-down and a multiple drop-down.
 */
package TestScript.Actions;

import org.testng.annotations.Test;

import core.Action;

/** Sample script: typing, clicks, check box, hover, highlight and drop-downs on the sample actions page. */
public class FormActions_TC01 extends Action {

	void step(String description, boolean ok, String actual) {
		report.reportStep(description, ok ? actual : actual + " " + ErrDescription, ok ? "Pass" : "Fail");
	}

	@Test
	public void formActions() {
		step("Open " + dicTestData.get("URL"), browser.launchApplication(dicTestData.get("URL")), "Opened");

		boolean ok = Page("Actions").Element("First").Type("Ann") && Page("Actions").Element("Last").Clear()
				&& Page("Actions").Element("Last").Type("Lee") && Page("Actions").Element("Show").Click();
		String out = Page("Actions").Element("Out").GetText();
		// The Out text must read "Hello Ann Lee", which is built from both typed names.
		step("Type first and last name, click Show", ok && out.equals("Hello Ann Lee"), out);

		// The result of JsType is not checked; only the script click and the resulting text count,
		// and Last still holds Lee from the step before.
		Page("Actions").Element("First").JsType("Jo");
		ok = Page("Actions").Element("Show").JSClick();
		out = Page("Actions").Element("Out").GetText();
		step("Type by script, click by script", ok && out.equals("Hello Jo Lee"), out);

		// ClickCheckBox clicks a ticked box only: the sample box starts ticked
		ok = Page("Actions").Element("Agree").ClickCheckBox(10);
		step("Click the ticked check box", ok && !Page("Actions").Element("Agree").isSelected(), "Check box cleared");

		ok = Page("Actions").Element("Hover").MouseHover();
		out = Page("Actions").Element("Hover").GetText();
		step("Hover over the hover text", ok && out.equals("Hovered"), out);

		Page("Actions").Element("Show").highlightelement();
		out = Page("Actions").Element("Show").GetAttributeValue("style");
		step("Highlight the Show button", out.equals(""), "Style after highlight: '" + out + "'");

		// Each row holds a value, a way of selecting and the expected first selected text: index 2
		// is expected to give Blue sky, and so is the partial text Blue.
		String[][] ways = { { "g", "byvalue", "Green" }, { "Red", "visibletext", "Red" }, { "2", "byindex", "Blue sky" },
				{ "Blue", "partialtext", "Blue sky" } };
		for (String[] w : ways) {
			ok = Page("Actions").Element("Color").Select(w[0], w[1]);
			// get(0) throws if no option is selected, which ends the test instead of reporting a
			// failed step.
			out = Page("Actions").Element("Color").GetSelectedOptions().get(0).getText();
			step("Select " + w[0] + " " + w[1], ok && out.equals(w[2]), "Selected: " + out);
		}
		int count = Page("Actions").Element("Color").getAllDropdownOptions().size();
		step("Drop-down holds three options", count == 3, count + " options");

		// The third Select passes true to deselect mon again, leaving Tuesday as the only selected
		// option counted and read below.
		ok = Page("Actions").Element("Days").Select("mon", "byvalue") && Page("Actions").Element("Days").Select("Tuesday", "visibletext")
				&& Page("Actions").Element("Days").Select("mon", "byvalue", true);
		count = Page("Actions").Element("Days").GetSelectedOptions().size();
		out = Page("Actions").Element("Days").GetSelectedOptions().get(0).getText();
		step("Multiple drop-down: select Monday and Tuesday, deselect Monday", ok && count == 1 && out.equals("Tuesday"), "Selected: " + out);
	}
}
