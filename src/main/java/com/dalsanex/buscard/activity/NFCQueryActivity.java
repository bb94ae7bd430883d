/*
 * Reads a tapped card and, for IC cards, opens the recharge screen with the card number. Only
 * onNewIntent passes intents to resolveIntent, so a tag is handled only when its intent reaches an
 * existing instance. NfcFactory classifies the tag, and ContextUtil, used as an NfcCard, extracts
 * the card info whose id goes to RechargeActivity in the "cardId" extra. M1 cards are read, but
 * the user only gets an unsupported-card toast.
 */
package com.dalsanex.buscard.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.draledor.util.BusConfig;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.nfc.CardType;
import com.dalsanex.buscard.nfc.NfcCard;
import com.dalsanex.buscard.nfc.NfcFactory;
import com.dalsanex.buscard.nfc.NfcM1;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.ToastUtils;

/**
 * nfc
 */

public class NFCQueryActivity extends BsBaseActivity {

    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_query_activity);
        close = (ImageView) findViewById(R.id.iv_back);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The launch intent is never read in onCreate, so only intents delivered to a running
        // instance are processed.
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {
        Log.d("DEBUG", "进行读卡");
        if (intent == null) {
            Log.e("resolveIntent", "intent == null.");
        } else {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                //判断卡类型
                NfcFactory nfcFactory = NfcFactory.getInstance();
                CardType cardType = nfcFactory.getCardType(tag);
                // Only IC cards lead to recharge. Union cards fall to the final branch and are
                // only logged.
                if (cardType == CardType.IC_CARD) {
                    Log.i("cardType", "THIS CARDTYPE IS IC");
                    NfcCard nfcCard = new ContextUtil();
                    if(nfcCard == null){
                        ToastUtils.showLongToast("拍卡失败，请不要把卡片移开！");
                    }else {
                        Card card = nfcCard.getCardInfo(tag);
                        // A null card ends the tap with no message to the user.
                        if(card != null){
                            String cardId = card.getCardId();
                            System.out.println("cardId-------"+cardId);
                            BusConfig.setPrintType(1);
                            Intent in = new Intent(this, RechargeActivity.class);
                            in.putExtra("cardId",cardId);
                            startActivity(in);
                        }
                    }
                }else if (cardType == CardType.M1_CARD) {
                    Log.i("cardType", "THIS CARDTYPE IS M1");
                    NfcM1 nfcM1 = new NfcM1();
                    // The M1 read result is discarded, and the user only sees the unsupported
                    // toast.
                    nfcM1.getCardInfo(tag);
                    Toast.makeText(getApplicationContext(), "暂不支持卡类型，敬请期待！", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("cardType", "无法识别卡片类型");

                }
            }
        }
    }

}
