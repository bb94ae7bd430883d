/*
 * Registers a new account. It copies the user's details, device identifiers, Utils.IN_CODE and the
 * static Utils.ip into a UserRegisterRequest, hashes the password, serializes the request through
 * UserRegisterData and posts it over HTTPS. Unlike the other actions here, it returns the parsed
 * response object itself. It returns null when Utils.IsNull reports the post result empty or when
 * the result is the string "01".
 */
package com.dalsanex.tongren.action;

import android.content.Context;

import com.dalsanex.tongren.baen.UserRegisterRequest;
import com.dalsanex.tongren.baen.UserRegisterResponse;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.quarotor.pay.pulgin.dataUtil.AlgoManager;

public class UserRegister {
	
	
	private Context context;

	public UserRegister(Context con) {
		this.context = con;
	}
	
	
	// 注册
		public UserRegisterResponse UserRegisterStart(String UserName, String CellPhone, String ConfirmNumber,
				String Password, String Nick, String SEX, String InviteCode, String City, String SEID, String imei, String UUID,
				String yqCode) {

			// Stays null unless a reply other than "01" comes back, so callers must check for null
			// before reading it.
			UserRegisterResponse tUserRegisterResponse = null;

			UserRegisterRequest user_register_request = new UserRegisterRequest();

			user_register_request.setUserName(UserName);
			user_register_request.setUserPhone(UserName);//手机号
			user_register_request.setCellPhone(CellPhone);
			user_register_request.setConfirmNumber(ConfirmNumber);
			
			user_register_request.setPassword(AlgoManager.getMD5(Password));
			user_register_request.setNick(Nick);
			user_register_request.setSEX(SEX);
			user_register_request.setInviteCode(InviteCode);
			user_register_request.setCity(City);
			user_register_request.setSEID(SEID);
			user_register_request.setImei(imei);
			user_register_request.setUuid(UUID);
			user_register_request.setIncode(Utils.IN_CODE);
			// The IP comes from the static Utils.ip field and not from a parameter, unlike the
			// other device details.
			user_register_request.setIp(Utils.ip); // 用户登录IP

			// 构造请求
			UserRegisterData userdata = new UserRegisterData();
			String data = userdata.UserRegisterDataMake(user_register_request);

			HttpsPostHandler tNet = new HttpsPostHandler(context);
			String res=tNet.HttpsPost(data,"https://www.cardpay.example:65067/appserver/user/register");
			
			//收到返回报文 解析
			 if(Utils.IsNull(res)) {
				//注册接口返回报文为空
				tUserRegisterResponse = null; 
			}else if(res.equals("01")){
				 tUserRegisterResponse = null; 
				
			}else{
				tUserRegisterResponse = userdata.UserRegisterParse(res);
				if(tUserRegisterResponse.getResponseCode().equals("00")) {
				}
			}		
			return tUserRegisterResponse;
		}

}
