package util;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

/*
 * Class name   : ReadProperty 
 * Description  : Reads a property file into a map
 * */

public class ReadProperty 
{
	Logger logger = Logger.getLogger(ReadProperty.class);
	
	
	
	
	/**
	 * Copies every key of the property file into a new map. If the file cannot be opened or read,
	 * the error is logged and the map is returned empty or partly filled.
	 */
	public  HashMap<String,String> propfile(String ProFile)
	{
		HashMap<String,String>  dicProjectVar = new HashMap<String, String>();
		 // Create instance of properties object to store property
		 Properties prop = new Properties();
		 try {
			 //Create object of filestream to open property file
			FileInputStream fis = new FileInputStream(ProFile);
			//init property object with file stream data
			prop.load(fis);
			
			for(Object k:prop.keySet())
			{
				dicProjectVar.put((String) k, prop.getProperty((String) k));
			}
			
			 //close file stream
			 fis.close();						
			logger.info("Project variable read successfully.");
		} catch (Exception ex) {
			logger.error(String.format("Error while reading property file %s.\n Error is -:%s.", ProFile,ex.getMessage()));
		}
		return dicProjectVar;
	}

}
