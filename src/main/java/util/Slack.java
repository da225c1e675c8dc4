/*
 * Posts Slack notifications configured in the "Slack" sheet of Config.xlsx. sendSlackMessage sends
 * one request per comma-separated channel in "toChannel". If "isSendAttachement" is "Yes", it
 * hands the same client and settings to sendSlackAttachment. That method relies on the inherited
 * webService field set in sendSlackMessage, so it must be called after that assignment. Responses
 * are printed and exceptions only logged.
 */
package util;

import Execution.Launcher;

import core.WebServiceAction;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public class Slack extends WebServiceAction{
		private Logger logger=Logger.getLogger(Slack.class);	

	public  void sendSlackMessage() {
		try {
			ExcelRead excel=new ExcelRead();
			webService=new WebService("Slack");
			HashMap<String,String> dicSlack=excel.exlDictionary(Launcher.dicProjectVar.get("config")+"Config.xlsx", "Slack", 1, 2);
			// Names are not trimmed, so "a, b" yields " b".
			String[] strChannels=dicSlack.get("toChannel").split(",");
				for(String strchannel:strChannels){
					HttpClient client=HttpClientBuilder.create().build();
					// Body must hold a %s for the channel; a bad format specifier throws and skips
					// the remaining channels.
					String body=String.format(dicSlack.get("Body"), strchannel);
					System.out.println(client.execute(webService.execRequest(dicSlack.get("Url"), body)));
					if(dicSlack.get("isSendAttachement").equalsIgnoreCase("Yes")){
						sendSlackAttachment(strchannel,dicSlack,client);
					}
					
				}
			} catch (Exception e) {
			logger.error(String.format("Error while sending slack message.\n%s",e.getMessage()));
		}
	}
	
	public void sendSlackAttachment(String channelName,HashMap<String,String> dicSlack,HttpClient client) {
			try{
				// A missing "attachmentBody" gives null, and the replace then throws and is
				// logged.
				String attachmentPayload=dicSlack.get("attachmentBody");
				// "@AttachmentName" goes before "@Attachment", which is its prefix
				attachmentPayload=attachmentPayload.replace("@ChannelName", channelName).
						replace("@Messaage", "Test Message").replace("@AttachmentName", dicSlack.get("mailSubject")).
						replace("@Attachment", Launcher.dicConfig.get("NewSummaryReport"));
				System.out.println(client.execute(webService.execRequest(dicSlack.get("Url"),attachmentPayload)));
			}  catch (Exception e) {
				logger.error(String.format("Error while sending slack attachment.\n%s",e.getMessage()));
			}
		
	}

}
