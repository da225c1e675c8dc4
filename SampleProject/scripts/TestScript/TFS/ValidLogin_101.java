package TestScript.TFS;

/** TFS test case 101 (suite TFSSuite, TFSIntegration = yes): the sample login script. */
public class ValidLogin_101 extends TestScript.Login.ValidLogin_TC01 {
}
