/*
 * Lists a bus card's successful recharge transactions page by page from the server and prints the
 * selected ones as receipts on a printer reached through the bound GpPrintService. onCreate binds
 * the service and starts the first query. Each query runs on a worker thread that stores the reply
 * in date and posts message 1 to handler, which appends the parsed rows to list. The print button
 * goes through getPrinterStatusClicked, isLi and PrintNotify, which print each selected row. It
 * then posts the printed order ids on another thread, and message 2 reloads from page 1 when the
 * server reports success.
 */
package com.dalsanex.buscard.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.print.PrinterConnectDialog;
import com.gprinter.service.GpPrintService;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.adapter.ReceiptAdpter;
import com.dalsanex.buscard.entity.Receipt;
import com.dalsanex.buscard.myview.XListView;
import com.dalsanex.buscard.net.HttpRequest;
import com.dalsanex.buscard.utlis.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The radio tabs switch printStatus between the unprinted and printed filters, and each switch
 * clears list and restarts paging at startPage 1.
 */
public class RechargeActivity extends BsBaseActivity implements View.OnClickListener, XListView.IXListViewListener {


    private static final String DEBUG_TAG = "RechargeActivity";

    private XListView listView;

    /**
     * Shared backing list of the adapter; it is only mutated on the main thread, inside handler
     * and the UI callbacks.
     */
    private List<Receipt> list;

    private int rowCount;

    private String cardId;
    private RadioGroup group;
    private TextView print;
    private ImageView close;
    private ReceiptAdpter adpter;
    private RadioButton radio1;
    private RadioButton radio2;
    /**
     * Filter value sent in jsonStr; isLi also compares against it to refuse printing on the
     * printed tab.
     */
    private String printStatus = "未打印";
    private String tradeState = "TRADE_SUCCESS";
    private int startPage = 1;
    private int limit = 10;
    /**
     * Comma-separated order ids rebuilt by each PrintNotify call from the rows that printed
     * without error.
     */
    private String orderIdList = "";
    /**
     * Set true when the unprinted tab is chosen and false for the printed tab.
     */
    public static boolean falg = true;
    private String date = "";
    ProgressDialog dialog = null;
    private JSONObject object;
    /**
     * Holds the reply's rowCount value; case 0 keeps requesting pages while startPage is below it.
     */
    private int allPage;
    /**
     * Written by the print-state worker thread and read in handler case 2 after message 2 is
     * posted.
     */
    private String notifyStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardId = getIntent().getStringExtra("cardId");
        setContentView(R.layout.recharge_activity);
        close = (ImageView) findViewById(R.id.iv_back);
        print = (TextView) findViewById(R.id.print);
        listView = (XListView) findViewById(R.id.listView);
        group = (RadioGroup) findViewById(R.id.group);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        close.setOnClickListener(this);
        print.setOnClickListener(this);
        // Only pull-up loading is used: onLoadMore triggers the next page and onRefresh does
        // nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterName("", false);
        list = new ArrayList<Receipt>();
        adpter = new ReceiptAdpter(getApplicationContext(), list);
        listView.setAdapter(adpter);
        // Binding is asynchronous, so mGpService stays null until onServiceConnected runs.
        connection(RechargeActivity.this);
        // Non-cancelable; it is dismissed only by handler case 1 or 2 after a worker thread
        // reports back.
        dialog = ProgressDialog.show(RechargeActivity.this, null, "加载中...", false, false);
        getDate();
        group.check(R.id.radio1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio1) {
                    falg = true;
                    print.setVisibility(View.VISIBLE);
                    dialog = ProgressDialog.show(RechargeActivity.this, null, "加载中...", false, false);
                    printStatus = "未打印";
                    startPage = 1;
                    // Clearing before the reload keeps rows from the other filter out of the list,
                    // since case 1 only appends.
                    list.clear();
                    adpter.notifyDataSetChanged();
                    getDate();
                } else if (checkedId == R.id.radio2) {
                    falg = false;
                    print.setVisibility(View.GONE);
                    dialog = ProgressDialog.show(RechargeActivity.this, null, "加载中...", false, false);
                    printStatus = "已打印";
                    startPage = 1;
                    list.clear();
                    adpter.notifyDataSetChanged();
                    getDate();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the list index, so position 1 maps to
                // list.get(0) below.
                CheckBox chBox = (CheckBox) view.findViewById(R.id.isSelect);
                chBox.toggle();
                if (chBox.isChecked()) {
                    list.get(position - 1).setSelect(true);
                } else {
                    list.get(position - 1).setSelect(false);
                }
            }
        });
    }

    /**
     * Builds the query body from the current filter and page; dates are sent empty and page and
     * limit as strings, e.g. {"startPage":"2","limit":"10"} for the second page.
     */
    private String jsonStr() {
        JSONObject object = new JSONObject();
        try {
            object.put("cardId", cardId);
            object.put("printStatus", printStatus);
            object.put("tradeState", tradeState);
            object.put("dateBeg", "");
            object.put("dateEnd", "");
            object.put("startPage", startPage + "");
            object.put("limit", limit + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Set and cleared by PrinterServiceConnection; every printer call needs it non-null.
     */
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    private int mPrinterIndex = 0;
    private int mTotalCopies = 0;
    public static final String CONNECT_STATUS = "connect.status";
    /**
     * Code of the last status check: 0 ready, 1 to 5 for the flags tested in
     * getPrinterStatusClicked.
     */
    private int printState = 0;
    /**
     * Reset by PrintNotify before each receipt and set by printText when the service rejects it,
     * so that order is left out of orderIdList.
     */
    private boolean printFailed = false;

    /**
     * 连接打印机
     *
     * @param context
     */
    private void connection(Context context) {
        conn = new PrinterServiceConnection();
        // 绑定服务
        Intent i = new Intent(context, GpPrintService.class);
        // BIND_AUTO_CREATE starts the service if needed; onDestroy unbinds with the same conn.
        bindService(i, conn, Context.BIND_AUTO_CREATE);
    }

    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy used by all printer calls.
            mGpService = GpService.Stub.asInterface(service);
        }
    }

    // 查询打印机状态

    public void getPrinterStatusClicked() {
        int status;

        try {
            if (mGpService == null) {
                return;
            }
            mTotalCopies = 0;
            // Blocking remote query of printer mPrinterIndex with 500 as the timeout argument; 0
            // means ready, otherwise a bit set.
            status = mGpService.queryPrinterStatus(mPrinterIndex, 500);
            String str = new String();
            if (status == 0) {
                printState = 0;
                str = "开始打印";
            } else {
                str = "打印机 ";
                // Flags are tested in order and each one overwrites printState, so the highest set
                // flag wins while the toast text lists every flag; status 3 gives printState 2 and
                // both the offline and paper-out texts.
                if ((byte) (status & 1) > 0) {
                    printState = 1;
                    str += "脱机";
                }
                if ((byte) (status & 2) > 0) {
                    printState = 2;
                    str += "缺纸";
                }
                if ((byte) (status & 4) > 0) {
                    printState = 3;
                    str += "打印机开盖";
                }
                if ((byte) (status & 8) > 0) {
                    printState = 4;
                    str += "打印机出错";
                }
                if ((byte) (status & 0x10) > 0) {
                    printState = 5;
                    str += "查询超时";
                }
            }
            // On any problem the connect dialog opens with the connection flags of the three
            // printer slots; when the printer is ready, isLi decides whether printing may proceed.
            if (printState != 0) {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();

                // 弹出对话框
                Intent intent = new Intent(this, PrinterConnectDialog.class);
                boolean[] state = getConnectState();
                intent.putExtra(CONNECT_STATUS, state);

                startActivity(intent);
            } else {
                isLi();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The network call must stay off the main thread; the result reaches the UI only through
     * handler message 1.
     */
    private void getDate() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String pageUrl = "http://www.buscard.example:65090/prinenoBusCard/business/BC/busCardInfo/queryTransInfoForApp.do";
                // HttpRequest returns either the response body or the literal markers
                // error_connection or out_time, which case 1 checks first.
                date = HttpRequest.httpSends(pageUrl, jsonStr(), getApplicationContext());
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.print) {
            getPrinterStatusClicked();
        }
    }

    /**
     * Created on the main thread with the activity, so all three cases run on the UI thread and
     * may touch views and list: case 0 loads the next page, case 1 shows a query result and case 2
     * handles the print-state update.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // For example, with allPage 3 and startPage 3 no request is made and the
                    // footer is reset instead.
                    if (startPage < allPage) {
                        startPage++;
                        getDate();
                    } else {
                        listView.setFooterName("", false);
                    }
                    break;
                case 1:// 查询
                    System.out.println(date);
                    // Dismissed before parsing so the dialog closes even when the reply is an
                    // error marker or invalid JSON.
                    dialog.dismiss();
                    if (date.equals("error_connection")) {
                        Toast.makeText(getApplicationContext(), "连接错误", Toast.LENGTH_SHORT).show();
                    } else if (date.equals("out_time")) {
                        Toast.makeText(getApplicationContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject object = new JSONObject(date);
                            // A reply containing the text results is treated as a data page, while
                            // one that only contains success is shown as having no data.
                            if (object.toString().contains("results")) {
                                // rowCount from the reply becomes the paging bound used by case 0.
                                allPage = object.getInt("rowCount");
                                Gson gson = new Gson();
                                Type lt = new TypeToken<List<Receipt>>() {
                                }.getType();
                                // Gson maps the results array onto Receipt objects; an empty array
                                // ends loading by hiding the footer text.
                                List<Receipt> res = gson.fromJson(object.getString("results").toString(), lt);
                                if (res != null && res.size() > 0) {
                                    listView.setFooterVisibility(true);
                                    list.addAll(res);
                                    adpter.notifyDataSetChanged();
                                } else {
                                    listView.setFooterName("", false);
                                }
                            } else if (object.toString().contains("success")) {
                                Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:// 打印
                    dialog.dismiss();
                    if (notifyStr.equals("error_connection")) {
                        Toast.makeText(getApplicationContext(), "连接错误", Toast.LENGTH_SHORT).show();
                    } else if (notifyStr.equals("out_time")) {
                        Toast.makeText(getApplicationContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject object;
                        try {
                            object = new JSONObject(notifyStr);
                            // On success the list is reloaded from page 1 so that printed rows
                            // leave the unprinted tab; the server's msg is toasted in both cases.
                            if (object.getBoolean("success")) {
                                startPage = 1;
                                list.clear();
                                adpter.notifyDataSetChanged();
                                getDate();
                            }
                            Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Printing is allowed only on the unprinted tab; otherwise a duplicate-print toast is shown.
     */
    private void isLi() {
        if (printStatus.equals("未打印")) {
            if (printState != 0) {
                Intent intent = new Intent(this, PrinterConnectDialog.class);
                boolean[] state = getConnectState();
                intent.putExtra(CONNECT_STATUS, state);

                startActivity(intent);
            } else {
                PrintNotify();
            }
        } else {
            Toast.makeText(getApplicationContext(), "不能重复打印", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打印小票
     *
     * @param re
     */
    private void printText(Receipt re) {
        EscCommand esc = new EscCommand();

        // Feeds two lines before initializing the printer, then applies line spacing 37 and font A
        // with left alignment.
        esc.addPrintAndFeedLines((byte) 2);
        esc.addInitializePrinter();
        esc.addSetLineSpacing((byte) 37);

        // 设置打印左对齐
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // Each value is indented by ten spaces and printed in a fixed order, one per line.
        esc.addText("          " + re.getApplyTime() + "\n");
        esc.addText("          " + re.getCenterSeq() + "\n");
        esc.addText("          " + re.getCardType() + "\n");
        esc.addText("          " + re.getCardId() + "\n");
        esc.addText("          " + re.getAddressNum() + "\n");

        esc.addText("          " + re.getOperator() + "\n");

        esc.addText("          " + re.getTransTypeForPrint() + "\n");

        esc.addText("          " + re.getReloadBal() + "\n");

        esc.addText("          " + re.getOrigAmt() + "\n");
        esc.addText(" " + "\n");
        esc.addPrintAndFeedLines((byte) 10);
        esc.addPrintAndFeedPaper((byte) 12);
        esc.addPrintAndLineFeed();

        // EscCommand yields boxed bytes; they are unboxed and Base64-encoded because
        // sendEscCommand takes a string.
        Vector<Byte> datas = esc.getCommand();
        Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
        byte[] bytes = ArrayUtils.toPrimitive(Bytes);
        String str = Base64.encodeToString(bytes, Base64.DEFAULT);
        int rel;
        try {
            rel = mGpService.sendEscCommand(mPrinterIndex, str);
            // The returned int is used as an index into the ERROR_CODE enum; anything other than
            // SUCCESS marks this receipt as failed.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                printFailed = true;
                Toast.makeText(getApplicationContext(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * One flag per printer slot 0 to 2; a slot whose query throws RemoteException stays false.
     */
    public boolean[] getConnectState() {
        boolean[] state = new boolean[3];
        for (int i = 0; i < 3; i++) {
            state[i] = false;
        }
        for (int i = 0; i < 3; i++) {
            try {
                // 3 表示已连接
                if (mGpService.getPrinterConnectStatus(i) == 3) {
                    state[i] = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    private void PrintNotify() {
        try {
            // Only command type 0 gets a second status check, and a nonzero status aborts before
            // anything is printed.
            int type = mGpService.getPrinterCommandType(mPrinterIndex);
            if (type == 0) {
                int status = mGpService.queryPrinterStatus(mPrinterIndex, 500);
                if (status != 0) {
                    Toast.makeText(getApplicationContext(), "打印机错误！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        final String str;
        // Receipts are printed in list order, one at a time, before the server is told which ones
        // printed.
        orderIdList = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                printFailed = false;
                printText(list.get(i));
                // A failed receipt is skipped, so with selected ids 11, 12 and 13 where 12 fails,
                // orderIdList ends up as "11,13".
                if (printFailed) {
                    continue;
                }
                if (orderIdList.length() > 0) {
                    orderIdList += "," + list.get(i).getOrderId();
                } else {
                    orderIdList = list.get(i).getOrderId();
                }
            }
        }
        System.out.println(orderIdList);
        if (orderIdList.length() > 0) {
            // The ids are sent as one comma-separated string, e.g. {"orderIdList":"11,13"};
            // nothing is sent when no selected row printed.
            str = "{\"orderIdList\":\"" + orderIdList + "\"}";
            dialog = ProgressDialog.show(RechargeActivity.this, null, "打印中...", false, false);
            // The result goes through notifyStr and message 2, the same way the query uses date
            // and message 1.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String pageUrl = "http://www.buscard.example:65090/prinenoBusCard/business/BC/busCardInfo/updatePrintState.do";
                    notifyStr = HttpRequest.httpSends(pageUrl, str, getApplicationContext());
                    handler.sendEmptyMessage(2);
                }
            }).start();
        } else {
            Toast.makeText(getApplicationContext(), "请选择打印的数据", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Paging is done in handler case 0 so that startPage is compared and advanced on the main
        // thread.
        handler.sendEmptyMessage(0);
        // The list's loading state is reset right away, without waiting for the next page to
        // arrive.
        onLoad();
    }

    /**
     * 结束列表的刷新和加载状态
     */
    private void onLoad() {

        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Bluetooth is switched off through Utils each time the screen stops, if Utils reports it
        // as on.
        if (Utils.isBluetoothEnabled())
            Utils.turnOffBluetooth();
    }

    @Override
    public void onDestroy() {
        Log.e(DEBUG_TAG, "onDestroy");
        super.onDestroy();
        // conn is set in onCreate, so this unbinds the same connection that was bound there.
        if (conn != null) {
            unbindService(conn); // unBindService
        }
    }
}
