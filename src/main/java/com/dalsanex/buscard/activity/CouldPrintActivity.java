/*
 * Shows a list of cloud-card recharge records loaded from an encrypted server call, lets the user
 * tick records, and prints a receipt for each ticked record through a bound GpPrintService.
 * getDate runs on a worker thread. It builds a Req with a random salt and handshake, encrypts the
 * Content with WalletAlg, posts it, decrypts the reply and appends the records to the shared list,
 * then sends a message code to handler, which updates the views on the UI thread. Printing starts
 * from the print button and runs getPrinterStatusClicked, then isLi, then PrintNotify. PrintNotify
 * prints each selected record, reports each printed one through callHttp, and finally posts the
 * joined trade numbers. Worker threads and the handler share list, notifyStr and dialog, and
 * mGpService is non-null only after onServiceConnected.
 */
package com.dalsanex.buscard.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.config.Config;
import com.draledor.entity.PrintRecord;
import com.draledor.hce.ResourceMgr;
import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.proto.Content;
import com.draledor.proto.Header;
import com.draledor.proto.Req;
import com.draledor.proto.Resp;
import com.draledor.util.HttpUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.TimeUtil;
import com.draledor.util.TransUtil;
import com.draledor.util.UrlUtil;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.print.PrinterConnectDialog;
import com.gprinter.service.GpPrintService;
import com.dalsanex.buscard.R;
import com.dalsanex.buscard.adapter.CloudReceiptAdapter;
import com.dalsanex.buscard.myview.XListView;
import com.dalsanex.buscard.net.HttpRequest;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.buscard.utlis.Fen2Yuan;
import com.dalsanex.buscard.utlis.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONObject;

/**
 * 云卡充值小票打印界面
 */
public class CouldPrintActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {

    private ImageView close;
    private CloudReceiptAdapter adpter;
    private String cardId;
    private XListView listView;
    private List<PrintRecord> list;
    private RadioGroup group;
    private RadioButton radio1, radio2;
    /**
     * Public and static, so one value is shared by every instance. It starts true, the first tab
     * sets it to true and the second tab sets it to false.
     */
    public static boolean falg = true;
    /**
     * Tab label checked by isLi. "未打印" allows printing, and any other value gives the repeat-print
     * toast.
     */
    private String printStatus = "未打印";
    private String tradeState = "TRADE_SUCCESS";
    private int allPage, rowCount;
    /**
     * One-based page counter. Load-more increments it while it is below allPage, and a successful
     * print notification resets it to 1.
     */
    private int startPage = 1;
    private int limit = 10;
    private TextView print;
    /**
     * Comma-joined trade numbers of the records that printed without an error code. PrintNotify
     * rebuilds it from an empty string on every call, for example "A1,B2".
     */
    private String orderIdList = "";
    private String date = "";
    /**
     * Raw reply of the print notification. A worker thread writes it and handler case 2 reads it.
     * The values "error_connection" and "out_time" are handled as special cases before any JSON
     * parsing.
     */
    private String notifyStr;
    /**
     * Each loading or printing call replaces this reference, and handler cases 2, 3 and 5 dismiss
     * whichever dialog is current.
     */
    ProgressDialog dialog = null;
    /**
     * Trade number of the record being printed right now. callHttp copies it before its thread
     * starts.
     */
    private String tradno = "";

    /**
     * The field is initialised while the activity is built on the main thread, so handleMessage
     * runs there. Message codes are: 0 for the next page, 2 for the print-notify result, 3 to
     * refresh the list and close the dialog, 4 for a lost card, and 5 for no records.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // With startPage 1 and allPage 3, startPage becomes 2 and another fetch
                    // starts. Once startPage reaches allPage, the footer text is cleared instead.
                    if (startPage < allPage) {
                        startPage++;
                        getDate();
                    } else {
                        listView.setFooterName("", false);
                    }
                    break;
                case 2:
                    dialog.dismiss();
                    if (notifyStr.equals("error_connection")) {
                        Toast.makeText(getApplicationContext(),
                                "连接错误", Toast.LENGTH_SHORT).show();
                    } else if (notifyStr.equals("out_time")) {
                        Toast.makeText(getApplicationContext(),
                                "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        // The reply is expected to be JSON with a boolean "success" and a string
                        // "msg". A parse failure is only logged, so no toast appears.
                        JSONObject object;
                        try {
                            object = new JSONObject(
                                    notifyStr);
                            // On success the list is emptied and reloaded from page 1. The
                            // server's msg is shown whether success is true or false.
                            if (object.getBoolean("success")) {
                                startPage = 1;
                                list.clear();
                                adpter.notifyDataSetChanged();
                                getDate();
                            }
                            Toast.makeText(getApplicationContext(),
                                    object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    // getDate sends code 3 after records arrive and on every failure path, so the
                    // loading dialog closes in both cases.
                    listView.setFooterVisibility(true);
                    adpter.notifyDataSetChanged();
                    dialog.dismiss();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "卡片已挂失！", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Empty result: the dialog closes, a toast says there are no records, and the
                    // footer text is hidden.
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "暂无记录！", Toast.LENGTH_SHORT).show();
                    listView.setFooterName("", false);
                    break;
            }
        }
    };
    private JSONObject object;
    /**
     * Remote proxy to the print service. It is null until onServiceConnected and set back to null
     * on disconnect.
     */
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    /**
     * Printer slot passed to every GpService call. It stays 0 in this class.
     */
    private int mPrinterIndex = 0;
    private int mTotalCopies = 0;
    /**
     * Extra key under which the three-slot connection array from getConnectState is passed to
     * PrinterConnectDialog.
     */
    public static final String CONNECT_STATUS = "connect.status";
    /**
     * Result of the last status query: 0 means ready and 1 to 5 mark the error bits. When several
     * bits are set, the last matching check decides the value.
     */
    private int printState = 0;
    /**
     * printText sets this when sendEscCommand returns anything but SUCCESS. PrintNotify clears it
     * before each record and skips callHttp for a record that failed.
     */
    private boolean printFailed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);

        close = (ImageView) findViewById(R.id.iv_back);
        print = (TextView) findViewById(R.id.print);
        listView = (XListView) findViewById(R.id.listView);
        group = (RadioGroup) findViewById(R.id.group);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        close.setOnClickListener(this);
        print.setOnClickListener(this);

        // Pull-to-load at the bottom is on and pull-to-refresh is off, which matches the empty
        // onRefresh.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterName("", false);

        list = new ArrayList<>();

        adpter = new CloudReceiptAdapter(getApplicationContext(), list);
        listView.setAdapter(adpter);

        // Binding is asynchronous. A tap on print before onServiceConnected runs finds mGpService
        // null and shows the "service not connected" toast.
        connection();
        // This first dialog can be cancelled by the user. The dialogs opened on tab switches
        // cannot.
        dialog = ProgressDialog.show(CouldPrintActivity.this, null,
                "加载中...", false, true);
        getDate();

        // The default tab is checked before the listener is attached, so it does not start a
        // second fetch on top of the one above.
        group.check(R.id.radio1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both branches clear the shared list before refetching, because getDate appends
                // to the list rather than replacing it.
                if (checkedId == R.id.radio1) {
                    falg = true;
                    print.setVisibility(View.VISIBLE);
                    dialog = ProgressDialog.show(CouldPrintActivity.this, null,
                            "加载中...", false, false);
                    printStatus = "未打印";
                    list.clear();
                    adpter.notifyDataSetChanged();
                    getDate();
                } else if (checkedId == R.id.radio2) {
                    falg = false;
                    print.setVisibility(View.GONE);
                    dialog = ProgressDialog.show(CouldPrintActivity.this, null,
                            "加载中...", false, false);
                    printStatus = "已打印";
                    list.clear();
                    adpter.notifyDataSetChanged();
                    getDate();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is one greater than the record index, so position 1 maps to
                // list.get(0). The tick is stored on the PrintRecord because PrintNotify reads
                // isSelect from there.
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
     * Turns an implicit service intent into an explicit one. A copy with the component set is
     * returned only when exactly one service matches; no match, several matches or a null query
     * give null.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        Intent explicitIntent;
        if (resolveInfo == null || resolveInfo.size() != 1) {
            explicitIntent = null;
        } else {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }


    //链接
    private void connection() {
        // conn is kept in a field so onDestroy can unbind it. BIND_AUTO_CREATE starts the service
        // if it is not already running.
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }


    //获取打印机状态
    public void getPrinterStatusClicked() {
        // Queries printer slot mPrinterIndex, and only a zero status goes on to isLi. Any other
        // status shows a toast and opens PrinterConnectDialog.
        try {
            mTotalCopies = 0;
            if (mGpService == null) {
                Toast.makeText(getApplicationContext(), "打印服务未连接", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each tested bit adds its label to str. For example, status 3 sets bits 1 and 2,
            // giving the text "打印机 脱机缺纸" with printState ending at 2, because the later check
            // wins.
            int status = mGpService.queryPrinterStatus(mPrinterIndex, 500);
            new String();
            String str;
            if (status == 0) {
                printState = 0;
                str = "开始打印";
            } else {
                str = "打印机 ";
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
            // When the printer is not ready, the connection dialog gets the current state of the
            // three slots so the user can reconnect.
            if (printState != 0) {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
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

    private void getDate() {

        // The whole request and response cycle runs off the UI thread. The only way back to the
        // views is through handler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Req req = new Req();
                Header header = new Header();
                Content content = new Content();
                // The salt and handshake are new 8-length random strings for each request. The
                // same salt, handshake and IMEI that go into the header also build the
                // ProtectKeyEntity for EnData.
                header.setAlgversion("1");
                header.setCmd("00030012");
                header.setHandshake(TransUtil.GetRan(8));
                header.setImei(PhoneUtil.getImei());
                header.setSalt(TransUtil.GetRan(8));
                header.setTime(TimeUtil.getCurrentWholeDateEx());
                header.setVersion("1.0.1");

                //userid
                ContextUtil.getInstance();
                content.setUserid(ContextUtil.getUserId_2());

                req.setHead(header);
                JsonUtil<Content> jsonU = new JsonUtil<>();
                String stri = jsonU.toString(content);
                Log.i("stri", stri);

                //加密
                WalletAlg walletAlg = new WalletAlg();
                String str = walletAlg.EnData(new ProtectKeyEntity(1, header.getSalt(), header.getHandshake(), header.getImei()), SessionKeyEnum.SESSION_DATA_KEY_E, stri);
                // An empty result from EnData or doPost sends 3, which closes the loading dialog.
                if (!str.isEmpty()) {
                    req.setData(str);
                    JsonUtil<Req> jsonUtil = new JsonUtil<>();
                    str = jsonUtil.toString(req);
                    Log.i("str", str);
                    str = HttpUtil.doPost(Config.getInstance().getBaseUrl() + UrlUtil.oneUrl, str);

                    if (!str.isEmpty()) {
                        JsonUtil<Resp> json = new JsonUtil<>();
                        try {
                            // The reply is decrypted with the salt, handshake and IMEI taken from
                            // the response header, not from the request.
                            Resp resp = json.toObject(str, Resp.class);
                            //解密
                            String st = walletAlg.DeData(new ProtectKeyEntity(1, resp.getHead().getSalt(), resp.getHead().getHandshake(), resp.getHead().getImei()), SessionKeyEnum.SESSION_DATA_KEY_E, resp.getData());
                            if (st.isEmpty()) {
                                Log.e("saveMoney", "en cipher data is error");
                                handler.sendEmptyMessage(3);
                            } else {
                                Log.i("st", st);
                                JsonUtil<Content> js = new JsonUtil<>();
                                Content t = js.toObject(st, Content.class);

                                List<PrintRecord> res = t.getRecords();

                                // Non-empty records are appended to the shared list after code 3
                                // is sent. A null or empty record list sends code 5.
                                if (res != null && res.size() > 0) {
                                    handler.sendEmptyMessage(3);
                                    list.addAll(res);
                                } else {
                                    handler.sendEmptyMessage(5);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or decrypting sends code 3 so the dialog
                            // still closes. This includes a reply whose head or data is missing.
                            handler.sendEmptyMessage(3);
                            e.printStackTrace();
                        }

                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The back icon finishes the activity, and the print button starts the status check that
        // leads to printing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.print:
                getPrinterStatusClicked();
                break;
        }
    }

    /**
     * Printing is allowed only on the unprinted tab. When called from getPrinterStatusClicked,
     * printState is already 0, so the PrintNotify branch runs.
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

    //ESC打印
    private void printText(PrintRecord re) {
        // Builds one ESC/POS receipt. It feeds two lines, initialises the printer, sets line
        // spacing to 37, uses font A with no emphasis and aligns left, and every text line is
        // indented by ten spaces.
        EscCommand esc = new EscCommand();
        esc.addPrintAndFeedLines((byte) 2);
        esc.addInitializePrinter();
        esc.addSetLineSpacing((byte) 37);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

        String date = re.getTime();
        esc.addText("          " + date + "\n");

        esc.addText("          0000" + "\n");

        esc.addText("          云卡" + "\n");
        esc.addText("          " + re.getCardno() + "\n");
        esc.addText("          " + "0001" + "\n");
        esc.addText("          " + "0002" + "\n");

        esc.addText("          充值" + "\n");

        try {
            // getMoney is parsed as an int and formatted by Fen2Yuan.ToMoney, and the same amount
            // is printed on two lines. A value that does not parse skips both lines, and the rest
            // of the receipt still prints.
            esc.addText("          " + Fen2Yuan.ToMoney(Integer.valueOf(re.getMoney())) + "\n");
            esc.addText("          " + Fen2Yuan.ToMoney(Integer.valueOf(re.getMoney())) + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        esc.addText(" " + "\n");
        // Ten feed lines and a paper feed after the text move the receipt past the cutter or tear
        // bar.
        esc.addPrintAndFeedLines((byte) 10);
        esc.addPrintAndFeedPaper((byte) 0x0c);
        esc.addPrintAndLineFeed();

        // The command is collected as a Vector of boxed bytes. It is unboxed to byte[] and
        // Base64-encoded because sendEscCommand takes a string.
        Vector<Byte> datas = esc.getCommand();
        Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
        byte[] bytes = ArrayUtils.toPrimitive(Bytes);
        String str = Base64.encodeToString(bytes, Base64.DEFAULT);
        int rel;
        try {
            rel = mGpService.sendEscCommand(mPrinterIndex, str);
            // The returned int is used as an index into GpCom.ERROR_CODE.values() to get the error
            // enum and its display text.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                printFailed = true;
                Toast.makeText(getApplicationContext(), GpCom.getErrorText(r),
                        Toast.LENGTH_SHORT).show();
            }


        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks slots 0 to 2 in order. A RemoteException on one slot leaves that entry false and the
     * loop moves on to the next slot.
     */
    public boolean[] getConnectState() {
        boolean[] state = new boolean[3];
        for (int i = 0; i < 3; i++)
            state[i] = false;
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
        int type;
        try {
            // Only printers whose command type is 0 get a second status check before printing. A
            // RemoteException here is logged and printing goes on.
            type = mGpService.getPrinterCommandType(mPrinterIndex);
            if(type == 0){
                int status = mGpService.queryPrinterStatus(mPrinterIndex,500);
                if(status != 0){
                    Toast.makeText(getApplicationContext(), "打印机错误！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        // With A, B and C selected and B failing to print, A and C are each reported through
        // callHttp and orderIdList ends as "A,C".
        orderIdList = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                tradno = list.get(i).getTradeno();

                printFailed = false;
                printText(list.get(i));
                if (printFailed) {
                    continue;
                }
                callHttp();
                orderIdList += (orderIdList.length() > 0 ? "," : "") + tradno;
            }
        }
        System.out.println(orderIdList);
        // The body is built by string concatenation, for example {"orderIdList":"A,C"}, and posted
        // to the same base URL plus oneUrl as getDate. The reply is stored in notifyStr and
        // handled by code 2.
        if (orderIdList.length() > 0) {
            final String str = "{\"orderIdList\":\"" + orderIdList
                    + "\"}";
            dialog = ProgressDialog.show(CouldPrintActivity.this,
                    null, "打印中...", false, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyStr = HttpRequest.httpSends(Config.getInstance().getBaseUrl() + UrlUtil.oneUrl, str,
                            getApplicationContext());
                    handler.sendEmptyMessage(2);
                }
            }).start();
        } else {
            // Reached when nothing was selected and also when every selected record failed to
            // print.
            Toast.makeText(getApplicationContext(),
                    "请选择打印的数据", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Starts one thread per printed record, with no set order among these threads or against
     * PrintNotify's final post. Each thread sends the user id and trade number encrypted the same
     * way as getDate.
     */
    private void callHttp() {
        // 启动线程前取当前交易号，避免被循环中的下一条记录覆盖
        final String tradeno = tradno;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Req req = new Req();
                Header header = new Header();
                Content content = new Content();
                header.setAlgversion("1");
                header.setCmd("00030013");
                header.setHandshake(TransUtil.GetRan(8));
                header.setImei(PhoneUtil.getImei());
                header.setSalt(TransUtil.GetRan(8));
                header.setTime(TimeUtil.getCurrentWholeDateEx());
                header.setVersion("1.0.1");

                //userid
                ContextUtil.getInstance();
                content.setUserid(ContextUtil.getUserId_2());

                //tradono
                content.setTradeno(tradeno);

                req.setHead(header);
                JsonUtil<Content> jsonU = new JsonUtil<>();
                String stri = jsonU.toString(content);
                Log.i("stri", stri);

                //加密
                WalletAlg walletAlg = new WalletAlg();
                String str = walletAlg.EnData(new ProtectKeyEntity(1, header.getSalt(), header.getHandshake(), header.getImei()), SessionKeyEnum.SESSION_DATA_KEY_E, stri);
                // An empty result from EnData or doPost ends the thread with no handler message.
                if (!str.isEmpty()) {
                    req.setData(str);
                    JsonUtil<Req> jsonUtil = new JsonUtil<>();
                    str = jsonUtil.toString(req);
                    Log.i("str", str);
                    str = HttpUtil.doPost(Config.getInstance().getBaseUrl() + UrlUtil.oneUrl, str);
                    if (!str.isEmpty()) {
                        JsonUtil<Resp> json = new JsonUtil<>();
                        try {
                            Resp resp = json.toObject(str, Resp.class);
                            //解密
                            String st = walletAlg.DeData(new ProtectKeyEntity(1, resp.getHead().getSalt(), resp.getHead().getHandshake(), resp.getHead().getImei()), SessionKeyEnum.SESSION_DATA_KEY_E, resp.getData());

                            if (st.isEmpty()) {
                                Log.e("saveMoney", "en cipher data is error");
                            } else {
                                Log.i("st", st);
                                JsonUtil<Content> js = new JsonUtil<>();
                                Content t = js.toObject(st, Content.class);

                                ResourceMgr rmg = ResourceMgr.getInstance();

                                //查询结果
                                if (t.getStatus().equals("0")) {
                                    Log.i("success", "success");
                                    rmg.setStatus(Integer.valueOf(0));
                                } else if (t.getStatus().equals("2") || t.getStatus().equals("3")) {
                                    rmg.setStatus(Integer.valueOf(t.getStatus()));
                                    handler.sendEmptyMessage(4);
                                } else {
                                    Log.i("失败", "error");
                                }
                            }
                        } catch (Exception e) {
                            // Code 3 refreshes the list and dismisses whatever dialog is current
                            // at that moment.
                            handler.sendEmptyMessage(3);
                            e.printStackTrace();
                        }

                    }
                }
            }
        }).start();
    }


    @Override
    public void onRefresh() {

    }

    /**
     * Load-more goes through handler code 0 so the page check runs on the UI thread. onLoad stops
     * the pull indicators right away, before the fetch finishes.
     */
    @Override
    public void onLoadMore() {
        handler.sendEmptyMessage(0);
        onLoad();
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * Holds the binding to GpPrintService. The connect callback wraps the binder as a GpService
     * proxy, and the disconnect callback clears it so getPrinterStatusClicked reports the service
     * as not connected.
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);

        }

    }

    /**
     * Bluetooth is turned off through Utils on every stop where it is enabled, not only when the
     * activity finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (Utils.isBluetoothEnabled()) {
            Utils.turnOffBluetooth();
        }
    }

    private static final String DEBUG_TAG = "RechargeActivity";

    /**
     * Unbinding here pairs with the bindService call made in connection() during onCreate.
     */
    @Override
    public void onDestroy() {
        Log.e(DEBUG_TAG, "onDestroy");
        super.onDestroy();
        if (conn != null) {
            unbindService(conn);
        }

    }

}
