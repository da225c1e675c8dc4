package TestScript.Jira;

/** Jira mode sample (test SAM-1): the Login sample's steps with sheet Jira's data. */
public class ValidLogin_SAM1 extends TestScript.Login.ValidLogin_TC01 {
}
