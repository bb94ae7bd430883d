/*
 * Read-card screen that hands each new intent to ReadCardPresenter and reacts to the presenter's
 * callbacks. checkOutCard saves the order for the card and opens RechargeActivity.
 * writeCardNotFinish offers to resume writing the card. trading resumes a pending write from a
 * locally stored record. Card id, card sequence and city come from SpUtils, and card records live
 * in the xUtils database opened through BusCardDB.
 */
package com.lannenex.buscard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.util.PhoneUtil;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.bean.CardResult;
import com.lannenex.buscard.bean.WeiJueInfo;
import com.lannenex.buscard.contract.ReadCardConstant;
import com.lannenex.buscard.mode.ReadCardMode;
import com.lannenex.buscard.presenter.ReadCardPresenter;
import com.lannenex.buscard.utils.BusCardDB;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.dalsanex.tsm.util.TmsUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ReadCardActivity extends BusCardBaseActivity<ReadCardPresenter, ReadCardMode>
        implements View.OnClickListener, ReadCardConstant.View {


    /**
     * These private fields hide the base class's toolbar fields of the same names. Because
     * isToolbar returns false, initView binds them to the toolbar views in this screen's own
     * layout.
     */
    private ImageView mTopLeftImage;
    private TextView mTopText;
    private ImageView mTopRightImage;
    private TextView mTopRightText;

    @Override
    public void initPresenter() {
        // Links the presenter to this view and model; readBusCard and every callback below depend
        // on this wiring.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read_card;
    }

    @Override
    public boolean isToolbar() {
        return false;
    }


    @Override
    public void initView() {
        TmsUtil.baiduMd(this, "ReadCardActivity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.card_base_toolbar);
        setSupportActionBar(toolbar);

        mTopLeftImage = (ImageView) findViewById(R.id.base_toolbar_left_icon);
        mTopRightImage = (ImageView) findViewById(R.id.base_toolbar_right_icon);
        mTopRightText = (TextView) findViewById(R.id.base_toolbar_right_tv);
        mTopText = (TextView) findViewById(R.id.base_toolbar_tv);
    }

    @Override
    public void initData() {
        mTopText.setText("读卡");

        mTopRightImage.setImageResource(R.drawable.top_icon_phone);
        mTopRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
        mTopRightImage.setOnClickListener(this);
        mTopRightText.setOnClickListener(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent goes to the presenter, with no action check made here.
        mPresenter.readBusCard(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_toolbar_left_icon) {
            this.finish();
        } else if (id == R.id.base_toolbar_right_icon) {
            PhoneUtil.diallPhone(this, "4000000000");
        } else if (id == R.id.base_toolbar_right_tv) {
            // The right text opens BusCardRecordActivity without closing this screen.
            Intent intent = new Intent(this, BusCardRecordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Loading callbacks from the presenter show nothing on this screen.
     */
    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void checkOutCard(String result) {
        // The result is JSON that GsonTransUtils turns into a CardResult. On failure only its
        // message is toasted and nothing is saved.
        CardResult cardResult = GsonTransUtils.transToBean(result, CardResult.class);
        if (!cardResult.isSuccess()){
            Toast.makeText(ContextUtil.getContext(),cardResult.getMsg(),Toast.LENGTH_SHORT).show();
            return;
        }
        SpUtils spUtils = SpUtils.getInstance();
        String city = spUtils.getString("busCardCity", "");
        try {
            DbManager db = BusCardDB.getBusCardDB().creatBusCardDb();
            String cardId = spUtils.getString("cardId", "");
            String cardSeq = spUtils.getString("cardSeq", "");
            // The record is keyed by the card id saved in SpUtils; a card seen for the first time
            // gets a new record with just that id set.
            BusCardInfo info = db.findById(BusCardInfo.class, cardId);
            if (info == null) {
                info = new BusCardInfo();
                info.setCardId(cardId);

            }
            // these cities return "orderId,posId" in the message
            if ("isXingYi".equals(city) || "isTongRen".equals(city)) {
                // For example, a message "A123,P9" gives orderId A123 and posId P9. The message
                // must contain a comma, or results[1] throws ArrayIndexOutOfBoundsException.
                String[] results  = cardResult.getMsg().split(",");
               info.setOrderId(results [0]);
               info.setPosId(results [1]);
            } else {
                // Other cities store the whole message as the order id and leave posId as it was.
                info.setOrderId(cardResult.getMsg());

            }

            info.setCardSeq(cardSeq);
            // saveOrUpdate inserts the record or replaces the one with the same id.
            // RechargeActivity opens only after the save succeeds; a DbException just prints a
            // stack trace and keeps the user here.
            db.saveOrUpdate(info);
            Intent intent = new Intent(ReadCardActivity.this, RechargeActivity.class);
            startActivity(intent);
        } catch (DbException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void writeCardNotFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReadCardActivity.this);
        // Back and outside taps cannot dismiss the dialog. The negative button only closes it,
        // while the positive button opens WriteCardActivity with no extras.
        builder.setCancelable(false);
        builder.setMessage("检测到您当前有一笔交易未完成,是否进行写卡");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("写卡", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ReadCardActivity.this, WriteCardActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    @Override
    public void trading() {
        try {
            DbManager db = BusCardDB.getBusCardDB().creatBusCardDb();
            // Pending write data is looked up by the card id in SpUtils. When this device's
            // database has no such record, the user is told to tap again with the original phone.
            WeiJueInfo info = db.findById(WeiJueInfo.class, SpUtils.getInstance().getString("cardId", ""));
            if (info == null){
                Toast.makeText(this, "请使用原来的手机进行重新拍卡交易",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent returnCard = new Intent(this, WriteCardPeddingActivity.class);
            // Only the stored weijueInfo payload is passed to WriteCardPeddingActivity; database
            // errors are printed and nothing opens.
            returnCard.putExtra("weijueInfo",info.getWeijueInfo());
            startActivity(returnCard);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopLoading() {

    }
}
