/*
 * Declares a screenshot action taking any number of web elements.
 */
package util;

import org.openqa.selenium.WebElement;

/*
 * Interface name : IBrowser 
 * */

public interface IBrowser {
	
	public void TakeScreenShot(WebElement... elem);
}
