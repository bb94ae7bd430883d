/*
 * Receives WeChat SDK callbacks after a share: onCreate passes the launching Intent to the SDK,
 * which reports the outcome through onResp with a result code. Each handled outcome shows a toast,
 * finishes this activity, and reports 0 for success or 1 otherwise to whichever share activities
 * are held in their static fields. A successful ad share also notifies the server on a background
 * thread.
 */
package com.dalsanex.tongren.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.activity.LkShareActivity;
import com.dalsanex.tongren.activity.ShareActivity;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;
import com.dalsanex.tongren.utils.SpUtils;
import com.dalsanex.tsm.util.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	private TextView title;

	private EditText shereTitle;

	private EditText shereContent;

	private Button sureShere;

	private ImageView close;

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty, so requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("WXEntryActivity-----", "" + resp.errCode);
		// Only the four handled codes finish the activity; any other code leaves it open with
		// nothing shown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			shareCallback();
			Log.i("WXEntryActivity", "微信分享回调了");
			Toast.makeText(getApplicationContext(),"分享成功 ", Toast.LENGTH_SHORT).show();
			// 正常返回
			finish();
			// finish() only schedules closing, so the notifications below still run; success and
			// cancel notify both ShareActivity and LkShareActivity.
			if (ShareActivity.shareActivity!=null){
				ShareActivity.shareActivity.notifaiShere(0);
			}
			if (LkShareActivity.lkShareActivity!=null){
				LkShareActivity.lkShareActivity.notifaiShere(0);
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消分享了
			Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT)
					.show();
			finish();
			if (ShareActivity.shareActivity!=null){
				ShareActivity.shareActivity.notifaiShere(1);
			}
			if (LkShareActivity.lkShareActivity!=null){
				LkShareActivity.lkShareActivity.notifaiShere(1);
			}
			break;

		// These two failure codes notify only LkShareActivity, and ShareActivity is not told.
		case -6:
			// 分享失败
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT)
					.show();
			finish();
			if (LkShareActivity.lkShareActivity!=null){
				LkShareActivity.lkShareActivity.notifaiShere(1);
			}
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 分享拒绝
			Toast.makeText(getApplicationContext(), "分享拒绝", Toast.LENGTH_SHORT)
					.show();
			finish();
			if (LkShareActivity.lkShareActivity!=null){
				LkShareActivity.lkShareActivity.notifaiShere(1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads shareWay from shared preferences with an empty default; only the value adShare
	 * triggers the request, and the response is only logged, so a failed request changes nothing
	 * the user sees.
	 */
	private void shareCallback(){

		if (StringUtils.equeal(SpUtils.getInstance().getString(getApplication(),"shareWay",""),"adShare")){
			// 广告分享时通知服务端
			new Thread(new Runnable() {
				@Override
				public void run() {
					ContextUtil.getInstance();
					String url = "http://www.pay.example/gymf/shareService/doShare?username="+ContextUtil.getUserId_2();
					String respons = HttpsPostHandler.sendGet(url);
					Log.i("WXEntryActivity","respons:"+respons);
				}
			}).start();
		}
	}
}
