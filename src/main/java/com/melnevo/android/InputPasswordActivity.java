/*
 * Collects a six-digit payment password or verification code on a keypad whose digits are shuffled
 * each time the screen is created, then hands the digits to the shared GZTPayActivity.activity
 * instance. onCreate draws a permutation of 0–9 with getRandomNum, and initView builds the whole
 * view tree in code, labelling the ten keys from that permutation. Each key press goes through
 * onClick to setpa, which appends to the password list and masks the matching display cell, and
 * deletePass undoes the last entry. On the sixth digit, if the network is reachable, setpa starts
 * a background time fetch, calls paikPay or surePay on the payment activity, and closes this
 * screen.
 */
package com.melnevo.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevo.android.NFC.BaseActivity;
import com.melnevo.android.utils.Comms;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class InputPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Digit keys. onClick matches them by reference and sends their displayed text, so the value
	 * entered is whatever digit the shuffle put on that key, not its position.
	 */
	TextView number_1, number_2, number_3, number_4, number_5, number_6,
			number_7, number_8, number_9, number_0;

	private String netData;

	private TextView B_text1, B_text2, B_text3, B_text4, B_text5, B_text6;
	
	/**
	 * Digits entered so far, in order, one string per key press. setpa keeps it at most six long
	 * and deletePass pops from the end.
	 */
	private ArrayList<String> password;
	/**
	 * The six entries of password joined into one string, rebuilt from scratch when the sixth
	 * digit arrives.
	 */
	private String passList="";
	/**
	 * Shuffled permutation of 0–9 from getRandomNum. Indices 0–8 label the three full keypad rows
	 * left to right, top to bottom, and index 9 labels the middle key of the bottom row.
	 */
	private int[] number;
	
	URL urlTime;
	/**
	 * Ten-character time stamp written by the background fetch in setpa and passed to paikPay.
	 */
	String localTime = "";

	// 消息1：提示功能暂未开通
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 has an action, a short toast saying the feature is not yet available;
			// other codes are ignored.
			switch (msg.what) {
			case 1:
				Toast.makeText(InputPasswordActivity.this, "该功能暂未开通！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature runs before any content is set, as Android requires. The shuffle
		// that follows must precede initView because setZiti reads number.
		super.onCreate(savedInstanceState);
		// 产生随机数
		number = getRandomNum();
		password = new ArrayList<String>();
		try {
			initView();
		} catch (IOException e) {
			// An asset that cannot be opened ends initView early, so setContentView is never
			// reached and the activity shows no layout.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the screen top to bottom inside one vertical LinearLayout: a header with close button
	 * and title, a divider, the six masked cells, then four keypad rows each preceded by a divider
	 * line. Opening any of the three PNG assets can throw IOException, which propagates to
	 * onCreate.
	 */
	private void initView() throws IOException {
		
		RelativeLayout rlayout=new RelativeLayout(this);
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER_HORIZONTAL);
		//背景白色
		lay.setBackgroundColor(Color.parseColor("#ffffff"));

		/**
		 * 第一个布局
		 */
		RelativeLayout A = new RelativeLayout(this);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(this, Comms.viewHith));
		LinearLayout.LayoutParams linea = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(getApplicationContext(),
						0.6f));
		// 线
		View view_a = new View(this);
		view_a.setBackgroundColor(Color.parseColor(Comms.lineColor));
		// 关闭按钮
		RelativeLayout.LayoutParams relate1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Comms.px2dip(getApplicationContext(),
						16));
		relate1.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView close = new ImageView(this);
		Bitmap bm = BitmapFactory
				.decodeStream(getAssets().open("image/close.png"));
		close.setImageBitmap(bm);
		// onClick checks id 12 to finish the activity. The digit keys use 1–10 and the delete key
		// 11, so these ids do not clash.
		close.setId(12);
		close.setPadding(Comms.px2dip(getApplicationContext(), 10), 0,
				Comms.px2dip(getApplicationContext(), 15), 0);
		close.setOnClickListener(this);
		A.addView(close, relate1);

		RelativeLayout.LayoutParams relate2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relate2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(this);
		// Title text depends on the payment type read from the shared payment activity: 1 means a
		// password, any other value a verification code.
		if (GZTPayActivity.activity!=null) {
			if (GZTPayActivity.activity.payType == 1) {
				title.setText("输入密码");
			}else {
				title.setText("输入验证码");
			}
		}else {
			Toast.makeText(this, "系统异常，请重新获取支付！", Toast.LENGTH_SHORT).show();
			// finish() only schedules the close, so the method keeps building and still sets the
			// layout.
			finish();
		}
		title.setTextSize(20);
		title.setTextColor(Color.parseColor(Comms.titleTextcolor));
		A.addView(title, relate2);

		lay.addView(A, layout);
		lay.addView(view_a, linea);

		/**
		 * 第二个布局
		 */
		LinearLayout B = new LinearLayout(this);
		// Display row of six cells separated by 2-pixel lines over the input.png background. Cell
		// n shows an asterisk once n digits are entered.
		B.setOrientation(LinearLayout.HORIZONTAL);
		B.setGravity(Gravity.CENTER_HORIZONTAL);
		Drawable B_bg = new BitmapDrawable(
				BitmapFactory.decodeStream(getAssets()
						.open("image/input.png")));
		B.setBackgroundDrawable(B_bg);
		LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(this, Comms.viewHith));
		layout1.setMargins(20, Comms.px2dip(this, 20), 20,
				Comms.px2dip(this, 38));
		LinearLayout.LayoutParams relate_B1 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Zero width with weight 1 splits the row equally among the six cells, and among the three
		// keys of each keypad row, which reuse these params. The separators keep their fixed
		// 2-pixel width.
		relate_B1.weight = 1;
		B_text1 = new TextView(this);
		setPass(B_text1, "");
		B.addView(B_text1, relate_B1);
		LinearLayout.LayoutParams line1 = new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.FILL_PARENT);
		line1.setMargins(0, 5, 0, 5);
		// 线
		View view_b = new View(this);
		view_b.setBackgroundColor(Color.parseColor(Comms.lineColor));
		B.addView(view_b, line1);

		B_text2 = new TextView(this);
		setPass(B_text2, "");
		B.addView(B_text2, relate_B1);

		// 线
		View view_b2 = new View(this);
		view_b2.setBackgroundColor(Color.parseColor(Comms.lineColor));
		B.addView(view_b2, line1);

		B_text3 = new TextView(this);
		setPass(B_text3, "");
		B.addView(B_text3, relate_B1);
		// 线
		View view_b3 = new View(this);
		view_b3.setBackgroundColor(Color.parseColor(Comms.lineColor));
		B.addView(view_b3, line1);
		B_text4 = new TextView(this);
		setPass(B_text4, "");
		B.addView(B_text4, relate_B1);
		// 线
		View view_b4 = new View(this);
		view_b4.setBackgroundColor(Color.parseColor(Comms.lineColor));
		B.addView(view_b4, line1);

		B_text5 = new TextView(this);
		setPass(B_text5, "");
		B.addView(B_text5, relate_B1);
		// 线
		View view_b5 = new View(this);
		view_b5.setBackgroundColor(Color.parseColor(Comms.lineColor));
		B.addView(view_b5, line1);
		B_text6 = new TextView(this);
		setPass(B_text6, "");
		B.addView(B_text6, relate_B1);

		lay.addView(B, layout1);

		/**
		 * 第三个布局数字键盘 number_1 number_2 number_3 / number_4 number_5 number_6 /
		 * number_7 number_8 number_9 / 空白 number_0 删除
		 */
		// 数字1上面的线
		View number1_line = new View(this);
		number1_line.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(number1_line, linea);

		LinearLayout C_number1 = new LinearLayout(this);
		C_number1.setOrientation(LinearLayout.HORIZONTAL);
		C_number1.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layout_number = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Comms.px2dip(this,
						(Comms.viewHith + 10)));
		number_1 = new TextView(this);
		// Keys take their labels from number in order, so a shuffle starting [7,0,3,...] puts 7
		// top-left, 0 top-middle and 3 top-right.
		setZiti(number_1, number[0]);
		C_number1.addView(number_1, relate_B1);
		LinearLayout.LayoutParams line2 = new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.FILL_PARENT);
		// 线
		View number1_line_1 = new View(this);
		number1_line_1.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number1.addView(number1_line_1, line2);
		number_2 = new TextView(this);
		setZiti(number_2, number[1]);
		C_number1.addView(number_2, relate_B1);
		// 线
		View number1_line_2 = new View(this);
		number1_line_2.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number1.addView(number1_line_2, line2);

		number_3 = new TextView(this);
		setZiti(number_3, number[2]);
		C_number1.addView(number_3, relate_B1);

		lay.addView(C_number1, layout_number);

		// 数字2上面的线
		View number2_line = new View(this);
		number2_line.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(number2_line, linea);

		LinearLayout C_number2 = new LinearLayout(this);
		C_number2.setOrientation(LinearLayout.HORIZONTAL);
		C_number2.setGravity(Gravity.CENTER_HORIZONTAL);
		number_4 = new TextView(this);
		setZiti(number_4, number[3]);
		C_number2.addView(number_4, relate_B1);
		// 线
		View number1_line_4 = new View(this);
		number1_line_4.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number2.addView(number1_line_4, line2);
		number_5 = new TextView(this);
		setZiti(number_5, number[4]);
		C_number2.addView(number_5, relate_B1);
		// 线
		View number1_line_5 = new View(this);
		number1_line_5.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number2.addView(number1_line_5, line2);
		number_6 = new TextView(this);
		setZiti(number_6, number[5]);
		C_number2.addView(number_6, relate_B1);

		lay.addView(C_number2, layout_number);

		// 数字3上面的线
		View number3_line = new View(this);
		number3_line.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(number3_line, linea);

		LinearLayout C_number3 = new LinearLayout(this);
		C_number3.setOrientation(LinearLayout.HORIZONTAL);
		C_number3.setGravity(Gravity.CENTER_HORIZONTAL);
		number_7 = new TextView(this);
		setZiti(number_7, number[6]);
		C_number3.addView(number_7, relate_B1);
		// 线
		View number1_line_7 = new View(this);
		number1_line_7.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number3.addView(number1_line_7, line2);
		number_8 = new TextView(this);
		setZiti(number_8, number[7]);
		C_number3.addView(number_8, relate_B1);
		// 线
		View number1_line_8 = new View(this);
		number1_line_8.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number3.addView(number1_line_8, line2);
		number_9 = new TextView(this);
		setZiti(number_9, number[8]);
		C_number3.addView(number_9, relate_B1);

		lay.addView(C_number3, layout_number);

		// 数字0上面的线
		View number4_line = new View(this);
		number4_line.setBackgroundColor(Color.parseColor(Comms.lineColor));
		lay.addView(number4_line, linea);

		LinearLayout C_number4 = new LinearLayout(this);
		C_number4.setOrientation(LinearLayout.HORIZONTAL);
		C_number4.setGravity(Gravity.CENTER_HORIZONTAL);
		// Blank, non-clickable filler cell that keeps the key for number[9] in the middle column.
		TextView number_00 = new TextView(this);
		number_00.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		C_number4.addView(number_00, relate_B1);
		// 线
		View number1_line_0 = new View(this);
		number1_line_0.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number4.addView(number1_line_0, line2);
		number_0 = new TextView(this);
		setZiti(number_0, number[9]);
		C_number4.addView(number_0, relate_B1);
		// 线
		View number1_line_x = new View(this);
		number1_line_x.setBackgroundColor(Color.parseColor(Comms.lineColor));
		C_number4.addView(number1_line_x, line2);
		ImageView number_x = new ImageView(this);
		LinearLayout lay1 = new LinearLayout(this);
		lay1.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		lay1.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams clean_layout = new LinearLayout.LayoutParams(
				Comms.px2dip(getApplicationContext(), 40), Comms.px2dip(
						getApplicationContext(), 28));
		// Delete key. Id 11 routes it to deletePass in onClick, and wrapping it in lay1 centres
		// the fixed-size image inside an equally weighted cell.
		number_x.setId(11);
		Bitmap bm1 = BitmapFactory.decodeStream(getAssets().open(
				"image/clean_pass.png"));
		number_x.setImageBitmap(bm1);
		number_x.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
		number_x.setOnClickListener(this);
		lay1.addView(number_x, clean_layout);
		C_number4.addView(lay1, relate_B1);

		lay.addView(C_number4, layout_number);
		RelativeLayout.LayoutParams rl_lpara1 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Pinning the keypad layout to the bottom of the outer RelativeLayout leaves any extra
		// height empty above it.
		rl_lpara1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlayout.addView(lay,rl_lpara1);
		setContentView(rlayout);

	}
	/**
	 * Styles a keypad key and labels it with num. The id is num for 1–9 and 10 for 0, so every
	 * digit key's id stays distinct from the delete (11) and close (12) ids that onClick tests.
	 */
	private void setZiti(TextView textView, int num) {
		textView.setText(num + "");
		textView.setTextSize(28);
		textView.setTextColor(Color.parseColor(Comms.titleTextcolor));
		textView.setGravity(Gravity.CENTER);
		if (num == 0) {
			textView.setId(10);
		} else {
			textView.setId(num);
		}
		textView.setOnClickListener(this);
	}

	/**
	 * Styles one of the six display cells. initView calls it with an empty string, and setpa and
	 * deletePass later change only the text.
	 */
	private void setPass(TextView textView, String text) {
		textView.setText(text);
		textView.setTextColor(Color.parseColor(Comms.titleTextcolor));
		textView.setTextSize(25);
		textView.setGravity(Gravity.CENTER);
	}

	/**
	 * Digit keys are recognised by comparing the view with each field, and the digit sent is read
	 * back from the key's label. Only the delete and close views are recognised by id, and clicks
	 * on any other view do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == number_1) {
			setpa(number_1.getText().toString());
		} else if (v == number_2) {
			setpa(number_2.getText().toString());
		} else if (v == number_3) {
			setpa(number_3.getText().toString());
		} else if (v == number_4) {
			setpa(number_4.getText().toString());
		} else if (v == number_5) {
			setpa(number_5.getText().toString());
		} else if (v == number_6) {
			setpa(number_6.getText().toString());
		} else if (v == number_7) {
			setpa(number_7.getText().toString());
		} else if (v == number_8) {
			setpa(number_8.getText().toString());
		} else if (v == number_9) {
			setpa(number_9.getText().toString());
		} else if (v == number_0) {
			setpa(number_0.getText().toString());
		} else if (v.getId() == 11) {
			deletePass();
		}else if (v.getId()==12) {
			finish();
		}
	}

	// 输入密码
	private void setpa(String digit) {

		// Once six digits are held, further presses are ignored until deletePass removes one. The
		// size after adding picks the cell to mask: the third digit makes size 3 and sets B_text3
		// to an asterisk.
		if (password.size() < 6) {
			password.add(digit);
			switch (password.size()) {
			case 1:
				B_text1.setText("*");
				break;
			case 2:
				B_text2.setText("*");
				break;
			case 3:
				B_text3.setText("*");
				break;
			case 4:
				B_text4.setText("*");
				break;
			case 5:
				B_text5.setText("*");
				break;
			case 6:
				B_text6.setText("*");
			}
			// The submission below runs only on the press that brings the count to exactly six.
			// For example, entries 4,0,9,1,1,2 give passList "409112".
			if (password.size()==6) {
				passList = "";
				for (int i = 0; i < password.size(); i++) {
					passList=passList+password.get(i);
				}
				// With no network a toast is shown and all six digits stay, so every further digit
				// press is dropped. The user must delete at least one digit and re-enter it to
				// retry.
				if (Comms.isNetworkAvailable(this)) {
					//获取网络时间
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs off the main thread, since Android forbids network I/O there.
							// Any exception is only printed, leaving localTime unchanged.
							try {
								urlTime = new URL("http://www.bjtime.cn");
								URLConnection uc = urlTime.openConnection();
								uc.connect();
								// getDate returns the server's Date header in milliseconds since
								// the epoch, or 0 if none is sent.
								long ld = uc.getDate();
								// The pattern gives month, day, hour, minute and second as two
								// digits each, in the device's default time zone, ten characters
								// in all.
								SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
								
								localTime= sdf.format(new Date(ld));
								Log.d("uc.getDate()=======：", ld+"");
								Log.d("获取网络时间========：", localTime);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// A selectPay of "PSOP" sends the digits and time stamp to paikPay with
					// Comms.trading. Any other value sends only the digits to surePay with
					// Comms.surePay, and both branches then close this screen.
					if(GZTPayActivity.activity.selectPay.equals("PSOP")){
						GZTPayActivity.activity.paikPay(Comms.trading, passList, localTime);
						finish();
					}else{//确认支付，交易密码
						GZTPayActivity.activity.surePay(Comms.surePay, passList);
						finish();
					}
					
				}else {
					Toast.makeText(InputPasswordActivity.this, "网络异常,请检查你的网络", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}

	// 删除最后一位密码
	private void deletePass() {
		// Removes the newest digit and clears its cell; with nothing entered the call does
		// nothing. The size after removal is the zero-based index of the cell to clear, so going
		// from 4 digits to 3 clears B_text4.
		if (password.size() > 0) {
			password.remove(password.size() - 1);
			switch (password.size()) {
			case 0:
				B_text1.setText("");
				break;
			case 1:
				B_text2.setText("");
				break;
			case 2:
				B_text3.setText("");
				break;
			case 3:
				B_text4.setText("");
				break;
			case 4:
				B_text5.setText("");
				break;
			case 5:
				B_text6.setText("");
				break;
			}
		}
	}

	// 获取不重复的随机数
	private int[] getRandomNum() {
		// Returns the ten digits 0–9, each exactly once, in random order. The array starts all
		// zero, so 0 is handled by a flag: the first 0 drawn ends the retry loop with that slot
		// left at its initial 0. Because zeros still fill the array, every later 0 is rejected. A
		// nonzero draw is kept only when no slot already holds it.
		Random random = new SecureRandom();
		int[] data = new int[10];
		boolean isSame = false;// 判断是否有重复项
		boolean isZero = true;// 判断0是否已经放进去了
		for (int i = 0; i < data.length; i++) {
			boolean yes=true;
			while (yes) {
				int x = random.nextInt(10);// 10为上限
				// First 0 drawn: clearing yes makes this the last pass of the while loop. The scan
				// below always finds a 0 and stores nothing, which leaves data[i] at 0.
				if (x == 0 && isZero == true) {
					isZero = false;
					yes=false;
				}
				// isSame ends true only if the scan reaches the end without a match. Any equal
				// slot sets it false and stops the scan.
				for (int y : data) {// 取出数组中的元素
					if (x == y) {
						isSame = false;
						break;
					} else {
						isSame = true;
					}
				}
				// Example: with data [3,0,0,...] at i=1, drawing 3 matches slot 0 and retries,
				// while drawing 8 matches nothing and is stored in slot 1.
				if (isSame) {
					data[i] = x;
					break;
				}
				
			}
		}
		return data;
	}

}
