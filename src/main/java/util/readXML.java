/*
 * Reads XML files with a DOM parser set up so that it never loads external entities or DTDs.
 * getObjectProperty finds one attribute of a named element under a named Page in the object
 * repository file, whose path is built from two Launcher maps. ReadALMResponse walks the Fields of
 * each Entity record and prints the names that match known test set names. Both methods catch
 * every exception and print its message instead of throwing it.
 */
package util;

import Execution.Launcher;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class readXML {
	Logger logger=Logger.getLogger(readXML.class);
	/**
	 * Returns the requested attribute, or an empty string if the page, the element or the
	 * attribute is not found, since DOM getAttribute returns "" for a missing attribute.
	 */
	public String getObjectProperty(String strPageName,String strObjectName,String... attributelist) {
		String strattribute="";
		String strObjectProperty="";
		if(attributelist.length==0)
			strattribute="xpath";//when nothing is passed the xpath attribute is read
		else
			strattribute=attributelist[0];//First element in the list names the attribute to read
		// Nothing is placed between the folder value and the file name, so the objectrepository
		// value must already end with a path separator.
		String strfile=Launcher.dicProjectVar.get("objectrepository")+Launcher.dicConfig.get("ObjectRepository")+".xml";
		try
		{	
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document document = docBuilder.parse(new File(strfile));
		NodeList pagelist=document.getElementsByTagName("Page");
		//Outer Loop around the Page Objects
		for(int i=0;i<pagelist.getLength();i++)
		{
			Node page=pagelist.item(i);
			// The cast cannot fail because getElementsByTagName returns only elements.
			Element element=(Element)page;
			if(element.getAttribute("strObjUniq").equals(strPageName))
			{
			NodeList elementlist=page.getChildNodes();
			int childcount=elementlist.getLength();
			for(int index=0;index<childcount;index++)
			{
				Node ele=elementlist.item(index);
				// Whitespace between the elements is a text node, not an element.
				if(ele.getNodeType()!=Node.ELEMENT_NODE)
					continue;
				Element elenode=(Element) ele;
				if(elenode.getAttribute("strObjUniq").equals(strObjectName))
				{
					strObjectProperty=elenode.getAttribute(strattribute);
					// This break only leaves the child loop, so the page loop goes on, and a later
					// Page with the same strObjUniq overwrites the value found earlier.
					break;
				}
			}
			}
		}
		return strObjectProperty;
		}
		catch(Exception ee)
		{
			// After logging, the method returns whatever was found before the failure, usually the
			// empty string.
			logger.error(String.format("Error while Reading attribute %s of Page %s-Element %s from file %s", strattribute,strPageName,strObjectName,strfile));
			System.out.println(ee.getMessage());
		}
		return strObjectProperty;
	}
	public static void main(String[] args) {
		
	}
	
	//Prints the names of the ALM entities that match a known test set name
	public String ReadALMResponse(String file)
	{
		
		// Only the keys, which are the test set names, are compared against the values.
		HashMap<String,String> almTestParameter=new HashMap<String,String>();
		HashMap<String,String> dicTest=new HashMap<String,String>();
		almTestParameter.put("Smoke","name");
		almTestParameter.put("Regression","name");
		try
		{	
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// This parse overload reads its argument as a URI, not a plain file path.
		Document doc = docBuilder.parse(file);	
		NodeList nList = doc.getElementsByTagName("Entity");
		for(int i=0;i<nList.getLength();i++)
		{
			Node EntityNode=nList.item(i);
			NodeList EntityChildlist=EntityNode.getChildNodes();
			for(int j=0;j<EntityChildlist.getLength();j++)
			{
				if(EntityChildlist.item(j).getNodeName().equals("Fields"))
				{
					Node FieldChildNode=EntityChildlist.item(j);
					NodeList FieldChildlist=FieldChildNode.getChildNodes();
					for(int z=0;z<FieldChildlist.getLength();z++)
					{
						Node Field=FieldChildlist.item(z);
						if(Field.getNodeType()!=Node.ELEMENT_NODE)
							continue;
						Element eField=(Element)Field;
						// Each Field is stored under its Name attribute, so if two fields share a
						// name, the later one replaces the earlier.
						dicTest.put(eField.getAttribute("Name"), eField.getTextContent());
					}
					if(dicTest.containsKey("name"))
					{
						for(String s:almTestParameter.keySet())
						{
							if(dicTest.get("name").equals(s))
							{
								System.out.println("found"+ s);
							}
						}
					}
					// The map is cleared so that fields from this Entity are not carried into the
					// next one; the break then makes sure only the first Fields child is read.
					dicTest.clear();
					break;
				}
			}
		}
		}
		catch(Exception ee)
		{
			System.out.println(ee.getMessage());
		}
		// The result is always empty, because matches are only printed.
		return "";
	}
}
