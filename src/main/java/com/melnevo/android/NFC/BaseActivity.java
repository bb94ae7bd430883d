/*
 * Builds the adapter, pending intent, filter and IsoDep tech list once in onCreate and hands them
 * to foreground dispatch in onResume; on a device without NFC they all stay null and both
 * lifecycle hooks skip dispatch. A subclass passes a tag to connect, and isodep points to that
 * card only when connect succeeds, so a failed connect leaves the previous value.
 */
package com.melnevo.android.NFC;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Parcelable;

import com.melnevo.android.utils.ProgressDialogView;

/**
 * Base of the payment screens: a plain Activity that, while resumed, has IsoDep cards brought
 * back to the running screen by foreground dispatch (SINGLE_TOP, so they arrive in onNewIntent),
 * and connects the card of such an intent.
 */
public class BaseActivity extends Activity {

	/** The tag of the last NFC intent (NfcAdapter.EXTRA_TAG). */
	protected Parcelable parcelableExtra;
	/** The card connected by connect(); null until then. */
	protected IsoDep isodep;
	protected NfcAdapter mAdapter;
	protected PendingIntent mPendingIntent;
	protected IntentFilter[] mFilters;
	protected String[][] mTechLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mAdapter != null) {
			mPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// Together with the tech list, this limits dispatch to tags that offer IsoDep.
			mFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
			mTechLists = new String[][] { new String[] { IsoDep.class.getName() } };
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdapter != null && mAdapter.isEnabled()) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null && mAdapter.isEnabled()) {
			mAdapter.disableForegroundDispatch(this);
		}
	}

	/**
	 * Connects the IsoDep card of an NFC tag; false when it is no IsoDep card or cannot be
	 * reached.
	 */
	public boolean connect(Parcelable parcelable) {
		if (!(parcelable instanceof Tag)) {
			return false;
		}
		IsoDep dep = IsoDep.get((Tag) parcelable);
		if (dep == null) {
			return false;
		}
		try {
			// Calling connect only when needed lets the same tag be passed in twice.
			if (!dep.isConnected()) {
				dep.connect();
			}
		} catch (Exception e) {
			// Covers the IOException raised when the card leaves the field during connect; the
			// result is then false.
			e.printStackTrace();
			return false;
		}
		isodep = dep;
		return true;
	}

	/** Closes the progress dialog of the payment screens. */
	public void CloseProDialog(Context context) {
		// The context argument is not used; the shared dialog is hidden directly.
		ProgressDialogView.hideProgress();
	}
}
