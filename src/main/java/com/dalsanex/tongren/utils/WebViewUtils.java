/*
 * Calls JavaScript functions in a WebView by building "javascript: name(args)" and passing it to
 * loadUrl. Each public method returns false without loading when the WebView is null, and true
 * once loadUrl is called, which does not mean the script ran. String arguments pass through
 * escapeJsString before quoting, while JSON and raw arguments go in unchanged.
 */
package com.dalsanex.tongren.utils;

import android.webkit.WebView;

import com.orhanobut.logger.Logger;

public class WebViewUtils {
	
	/**
	 * 调用js的无参函数
	 */
	public static boolean invokeParamVoid(WebView webView, String method) {
		if (null == webView) {
			return false;
		}
		// Adds "()" unless it is found past index 0, so "init" becomes "init()" and "init()" is
		// left alone.
		if (method.indexOf("()") < 1) {
			method += "()";
		}
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	/**
	 * 调用js的函数，一个参数（双引号包裹）
	 */
	public static boolean invokeParamStr(WebView webView, String method, String str) {
		if (null == webView) {
			return false;
		}
		// A null str comes back null from escapeJsString and string concatenation turns it into
		// the letters null, so the script receives "null" as text; the other escaped string
		// arguments behave the same way.
		method += "(\"" + escapeJsString(str) +"\")";
		String js = "javascript: " + method;
		Logger.t("WebViewUtils").i("invokeParamStr");
		
		webView.loadUrl(js);
		return true;
	}
	
	/**
	 * 调用js的函数，两个参数用','隔开
	 */
	public static boolean invokeParamStrParams(WebView webView, String method, String contextParm,String messageParm) {
		if (null == webView) {
			return false;
		}
		method += "(\"" + escapeJsString(contextParm) +"\",\""+escapeJsString(messageParm)+"\")";
		Logger.i("method  :  "+method);
		String js = "javascript: " + method;
		Logger.t("WebViewUtils").i("invokeParamStr");
		webView.loadUrl(js);
		Logger.t("WebViewUtils").i("invokeParamStr1233");
		return true;
	}
	
	/**
	 * 调用js的函数，一个参数（单引号包裹）
	 */
	public static boolean invokeParamString(WebView webView, String method, String context) {
		if (null == webView) {
			return false;
		}

		method += "('" + escapeJsString(context) +"')";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	/**
	 * JSON 对象文本作参数（空文本时传 {}）
	 */
	public static boolean invokeParamMap(WebView webView, String method, String json) {
		if (null == webView) {
			return false;
		}
		// Null or empty json becomes an empty object literal; any other text is inserted
		// unescaped, so it must already be a valid JavaScript expression.
		method += "(" + (json == null || json.length() == 0 ? "{}" : json) + ")";
		webView.loadUrl("javascript: " + method);
		return true;
	}

	/**
	 * json字符作参数
	 */
	public static boolean invokeParamJson(WebView webView, String method, String json) {
		if (null == webView) {
			return false;
		}
		// The json text is inserted as is; a null value yields the call name(null).
		method += "(" + json +")";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
    /**
	 * 一个参数int
	 */
	public static boolean invokeParamInt(WebView webView, String method, int num) {
		if (null == webView) {
			return false;
		}
		method += "(" + num +")";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
	/**
	 * byte[]一个参数
	 */
	public static boolean invokeParamByte(WebView webView, String method, byte [] bytes) {
		if (null == webView) {
			return false;
		}
		// Base64 with NO_WRAP has no line breaks, and its alphabet has no quote or backslash, so
		// the encoded bytes need no escaping inside the single quotes.
		method += "('" + android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP) +"')";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
	/**
	 * 一个参数，字符串原样拼入调用
	 */
	public static boolean invokeParamByteList(WebView webView, String method, String string) {
		if (null == webView) {
			return false;
		}
		method += "(" + string +")";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
	/**
	 * 两个String参数
	 */
	public static boolean invokeParamTwoParms(WebView webView, String method, String parms1, String param2) {
		if (null == webView) {
			return false;
		}
		method += "('" + escapeJsString(parms1) +"','"+escapeJsString(param2)+"')";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
	/**
	 * 三个String参数
	 */
	public static boolean invokeParamThreeParms(WebView webView, String method, String parms1, String param2,String params3) {
		if (null == webView) {
			return false;
		}
		method += "('" + escapeJsString(parms1) +"','"+escapeJsString(param2)+"','"+escapeJsString(params3)+"')";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
	
	/**
	 * 四个String参数
	 */
	public static boolean invokeParamFourParms(WebView webView, String method, String parms1, String param2,String params3,String param4) {
		if (null == webView) {
			return false;
		}
		method += "('" + escapeJsString(parms1) +"','"+escapeJsString(param2)+"','"+escapeJsString(params3)+"','"+escapeJsString(param4)+"')";
		String js = "javascript: " + method;
		
		webView.loadUrl(js);
		return true;
	}
	
	/**
	 * 转义字符串，使其可放入js字符串字面量（单引号或双引号）中
	 */
	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
}
