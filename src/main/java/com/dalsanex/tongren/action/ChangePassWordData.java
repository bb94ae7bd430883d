/*
 * Converts ChangePassWordRequest to JSON and JSON back to ChangePassWordResponse with Gson. A new
 * Gson is made per call, so the class keeps no state.
 */
package com.dalsanex.tongren.action;

import com.google.gson.Gson;
import com.dalsanex.tongren.baen.ChangePassWordRequest;
import com.dalsanex.tongren.baen.ChangePassWordResponse;

public class ChangePassWordData {

	// 构造请求包
	public String ChangePassWordDataMake(ChangePassWordRequest tRequest) {

		Gson g = new Gson();

		String sJson = g.toJson(tRequest);

		return sJson;

	}

	public ChangePassWordResponse ChangePassWordDataParse(String s) {

		Gson mgson = new Gson();
		ChangePassWordResponse tresp = mgson.fromJson(s, ChangePassWordResponse.class);
		return tresp;
	}

}
