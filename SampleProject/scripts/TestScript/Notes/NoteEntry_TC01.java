/*
 * Works the native screen of the sample notes app. It types a note and reads it back, types
 * through the shell on Android only, and hides the keyboard. It then ticks a check box, checks an
 * enabled state, saves with an alert, and swipes to a lower element.
 */
package TestScript.Notes;

import org.testng.annotations.Test;

import core.MobileAction;

/** Sample mobile script: element actions (MobEvents) on the sample app's native screen. */
public class NoteEntry_TC01 extends MobileAction {

	@Test
	public void noteEntry() {
		boolean ok = mbrowser.SetContext("NATIVE_APP");
		report.reportStep("Switch to the native screen", mbrowser.GetContext(), ok ? "Pass" : "Fail");

		String title = MobPage("NotesApp").MobElement("Title").GetText();
		report.reportStep("Title shown", title, "Sample Notes".equals(title) ? "Pass" : "Fail");

		String note = dicTestData.get("Note");
		ok = MobPage("NotesApp").MobElement("Note").Type(note);
		String typed = MobPage("NotesApp").MobElement("Note").GetText();
		report.reportStep("Type the note " + note, ok ? typed : ErrDescription, ok && note.equals(typed) ? "Pass" : "Fail");

		// The shell step runs only when the inherited android driver is set; on other platforms it
		// is skipped with no report step. The shell text is appended, so the field must then read
		// the note followed by the Shell value.
		if (android != null) {
			ok = MobPage("NotesApp").MobElement("Note").TypeUsingShell(dicTestData.get("Shell"));
			mbrowser.WaitForSync(1);
			typed = MobPage("NotesApp").MobElement("Note").GetText();
			report.reportStep("Type through adb", typed, ok && typed.equals(note + dicTestData.get("Shell")) ? "Pass" : "Fail");
		}
		ok = mbrowser.hideKeyboard();
		report.reportStep("Hide the keyboard", ok ? "Hidden" : "Not hidden", ok ? "Pass" : "Fail");

		ok = MobPage("NotesApp").MobElement("Remember").Click() && MobPage("NotesApp").MobElement("Remember").IsSelected();
		report.reportStep("Tick Remember", ok ? "Ticked" : ErrDescription, ok ? "Pass" : "Fail");

		ok = !MobPage("NotesApp").MobElement("Delete").IsEnabled();
		report.reportStep("Delete is disabled", ok ? "Disabled" : "Enabled", ok ? "Pass" : "Fail");

		// The label is read before the click that raises the alert.
		String label = MobPage("NotesApp").MobElement("Save").GetAttribute("text");
		ok = MobPage("NotesApp").MobElement("Save").Click();
		String alert = mbrowser.PerformActionOnAlert("accept");
		report.reportStep("Save " + label + " and accept the alert", alert, ok && alert.equals("Note saved") ? "Pass" : "Fail");

		ok = MobPage("NotesApp").MobElement("MoreNotes").Scroll("down");
		report.reportStep("Swipe down to More notes", ok ? "Found" : "Not found", ok ? "Pass" : "Fail");
	}
}
