package TestScript.Jira;

/** Jira mode sample (test SAM-3): the home page check and log out. */
public class LogOut_SAM3 extends TestScript.Login.HomeTitle_TC02 {
}
