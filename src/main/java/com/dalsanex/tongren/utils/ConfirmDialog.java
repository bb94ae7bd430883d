/*
 * A dialog with a title, a message or text input, a container for extra views, and up to three
 * buttons. Configure it with the setters before the first show. onCreate runs once, on that first
 * show, and reads the has flags to choose which buttons and spacers are visible and to attach the
 * click listener. A button without a listener dismisses the dialog and sets canceled. A button
 * with a listener leaves closing to that listener, which receives 0, 1 or 2 for left, middle or
 * right. The first loss of window focus dismisses the dialog.
 */
package com.dalsanex.tongren.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsanex.tongren.R;

public class ConfirmDialog extends Dialog{

	private TextView txvTitle;
	private TextView txvContent;
	private Button btnLeft;
	private Button btnMid;
	private Button btnRight;
	private EditText edtInput;
	private View viwLeftSpace;
	private View viwRightSpace;
	private DialogInterface.OnClickListener evtLeft;
	private DialogInterface.OnClickListener evtMid;
	private DialogInterface.OnClickListener evtRight;
	private ButtonsOnClickListener Event;
	private LinearLayout viwContainer;
	private ConfirmDialog Singal = null;
	private Boolean hasLeftButton = false;
	private Boolean hasMidButton = false;
	private Boolean hasRightButton = false;
	private Boolean hasInput = false;
	public Boolean canceled = false;
	private Boolean dismissed = false;
	
	
	
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		// Views are looked up right after setContentView, so the setters work before show.
		// dialog_confirm must define every one of these ids.
		setContentView(R.layout.dialog_confirm);
		
		txvTitle = (TextView)findViewById(R.id.confirm_title);
		txvContent = (TextView)findViewById(R.id.confirm_content);
		btnLeft = (Button)findViewById(R.id.confirm_left);
		btnMid = (Button)findViewById(R.id.confirm_mid);
		btnRight = (Button)findViewById(R.id.confirm_right);
		viwLeftSpace = findViewById(R.id.confirm_tbnspace_left);
		viwRightSpace = findViewById(R.id.confirm_tbnspace_right);
		edtInput = (EditText)findViewById(R.id.confirm_input);
		viwContainer = (LinearLayout)findViewById(R.id.confirm_container);
		
		
	}

	
	
	public CharSequence getTitle() {
		return txvTitle.getText();
	}
	
	@Override
	public void setTitle(CharSequence text) {
		txvTitle.setText(text);
	}
	
	public CharSequence getMessage() {
		return txvContent.getText();
	}
	
	public void setMessage(CharSequence text) {
		txvContent.setText(text);
	}
	
	public void setLeftButton(CharSequence text, DialogInterface.OnClickListener event) {
		btnLeft.setText(text);
		evtLeft = event;
		hasLeftButton = true;
	}
	
	public void setMidButton(CharSequence text, DialogInterface.OnClickListener event) {
		btnMid.setText(text);
		evtMid = event;
		hasMidButton = true;
	}
	
	public void setRightButton(CharSequence text, DialogInterface.OnClickListener event) {
		btnRight.setText(text);
		evtRight = event;
		hasRightButton = true;
	}
	
	public CharSequence getInput() {
		return edtInput.getText();
	}
	
	/**
	 * When set, the EditText replaces the message view: the input is shown, the message is hidden,
	 * and getInput reads what was typed.
	 */
	public void setHasInput(Boolean flag) {
		hasInput = flag;
	}

	public void setView(View v) {
		// Added views are removed on dismiss and on back press, so a reused dialog needs setView
		// again before each show.
		viwContainer.addView(v);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Event = new ButtonsOnClickListener();
		
		if(hasLeftButton) {
			btnLeft.setOnClickListener(Event);
			btnLeft.setVisibility(View.VISIBLE);
		}
		else {
			btnLeft.setVisibility(View.GONE);
			viwLeftSpace.setVisibility(View.GONE);
		}
		
		if(hasMidButton) {
			btnMid.setOnClickListener(Event);
			btnMid.setVisibility(View.VISIBLE);
		}
		else {
			btnMid.setVisibility(View.GONE);
			viwLeftSpace.setVisibility(View.GONE);
		}
		
		if(hasRightButton) {
			btnRight.setOnClickListener(Event);
			btnRight.setVisibility(View.VISIBLE);
		}
		else {
			btnRight.setVisibility(View.GONE);
			viwRightSpace.setVisibility(View.GONE);
		}
		
		if(hasInput) {
			edtInput.setVisibility(View.VISIBLE);
			txvContent.setVisibility(View.GONE);
		}
		else {
			edtInput.setVisibility(View.GONE);
			txvContent.setVisibility(View.VISIBLE);
		}
		
		
	}

	@Override
	public void show() {
		if(Singal!=null) {
			Log.v("---CD---", "show1");
			Singal.dismiss();
			Singal = this;
		}
		
		Log.v("---CD---", "show2");
		super.show();
		
	}


	@Override
	public void dismiss() {
		super.dismiss();
		Log.v("---CD---", "dismiss");
		viwContainer.removeAllViews();
		Singal = null;
		dismissed = true;
		
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The dismissed flag stops later focus events from dismissing again. It is never reset, so
		// a dialog shown again is no longer closed by focus loss.
		if(!hasFocus&&!dismissed) {
			dismiss();
			Log.v("---CD---", "onWindowFocusChanged");
		}
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		viwContainer.removeAllViews();
	}



	class ButtonsOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// canceled is reset on every click and set true only when a button without a listener
			// dismisses. After a listener button it stays false.
			canceled = false;
			if(hasLeftButton&&(v==btnLeft)) {
				if(evtLeft==null) {
					dismiss();
					canceled = true;
				}
				else {
					// The dialog stays open here unless the listener itself calls dismiss.
					evtLeft.onClick(ConfirmDialog.this, 0);
				}
				
			}
			else if(hasMidButton&&(v==btnMid)) {
				if(evtMid==null) {
					dismiss();
					canceled = true;
				}
				else {
					evtMid.onClick(ConfirmDialog.this, 1);
				}
				
			}
			else if(hasRightButton&&(v==btnRight)) {
				if(evtRight==null) {
					dismiss();
					canceled = true;
				}
				else {
					evtRight.onClick(ConfirmDialog.this, 2);
				}
				
			}
		}
	}
	
	
}
