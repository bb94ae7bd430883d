/*
 * Submits a PIN reset. The request carries the user name, phone, confirmation number, device and
 * version details and the MD5 of the new password. RestorePinData serializes it and it is posted
 * over HTTPS. The reply becomes "01" for a bare "01" post result or a null parse, "00" for
 * response code "00", and the server's description otherwise.
 */
package com.dalsanex.tongren.action;

import android.content.Context;

import com.dalsanex.tongren.baen.RestorePinRequest;
import com.dalsanex.tongren.baen.RestorePinResponse;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

public class RestorePin {
	
	
	private Context context;
	public RestorePin(Context con) {
		this.context = con;
	}
	
	
	public String RestorePinStart(String UserName,String CellPhone,String ConfirmNumber,
			String Password,String ip,String imei,String appVersion) {
		
		
		
		RestorePinRequest tRequest = new RestorePinRequest();
		tRequest.setUserName(UserName);
		// The user name also fills userPhone, so both fields carry the same value.
		tRequest.setUserPhone(UserName);
		tRequest.setCellPhone(CellPhone);
		tRequest.setIp(ip);
		tRequest.setImei(imei);
		tRequest.setSystemVersion(appVersion);
		tRequest.setConfirmNumber(ConfirmNumber);
		tRequest.setPassword(AlgoManager.getMD5(Password));
		
		
		RestorePinData userdata = new RestorePinData();
		String data = userdata.RestoreDataMake(tRequest);

		HttpsPostHandler tNet = new HttpsPostHandler(context);
		String res=tNet.HttpsPost(data,"https://www.cardpay.example:65067/appserver/user/restore_pin");
		

		String temp="";
		if(res.equals("01")){
			
			temp="01";
		}else{
			
		 RestorePinResponse response = userdata.RestoreDataParse(res);
		 if(response == null){
			 
			 temp="01";
		 }else if(response.getResponseCode().equals("00")){
			 
			 temp="00";
		 }else{
			 
			 // Unlike ChangePassWord, a failing reply yields its description text and not its
			 // code.
			 temp=response.getResponseDesc();
		 }
		 
		}
		return temp;
		
	}
	

}
