/*
 * Fills rows of a user's transaction records. The compact date and time strings are reformatted,
 * the name, amount and serial number are shown, and the status code is turned into a coloured
 * label. Five status codes are mapped to labels; any other code leaves the state view as it
 * already was.
 */
package com.dalsanex.tongren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.TransactionRecords;

import java.util.List;

public class PersonTradingAdater extends BaseAdapter{
	private Context context;
	private List<TransactionRecords> list;

	
	
	
	public PersonTradingAdater(Context context, List<TransactionRecords> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vHodler;
		// A new row inflates person_trading_item and caches six views; a recycled row reuses the
		// holder from its tag.
		if (null==convertView) {
			vHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.person_trading_item, null);
			vHodler.date = (TextView) convertView.findViewById(R.id.date);
			vHodler.name = (TextView) convertView.findViewById(R.id.name);
			vHodler.price = (TextView) convertView.findViewById(R.id.price);
			vHodler.payType = (TextView) convertView.findViewById(R.id.payType);
			vHodler.tradingState = (TextView) convertView.findViewById(R.id.tradingState);
			vHodler.tradingNo = (TextView) convertView.findViewById(R.id.tradNo);




			convertView.setTag(vHodler);
		}else {
			vHodler = (ViewHodler) convertView.getTag();
		}
		TransactionRecords t = list.get(position);
		String d = t.getLocalTransactionDate();
		// Needs at least 8 characters, or substring throws. For example, "12345678" becomes
		// "1234\n56-78", putting the first four characters on their own line.
		d = d.substring(0, 4)+"\n"+d.substring(4, 6)+"-"+d.substring(6, 8);
		vHodler.date.setText(d);
		vHodler.name.setText(t.getName());
		// Needs at least 6 characters. For example, "123456" becomes "12:34:56".
		String time = t.getLocalTransactionTime().substring(0,2)+":"+
						t.getLocalTransactionTime().substring(2,4)+":"+
						t.getLocalTransactionTime().substring(4,6);

		// The formatted time is shown in the view held as payType.
		vHodler.payType.setText(time);
		vHodler.tradingNo.setText("交易码："+t.getMospSerialNo());
		vHodler.price.setText(t.getTransactionAmount());

		// getTradeStatus() must not be null. RETURN is labelled as in progress (交易中), and FAIL is
		// coloured green.
		if (t.getTradeStatus().equals("SUCCESS")) {
			vHodler.tradingState.setText("交易成功");
			vHodler.tradingState.setTextColor(Color.parseColor("#2d81ec"));
		}else if (t.getTradeStatus().equals("RETURN")) {
			vHodler.tradingState.setTextColor(Color.parseColor("#808080"));
			vHodler.tradingState.setText("交易中");
		}else if (t.getTradeStatus().equals("CANCEL")) {
			vHodler.tradingState.setTextColor(Color.parseColor("#808080"));
			vHodler.tradingState.setText("交易撤销");
		}else if (t.getTradeStatus().equals("FAIL")) {
			vHodler.tradingState.setTextColor(Color.parseColor("#11cc60"));
			vHodler.tradingState.setText("交易失败");
		}else if (t.getTradeStatus().equals("REFUND")) {
			vHodler.tradingState.setTextColor(Color.parseColor("#808080"));
			vHodler.tradingState.setText("已退款");
		}

		return convertView;
	}
	
	class ViewHodler{
		TextView date;
		TextView name;
		TextView price;
		TextView payType;
		TextView tradingState;
		TextView tradingNo;


	}

}
