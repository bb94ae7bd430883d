/*
 * Lists the user's bus-card recharge transactions page by page from
 * BusCardHttpRequest.getConsumeListData. Every load goes through getConsumeList, which records the
 * status filter and sends the page number. showConsumeList then appends the results to the list
 * that backs the adapter, or adjusts pageNumber when a page is empty. Pull-to-refresh, the status
 * filter dialog and returning to the activity clear the list and restart from page 1, while
 * load-more raises pageNumber and keeps the current filter. Tapping a row opens its detail screen,
 * and the printer icon opens the card query screen.
 */
package com.lannenex.buscard.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.util.MoneyUtil;
import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseActivity;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.BusCardRecordBean;
import com.lannenex.buscard.bean.ConsumeListBean;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalsanex.buscard.R;
import com.dalsanex.tsm.util.CustomProgress;
import com.dalsanex.tsm.util.GsonTransUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交卡交易记录页面
 */

public class BusCardRecordActivity extends BusCardBaseActivity implements View.OnClickListener {
    private TextView mTopText;
    private TextView mTopRightText;
    private ImageView mTopRightImage;
    /**
     * Backing list handed to the adapter. Every change to it is followed by notifyDataSetChanged,
     * and adapter positions index it directly.
     */
    private List<ConsumeListBean.ResultsBean> mConsumeListBeans = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    /**
     * One-based number of the last page requested. Load-more raises it before the request, and
     * failures or empty pages lower it back.
     */
    private int pageNumber = 1;
    private CommonAdapter<ConsumeListBean.ResultsBean> mCommonAdapter;
    /**
     * Maps each filter label shown in the dialog to the status code sent to the server; built in
     * initData and read only by the dialog.
     */
    private Map<String, String> tradeMap;
    /**
     * Status filter of the latest request, set by getConsumeList; empty means no filter, and
     * refresh and load-more reuse it.
     */
    private String mTradeFlag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bus_card_record;
    }

    @Override
    public void initView() {
        mTopText = (TextView) findViewById(R.id.base_toolbar_tv);
        mTopRightText = (TextView) findViewById(R.id.base_toolbar_right_tv);
        mTopRightImage = (ImageView) findViewById(R.id.base_toolbar_right_icon);
        mTopLeftImage = (ImageView) findViewById(R.id.base_toolbar_left_icon);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        RecyclerView rvConsume = (RecyclerView) findViewById(R.id.rv_consume);
        rvConsume.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_consume_lsit_divider));
        rvConsume.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvConsume.addItemDecoration(dividerItemDecoration);

        mCommonAdapter = new CommonAdapter<ConsumeListBean.ResultsBean>
                (this, R.layout.recycler_consume_item, mConsumeListBeans) {
            @Override
            protected void convert(ViewHolder holder, ConsumeListBean.ResultsBean resultsBean, int position) {
                String applyTime = resultsBean.getApplyTime();
                holder.setText(R.id.tv_consume_date, applyTime);
                holder.setText(R.id.tv_consume_merchant, "公交卡NFC充值");
                String tradeStatus = resultsBean.getTradeStatus();
                setMoney(holder, resultsBean, tradeStatus);
                switch (tradeStatus) {
                    case "TRADE_SUCCESS":
                        holder.setText(R.id.tv_transaction_time, "充值成功");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon01);
                        break;
                    case "REFUND":
                        holder.setText(R.id.tv_transaction_time, "退款成功");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon03);
                        break;
                    case "TRADE_FAIL":
                        holder.setText(R.id.tv_transaction_time, "充值失败");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon01);
                        break;
                    case "PAY_SUCCESS":
                        holder.setText(R.id.tv_transaction_time, "支付成功");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon01);
                        break;
                    case "TRADING":
                        holder.setText(R.id.tv_transaction_time, "交易中");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon03);
                        break;
                    case "REFUNDING":
                        holder.setText(R.id.tv_transaction_time, "退款中");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon03);
                        break;
                    case "REFUND_FAIL":
                        holder.setText(R.id.tv_transaction_time, "退款失败");
                        holder.setImageResource(R.id.iv_buscard_flag, R.drawable.list_icon01);
                        break;
                }
            }
        };
        rvConsume.setAdapter(mCommonAdapter);
        initRefresh();
    }

    /**
     * Returning to the activity reloads page 1 with an empty filter, so any filter chosen earlier
     * is dropped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        CustomProgress.showNoTitle(BusCardRecordActivity.this, "请稍等...", false, null);
        mConsumeListBeans.clear();
        mCommonAdapter.notifyDataSetChanged();
        pageNumber = 1;
        getConsumeList("",pageNumber+"");
    }

    @Override
    public void initData() {
        mTopText.setText("交易记录");
        mTopRightText.setText("筛选");
        mTopRightText.setVisibility(View.VISIBLE);
        mTopRightImage.setImageResource(R.drawable.printer);
        mTopRightImage.setVisibility(View.VISIBLE);
        // The first request is sent before tradeMap is filled; only the filter dialog reads the
        // map, so the order does not matter.
        CustomProgress.showNoTitle(BusCardRecordActivity.this, "请稍等...", false, null);
        getConsumeList("",pageNumber+"");
        tradeMap = new HashMap<>();
        tradeMap.put("充值成功", "TRADE_SUCCESS");
        tradeMap.put("退款成功", "REFUND");
        tradeMap.put("充值失败", "TRADE_FAIL");
        tradeMap.put("支付成功", "PAY_SUCCESS");
        tradeMap.put("交易中", "TRADING");
        tradeMap.put("退款中", "REFUNDING");
        tradeMap.put("退款失败", "REFUND_FAIL");
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean isToolbar() {
        return false;
    }

    @Override
    public void setClick() {
        mTopLeftImage.setOnClickListener(this);
        mTopRightText.setOnClickListener(this);
        mTopRightImage.setOnClickListener(this);
        mCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The guard skips clicks on an empty list. Otherwise position indexes
                // mConsumeListBeans, because the adapter shows that same list.
                if (mConsumeListBeans.size() > 0) {
                    ConsumeListBean.ResultsBean resultsBean = mConsumeListBeans.get(position);
                    BusCardRecordListActivity.startConsumeListRecordActivity(BusCardRecordActivity.this, resultsBean);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * 初始化 下拉刷新 上拉加载
     */
    private void initRefresh() {
        // Both listeners use the current filter. The spinners they start are ended by
        // showConsumeList or by the error path in getConsumeList.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mConsumeListBeans.clear();
                mCommonAdapter.notifyDataSetChanged();
                pageNumber = 1;
                // A null or empty filter is sent as the empty string, which means all statuses.
                if (TextUtils.isEmpty(mTradeFlag)) {
                    getConsumeList("", pageNumber + "");
                } else {
                    getConsumeList(mTradeFlag, pageNumber + "");
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request. If that page comes back empty or fails,
                // it is lowered again so the next load-more asks for it again. For example page 3
                // becomes 4, and an empty reply sets it back to 3.
                pageNumber++;
                if (TextUtils.isEmpty(mTradeFlag)) {
                    getConsumeList("", pageNumber + "");
                } else {
                    getConsumeList(mTradeFlag, pageNumber + "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_toolbar_left_icon) {
            finish();
        } else if (id == R.id.base_toolbar_right_tv) {
            showChoiceDialog();
        } else if (id == R.id.base_toolbar_right_icon) {
            //查卡
            startActivity(new Intent(BusCardRecordActivity.this, QueryCardActivity.class));
        }
    }

    /**
     * 筛选按钮提示框
     */
    private void showChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择交易状态");
        // The order of the labels sets the item index. Each label must be a key of tradeMap, or
        // get returns null.
        final String[] transtatus = {"充值成功", "退款成功", "充值失败", "支付成功", "交易中", "退款中", "退款失败"};
        builder.setItems(transtatus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Picking a status clears the list and loads page 1 with that code, which
                // getConsumeList keeps for later refresh and load-more.
                String tradFlag = tradeMap.get(transtatus[item]);
                //用来刷新数据使用
                mConsumeListBeans.clear();
                mCommonAdapter.notifyDataSetChanged();
                pageNumber = 1;
                CustomProgress.showNoTitle(BusCardRecordActivity.this, "请稍等...", false, null);
                getConsumeList(tradFlag, pageNumber + "");
            }
        });
        builder.show();
    }

    /**
     * 接收网络请求过来的消费信息
     */
    public void showConsumeList(String consumeStr) {
        // Both spinners are ended first, since this method handles refresh and load-more replies
        // alike.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.finishRefresh();
        // Data is detected by the word "results" anywhere in the raw reply, before parsing. Parsed
        // results are appended, so callers clear the list first when they start at page 1.
        if (consumeStr.contains("results")) {
            //有数据
            List<ConsumeListBean.ResultsBean> results = GsonTransUtils.transToBean(consumeStr, ConsumeListBean.class).getResults();
            Logger.i("消费数据" + results.toString());
            mConsumeListBeans.addAll(results);
            if (mCommonAdapter != null) {
                mCommonAdapter.notifyDataSetChanged();
            }
        } else {//没查到数据并且是第一页
            // An empty first page clears the list and tells the user nothing was found.
            if (pageNumber <= 1) {
                mConsumeListBeans.clear();
                mCommonAdapter.notifyDataSetChanged();
                Toast.makeText(BusCardRecordActivity.this, "没查到数据", Toast.LENGTH_LONG).show();
            } else {//没查到数据并且已不是第一页
                // An empty later page steps pageNumber back. With rows already shown the user is
                // told every record is listed, otherwise that nothing was found.
                if (mConsumeListBeans.size() > 0) {
                    pageNumber--;
                    Toast.makeText(BusCardRecordActivity.this, "已为你显示所有消费记录", Toast.LENGTH_LONG).show();
                } else {
                    pageNumber--;
                    Toast.makeText(BusCardRecordActivity.this, "没查到数据", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 获取消费信息
     */
    private void getConsumeList(String tradFlag,String page) {
        // page is pageNumber as a decimal string. Success hides progress and hands the raw reply
        // to showConsumeList.
        this.mTradeFlag = tradFlag;
        BusCardRecordBean usesQuery = new BusCardRecordBean();
        usesQuery.setTradeState(tradFlag);
        usesQuery.setStartPage(page);
        BusCardHttpRequest.getConsumeListData(usesQuery, new BusCardBaseRequestCallback<String>() {
            @Override
            public void success(String s) {
                CustomProgress.hideProgress();
                showConsumeList(s);
            }

            @Override
            public void error(String s) {
                CustomProgress.hideProgress();
                mRefreshLayout.finishLoadMore();
                mRefreshLayout.finishRefresh();
                // On failure the failed page is given back, but pageNumber never drops below 1.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                Toast.makeText(BusCardRecordActivity.this, "网络异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                Logger.i("获取消费记录" + s);
            }
        });
    }

    /**
     * 设置消费金额
     */
    private void setMoney(ViewHolder holder, ConsumeListBean.ResultsBean resultsBean, String tradeStatus) {
        // Success, failure, paid and trading rows show reloadBal unchanged. The three refund
        // statuses convert reloadBal to fen, subtract the discount and add the handling amount,
        // then convert back. For example, if yuanToFen gives "1000", discount "50" and handling
        // "20" give 970. Both amounts must be plain integer strings, or parseInt throws
        // NumberFormatException.
        switch (tradeStatus) {
            case "TRADE_SUCCESS"://充值成功
                holder.setText(R.id.tv_transaction_money, resultsBean.getReloadBal());
                break;
            case "REFUND"://退款成功
                int payment = Integer.parseInt(MoneyUtil.yuanToFen(resultsBean.getReloadBal()));
                int discen = Integer.parseInt(resultsBean.getDiscountAmount());
                int hand = Integer.parseInt(resultsBean.getHandlindAmount());
                int money = payment - discen + hand;
                holder.setText(R.id.tv_transaction_money, MoneyUtil.fenToYuan(String.valueOf(money)));
                break;
            case "TRADE_FAIL"://充值失败
                holder.setText(R.id.tv_transaction_money, resultsBean.getReloadBal());
                break;
            case "PAY_SUCCESS"://支付成功
                holder.setText(R.id.tv_transaction_money, resultsBean.getReloadBal());
                break;
            case "TRADING"://交易中
                holder.setText(R.id.tv_transaction_money, resultsBean.getReloadBal());
                break;
            case "REFUNDING"://退款中
                int payment_f = Integer.parseInt(MoneyUtil.yuanToFen(resultsBean.getReloadBal()));
                int discen_f = Integer.parseInt(resultsBean.getDiscountAmount());
                int hand_f = Integer.parseInt(resultsBean.getHandlindAmount());
                int money_f = payment_f - discen_f + hand_f;
                holder.setText(R.id.tv_transaction_money, MoneyUtil.fenToYuan(String.valueOf(money_f)));
                break;
            case "REFUND_FAIL"://退款失败
                int payment_fail = Integer.parseInt(MoneyUtil.yuanToFen(resultsBean.getReloadBal()));
                int discen_fail = Integer.parseInt(resultsBean.getDiscountAmount());
                int hand_fail = Integer.parseInt(resultsBean.getHandlindAmount());
                int money_fail = payment_fail - discen_fail + hand_fail;
                holder.setText(R.id.tv_transaction_money, MoneyUtil.fenToYuan(String.valueOf(money_fail)));
                break;
        }
    }
}
