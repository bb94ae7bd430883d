/*
 * Tap-to-query screen that acts only on NFC tech-discovered intents delivered to onNewIntent. It
 * reads the card through NfcBusCard and, when the saved city is "isGuiYang", opens
 * RechargeRecordActivity for that card id with print type 1.
 */
package com.lannenex.buscard.ui;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.Toast;

import com.draledor.util.BusConfig;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.nfc.NfcBusCard;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.RechargeRecordActivity;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.SpUtils;

public class QueryCardActivity extends BusCardBaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_query_card;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean isToolbar() {
        return true;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        mTopText.setText("拍卡查询");
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.base_toolbar_left_icon) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any other intent action is ignored and the screen stays open.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            return;
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        NfcBusCard nfcBusCard = BusCardHelpUtils.getNfcBusCard(tag);
        // Stops silently when BusCardHelpUtils rejects the reader built for the tag, or when no
        // card info can be read from the tag.
        if (!BusCardHelpUtils.checkNfcBusCard(nfcBusCard)) {
            return;
        }
        Card card = nfcBusCard.getValidateCardInfo(tag);
        if (card == null) {
            return;
        }

        String city = SpUtils.getInstance().getString("busCardCity", "");
        // Invoice printing is limited to the "isGuiYang" value stored under "busCardCity"; any
        // other or missing value shows a toast and stops before navigation.
        if (city == null || !city.equals("isGuiYang")) {
            Toast.makeText(this, "发票打印只支持贵阳", Toast.LENGTH_SHORT).show();
            return;
        }

        String cardNo = card.getCardId();
        // The print type is set on BusConfig before RechargeRecordActivity starts, and the card
        // number travels as its "cardId" extra.
        BusConfig.setPrintType(1);
        Intent i = new Intent(this, RechargeRecordActivity.class);
        i.putExtra("cardId", cardNo);
        startActivity(i);

    }
}
