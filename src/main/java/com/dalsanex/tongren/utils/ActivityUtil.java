/*
 * Routes an app label to the screen that serves it. An empty label does nothing, and a missing
 * user id sends the user to the login screen. Otherwise an exact string match picks the target
 * activity and any "url" extra, then the launch is logged through the home screen.
 */
package com.dalsanex.tongren.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draledor.buscardhce.FictitiousActivity;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.AllAppActivity;
import com.dalsanex.tongren.activity.BaiduMapActivity;
import com.dalsanex.tongren.activity.HomeActivity;
import com.dalsanex.tongren.activity.MainActivity;
import com.dalsanex.tongren.activity.UserLoginActivity;
import com.dalsanex.tongren.activity.WebViewActivity;

/**
 * 按应用名跳转到对应界面，未登录时跳转到登录界面
 */

public class ActivityUtil {
	/**
	 * Nothing starts for a null or empty appname, since there is no else branch. The user-id check
	 * runs before any label match, so no feature screen opens without a logged-in user.
	 */
	public static void startActivity( Context context,String appname){
		Intent intent = new Intent();
		if(!TextUtils.isEmpty(appname)){
			if (TextUtils.isEmpty(ContextUtil.getUserId_2())){
				intent.setClass(context, UserLoginActivity.class);
				context.startActivity(intent);
			}else {
				// Labels are compared with equals, so any label not matched exactly, including one
				// with extra spaces, falls through to the final else and opens AllAppActivity.
				if (appname.equals("公交云卡")){
					intent.setClass(context,FictitiousActivity.class);
					intent.putExtra("openCardway","myBusCloudCard");
					context.startActivity(intent);
				} else if (appname.equals("电费")){
					intent.setClass(context,WebViewActivity.class);
					intent.putExtra("url","https://front.paycenter.example/gzt/index/bianmin/electpay.html?index=0");
					context.startActivity(intent);
				}else if (appname.equals("水费")){
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("url","https://front.paycenter.example/gzt/index/bianmin/electpay.html?index=1");
					context.startActivity(intent);
				}else if (appname.equals("燃气费")){
					intent.setClass(context, MainActivity.class);
					intent.putExtra("url","https://front.paycenter.example/gzt/index/bianmin/electpay.html?index=2");
					context.startActivity(intent);
				}else if (appname.equals("电视费")){
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("url","https://front.paycenter.example/gzt/index/bianmin/electpay.html?index=5");
					context.startActivity(intent);
				}else if (appname.equals("手机费")){
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("url","https://front.paycenter.example/gzt/index/bianmin/electpay.html?index=3");
					context.startActivity(intent);
				}else if ( appname.equals("170充值")){
					intent.setClass(context,WebViewActivity.class);
					intent.putExtra("url","gzt/index/bianmin/charge170.html?isLocation=yes");
					context.startActivity(intent);
				}else if (appname.equals("机票车票")){
					intent.setClass(context, WebViewActivity.class);
					// The current user id is appended as-is as the username query value, so the
					// page receives exactly the string getUserId_2 returns.
					intent.putExtra("url","http://test.paycenter.example:8091/gzt/index/airTicket.html?platform=android&username="+ContextUtil.getUserId_2());
					context.startActivity(intent);
				}else if (appname.equals("客车车票")){
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("url","http://wap.coachticket.example/");
					// Only this branch passes a "title" extra. The other web branches send just
					// the url.
					intent.putExtra("title",appname);
					context.startActivity(intent);
				}else if (appname.equals("公交路线查询")){
					intent.setClass(context,BaiduMapActivity.class);
					intent.putExtra("url","http://map.baidu.com/mobile/webapp/third/transit/city=铜仁&code=146&force=superman/%3Fthird_party=webapp-aladdin&ala_tpl=bus_general&ala_item=title&ala_fc=1&qid=3772908351&dgr=3&tab=bus");
					context.startActivity(intent);
				}else {
					intent.setClass(context,AllAppActivity.class);
					context.startActivity(intent);
				}
				// The usage log is sent only after a launch for a logged-in user, and only while
				// the static HomeActivity instance is set. A login redirect is never logged.
				if (HomeActivity.homeActivity != null) HomeActivity.homeActivity.sendAppLog(appname);
			}

		}

	}
}
