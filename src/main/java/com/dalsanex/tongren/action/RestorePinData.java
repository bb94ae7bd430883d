/*
 * Serializes a RestorePinRequest to JSON and parses a reply into RestorePinResponse with Gson. A
 * fresh Gson is made for each call, so nothing is kept between calls.
 */
package com.dalsanex.tongren.action;

import com.google.gson.Gson;
import com.dalsanex.tongren.baen.RestorePinRequest;
import com.dalsanex.tongren.baen.RestorePinResponse;

public class RestorePinData {

	
	// 构造请求包
		public String RestoreDataMake(RestorePinRequest tRequest) {

			Gson g = new Gson();

			String sJson = g.toJson(tRequest);

			return sJson;

		}

		public RestorePinResponse RestoreDataParse(String s) {

			Gson mgson = new Gson();
			RestorePinResponse tresp = mgson.fromJson(s, RestorePinResponse.class);
			return tresp;
		}
	
}
