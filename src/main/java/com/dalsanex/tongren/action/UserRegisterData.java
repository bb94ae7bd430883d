/*
 * Converts a UserRegisterRequest to JSON and a registration reply back to UserRegisterResponse
 * with Gson. A new Gson is made per call, so instances hold no state.
 */
package com.dalsanex.tongren.action;

import com.google.gson.Gson;
import com.dalsanex.tongren.baen.UserRegisterRequest;
import com.dalsanex.tongren.baen.UserRegisterResponse;

public class UserRegisterData {
	
	// 构造请求包
		public String UserRegisterDataMake(UserRegisterRequest user_register_request) {

			Gson g = new Gson();

			String sJson = g.toJson(user_register_request);

			return sJson;

		}

		// 解析注册返回报文
		public UserRegisterResponse UserRegisterParse(String s) {

			Gson mgson = new Gson();
			UserRegisterResponse tresp = mgson.fromJson(s, UserRegisterResponse.class);
			return tresp;
		}


}
