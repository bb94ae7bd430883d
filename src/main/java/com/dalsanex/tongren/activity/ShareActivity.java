/*
 * Shows a share sheet that sends one link from ParaMsg to a WeChat chat, WeChat Moments, QQ or
 * Qzone. onCreate loads the share text and creates the WeChat and Tencent clients, and each share
 * method reads those fields. The WeChat path builds a webpage message and sends it from a worker
 * thread after loading an optional thumbnail. The QQ paths hand a Bundle to the Tencent SDK, whose
 * results come back through onActivityResult into the shared qZoneShareListener. The activity
 * closes on the cancel button, on QQ success or cancel, or when notifaiShere receives 0 or 1.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.config.ParaMsg;
import com.dalsanex.tongren.utils.AppUtils;
import com.dalsanex.tongren.utils.SherePopupWindow;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tongren.utils.ToastUtils;
import com.dalsanex.tsm.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ShareActivity extends Activity implements View.OnClickListener{
	private ImageView close;
	private TextView title;
  
	private ImageView codeImg;
	
	private SherePopupWindow sherePop;
	
	private ImageView ritgh_icon;
	private TextView ritgh_text;
	private int QR_WIDTH = 150, QR_HEIGHT = 150;
	private LinearLayout []layout = new LinearLayout[4];
	private int [] layoutId = {R.id.shereQQ,R.id.shereQZno,R.id.shereWx,R.id.shereWxF};
	
	private IWXAPI wxApi;
	/**
	 * Set to the live instance in onCreate, so code without a reference to the activity can still
	 * reach it, for example to call notifaiShere.
	 */
	public static ShareActivity shareActivity;
	private String Tag = "ShareActivity";
	
	//统一分享 文本
	private String unifiedShareTitle;
	private String unifiedShareDescription;
	private String unifiedShareUrl;
	private String unifiedShareIconUrl;
	
	private String shereImgPath;
	
	/**
	 * One-slot array so the worker thread in wechatShare can store the loaded thumbnail. As a
	 * field it keeps its bitmap between calls, so a call with an empty icon URL reuses the last
	 * bitmap loaded.
	 */
	final Bitmap[] thumb = { null };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTransparent);
		setContentView(R.layout.activity_share);
		initView();
		getShareMsg();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);//参数1为APP_ID,参数2为Context
		shareActivity = this;
		//用于区分分享办法
		SpUtils.getInstance().save(getApplication(), "shareWay", "share");
	}

	/**
	 * Copies the four share values from the ParaMsg singleton once, so later changes in ParaMsg
	 * are not seen until onCreate runs again.
	 */
	private void getShareMsg(){
		unifiedShareTitle = ParaMsg.getInstance().getUnifiedShareTitle();
		unifiedShareDescription  = ParaMsg.getInstance().getUnifiedShareDescription();
		unifiedShareUrl = ParaMsg.getInstance().getUnifiedShareUrl();
		unifiedShareIconUrl = ParaMsg.getInstance().getUnifiedShareIconUrl();
	}
	
	
	private void initView() {
		findViewById(R.id.shereWx).setOnClickListener(this);
		findViewById(R.id.shereWxF).setOnClickListener(this);
		findViewById(R.id.shereQQ).setOnClickListener(this);
		findViewById(R.id.shereQZno).setOnClickListener(this);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
	}

	/**
	 * A flag of 0 shares to a WeChat chat and any other value posts to Moments. The method returns
	 * right after starting the worker thread, before the message is sent.
	 */
	private void wechatShare(int flag) {		
			 if(!AppUtils.isInstallApk(this, "com.tencent.mm")){
		        	ToastUtils.show(this, "请先安装微信！", Toast.LENGTH_SHORT);
		        }else{
		        	System.out.println("微信能分享吗");
		    		Logger.t(Tag).i("微信能分享吗");
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = unifiedShareUrl;
						final WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = unifiedShareTitle;
						msg.description = unifiedShareDescription;
						// Glide's blocking get() must not run on the main thread, so both the icon
						// load and the send run here.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									if (!TextUtils.isEmpty(unifiedShareIconUrl)) {
										thumb[0] = Glide.with(ShareActivity.this).load(unifiedShareIconUrl).asBitmap()
												.centerCrop().into(80, 80).get();
									}
								if(thumb[0] != null){
									// Scales to 80 by 80 whatever size the stored bitmap has. PNG
									// is lossless, so the quality value 70 has no effect.
									Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb[0], 80, 80, true);
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									thumbBmp.compress(Bitmap.CompressFormat.PNG, 70, baos);
									msg.thumbData = baos.toByteArray();
								}

									SendMessageToWX.Req req = new SendMessageToWX.Req();
									// The current time in milliseconds serves as the request's
									// transaction id.
									req.transaction = String.valueOf(System.currentTimeMillis());
									req.message = msg;
									req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
									Boolean fla = wxApi.sendReq(req);
									Logger.t(Tag).i("fla=" + fla);
								} catch (InterruptedException e) {
									Logger.t(Tag).i("error" + e.toString());
								} catch (ExecutionException e) {
									Logger.t(Tag).i("error" + e.toString());
								}
							}
						}).start();
					}
		        }
	
	/**
	 * Does nothing when sherePop is null or already hidden.
	 */
	private void noShow(){
		if(sherePop!=null){
			if(sherePop.isShowing()){
				sherePop.dismiss();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Tencent SDK with qZoneShareListener. For request 10100 with one
		// of the three listed result codes, handleResultData is called as well.
		Tencent.onActivityResultData(requestCode, resultCode, data, qZoneShareListener);
		// QQ / QQ空间分享的回调结果
		if (requestCode == 10100) {
			if (resultCode == 10103 || resultCode == 10104|| resultCode == 11103) {
				Tencent.handleResultData(data, qZoneShareListener);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		// Each share button also dismisses sherePop, while cancel only finishes the activity.
		switch (v.getId()) {
			case R.id.shereWx://微信好友
				wechatShare(0);
				noShow();
				break;
			case R.id.shereWxF:
				wechatShare(1);
				noShow();
				break;
			case R.id.shereQQ:
				shareQQ();
				noShow();
				break;
			case R.id.shereQZno:
				shareToQzone();
				noShow();
				break;
			case R.id.tv_cancel:
				finish();
				break;
				default:break;

		}
	}
	
	Tencent mTencent;
	private void shareQQ() {
		Bundle params = new Bundle();
		// Sends the same title, description, link and icon as the WeChat path, under the string
		// keys passed to the Tencent SDK.
		params.putInt("req_type", 1);
		params.putString("title", unifiedShareTitle);
		params.putString("summary", unifiedShareDescription);
		params.putString("targetUrl", unifiedShareUrl);
		params.putString("imageUrl", unifiedShareIconUrl);
	    params.putString("appName", "贵州通");
		mTencent.shareToQQ(this, params, qZoneShareListener);
	}
	
	private void shareToQzone() {
		Bundle bundle = new Bundle();	
		bundle.putInt("req_type", 1);
		bundle.putString("title", unifiedShareTitle);
		bundle.putString("summary", unifiedShareDescription);
		bundle.putString("targetUrl", unifiedShareUrl);
		bundle.putString("imageUrl", unifiedShareIconUrl);	
		ArrayList<String> imageUrls = new ArrayList<String>(); 
		imageUrls.add(unifiedShareIconUrl);
		// Bundle keys are unique, so this list replaces the imageUrl string put above. Qzone
		// receives the icon as a one-item list, and that item is null if no icon URL was set.
		bundle.putStringArrayList("imageUrl",imageUrls);
		mTencent.shareToQzone(this, bundle, qZoneShareListener);
	}

	 /**
	  * Shared by both QQ paths. An error shows a toast but keeps the sheet open, while success or
	  * cancel shows a toast and finishes the activity.
	  */
	 IUiListener qZoneShareListener = new IUiListener() {
	        @Override
	        public void onError(UiError e) {

	        	Logger.t(Tag).i("onError:" + "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);

	        	Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();

	        	LogUtils.logi(Tag, "onError");
	        }

	        @Override
	        public void onCancel() {
	        	Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();

	        	LogUtils.logi(Tag, "onCancel");
	        	ShareActivity.this.finish();
	        }

	        @Override
	        public void onComplete(Object arg0) {
	        	Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();

	        	LogUtils.logi(Tag, "onComplete");
	        	ShareActivity.this.finish();
	        }
	    };

	    /**
	     * Turns sates into text and finishes only for 0 or 1; for example, 2 is logged and the
	     * activity stays open.
	     */
	    public void notifaiShere(int sates){
	    	Logger.t(Tag).i("sates----"+sates);
			String s = String.valueOf(sates);
			if(s.equals("0")||s.equals("1")){
				finish();
			}
		}
}
