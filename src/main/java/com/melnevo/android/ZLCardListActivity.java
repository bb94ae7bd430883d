/*
 * Shows the current user's bound bank cards in a list built entirely in code, and lets the user
 * pay with a card, add one, or unbind one. onCreate builds the views, then requests the card list
 * through ZLpay.allGetData with request code 1001, and deleteCard sends an unbind request with
 * code 1006. Both replies come back through httpSucces, which posts them to the handler so parsing
 * and list changes run on the thread that created it. The handler fills or shrinks cardArrayList,
 * which the adapter reads directly. positionTemp, set on long press, tells the 1006 branch which
 * row to drop.
 */
package com.melnevo.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.entity.Card;
import com.melnevo.android.paytype.ZLpay;
import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.PayCallback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡列表
 *
 */
public class ZLCardListActivity extends BaseActivity implements OnClickListener, PayCallback {
	/**
	 * Backing data for the adapter, appended to by the 1001 reply and shrunk by a successful 1006
	 * reply.
	 */
	private ArrayList<Card> cardArrayList;
	private listviewAdapter adapter;
	private ListView listView;
	String returnLine = "";
	/**
	 * Row index of the most recent long press; the 1006 branch removes the row at this index when
	 * unbinding succeeds.
	 */
	private int positionTemp;
	/**
	 * Set in onCreate to the latest instance and passed to Comms.dataVerification by the handler.
	 */
	public static ZLCardListActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, and setContentView only
		// runs later inside initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		try {
			cardArrayList=new ArrayList<Card>();
			adapter=new listviewAdapter(this);
			initView();
			// GZTPayActivity.activity supplies userId and receives the chosen card; without it the
			// screen shows an error and closes without loading anything.
			if ( GZTPayActivity.activity == null ) {
		    	Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
		    	this.finish();
	    	} else {
	    		// Non-cancelable progress dialog, hidden by noShow at the end of the 1001 branch
	    		// or in httpError.
	    		dialog = ProgressDialog.show( this, null, "加载中...", false, false );
	    		// Built by string concatenation, so userId u1 yields {"userId":"u1"}.
	    		String json = "{\"userId\":\"" + GZTPayActivity.activity.userId + "\"}";
	    		ZLpay.allGetData( json, Comms.ZL_SELECT_LIST, 1001, this, this );
	    	}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the title bar (back button, title, add button) above the list. An IOException from
	 * opening an asset propagates to onCreate, and because the load request sits in the same try,
	 * the list is then never requested.
	 */
	private void initView() throws IOException{

		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams title_lay=new LayoutParams(LayoutParams.FILL_PARENT, Comms.px2dip(this, 50));
		RelativeLayout title=new RelativeLayout(this);
		title.setBackgroundColor(Color.parseColor("#10aae6"));
		RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Comms.px2dip(this, 20));
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView close=new ImageView(this);
		Bitmap bm=BitmapFactory.decodeStream(getAssets().open("image/back_img.png"));
		close.setImageBitmap(bm);
		// These ids, 110 and 122, are the cases onClick switches on.
		close.setId(110);
		close.setPadding(Comms.px2dip(this, 5), 0, Comms.px2dip(this, 15), 0);
		close.setOnClickListener(this);
		title.addView(close, relate1);

		RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title_text=new TextView(this);
		title_text.setText("绑卡列表");
		title_text.setTextSize(20);
		title_text.setTextColor(Color.parseColor("#ffffff"));
		title.addView(title_text, relate2);
		
		RelativeLayout.LayoutParams relate3 = new RelativeLayout.LayoutParams(Comms.px2dip(this, 25), LayoutParams.FILL_PARENT);
		relate3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relate3.setMargins(0, 0, 30, 0);
		ImageView add=new ImageView(this);
		Bitmap bm1=BitmapFactory.decodeStream(getAssets().open("image/common_title_add.png"));
		add.setImageBitmap(bm1);
		title.addView(add, relate3);
		add.setId(122);
		add.setOnClickListener(this);

		linearLayout.addView(title, title_lay);

		LayoutParams listviewLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		listView=new ListView(this);
		listView.setAdapter(adapter);
		linearLayout.addView(listView, listviewLayout);
		// When a card's bindStateZlpay is "0", its code and a label go to GZTPayActivity, this
		// screen finishes and payment proceeds. The label joins "(绑卡付)", the bank name and the
		// pass string, which carries the font markup built in the handler. Any other state opens
		// AddZlCardActivity with the card number so the card can be completed.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(cardArrayList.get(position).getBindStateZlpay().equals("0")){
					GZTPayActivity.activity.bankCode=cardArrayList.get(position).getCode();
					GZTPayActivity.activity.bankName="(绑卡付)"+cardArrayList.get(position).getName()+cardArrayList.get(position).getPass();
					finish();
					GZTPayActivity.activity.selectPay();
				}else{
					Intent intent=new Intent(ZLCardListActivity.this,AddZlCardActivity.class);
					intent.putExtra("cardNo", cardArrayList.get(position).getCode());
					startActivity(intent);
					Toast.makeText(ZLCardListActivity.this, "根据相关政策要求需完善实名信息才能继续支付", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Returning true consumes the long press, so the normal item click does not also fire.
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				positionTemp = position;
				showDialog1(positionTemp);
				return true;
			}
		});
		setContentView(linearLayout);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 110:
			finish();
			break;
		case 122:
			this.startActivity(new Intent(this,AddZlCardActivity.class));
			break;
		default:
			break;
		}
	}
	Dialog deleteDialog;
	/**
	 * Builds the confirm-unbind dialog in code; show() runs first and the content is attached
	 * last, at setContentView.
	 */
	private void showDialog1( final int position) {
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams title_lay = new LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(this, 80));

		deleteDialog = new Dialog(this);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.show();

		TextView dialogTitle = new TextView(this);

		dialogTitle.setText("您确定删除该银行卡吗 ?");
		dialogTitle.setTextSize(18);
		dialogTitle.setGravity(Gravity.CENTER);
		dialogLayout.addView(dialogTitle, title_lay);
		
		View view_merchants = new View(this);
		view_merchants.setBackgroundColor(Color.parseColor(Comms.lineColor));
		LayoutParams lineb = new LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(
						this, 0.6f));
		dialogLayout.addView(view_merchants, lineb);
		
		LinearLayout layout = new LinearLayout(this);
		TextView cancle = new TextView(this);
		cancle.setText("取消");
		cancle.setGravity(Gravity.CENTER);
		cancle.setTextSize(15);
		LayoutParams cancleLay = new LayoutParams(
				0, Comms.px2dip(this, 50));
		// Zero width with weight 1 on both buttons splits the row evenly around the thin divider.
		cancleLay.weight = 1;
		layout.addView(cancle, cancleLay);
		View viewLine = new View(this);
		viewLine.setBackgroundColor(Color.parseColor(Comms.lineColor));
		LayoutParams linec = new LayoutParams(
				Comms.px2dip(this, 0.6f), LayoutParams.FILL_PARENT);
		layout.addView(viewLine, linec);
		TextView srue = new TextView(this);
		srue.setText("确定");
		srue.setTextSize(15);
		srue.setGravity(Gravity.CENTER);
		srue.setTextColor(Color.parseColor("#10aae6"));
		LayoutParams sureLay = new LayoutParams(
				0, Comms.px2dip(this, 50));
		sureLay.weight = 1;
		layout.addView(srue, sureLay);
		LayoutParams layss = new LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(this, 50));
		dialogLayout.addView(layout, layss);

		// 关闭弹出对话框
		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		// 解绑该银行卡
		srue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The unbind endpoint depends on the card's bind state: "0" uses ZL_CLEAN_CARD,
				// anything else unBindBankCard. Both answer under request code 1006.
				if(cardArrayList.get(position).getBindStateZlpay().equals("0")){
					deleteCard(cardArrayList.get(position).getCode(),Comms.ZL_CLEAN_CARD);
				}else{
					deleteCard(cardArrayList.get(position).getCode(),Comms.unBindBankCard);
				}
			}
		});
		deleteDialog.setContentView(dialogLayout);
	}
	
	/**
	 * Shows a progress dialog and sends userId and accountNumber. If building the JSON fails, the
	 * dialog is hidden and an error toast is shown instead.
	 */
	private void deleteCard(String cardNum,String url){
        dialog = ProgressDialog.show(this,null, "解绑中...",false,false);
		JSONObject jbo = new JSONObject();
		try {
			jbo.put("userId", GZTPayActivity.activity.userId);
			jbo.put("accountNumber", cardNum);
			ZLpay.allGetData( jbo.toString(), url, 1006, this, this );
		} catch (JSONException e) {
			noShow();
			Toast.makeText( this, "数据加密出错！", Toast.LENGTH_SHORT ).show();
			e.printStackTrace();
		}
	}

	/**
	 * 适配器 
	 */
	class listviewAdapter extends BaseAdapter{

		private Context context;

		public listviewAdapter(Context con) {
			context=con;
		}

		@Override
		public int getCount() {
			// The adapter reads cardArrayList live, so every change to it must be followed by
			// notifyDataSetChanged, as the handler does.
			return cardArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			// A row view is built only when none is recycled. Its holder is stored as the tag so
			// reused rows skip the construction.
			if (convertView==null) {
				viewHodler = new ViewHodler();

				LinearLayout itemLayout=new LinearLayout(context);
				itemLayout.setPadding(Comms.px2dip(ZLCardListActivity.this, 10),Comms.px2dip(ZLCardListActivity.this, 10),Comms.px2dip(ZLCardListActivity.this, 10),Comms.px2dip(ZLCardListActivity.this, 10));
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setGravity(Gravity.CENTER_VERTICAL);

				LayoutParams imgLayout = new LayoutParams(Comms.px2dip(ZLCardListActivity.this, 10),Comms.px2dip(ZLCardListActivity.this, 10));
				imgLayout.setMargins(Comms.px2dip(ZLCardListActivity.this, 10), 0, 0, 0);
				viewHodler.select=new ImageView(context);
				itemLayout.addView(viewHodler.select,imgLayout);

				LayoutParams textLayout=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textLayout.weight = 1;
				textLayout.setMargins(Comms.px2dip(ZLCardListActivity.this, 10), 10, 10, 10);
				viewHodler.name=new TextView(context);
				viewHodler.name.setTextSize(18);
				viewHodler.name.getPaint().setFakeBoldText(true);
				itemLayout.addView(viewHodler.name, textLayout);

				LayoutParams textLayout1=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textLayout1.setMargins(20, 10, 10, 10);
				viewHodler.code=new TextView(context);
				viewHodler.code.setTextSize(13);
				itemLayout.addView(viewHodler.code, textLayout1);

				convertView=itemLayout;
				convertView.setTag(viewHodler);
			}else {
				viewHodler = (ViewHodler)convertView.getTag();
			}
			Card ca=cardArrayList.get(position);
			viewHodler.name.setText(ca.getName());
			// getPass holds HTML font markup, so it is rendered through Html.fromHtml rather than
			// shown as raw text.
			viewHodler.code.setText(Html.fromHtml(ca.getPass()));
			try {
				// The same asset is decoded again on every getView call.
				Bitmap bm=BitmapFactory.decodeStream(getAssets().open("image/round_but.png"));
				viewHodler.select.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHodler {
			TextView name;
			TextView code;
			ImageView select;
		}
	}
	ProgressDialog dialog = null;
	private String netData=null;
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1001:
				// A result that Comms.IsNull rejects skips parsing entirely, and the progress
				// dialog is still hidden below.
				netData = Comms.dataVerification( (String)msg.obj, activity );
				if( !Comms.IsNull( netData ) ) {
						try {
							JSONObject js = new JSONObject( netData );
							// This tests whether the raw text contains "results" anywhere, not
							// whether the key exists. Without it, the server's msg is shown.
							if (netData.contains("results")) {
								JSONArray jsonArray = js.getJSONArray("results");
								if(jsonArray.length()>0){
									for (int i = 0; i < jsonArray.length(); i++) {
										Card car=new Card();
										String code=jsonArray.getJSONObject(i).getString("cardId");
										car.setCode(code);
										String name=jsonArray.getJSONObject(i).getString("bankName");
										car.setName(name);
										car.setBindStateZlpay(jsonArray.getJSONObject(i).getString("bindStateZlpay"));
										String type=jsonArray.getJSONObject(i).getString("acctType");
										// Trace: acctType "0" with cardId 6222000011112222 gives
										// "<font color='#999999' size='1'>储蓄卡</font> (尾号 2222)".
										// cardId needs at least four characters for the last-four
										// substring.
										String stys="<font color='#999999' size='1'>";
										if(type!=null){
											if(type.equals("0")){
												stys+="储蓄卡</font>";
											}else if(type.equals("1")){
												stys+="信用卡</font>";
											}
											car.setPass(stys+" (尾号 "+code.substring(code.length()-4, code.length())+")");
										}else{
											car.setPass(" (尾号 "+code.substring(code.length()-4, code.length())+")");
										}
										// Cards are appended, so each 1001 reply adds to whatever
										// the list already holds.
										cardArrayList.add(car);
									}
									adapter.notifyDataSetChanged();
								}else{
									Toast.makeText(ZLCardListActivity.this, "您还没有添加银行卡！", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ZLCardListActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Comms.printLogInfo("tied_card_activity--JSONException===============Comms.decryption:",e.getMessage());
							Toast.makeText(ZLCardListActivity.this, "获取绑卡失败", Toast.LENGTH_SHORT).show();
						}
					}
				// Runs after either outcome of parsing, so the loading dialog never stays up after
				// a list reply.
				noShow();
				break;
			case 1006:
				netData = Comms.dataVerification( (String)msg.obj, activity );
				if ( !Comms.IsNull( netData ) ) {
					try {
						JSONObject object=new JSONObject(netData);
						// success is compared as a string; JSONObject.getString turns a boolean
						// true into "true".
						if(object.getString("success").equals("true")){
							Toast.makeText(ZLCardListActivity.this, "解绑成功！", Toast.LENGTH_SHORT).show();
							// Removes the row recorded by the long press that opened the confirm
							// dialog.
							cardArrayList.remove(positionTemp);
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(ZLCardListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Comms.printLogInfo( "tied_card_activity--JSONException===============Comms.decryption:", e.getMessage() );
						Toast.makeText(ZLCardListActivity.this, "解绑卡失败！", Toast.LENGTH_SHORT).show();
					}
					// Dismissed directly on this path; on the null-data path noShow is used
					// instead.
					dialog.dismiss();
				} else {
					noShow();
				}
				break;
			}

		}
	};
	
	/**
	 * 隐藏动画框
	 */
	private void noShow() {
		// Guards against no dialog having been created yet and against dismissing one that is
		// already hidden.
		if ( dialog != null ) if ( dialog.isShowing() )
			dialog.dismiss();
	}

	@Override
	public void httpSucces(String msg, int code) {
		// The request code becomes msg.what, which selects the handler branch.
		handler.obtainMessage(code,msg).sendToTarget();
	}
	  
	@Override
	public void httpError() {
		// A network failure only hides the loading dialog; no message is shown and the list is
		// left as it was.
		noShow();
	}

	/**
	 * Has no body, so data exceptions reported through the callback are ignored here.
	 */
	@Override
	public void DataException() {
	}
	
}
