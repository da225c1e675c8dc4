/*
 * Captures test screenshots and records where each was saved. TakeScreenShot takes a screenshot
 * through the driver type named by the "SeleniumVariant" config entry and, if an element is
 * passed, crops it with TakeScreeshotOfSpecificWebelement. It then passes the file to
 * FileUtil.movefail with a path in a per-test folder under the "report" directory and stores the
 * relative path in Launcher.dicScreenshot. TakeScreenShotUsingRobot instead grabs the whole local
 * screen into a fixed temp file kept in the scrFile field.
 */
package util;

import Execution.Launcher;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class ScreenShot  {
	private Logger logger = Logger.getLogger(ScreenShot.class);
	File scrFile;
    
	public  void TakeScreenShot(WebDriver driver,String testcontext,WebElement... element) {
        File scrFile = null;
        FileUtil futil=new FileUtil();
        Random randomno = new Random();
        String strTCName=testcontext;
        String strTestName=testcontext.replace("TestScript.", "");
        String SuiteName=strTestName.split("\\.")[0]+"."+strTestName.split("\\.")[1];
        int count=0;
        try{
           // Pattern letter S is milliseconds padded to six digits, e.g. "14_05_09_000123".
           DateFormat dateFormat = new SimpleDateFormat("HH_mm_ss_SSSSSS");
           Date date = new Date();
           // The folder is the report root, then the third dot part, then the second underscore
           // part of the fourth part. For the example above that gives "Web/TC1/".
           String NewFileNamePath=Launcher.dicProjectVar.get("report")+ testcontext.split("\\.")[2] +"/"+testcontext.split("\\.")[3].split("_")[1] + "/";
           futil.createDirectory(NewFileNamePath,false);
           if(Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("webdriver")){
        	   scrFile= ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
           }else if(Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("android")){
        	   scrFile= ((AndroidDriver) driver).getScreenshotAs(OutputType.FILE);
           }else if(Launcher.dicConfig.get("SeleniumVariant").equalsIgnoreCase("ios")){
        	   scrFile= ((IOSDriver) driver).getScreenshotAs(OutputType.FILE);
           }           
           
           // For the example above the name becomes "TC_1_x_14_05_09_000123_4821.png"; the random
           // 0–99999 suffix separates shots taken in the same millisecond.
           NewFileNamePath=NewFileNamePath+strTestName.replace(SuiteName + ".", "")+"_"+ dateFormat.format(date)+"_"+randomno.nextInt(100000)+".png";
           // Only the first element passed is used for cropping.
           if (element.length>0){
           scrFile=TakeScreeshotOfSpecificWebelement(element[0],scrFile);
           }
           futil.movefail(scrFile.getAbsolutePath(),NewFileNamePath); 
           // pick a key not yet used for this test context
           while(Launcher.dicScreenshot.containsKey(strTCName)){
          	 count=count+1;
          	 strTCName=testcontext+"_"+count;
           }
          // The folder prefix is swapped for "./", giving a path relative to the test folder.
          Launcher.dicScreenshot.put(strTCName, NewFileNamePath.replace(Launcher.dicProjectVar.get("report")+ testcontext.split("\\.")[2] +"/"+testcontext.split("\\.")[3].split("_")[1] + "/", "./"));
        }catch (Exception ex){
        	System.out.println(ex.getMessage());
        	}
    }
	
	/**
	 * Each call overwrites "tempImage.PNG" in the working directory; without a display, Robot
	 * throws and only the log entry is written.
	 */
	public void TakeScreenShotUsingRobot() {
		String imageType="PNG";		 
        try {
            Robot objRobot = new Robot();
            BufferedImage objBufferedimage = objRobot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));   
            scrFile = new File("tempImage."+imageType);
            ImageIO.write(objBufferedimage, imageType, scrFile);
        } catch (Exception e) {
        	logger.error("Unable to write buffered image to tempImage file.");
        }
    }
	
	/**
	 * The argument is ignored; the result is epoch milliseconds.
	 */
	public static long GetCurrentTime(String testcontext){
	      return System.currentTimeMillis();
	}
	
	  /**
	   * Overwrites imgfile in place with the cropped image and returns the same File, so the
	   * caller's path is unchanged.
	   */
	  public File TakeScreeshotOfSpecificWebelement(WebElement element, File imgfile){
	  	try {
			BufferedImage fullImg = ImageIO.read(imgfile);
			Point point = element.getLocation();
			int eleWidth = element.getSize().getWidth();
			int eleHeight = element.getSize().getHeight();
			// Location and size are used as image pixels. A rectangle outside the image raises
			// RasterFormatException, and the full screenshot is kept.
			BufferedImage eleScreenshot= fullImg.getSubimage(point.getX(), point.getY(), eleWidth, eleHeight);
			ImageIO.write(eleScreenshot, "png", imgfile);
		} catch (Exception e) {
			logger.error("Error while taking screenshot of particular element");
		}
	  	return imgfile;
	  }
}
