/*
 * An Android service that owns the SEService connection and forwards reader setup, select, APDU
 * and channel calls to the SmartCardOpenmobile singleton. The static instance is set in onCreate
 * and cleared in onDestroy. The SEService is only created in onStartCommand, so init must come
 * after the service has been started.
 */
package com.dalsanex.tsm.gzttsm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalsanex.tsm.smartcard.SmartCardOpenmobile;
import com.dalsanex.tsm.util.TerminalDataUtil;

import org.simalliance.openmobileapi.SEService;

public class SIMService extends Service  implements SEService.CallBack {
	private static final String TAG = "LocalService";
	
	public class LocalBinder extends Binder {
        SIMService getService() {
            return SIMService.this;
        }
    }
	
	//当前服务实例
	private static SIMService instance = null;
	/**
	 * Returns null before onCreate and after onDestroy, so callers must check the result.
	 */
	public static synchronized SIMService getInstance() {
		return instance;
	}

	private SEService seService = null;
	
	private IBinder binder = null;
	
	public SIMService() {
		super();
		binder = new LocalBinder();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Each start command replaces the previous SEService object without shutting it down.
		seService = new SEService(this, this);
		return super.onStartCommand(intent, flags, startId);
	}


	public void onDestroy()
	{
		super.onDestroy();
		// Closes the reader and the SE connection before the static instance is cleared.
		closeSEService();
		instance = null;
	}

	
	@Override
	public void serviceConnected(SEService paramSEService) {
		// Only logs, so a successful init does not depend on this callback having run.
		TerminalDataUtil.printLog("SEService success");
	}
	
	public int init(){
		
		int flags = SmartCardOpenmobile.getInstance().initReader(seService);
		
		// Maps any nonzero reader result to 1 and zero to 0.
		return (flags!=0)?1:0;
	}
	
	public String select(String aid){
		String response = SmartCardOpenmobile.getInstance().select(aid);

		return response;
	}
	
	public String  sendAPDU(String apdu){
		String outdata = SmartCardOpenmobile.getInstance().sendAPDU(apdu);
		return outdata;
	}
	
	public void closeChannel() {
		SmartCardOpenmobile.getInstance().closeChannels();
	}

	/**
	 * Uninitialises the reader before shutting down the SEService, then clears the field, so
	 * repeated calls skip the shutdown.
	 */
	public void closeSEService() { SmartCardOpenmobile.getInstance().uninit();
		if (seService != null) {
			seService.shutdown();
			seService = null;
		}
	}
	
}
