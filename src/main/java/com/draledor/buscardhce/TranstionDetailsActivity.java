/*
 * Shows the details of one trade from the intent extras that TradeRecordActivity sends. init reads
 * the amount, date and terminal number into three TextViews, and the back view closes the screen.
 */
package com.draledor.buscardhce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsanex.buscard.R;

public class TranstionDetailsActivity extends AppCompatActivity{

    
    private TextView iv_datailback;
    private TextView tv_rechargeAmount;
    private TextView tv_payment;
    private TextView tv_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transtion_details);
        init();
    }

    private void init() {
        iv_datailback = (TextView) findViewById(R.id.iv_datailback);
        tv_rechargeAmount = (TextView) findViewById(R.id.tv_rechargeAmount);
        tv_payment = (TextView) findViewById(R.id.tv_payment);
        tv_date = (TextView) findViewById(R.id.tv_date);
        
        iv_datailback.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
        // 接收参数送入到相应的String
        Intent intent = getIntent();
        // The caller must supply "amount"; if the extra is missing, replace below throws
        // NullPointerException.
        String amount = intent.getStringExtra("amount");
        String date = intent.getStringExtra("date");
        String termno = intent.getStringExtra("termno");
        
        //去掉金额中的“元”
        amount=amount.replace("元","");
        tv_rechargeAmount.setText(amount);
        // The payment field shows termno, which TradeRecordActivity fills with the device IMEI.
        tv_payment.setText(termno);
        tv_date.setText(date);
    }
}
