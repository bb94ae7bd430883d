/*
 * Asks the server to send an SMS. The phone number, usage, timestamp and sign are packed into an
 * SMSRequest, serialized by SMSData and posted over HTTPS. The caller receives "01" for a bare
 * "01" post result or a null parse, "00" when the response code is "00", and the response
 * description otherwise.
 */
package com.dalsanex.tongren.action;

import android.content.Context;

import com.dalsanex.tongren.baen.SMSRequest;
import com.dalsanex.tongren.baen.SMSResponse;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;

public class SMSSend {

	private Context context;
	public SMSSend(Context con) {

		this.context = con;
	}
	public String smsStasrt(String cellphone,String usage,String time,String sign){
			
				SMSRequest smsrequest = new SMSRequest();
				smsrequest.setCellPhone(cellphone);
				smsrequest.setUsage(usage);
				smsrequest.setTimestamp(time);
				// time and sign are passed through as given; nothing here computes or checks them.
				smsrequest.setSign(sign);
				
			    
				SMSData smsdata = new SMSData();
				String data = smsdata.SMSDataMake(smsrequest);
				HttpsPostHandler tNet = new HttpsPostHandler(context);
				String resJSON = tNet.HttpsPost(data,"https://www.cardpay.example:65067/appserver/user/sms");
				String temp="";
				if(resJSON.equals("01")){
					
					temp="01";
				}else {
				
				   SMSResponse smsresponse = smsdata.SMSDataParse(resJSON);
				   if(smsresponse == null){
					   temp="01";
				   }else if(smsresponse.getResponseCode().equals("00")){
					   temp="00";
					   
					   }else{
						   temp=smsresponse.getResponseDesc();
					   }
				}

				return temp;
				
			}
	
}
