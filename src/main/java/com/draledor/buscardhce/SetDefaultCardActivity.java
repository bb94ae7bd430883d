/*
 * Lists the user's stored cloud bus cards and lets the user choose which one is the default.
 * initData turns the cards from CloudCardUtils into DefaultCardData rows, and initView binds those
 * rows to the list and adds a footer row for getting a new card. Tapping a card opens a confirm
 * dialog. Either answer ends in goToAppActivity, which reads the default card back from the store,
 * copies its server and merchant settings into Config, and returns that card to the caller. The
 * footer instead opens FictitiousActivity.
 */
package com.draledor.buscardhce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.adapter.SetDefaultAdapter;
import com.draledor.config.Config;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.DefaultCardData;
import com.draledor.entity.MyCloudCardMsg;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.ProgressBarHelper;
import com.dalsanex.buscard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置默认卡片页面.
 */

public class SetDefaultCardActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks up the
        // transparent style.
        setTheme(R.style.MyTransparent);
        setContentView(R.layout.activity_set_default_card);
        // initData must run first, because initView builds the adapter from defaultCardDatas.
        initData();
        initView();
    }

    private ListView list;
    private SetDefaultAdapter adapter;
    /**
     * Rows are in the same order as the stored cards, so a list position is also an index into
     * this list.
     */
    private List<DefaultCardData> defaultCardDatas;

    /**
     * The list is rebuilt from scratch on each call, so calling this again after the flags change
     * gives rows that match the store.
     */
    private void initData() {
        List<MyCloudCardMsg> cardsInfo = CloudCardUtils.getInstance().getCardsInfo();
        defaultCardDatas = new ArrayList<>();
        for(MyCloudCardMsg myCloudCardMsg : cardsInfo){
            DefaultCardData defaultCardData = new DefaultCardData();
            String isDefault = myCloudCardMsg.getIsDefault();
            // Only the string "1" marks the default card; "2", which is written for replaced
            // defaults, and null or empty values leave the flag unset.
            if(!TextUtils.isEmpty(isDefault) && isDefault.equals("1")){
                defaultCardData.setDefault(true);
            }
            // The area code is used as the label prefix, so area code "都匀" gives "都匀公交云卡".
            defaultCardData.setDescrible(myCloudCardMsg.getCloudcardAreacode() + "公交云卡");
            //----------暂设定只有两个城市，贵阳与都匀-------------
            if(myCloudCardMsg.getCloudcardAreacode().equals("都匀")) {
                defaultCardData.setIcon(R.mipmap.card_duyun);
            }else {
                // Any area code other than "都匀" gets the Guiyang icon, including codes that are
                // not "贵阳".
                defaultCardData.setIcon(R.mipmap.card_guiyang);
            }
            // This id is the key that onItemClick passes to freshData when the row is chosen.
            defaultCardData.setCloudcardId(myCloudCardMsg.getCloudcardId());
            defaultCardDatas.add(defaultCardData);
        }

    }

    private void initView() {
        list = (ListView) findViewById(R.id.setdefault_list);
        adapter = new SetDefaultAdapter(defaultCardDatas);
        list.setAdapter(adapter);
        // The footer reuses the card row layout, so "领取新卡" looks like one more entry.
        View viewfoot = LayoutInflater.from(this).inflate(R.layout.application_list_item, null);
        ImageView im = (ImageView) viewfoot.findViewById(R.id.img_icon);
        im.setImageResource(R.mipmap.card_add);
        TextView tv = (TextView) viewfoot.findViewById(R.id.tv_describle);
        tv.setText("领取新卡");
        tv.setTextColor(Color.RED);
        // The footer has its own click listener, so its taps go to onClick and not to onItemClick.
        viewfoot.setOnClickListener(this);
        list.addFooterView(viewfoot);
        list.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position is final so that the dialog callback can read it after this method has
        // returned.
        ProgressBarHelper.chosseDialog(this, "是否切换到" + defaultCardDatas.get(position).getDescrible(),"是", "否", new ProgressBarHelper.OnDialogClick() {
            @Override
            public void onPositiveClick() {
                // set the old defaultcard is not default.
                List<CloudCardConfig> isDefault = CloudCardUtils.getInstance().searCards("isDefault", "1");
                // Every card flagged "1" is set to "2" first, so after the next step the chosen
                // card is the only one flagged.
                for (CloudCardConfig cloudCardConfig : isDefault){
                    CloudCardUtils.getInstance().freshData("cloudcardId",cloudCardConfig.getCloudcardId(),"isDefault","2");
                }
                //then set new defaultcard is default .
                CloudCardUtils.getInstance().freshData("cloudcardId",defaultCardDatas.get(position).getCloudcardId(),"isDefault","1");
                // The rows are rebuilt from the updated store and passed to the adapter so the
                // list shows the new default.
                initData();
                adapter.notifyData(defaultCardDatas);
                goToAppActivity();
            }

            @Override
            public void onNegativeClick() {
                // Cancelling also returns RESULT_OK, carrying the default card that is unchanged.
                goToAppActivity();
            }
        });


    }

    /**
     * 返回应用页面.
     */
    private void goToAppActivity() {
        // getDefaultMsg also updates Config, so the new server settings are in place before the
        // caller gets the result.
        CloudCardConfig defaultMsg = getDefaultMsg();
        Intent intent = new Intent();
        intent.putExtra("defaultCardMsg", defaultMsg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 更新配置文件.
     */
    private CloudCardConfig getDefaultMsg() {
        List<CloudCardConfig> cloudCardConfigs = CloudCardUtils.getInstance().searCards("isDefault","1");
        // The first card flagged "1" is taken. If no card is flagged, get(0) throws
        // IndexOutOfBoundsException.
        CloudCardConfig cloudCardConfig = cloudCardConfigs.get(0);
        // The URL is written both to the static field and to the singleton, so code that reads
        // either one sees the new server.
        Config.baseUrl = cloudCardConfig.getCloudcardServerurl();
        Config.getInstance().setBaseUrl(cloudCardConfig.getCloudcardServerurl());
        Config.getInstance().setMerchantNumber(cloudCardConfig.getMerchantNumber());
        Config.getInstance().setMerchatPos(cloudCardConfig.getMerchatPos());
        Config.getInstance().setMerchantPhone(cloudCardConfig.getMerchantPhone());
        return cloudCardConfig;

    }

    // 领取新卡
    @Override
    public void onClick(View v) {
        // The same intent is set as the RESULT_OK result and also used to start
        // FictitiousActivity, with openCardway telling it which screen opened it.
        Intent intent = new Intent(SetDefaultCardActivity.this, FictitiousActivity.class);
        intent.putExtra("openCardway", "setDefaultCardActivity");
        setResult(Activity.RESULT_OK, intent);
        startActivity(intent);
        finish();
    }
}
