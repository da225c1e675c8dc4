package TestScript.Jira;

/** Jira mode sample (test SAM-2): the home page check with a title the page does not have, so it fails. */
public class HomeTitle_SAM2 extends TestScript.Login.HomeTitle_TC02 {
}
