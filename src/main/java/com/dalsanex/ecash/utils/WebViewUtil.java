/*
 * Calls a JavaScript function in a WebView by loading a "javascript:" URL built from the function
 * name and at most one argument. Each method returns false only when no call is made, and true
 * once the URL is loaded.
 */
package com.dalsanex.ecash.utils;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 *         用于脚本形式调用页面JS
 */
public class WebViewUtil {

	public static boolean invokeParamVoid(WebView v, String strFunName) {
		if (v == null) {
			return false;
		}

		// "()" is appended unless it already appears after the first character, so "init" becomes
		// "init()".
		if (strFunName.indexOf("()") < 1)
			strFunName += "()";
		strFunName = "javascript: " + strFunName;
		v.loadUrl(strFunName);
		return true;
	}

	public static boolean invokeParamStr(WebView v, String strFunName,
			String strParam) {
		// 以字符串参数调用页面JS函数，例如 fun("param")
		if (v == null) {
			return false;
		}

		// 转义参数，防止破坏JS字符串
		String escaped = strParam == null ? null : strParam.replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		strFunName += "(\"" + escaped + "\")";
		strFunName = "javascript: " + strFunName;
		v.loadUrl(strFunName);
		return true;
	}

	public static boolean invokeParamJson(WebView v, String strFunName,
			String strParam) {
		if (v == null) {
			return false;
		}

		// The argument is reparsed by Gson, so only valid JSON reaches the page; a blank string
		// gives an empty literal and a call with no argument.
		String literal = toJsonLiteral(strParam);
		if (literal == null) {
			return false;
		}

		strFunName += "(" + literal + ")";
		strFunName = "javascript: " + strFunName;
		v.loadUrl(strFunName);
		return true;
	}

	private static String toJsonLiteral(String json) {
		if (json == null) {
			return "null";
		}
		if (json.trim().length() == 0) {
			return "";
		}
		try {
			return new Gson().toJson(new JsonParser().parse(json));
		} catch (JsonParseException e) {
			// Invalid JSON makes invokeParamJson return false without calling the page.
			return null;
		}
	}

	public static boolean invokeParamInt(WebView v, String strFunName,
			int dwParam) {
		if (v == null) {
			return false;
		}
		strFunName += "(" + dwParam + ")";
		strFunName = "javascript: " + strFunName;
		v.loadUrl(strFunName);
		return true;
	}
}
