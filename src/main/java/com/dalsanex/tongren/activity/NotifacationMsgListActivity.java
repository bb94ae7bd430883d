/*
 * Lists the current user's stored push notifications from the local database, newest first by id,
 * and lets the user open them or delete them all. Tapping an item marks it read, reports the click
 * to the server and, when it has an http link, opens LookNotificationMgsActivity. The in-memory
 * list is shared by the adapter, the click handler and the clear dialog, and onPause, onStop and
 * onDestroy write it back with every entry marked as read.
 */
package com.dalsanex.tongren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.adapter.NotifactionMgsListAdapter;
import com.dalsanex.tongren.base.BaseActivity;
import com.dalsanex.tongren.bean.NotifiMsg;
import com.dalsanex.tongren.utils.LogUtils;
import com.dalsanex.tongren.utils.NotificatonDesktopUtils;
import com.dalsanex.tsm.http.HttpInterface;
import com.dalsanex.tsm.http.MyHttpUtils;

import java.util.List;

import org.xutils.ex.DbException;

public class NotifacationMsgListActivity extends BaseActivity {
	private ImageView close;
	private TextView title, cleanMsg;
	private ListView msgList;
	/**
	 * listNoti stays null or empty when nothing is stored, and in that case adapter is never
	 * created.
	 */
	List<NotifiMsg> listNoti = null;
	private String userId;
	private NotifactionMgsListAdapter adapter;
	private String Tag = "NotifacationMsgListActivity";
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifacation_msg_list);
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.title_text);
		cleanMsg = (TextView) findViewById(R.id.ritgh_text);
		msgList = (ListView) findViewById(R.id.msgList);
		cleanMsg.setText("清空");
		cleanMsg.setVisibility(View.VISIBLE);
		// userId limits the database query to this user's messages.
		userId = ContextUtil.getInstance().getUserId_2();
		
		// Opening the list resets the launcher badge count to 0.
		NotificatonDesktopUtils.setBadgeCount(this, 0);
		
		title.setText("消息通知");
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		cleanMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm dialog opens only for a non-empty list, which also means the adapter
				// it refreshes has been created.
				if (listNoti != null && listNoti.size() > 0) {
					cleanDialog();
				} else {
					Toast.makeText(getApplication(), "暂时没有消息", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		try {
			// The boolean in orderBy asks for descending order, so the highest id comes first; a
			// DbException is only printed and leaves the list empty.
			listNoti = ContextUtil.getInstance().dbManager.selector(NotifiMsg.class).where("userId", "=", userId).orderBy("id", true).findAll();
			if (listNoti != null && listNoti.size() > 0) {
				adapter = new NotifactionMgsListAdapter(this, listNoti);
				msgList.setAdapter(adapter);
			} else {
				Toast.makeText(getApplication(), "暂时没有消息", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entry is marked read in memory at once; it is written to the database
				// by the lifecycle methods below.
				listNoti.get(position).setRead(true);
				String msgId = listNoti.get(position).getPushinfoId();
				Logger.t(Tag).i("msgId" + msgId);
				NotifiMsg notifimsg = listNoti.get(position);
				Logger.t(Tag).i("notifimsg" + notifimsg.toString());
				if (!TextUtils.isEmpty(msgId)) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("pushinfoId", msgId + "");
					jsonObject.addProperty("username", ContextUtil.getUserId_2());
					// The click report is fire-and-forget, and success or failure is only logged.
					MyHttpUtils.postString(NotifacationMsgListActivity.this, "https://server.example:65067/appserver/pushClicks/add", jsonObject.toString(), new HttpInterface() {
						
						@Override
						public void onSuccess(String result) {
							Logger.t(Tag).i("onSuccess" + result);
						}
						
						@Override
						public void onError(String result) {
							Logger.t(Tag).i("onError" + result);
						}
					});
					
				}
				
				adapter.notifyDataSetChanged();
				// Only entries whose url contains "http" open a detail screen, with type, urlType
				// and url passed as extras.
				if (listNoti.get(position).getUrl() != null && listNoti.get(position).getUrl().contains("http")) {
					String urlType = listNoti.get(position).getUrlType();
					Logger.t(Tag).i("urlType" + urlType);
					Intent intent = new Intent(NotifacationMsgListActivity.this, LookNotificationMgsActivity.class);
					String type = listNoti.get(position).getType();
					intent.putExtra("type", type);
					intent.putExtra("urlType", urlType );
					intent.putExtra("url", listNoti.get(position).getUrl());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		LogUtils.logi("NotifacationMsgListActivity", "onPause");
		// Every entry is marked read and saved each time the screen leaves the foreground, so a
		// list the user has seen counts as read even if no item was tapped.
		if (listNoti != null && listNoti.size() > 0) {
			for (int i = 0; i < listNoti.size(); i++) {
				listNoti.get(i).setRead(true);
			}
			try {
				ContextUtil.getInstance().dbManager.saveOrUpdate(listNoti);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		LogUtils.logi("NotifacationMsgListActivity", "onStop");
		if (listNoti != null && listNoti.size() > 0) {
			for (int i = 0; i < listNoti.size(); i++) {
				listNoti.get(i).setRead(true);
			}
			try {
				ContextUtil.getInstance().dbManager.saveOrUpdate(listNoti);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogUtils.logi("NotifacationMsgListActivity", "onDestroy");
		if (listNoti != null && listNoti.size() > 0) {
			for (int i = 0; i < listNoti.size(); i++) {
				listNoti.get(i).setRead(true);
			}
			try {
				ContextUtil.getInstance().dbManager.saveOrUpdate(listNoti);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a confirm dialog from the clean_dialog layout, where sureExti deletes all messages
	 * and cancleExti just closes it.
	 */
	private void cleanDialog() {
		View layout = LayoutInflater.from(this).inflate(R.layout.clean_dialog, null);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setContentView(layout);
		TextView sure = (TextView) layout.findViewById(R.id.sureExti);
		TextView cancle = (TextView) layout.findViewById(R.id.cancleExti);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					//清空消息
					ContextUtil.getInstance().dbManager.delete(listNoti);
					listNoti.clear();
					adapter.notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
				dialog.cancel();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
