/*
 * Hosts the card-writing step and relays NFC tag intents to WriteCardPresenter, which answers
 * through the loading and writeCard callbacks. A tag already stored in ContextUtil.NfcIntent is
 * handed over in initPresenter, and later taps arrive through onNewIntent; both pass the "cardSeq"
 * extra of the launching intent. Success, failure and pending each start the next screen and
 * finish this one, and the pending result is first saved as a WeiJueInfo row so
 * WriteCardPeddingActivity can settle the trade. The back key and the left icon are disabled so
 * the user cannot leave mid-write.
 */
package com.lannenex.buscard.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.draledor.util.PhoneUtil;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.bean.WeiJueInfo;
import com.lannenex.buscard.contract.WriteCardConstant;
import com.lannenex.buscard.mode.WriteCardMode;
import com.lannenex.buscard.presenter.WriteCardPresenter;
import com.lannenex.buscard.utils.BusCardDB;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.activity.WriteCardFailedActivity;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.TmsUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 写卡界面
 */
public class WriteCardActivity extends BusCardBaseActivity<WriteCardPresenter, WriteCardMode> implements WriteCardConstant.View, View.OnClickListener {


    /**
     * Launching intent, kept in initData; it is the only source of the "cardSeq" extra, including
     * for taps received later in onNewIntent.
     */
    private Intent mIntent;


    @Override
    public void initPresenter() {
        // The presenter gets its view and model before readBusCard is called on it.
        mPresenter.setVM(this, mModel);
        if (ContextUtil.NfcIntent != null) {
            String cardSeq;
            // If initData has not stored the launching intent yet, an empty sequence is sent.
            if (mIntent!=null){
                cardSeq  = mIntent.getStringExtra("cardSeq");

            }else{
                cardSeq ="";
            }
            mPresenter.readBusCard(ContextUtil.NfcIntent,cardSeq);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_card;
    }

    @Override
    public void initView() {
        TmsUtil.baiduMd(this, "WriteCardActivity");
        Toolbar write_card_toolbar = (Toolbar) findViewById(R.id.card_base_toolbar);
        write_card_toolbar.setVisibility(View.GONE);
        mTopLeftImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        mTopText.setText("写卡");
        mTopRightImage.setImageResource(R.drawable.top_icon_phone);
        mTopRightImage.setVisibility(View.VISIBLE);
        mIntent = getIntent();
    }

    @Override
    public void setClick() {
        mTopRightImage.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent only supplies the tag. The sequence still comes from mIntent because
        // getIntent() keeps returning the launching intent unless setIntent is called.
        String cardSeq;
        if (mIntent!=null){
            cardSeq  = mIntent.getStringExtra("cardSeq");
        }else{
            cardSeq ="";
        }
        mPresenter.readBusCard(intent,cardSeq);
    }

    @Override
    public void showLoading(String title) {
        CustomProgress.showHasTitle(this, title, "请稍后", false, null);
    }

    @Override
    public void stopLoading() {
        CustomProgress.hideProgress();
    }

    @Override
    public void writeCardSuccess(String success) {
        Intent intent = new Intent(this, RechargeInfoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void writeCardFailed(String failed) {
        //跳转到写卡失败界面
        Intent intent = new Intent(this, WriteCardFailedActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stores the pending text in the WeiJueInfo row keyed by the saved card id, creating the row
     * when none exists, then passes the same text as the "weijueInfo" extra. If the database
     * throws, nothing is navigated and this screen stays open.
     */
    @Override
    public void writeCardPending(String pending) {
        //1.保存到数据/本地进行保存
            DbManager builder = BusCardDB.getBusCardDB().creatBusCardDb();
            String cardId = SpUtils.getInstance().getString("cardId", "");
            try {
                WeiJueInfo weiJueInfo=builder.findById(WeiJueInfo.class,cardId);
                if (weiJueInfo == null){
                    weiJueInfo = new WeiJueInfo();
                    weiJueInfo.setCardId(cardId);
                }
                weiJueInfo.setWeijueInfo(pending);
                builder.saveOrUpdate(weiJueInfo);
                //跳转pedding界面
                Intent intent = new Intent(WriteCardActivity.this,WriteCardPeddingActivity.class);
                intent.putExtra("weijueInfo",pending);
                startActivity(intent);
                finish();
            } catch (DbException e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_toolbar_left_icon) {
            finish();
        } else if (id == R.id.base_toolbar_right_icon) {
            //联系客服
            PhoneUtil.diallPhone(this,"4000000000");
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isToolbar() {
        return true;
    }
}
