/*
 * Shows the user's bound bank cards in a list, loads them from a server, and lets a long press
 * unbind a card after a confirmation dialog. Each request is built as JSON, Base64-encoded, passed
 * through Utils.encryption and sent by HttpsPostHandler.httpsSend on a worker thread. The worker
 * stores the raw reply in netData and posts message 1 (list loaded) or 5 (unbind done) to the
 * handler, which runs on the main thread, decrypts and parses the reply and updates the UI. The
 * card data lives in HomeActivity.homeActivity.cardArrayList, the same list object the adapter
 * displays. A progress dialog is opened before each request and dismissed by the handler.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.tsm.fw.common.util.Base64;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.cpf.httputils.Utils;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.BankAdpter;
import com.dalsanex.tongren.baen.Card;
import com.dalsanex.tongren.cpf.httputils.HttpsPostHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCardListActivity extends Activity implements OnClickListener{
	
	private TextView title;
	private ImageView addBank,close;
	private ListView bindListView;
	ProgressDialog dialog = null;
	private Button addBankBtn;
    private LinearLayout layout;
	private Dialog Jdialog;
	/**
	 * Index of the card chosen for unbinding, set by the long-press listener or delete() and read
	 * by message 5 to remove that entry.
	 */
	private int position; 
	private String strEncryption="";
	/**
	 * Raw server reply, written by the worker thread just before it posts a message; the handler
	 * reads it on the main thread.
	 */
	private String netData=null;
	/**
	 * Public static reference assigned in onCreate, giving code outside this class access to this
	 * instance, for example to call delete().
	 */
	public static BindCardListActivity bindCardListActivity; 
	private BankAdpter adpter;
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Codes: 1 list
	 * reply, 2 unbind failure, 3 list failure, 4 timeout, 5 unbind reply.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				try {
					// A purely numeric reply is treated as a server error code, so only a toast is
					// shown.
					if(Utils.isNumeric(netData)){  
						Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}else{
						// The early return skips the dismiss after the try block, so the dialog is
						// closed here first.
						if(Utils.checkData(netData, BindCardListActivity.this).equals("false")){
							dialog.dismiss();
							return ;
						}
						String  data1 = Utils.decryption(netData);
						if(data1 == null ||data1.length() <=0){
							Toast.makeText(getApplicationContext(), "获取绑卡列表失败！", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							return;
						}
						Utils.printLogInfo("tied_card_activity===============Utils.decryption:", data1);
					   JSONObject jsonObject = new JSONObject(data1);
					   JSONArray jsonArray = jsonObject.getJSONArray("results");
					   // Clearing before rebuilding keeps a repeated fetch from duplicating cards.
					   HomeActivity.homeActivity.cardArrayList.clear();
					   if(jsonArray.length()>0) {	
						   for (int i = 0; i < jsonArray.length(); i++) {
							Card car=new Card();
							String code=jsonArray.getJSONObject(i).getString("cardId");
							car.setCode(code);
							String name=jsonArray.getJSONObject(i).getString("bankName");
							car.setName(name);
							// Builds a masked label from the last four characters, e.g. cardId
							// "6222001234" gives " 尾号 1234".
							car.setPass(" 尾号 "+code.substring(code.length()-4, code.length()));
							car.setType(jsonArray.getJSONObject(i).getString("cardType"));
							// Adds to the list held by HomeActivity (cleared above). The adapter
							// wraps this same list object, so notifyDataSetChanged below picks up
							// the new cards.
							HomeActivity.homeActivity.cardArrayList.add(car);
						  }
						   // The empty-state layout is hidden when cards exist and shown when
						   // results is empty.
						   layout.setVisibility(View.GONE);
						   adpter.notifyDataSetChanged();
					   }else{
						   layout.setVisibility(View.VISIBLE);
					   }
					}
				} catch (JSONException e) {
					Utils.printLogInfo("tied_card_activity--JSONException===============Utils.decryption:", e.getMessage());
					// Parse errors are routed to case 3 for the failure toast.
					handler.sendEmptyMessage(3);
				}
				dialog.dismiss();
			 break;
			 
             case 2:
				Toast.makeText(getApplicationContext(), "解绑失败！", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			 
             case 3: 
				Toast.makeText(getApplicationContext(), "获取绑卡列表失败！", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
				
		     case 4: 
		    	 dialog.dismiss();
		 		 Toast.makeText(getApplicationContext(), "连接超时！", Toast.LENGTH_SHORT).show();
			 break;
			 
             case 5:
            	    try {
						if(Utils.isNumeric(netData)){  
							Toast.makeText(getApplicationContext(), "服务器出错,联系管理员!", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}else{
							if(Utils.checkData(netData, BindCardListActivity.this).equals("false")){
								dialog.dismiss();
								return ;
							}
							
							String  data1 = Utils.decryption(netData);
							if(data1 == null ||data1.length() <=0){
								Toast.makeText(getApplicationContext(), "获取失败！", Toast.LENGTH_SHORT).show();
								Utils.printLogInfo("tied_card_activity===============Comms.decryption:", data1);
								dialog.dismiss();
								return;
							}
							JSONObject js = new JSONObject(data1);
							
							// The card is removed only when success is true; the server's msg is
							// toasted either way.
							boolean suc = js.getBoolean("success");
							if (suc) {
								// Uses the index saved when the confirmation dialog was opened.
								HomeActivity.homeActivity.cardArrayList.remove(position);
								adpter.notifyDataSetChanged();
							}
							Toast.makeText(getApplicationContext(), js.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Utils.printLogInfo("tied_card_activity--JSONException===============Comms.decryption:", e.getMessage());
						// Parse errors are routed to case 2 for the unbind-failure toast.
						handler.sendEmptyMessage(2);
						
					}
					dialog.dismiss();
				   break;
			}
		};
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    bindCardListActivity=this;
		setContentView(R.layout.activity_bind_card_list);	
		  
		close = (ImageView)findViewById(R.id.close);
		title = (TextView)findViewById(R.id.title_text);
		addBank = (ImageView)findViewById(R.id.ritgh_icon);
		bindListView = (ListView)findViewById(R.id.bindListView);
		addBankBtn = (Button)findViewById(R.id.addBankBtn);
	    layout=(LinearLayout)findViewById(R.id.layout);
	   
        title.setText("我的银行卡");
        close.setOnClickListener(this);
        addBank.setOnClickListener(this);
        addBankBtn.setOnClickListener(this);
        addBank.setVisibility(View.VISIBLE);
        addBank.setImageResource(R.mipmap.top_add);
       
        
        // The list must exist before it is handed to the adapter, because the adapter keeps this
        // reference.
        if(HomeActivity.homeActivity.cardArrayList==null){
        	HomeActivity.homeActivity.cardArrayList=new ArrayList<Card>();
        }
       
	    adpter=new BankAdpter(getApplicationContext(),HomeActivity.homeActivity.cardArrayList);
	    bindListView.setAdapter(adpter);
	    // A long press records the index and asks for confirmation, passing the card code as the
	    // account number to unbind.
	    bindListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				BindCardListActivity.this.position=position;
				pointDialog("您确定需要解绑此卡吗?",HomeActivity.homeActivity.cardArrayList.get(position).getCode());
				return true;
			}
		});  
    }
	/**
	 * Does the same as a long press on the item at po.
	 */
	public void delete(int po){
		this.position=po;
		pointDialog("您确定需要解绑此卡吗?",HomeActivity.homeActivity.cardArrayList.get(position).getCode());
	} 
    @Override
	public void onResume() {
		super.onResume();
		// Fetches only when the shared list is null or empty. Case 1 replaces the list's cards with
		// the fetched ones.
		if(HomeActivity.homeActivity.cardArrayList==null){
			HomeActivity.homeActivity.cardArrayList=new ArrayList<Card>();
		    adpter.notifyDataSetChanged();
		    getBankList();
		}else if(HomeActivity.homeActivity.cardArrayList.size()==0){
			adpter.notifyDataSetChanged();
		    getBankList();
		}
	}
    private void getBankList(){
		
	    // Non-cancelable so the user waits for the handler to dismiss it.
	    dialog = ProgressDialog.show(this,null, "加载中...");
	    dialog.setCancelable(false);
	    dialog.setCanceledOnTouchOutside(false);	
	  
	    String url="https://pay.cardservice.example:13578/sdkservice/WebService/queryBankCard";
		// Request body is {"userId":"<id>"}, built by string concatenation.
		String json="{\"userId\":\""+ContextUtil.getUserId_2()+"\"}";
		
		// Base64 first, then Utils.encryption, which declares JSONException; on that error no
		// request is sent.
		String s=Base64.encode(json.getBytes());  
		try {
			strEncryption= Utils.encryption(s);
			// The network call runs off the main thread; its result reaches the UI only through
			// netData and message 1.
			new Thread(new Runnable(){
				 @Override
				 public void run() {	            
				        netData=HttpsPostHandler.httpsSend(url, strEncryption,BindCardListActivity.this);
				        handler.sendEmptyMessage(1);  
				    }
			 }).start(); 
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "数据加密出错！", Toast.LENGTH_SHORT).show();
			e.printStackTrace(); 
		}
	}
    
    
	@Override
	public void onClick(View v) {	
		Intent intent = new Intent();
		switch(v.getId()){
		// The top add icon and the add button both open BindCardActivity.
		case R.id.ritgh_icon:
			intent.setClass(this,BindCardActivity.class);
			startActivity(intent);
			break;
		case R.id.close:
			finish();
			break;
		case R.id.addBankBtn:
			intent.setClass(this, BindCardActivity.class);
			startActivity(intent);
			break;
		default: 
			break;
		}
	}
	private void accountNum(final String accountNum){//accountNumber parame
		
		// Without a network only a toast is shown and no dialog or request is started.
		if (Utils.isNetworkAvailable(BindCardListActivity.this)) {
		    dialog = ProgressDialog.show(this,null, "解绑中...");
		    dialog.setCancelable(false);
		    dialog.setCanceledOnTouchOutside(false);	
		  
		    String url="https://pay.cardservice.example:13578/sdkservice/WebService/unBindBankCard";
			// Body carries both userId and the card code as accountNumber.
			String json="{\"userId\":\""+ContextUtil.getUserId_2()+"\",\"accountNumber\":\""+accountNum+"\"}";
			String s=Base64.encode(json.getBytes());
			 try {
				strEncryption = Utils.encryption(s);
				new Thread(new Runnable() {
					@Override
					public void run() {
						netData = HttpsPostHandler.httpsSend(url,strEncryption,BindCardListActivity.this);
						handler.sendEmptyMessage(5);
					}
				}).start();
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "解绑出错！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else{
			Toast.makeText(getApplicationContext(), "网络异常,请检查你的网络",
					Toast.LENGTH_SHORT).show();
		}  
	}
	
	/**
	 * Builds the confirmation dialog; str is the prompt and accton the card code sent on confirm.
	 */
	private void pointDialog(String str,final String accton) {
		View layout = LayoutInflater.from(this).inflate(R.layout.exti_dialog,
				null);
		Jdialog = new Dialog(this);
		Jdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before setContentView, and the buttons are looked up from the
		// inflated layout.
		Jdialog.show();
		Jdialog.setContentView(layout);
		TextView sure = (TextView) layout.findViewById(R.id.sureExti);
		TextView cancle = (TextView) layout.findViewById(R.id.cancleExti);
		TextView dialogTitle= (TextView) layout.findViewById(R.id.dialogTitle);
		dialogTitle.setText(str);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the dialog before starting the unbind request.
				Jdialog.cancel();
				accountNum(accton);
			}
		});
		cancle.setOnClickListener(new OnClickListener() {   
			@Override
			public void onClick(View arg0) {   
				Jdialog.dismiss();
			}
		});
	}
}
