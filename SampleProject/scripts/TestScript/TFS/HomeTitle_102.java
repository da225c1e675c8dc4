package TestScript.TFS;

/** TFS test case 102 (suite TFSSuite, TFSIntegration = yes): the sample home page script. */
public class HomeTitle_102 extends TestScript.Login.HomeTitle_TC02 {
}
