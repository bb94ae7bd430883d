/*
 * Base activity that sets up NFC foreground dispatch for IsoDep cards and connects or disconnects
 * them through PbocCard. onCreate fetches the NFCState singleton and calls initNFC, which checks
 * the default adapter, writes support and enabled flags into NFCState and hands it to PbocDatas.
 * The adapter, pending intent, filters and tech lists are static, so every instance of every
 * subclass shares them; onResume turns dispatch on with them and onPause turns it off.
 */
package com.dalsanex.ecash.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.dalsanex.ecash.R;
import com.dalsanex.ecash.bean.NFCState;
import com.dalsanex.ecash.config.SumaConstants;
import com.dalsanex.ecash.utils.LogUtils;
import com.dalsanex.ecash.utils.PbocDatas;
import com.torsazo.sdlib.PbocCard;

public class BaseActivity extends Activity implements SumaConstants{

	private static final String TAG = BaseActivity.class.getSimpleName();

	private IsoDep isodep;
	private Tag tag;
	public AlertDialog.Builder builder;
	
	/**
	 * Static, so whichever instance last runs initNFC or onResume replaces these for all others;
	 * onResume and onPause read mAdapter to decide whether to touch dispatch.
	 */
	public static NfcAdapter mAdapter;
	public static PendingIntent mPendingIntent;
	public static IntentFilter[] mFilters;
	public static String[][] mTechLists;
	
	public static final String RESPONSECODE_OK = "00";
	
	/**
	 * Per instance, unlike the static NFC fields: set only when the adapter exists and is enabled,
	 * after which the no-argument initNFC skips the lookup and returns true without rechecking the
	 * adapter.
	 */
	private boolean adapterInitialed = false;
	
	private NFCState nfcState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		builder = new AlertDialog.Builder(this);
		Log.w(TAG, TAG + " onCreate()... " + this.getClass().getSimpleName());
		LogUtils.logi("BaseActivity", "onCreate");
		
		//判断设备是否支持NFC功能
		nfcState = NFCState.getInstance();
		
		initNFC();
	}
	
	/**
	 * 初始化NFC
	 * @return 可用与否
	 */
	
	public boolean initNFC(){
		boolean adaptan = false;
		if (adapterInitialed == false){
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mAdapter == null) {
				DisplayToast(R.string.NFCNotSupported);
				// The code writes "1" into the support flag when the device has no adapter and "0"
				// otherwise; the open flag below follows the same convention.
				nfcState.setIfSupportNfc("1");
				PbocDatas.getInstance().setNfcState(nfcState);
			}else{
				
				nfcState.setIfSupportNfc("0");
				
				if (mAdapter.isEnabled() == true) {
					// SINGLE_TOP lets a discovered tag reach the running activity instead of
					// starting a new copy of it.
					mPendingIntent = PendingIntent.getActivity(this, 0,
							new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
					IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
					try {
						ndef.addDataType("*/*");
					} catch (IntentFilter.MalformedMimeTypeException e) {
						throw new RuntimeException("fail", e);
					}
					mFilters = new IntentFilter[] { ndef };
					// Only tags exposing IsoDep match this tech list, which is what load and close
					// need.
					mTechLists = new String[][] { new String[] { IsoDep.class.getName() } };
					adapterInitialed = true;
					nfcState.setIfOpenNfc("0");
					PbocDatas.getInstance().setNfcState(nfcState);
					adaptan = true;
				} else {
					// NFC present but switched off: a toast is shown, the flag stays false so the
					// next call retries, and false is returned.
					DisplayToast(R.string.NFCOpenTips);
					nfcState.setIfOpenNfc("1");
					adapterInitialed = false;
					PbocDatas.getInstance().setNfcState(nfcState);
				}
			}
		}else{
			PbocDatas.getInstance().setNfcState(nfcState);
			adaptan = true;
		}
		return adaptan;
	}
	
	/**
	 * 初始化NFC  重载  提供回调接口
	 * @return 可用与否
	 */
	
	public boolean initNFC(OnNFCListenser onNFCListenser){
		boolean adaptan = false;
			// Unlike initNFC(), this form ignores adapterInitialed and re-reads the adapter on
			// every call.
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			if (mAdapter == null) {
				DisplayToast(R.string.NFCNotSupported);
				nfcState.setIfSupportNfc("1");
				PbocDatas.getInstance().setNfcState(nfcState);
				// The listener is called in all three branches, so it must be non-null.
				onNFCListenser.getNFCState(nfcState);
			}else{
				nfcState.setIfSupportNfc("0");
				
				if (mAdapter.isEnabled() == true) {
					mPendingIntent = PendingIntent.getActivity(this, 0,
							new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
					IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
					try {
						ndef.addDataType("*/*");
					} catch (IntentFilter.MalformedMimeTypeException e) {
						throw new RuntimeException("fail", e);
					}
					mFilters = new IntentFilter[] { ndef };
					mTechLists = new String[][] { new String[] { IsoDep.class.getName() } };
					adapterInitialed = true;
					nfcState.setIfOpenNfc("0");
					PbocDatas.getInstance().setNfcState(nfcState);
					onNFCListenser.getNFCState(nfcState);
					adaptan = true;
				} else {
					DisplayToast(R.string.NFCOpenTips);
					nfcState.setIfOpenNfc("1");
					adapterInitialed = false;
					PbocDatas.getInstance().setNfcState(nfcState);
					onNFCListenser.getNFCState(nfcState);
				}
			}
		return adaptan;
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.logi("BaseActivity", "onResume");
		if (mAdapter != null) {
			if (mAdapter.isEnabled() == true) {
				mPendingIntent = PendingIntent.getActivity(this, 0,
						new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
				// Enabled here and disabled in onPause, dispatch stays active only while this
				// activity is in the foreground.
				mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logi("BaseActivity", "onPause");
		if (mAdapter != null) {
			if (mAdapter.isEnabled() == true) {
				mAdapter.disableForegroundDispatch(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.logi("BaseActivity", "onDestroy");
		super.onDestroy();
			Log.w(TAG, TAG + " onDestroy()... " + this.getClass().getSimpleName());
	}

	/**
	 * 连接智能卡
	 *
	 * @param parcelable NFC 标签
	 * @return 连接结果，取不到 IsoDep 时为 1
	 */
	public int load(Parcelable parcelable) {
		LogUtils.logi("BaseActivity", "load");
		// The cast throws ClassCastException for a non-Tag parcelable; the tag and its IsoDep
		// replace any stored earlier.
		tag = (Tag) parcelable;
		isodep = IsoDep.get(tag);
		// IsoDep.get returns null for a tag without IsoDep, so 1 comes back without calling
		// PbocCard; otherwise the library's result is returned.
		return isodep != null ? PbocCard.ConncetPbocCard(isodep) : 1;
	}
	/**
	 * 断开智能卡
	 * @param parcelable NFC 标签
	 * @return 断开结果，取不到 IsoDep 时为 1
	 */
	public int close(Parcelable parcelable){
		LogUtils.logi("BaseActivity", "close");
		tag = (Tag) parcelable;
		// Rebuilds the IsoDep from the passed tag rather than reusing the one load stored.
		isodep = IsoDep.get(tag);
		return isodep != null ? PbocCard.ClosePbocCard(isodep) : 1;
	}

	/**
	 * 显示Toast
	 * 
	 * @param RID 字符串资源 id
	 */
	public void DisplayToast(int RID) {
		LogUtils.logi("BaseActivity", "DisplayToast");
		String str = getString(RID);
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	//自定义回调接口
	public interface OnNFCListenser{
		void getNFCState(NFCState nfcState);
	}
}
