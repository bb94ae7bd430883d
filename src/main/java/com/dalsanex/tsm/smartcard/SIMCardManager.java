/*
 * Binds to the Open Mobile API SE service and, once it connects, opens a SIM reader session
 * through the SmartCardOpenmobile singleton. The constructor starts the bind and records itself as
 * the static instance. select, sendAPDU and closeChannel only delegate to that singleton, so they
 * rely on serviceConnected having run init first. closeSEService ends the session and shuts the
 * service down.
 */
package com.dalsanex.tsm.smartcard;

import android.content.Context;

import org.simalliance.openmobileapi.SEService;

public class SIMCardManager implements SEService.CallBack {
	private static SIMCardManager instance = null;
	private Context context;
	private SEService seService = null;

	public SIMCardManager(Context mContext) {
		try {
			seService = new SEService(mContext, this);
			context = mContext;
			instance = this;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized SIMCardManager getInstance() {
		return instance;
	}

	@Override
	public void serviceConnected(SEService paramSEService) {
		instance = this;
		init();
	}

	public int init() {
		int resp = SmartCardOpenmobile.getInstance().initReader(seService);
		// Any nonzero reader code is reported as 1: no reader, no SIM-named reader, no session, or
		// an exception.
		if (resp != 0)
			return 1;

		return 0;
	}

	public String select(String indata) {
		String outdata = SmartCardOpenmobile.getInstance().select(indata);
		return outdata;
	}

	public String sendAPDU(String indata) {
		String outdata = SmartCardOpenmobile.getInstance().sendAPDU(indata);
		return outdata;
	}

	public void closeChannel() {
		SmartCardOpenmobile.getInstance().closeChannels();
	}

	public void closeSEService() {
		SmartCardOpenmobile.getInstance().uninit();
		if (seService != null) {
			seService.shutdown();
			seService = null;
		}
	}
}
