/*
 * Shows one transaction record, passed as the serialized extra "tr", in nine labelled TextViews.
 * Views are bound by index, so text[i] pairs with textId[i] and each index stands for one field.
 * The status and account lines are rewritten from raw codes into display text. Nothing is filled
 * in when the extra is absent.
 */
package com.dalsanex.tongren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.TransactionRecords;

/**
 * 交易记录详情页面
 *
 */
public class TradingDetailsActivity extends Activity {
	private ImageView close;
	private TextView title;
	/**
	 * Nine slots that match the nine ids below, so adding a field means growing both arrays in the
	 * same order.
	 */
	private TextView [] text = new TextView[9];
	private int [] textId = {R.id.name,R.id.sellerNo,R.id.price,R.id.payType,R.id.payState,R.id.oderId,R.id.tradNo,R.id.payDate,R.id.payNumber};
	private TransactionRecords tr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trading_details);
		tr = (TransactionRecords) getIntent().getSerializableExtra("tr");
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("记录详情");
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TradingDetailsActivity.this.finish();
			}
		});
		for(int i = 0;i<text.length;i++){
			text[i] = (TextView) findViewById(textId[i]);
		}
		if(tr !=null){
			text[0].setText("商  户  名："+tr.getName());
			text[1].setText("商  户  号："+tr.getCardAcceptorIdentificationCode());
			text[2].setText("金        额："+tr.getTransactionAmount());
			text[3].setText("支付方式："+tr.getPayType());
			text[4].setText("状        态："+tr.getTradeStatus());
			// Order ids that are null or six characters or shorter show 无, and longer ones are
			// shown whole.
			if(tr.getOrderId() != null&&tr.getOrderId().length()>6){
				String ad = tr.getOrderId().substring(6, tr.getOrderId().length());
				text[5].setText("订  单  号："+ tr.getOrderId());
			}else{
				text[5].setText("订  单  号：无");
			}
			// The date needs at least 8 characters and the time at least 6, or substring throws.
			// For example, 12345678 and 123456 become 1234-56-78 12:34:56.
			String d = tr.getLocalTransactionDate().substring(0, 4)+"-"+tr.getLocalTransactionDate().substring(4, 6)+"-"+tr.getLocalTransactionDate().substring(6, 8);
			String t = tr.getLocalTransactionTime().substring(0, 2)+":"+tr.getLocalTransactionTime().substring(2, 4)+":"+tr.getLocalTransactionTime().substring(4, 6);
			text[6].setText("交  易  号："+tr.getMospSerialNo());
			text[7].setText("订单时间："+d+" "+t);
			// For bank card and 中金支付 payments, a number longer than 14 characters shows 13
			// asterisks and its last 4 characters, so a 16-digit number ending 4321 appears as
			// *************4321. Shorter numbers leave the line empty, and other payment types
			// show the number unmasked.
			if(tr.getPayType().equals("银行卡支付")){
				if(tr.getPrimaryAccountNumber() != null && tr.getPrimaryAccountNumber().length()>14){
					String hide = tr.getPrimaryAccountNumber().substring(tr.getPrimaryAccountNumber().length()-4, tr.getPrimaryAccountNumber().length());
					text[8].setText("交易账户："+"*************"+hide);
				}else{
					text[8].setText("");
				}					
			}else if(tr.getPayType().equals("中金支付")){
				if(tr.getPrimaryAccountNumber() != null && tr.getPrimaryAccountNumber().length()>14){
					String hide = tr.getPrimaryAccountNumber().substring(tr.getPrimaryAccountNumber().length()-4, tr.getPrimaryAccountNumber().length());
					text[8].setText("交易账户："+"*************"+hide);
				}else{
					text[8].setText("");
				}	
			}else if(tr.getPayType().equals("支付宝")){
				text[8].setText("交易账户："+tr.getPrimaryAccountNumber());
			}else if(tr.getPayType().equals("微信支付")){
				text[8].setText("交易账户："+tr.getPrimaryAccountNumber());
			}else{
				text[8].setText("交易账户："+tr.getPrimaryAccountNumber());
			}
			// Replaces the raw status set above for five known codes, and any other code stays as
			// received.
			if(tr.getTradeStatus().equals("SUCCESS")){
				text[4].setText("状        态：交易成功");
			}else if(tr.getTradeStatus().equals("RETURN")){
				text[4].setText("状        态：交易冲正");			
			}else if(tr.getTradeStatus().equals("CANCEL")){
				text[4].setText("状        态：交易撤销");						
			}else if(tr.getTradeStatus().equals("FAIL")){
				text[4].setText("状        态：交易失败");						
			}else if(tr.getTradeStatus().equals("REFUND")){
				text[4].setText("状        态：交易已退款");						
			}
		}
		
	}
	
}
