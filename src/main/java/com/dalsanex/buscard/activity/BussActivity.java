/*
 * Drives the bus-card recharge screen around NFC taps. A tap on an IC or union card either reads
 * the card and sends its data to a server, moving on to amount selection when the reply succeeds,
 * or, when saved flags say a write is pending, hands the tag to the card's execCmd together with
 * the handler. The flags live in SpUtils preferences selected by userId (getisRecharge, initTag,
 * getisRes, getisDia, getisPai, dateEx), so they carry over between launches and decide both the
 * fragment onCreate adds and the path onNewIntent takes. The server call runs on a worker thread
 * and reports back through handler message codes, which show toasts, dismiss the progress dialog
 * or start the next activity. onResume registers foreground dispatch so later taps reach
 * onNewIntent, and it clears the flags once the saved date is no longer today.
 */
package com.dalsanex.buscard.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;
import com.dalsanex.buscard.fragment.MainFragment;
import com.dalsanex.buscard.fragment.WriteCardFragment;
import com.dalsanex.buscard.net.HttpRequest;
import com.dalsanex.buscard.nfc.CardType;
import com.dalsanex.buscard.nfc.NfcCard;
import com.dalsanex.buscard.nfc.NfcFactory;
import com.dalsanex.buscard.nfc.NfcM1;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.DataConvert;
import com.dalsanex.buscard.utlis.MttsUtils;
import com.dalsanex.buscard.utlis.ProtoUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.StepConfig;
import com.dalsanex.buscard.utlis.TimeUtil;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.IsNetWork;
import com.dalsanex.tsm.util.IsNull;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BussActivity extends BsBaseActivity {

	/**
	 * The card fields from cardId to cardTypeNum are filled by resolveIntent from one card read
	 * and then serialized by jsonStr. Each tap overwrites them.
	 */
	private String cardId;
	private String cardType;
	private String srcBal;
	private String exDate;
	/**
	 * Starts empty and is replaced by a fixed value on every successful read.
	 */
	private String posId = "";
	private String cardTypeNum;
	/**
	 * Holds the latest network check; it is reassigned right before each use.
	 */
	private boolean flg = false;
	private String userId = "";		 // 手机号码 
	private String imeiId = "";      // IMEI 号
	/**
	 * Created only when a tap starts a read or a write. Most handler cases call dia.dismiss()
	 * directly, so they rely on a tap having created it first.
	 */
	private CustomProgress dia;
	private View layout_2;
	ContextUtil ic;
	
	/**
	 * Written by the worker thread in resolveIntent just before it sends message 3000; case 3000
	 * is the only reader.
	 */
	private String RecDate = "";
	public static BussActivity mContext;
	/**
	 * A saved value of 2 in getisRecharge makes initFragment finish the activity and routes every
	 * later tap to WriteExceptionActivity.
	 */
	private int isRecharge = 1;
	private boolean isRes = false;
	private boolean isPai = false;
	private boolean isDia = false;
	/**
	 * If this is empty, onCreate replaces it with "gypt0001" before it goes into the request JSON.
	 */
	private String appId = Utils.AppId;

	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private String url = "";
	private String Tag = "BussActivity";

	public static Context context = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the UI work below runs there. Codes 3000 and 3001 come from the read
	 * thread in resolveIntent, and the handler is also passed to execCmd in resolveIntentB.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1001:  //写卡异常
			startActivity(new Intent(getApplicationContext(),WriteExceptionActivity.class));
			SpUtils.getInstance().save("getidDiaTwo", false);
			finish();
				break;
				
			case 1002:  //写卡成功
				SpUtils.getInstance().save("getisPai", false);
				startActivity(new Intent(getApplicationContext(),WriteCardSuccessActivity.class));
				SpUtils.getInstance().save("getisDiaTwo", false);
				// Resets getisFiveError to 1 after a successful write, the same value both buttons
				// of case 1006 store.
				SpUtils.getInstance().save("getisFiveError", 1);  //多次写卡失败标志
				finish();
				break;
			case 1003:  //写卡失败
				ToastUtils.showToast(getApplicationContext(), 1, "暂时无法充值此卡!！");
				dia.dismiss();
				break;
				
			case 1004:  //读卡失败
				ToastUtils.showToast(getApplicationContext(), 1, "读卡失败，请重新拍卡！");
				dia.dismiss();
				break;
				
			case 1005:  //连接超时
				ToastUtils.showToast(getApplicationContext(), 1, "连接超时！请稍后重试！");
				dia.dismiss();
				break;
				
			case 1006:  //多次写卡失败，询问是否退款
				new AlertDialog.Builder(BussActivity.this).setTitle("公交卡充值").setMessage("是否进行退款？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SpUtils.getInstance().save("getisFiveError", 1);  //多次写卡失败标志
						dia.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getApplicationContext(),RefundActivity.class));
						finish();
						SpUtils.getInstance().save("getisFiveError", 1);  //多次写卡失败标志
						// With getisRecharge at 2, both initFragment and onNewIntent turn away
						// from normal reading on the next launch or tap.
						SpUtils.getInstance().save("getisRecharge", 2);  //置为2，再次拍卡时进入写卡异常界面
						}
				}).show();
				break;
				
			// Because there is no break, execution runs into case 1007 after finish(): the re-tap
			// toast is shown and dia is dismissed as well.
			case 1008:  //跳转到充值确认界面，随后继续执行1007的提示
				startActivity(new Intent(getApplicationContext(),IsRechargeActivity.class));
				finish();
				
			case 1007:  //提示重新拍卡
				ToastUtils.showToast(getApplicationContext(), 1, "请重新拍卡！");
				dia.dismiss();
				break;
				
			case 1009:               //网络错误
				ToastUtils.showToast(getApplicationContext(), 1, "网络错误，请重试");
				dia.dismiss();
				break;
				
			case 2000:               //订单号过期
				ToastUtils.showToast(getApplicationContext(), 1, "订单号过期，重新验卡");
				dia.dismiss();
				break;
			case 2001: 
				ToastUtils.showToast(getApplicationContext(), 1, "卡信息不存在");
				dia.dismiss();
				break;
				
			case 2002: 
				ToastUtils.showToast(getApplicationContext(), 1, "此支付信息已充值成功");
				dia.dismiss();
				break;
				
			case 2003:          //卡片或网络问题
				ToastUtils.showToast(getApplicationContext(), 1, "由于卡片或网络的问题，请明天通过APP充值或到公交网点充值!");
				dia.dismiss();
				break;
				
			case 2004:          //卡状态异常
				ToastUtils.showToast(getApplicationContext(), 1, "卡状态错误，请联系客服");
				dia.dismiss();
				break;
			case 2005:              //充值超过最大限额     
				ToastUtils.showToast(getApplicationContext(), 1, "充值超过最大限额，请退款");
				dia.dismiss();
				break;
				
			case 2006:              //连接失败
				ToastUtils.showToast(getApplicationContext(), 1, "连接失败，请重试");
				dia.dismiss();
				break;
				
			case 2007:				//卡存在未完成订单
				ToastUtils.showToast(getApplicationContext(), 1, "您的卡片有未完成的交易，请完成原交易后再试");
				MttsUtils.startSpeech(getApplication(),"您的卡片有未完成的交易，请完成原交易后再试");
				dia.dismiss();
				break;
			
			case 2008:
				ToastUtils.showToast(getApplicationContext(), 1, "此卡以挂失，无法进行充值!");
				dia.dismiss();
				break;
				
				
			case 3000: // 接收到服务器返回的数据
				dia.dismiss();
				// These sentinel strings are compared against the decrypted reply. Raw transport
				// errors never get here, because the read thread maps them to 3001 first.
				if (RecDate.equals("error_connection")) {
					Toast.makeText(getApplicationContext(), "连接错误", Toast.LENGTH_SHORT).show();
				}else if (RecDate.equals("out_time")) {
					Toast.makeText(getApplicationContext(), "连接超时", Toast.LENGTH_SHORT).show();
				}else{
					JSONObject object;
					try {
						object = new JSONObject(RecDate);
						
						Logger.t(Tag).i("object" + object);
						// This is a substring test on the whole JSON text, not a key lookup. A
						// reply such as {"success":"true","msg":"X"} saves X as orderId and opens
						// SelectAmountActivity. Any other success value shows msg as a toast. A
						// reply that lacks the text "success" only dismisses the dialog.
						if (object.toString().contains("success")) {
							String lgj = object.getString("success");
							if (lgj.equals("true")) {
								String mssg = object.getString("msg");
								Logger.t(Tag).i("mssg" ,  mssg);
								SpUtils.getInstance().save("orderId", mssg);
								startActivity(new Intent(BussActivity.this ,SelectAmountActivity.class));
								finish();
							
							}else {
								String messg = object.getString("msg");
								ToastUtils.showToast(getApplicationContext(), 1, messg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 3001:
				dia.dismiss();
				Toast.makeText(getApplicationContext(), "连接错误", Toast.LENGTH_SHORT).show();
				dia.dismiss();
				break;
				
			case 3002:  //dia取消
				dia.dismiss();
				break;
		    default:
			break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextUtil.getInstance().addActivity(this); // 调用Acrivity管理类
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buss);
		Logger.t(Tag).i("oncreate,加载页面");
		mContext = this;
		ContextUtil.getInstance();
		userId = ContextUtil.getUserId_2();
		Logger.t(Tag).i("userid :"+userId);
		SpUtils.getInstance(userId);
		// The default 7 means a missing key never redirects. finish() does not return early, so
		// initFragment and the NFC setup below still run after the redirect.
		int isWirte = SpUtils.getInstance().getInt("isWirte", 7);
		if (isWirte == 0) {
			startActivity(new Intent(getApplicationContext(),IsRechargeActivity.class));
			finish();
		}
		
		initFragment();
		
		StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		context = getApplicationContext();
		// No NFC hardware: the dialog's only button finishes the activity. A disabled adapter only
		// shows a toast, and neither branch skips the onResume dispatch setup.
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mAdapter == null) {
			new AlertDialog.Builder(this)
			.setTitle("公交卡充值")
			.setMessage("您的手机暂时不支持nfc无法使用此应用")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		}else if (!mAdapter.isEnabled()) {
			ToastUtils.showToast(getApplicationContext(), 1, "nfc功能没有开启！");
		} else {
			Logger.t(Tag).i("appId"+appId);
			if (IsNull.isNull(appId)) {
				appId = "gypt0001";
				Logger.t(Tag).i("appid"+appId);
			}
			// When getisPai is false, the launching intent is handled as a tap, so an activity
			// started by tag discovery reads that tag at once. Case 1002 sets getisPai back to
			// false.
			isPai = SpUtils.getInstance().getBoolean("getisPai", false);
			Logger.t(Tag).i("isPai"+isPai);
			if (!isPai) {
				onNewIntent(getIntent());
			}
			flg = IsNetWork.isNetworkConnected(getApplicationContext());
			Logger.t(Tag).i("IsNetWork flg" + flg);
			if (!flg) {
				ToastUtils.showToast(getApplicationContext(), 1, "网络连接没有开启");
			}
			// A non-empty userId is copied into the private "abc" preferences under phoneNum. An
			// empty one ends the activity, because every SpUtils lookup here is selected by it.
			if (userId != null && !userId.isEmpty()) {
				Logger.t(Tag).i("userId" + userId);
				SharedPreferences sp = mContext.getSharedPreferences("abc", Context.MODE_PRIVATE);
				SharedPreferences.Editor localEditor = sp.edit();
				localEditor.putString("phoneNum", userId);
				Logger.t(Tag).i("将userId保存起来" + " 以abc为flag的Sp保存 ");

				localEditor.commit();
			} else {
				Logger.t(Tag).e("userId is null");
				ToastUtils.showToast(getApplicationContext(), 1, "获取手机号失败请您重新登陆！");
				finish();
			}
			ic = new ContextUtil();
		}
	}

	/**
	 * The order of checks matters: initTag wins over getisRes. Only when both are false is
	 * MainFragment added; otherwise WriteCardFragment is added. finish() for getisRecharge 2 does
	 * not stop the fragment transaction that follows.
	 */
	public void initFragment() {
		SpUtils.getInstance(userId);
		isRecharge = SpUtils.getInstance().getInt("getisRecharge", 1);
		Logger.t(Tag).i("isRecharge"+isRecharge);
		if (isRecharge == 2) {
			finish();
		}
		boolean initTag = SpUtils.getInstance().getBoolean("initTag", false);
		Logger.t(Tag).i("initTag:" + initTag);
		if (initTag) {
			Logger.t(Tag).i("跳转到写卡界面");
			getFragmentManager().beginTransaction().add(R.id.container, new WriteCardFragment()).commit();
			// The voice prompt plays only on the initTag path, not when getisRes alone selects the
			// write fragment.
			MttsUtils.startSpeech(getApplication(), "请把公交卡拿开重新拍卡，在写卡过程中，请勿将卡片离开");
		} else {
			isRes = SpUtils.getInstance().getBoolean("getisRes", false);
			Logger.t(Tag).i("isRes:" + isRes);
			if (!isRes) {
				Logger.t(Tag).i("进入到主界面");
				getFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
			} else {
				Logger.t(Tag).i("跳转到写卡界面");
				getFragmentManager().beginTransaction().add(R.id.container, new WriteCardFragment()).commit();
			}
		}
	}

	@Override
	public void onResume() {
		ContextUtil.getInstance();
		userId = ContextUtil.getUserId_2();

		SpUtils.getInstance(userId);
		
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	    // A null or empty device ID is only logged, and any earlier saved imeiId is kept. jsonStr
	    // sends the field value, which may be null.
	    imeiId = mTm.getDeviceId();
	    Logger.t(Tag).i("imeiid:" + imeiId);
	    if (imeiId == null || imeiId.isEmpty()) {
			Logger.t(Tag).i("imei号为空");
		}else {
			SpUtils.getInstance().save("imeiId", imeiId);
		}
		try {
			// dateEx is cleared here but not set in this class. If it holds a date different from
			// today, the pending-write flags and the saved payId and orderId are dropped,
			// getisRecharge becomes 0 and the activity closes. An empty dateEx skips the check.
			String date = TimeUtil.getCurrentDate();
			String dateEx = SpUtils.getInstance().getString("dateEx", "");
			Logger.t(Tag).i("重新进来的时间"+date);
			Logger.t(Tag).i("提取存储的时间"+dateEx);
			if (!dateEx.isEmpty()) {
				if (!date.equals(dateEx)) {
					SpUtils.getInstance().save("getisRes", false);  
					SpUtils.getInstance().save("getisRecharge", 0);
					SpUtils.getInstance().remove("initTag");
					SpUtils.getInstance().remove("dateEx");
					ToastUtils.showToast(getApplicationContext(), 1, "您的操作超过一天，如需退款请联系客服");
					SpUtils.getInstance().remove("payId");
					SpUtils.getInstance().remove("orderId");
					finish();
				}
			}
		} catch (IOException e) {
			Logger.t(Tag).i("error"+ e.toString());
		}
		// FLAG_ACTIVITY_SINGLE_TOP makes later taps come back to this same instance through
		// onNewIntent instead of creating a new activity.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			// A malformed MIME type is turned into a RuntimeException, so a failure here would
			// crash onResume instead of leaving dispatch half set up.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			Logger.t(Tag).i("error"+ e.toString());
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { ndef, };
		// Only tags that expose NfcA match the tech list, so other tag technologies are not
		// dispatched here.
		mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
		if (mAdapter != null) {
			// Registered only when an adapter exists, matching the null case shown as a dialog in
			// onCreate.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
					mTechLists);
		}

		super.onResume();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Logger.t(Tag).i("BussActivity onNewIntent");
		SpUtils.getInstance(userId);
		isRecharge = SpUtils.getInstance().getInt("getisRecharge", 1);
		// getisRecharge 2 takes priority over every other flag: no card is read and
		// WriteExceptionActivity opens.
		if (isRecharge == 2) {
			Logger.t(Tag).i("isRecharge 为2,有绑卡异常");
			finish();
			Logger.t(Tag).i("进入到写卡异常界面");
			startActivity(new Intent(mContext, WriteExceptionActivity.class));
		} else {
			isDia = SpUtils.getInstance().getBoolean("getisDia", false);
			// A leftover dialog from an earlier tap is dismissed before a new one is created. The
			// flag is written back as true, unchanged.
			if (isDia) {  //判断dialog是否显示
				if (dia != null) {
					if (dia.isShowing()) {
					dia.dismiss();
					}
				}
				SpUtils.getInstance().save("getisDia", true);
			}
			flg = IsNetWork.isNetworkConnected(getApplicationContext());
			if (!flg) {
				ToastUtils.showToast(getApplicationContext(), 1, "无网络连接");
			} else {
				boolean initTag = SpUtils.getInstance().getBoolean("initTag", false);
				Logger.t(Tag).i("initTag : " + initTag);

				// initTag or getisRes sends the tap to the write path. Only when both are false is
				// the card read, and any exception from the read is printed and swallowed.
				if (initTag) {
					resolveIntentB(intent);
				} else {
					isRes = SpUtils.getInstance().getBoolean("getisRes", false);
					Logger.t(Tag).i("isRes : " + isRes);
					if (isRes == false) {
						try {
							resolveIntent(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						resolveIntentB(intent);
					}
				}
			}
		}
	}

	/**
	 * 得到请求接口的JSON字符串
	 */
	private String jsonStr() {
		// Every field goes into one JSON object that the read thread encrypts and posts. exDate
		// passes through DataConvert.dataCont, and uid, cardKind, publicInfo and recognitionInfo
		// come from static Utils fields. A JSONException is logged and the partly filled object is
		// still returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cardId", this.cardId);
			jsonObject.put("cardType", this.cardType);
			jsonObject.put("srcBal", this.srcBal);

			DataConvert dataConvert = new DataConvert();
			String expDate = dataConvert.dataCont(this.exDate);
			jsonObject.put("expDate", expDate);
			jsonObject.put("posId", this.posId);
			jsonObject.put("cardTypeNum", this.cardTypeNum);
			jsonObject.put("userId", this.userId);
			jsonObject.put("imeiId", this.imeiId);
			jsonObject.put("appId", this.appId);
			String uid = Utils.uid;
			jsonObject.put("uid", uid);
			jsonObject.put("cardKind", Utils.cardFlag);
			jsonObject.put("publicInfo", Utils.publicInfo);
			jsonObject.put("recognitionInfo", Utils.recognitionInfo);
			String cardRand = "00000000";
			jsonObject.put("cardRand", cardRand);
		} catch (JSONException error) {
			Logger.t(Tag).e("error"+ error.toString());
		}
		return jsonObject.toString();

	}

	/**
	 * 读卡方法（无写卡）
	 */
	
	private void resolveIntent(Intent intent) throws Exception {
		Logger.t(Tag).i("进行读卡");
		if (intent == null) {
			Logger.t(Tag).e("resolveIntent, intent == null.");
		} else {
			String action = intent.getAction();
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				Tag tagFromIntent = (Tag) intent
						.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				NfcFactory fac = NfcFactory.getInstance();
				CardType detectedType =fac.getCardType(tagFromIntent);
				Logger.t(Tag).i("CardType a   "+detectedType.toString());
				// Only IC and union cards are read; M1 cards get a refusal, and any other type is
				// only logged.
				if (detectedType == CardType.IC_CARD || detectedType == CardType.UNION_CARD) {
					Logger.t(Tag).i("cardType, THIS CARDTYPE IS IC");
					NfcCard ic = fac.getCard();
					// A null card from the factory means the tag was not held long enough. The
					// user is told to keep the card in place, and no dialog is shown.
					if (ic == null) {
						Logger.t(Tag).i("card is null");
						ToastUtils.showToast(getApplicationContext(), 1,"拍卡失败，请不要把卡片移开！");
					}else{
						Card cardd = ic.getCardInfo(tagFromIntent);
						if (cardd != null) {
							Logger.t(Tag).i("cardd" + cardd.toString());
							cardId = cardd.getCardId();
							cardType = cardd.getCardType();
							// An empty card type is sent as "NEWIC".
							if (cardType.equals("")) {
								cardType = "NEWIC";
							}
							
							srcBal = cardd.getAmount();
							exDate = cardd.getExpCard();
							// An empty or null expiry is replaced with a fixed date string, so it
							// always passes the null check below.
							if (IsNull.isNull(exDate)) {
								exDate = "20661230";
							}
							cardTypeNum = cardd.getCardTypeNum();
							String station = cardd.getStation();
							posId = "995006295236";
							Logger.t(Tag).i("截取imei号"+posId);
							Logger.t(Tag).i("卡号是:" + cardId + " "+ "卡类型是:" + cardType + " "+"余额是:" + srcBal + " " +"有效期是:" + exDate + " " + "城市是:"+station +"posId是:" + posId);
							
							boolean idIs = cardId != null;
							boolean typeIs = cardType != null;
							boolean balIs = srcBal != null;
							boolean dateIs = exDate != null;
							boolean stationIs = station != null;
							// The non-short-circuit & still needs all five values to be non-null.
							// cardTypeNum is not checked but is saved along with them for later
							// screens.
							boolean dataflag = stationIs & idIs & typeIs & balIs & dateIs;
							if (dataflag) {

								SpUtils.getInstance().save("cardId", cardId);
								SpUtils.getInstance().save("cardType", cardType);
								SpUtils.getInstance().save("srcBal", srcBal);
								SpUtils.getInstance().save("exDate", exDate);
								SpUtils.getInstance().save("station", station);
								SpUtils.getInstance().save("posId", posId);
								SpUtils.getInstance().save("cardTypeNum", cardTypeNum);
								SpUtils.getInstance().save("abcd","1");
							
							} else {
								ToastUtils.showToast(mContext,1, "拍卡错误，请重新拍卡！");
								return;
							}
							flg = IsNetWork.isNetworkConnected(this.getApplicationContext());
							if (!flg) {
								ToastUtils.showToast(mContext, 1, "无网络连接");
							}else{
								Logger.t(Tag).i("开启dialog");
								LayoutInflater inflater = getLayoutInflater();
								layout_2 = inflater.inflate(R.layout.alert_view,  (ViewGroup) findViewById(R.id.rl_lyout));
								// The dialog cannot be cancelled by the user; it closes only
								// through dismiss calls in this class, mostly from the handler.
								dia =  CustomProgress.showHasTitle(this, "公交卡充值", "", true, null);
								dia.setCanceledOnTouchOutside(false);  //点击空白处不能取消
								dia.setCancelable(false);
								
								SpUtils.getInstance().save("getisDia", true);
								
								if (userId.isEmpty()) {
									dia.dismiss();
									ToastUtils.showToast(getApplicationContext(), 1, "获取设备信息出错，请退出重新进入！");
								}else{
									new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// The encrypted request is encoded as GBK bytes and
											// decoded as UTF-8. For ASCII-only cipher text this
											// leaves the string unchanged.
											String resultForBack = ProtoUtil.setCipher(jsonStr().toString());

											String resultForBack1 = new String(
													resultForBack.getBytes("GBK"), "UTF-8");
										
											String busCity = StepConfig.getInstance().getBusCity();
											Logger.t(Tag).i("busCity" + busCity);
											// StepConfig's busCity selects which of the two
											// endpoints receives validateCard.do.
											if ("isDuYun".equals(busCity)) {
												url = "http://pay.example:65090/duyunBusCard/business/BC/busCardInfo/validateCard.do";
											
											}else{
												url = "http://pay.example:65090/cityBusCard/business/BC/busCardInfo/validateCard.do";
											
											}
											Logger.t(Tag).i("request url :"+url);
											String data = HttpRequest.httpSends(url, resultForBack1, getApplicationContext());
											Logger.t(Tag).i("收到的数据:" + data);
											
											// Transport sentinels become 3001. Any other reply is
											// decrypted into RecDate before 3000 is sent, so the
											// handler reads the finished value. A null reply
											// throws on equals and also ends in 3001 through the
											// catch.
											if (data.equals("error_connection") ||data.equals("out_time")||data.equals("error_io")) {
												handler.sendEmptyMessage(3001);
											}else{
												RecDate = ProtoUtil.getDecipher(data);
												Logger.t(Tag).i("解析后的数据:" + RecDate);
												handler.sendEmptyMessage(3000);
											}
										}catch (Exception e) {
											handler.sendEmptyMessage(3001);
											Logger.t(Tag).e("error"+ e.toString());
										}
									}

								}).start();
								}
							}							
						}
					}
				} else if (detectedType ==  CardType.M1_CARD) {
					Logger.t(Tag).i("cardType, THIS CARDTYPE IS M1");
					NfcM1 m1 = new NfcM1();
					ToastUtils.showToast(getApplicationContext(), 1,"暂不支持此类型卡片，请到公交网点进行充值！");
					// m1 is always non-null here, so both toasts are always shown.
					if ( m1 != null) {
						ToastUtils.showToast(getApplicationContext(), 1, "请重新拍卡");
					}
				} else {
					Logger.t(Tag).i("cardType, 无法识别卡片类型");
				}
			}
		}
	}
	
	private boolean isDiaTwo = false;
	/**
	 * getisDiaTwo is cleared on entry and set to true only once the write dialog is shown; cases
	 * 1001 and 1002 clear it again afterwards.
	 */
	private void resolveIntentB(Intent intent) {
		Logger.t(Tag).i("resolveIntentB, 进入写卡方法");
		isDiaTwo = SpUtils.getInstance().getBoolean("getisDiaTwo", false);
		if (isDiaTwo) {
			SpUtils.getInstance().save("getisDiaTwo",false);
		}
		if (intent == null) {
			Logger.t(Tag).e("resolveIntentB, intent == null.");
		} else {
			String action = intent.getAction();
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				Tag tagFromIntent = (Tag) intent .getParcelableExtra(NfcAdapter.EXTRA_TAG);
				NfcFactory fac = NfcFactory.getInstance();
				CardType cardType = fac.getCardType(tagFromIntent);
				if (cardType == CardType.IC_CARD || cardType == CardType.UNION_CARD) {
					LayoutInflater inflater = getLayoutInflater();
					layout_2 = inflater.inflate(R.layout.alert_view,  (ViewGroup) findViewById(R.id.rl_lyout));
					dia =  CustomProgress.showHasTitle(this, "公交卡充值", "", true, null);
					dia.setCanceledOnTouchOutside(false);
					dia.setCancelable(false);
					SpUtils.getInstance().save("getisDiaTwo",true);
					
					Logger.t(Tag).i("cardType, THIS CARDTYPE IS IC");
						NfcCard ic = fac.getCard();
						// The null Cmd, the tag and the handler go to the card's execCmd. The
						// returned Boolean is unboxed and discarded, and booleanValue() throws if
						// it is null. Only handler messages dismiss the dialog opened above.
						ic.execCmd((Cmd) null, tagFromIntent, handler).booleanValue();
				} else if (cardType ==  CardType.M1_CARD) {
					Logger.t(Tag).i("cardType, THIS CARDTYPE IS M1");
					// For M1 cards on the write path an NfcM1 is created and discarded, with no
					// dialog and no message to the user.
					new NfcM1();
				} else {
					Logger.t(Tag).i("cardType,无法识别卡片类型");
				}
			}
		}
	}

	

}
