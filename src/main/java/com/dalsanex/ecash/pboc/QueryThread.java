/*
 * Runs on its own thread to read a card's balance and transaction log through CardMessage. It
 * packs them, with the card type and phone from CardUtils, into a ReadCardInfor held by the
 * PbocDatas singleton. It reports to the Handler with code 1003 on failure or 1005 on completion.
 * A missing balance sends 1003 but the run carries on, so the handler can get 1003 followed by
 * 1005.
 */
package com.dalsanex.ecash.pboc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.dalsanex.ecash.bean.ReadCardInfor;
import com.dalsanex.ecash.utils.CardUtils;
import com.dalsanex.ecash.utils.LogUtils;
import com.dalsanex.ecash.utils.PbocDatas;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 查询金额和其他信息
 */
public class QueryThread extends Thread
{
	private Handler mHandler;
	private Parcelable parcelableExtra;
	private Context context;

	public QueryThread(Handler mHandler, Parcelable parcelableExtra, Context context)
	{
		this.mHandler = mHandler;
		this.parcelableExtra = parcelableExtra;
		this.context = context;
	}

	private String balance;
	private ArrayList<Map<String, String>> result;

	@Override
	public void run()
	{
		super.run();

		try
		{
			balance = CardMessage.getBalanceWithoutSD(this.parcelableExtra);// 获取余额
			LogUtils.logi("", "BANKCARD_NUMBER: ***");
			LogUtils.logi("QueryThread ", "balance:  " + balance);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			LogUtils.loge("QueryThread ", "balance:  " + "获取金额异常了");
		}

		// Balance stays null when reading it throws; the empty string lets initCardInfo proceed
		// while the log is still read.
		if (balance == null)
		{
			this.sendMessage(1003);
			balance = "";
		}


		// Any failure while reading the log, filling the card info or closing sends 1003 and
		// returns, so 1005 is then not sent.
		try
		{

			result = new ArrayList<Map<String, String>>();

			result.addAll(CardMessage.pboc_app_get_log(parcelableExtra));// 获取历史记录
			LogUtils.logi("QueryThread", "result： " + result.toString());

			initCardInfo();

			PbocDatas.close(parcelableExtra);

		} catch (Exception e)
		{
			e.printStackTrace();
			LogUtils.logi("QueryThread", "");
			this.sendMessage(1003);
			return;
		}

		this.sendMessage(1005);
		PbocDatas.close(parcelableExtra);

	}

	private void sendMessage(int what)
	{
		Message msg = new Message();

		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * 用读到的余额和交易记录填充卡片信息
	 */
	private void initCardInfo()
	{
		final PbocDatas pb = PbocDatas.getInstance();
		ReadCardInfor rcf = new ReadCardInfor();
		rcf.setMoney(balance);
		rcf.setResult(result);
		String caredType = CardUtils.getCardType();
		String phone = CardUtils.getBankPhone();

		rcf.setBankType(caredType);
		rcf.setPhone(phone);
		rcf.setCardType("");
		pb.setReadCardInfor(rcf);
	}

}
