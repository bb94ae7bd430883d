/*
 * Converts between the pass-through messages and JSON, using a new Gson on each call: a
 * PassThroughRequest is serialised by its field names, and a reply is parsed into
 * PassThroughResponse.
 */
package com.dalsanex.tongren.cpf;

import com.google.gson.Gson;

public class PassThroughData {
	//上送报文封装。
		public String PassThroughDataMake(PassThroughRequest request) {
			Gson gson = new Gson();
			String data = gson.toJson(request);
			return data;
		}
		
		//返回报文解析
		public PassThroughResponse PassThroughParse(String json) {
			Gson gson = new Gson();
			PassThroughResponse  response= gson.fromJson(json,PassThroughResponse.class);
			return response;
		}
}
