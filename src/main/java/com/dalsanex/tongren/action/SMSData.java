/*
 * Maps an SMSRequest to JSON and a JSON reply back to SMSResponse with a per-call Gson. SMSSend
 * treats a null parse result as "01".
 */
package com.dalsanex.tongren.action;

import com.google.gson.Gson;
import com.dalsanex.tongren.baen.SMSRequest;
import com.dalsanex.tongren.baen.SMSResponse;

public class SMSData {
	
	
	//构造请求包
	public  String SMSDataMake(SMSRequest smsdata){
		
		Gson gson = new Gson();
		
		String data = gson.toJson(smsdata);
		
		return data;		
	}
	

	//解析返回包
	public  SMSResponse SMSDataParse(String json){
		
		Gson gson = new Gson();
		
		SMSResponse smsresponse = gson.fromJson(json, SMSResponse.class);
		
		return smsresponse;
		
	}

}
