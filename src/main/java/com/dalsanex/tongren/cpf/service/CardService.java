/*
 * Keeps a SIMCardManager alive as a started, unbound Service and exposes the running instance
 * through a static field. onStartCommand creates the manager once and records the instance.
 * onDestroy closes the SE service and all SmartCardMgr channels, then clears both references.
 * stopSelfService lets callers end the service without holding a reference.
 */
package com.dalsanex.tongren.cpf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalsanex.tsm.smartcard.SIMCardManager;
import com.dalsanex.tsm.smartcard.SmartCardMgr;

/**
 * 持有 SIMCardManager 的 Service，停止时关闭 SE 服务
 */

public class CardService extends Service
{
	public static boolean bSupportOpenMobile = true;
	SIMCardManager sm = null;
	private static CardService mCardService = null;

	/**
	 * 获取当前CardService实例
	 * @return : static CardService
	 */
	public static CardService getInstance()
	{
		// Null until onStartCommand has run, and null again after onDestroy.
		return mCardService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Repeated start commands reuse the existing manager instead of creating another.
		if (sm == null)
		{
			sm = new SIMCardManager(this);
			System.out.println("启动service");
		}
		else
		{
			System.out.println("已启动service");
		}
		
		mCardService = this;
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		sm.closeSEService();
		sm = null;
		SmartCardMgr.getInstance(0).closeAll();
		// Clearing the static reference makes getInstance return null once the service is gone.
		mCardService = null;
		System.out.println("已经停止service");
	}

	/**
	 * 停止当前service
	 * @return : void
	 */
	public static void stopSelfService()
	{
		// Does nothing when the service is not running.
		if(mCardService != null)
		{
			mCardService.stopSelf();
		}
	}

}
