/*
 * Runs a checkout screen. It builds an order from the launch intent, which holds either a
 * serialized OderInfo or an "&"-separated string of 8 or 13 fields, then shows the payment
 * channels and coupons fetched from the server and drives the channel the user taps. A tap first
 * registers the order through budgetOder on a worker thread; the reply (message 45) replaces Oder
 * with the server's order number, and paySelect and selectPay then start that channel's flow:
 * another screen, a helper class, or an SMS-code request whose code is later passed to surePay.
 * Network calls made here run on new threads and report back as numbered messages to handler
 * (server replies) or mHandler (helper classes and the hint dialog). Both handlers share mutable
 * fields such as netData, Price, stateCode and isPay. Most finished flows pass through message 23,
 * which queries the order status, and message 24, which returns stateCode, serialNo, msg and the
 * order number through setResult and closes the screen.
 */
package com.melnevo.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bestpay.app.PaymentTask;
import com.prineno.tsm.fw.common.util.Base64;
import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.adapter.listviewAdapter;
import com.melnevo.android.couponutils.ClientSigncodeUtil;
import com.melnevo.android.couponutils.MD5Util;
import com.melnevo.android.entity.Card;
import com.melnevo.android.entity.Coupon;
import com.melnevo.android.entity.OderInfo;
import com.melnevo.android.paytype.GZTAlipay;
import com.melnevo.android.paytype.GZTWeixin;
import com.melnevo.android.paytype.GZTYkPay;
import com.melnevo.android.paytype.GZTYlian;
import com.melnevo.android.paytype.PayUtlis;
import com.melnevo.android.paytype.YZPpay;
import com.melnevo.android.paytype.ZLpay;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.Constants;
import com.melnevo.android.utils.CouponDialog;
import com.melnevo.android.utils.DJSDialog;
import com.melnevo.android.utils.DJSDialogCallback;
import com.melnevo.android.utils.DialogCallback;
import com.melnevo.android.utils.HintDialog;
import com.melnevo.android.utils.HttpRequest;
import com.melnevo.android.utils.ListViewCallback;
import com.melnevo.android.utils.PayCallback;
import com.melnevo.android.utils.PayResult;
import com.melnevo.android.utils.ProgressDialogView;
import com.melnevo.android.utils.UnifiedDialog;
import com.melnevo.android.utils.Util;
import com.dalsanex.tsm.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：支付下单、选择支付类型入口
 */
public class GZTPayActivity extends BaseActivity implements IWXAPIEventHandler, PayCallback {
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy; cancelPay skips
	 * its confirmation when this is null, and several methods use it as the Context for toasts and
	 * helpers.
	 */
	public static GZTPayActivity activity;
	private listviewAdapter adapter;
	GridView gridView;
	/**
	 * Channels shown in the grid, rebuilt by message 27; grid positions index straight into it, so
	 * it must stay in the adapter's order.
	 */
	private ArrayList<Card> cardArrayList;
	private OderInfo oderInfo;

	/**
	 * Account or card number used by the SMS, bind-card, card-tap and GYCCBPAY requests; message
	 * 37 fills it with the first cardId of the bound-card list.
	 */
	protected String bankCode = "";
	protected String bankName = "";
	protected String userId = "";
	/**
	 * Amount still to pay, in yuan, as text. It starts from the order price and is rewritten by
	 * the points checkbox and by useYhj, and requests convert it to cents with
	 * Math.round(Float.parseFloat(Price) * 100).
	 */
	protected String Price = "";
	/**
	 * Order number; message 45 replaces it with the number the server assigns, and the status
	 * query, refund and result intent all use that replaced value.
	 */
	protected String Oder = "";
	protected String Track2Data = "";
	protected String AdditionalData55 = "";
	protected String CardSerialNumber = "";
	/**
	 * Channel id parsed from the tapped Card's type; budgetOder sends payType - 1 as payChannel,
	 * onResume shows the hint dialog for 4 and 5, and cancel paths reset it to 0 so the hint is
	 * hidden.
	 */
	protected int payType = 0;
	/**
	 * Channel code of the tapped grid item, such as ALIPAY or POINTPAY, which paySelect maps onto
	 * selectPay.
	 */
	private String strPay;
	TextView C_price;// 需付款
	private String TAG = "GZTPayActivity------";
	private String str;
	private String message;
	private String strEncryption;// 加密后的请求数据
	/**
	 * Raw body of the latest network reply, written by worker threads and read by the handler
	 * cases; a purely numeric body is treated as a server error code.
	 */
	private String netData;// 返回的数据
	private String[] values = null;
	/**
	 * Payment serial number from a successful reply, returned to the caller as the serialNo extra.
	 */
	private String serialNo = "";
	private String strScore;
	/**
	 * True when the stored points cover the whole price, with points counted in cents; it lists
	 * POINTPAY in the grid and hides the partial-points checkbox.
	 */
	private boolean scorePay;
	/**
	 * Code returned as the return extra by message 24; the code assigns "2" on payment, "3" on
	 * cancel, "5" after a parse error, and also "1", "0" and "-1", and message 24 maps anything
	 * but "2" to "0" or "-1".
	 */
	private String stateCode;
	private static PaymentTask mPaymentTask;
	private IWXAPI api;
	private Coupon cous;
	/**
	 * Pay request filled by startWXpay and sent by sendPayReq.
	 */
	PayReq req;
	StringBuffer sb;
	Map<String, String> resultunifiedorder;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private final String mMode = "00";
	private String PARTNER_KEY = "YOUR_PARTNER_KEY";
	private DJSDialog jdsDialog;
	/**
	 * When "1", message 23 shows the countdown dialog instead of querying; its backSelect callback
	 * clears it so the next pass runs the real query.
	 */
	private String isSelect;
	/**
	 * Counts consecutive status queries; getOderInfo and getOderInfo1 increment it and stop once
	 * it exceeds selectNumber.
	 */
	private int temp;
	/**
	 * Delay in milliseconds before a retried status query, used by getOderInfo and message 25.
	 */
	private int selectTime = 3000;
	private int selectNumber = 3;
	/**
	 * Last status-query result: the results array as text, or "false"; returned to the caller as
	 * the oderInfo extra.
	 */
	private String resStr;
	/**
	 * Holds the msg field of the SMS-send reply, which surePay sends back as txSNBinding or
	 * paymentNo; on failure it holds the error text that is shown.
	 */
	private String oderId;
	/**
	 * Set once a channel reports payment; message 24 then returns "0" instead of "-1" when the
	 * final state is not "2".
	 */
	private boolean isPay;
	/**
	 * Contents of the user's .hce file; when empty, message 27 leaves GYTRANSITCLOUDPAY out of the
	 * grid.
	 */
	private String yunkPay;

	/**
	 * Promotion fields copied from a 13-field order by message 42; discountId is compared with
	 * coupon ids there and sent as the promotion id by budgetOder.
	 */
	private String discountAmount;
	private String payAmount;
	private String rateForcecpay;
	private String discountName;
	private String discountId;
	/**
	 * Raw coupon-list reply written by getYhjList and parsed by message 42.
	 */
	private String youhData;
	private ArrayList<Coupon> couponList;
	private TextView yhjSelect;

	/**
	 * Points read from the login_config preference "score"; stays 0 when the preference is absent.
	 */
	private int scoreNum;// 当前可用积分
	private String scoreExplain = "贵州通积分支付";
	/**
	 * scoreExplain, scoreIdentification and scoreTradeType go into every points request; refund()
	 * switches them to the return form with a "+" sign.
	 */
	private String scoreIdentification = "-";// 积分增减符号
	private String scoreTradeType = "0";// 积分退还：“0”
	private String bodyStr = "贵州通";
	public String selectPay = "";// 支付类型selectPay
	private TextView B_price;// 顶部支付金额
	/**
	 * True only after refund() starts a points return; message 30 then stores scoreNum back and
	 * finishes instead of opening the password screen.
	 */
	private boolean addScore;// 积分兑换添加使用
	/**
	 * Order number for points requests, kept apart from Oder so refund() can prefix it with "T".
	 */
	private String scoreOderid;
	/**
	 * Extra order data sent as the attach field; onCreate fills the fee, amount, discount and
	 * activity id, and channels add yhqid before sending.
	 */
	private JSONObject attachJson;

	/**
	 * Builds the order, the channel SDK objects and the view, which in turn starts the channel and
	 * coupon loads; a missing or malformed order finishes the screen before any of that runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this precedes
		// super.onCreate and setContentView in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Prefixes the app version name and Comms.organCode to the shared Comms.MELNEVO_VERSION,
		// which budgetOder later sends as version.
		Comms.MELNEVO_VERSION = Util.getVerName(this) + "_" + Comms.organCode + Comms.MELNEVO_VERSION;
		activity = this;
		jdsDialog = new DJSDialog();
		isSelect = getIntent().getStringExtra("isSelect");
		isSelect = "1";
		oderInfo = (OderInfo) getIntent().getSerializableExtra("oderinfo");
		// Without a serialized OderInfo, the "value" extra is split on "&": 8 fields build an
		// order whose last five arguments default to "0", "0", "0", "", "", 13 fields fill every
		// argument, and any other count or an empty extra finishes the screen.
		if (oderInfo == null) {// 切割参数
			str = getIntent().getStringExtra("value");
			if (str == null || str.equals("")) {
				Toast.makeText(this, "数据不能为空", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			values = str.split("&");
			if (values.length == 8) {
				oderInfo = new OderInfo(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], "0", "0", "0", "", "");
			} else if (values.length == 13) {
				oderInfo = new OderInfo(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], values[11], values[12]);
			} else {
				Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		attachJson = new JSONObject();
		System.out.println("Comms.MELNEVO_VERSION===" + Comms.MELNEVO_VERSION);
		userId = oderInfo.getUserId();
		// Price must parse as a float from here on, since the scorePay test and every amount
		// conversion use Float.parseFloat.
		Price = PayUtlis.formatPrice(oderInfo.getPrice());
		Comms.printLogInfo("Comms.userId--------------", userId);
		yunkPay = Util.readFiles(activity, userId + ".hce");
		System.out.println("yunkPay--------------" + yunkPay);
		Oder = oderInfo.getOderId();
		// Points requests keep their own copy so refund() can prefix it without changing Oder.
		scoreOderid = Oder;
		oderInfo.setOderId(Oder);
		sb = new StringBuffer();
		req = new PayReq();
		api = WXAPIFactory.createWXAPI(GZTPayActivity.this, Constants.APP_ID);
		// Lets the API dispatch any response carried by the launch intent to onReq or onResp.
		api.handleIntent(getIntent(), this);
		mPaymentTask = new PaymentTask(this);
		sp = getSharedPreferences("login_config", Context.MODE_PRIVATE);
		strScore = sp.getString("score", "");
		// An absent score leaves scoreNum at 0.
		if (!Comms.IsNull(strScore))
			scoreNum = Integer.parseInt(strScore);
		// Points are compared in cents: Price "12.50" gives a threshold of 1250.0, so 1250 points
		// or more set scorePay.
		if (scoreNum >= Float.parseFloat(Price) * 100) {
			scorePay = true;
		} else {
			scorePay = false;
		}
		// initView runs first; any exception in it, including an IOException from the asset
		// images, or in the attach fields finishes the screen.
		try {
			initView();
			attachJson.put("jsfwf", oderInfo.getHandlindAmount());
			attachJson.put("xkje", oderInfo.getTransAmount());
			attachJson.put("yhje", oderInfo.getDiscountAmount());
			attachJson.put("hdid", oderInfo.getId());

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		if (!Comms.isNetworkAvailable(GZTPayActivity.this)) {
			Toast.makeText(GZTPayActivity.this, "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化view
	 */
	@SuppressLint("NewApi")
	private void initView() throws IOException {
		// Builds the whole screen in code: a white vertical panel anchored to the bottom of a
		// background layout, holding the title bar, order number, seller number, price, optional
		// coupon row, channel header with the points checkbox and the channel grid; at the end it
		// starts getPayType and, when coupons are enabled, getYhjList.
		RelativeLayout rlayout = new RelativeLayout(this);// 创建父布局
		Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open("image/bg.png")));
		rlayout.setBackgroundDrawable(drawable);
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER_HORIZONTAL);
		lay.setBackgroundColor(Color.parseColor("#ffffff"));

		RelativeLayout A = new RelativeLayout(this);// 创建第一部分相对布局
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(GZTPayActivity.this, Comms.viewHith));// 组件宽高
		LinearLayout.LayoutParams linea = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(GZTPayActivity.this, 0.6f));// 组件宽高
		View view_a = new View(this);// 分割线
		view_a.setBackgroundColor(Color.parseColor(Comms.lineColor));
		RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Comms.px2dip(GZTPayActivity.this, 16));// 组件宽高
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);// 设置关系

		ImageView close = new ImageView(this);
		Bitmap bm = BitmapFactory.decodeStream(getAssets().open("image/close.png"));
		close.setImageBitmap(bm);
		close.setPadding(Comms.px2dip(GZTPayActivity.this, 10), 0, Comms.px2dip(GZTPayActivity.this, 15), 0);// 放大点击区域
		A.addView(close, relate1);

		RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 组件宽高
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);// 设置关系
		TextView title = new TextView(this);
		title.setText("付款详情");
		title.setTextSize(20);
		title.setTextColor(Color.parseColor(Comms.titleTextcolor));
		A.addView(title, relate2);
		TextPaint tp = title.getPaint();
		tp.setFakeBoldText(true); // 设置字体为粗体

		RelativeLayout.LayoutParams relate3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);// 组件宽高
		relate3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 设置关系
		relate3.setMargins(0, 0, Comms.px2dip(GZTPayActivity.this, 10), 0);
		lay.addView(A, layout);
		lay.addView(view_a, linea);

		RelativeLayout B = new RelativeLayout(this);// 订单价布局
		LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(GZTPayActivity.this, Comms.viewHith));// 组件宽高
		RelativeLayout.LayoutParams relate_B1 = new RelativeLayout.LayoutParams(Comms.px2dip(GZTPayActivity.this, 80), LayoutParams.MATCH_PARENT);// 组件宽高
		relate_B1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 设置关系
		relate_B1.setMargins(Comms.px2dip(GZTPayActivity.this, 10), Comms.px2dip(GZTPayActivity.this, 1), 1, 1);
		TextView B_text = new TextView(this);
		B_text.setText("订单价");
		B_text.setTextSize(17);
		B_text.setGravity(Gravity.CENTER_VERTICAL);
		B_text.setTextColor(Color.parseColor(Comms.titleTextcolor));
		B.addView(B_text, relate_B1);

		RelativeLayout.LayoutParams relate_B2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 组件宽高
		relate_B2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 设置关系
		relate_B2.setMargins(0, 0, Comms.px2dip(GZTPayActivity.this, 10), 0);
		B_price = new TextView(this);
		// B_price is kept as a field because the points checkbox and useYhj rewrite it later.
		B_price.setText(Price + "元");
		B_price.setTextSize(25);
		B_price.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		B_price.setTextColor(Color.parseColor(Comms.titleTextcolor));
		B.addView(B_price, relate_B2);

		LinearLayout.LayoutParams lineb = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(GZTPayActivity.this, 0.6f));// 组件宽高
		lineb.setMargins(Comms.px2dip(GZTPayActivity.this, 10), 1, Comms.px2dip(GZTPayActivity.this, 10), 1);
		View view_b = new View(this);// 分割线
		view_b.setBackgroundColor(Color.parseColor(Comms.lineColor));

		RelativeLayout oderCode = new RelativeLayout(this);// 订单号布局
		TextView oder = new TextView(this);
		oder.setText("订单号");
		oder.setTextSize(16);
		oder.setGravity(Gravity.CENTER_VERTICAL);
		oder.setTextColor(Color.parseColor(Comms.itemTextcolor));
		oderCode.addView(oder, relate_B1);
		TextView oder_code = new TextView(this);
		oder_code.setText(Oder);
		oder_code.setTextSize(16);
		oder_code.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		oder_code.setTextColor(Color.parseColor(Comms.itemTextcolor));
		oderCode.addView(oder_code, relate_B2);
		lay.addView(oderCode, layout1);
		View view_bb = new View(this);// 分割线
		view_bb.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(view_bb, lineb);

		RelativeLayout merchants = new RelativeLayout(this);
		TextView merchants_text = new TextView(this);
		merchants_text.setText("商户号");
		merchants_text.setTextSize(16);
		merchants_text.setGravity(Gravity.CENTER_VERTICAL);
		merchants_text.setTextColor(Color.parseColor(Comms.itemTextcolor));
		merchants.addView(merchants_text, relate_B1);
		TextView merchants_id = new TextView(this);
		merchants_id.setText(oderInfo.getSellerNo());
		merchants_id.setTextSize(16);
		merchants_id.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		merchants_id.setTextColor(Color.parseColor(Comms.itemTextcolor));
		merchants.addView(merchants_id, relate_B2);
		lay.addView(merchants, layout1);
		View view_merchants = new View(this);// 分割线
		view_merchants.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(view_merchants, lineb);

		lay.addView(B, layout1);// 支付金额
		RelativeLayout yhjLayou = new RelativeLayout(this);// 优惠券布局
		TextView yhjText = new TextView(this);
		yhjText.setText("优惠券");
		yhjText.setTextSize(16);
		yhjText.setGravity(Gravity.CENTER_VERTICAL);
		yhjText.setTextColor(Color.parseColor(Comms.itemTextcolor));
		yhjLayou.addView(yhjText, relate_B1);

		yhjSelect = new TextView(this);
		yhjSelect.setText("选择使用");
		yhjSelect.setTextSize(16);
		yhjSelect.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		yhjSelect.setTextColor(Color.parseColor(Comms.itemTextcolor));
		yhjLayou.addView(yhjSelect, relate_B2);
		Drawable drawable1 = new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open("image/gf1.png")));
		drawable1.setBounds(0, 0, Comms.px2dip(getApplicationContext(), drawable1.getMinimumWidth()), Comms.px2dip(getApplicationContext(), drawable1.getMinimumHeight()));
		yhjSelect.setCompoundDrawables(null, null, drawable1, null);
		yhjSelect.setCompoundDrawablePadding(10);// 图片与文字间的距离
		View yhjLine = new View(this);// 分割线
		yhjLine.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(yhjLine, lineb);
		// The coupon row is only added when Comms.isUseYhj is set, while yhjSelect and its
		// listener are created either way.
		if (Comms.isUseYhj) {
			lay.addView(yhjLayou, layout1);// 优惠券
		}

		// 选择付款方式布局
		RelativeLayout C = new RelativeLayout(this);
		LinearLayout.LayoutParams layoutc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(GZTPayActivity.this, 40));// 组件宽高
		RelativeLayout.LayoutParams relate_C1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 组件宽高
		relate_C1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);// 设置关系
		TextView C_text = new TextView(this);
		C_text.setText("选择付款方式 ");
		C_text.setTextSize(16);
		C_text.setPadding(Comms.px2dip(GZTPayActivity.this, 10), Comms.px2dip(GZTPayActivity.this, 14), 1, 1);
		C_text.setBackgroundColor(Color.parseColor("#f3f3f3"));
		C_text.setTextColor(Color.parseColor(Comms.itemTextcolor));
		C.addView(C_text, relate_C1);

		RelativeLayout.LayoutParams relate_C2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);// 组件宽高
		relate_C2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 设置关系

		LinearLayout scoreLayout = new LinearLayout(this);
		LinearLayout.LayoutParams sLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);// 组件宽高
		TextView scoreStr = new TextView(this);
		scoreStr.setText("积分:" + scoreNum);
		scoreStr.setTextSize(12);
		scoreStr.setGravity(Gravity.CENTER);
		scoreStr.setTextColor(Color.parseColor("#FF7A2F"));
		scoreLayout.addView(scoreStr, sLayout);
		LinearLayout.LayoutParams chek = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);// 组件宽高
		chek.setMargins(Comms.px2dip(GZTPayActivity.this, 10), 0, Comms.px2dip(GZTPayActivity.this, 10), 0);// 调整它们之间的距离
		CheckBox selectScore = new CheckBox(this);
		selectScore.setButtonDrawable(R.drawable.abc_list_selector_background_transition_holo_dark);
		selectScore.setText("兑换");
		selectScore.setTextColor(Color.parseColor("#FF7A2F"));
		selectScore.setTextSize(12);
		scoreLayout.addView(selectScore, chek);
		// The points checkbox is offered only when there are points that cannot cover the whole
		// price; full coverage goes through the POINTPAY channel instead.
		if (!scorePay && scoreNum > 0) {
			C.addView(scoreLayout, relate_C2);
		}
		lay.addView(C, layoutc);

		/**
		 * 积分兑换
		 */
		selectScore.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling adjusts Price by all available points in cents: Price "12.50" with 300
				// points becomes 950 / 100 = "9.5" when checked and "12.5" when unchecked.
				// convertScore also makes the channel flows debit points first.
				convertScore = isChecked;
				float pr = Float.parseFloat(Price) * 100;
				if (isChecked) {
					pr = pr - scoreNum;
					Price = "" + (pr / 100);
					B_price.setText(Price + "元");
				} else {
					pr = pr + scoreNum;
					Price = "" + (pr / 100);
					B_price.setText(Price + "元");
				}
			}
		});
		/**
		 * 优惠券点击监听
		 */
		yhjSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the coupon dialog with couponItem preselected; a chosen coupon is applied
				// only when it is below the order price, otherwise useYhj(false) drops it and
				// resets the price.
				if (couponList != null && couponList.size() > 0) {

					CouponDialog.getInstance().showDialog(GZTPayActivity.this, "我的优惠券", "确定", "取消", couponList, oderInfo.getPrice(), couponItem, new ListViewCallback() {
						@Override
						public void selectItim(int posion) {
							if (Double.parseDouble(oderInfo.getPrice()) > couponList.get(posion).getCouponmoney()) {
								useYhj(couponList.get(posion), true);
							} else {
								useYhj(couponList.get(posion), false);
							}
						}
					});
				}

			}
		});

		LinearLayout.LayoutParams gridLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 组件宽高
		gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		lay.addView(gridView, gridLayout);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checks the network and a positive Price before parsing the channel id; only then
				// is the order registered on a worker thread through budgetOder, whose reply
				// arrives as message 45.
				strPay = cardArrayList.get(position).getCode();
				if (!Comms.isNetworkAvailable(GZTPayActivity.this)) {
					Toast.makeText(GZTPayActivity.this, "网络异常,请检查您的网络", Toast.LENGTH_SHORT).show();
				} else if (Comms.IsNull(Price)) {
					Toast.makeText(GZTPayActivity.this, "价格有误！", Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(Price) <= 0) {
					Toast.makeText(GZTPayActivity.this, "金额必须大于0", Toast.LENGTH_SHORT).show();
				} else {
					try {
						bankName = cardArrayList.get(position).getName();
						// A non-numeric Card type stops the tap here, before any order is
						// registered.
						payType = Integer.parseInt(cardArrayList.get(position).getType());
						System.out.println("bankName--" + bankName);
						System.out.println("payType--" + payType);
					} catch (Exception e) {
						Toast.makeText(GZTPayActivity.this, "支付渠道ID异常", Toast.LENGTH_SHORT).show();
						return;
					}
					// WECHATPAY is refused up front when the app check fails, so no order is
					// created for it.
					if (strPay.equals("WECHATPAY") && !isWXAppInstalledAndSupported()) {
						Toast.makeText(GZTPayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
					} else {
						ProgressDialogView.showProgressDialog(GZTPayActivity.this, "订单生成...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									budgetOder();
								} catch (JSONException e) {
									System.out.println("下订单异常" + e.getMessage());
								}
							}
						}).start();
					}

				}
			}
		});

		// The panel is eight shared row heights tall and anchored to the bottom of the background.
		RelativeLayout.LayoutParams rl_lpara1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Comms.px2dip(GZTPayActivity.this, Comms.viewHith * 8));// 组件宽高
		rl_lpara1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 设置关系
		rlayout.addView(lay, rl_lpara1);

		setContentView(rlayout);
		// Both loads run on worker threads and land in handler messages 27 and 42.
		getPayType();
		if (Comms.isUseYhj) {
			getYhjList();
		}
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPay();
			}
		});
	}

	/**
	 * Restores the hint dialog when the screen comes back from another app. With a stored
	 * stateCode only payType 4 matters: "2" and "1" hide it and other codes show it. Without one,
	 * it is shown for payType 4 or 5 and hidden otherwise, including 0 after a cancel. The dialog
	 * receives mHandler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (stateCode != null && stateCode.length() > 0) {
			if (payType == 4) {
				if (stateCode.equals("2")) {
					HintDialog.hideDialog();
				} else if (stateCode.equals("1")) {
					HintDialog.hideDialog();
				} else {
					HintDialog.showDialog(GZTPayActivity.this, mHandler);
				}
			}

		} else {
			if (payType > 0) {
				if (payType == 4 || payType == 5) {
					HintDialog.showDialog(GZTPayActivity.this, mHandler);
				} else {
					HintDialog.hideDialog();
				}
			} else {
				HintDialog.hideDialog();
			}
		}
	}

	/**
	 * 
	 * 支付方式选择
	 */
	@SuppressLint("NewApi")
	private void paySelect() {
		// Maps the tapped channel code onto selectPay and starts its flow; called from message 45
		// once the order exists. QUICKPASS, BINDINGPAY, ZLPAY and GYCCBPAY open other screens;
		// ALIPAY, WECHATPAY and UNIONPAY debit points through scorePays first when convertScore is
		// set; unknown codes clear selectPay.
		if (strPay.equals("QUICKPASS")) {
			selectPay = "PSOP";
			// QUICKPASS needs an NFC adapter that is switched on; without one, or with it off,
			// only a toast is shown.
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(GZTPayActivity.this);
			if (adapter != null) {
				Log.e("NfcAdapter----------------:", "not  null");
				if (adapter.isEnabled()) {
					startActivity(new Intent(this, NFCPayActivity.class));
				} else {
					Toast.makeText(GZTPayActivity.this, "请打开NFC功能！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.e("NfcAdapter----------------:", "null");
				Toast.makeText(GZTPayActivity.this, "该设备没有NFC功能！", Toast.LENGTH_SHORT).show();
			}
		} else if (strPay.equals("BINDINGPAY")) {
			selectPay = "MOSP";
			startActivity(new Intent(this, TiedCardActivity.class));
		} else if (strPay.equals("ZLPAY")) {
			selectPay = "ZLPAY";
			startActivity(new Intent(this, ZLCardListActivity.class));
		} else if (strPay.equals("ALIPAY")) {
			selectPay = "ALIPAY";
			Log.e("bankName----------------:", bankName);
			if (!convertScore)
				selectPay();
			else
				scorePays(Comms.scorePay);
		} else if (strPay.equals("WECHATPAY")) {
			if (isWXAppInstalledAndSupported()) {
				selectPay = "WECHAT";
				Log.e("bankName----------------:", bankName);
				if (!convertScore)
					selectPay();
				else
					scorePays(Comms.scorePay);
			} else {
				Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
			}
		} else if (strPay.equals("UNIONPAY")) {
			selectPay = "UNIONPAY";
			Log.e("bankName----------------:", bankName);
			if (!convertScore)
				selectPay();
			else
				scorePays(Comms.scorePay);
		} else if (strPay.equals("POINTPAY")) {
			selectPay = "POINTPAY";
			Log.e("bankName----------------:", bankName);
			// POINTPAY refuses a selected non-zero coupon; the points request built by scorePays
			// has no coupon field.
			if (cous != null && cous.getCouponmoney() > 0) {
				Toast.makeText(GZTPayActivity.this, "积分不能使用优惠券", Toast.LENGTH_SHORT).show();
			} else
				scorePays(Comms.scorePay);
		} else if (strPay.equals("GYTRANSITCLOUDPAY")) {
			selectPay = "GYTRANSITCLOUDPAY";
			Log.e("bankName----------------:", bankName);
			// GYTRANSITCLOUDPAY is handed to GZTYkPay with this activity as PayCallback, so its
			// reply returns through httpSucces as a handler message.
			GZTYkPay.getYkPay().sendPay(this, oderInfo,"00030014", this);
		} else if (strPay.equals("GYCCBPAY")) {
			selectPay = "GYCCBPAY";
			startActivity(new Intent(this, GYBCardListActivity.class));
		} else if (strPay.equals("BESTPAY")) {
			selectPay = "BESTPAY";
			selectPay();
		} else {
			Toast.makeText(GZTPayActivity.this, "该支付还未开通", Toast.LENGTH_SHORT).show();
			selectPay = "";
		}

	}

	/**
	 * 
	 * @param adress_Http 支付请求链接
	 * @param pass 短信验证码
	 */
	public void surePay(final String adress_Http, String pass) {
		// Completes an SMS-verified payment with the code in pass. The SMS step stored its reply's
		// msg in oderId, which goes back as txSNBinding for ZLPAY or paymentNo for MOSP. Only
		// those two channels are handled here.
		System.out.println("selectPay---" + selectPay);
		ProgressDialogView.showProgressDialog(GZTPayActivity.this, "支付中...");

		JSONObject object = new JSONObject();
		if (TextUtils.isEmpty(selectPay)) {
			noShow();
			Toast.makeText(GZTPayActivity.activity, "支付渠道不能为空", 100).show();
		} else if (selectPay.equals("ZLPAY")) {
			try {
				// The ZLPAY body goes through ZLpay.payOder with this as callback, so its result
				// comes back via httpSucces.
				object.put("accountNumber", bankCode);
				object.put("txSNBinding", oderId);
				object.put("sMSValidationCode", pass);
				object.put("orderNo", Oder);
				if (cous != null)
					attachJson.put("yhqid", cous.getId());
				else
					attachJson.put("yhqid", "");
				object.put("attach", attachJson.toString());
				ZLpay.getPay(this).payOder(object.toString(), this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (selectPay.equals("MOSP")) {
			strEncryption = "";
			try {
				object.put("paymentNo", oderId);
				object.put("sMSValidationCode", pass);
				object.put("sellerNo", oderInfo.getSellerNo());
				object.put("userId", userId);
				object.put("orderId", Oder);
				if (cous != null)
					attachJson.put("yhqid", cous.getId());
				else
					attachJson.put("yhqid", "");
				object.put("attach", attachJson.toString());
				String strJson = object.toString();
				// MOSP bodies are Base64-encoded and then encrypted with the seller phone before
				// the HTTPS post; message 11 handles the reply.
				strJson = Base64.encode(strJson.getBytes());// 编码数据
				strEncryption = Comms.encryptionPhone(strJson, oderInfo.getSellerPhone());// 加密
				new Thread(new Runnable() {
					@Override
					public void run() {
						netData = HttpRequest.httpsSend(adress_Http, strEncryption, "ssl.cer", GZTPayActivity.this);
						handler.sendEmptyMessage(11);
					}
				}).start();
			} catch (JSONException e) {
				noShow();
				Toast.makeText(this, "加密或解密出错！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 积分支付
	 * 
	 * @param adress_Http
	 *            支付请求链接
	 */
	public void scorePays(final String adress_Http) {
		// Debits points for the order and reports to message 1029. With scorePay the debit is the
		// full price in cents, so Price "12.50" sends "-1250"; otherwise every available point is
		// debited, such as "-300". The JSON is Base64-encoded and passed through Comms.encryption
		// before posting.
		ProgressDialogView.showProgressDialog(GZTPayActivity.this, "支付中...");
		strEncryption = "";
		JSONObject object = new JSONObject();
		try {
			object.put("sellerNo", oderInfo.getSellerNo());
			object.put("userId", userId);
			object.put("orderId", scoreOderid);// 订单号
			if (scorePay)
				object.put("transactionAmount", scoreIdentification + Math.round(Float.parseFloat(Price) * 100));
			else
				object.put("transactionAmount", scoreIdentification + scoreNum);
			object.put("business_type", scoreExplain);
			object.put("tradeType", scoreTradeType);
			object.put("sellerPhone", oderInfo.getSellerPhone());

			String strJson = object.toString();
			Comms.printLogInfo("strJson==", strJson);
			strEncryption = Base64.encode(strJson.getBytes());// 编码数据
			strEncryption = Comms.encryption(strEncryption);
			new Thread(new Runnable() {
				@Override
				public void run() {
					netData = HttpRequest.httpsSend(adress_Http, strEncryption, "ssl.cer", GZTPayActivity.this);
					handler.obtainMessage(1029, netData).sendToTarget();
				}
			}).start();
		} catch (JSONException e) {
			noShow();
			Toast.makeText(this, "加密或解密出错！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 积分支付
	 * 
	 * @param adress_Http
	 *            支付请求链接
	 */
	public void scorePays1(final String adress_Http) {
		// Same points request as scorePays, without a progress dialog and reporting to message 30.
		// It runs after an SMS step succeeds with convertScore set, and from refund(), whose "+"
		// sign and "T" order prefix turn it into a return.
		strEncryption = "";
		JSONObject object = new JSONObject();
		try {
			object.put("sellerNo", oderInfo.getSellerNo());
			object.put("userId", userId);
			object.put("orderId", scoreOderid);// 订单号
			if (scorePay)
				object.put("transactionAmount", scoreIdentification + Math.round(Float.parseFloat(Price) * 100));
			else
				object.put("transactionAmount", scoreIdentification + scoreNum);
			object.put("business_type", scoreExplain);
			object.put("tradeType", scoreTradeType);
			object.put("sellerPhone", oderInfo.getSellerPhone());

			String strJson = object.toString();
			Comms.printLogInfo("scorePays1===json==", strJson);
			strEncryption = Base64.encode(strJson.getBytes());// 编码数据
			strEncryption = Comms.encryption(strEncryption);
			new Thread(new Runnable() {
				@Override
				public void run() {
					netData = HttpRequest.httpsSend(adress_Http, strEncryption, "ssl.cer", GZTPayActivity.this);
					handler.obtainMessage(30, netData).sendToTarget();
				}
			}).start();
		} catch (JSONException e) {
			noShow();
			Toast.makeText(this, "加密或解密出错！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 拍卡支付
	 * 
	 * @param adress_Http
	 *            支付请求链接
	 * @param pass
	 */
	public void paikPay(final String adress_Http, String pass, String time) {
		// Card-tap payment built from the order fields and the card data in Track2Data and
		// AdditionalData55, posted encrypted with the seller phone; message 12 handles the reply.
		ProgressDialogView.showProgressDialog(GZTPayActivity.this, "支付中...");
		netData = "";
		strEncryption = "";
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		String localTime = sdf.format(new Date());
		// A non-empty time replaces the local MMddHHmmss transmission timestamp.
		if (time.length() > 0)
			localTime = time;
		JSONObject object = new JSONObject();
		try {
			// 需要支付的金额
			String strPrice = PayUtlis.setPrice(Math.round(Float.parseFloat(Price) * 100), 12);
			System.out.println("Oder + addOder===" + Oder);
			object.put("MessageTypeIdentifier", oderInfo.getMsgType());// 消息类型
			object.put("PrimaryAccountNumber", bankCode);// 帐号
			object.put("ProcessingCode", oderInfo.getProcessingCode());// 处理码
			object.put("TransactionAmount", strPrice);// 交易金额
			object.put("TransmissionDateandTime", localTime);// 传输日期和时间
			object.put("CardAcceptorID", oderInfo.getSellerNo());// 商户号
			object.put("OrderId", Oder);// 订单号
			object.put("PersonalIdentificationNumber", pass);// 个人识别码
			object.put("TerminalNo", oderInfo.getTerminalNo());// 终端号
			object.put("Track2Data", Track2Data);// 卡Track2类似数据
			object.put("AdditionalData55", AdditionalData55);// IC卡序列化数据
			object.put("UserId", userId);// 用户帐号
			String strJson = object.toString();
			strJson = Base64.encode(strJson.getBytes());// 编码数据
			strEncryption = Comms.encryptionPhone(strJson, oderInfo.getSellerPhone());// 加密
		} catch (JSONException e) {
			noShow();
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			public void run() {
				netData = HttpRequest.httpsSend(adress_Http, strEncryption, "ssl.cer", GZTPayActivity.this);
				handler.sendEmptyMessage(12);
			}
		}).start();
	}

	/**
	 * 优惠券使用异常时的操作选择
	 */
	private void yhjShibai() {
		// Offers retry or refund after a coupon failure: retry calls changeYhj again for a
		// non-zero coupon, refund goes through payRefcund.
		UnifiedDialog.showDialog(this, "优惠券使用异常,请选择以下操作", "继续重试", "退款", new DialogCallback() {
			@Override
			public void sureBut() {
				if (cous != null && cous.getCouponmoney() > 0) {
					changeYhj(cous.getId());
				}
			}

			@Override
			public void cancelBut() {
				Log.i("订单未查询到----提示退款", "进行退款操作");
				payRefcund();
			}
		});
	}

	/**
	 * 使用优惠券并刷新支付金额
	 */
	private void useYhj(Coupon conp, boolean falg) {
		// Applies or rejects a coupon and rewrites Price. When falg is true, Price becomes the
		// order price minus the coupon value, for example "20.00" minus 5.0 gives "15.0"; a
		// zero-value coupon is the "no coupon" entry and clears cous and yhqid. When false, the
		// coupon is dropped and Price returns to the formatted order price.
		if (falg) {
			if (conp.getCouponmoney() > 0) {
				cous = conp;
				yhjSelect.setText(conp.getCouponmoney() + "元   " + conp.getReserve3());
			} else {
				yhjSelect.setText(conp.getReserve3());
				cous = null;
			}
			int i = (int) (conp.getCouponmoney() * 100);
			BigDecimal a = new BigDecimal(oderInfo.getPrice());
			BigDecimal b = new BigDecimal(Double.toString(conp.getCouponmoney()));
			// BigDecimal on the string forms keeps binary rounding out of the subtraction before
			// it goes back to double.
			double chaj = a.subtract(b).doubleValue();
			Price = chaj + "";
			try {
				if (conp.getCouponmoney() > 0) {
					attachJson.put("yhqid", cous.getId());
				} else {
					attachJson.put("yhqid", "");
				}
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(activity, "请选择小于支付金额的优惠券", Toast.LENGTH_SHORT).show();
			cous = null;
			yhjSelect.setText("选择优惠券");
			Price = PayUtlis.formatPrice(oderInfo.getPrice());
		}
		B_price.setText(Price);
	}

	/**
	 * Index in couponList of the coupon preselected by message 42, or -1; passed to CouponDialog.
	 */
	private int couponItem = -1;
	private boolean isOder = true;
	/**
	 * Set by the points checkbox; channel flows then debit points first, and several failure paths
	 * return them through refund().
	 */
	private boolean convertScore;// 积分兑换
	SharedPreferences sp;

	/**
	 * Main-thread dispatcher for replies posted by worker threads and helpers. The message numbers
	 * are the protocol, so senders and cases must agree: 0 to 8 end the screen or open the
	 * password screen, 10 to 12 SMS and card payments, 23 to 28 status queries and the final exit,
	 * 30, 31 and 1029 points, 36 and 37 GYCCBPAY, 40 to 47 refunds, coupons and order creation,
	 * and 49, 1004, 1008 and 1032 helper replies.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 0:
				Toast.makeText(GZTPayActivity.this, "支付发生异常,请联系客服！", Toast.LENGTH_SHORT).show();
				intent.putExtra("return", "0");
				setResult(RESULT_OK, intent);// 参数回传
				finish();
				break;
			case 1:
				Toast.makeText(GZTPayActivity.this, "支付发生失败,请联系客服！", Toast.LENGTH_SHORT).show();
				intent.putExtra("return", "1");
				setResult(RESULT_OK, intent);// 参数回传
				finish();
				break;
			case 2:
				// success holds the string form of the last decoded reply's success flag.
				if (success != null && success.equals("true")) {
					Toast.makeText(GZTPayActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
					intent.putExtra("return", "2");
					intent.putExtra("payType", payType + "");
					setResult(RESULT_OK, intent);// 参数回传
					finish();
				} else {
					Toast.makeText(GZTPayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
					intent.putExtra("return", "5");
					setResult(RESULT_OK, intent);// 参数回传
					finish();
				}
				break;
			case 3:
				noShow();
				Toast.makeText(GZTPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
				break;
			// Reached after an SMS code was sent, or after points were debited; opens
			// InputPasswordActivity to collect the code.
			case 5:// 跳转到支付页面
				noShow();
				Toast.makeText(GZTPayActivity.this, "短信发送成功！", Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent(GZTPayActivity.this, InputPasswordActivity.class);
				startActivity(intent1);
				break;
			case 6:
				Toast.makeText(GZTPayActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case 8:// 支付成功
				Toast.makeText(GZTPayActivity.this, message, Toast.LENGTH_SHORT).show();
				if (success.equals("true")) {
					intent.putExtra("return", "2");
					if (!Comms.IsNull(serialNo)) {
						Comms.printLogInfo("gztpay_activity==============serialNo:", serialNo);
						intent.putExtra("serialNo", serialNo);
						intent.putExtra("payType", payType + "");
					}
					setResult(RESULT_OK, intent);// 参数回传
					finish();
				}
				break;
			// Reply to the MOSP SMS request from selectPay. A numeric body is a server error code,
			// and Comms.checkData screens out "false" and "out_time". The decrypted msg is kept in
			// oderId for surePay. On success, convertScore first debits points through scorePays1,
			// whose message 30 opens the password screen; otherwise message 5 opens it directly.
			case 10:
				if (Comms.isNumeric(netData)) {
					Toast.makeText(GZTPayActivity.this, netData + "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
					noShow();
					return;
				}
				String strDas = Comms.checkData(netData, GZTPayActivity.this);
				Comms.printLogInfo("gztpay_activity==========获取支付验证码=====Comms.checkData:", str);
				if (strDas.equals("false")) {
					noShow();
					return;
				} else if (strDas.equals("out_time")) {
					Toast.makeText(GZTPayActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
					noShow();
					return;
				}
				try {
					String data2 = Comms.decryption(netData);
					if (data2 == null || data2.length() <= 0) {
						Toast.makeText(GZTPayActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
						noShow();
						return;
					}
					JSONObject json = new JSONObject(data2);
					success = json.getString("success");
					if (data2.contains("msg")) {
						oderId = json.getString("msg");
					}
					if (json.getBoolean("success")) {
						if (convertScore)
							scorePays1(Comms.scorePay);
						else
							handler.sendEmptyMessage(5);
					} else {
						noShow();
						if (data2.contains("msg")) {
							oderId = json.getString("msg");
						} else {
							oderId = "发送短信失败";
						}
						Toast.makeText(GZTPayActivity.this, oderId, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					noShow();
					Toast.makeText(GZTPayActivity.this, "发送短信失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			// Bind-card payment reply from surePay. Screening failures return points when
			// convertScore is set. A timeout, a reply without enData or an empty decryption goes
			// to the exception query in message 26. Success stores serialNo, sets isPay and
			// queries through 23, and a decline returns points or finishes with "-1" through 24.
			case 11:// 绑卡支付结果
				System.out.println("netData------" + netData);
				if (Comms.isNumeric(netData)) {
					Toast.makeText(GZTPayActivity.this, netData + "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
					if (convertScore)
						refund();
					else
						noShow();
					return;
				}
				strDas = Comms.checkData(netData, GZTPayActivity.this);
				Comms.printLogInfo("gztpay_activity==========发送支付验证码=====Comms.checkData:", strDas);
				if (strDas.equals("false")) {
					if (convertScore)
						refund();
					else
						noShow();
					return;
				} else if (strDas.equals("out_time")) {
					handler.sendEmptyMessage(26);
					return;
				}
				try {
					if (!netData.contains("enData")) {
						JSONObject js = new JSONObject(netData);
						Toast.makeText(GZTPayActivity.this, js.getString("msg") + "", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(26);
						return;
					}
					String data1 = Comms.decryption(netData);
					if (data1 == null || data1.length() <= 0) {
						Toast.makeText(GZTPayActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(26);
						return;
					}
					JSONObject json = new JSONObject(data1);

					success = json.getString("success");
					message = json.getString("msg");
					serialNo = "";
					if (success.equals("true")) {
						if (data1.contains("serialNo")) {
							serialNo = json.getString("serialNo");
						}
						isPay = true;
						stateCode = "2";
						handler.sendEmptyMessage(23);
					} else {
						stateCode = "1";
						if (convertScore)
							refund();
						else {
							stateCode = "-1";
							resStr = "false";
							Toast.makeText(GZTPayActivity.this, message + "", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(24);
						}
					}
				} catch (JSONException e) {
					// A malformed decrypted reply still goes on to the status query rather than
					// ending the payment.
					handler.sendEmptyMessage(23);
					e.printStackTrace();
				}
				break;
			// Card-tap reply from paikPay: the decoded success flag sets stateCode "2" or "1" and
			// the status query decides the end; a timeout sets "1" and a parse error "5" before
			// querying.
			case 12:
				if (Comms.isNumeric(netData)) {
					Toast.makeText(GZTPayActivity.this, netData + "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
					noShow();
					return;
				}
				String paiStr = Comms.checkData(netData, GZTPayActivity.this);
				Comms.printLogInfo("gztpay_activity==========拍卡支付=====Comms.checkData:", paiStr);
				if (paiStr.equals("false")) {
					noShow();
					return;
				} else if (paiStr.equals("out_time")) {
					stateCode = "1";
					handler.sendEmptyMessage(23);
					return;
				}
				try {
					String data1 = Comms.decryption(netData);
					if (data1 == null || data1.length() <= 0) {
						Toast.makeText(GZTPayActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
						noShow();
						return;
					}
					Comms.printLogInfo("data1--------------", data1);
					JSONObject json = new JSONObject(data1);

					success = json.getString("success");
					message = json.getString("msg");
					serialNo = json.getString("serialNo");
					if (success.equals("true")) {
						stateCode = "2";
					} else {
						stateCode = "1";
					}
					handler.sendEmptyMessage(23);
				} catch (JSONException e) {
					stateCode = "5";
					handler.sendEmptyMessage(23);
					e.printStackTrace();
				}
				break;
			// Direct success exit that returns a fixed serialNo together with payType and message.
			case 21:
				intent.putExtra("return", "2");
				intent.putExtra("serialNo", "zfb");
				intent.putExtra("payType", payType + "");
				intent.putExtra("msg", message + "");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 22:
				Toast.makeText(GZTPayActivity.this, "获取支付列表失败,请关闭重试！", Toast.LENGTH_SHORT).show();
				noShow();
				break;
			// Order-status query. With isSelect "1" it only shows the countdown dialog: notif
			// reports success through 24, while backSelect sets temp to 1, clears isSelect and
			// re-sends 23 so the next pass calls getOderInfo. Offline, a dialog lets the user
			// re-send 23.
			case 23:// 查询订单状态
				if (Comms.isNetworkAvailable(GZTPayActivity.this)) {
					if (!TextUtils.isEmpty(isSelect) && isSelect.equals("1")) {
						noShow();
						jdsDialog.showDialog(activity, new DJSDialogCallback() {
							@Override
							public void success() {
								ProgressDialogView.showProgressDialog(GZTPayActivity.this, "订单查询中...");
							}

							@Override
							public void notif() {
								stateCode = "2";
								handler.obtainMessage(24).sendToTarget();
							}

							@Override
							public void backSelect() {
								temp = 1;
								isSelect = "";
								handler.obtainMessage(23).sendToTarget();
							}
						});
						return;
					}

					JSONObject joObject = new JSONObject();
					try {
						Comms.printLogInfo(TAG, "走到查询订单查询--------");
						joObject.put("orderId", Oder + "");
						joObject.put("payType", selectPay);
						joObject.put("userId", userId);
						joObject.put("batchNo", Constants.PARTNER_ID);// 商家号
						joObject.put("cardAcceptorIdentificationCode", oderInfo.getSellerNo());
						getOderInfo(joObject.toString());
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {
					UnifiedDialog.showDialog(activity, "当前网络异常,请检查当前网络", "继续查询", "", new DialogCallback() {
						@Override
						public void sureBut() {
							handler.obtainMessage(23).sendToTarget();
							System.out.println("继续查询------");
						}

						@Override
						public void cancelBut() {
							System.out.println("cancelBut------");
						}
					});
				}
				break;
			// Final exit: any stateCode other than "2" becomes "0" when isPay is set and "-1"
			// otherwise, so stateCode "5" with isPay false returns "-1"; the result then carries
			// payType, serialNo, resStr, msg and the order number.
			case 24:// 隐藏dialog 完成支付-——查询订单完成
				noShow();
				DJSDialog.setDialog();
				Comms.printLogInfo(TAG, "---------给调用方返回数据");
				if (Comms.IsNull(stateCode) || !stateCode.equals("2")) {
					if (isPay) {
						stateCode = "0";
					} else {
						stateCode = "-1";
					}
				}
				System.out.println("stateCode----" + stateCode);
				System.out.println("isPay----" + isPay);
				intent.putExtra("return", stateCode);
				intent.putExtra("payType", payType + "");
				intent.putExtra("serialNo", "" + serialNo);
				intent.putExtra("oderInfo", "" + resStr);
				intent.putExtra("msg", message + "");
				intent.putExtra("oderId", Oder + "");
				setResult(RESULT_OK, intent);
				Comms.printLogInfo(TAG, "---------支付完成");
				finish();
				System.out.println("---------关闭页面");
				break;
			// Re-sends the status query after selectTime, 3000 ms, from a background thread.
			case 25:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(selectTime);
							handler.sendEmptyMessage(23);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			// Exception query: posts {"orderNo": Oder}, Base64-encoded and encrypted, to
			// Comms.zhongjExUrl and hands the reply to message 28; an encryption error sets "1"
			// and goes straight to the status query.
			case 26:
				new Thread(new Runnable() {
					@Override
					public void run() {
						String str = "{\"orderNo\":\"" + Oder + "\"}";
						String s = Base64.encode(str.getBytes());
						try {
							str = Comms.encryption(s);
							netData = HttpRequest.httpsSend(Comms.zhongjExUrl, str, "ssl.cer", GZTPayActivity.this);
							handler.sendEmptyMessage(28);
						} catch (JSONException e) {
							e.printStackTrace();
							stateCode = "1";
							handler.sendEmptyMessage(23);
						}
					}
				}).start();
				break;
			// Channel list from getPayType. Comms.httpDada screens the body, then each results
			// entry becomes a Card built from paymentMethod, name and id, in server order.
			case 27:// 获取支付方式列表
				try {
					if (Comms.isNumeric(netData)) {
						Toast.makeText(GZTPayActivity.this, netData + "获取支付渠道失败", Toast.LENGTH_SHORT).show();
						noShow();
						return;
					}
					String typestr = Comms.httpDada(netData, GZTPayActivity.this);
					Comms.printLogInfo("tied_card_activity===============Comms.checkData:", typestr);
					if (typestr.equals("false")) {
						noShow();
						return;
					}
					JSONObject js = new JSONObject(netData);

					if (netData.contains("results")) {
						JSONArray array = js.getJSONArray("results");
						if (array.length() > 0) {
							cardArrayList = new ArrayList<Card>();
							for (int i = 0; i < array.length(); i++) {
								Card car = new Card();
								String code = array.getJSONObject(i).getString("paymentMethod");
								car.setCode(code);
								car.setName(array.getJSONObject(i).getString("name"));
								car.setType(array.getJSONObject(i).getString("id"));// id
								// POINTPAY is listed only when the points cover the whole price.
								if (code.equals("POINTPAY")) {
									if (scorePay)
										cardArrayList.add(car);
								} else {
									if (code.equals("GYTRANSITCLOUDPAY")) {
										// GYTRANSITCLOUDPAY is skipped when the user's .hce file
										// had no content.
										if (Comms.IsNull(yunkPay)) {
											continue;
										}
									}
									cardArrayList.add(car);
								}
							}
							adapter = new listviewAdapter(GZTPayActivity.this, cardArrayList);
							gridView.setAdapter(adapter);
						} else {
							Toast.makeText(GZTPayActivity.this, "该商家没有添加支付方式！", Toast.LENGTH_SHORT).show();
						}

					} else {
						// A reply without results only shows its msg when success is false; the
						// grid stays empty.
						if (!js.getBoolean("success")) {
							Toast.makeText(GZTPayActivity.this, js.getString("msg").toString(), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {

					Log.i("tied_card_activity--JSONException===============Comms.decryption:", e.getMessage());
					handler.sendEmptyMessage(22);
				}
				noShow();
				break;
			// Reply to the exception query. Screening failures return points when convertScore is
			// set, and a timeout sets "1" and queries.
			case 28:
				if (Comms.isNumeric(netData)) {
					Toast.makeText(GZTPayActivity.this, netData + "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
					if (convertScore)
						refund();
					else
						noShow();
					return;
				}
				String ecStr = Comms.checkData(netData, GZTPayActivity.this);
				Comms.printLogInfo("gztpay_activity==========28=====Comms.checkData:", ecStr);
				if (ecStr.equals("false")) {
					if (convertScore)
						refund();
					else
						noShow();
					return;
				} else if (ecStr.equals("out_time")) {
					stateCode = "1";
					handler.sendEmptyMessage(23);
					return;
				}

				String typestr = Comms.httpDada(netData, GZTPayActivity.this);
				Comms.printLogInfo("tied_card_activity===============Comms.checkData:", typestr);
				if (typestr.equals("false")) {
					if (convertScore)
						refund();
					else
						noShow();
					return;
				}

				try {
					String data1 = Comms.decryption(netData);
					if (data1 == null || data1.length() <= 0) {
						Toast.makeText(GZTPayActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
						stateCode = "1";
						handler.sendEmptyMessage(23);
						return;
					}
					JSONObject js = new JSONObject(data1);
					boolean success = js.getBoolean("success");
					String rs = js.getString("msg");
					// A decoded success sets isPay; a failure whose msg is one of the two listed
					// texts, or a null msg, still goes to the status query, and any other msg ends
					// with a failure toast.
					if (success) {
						isPay = true;
						handler.sendEmptyMessage(23);
					} else {
						if (rs != null) {
							if (rs.equals("支付失败") || rs.equals("处理中")) {
								handler.sendEmptyMessage(23);
							} else {
								noShow();
								Toast.makeText(GZTPayActivity.this, "交易失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							handler.sendEmptyMessage(23);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
					stateCode = "5";
					handler.sendEmptyMessage(23);
				}
				break;
			// Reply to scorePays1; response codes "00" and "01" count as accepted, "02" only shows
			// resultMsg, and a parse error sets "5" and checks the points order through message
			// 31.
			case 30:
				netData = Comms.dataVerification((String) msg.obj, GZTPayActivity.this);
				if (Comms.IsNull(netData)) {
					noShow();
					return;
				}
				try {
					JSONObject js = new JSONObject(netData);
					if (netData.contains("responseCode")) {
						String responseCode = js.getString("responseCode");
						String rs = js.getString("resultMsg");
						if (responseCode != null) {
							if (responseCode.equals("00") || responseCode.equals("01")) {
								SharedPreferences.Editor edit = sp.edit();
								// During a return (addScore) the full scoreNum is stored back and
								// the screen finishes with "1"; otherwise the stored score becomes
								// scoreNum minus Price in cents and message 5 opens the password
								// screen.
								if (addScore) {
									edit.putString("score", scoreNum + "");
									stateCode = "1";
									resStr = "false";
									handler.sendEmptyMessage(24);
								} else {
									int scores = (int) (scoreNum - (Float.parseFloat(Price) * 100));
									edit.putString("score", scores + "");
									handler.sendEmptyMessage(5);
								}
								edit.commit();
							} else if (responseCode.equals("02")) {
								Toast.makeText(GZTPayActivity.this, rs + "", Toast.LENGTH_SHORT).show();
								noShow();
							}
						} else {
							if (addScore) {
								stateCode = "1";
								resStr = "false";
								handler.sendEmptyMessage(24);
							} else
								Toast.makeText(GZTPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						}
					} else if (netData.contains("status")) {
						noShow();
						if (addScore) {
							stateCode = "1";
							resStr = "false";
							handler.sendEmptyMessage(24);
							Toast.makeText(GZTPayActivity.this, "积分退还失败,请联系客服", Toast.LENGTH_SHORT).show();
						} else {
							if (js.getString("status") != null && js.getString("status").equals("false"))
								Toast.makeText(GZTPayActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
					stateCode = "5";
					handler.sendEmptyMessage(31);
				}
				break;
			// Looks up the points order by scoreOderid through getOderInfo1.
			case 31:
				JSONObject joObject = new JSONObject();
				try {
					joObject.put("orderId", scoreOderid);
					joObject.put("userId", userId);
					joObject.put("cardAcceptorIdentificationCode", oderInfo.getSellerNo());
					joObject.put("payType", selectPay);// payType
					getOderInfo1(joObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 34:
				noShow();
				Toast.makeText(GZTPayActivity.this, "获取商户信息失败", Toast.LENGTH_SHORT).show();
				break;
			case 35:
				Toast.makeText(GZTPayActivity.this, "" + netData, Toast.LENGTH_SHORT).show();
				break;
			// GYCCBPAY reply from guiyangBankPay, screened like message 11: timeouts, bodies
			// without enData and empty decryptions go to the exception query in 26; success sets
			// isPay and queries, and a decline returns points or finishes with "-1".
			case 36:// 贵阳银行返回 网捷支付下单
				if (Comms.isNumeric(netData)) {
					Toast.makeText(GZTPayActivity.this, netData + "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
					noShow();
					return;
				}
				str = Comms.checkData(netData, GZTPayActivity.this);
				Comms.printLogInfo("gztpay_activity==========获取支付验证码=====Comms.checkData:", str);
				if (str.equals("false")) {
					noShow();
					return;
				} else if (str.equals("out_time")) {
					handler.sendEmptyMessage(26);
					return;
				}
				try {
					if (!netData.contains("enData")) {
						JSONObject js = new JSONObject(netData);
						Toast.makeText(GZTPayActivity.this, js.getString("msg") + "", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(26);
						return;
					}
					String data1 = Comms.decryption(netData);
					if (data1 == null || data1.length() <= 0) {
						Toast.makeText(GZTPayActivity.this, "验证失败!", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(26);
						return;
					}
					JSONObject json = new JSONObject(data1);

					success = json.getString("success");
					message = json.getString("msg");
					serialNo = "";
					if (success.equals("true")) {
						isPay = true;
						stateCode = "2";
						handler.sendEmptyMessage(23);
					} else {
						resStr = "false";
						stateCode = "-1";
						if (convertScore)
							refund();
						else {
							noShow();
							Toast.makeText(GZTPayActivity.this, message + "", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(24);
						}
					}
				} catch (JSONException e) {

					handler.sendEmptyMessage(26);
					e.printStackTrace();
				}
				break;
			// Bound-card list: the first entry's cardId becomes bankCode and selectPay proceeds;
			// an empty list or a reply without results opens AddGYBackActivity.
			case 37:
				try {
					if (Comms.isNumeric(netData)) {
						Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
						noShow();
						return;
					}
					String strts = Comms.checkData(netData, GZTPayActivity.this);
					if (strts.equals("false")) {
						noShow();
						return;
					}
					if (!netData.contains("enData")) {
						noShow();
						JSONObject js = new JSONObject(netData);
						Toast.makeText(getApplicationContext(), js.getString("msg") + "", Toast.LENGTH_SHORT).show();
						return;
					}
					String data1 = Comms.decryption(netData);
					if (data1 == null || data1.length() <= 0) {
						Toast.makeText(getApplicationContext(), "获取绑卡列表失败！", Toast.LENGTH_SHORT).show();
						Comms.printLogInfo("tied_card_activity===============Comms.decryption:", data1);
						noShow();
						return;
					}
					noShow();
					JSONObject js = new JSONObject(data1);

					if (data1.contains("results")) {
						JSONArray array = js.getJSONArray("results");
						if (array.length() > 0) {
							// The loop bound is 1, so only index 0 is ever used.
							for (int i = 0; i < 1; i++) {
								bankCode = array.getJSONObject(i).getString("cardId");
								selectPay();
							}
						} else {
							startActivity(new Intent(GZTPayActivity.this, AddGYBackActivity.class));
						}
					} else {
						Toast.makeText(GZTPayActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(GZTPayActivity.this, AddGYBackActivity.class));
					}
				} catch (JSONException e) {

					Comms.printLogInfo("tied_card_activity--JSONException===============Comms.decryption:", e.getMessage());
					Toast.makeText(GZTPayActivity.this, "该支付异常", Toast.LENGTH_SHORT).show();
				}
				break;
			// Refund reply from payRefcund: the screen finishes after the toast whether
			// result_code is SUCCESS or not; only a numeric body or a parse error leaves it open.
			case 40:// 退款结果
				noShow();
				if (Comms.isNumeric(netData)) {
					Toast.makeText(GZTPayActivity.this, netData + "服务器出错,联系客服!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject recfundStr = new JSONObject(netData);
					String result_code = recfundStr.getString("result_code");
					if (!Comms.IsNull(result_code) && result_code.equals("SUCCESS")) {
						Toast.makeText(GZTPayActivity.this, "退款成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String err_code_des = recfundStr.getString("result_data");
						Toast.makeText(GZTPayActivity.this, err_code_des + "", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 41:// 订单查询结果不对
				recfundDailog();
				break;
			// Coupon list from getYhjList, read only when resultCode is 0; any other code shows a
			// no-coupons text and a parse error shows a failure toast.
			case 42:// 优惠券获取
				try {
					JSONObject obj = new JSONObject(youhData + "");
					if (obj.getInt("resultCode") == 0) {
						JSONArray array = obj.getJSONArray("data");
						if (array == null || array.length() <= 0) {
							return;
						}
						// Promotion fields are copied only for 13-field orders; for 8-field orders
						// discountId stays null and no coupon can match it.
						if (oderInfo.getParameterNum() == 13) {
							rateForcecpay = oderInfo.getHandlindAmount();
							discountAmount = oderInfo.getDiscountAmount();
							payAmount = oderInfo.getPayAmount();
							discountName = oderInfo.getDiscountName();
							discountId = oderInfo.getId();
						}
						couponList = new ArrayList<Coupon>();
						for (int i = 0; i < array.length(); i++) {
							Coupon cou = new Coupon();
							cou.setCouponmoney(array.getJSONObject(i).getDouble("couponmoney"));
							cou.setEffectivetime(array.getJSONObject(i).getString("effectivetime"));
							cou.setExpiretime(array.getJSONObject(i).getString("expiretime"));
							cou.setId(array.getJSONObject(i).getString("id"));
							cou.setReserve1(array.getJSONObject(i).getString("reserve1"));
							cou.setReserve2(array.getJSONObject(i).getString("reserve2"));
							cou.setReserve3(array.getJSONObject(i).getString("reserve3"));
							cou.setReserve4(array.getJSONObject(i).getString("reserve4"));
							cou.setStatus(array.getJSONObject(i).getInt("status"));
							cou.setTel(array.getJSONObject(i).getString("tel"));
							// A coupon whose id equals the order's promotion id resets the order
							// price to payAmount / 100, so "1500" gives "15.0", and is applied at
							// once; the promotion fields are cleared so the match happens only
							// once.
							if (discountId != null && discountId.equals(cou.getId())) {
								oderInfo.setPrice(Double.parseDouble(payAmount) / 100 + "");
								rateForcecpay = null;
								discountAmount = null;
								payAmount = null;
								discountName = null;
								discountId = null;
								useYhj(cou, true);
							}
							couponList.add(cou);
						}
						// Sorts ascending by value, then appends a zero-value "no coupon" entry at
						// the end.
						Collections.sort(couponList, new Comparator<Coupon>() {
							@Override
							public int compare(Coupon arg0, Coupon arg1) {
								return new Double(arg0.getCouponmoney()).compareTo(new Double(arg1.getCouponmoney()));
							}
						});

						if (couponList != null && couponList.size() > 0) {
							Coupon cou = new Coupon();
							cou.setCouponmoney(0.0);
							cou.setEffectivetime("00");
							cou.setExpiretime("00");
							cou.setId("0");
							cou.setReserve1("0");
							cou.setReserve2("00");
							cou.setReserve3("不使用优惠券");
							couponList.add(cou);
						}
						// 选出小于订单金额的最大面额优惠券
						Coupon coss = null;
						for (int i = 0; i < couponList.size(); i++) {
							if (coss == null) {
								if (Double.parseDouble(oderInfo.getPrice()) > couponList.get(i).getCouponmoney()) {
									coss = couponList.get(i);
									couponItem = i;
								}
							} else {
								if (Double.parseDouble(oderInfo.getPrice()) > couponList.get(i).getCouponmoney()) {
									if (coss.getCouponmoney() < couponList.get(i).getCouponmoney()) {
										coss = couponList.get(i);
										couponItem = i;
									}
								}
							}

						}
						if (coss != null) {
							useYhj(coss, true);
						}

					} else {
						yhjSelect.setText("暂无优惠券");
					}
				} catch (JSONException e) {
					yhjSelect.setText("无优惠券");
					Toast.makeText(GZTPayActivity.this, "优惠券获取失败！", Toast.LENGTH_SHORT).show();
				}

				break;
			// Result of changeYhj or refundYhj1; only a non-zero resultCode or a parse error is
			// reported.
			case 44:
				try {
					JSONObject obj = new JSONObject(netData + "");
					if (obj.getInt("resultCode") != 0) {
						noShow();
						Toast.makeText(GZTPayActivity.this, obj.getString("errorMsg") + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					noShow();
					e.printStackTrace();
					Toast.makeText(GZTPayActivity.this, "优惠券使用失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Order-creation reply from budgetOder. After Comms.httpDada screening, subCode "0"
			// with a data object replaces Oder and scoreOderid with the server orderNo and
			// continues with paySelect; otherwise subMsg is shown and the user can tap a channel
			// again.
			case 45:// 下单生成
				String httStr = (String) msg.obj;
				noShow();
				if (Comms.IsNull(httStr)) {
					Toast.makeText(GZTPayActivity.this, "订单生成失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				String dasStr = Comms.httpDada(httStr, GZTPayActivity.this);
				if (dasStr.equals("false")) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(httStr);
					String subCode = obj.getString("subCode");
					if (subCode != null && subCode.equals("0")) {
						if (obj.toString() != null && obj.toString().contains("data")) {
							Oder = obj.getJSONObject("data").getString("orderNo");
							scoreOderid = Oder;
							isOder = true;
							paySelect();
						} else {
							Toast.makeText(GZTPayActivity.this, obj.getString("subMsg") + "", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(GZTPayActivity.this, obj.getString("subMsg") + "", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GZTPayActivity.this, "订单生成失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 46:// 下单回调
				noShow();
				break;
			case 47:// 下单回调
				noShow();
				Toast.makeText(GZTPayActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
				break;
			// SMS-send reply with the same meaning as message 10, but taken from msg.obj after
			// Comms.dataVerification.
			case 49:
				String dataSr = Comms.dataVerification((String) msg.obj, activity);
				if (Comms.IsNull(dataSr)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(dataSr);
					success = json.getString("success");
					if (dataSr.contains("msg")) {
						oderId = json.getString("msg");
					}
					if (json.getBoolean("success")) {
						if (convertScore)
							scorePays1(Comms.scorePay);
						else
							handler.sendEmptyMessage(5);
					} else {
						noShow();
						if (dataSr.contains("msg")) {
							oderId = json.getString("msg");
						} else {
							oderId = "发送短信失败";
						}
						Toast.makeText(GZTPayActivity.this, oderId, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(GZTPayActivity.this, "发送短信失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 50:// 下单回调
				noShow();
				break;
			// SMS-send reply that fails on a missing or "false" success flag; on success it keeps
			// msg in oderId and continues like message 10.
			case 1004:
				String dataSt = Comms.dataVerification((String) msg.obj, GZTPayActivity.this);
				if (Comms.IsNull(dataSt)) {
					noShow();
					return;
				}
				try {
					JSONObject json = new JSONObject(dataSt);
					success = json.getString("success");
					if (Comms.IsNull(success) || success.equals("false")) {
						noShow();
						if (dataSt.contains("msg")) {
							oderId = json.getString("msg");
						} else {
							oderId = "发送短信失败";
						}
						Toast.makeText(GZTPayActivity.this, oderId, Toast.LENGTH_SHORT).show();
						return;
					}
					if (dataSt.contains("msg")) {
						oderId = json.getString("msg");
					}
					noShow();
					if (convertScore)
						scorePays1(Comms.scorePay);
					else
						handler.sendEmptyMessage(5);
				} catch (JSONException e) {
					e.printStackTrace();
					noShow();
					Toast.makeText(GZTPayActivity.this, "发送短信失败", Toast.LENGTH_SHORT).show();
				}

				break;
			// BESTPAY pre-order reply: a true success hands its msg to YZPpay.pay together with
			// the attach data, Price, userId and order number; onActivityResult handles the
			// BESTPAY result codes.
			case 1008:// 翼支付下单结果
				String dataSrd = Comms.dataVerification((String) msg.obj, GZTPayActivity.this);
				if (Comms.IsNull(dataSrd)) {
					noShow();
					return;
				}
				try {
					JSONObject json = new JSONObject(dataSrd);
					success = json.getString("success");
					String result_data = json.getString("msg");
					if (Comms.IsNull(success) || !success.equals("true")) {
						noShow();
						Toast.makeText(GZTPayActivity.this, result_data + "", Toast.LENGTH_SHORT).show();
						return;
					}
					YZPpay.getPay(GZTPayActivity.this, handler).pay("贵州通平台", attachJson.toString(), Price, userId, Oder, result_data);
					noShow();
				} catch (JSONException e) {
					e.printStackTrace();
					noShow();
					Toast.makeText(GZTPayActivity.this, "支付异常", Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to scorePays on codes "00" and "01": a full points payment stores the reduced
			// score and goes to the status query, while a partial one continues with selectPay for
			// the remaining Price. "02" only shows resultMsg.
			case 1029:
				netData = Comms.dataVerification((String) msg.obj, GZTPayActivity.this);
				if (Comms.IsNull(netData)) {
					noShow();
					return;
				}
				try {
					Comms.printLogInfo("tied_card_activity===============Comms.data1:", netData);
					JSONObject js = new JSONObject(netData);
					if (netData.contains("responseCode")) {
						String responseCode = js.getString("responseCode");
						String rs = js.getString("resultMsg");
						if (responseCode != null) {
							if (responseCode.equals("00") || responseCode.equals("01")) {
								if (scorePay) {
									SharedPreferences.Editor edit = sp.edit();
									int scores = (int) (scoreNum - (Float.parseFloat(Price) * 100));
									edit.putString("score", scores + "");
									edit.commit();
									handler.sendEmptyMessage(23);
								} else
									selectPay();
							} else if (responseCode.equals("02")) {
								Toast.makeText(GZTPayActivity.this, rs + "", Toast.LENGTH_SHORT).show();
							}
						} else {
							noShow();
							Toast.makeText(GZTPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						}
					} else if (netData.contains("status")) {
						noShow();
						if (js.getString("status") != null && js.getString("status").equals("false"))
							Toast.makeText(GZTPayActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					stateCode = "5";
					handler.sendEmptyMessage(23);
				}
				break;
			// Status-coded reply: "0" marks payment and queries; "1" to "7" each show a fixed
			// reason and set "-1" without leaving the screen; a parse error sets "-1" and queries.
			case 1032:
				netData = Comms.dataVerification((String) msg.obj, GZTPayActivity.this);
				if (Comms.IsNull(netData)) {
					noShow();
					return;
				}
				try {
					JSONObject json = new JSONObject(netData);
					success = json.getString("status");
					message = json.getString("error");
					noShow();
					if (success != null ) {
						if (success.equals("0")) {
							stateCode = "2";
							isPay = true;
							handler.sendEmptyMessage(23);
						} else if (success.equals("1")) {
							Toast.makeText(GZTPayActivity.this, "请求数据异常", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						} else if (success.equals("2")) {
							Toast.makeText(GZTPayActivity.this, "金额异常", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						} else if (success.equals("3")) {
							Toast.makeText(GZTPayActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						} else if (success.equals("4")) {
							Toast.makeText(GZTPayActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						} else if (success.equals("5")) {
							Toast.makeText(GZTPayActivity.this, "订单号异常", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						} else if (success.equals("6")) {
							Toast.makeText(GZTPayActivity.this, "用户状态异常", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						} else if (success.equals("7")) {
							Toast.makeText(GZTPayActivity.this, "卡号在黑名单，已被拉黑", Toast.LENGTH_SHORT).show();
							stateCode = "-1";
						}
					} else {
						stateCode = "-1";
						Toast.makeText(GZTPayActivity.this, "支付异常,稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					stateCode = "-1";
					handler.sendEmptyMessage(23);
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Text of the last reply's success or status field, read by messages 2 and 8.
	 */
	private String success;
	/**
	 * Receives results from the helpers given mHandler (GZTAlipay, GZTWeixin, GZTYlian) and from
	 * the hint dialog opened in onResume.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent local = new Intent();// 创建Intent对象
			switch (msg.what) {
			case 0:// 获取订单信息成功
				noShow();
				// The channel order is ready; the request stored by startWXpay is sent, or an
				// error is shown if startWXpay never ran.
				if (wxMap != null) {
					sendPayReq();
				} else {
					Toast.makeText(GZTPayActivity.this, "获取订单出错！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);// 获取返回参数

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
					ProgressDialogView.showProgressDialog(GZTPayActivity.this, "请稍等...");
					stateCode = "2";
					isPay = true;
					handler.sendEmptyMessage(23);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					stateCode = "-1";
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(GZTPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						payType = 0;
						Toast.makeText(GZTPayActivity.this, "支付已取消", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GZTPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			case 2: {
				Toast.makeText(GZTPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			// The tn value starts the UPPayAssistEx plugin in mode "00"; the result comes back
			// through onActivityResult.
			case 4: {// 银联返回的tn值
				String tns = (String) msg.obj;
				UPPayAssistEx.startPay(GZTPayActivity.this, null, null, tns, "00");
				break;
			}
			case 11:// 获取订单信息出错
				Toast.makeText(GZTPayActivity.this, "获取订单出错！", Toast.LENGTH_SHORT).show();
				break;
			case 12:// 支付失败
				noShow();
				Toast.makeText(GZTPayActivity.this, "支付失败,请重新支付", Toast.LENGTH_SHORT).show();
				break;
			// Manual status query through selectOder, which makes a single attempt.
			case 13:
				JSONObject joObject = new JSONObject();
				try {
					joObject.put("orderId", Oder);
					joObject.put("payType", selectPay);
					joObject.put("userId", userId);
					joObject.put("cardAcceptorIdentificationCode", oderInfo.getSellerNo());
					selectOder(joObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Cancel: returns "3" to the caller and closes.
			case 14:
				local = new Intent();
				Toast.makeText(GZTPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
				local.putExtra("return", "3");
				setResult(RESULT_OK, local);
				finish();
				break;
			case 15:
				ProgressDialogView.hideProgress();
				Toast.makeText(GZTPayActivity.this, "未找到该订单", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * 积分退还
	 */
	private void refund(){
		// Turns the points request into a return: "+" sign, return description and trade type,
		// addScore set, and a "T" prefix on scoreOderid, so order "123" becomes "T123". It then
		// resends through scorePays1, and message 30 takes its addScore branch.
		scoreTradeType = "0";
		scoreIdentification = "+";
		scoreExplain = "贵州通积分退还";
		addScore = true;
		scoreOderid = "T"+scoreOderid;
		scorePays1(Comms.scorePay);
	}

	/**
	 * 隐藏加载
	 */

	private void noShow() {
		// Hides the shared progress dialog; most error paths call it before showing their toast.
		ProgressDialogView.hideProgress();
	}

	@Override
	public void onReq(BaseReq arg0) {
		// Request callback from the API's handleIntent; it only shows the request type.
		Toast.makeText(this, arg0.getType() + "", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp arg0) {
		// Response callback from the API; it only shows the error code.
		Toast.makeText(this, arg0.errCode + "", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 微信支付参数
	 */
	private Map<String, String> wxMap;

	/**
	 * 发起微信支付请求
	 */
	private void sendPayReq() {
		// Registers the app id on the shared API before sending req.
		api.registerApp(Constants.APP_ID);
		api.sendReq(req);
	}

	/**
	 * 银联、翼支付支付返回方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles results from other activities, for UNIONPAY and BESTPAY only; it ignores calls
		// with no data or when no channel was chosen.
		if (data == null || TextUtils.isEmpty(selectPay)) {
			return;
		}
		System.out.println("resultCode---" + resultCode);
		Log.e("selectPay----------------:", selectPay);
		// UNIONPAY reports pay_result. For "success" without result_data it queries with "2"; with
		// result_data it goes on only when the data field contains "success", also setting isPay.
		// "fail" queries with "-1", and "cancel" resets payType and shows the cancel toast.
		if (selectPay.equals("UNIONPAY")) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					try {
						JSONObject resultJson = new JSONObject(result);
						String sign = resultJson.getString("sign");
						String dataOrg = resultJson.getString("data");
						Comms.printLogInfo("sign==============", sign);
						Comms.printLogInfo("dataOrg==============", dataOrg);
						if (dataOrg.contains("success")) {
							success = "true";
							sleep("2");
							isPay = true;
						}

					} catch (JSONException e) {
						sleep("-1");
					}
				} else {
					sleep("2");
				}
			} else if (str.equalsIgnoreCase("fail")) {
				stateCode = "-1";
				sleep(stateCode);
			} else if (str.equalsIgnoreCase("cancel")) {
				stateCode = "3";
				payType = 0;
				handler.sendEmptyMessage(3);
			}
		} else if (selectPay.equals("BESTPAY")) {
			// BESTPAY uses resultCode: 1 is a failure, RESULT_OK a success that queries with "2",
			// and 0 a cancel; 512 is ignored and any other code is a failure.
			if (resultCode == 1) { // 支付失败
				Comms.printLogInfo(TAG, "翼支付支付失败--------");
				message = "支付失败";
				Toast.makeText(GZTPayActivity.activity, message, Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_OK) { // 支付成功
				Comms.printLogInfo(TAG, "翼支付支付成功--------");
				message = "支付成功";
				stateCode = "2";
				isPay = true;
				sleep("2");
			} else if (resultCode == 0) { // 取消支付
				Comms.printLogInfo(TAG, "翼支付取消支付--------");
				message = "取消支付";
				payType = 0;
				stateCode = "3";
				handler.sendEmptyMessage(3);
			} else if (resultCode != 512) {
				stateCode = "-1";
				message = "支付失败";
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 显示等待并走订单查询
	 */
	private void sleep(String str) {
		// Sets stateCode, shows a wait dialog and posts message 23 from a new thread, so the query
		// runs after the current callback returns.
		ProgressDialogView.showProgressDialog(GZTPayActivity.this, "请稍等...");
		stateCode = str;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Comms.printLogInfo(TAG, "支付完成走订单查询--------");
				handler.sendEmptyMessage(23);
			}
		}).start();
	}

	/**
	 * Takes a numeric payment result from outside this screen: 0 marks payment and queries, -2
	 * cancels and -1 fails with payType reset so onResume hides the hint, and any other code is
	 * stored as stateCode.
	 */
	public void wxNotice(int code) {
		ProgressDialogView.showProgressDialog(GZTPayActivity.this, "请稍等...");
		System.out.println("code=========" + code);
		if (code == -2) {
			payType = 0;
			noShow();
			Toast.makeText(GZTPayActivity.this, "已取消支付", 100).show();
		} else if (code == -1) {
			Toast.makeText(GZTPayActivity.this, "支付失败", 100).show();
			payType = 0;
			noShow();
		} else if (code == 0) {
			isPay = true;
			stateCode = "2";
			handler.sendEmptyMessage(23);
		} else {
			noShow();
			Toast.makeText(GZTPayActivity.this, "支付失败", 100).show();
			stateCode = code + "";
		}
	}

	/**
	 * 用于微信参数
	 * 
	 * @param map
	 * @param req1
	 */
	public void startWXpay(Map<String, String> map, PayReq req1) {
		// Stores the channel parameters and request so mHandler message 0 can send them.
		wxMap = map;
		req = req1;
	}

	/**
	 * Clears the static handle and resets the static state of the shared dialog helpers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity = null;
		ProgressDialogView.setProgressNull();
		HintDialog.setDialog();
		UnifiedDialog.setDialog();
		CouponDialog.setDialog();
	}

	/**
	 * 轮询方式查询支付结果
	 * 
	 * @param str
	 */
	private void getOderInfo(final String str) {
		// Polls Comms.exceptionUrl for the order. A reply without results counts as empty, and
		// empty replies retry after selectTime until temp exceeds selectNumber; then points are
		// returned if convertScore is set, else the screen finishes with "0". From temp 0 the
		// fourth empty reply gives up; after backSelect set it to 1, the third does.
		temp++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				resStr = HttpRequest.httpSends(Comms.exceptionUrl, str, GZTPayActivity.this);
				try {
					JSONObject bObject = new JSONObject(resStr);
					if (resStr.contains("results")) {
						resStr = bObject.getString("results");
					} else {
						resStr = "false";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resStr = "false";
				}
				if (resStr.equals("false")) {
					if (temp > selectNumber) {
						stateCode = "0";
						message = "贵州通平台尚未收到订单信息,请联系客服";
						temp = 0;
						if (convertScore)
							refund();
						else {
							stateCode = "0";
							message = "查询不到订单状态";
							handler.obtainMessage(24).sendToTarget();
						}
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(selectTime);
									handler.sendEmptyMessage(23);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				} else {
					temp = 0;
					try {
						JSONArray array = new JSONArray(resStr);
						if (array.length() > 0) {
							// Only the first results entry is read: tradeStatus SUCCESS finishes
							// with "2", anything else with "0".
							String payState = array.getJSONObject(0).getString("tradeStatus");
							if (payState != null && payState.equals("SUCCESS")) {
								stateCode = "2";
								message = "订单支付成功";
								handler.sendEmptyMessage(24);
							} else {
								stateCode = "0";
								message = "订单状态为失败";
								handler.sendEmptyMessage(24);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						stateCode = "0";
						message = "查询不到订单状态";
						handler.sendEmptyMessage(24);
					}
				}
			}
		}).start();
	}

	/**
	 * Single status query used by mHandler 13 and recfundDailog. A non-JSON reply finishes through
	 * 24 with the current stateCode, an empty result shows a not-found toast through mHandler 15,
	 * and a found order finishes like getOderInfo.
	 */
	private void selectOder(final String str) {
		ProgressDialogView.showProgressDialog(this, "订单查询中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				resStr = HttpRequest.httpSends(Comms.exceptionUrl, str, GZTPayActivity.this);
				try {
					JSONObject bObject = new JSONObject(resStr);
					if (resStr.contains("results")) {
						resStr = bObject.getString("results");
					} else {
						resStr = "false";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resStr = "false";
					handler.obtainMessage(24).sendToTarget();
					return;
				}
				if (resStr.equals("false")) {
					mHandler.sendEmptyMessage(15);
				} else {
					try {
						JSONArray array = new JSONArray(resStr);
						if (array.length() > 0) {
							String payState = array.getJSONObject(0).getString("tradeStatus");
							if (payState != null && payState.equals("SUCCESS")) {
								stateCode = "2";
								message = "订单支付成功";
								handler.sendEmptyMessage(24);
							} else {
								stateCode = "0";
								message = "订单状态为失败";
								handler.obtainMessage(24).sendToTarget();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						stateCode = "0";
						message = "查询不到订单状态";
						handler.sendEmptyMessage(24);
					}
				}
			}
		}).start();
	}

	/**
	 * Offers to query again through selectOder or to refund through payRefcund.
	 */
	private void recfundDailog() {
		noShow();
		UnifiedDialog.showDialog(GZTPayActivity.this, "该笔支付查询异常,请选择以下操作", "继续查询", "退款", new DialogCallback() {
			@Override
			public void sureBut() {
				Log.i("订单未查询到----提示查询", "继续进行查询");
				JSONObject joObject = new JSONObject();
				try {
					joObject.put("orderId", Oder);
					joObject.put("payType", selectPay);
					joObject.put("userId", userId);
					joObject.put("cardAcceptorIdentificationCode", oderInfo.getSellerNo());
					selectOder(joObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancelBut() {
				Log.i("订单未查询到----提示退款", "进行退款操作");
				payRefcund();
			}
		});
	}

	/**
	 * 积分支付后的刷新显示
	 */
	private void getOderInfo1(final String str) {
		// Polls for the points order. An empty result re-sends message 31 at once, without delay,
		// until temp exceeds selectNumber, then shows a toast; a found order resets temp and opens
		// the password screen through message 5.
		temp++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				resStr = HttpRequest.httpSends(Comms.exceptionUrl, str, GZTPayActivity.this);
				try {
					JSONObject bObject = new JSONObject(resStr);
					if (resStr.contains("results")) {
						resStr = bObject.getString("results");
					} else {
						resStr = "false";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resStr = "false";
				}
				if (resStr.equals("false")) {
					if (temp > selectNumber) {
						temp = 0;
						// Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GZTPayActivity.this, "积分兑换异常", 10).show();
							}
						});
						noShow();
					} else {
						handler.sendEmptyMessage(31);
					}
				} else {
					noShow();
					temp = 0;
					handler.sendEmptyMessage(5);
				}
			}
		}).start();

	}

	/**
	 * Requests the channel list with a fixed seller number, a device description and userId; the
	 * reply lands in message 27. The progress helper is reset before showing so an earlier dialog
	 * does not linger.
	 */
	private void getPayType() {
		if (Comms.isNetworkAvailable(activity)) {
			ProgressDialogView.setProgressNull();
			ProgressDialogView.showProgressDialog(activity, "加载中...");
			String system = Build.VERSION.RELEASE + "  " + Build.MANUFACTURER + "  " + Build.MODEL;
			final String json = "{\"sellerNumber\":\"443701058130003\",\"memo\":\"" + system + "\",\"userName\":\"" + userId + "\"}";
			System.out.println("json---" + json);
			new Thread(new Runnable() {
				@Override
				public void run() {
					netData = HttpRequest.httpSends(Comms.getPayType, json, GZTPayActivity.this);
					handler.sendEmptyMessage(27);
				}
			}).start();
		} else {
			Toast.makeText(activity, "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts userId and the seller number to Comms.yhjUrl; the body is left in youhData for message
	 * 42.
	 */
	private void getYhjList() {
		if (Comms.isNetworkAvailable(activity)) {
			ProgressDialogView.showProgressDialog(activity, "加载中...");
			new Thread(new Runnable() {
				@Override
				public void run() {

					Map<String, String> map = new HashMap<String, String>();
					map.put("tel", userId);
					map.put("businessId", oderInfo.getSellerNo());
					youhData = HttpRequest.getHttPost(map, Comms.yhjUrl);
					handler.obtainMessage(42).sendToTarget();
				}
			}).start();
		} else {
			Toast.makeText(activity, "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用于积分选择
	 */
	public void selctScore() {
		// Points entry point that simply starts the selected channel.
		selectPay();
	}

	/**
	 * 支付方式选择后的处理
	 */
	public void selectPay() {
		// Starts the chosen channel. PSOP opens the password screen, ZLPAY and MOSP request an SMS
		// code, ALIPAY, WECHAT, UNIONPAY and BESTPAY hand the order to their helper classes, and
		// GYCCBPAY calls guiyangBankPay. ZLPAY, MOSP, ALIPAY and BESTPAY set yhqid from cous
		// first; WECHAT sets it only when a coupon exists.
		if (TextUtils.isEmpty(selectPay)) {
			noShow();
			Toast.makeText(GZTPayActivity.activity, "支付渠道不能为空", 100).show();
		} else if (Comms.isNetworkAvailable(GZTPayActivity.this)) {
			adapter.notifyDataSetChanged();
			if (selectPay.equals("PSOP")) {// 快捷支付
				Intent intent = new Intent(this, InputPasswordActivity.class);
				startActivity(intent);

			} else if (selectPay.equals("ZLPAY")) {
				ProgressDialogView.showProgressDialog(GZTPayActivity.this, "发送短信中...");
				netData = "";
				strEncryption = "";
				JSONObject jso = new JSONObject();
				try {
					jso.put("accountNumber", bankCode);
					// Util.yuan2Fen converts Price to cents for the ZLPAY SMS request, whose reply
					// returns through the callback.
					jso.put("amount", Util.yuan2Fen(Price));
					jso.put("userId", userId);
					jso.put("sellerNo", oderInfo.getSellerNo());
					jso.put("orderNo", Oder);
					if (cous != null)
						attachJson.put("yhqid", cous.getId());
					else
						attachJson.put("yhqid", "");
					jso.put("attach", attachJson.toString());
					ZLpay.getPay(activity).sendSMS(jso.toString(), this);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
					noShow();
				}

			} else if (selectPay.equals("MOSP")) {// 绑卡支付
				ProgressDialogView.showProgressDialog(GZTPayActivity.this, "发送短信中...");
				netData = "";
				strEncryption = "";
				JSONObject object = new JSONObject();
				// Amount in cents, rounded to avoid float error: Price "9.5" gives 950.
				float f = Float.parseFloat(Price) * 100;
				// 分
				int s1 = Math.round(f);
				try {
					object.put("accountNumber", bankCode);
					String s = s1 + "";
					object.put("amount", s + "");
					object.put("terminalNo", oderInfo.getTerminalNo());
					object.put("sellerNo", oderInfo.getSellerNo());
					object.put("userId", userId);
					object.put("orderId", Oder);
					if (cous != null)
						attachJson.put("yhqid", cous.getId());
					else
						attachJson.put("yhqid", "");
					object.put("attach", attachJson.toString());
					final String strJson = object.toString();// 绑卡短信
					Comms.printLogInfo("sendMSG--------", strJson);
					strEncryption = Base64.encode(strJson.getBytes());// 编码数据
					strEncryption = Comms.encryption(strEncryption);
					Runnable o = new Runnable() {
						@Override
						public void run() {
							netData = HttpRequest.httpsSend(Comms.sendMsgPay, strEncryption, "ssl.cer", GZTPayActivity.this);
							handler.sendEmptyMessage(10);
						}
					};
					new Thread(o).start();
				} catch (JSONException e) {
					noShow();
					e.printStackTrace();
				}
			} else if (selectPay.equals("ALIPAY")) {
				try {
					if (cous != null)
						attachJson.put("yhqid", cous.getId());
					else
						attachJson.put("yhqid", "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				GZTAlipay.getAlipay(activity, mHandler).pay("贵州通平台", attachJson.toString(), Price, Oder);
			} else if (selectPay.equals("WECHAT")) {
				ProgressDialogView.showProgressDialog(GZTPayActivity.this, "请稍等...");
				if (cous != null) {
					try {
						attachJson.put("yhqid", cous.getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				GZTWeixin.getWXpay(activity, mHandler, req, oderInfo, attachJson.toString(), Price).wxPay();
			} else if (selectPay.equals("UNIONPAY")) {
				ProgressDialogView.showProgressDialog(GZTPayActivity.this, "请稍等...");
				GZTYlian.getYlPay(mHandler, Comms.noteUrl, oderInfo, this).ylPay();
			} else if (selectPay.equals("GYCCBPAY")) { // 贵阳银行网捷支付
				ProgressDialogView.showProgressDialog(GZTPayActivity.this, "支付中...");
				guiyangBankPay();
			} else if (selectPay.equals("BESTPAY")) { // 翼支付
				ProgressDialogView.showProgressDialog(GZTPayActivity.this, "下单中...");
				JSONObject job = new JSONObject();
				try {
					if (cous != null)
						attachJson.put("yhqid", cous.getId());
					else
						attachJson.put("yhqid", "");
					job.put("orderAMT", Util.yuan2Fen(Price));
					job.put("orderseq", Oder);
					job.put("sellerNo", oderInfo.getSellerNo());
					job.put("userid", userId);
					job.put("terminalNo", oderInfo.getTerminalNo());
					job.put("customerId", userId);
					job.put("attach", attachJson.toString());
					job.put("productdesc", "贵州通平台");
					Comms.printLogInfo("翼支付下订单数据--", job.toString());
					// Passes 1008, the handler case that processes the BESTPAY pre-order reply.
					YZPpay.getPay(this, handler).getOderRepNo(job.toString(), Comms.BEST_PAY, 1008, this, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(activity, "请选择付款方式", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(activity, "网络异常,请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 贵阳银行网捷支付
	 */
	private void guiyangBankPay() {
		// Posts the GYCCBPAY payment, with bankCode, amount in cents, terminal, seller, user and
		// order, encrypted to Comms.GYB_PAY; message 36 handles the reply. No attach data or
		// coupon id is included.
		netData = "";
		strEncryption = "";
		JSONObject object = new JSONObject();
		float f = Float.parseFloat(Price) * 100;
		// 分
		int s1 = Math.round(f);
		try {
			object.put("accountNumber", bankCode);
			object.put("amount", s1 + "");
			object.put("terminalNo", oderInfo.getTerminalNo());
			object.put("sellerNo", oderInfo.getSellerNo());
			object.put("userId", userId);
			object.put("orderNo", Oder);
			final String strJson = object.toString();
			Comms.printLogInfo("sendMSG--------", strJson);
			strEncryption = Base64.encode(strJson.getBytes());// 编码数据
			strEncryption = Comms.encryption(strEncryption);
			new Thread(new Runnable() {
				@Override
				public void run() {
					netData = HttpRequest.httpsSend(Comms.GYB_PAY, strEncryption, "ssl.cer", GZTPayActivity.this);
					handler.sendEmptyMessage(36);
				}
			}).start();
		} catch (JSONException e) {
			noShow();
			e.printStackTrace();
		}
	}

	/**
	 * 判断微信支付
	 * 
	 * @return
	 */
	private boolean isWXAppInstalledAndSupported() {
		// Creates a separate API instance to check that the app is installed and supports the API.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(Constants.APP_ID);
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * 订单时间
	 * 
	 * @return
	 */
	private String genOutTradNo() {
		// 17-digit timestamp down to the millisecond.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return format.format(new Date());
	}

	/**
	 * 该笔支付查询异常,请选择以下操作 提示退款操作
	 */
	private void payRefcund() {
		// Requests a refund of Oder with userId as operator; message 40 handles the reply.
		// Offline, a dialog lets the user retry, which calls payRefcund again.
		ProgressDialogView.showProgressDialog(this, "退款中...");
		if (Comms.isNetworkAvailable(GZTPayActivity.this)) {
			final JSONObject joObject = new JSONObject();
			try {
				joObject.put("orderId", Oder);
				joObject.put("operId", userId);
				new Thread(new Runnable() {
					@Override
					public void run() {
						netData = HttpRequest.httpSends(Comms.togetherrefcund, joObject.toString(), GZTPayActivity.this);
						handler.obtainMessage(40).sendToTarget();
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			UnifiedDialog.showDialog(activity, "当前网络异常,请检查当前网络", "继续退款", "", new DialogCallback() {
				@Override
				public void sureBut() {
					Log.i("GZTPayActivity-----payRefcund", "继续走退款");
					payRefcund();
				}

				@Override
				public void cancelBut() {
				}
			});
		}
	}

	/**
	 * 申请使用优惠券
	 */
	private void changeYhj(String id) {
		// Signs the coupon-use request: the JSON data is MD5-hashed, turned into signCode by
		// ClientSigncodeUtil and sent with the data text to Comms.useYhjUrl; message 44 reports
		// failures.
		final JSONObject obj = new JSONObject();
		JSONObject joObject = new JSONObject();
		try {
			joObject.put("tel", userId);
			joObject.put("couponId", id);
			joObject.put("businessId", oderInfo.getSellerNo());
			String md5Str = MD5Util.MD5Encode(joObject.toString());
			System.out.println(md5Str);
			String signCode = ClientSigncodeUtil.generateSignCode(md5Str);
			System.out.println(signCode);
			obj.put("signCode", signCode);
			obj.put("data", joObject.toString());
			new Thread(new Runnable() {
				@Override
				public void run() {
					netData = HttpRequest.httpSends(Comms.useYhjUrl, obj.toString(), activity);
					handler.obtainMessage(44).sendToTarget();
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *优惠券退款
	 */
	private void refundYhj1(String id){
		// Same signing as changeYhj but without businessId, sent to Comms.refundYhjUrl; message 44
		// reports the result.
		final JSONObject obj = new JSONObject();
	    JSONObject joObject = new JSONObject();
	    try {
			joObject.put("tel",userId);
			joObject.put("couponId",id);
			String md5Str=MD5Util.MD5Encode(joObject.toString());
			System.out.println(md5Str);
			String signCode=ClientSigncodeUtil.generateSignCode(md5Str);
			System.out.println(signCode);
			obj.put("signCode", signCode);
			obj.put("data", joObject.toString());
			new Thread(new Runnable() {
				@Override
				public void run() {
					netData = HttpRequest.httpSends(Comms.refundYhjUrl, obj.toString(), activity);
					handler.obtainMessage(44).sendToTarget();
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下单，签名
	 * @throws JSONException 
	 */
	private void budgetOder() throws JSONException{
		 // Runs on a worker thread from the grid click and registers the order with the server.
		 // The data JSON carries order, seller, device and amount fields in cents; the data text
		 // plus a fixed key is MD5-hashed into token, and the HTTPS reply is posted to message 45
		 // as obj.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String localTime = sdf.format(new Date());
		 JSONObject joObject = new JSONObject();
		 joObject.put("orderNo", Oder);
		 joObject.put("orderTime", localTime);//yyyy-MM-dd HH:mm:ss
		 joObject.put("userId", userId);
		 joObject.put("sellerNo", oderInfo.getSellerNo());
		 joObject.put("sellerTerminalNo", oderInfo.getTerminalNo());
		 joObject.put("sellerPhone", oderInfo.getSellerPhone());
		 joObject.put("transMoney", oderInfo.getTransAmount());
		 // payChannel is the channel id minus one, so id 4 sends "3".
		 joObject.put("payChannel", (payType-1)+"");
		 joObject.put("organCode", Comms.organCode);
		 String system = Build.VERSION.RELEASE + "  " + Build.MANUFACTURER + "  " + Build.MODEL;
		 joObject.put("version", Comms.MELNEVO_VERSION);
		 joObject.put("model", system);
		 //需要支付的金额，分为单位，并且加上优惠金额作为传递参数计算
		 int prc = Math.round(Float.parseFloat(Price) * 100);
		 JSONObject jsonRemarks =  new JSONObject();
		 int payPrces = prc;
		 String realPayMoney,handlingFee,discountMoney;
		 // For 13-field orders, discountMoney is the order's discountAmount plus the coupon value
		 // when a coupon is chosen, and payMoney adds it to the paid cents. With Price "15.0",
		 // discountAmount "2" and a 5.0 coupon, (2 + 5.0) * 100 gives 700, and 1500 + 700 gives
		 // 2200.
		 if(oderInfo.getParameterNum() == 13){
			 realPayMoney = prc+"";
			 //服务费
			 handlingFee = oderInfo.getHandlindAmount();
			 if(cous != null){//平台优惠券
				 jsonRemarks.put("coupon", cous.getId());
				 BigDecimal a = new BigDecimal(oderInfo.getDiscountAmount());
				 BigDecimal b = new BigDecimal(Double.toString(cous.getCouponmoney())); 
				 double disPrice = a.add(b).doubleValue();
				 int dsmoney = (int) Math.round(disPrice*100);
				 discountMoney = dsmoney+"";
			 }else{
				 jsonRemarks.put("coupon", "");
				 discountMoney = oderInfo.getDiscountAmount();
			 }
			 //优惠总金额
			 if(!TextUtils.isEmpty(discountMoney)){
					// discountMoney must be an integer string here, or Integer.parseInt throws out
					// of budgetOder.
					payPrces = payPrces+Integer.parseInt(discountMoney);
			 }
			 //优惠活动id
			 if(!TextUtils.isEmpty(discountId)){
				 jsonRemarks.put("promotion", discountId);
			 }else{
				 jsonRemarks.put("promotion","");
			 }
		 }else{
			 // Orders without promotion fields send zero discount and fee, so payMoney equals
			 // realPayMoney.
			 realPayMoney = prc+"";
			 discountMoney = "0";
			 handlingFee = "0";
			 jsonRemarks.put("coupon", "");
			 jsonRemarks.put("promotion","");
		 }
		 jsonRemarks.put("discount", "");
		 jsonRemarks.put("bonusPoints","");
		 joObject.put("payMoney", payPrces+"");
		 joObject.put("realPayMoney", realPayMoney+"");
		 joObject.put("discountMoney", discountMoney+"");
		 joObject.put("handlingFee", handlingFee+"");
		 joObject.put("remarks",""+jsonRemarks.toString());
		 // The token covers the exact data text sent next, so the JSON must not change after
		 // hashing.
		 String md5Sign = Util.getMD5(joObject.toString()+"YOUR_ORDER_SIGN_KEY");
		 
		 JSONObject jsonA =  new JSONObject();
		 jsonA.put("data", joObject.toString());
		 jsonA.put("token", md5Sign);
		Comms.printLogInfo("下订单系统----",jsonA.toString());
		String httpStr = HttpRequest.httpsSend(Comms.budgetOder, jsonA.toString(), "ssl.cer", this);
		Comms.printLogInfo("响应参数----",httpStr);
		handler.obtainMessage(45,httpStr).sendToTarget();
	}
	
	/**
	 * PayCallback entry for helpers: stores the body in netData and forwards it to handler under
	 * the code the helper supplies, so that code must match a handler case.
	 */
	@Override
	public void httpSucces(String msg,int code) {
		netData = msg;
		handler.obtainMessage(code,msg).sendToTarget();
	}

	/**
	 * Failure callback from helpers; it only closes the progress dialog.
	 */
	@Override
	public void httpError() {
		noShow();
	}

	@Override
	public void DataException() {
	}

	/**
	 * Lets another component end the wait for a matching order: it closes the countdown dialog
	 * when one exists, otherwise finishes with "2"; any exception is swallowed.
	 */
	public void closeLoading(String oderid) {
		try {
			if (Oder.equals(oderid)) {
				if (jdsDialog != null) {
					jdsDialog.closeDia();
				} else {
					stateCode = "2";
					handler.obtainMessage(24).sendToTarget();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The back key never reaches super.onKeyDown; it shows the exit confirmation and returns
	 * false. Other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			cancelPay();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 取消支付
	 */
	private void cancelPay() {
		// Once onDestroy has cleared activity, the screen exits at once with return "3"; otherwise
		// the user confirms first.
		if(activity==null){
			Intent intent = new Intent();
			Toast.makeText(GZTPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
			intent.putExtra("return", "3");
			setResult(RESULT_OK, intent);
			finish();
		}else{
			UnifiedDialog.showDialog(GZTPayActivity.this, "您是否需要退出支付 ？", "是", "否", new DialogCallback() {
				@Override
				public void sureBut() {
					Intent intent = new Intent();
					Toast.makeText(GZTPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
					intent.putExtra("return", "3");
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void cancelBut() {
				}
			});
		}
	}
}
