/*
 * Sends a password change for one user. Both passwords are MD5-hashed into a request, which
 * ChangePassWordData turns into JSON and which is then posted over HTTPS. The reply is reduced to
 * a short string: "01" when the post itself returned "01" or the reply parsed to null, "00" for
 * response code "00", and otherwise the server's response code unchanged.
 */
package com.dalsanex.tongren.action;

import android.content.Context;

import com.dalsanex.tongren.baen.ChangePassWordRequest;
import com.dalsanex.tongren.baen.ChangePassWordResponse;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

public class ChangePassWord {
	
	private Context context;
	public ChangePassWord(Context con) {
		this.context = con;

	}
	
	public String  ChangePassWordStart(String UserName,String OldPassword,String Password ) {
		
		ChangePassWordRequest tRequest = new ChangePassWordRequest();
		tRequest.setUserName(UserName);
		tRequest.setPassword(AlgoManager.getMD5(Password));
		tRequest.setOldPassword(AlgoManager.getMD5(OldPassword));
		ChangePassWordData userdata = new ChangePassWordData();
		String data = userdata.ChangePassWordDataMake(tRequest);

		HttpsPostHandler tNet = new HttpsPostHandler(context);
		String res=tNet.HttpsPost(data,"https://www.cardpay.example:65067/appserver/user/change_pin");

		String temp="";
		// The bare "01" is tested before parsing, so that string never reaches Gson.
		if(res.equals("01")){
			
			temp="01";
		}else{
			
		 ChangePassWordResponse response = userdata.ChangePassWordDataParse(res);
		 if(response == null){
			 
			 temp="01";
		 }else if(response.getResponseCode().equals("00")){
			 
			 temp="00";
		 }else{
			 
			 // Unlike RestorePin and SMSSend, a failing reply hands back its code, so a response
			 // with code "12" returns "12" and not its description.
			 temp=response.getResponseCode();
		 }
		 
		}
		return temp;
		
	}

}
