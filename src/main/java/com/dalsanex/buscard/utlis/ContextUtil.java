/*
 * Acts as the Android Application object and as the NFC card handler, holding app-wide settings in
 * static fields for other classes to read. onCreate runs first and sets up the SDKs, the local
 * database, the default app list, push and HTTP, and it assigns the static instance and
 * shared-preference fields that the static methods below depend on. The group-notification helpers
 * keep an in-memory list and a comma-separated preference string. getCardInfo reads balance, card
 * number and city from a tapped card. execCmd runs a top-up: it starts a load on the card, posts
 * the card's reply to a server, writes the returned command back, and reports each outcome through
 * Handler message codes.
 */
package com.dalsanex.buscard.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.draledor.util.CloudCardUtils;
import com.gotye.api.GotyeUser;
import com.iflytek.cloud.SpeechUtility;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;
import com.dalsanex.buscard.net.HttpAsyncUtils;
import com.dalsanex.buscard.nfc.NfcCard;
import com.dalsanex.buscard.nfc.NfcReader;
import com.dalsanex.tongren.R;
import com.dalsanex.tongren.baen.AppItem;
import com.dalsanex.tsm.util.IsNull;
import com.dalsanex.tsm.util.LogUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * @Name:ContextUtil
 * @Description:获取Context 和 一些常量
 */
public class ContextUtil extends MultiDexApplication implements NfcCard {
    /**
     * Fallback for APPKEY in loadSelectedKey when the "gotye_api" preferences have no
     * "selected_key" entry.
     */
    public static final String DEFAULT_APPKEY = "YOUR_GOTYE_APPKEY";
    public static Handler handler;
    public static long startime;
    public static boolean getLocationPopWindow = false;
    /**
     * 消息通知开关
     */
    public static boolean newMsgNotify = true;
    /**
     * 禁止群消息通知
     */
    public static boolean notReceiveGroupMsg = false;
    /**
     * 消息免打扰群
     */
    public static ArrayList<Long> disturbGroupIds = new ArrayList<>();

    /**
     * Filled in onCreate with the path of the app-private "database" directory, so it stays null
     * until the Application has been created.
     */
    public static String webViewAppCacheDir;
    /** 读卡页保存的贴卡intent，写卡页用它直接写卡 */
    public static Intent NfcIntent;
    /**
     * Caches the user id. An empty string means it is not loaded yet, which makes getUserId_2 go
     * to preferences again.
     */
    public static String userId = "";
    public static String info;

    /**
     * Lazy read: the first call, or any call while the cache is still empty, loads "userId" from
     * the "UserInfo" preferences through SpUtils. Later calls return the cached value, so a value
     * saved by other code after a non-empty load is not picked up.
     */
    public static String getUserId_2() {
        if (TextUtils.isEmpty(userId)) {
            userId = SpUtils.getInstance().getString("UserInfo", "userId", "");
            LogUtils.logi("Context", ("userId: " + userId));
        }
        return userId;
    }

    /**
     * Writes through to both the static cache and the "UserInfo" preferences, so getUserId_2
     * returns the same value after a restart.
     */
    public static void setUserId(String userId) {
        ContextUtil.userId = userId;
        SpUtils.getInstance().save("UserInfo", "userId", userId);
    }

    public static String getInfo() {
        return info;
    }

    public static void setInfo(String info) {
        ContextUtil.info = info;
    }

    // 判断是否是次页面切换过地址
    public static boolean isLocationPageChange = false;

    /**
     * Assigned in onCreate to the running Application. getInstance only builds a new object if it
     * is called before that.
     */
    private static ContextUtil instance;
    /**
     * Holds the application context, but only after the assignment in onCreate that follows
     * initAppItems; before that, getContextObject returns null.
     */
    private static Context context;
    public static Context getContextObject() {
        return context;
    }

    /**
     * Not synchronized. After onCreate it always returns the Application that Android created,
     * because onCreate sets instance before any other setup.
     */
    public static ContextUtil getInstance() {
        if (instance == null) {
            instance = new ContextUtil();
        }
        return instance;
    }

    private GotyeUser gotyeUser;
    private static final String SHARE_PREFERENCE_NAME = "gotye_config";
    /**
     * Static, but only assigned in onCreate. The static group and notification methods dereference
     * it, so they must not run before the Application has been created.
     */
    private static SharedPreferences spf;
    private String LoginSessionToken;

    /**
     * 极光初始化
     *
     * @param userId
     */
    public void initJPushParams(String userId) {
        // Push setup is skipped entirely when the user id is empty or null, so a user without a
        // stored id is never registered or aliased; calling it again after setUserId registers
        // them.
        if (!TextUtils.isEmpty(userId)) {
            JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
            // 上下文，注意这里必需保证是Application级别的context，一般编程的时候正好变量定义就在Application里面，所以这里就是this
            //  如果实在获得不了，可以用全局暂存的getApplicationContext()方法
            JPushInterface.init(this);
            // The user id is used as the push alias. The callback only logs the result code and
            // alias, so a failed alias registration is not retried here.
            JPushInterface.setAlias(this, userId, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    Log.i("ContextUtil", "i: " + i);
                    Log.i("ContextUtil", "s: " + s);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        // The order below matters: loadSelectedKey and the spf assignment come before any static
        // helper that reads preferences, and dbManager must exist before initAppItems queries it.
        super.onCreate();
        // Set first so that getInstance and getContext return this Application during the rest of
        // setup and afterwards.
        instance = this;
        webViewAppCacheDir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
        // 初始化 ImageLoader
        initImageLoader(getApplicationContext());

        // xUtils must be initialised before nativeDB calls x.getDb a few lines later.
        org.xutils.x.Ext.init(this);

        // Loads APPKEY, IP and PORT from the "gotye_api" preferences; it uses its own local
        // preferences object, not the spf field assigned next.
        loadSelectedKey(this);
        spf = getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        ZXingLibrary.initDisplayOpinion(this);
        // Opens the local database first because initAppItems, on the next line, reads and seeds
        // the AppItem table through this field.
        dbManager = nativeDB();
        initAppItems();
        context = getApplicationContext();
        // Uses the stored user id, so push is only initialised at startup for a user who was saved
        // before; otherwise initJPushParams does nothing.
        initJPushParams(getUserId_2());
        initHttp();
        initLog();
        CloudCardUtils.getInstance().init();
        setwebX5();
    }

    /**
     * 初始化webX5
     */
    private void setwebX5() {// x5内核初始化接口
        // The callback only logs whether the X5 web view core loaded; a false value is not acted
        // on here.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 初始化http
     */
    private void initHttp() {
        // Sets the OkGo defaults for the whole app: no response cache, a cache time of -1 and up
        // to 3 retries per request.
        OkGo.getInstance().init(this)                       //必须调用初始化
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，默认不使用缓存，可以不传
                .setCacheTime(-1)            //全局统一缓存时间，默认永不过期，可以不传
                .setRetryCount(3);
    }

    private void initLog() {
        // Uses the TAG field ("BUSCARD_APP") as the global logger tag; per-call tags such as
        // LocalTag are added with Logger.t.
        Logger.init(TAG);               // default PRETTYLOGGER or use just init()
    }

    /**
     * Assigned once in onCreate from nativeDB and then shared by any code that reaches it through
     * the Application instance.
     */
    public DbManager dbManager;

    /**
     * 初始化本地数据库
     *
     * @return
     */
    private DbManager nativeDB() {
        // 本地数据库管理类
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("tongren")
                // 数据库的名字
                .setDbVersion(2)
                // 数据库的版本号
                .setDbUpgradeListener(
                        new DbManager.DbUpgradeListener() {
                            @Override
                            public void onUpgrade(DbManager db,
                                                  int oldVersion, int newVersion) {
                            }
                        });
        // The database is named "tongren" at version 2. The upgrade listener body is empty, so
        // moving from an older version runs no migration steps here.
        return x.getDb(daoConfig);
    }

    /**
     * 首次启动（AppItem 表为空）时写入 ActivityUtil 能打开的应用：类型 "1" 出行、"2" 缴费，其中几项为常用
     */
    private void initAppItems() {
        try {
            // Seeds the table only when it is empty, so the ten default items are written once and
            // user changes are never overwritten. A DbException from the count or the save is only
            // printed, leaving the table empty or partly filled.
            if (dbManager.selector(AppItem.class).count() == 0) {
                dbManager.save(Arrays.asList(
                        new AppItem("公交云卡", R.mipmap.icon_yunka, "1", true),
                        new AppItem("客车车票", R.mipmap.card_icon, "1", false),
                        new AppItem("公交路线查询", R.mipmap.card_icon02, "1", false),
                        new AppItem("机票车票", R.mipmap.lqhft_x, "1", false),
                        new AppItem("电费", R.mipmap.icon_wallet, "2", true),
                        new AppItem("水费", R.mipmap.icon_wallet, "2", false),
                        new AppItem("燃气费", R.mipmap.icon_wallet, "2", false),
                        new AppItem("电视费", R.mipmap.icon_wallet, "2", false),
                        new AppItem("手机费", R.mipmap.icon_wallet, "2", true),
                        new AppItem("170充值", R.mipmap.icon_wallet, "2", false)));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化图片加载框架
     *
     * @param context
     */
    static void initImageLoader(Context context) {
        // Image loading runs at thread priority NORM_PRIORITY - 2 (5 - 2 = 3), keeps one size per
        // image in memory, names disk files by MD5 and caps the disk cache at 50 * 1024 * 1024 =
        // 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void exitApp() {
        // Ends the process without finishing any activity; finishApp and exit finish the tracked
        // activities first.
        System.exit(0);
    }

    /**
     * Activity registry filled by addActivity and used by finishApp. It is an unsynchronized
     * LinkedList, so calls are expected on the main thread.
     */
    List<Activity> linkedList = new LinkedList<Activity>();

    /**
     * 添加活动页面,最好将所有的页面都添加,用于统一结束activity
     *
     * @param thisActivity
     */
    public void addActivity(Activity thisActivity) {
        if (thisActivity != null) {
            // No duplicate check: registering the same activity twice stores it twice, and one
            // removeActivity call removes only the first entry.
            linkedList.add(thisActivity);
        }
    }

    /**
     * 移除活动页面
     *
     * @param thisActivity
     */
    public void removeActivity(Activity thisActivity) {
        if (thisActivity != null) {
            linkedList.remove(thisActivity);
        }
    }

    /**
     * 结束所有的活动,在推出app的时候调用
     */
    public void finishApp() {
        // Finishes every registered activity in order, then kills the process. An activity
        // removing itself during this loop would change the list while it is being iterated.
        for (Activity activity : linkedList) {
            activity.finish();
        }
        System.exit(0);
    }


    void onLoginCallBack(int code, GotyeUser currentLoginUser) {
        // Settings are stored per login name, so the keys look like "new_msg_notify_" + name. The
        // defaults are notifications on and group messages received.
        newMsgNotify = spf.getBoolean("new_msg_notify_" + currentLoginUser.getName(), true);
        notReceiveGroupMsg = spf.getBoolean("not_receive_group_msg_" + currentLoginUser.getName(), false);
    }

    public static void onLogoutCallBack(int code) {
        // Only clears the in-memory list; the "groupDontdisturb" preference string is left as it
        // is.
        disturbGroupIds.clear();
    }

    public static boolean isNewMsgNotify() {
        return newMsgNotify;
    }

    public static void setGroupDontdisturb(long groupId) {
        if (disturbGroupIds == null)
            disturbGroupIds = new ArrayList<Long>();

        // The check stops duplicates in memory. The preference string is appended as CSV: the
        // first id 5 is saved as "5", and a later id 7 turns it into "5,7".
        if (!disturbGroupIds.contains(groupId)) {
            disturbGroupIds.add(groupId);
            String dontdisturbIds = spf.getString("groupDontdisturb", null);
            if (dontdisturbIds == null)
                spf.edit().putString("groupDontdisturb", String.valueOf(groupId)).commit();
            else {
                dontdisturbIds = dontdisturbIds + "," + String.valueOf(groupId);
                spf.edit().putString("groupDontdisturb", dontdisturbIds).commit();
            }
        }
    }

    public static void removeGroupDontdisturb(long groupId) {
        // Removes the id only from memory. The preference string still contains it, so it returns
        // whenever the list is rebuilt from preferences.
        if (disturbGroupIds != null)
            disturbGroupIds.remove(groupId);
    }

    public static boolean isGroupDontdisturb(long groupId) {
        boolean isDontdisturb = false;

        // The preference string is parsed only when the list is null. The field starts as an empty
        // list, so in that state the answer comes from memory alone. If no preference string
        // exists, the result stays false.
        if (disturbGroupIds == null) {
            String dontdisturbIds = spf.getString("groupDontdisturb", null);
            if (dontdisturbIds != null) {
                disturbGroupIds = new ArrayList<Long>();
                for (String id : dontdisturbIds.split(",")) {
                    // Each comma-separated part must be a valid long; a malformed entry throws
                    // NumberFormatException out of this method.
                    disturbGroupIds.add(Long.parseLong(id));
                }
                isDontdisturb = disturbGroupIds.contains(groupId);

            }
        } else
            isDontdisturb = disturbGroupIds.contains(groupId);

        return isDontdisturb;
    }


    public static void setNewMsgNotify(boolean newMsgNotify_, String name) {
        newMsgNotify = newMsgNotify_;
        // Updates the static flag and commits it under the login name's own key, which
        // onLoginCallBack reads back for the same name.
        spf.edit().putBoolean("new_msg_notify_" + name, newMsgNotify).commit();
    }

    public void setDisturb(long groupId, boolean disturb) {
        // The key is the bare group id written as text, with no prefix, unlike the other per-user
        // keys in this preference file.
        spf.edit().putBoolean(String.valueOf(groupId), disturb).commit();
    }

    public static boolean isNotReceiveGroupMsg() {
        return notReceiveGroupMsg;
    }

    public static void setNotReceiveGroupMsg(boolean notReceiveGroupMsg_, String loginName) {
        notReceiveGroupMsg = notReceiveGroupMsg_;
        // Mirrors setNewMsgNotify: the flag is stored under "not_receive_group_msg_" plus the
        // login name and read back by onLoginCallBack.
        spf.edit().putBoolean("not_receive_group_msg_" + loginName, notReceiveGroupMsg)
                .commit();
    }


    /**
     * Defaults until loadSelectedKey runs. IP null and PORT -1 mean that no server override has
     * been loaded.
     */
    public static String APPKEY = "YOUR_GOTYE_APPKEY";
    public static String IP = null;
    public static int PORT = -1;

    public static void loadSelectedKey(Context context) {
        SharedPreferences spf = context.getSharedPreferences("gotye_api", Context.MODE_PRIVATE);
        APPKEY = spf.getString("selected_key", DEFAULT_APPKEY);
        // The saved value is expected as "host:port". Null or empty returns early, leaving IP and
        // PORT at their defaults.
        String ip_port = spf.getString("selected_ip_port", null);

        if (TextUtils.isEmpty(ip_port))
            return;

        // Only the first two parts are used: "abc:80" gives IP "abc" and PORT 80. A value with no
        // colon leaves both unchanged.
        String[] ipPort = ip_port.split(":");
        if (ipPort == null || ipPort.length < 2) {
            return;
        }

        try {
            // The port is parsed before IP is assigned, so a bad port such as "abc:x" throws first
            // and leaves IP and PORT unchanged; the empty catch then swallows the error.
            int port = Integer.parseInt(ipPort[1]);
            IP = ipPort[0];
            PORT = port;
        } catch (Exception e) {

        }

    }


    /**
     * Plain instance field with no persistence; the token is lost when the process ends.
     */
    public String getLoginSessionToken() {
        return LoginSessionToken;
    }

    public void setLoginSessionToken(String loginSessionToken) {
        LoginSessionToken = loginSessionToken;
    }

    public static Context getContext() {
        // Returns the Application itself as a Context, which is the same object getInstance
        // returns once onCreate has run.
        return getInstance();
    }

    private Activity mActivity;
    /**
     * Holds the card's reply to the PIN command sent in execCmd. Nothing else in this class reads
     * it.
     */
    private String pin ;

    public void exit() {
        try {
            // Walks mList and skips null entries. The finally block ends the process even if
            // finishing an activity throws.
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the VM for a collection when the system reports low memory; the JVM may ignore the
        // request.
        System.gc();
    }

    /**
     * Either "F4" or "F5" after getCardInfo runs; both card reading and top-up branch on it. It is
     * also mirrored in Utils.cardFlag, which execCmd reads back.
     */
    public String cardFlag = "";
    private String cardUId = "";
    private String file15 = "";
    /**
     * Saved to preferences under "file17" at the start of every getCardInfo. Only the F5 branch
     * replaces the field with data read from the card.
     */
    private String file17 = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    private String path = Environment.getExternalStorageDirectory() + "/充值.txt";
    private String station = "";
    private String expDate = "";// 有效期
    private String cardMg = "";
    private boolean macTag = false;

    @Override
    public Card getCardInfo(final Tag tag) {
        // Runs before the card is touched, so the stored "file17" is whatever the field holds from
        // its default or from an earlier F5 read.
        SpUtils.getInstance().save("file17",file17);
        Logger.t(LocalTag).i("Tag"+tag.toString());

        try {
            // A tag without IsoDep support makes IsoDep.get return null; the NullPointerException
            // from connect is then caught below, which shows the re-tap toast and returns null.
            IsoDep isodep = IsoDep.get(tag);
            isodep.connect();
            String sIcRet = "";
            NfcReader reader = NfcReader.getInstance();
            Logger.t(LocalTag).i("reader");
            String cmd = "";
            // Starts from the kind stored in Utils.cardFlag, but the probe below always overwrites
            // both copies.
            cardFlag = Utils.cardFlag;
            Logger.t(LocalTag).i("cardFlag ag1a"+cardFlag);
            // A probe SELECT. A reply of exactly 4 hex characters, which is only a status word,
            // marks the card "F5"; any other length marks it "F4". A null reply throws here and
            // goes to the catch.
            String ica = reader.send("00A4040009A00000000386980701");
            Logger.t(LocalTag).i("ica:"+ica);
            if (ica.length() == 4) {
                cardFlag = "F5";
                Utils.cardFlag = "F5";
            } else {
                cardFlag = "F4";
                Utils.cardFlag = "F4";
            }
            Logger.t(LocalTag).i("cardFlag"+cardFlag);
            // Selects the application matching the detected kind. An F4 card gets the same command
            // as the probe; an F5 card gets the other one.
            if (cardFlag.equals("F4")) {
                cmd = "00A4040009A00000000386980701";
            } else if (cardFlag.equals("F5")) {
                cmd = "00A4040008A000000632010105";
            }
            ica = reader.send(cmd);
            Logger.t(LocalTag).i("第一步"+ica);
            Logger.t(LocalTag).i("查看余额 ,下一步是发送查询余额指令");
            // Balance query. The first 8 hex characters are the balance in fen: "000003E8" parses
            // to 1000, which srcBal stores as "1000".
            String balanceResp = reader.send("805C000204");
            Logger.t(LocalTag).i("查询余额 a" + balanceResp);
            if (balanceResp != null) {
                String aa = balanceResp.substring(0, 8);
                int as = Integer.valueOf(aa, 16);
                srcBal = String.valueOf(as);
                Logger.t(LocalTag).i("转换余额：" + srcBal + "分");
            }
            // 查看15文件
            String cardMesg = reader.send("00B095001E");
            Logger.t(LocalTag).i("cardMesg" + cardMesg.toString());
            if (cardMesg != null) {
                String File_15 = cardMesg;// 15文件
                Logger.t(LocalTag).i("15文件 File_15:" + File_15);
                file15 = File_15.toString();
                // Kept in Utils.publicInfo because execCmd later takes its PIN choice from this
                // value and sends it to the server as "publicInfo".
                Utils.publicInfo = file15;
                // Takes the 4 characters just before the last 4; for a reply ending "...99889000"
                // this gives "9988", which changes how the card number is parsed.
                String f15 = file15.substring(file15.length() - 8, file15.length() - 4);
                Logger.t(LocalTag).i("cardFlag"+ cardFlag);
                if (cardFlag.equals("F4")) {
                    // Card-type code from characters 56 to 60, stored under "cardTypeNum"; execCmd
                    // reads it back from preferences when it builds the request.
                    cardTypeNum = File_15.substring(56, 60);
                    Logger.t(LocalTag).i("cardTypeNum" + cardTypeNum);
                    SpUtils.getInstance().save("cardTypeNum", cardTypeNum);
                    Logger.t(LocalTag).i("卡类型编号" + cardTypeNum);
                    // The 16-character serial is split in half: the first 8 characters are kept as
                    // they are, and the second 8 are turned into a decimal number.
                    String cardMeg = File_15.substring(24, 40);
                    Logger.t(LocalTag).i("卡序列号" + cardMeg);
                    String id = cardMeg.substring(0, 8);
                    String id1 = cardMeg.substring(8, 16);
                    Long b = 0L;
                    // 判断卡类型
                    Logger.t(LocalTag).i("f15" + f15);
                    // The second half is parsed as hex unless the marker is "9988". For example,
                    // "0000007B" gives 123 as hex, while under "9988" it is read as decimal
                    // digits; a non-digit character then throws.
                    if (!f15.equals("9988")) {
                        b = Long.parseLong(id1, 16);
                    } else {
                        b = Long.parseLong(id1);
                    }

                    String stg = Long.toString(b);
                    // Results with fewer than 8 digits, such as "123", go through
                    // LeftAdd.addZeroLeft with width 8 before being joined to the first half.
                    if (stg.length() < 8) {
                        stg = LeftAdd.addZeroLeft(stg, 8);
                    }
                    cardMg = id + stg;
                    // A number starting with "0310" loses those four characters; execCmd applies
                    // the same rule, so the two card numbers stay comparable.
                    if (cardMg.substring(0, 4).equals("0310")) {
                        cardMg = cardMg.substring(4, cardMg.length());
                    }
                    Logger.t(LocalTag).i("卡号1 id : " + id);
                    Logger.t(LocalTag).i("卡号2 id1 : " + id1);
                    Logger.t(LocalTag).i("卡号3 cardMg : " + cardMg);

                    // 有效期
                    expDate = File_15.substring(48, 56);
                    Logger.t(LocalTag).i("有效日期" + expDate);
                    // 城市地点
                    String stationA = File_15.substring(4, 8);
                    Logger.t(LocalTag).i("stationA" + stationA);
                    if (stationA.equals("5500")) {
                        station = "贵阳";
                        Logger.t(LocalTag).i("城市地点 station " + station);
                        StepConfig.getInstance().setBusCity("isGuiYang");
                        Logger.t(LocalTag).i("StepConfig.isGuiYang");
                        Logger.i("StepConfig buscity" + StepConfig.getInstance().getBusCity());
                    } else {
                        station = "都匀";
                        Logger.t(LocalTag).i("城市地点 station" + station);
                        StepConfig.getInstance().setBusCity("isDuYun");
                        Logger.t(LocalTag).i("StepConfig.isDuYun");
                        Logger.i("StepConfig buscity" + StepConfig.getInstance().getBusCity());
                    }
                    // The prefix assigned here is replaced on the next line, so F4 cards always
                    // report "NEWIC"; the F5 branch leaves cardType at its earlier value.
                    cardType = cardMeg.substring(0, 4);// 取卡类型
                    cardType = "NEWIC";
                } else {
                    // F5 cards get a fixed type code and a 20-character number from characters 20
                    // to 40; this code is not saved under "cardTypeNum".
                    cardTypeNum = "0001";
                    cardMg = file15.substring(20, 40);
                    // Drops only the first character when the number starts with "03104", unlike
                    // the 4-character trim used for F4.
                    if (cardMg.substring(0, 5).equals("03104")) {
                        cardMg = cardMg.substring(1, cardMg.length());
                    }
                    // Only an exact match of the first 8 characters gives 贵阳; anything else is
                    // treated as 都匀 and also stores "isDuYun" = "1".
                    String city = file15.substring(0, 8);
                    if (city.equals("02697010")) {
                        station = "贵阳";
                        StepConfig.getInstance().setBusCity("isGuiYang");
                        Logger.i("StepConfig.isGuiYang");
                        Logger.i("StepConfig buscity" + StepConfig.getInstance().getBusCity());
                    } else {
                        station = "都匀";
                        SpUtils.getInstance().save("isDuYun", "1");
                        StepConfig.getInstance().setBusCity("isDuYun");
                        Logger.i("StepConfig.isDuYun");
                        Logger.i("StepConfig buscity" + StepConfig.getInstance().getBusCity());
                    }

                    // Reads file 17 for F5 cards only; the reply becomes file17 and, below,
                    // Utils.recognitionInfo, which execCmd sends to the server.
                    file17 = reader.send("00B097003C");
                    Logger.t(LocalTag).i("file17" + file17);

                }
            }
            // Set on both branches, so for F4 cards it carries the field's earlier value rather
            // than fresh card data.
            Utils.recognitionInfo = file17;
            Logger.t(LocalTag).i("sIcRet" + sIcRet);
            // Built from fields, so any value this read did not set (expiry for F5, balance when
            // the reply was null) is left over from an earlier call.
            Card card = new Card();
            card.setAmount(srcBal);
            card.setCardId(cardMg);
            card.setExpCard(expDate);
            card.setStation(station);
            card.setCardType(cardType);
            card.setCardTypeNum(cardTypeNum);
            return card;
        }catch (Exception e){
            Logger.t(LocalTag).e("connnect ,ERROR:"+ e.getMessage() );
            ToastUtils.showToast(ContextUtil.getInstance().getApplicationContext(),1, "请重新拍卡！");
            return null;
        }

    }


    String orderId = "";
    String payId = "";
    String keyVersion = "";
    String ariSign = "";
    /**
     * 圈存发送到后台数据
     */
    String cardId = "";
    String cardType ="";
    /**
     * Set by getCardInfo from the card, then replaced in execCmd by the "srcBal" preference before
     * it is sent to the server.
     */
    String srcBal = "";// 交易前余额
    String exDate = "";// 有效期
    String cardTypeNum = "";// 卡类型编号
    String cardRand = "";
    String cardSeq = "";
    String MAC1 = "";
    String posId = "";
    String reloadBal = "";
    /**
     * 从卡片读出的卡号
     */
    private String cardIcId = "";
    private String txndate = "";// 交易日期
    private String txntime = "";// 交易时间
    private String msg = "";// 后台返回写卡指令
    private boolean macFos = true;
    private List<Activity> mList = new LinkedList<Activity>();
    private int times = 0;
    private String imeiId ="";
    private String TAG = "BUSCARD_APP";
    private String LocalTag = "ContextUtil";
    /**
     * Read from StepConfig once, when the Application object is built, and then increased in
     * memory on each server rejection and saved back.
     */
    private int fiveError =StepConfig.getInstance().getIsFiveError();// 进行计算MAC1次数
    public int status = 0;
    @Override
    public Boolean execCmd(final Cmd cmd, final Tag tag,final Handler handler) {
        // The top-up runs on the calling thread up to the HTTP post and returns true once the
        // request is queued. Card writing and success or failure reporting happen later in the
        // callback, through handler message codes.
        try {
            IsoDep isodep = IsoDep.get(tag);
            isodep.connect();
            // Clears StepConfig's success flag before a new attempt, so the catch below can tell
            // whether the server had already accepted this load.
            String abcd =  SpUtils.getInstance().getString("abcd","");
            if(abcd!=null){
                Logger.t(LocalTag).i("abcd : "+abcd);
                StepConfig.getInstance().setIsSuccess(false);
            }
            NfcReader reader = NfcReader.getInstance();
            // Uses the kind stored by getCardInfo, so a card must have been read before this call.
            // Any other value leaves cmdstr empty.
            cardFlag = Utils.cardFlag;
            Logger.t(LocalTag).i("cardFlag : " + cardFlag);
            String cmdstr = "";
            if (cardFlag.equals("F4")) {
                cmdstr = "00A4040009A00000000386980701";
            } else if (cardFlag.equals("F5")) {
                cmdstr = "00A4040008A000000632010105";
            }
            String ica = reader.send(cmdstr);
            Logger.t(LocalTag).i("第一步 ica"+ica);
            Logger.t(LocalTag).i("查看余额 , 下一步是发送查询余额指令");
            // Reads file 15 again to get the number of the card that is actually in the field now;
            // a null reply skips straight to the amount handling.
            String cardMesg = reader.send("00B095001E");
            Logger.t(LocalTag).i("ContextUtil cardMesg"+cardMesg);
            if (cardMesg != null) {// 返回的15文件

                String File_15 = cardMesg;// 15文件
                file15 = File_15;
                Logger.t(LocalTag).i("15文件 File_15 : "+File_15);
                Logger.t(LocalTag).i("ContextUtil cardFlag"+ cardFlag);
                // Same card-number rules as getCardInfo: split, hex or decimal by the "9988"
                // marker, padded, then the "0310" prefix removed.
                if (cardFlag.equals("F4")) {
                    String cardMeg = File_15.substring(24, 40);
                    Logger.t(LocalTag).i("卡序列号 File_15.substring(24, 40) " ,cardMeg);
                    String id = cardMeg.substring(0, 8);
                    String id1 = cardMeg.substring(8, 16);
                    Long b = 0L;
                    // 判断卡类型
                    String f15 = file15.substring(file15.length() - 8, file15.length() - 4);
                    Logger.t(LocalTag).i("f15的值是:" + f15);
                    if (!f15.equals("9988")) {
                        b = Long.parseLong(id1, 16);
                    } else {
                        b = Long.parseLong(id1);
                    }

                    String stg = Long.toString(b);
                    if (stg.length() < 8) {
                        stg = LeftAdd.addZeroLeft(stg, 8);
                    }
                    cardIcId = id + stg;
                    Logger.t(LocalTag).i("卡号1 id : "+ id);
                    Logger.t(LocalTag).i("卡号2 id1 :"+ id1);
                    Logger.t(LocalTag).i("卡号3 cardIcId "+cardIcId);
                    Logger.t(LocalTag).i("cardIcId.substring(0, 4) "+cardIcId.substring(0, 4));
                    if (cardIcId.substring(0, 4).equals("0310")) {
                        cardIcId = cardIcId.substring(4, cardIcId.length());
                    }
                    // Re-selects the F4 application and queries the balance before the PIN
                    // command; the balance reply is only logged.
                    String aa = reader.send("00A4040009A00000000386980701");
                    Logger.t(LocalTag).i("第二次select aa : "+ aa);
                    String a = reader.send("805C000204");// 查询余额
                    Logger.t(LocalTag).i("第二次查询余额"+a);
                    Logger.t(LocalTag).i("cardIcId.substring(0, 4)"+cardIcId.substring(0, 4));
                    // The PIN command depends on the card number prefix "0851" or, failing that,
                    // on the marker inside Utils.publicInfo saved by getCardInfo. An empty
                    // publicInfo makes the substring throw into the catch.
                    if(cardIcId.substring(0, 4).equals("0851")){
                        pin = reader.send("0020000003693728");
                    }else{
                        String pb = Utils.publicInfo;
                        pb = pb.substring(pb.length() - 8, pb.length() - 4);
                        Logger.t(LocalTag).i("pb"+pb);
                        if(pb.equals("9988")){
                            pin = reader.send("0020000003693728");
                        }else{
                             pin = reader.send("00200000021234");
                        }
                    }
                } else {
                    // F5 path: number from characters 20 to 40 with the "03104" rule, then file 17
                    // is read again and the application re-selected; no PIN command is sent.
                    cardIcId = file15.substring(20, 40);
                    if (cardIcId.substring(0, 5).equals("03104")) {
                        cardIcId = cardIcId.substring(1, cardIcId.length());
                    }
                    file17 = reader.send("00B097001E");
                    String aa = reader.send("00A4040008A000000632010105");
                    Logger.t(LocalTag).i("第二次select aa " + aa);
                    reader.send("805C000204");// 查询余额

                }
            }
            // The top-up amount in fen comes from preferences under "transAmount". An empty or
            // non-numeric value makes parseInt throw, which the outer catch reports as 1004 or
            // 1008.
            reloadBal = SpUtils.getInstance().getString("transAmount", "");
            Logger.t(LocalTag).i("要充值的余额 reloadBal " + reloadBal);
            int ints = Integer.parseInt(reloadBal);
            Logger.t(LocalTag).i("转成int的充值金额 ints" + ints);
            // The amount becomes lowercase hex and is padded to 8 characters through
            // LeftAdd.addZeroLeft: 1000 gives "3e8", which is then padded.
            String tts = Integer.toHexString(ints);
            Logger.t(LocalTag).i("转成十六进制的充值金额 tts " + tts);
            tts = LeftAdd.addZeroLeft(tts, 8);
            Logger.t(LocalTag).i("转成十六进制补0的充值金额 tts" + tts);
            Logger.t(LocalTag).i("cardFlag" + cardFlag);
            // The load-initialisation command is a fixed prefix, the 8-character amount and a
            // suffix. F4 always uses one suffix; F5 uses a different suffix only when the bus city
            // is "isDuYun".
            if (cardFlag.equals("F4")) {
                cmdstr = "805000020B01" + tts + "995006295236";
            } else if (cardFlag.equals("F5")) {
                String busCity = StepConfig.getInstance().getBusCity();
                if ("isDuYun".equals(busCity)) {
                    cmdstr = "805000020B01" + tts + "100000000001";

                } else {
                    cmdstr = "805000020B01" + tts + "995006295236";
                }
            }
            Logger.t(LocalTag).i("cmdstr" + cmdstr);
            ica = reader.send(cmdstr);
            Logger.t(LocalTag).i("圈存初始化 ica" + ica);
            // Reply layout taken from the substrings: characters 8 to 12 are the counter, 12 to 14
            // the key version, 14 to 16 the algorithm sign, 16 to 24 the random value and 24 to 32
            // MAC1. A reply of 13 to 31 characters throws at a substring.
            if (ica.length() > 12) {
                keyVersion = ica.substring(12, 14);
                ariSign = ica.substring(14, 16);
                cardSeq = ica.substring(8, 12);// 交易计数器
                Logger.t(LocalTag).i("交易计数器 cardSeq " + cardSeq);
                Utils.cardSeq = cardSeq;
                // The raw hex counter goes to Utils.cardSeq, while the field and the "CardSeq"
                // preference get it in decimal: "0012" becomes "18".
                Long lg = Long.parseLong(cardSeq, 16);
                cardSeq = Long.toString(lg);
                Logger.t(LocalTag).i("转换后交易计数器 cardSeq : " + cardSeq);
                SpUtils.getInstance().save("CardSeq", cardSeq);
                // When the reply is 12 characters or shorter, this block is skipped and these
                // fields keep the values of an earlier run.
                cardRand = ica.substring(16, 24);// 随机数
                Logger.t(LocalTag).i("初始化随机数 cardRand : " + cardRand);
                Utils.cardRand = cardRand;
                MAC1 = ica.substring(24, 32);
                Logger.t(LocalTag).i("MAC1 : " + MAC1);
            }
            try {
                // Date and time are saved to preferences as well, because the success callback
                // puts them into the credit command and other screens can read them.
                txndate = TimeUtil.getCurrentDate();
                SpUtils.getInstance().save("txndate", txndate);
            } catch (IOException e) {
                Logger.t(LocalTag).e("error"+ e.toString() );
            }
            try {
                txntime = TimeUtil.getCurrentTime();
                SpUtils.getInstance().save("txntime", txntime);
            } catch (IOException e) {
                Logger.t(LocalTag).e("error"+ e.toString() );
            }
            // All request fields except the card's load reply are read back from preferences, so
            // the payment flow must have stored them before the card is tapped.
            cardId = SpUtils.getInstance().getString("cardId", "");
            srcBal = SpUtils.getInstance().getString("srcBal", "");
            posId = SpUtils.getInstance().getString("posId", "");
            payId = SpUtils.getInstance().getString("payId", "");
            cardTypeNum = SpUtils.getInstance().getString("cardTypeNum", "");
            userId = ContextUtil.getUserId_2();
            imeiId = SpUtils.getInstance().getString("imeiId","");
            Logger.t(LocalTag).i("imeiid : "+imeiId);
            orderId  =  SpUtils.getInstance().getString("orderId","");
            Logger.t(LocalTag).i("比对卡号1 cardIcId :"+ cardIcId);
            Logger.t(LocalTag).i("比对卡号2 cardId : "+ cardId);
            // A different card in the field aborts before any server call: a toast names the
            // expected card, message 3002 is sent and false is returned.
            if(!cardIcId.equals(cardId)){
                String card = SpUtils.getInstance().getString("cardId","");
                ToastUtils.showLongToast("请确认是否是为:"+card+"的卡片!");
                // The message is sent from a new thread; the Handler delivers it on its own
                // looper, so the caller's handleMessage sees it as usual.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3002);
                    }
                }).start();
                return false;
            }
            // Only posts when the load-initialisation values and a user id are present; otherwise
            // it shows a toast and sends 3002.
            if (!IsNull.isNull(cardSeq) && !IsNull.isNull(cardRand) && !IsNull.isNull(MAC1) && !IsNull.isNull(userId) ) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("cardId", cardId);
                    jsonObject.put("srcBal", srcBal);
                    jsonObject.put("cardRand", cardRand);
                    jsonObject.put("cardSeq", cardSeq);
                    jsonObject.put("MAC1", MAC1);
                    jsonObject.put("posId", posId);
                    jsonObject.put("reloadBal", reloadBal);
                    jsonObject.put("orderId", orderId);
                    jsonObject.put("txndate", txndate);
                    jsonObject.put("txntime", txntime);
                    jsonObject.put("payId", payId);
                    jsonObject.put("cardTypeNum", cardTypeNum);
                    jsonObject.put("userId", userId);
                    jsonObject.put("imeiId",imeiId);
                    jsonObject.put("keyVersion",keyVersion);
                    jsonObject.put("ariSign",ariSign);
                    // The request carries the card data saved by getCardInfo in Utils: uid, file
                    // 15 as publicInfo, file 17 as recognitionInfo, and the card kind.
                    jsonObject.put("uid",Utils.uid);
                    jsonObject.put("publicInfo", Utils.publicInfo);
                    jsonObject.put("recognitionInfo",Utils.recognitionInfo);
                    jsonObject.put("cardKind",Utils.cardFlag);
                    String busCity = StepConfig.getInstance().getBusCity();
                    // "Keyset" is sent only for the 都匀 city, as the key version joined to the
                    // algorithm sign.
                    if("isDuYun".equals(busCity)){
                        jsonObject.put("Keyset",keyVersion+ariSign);
                    }
                    String handlindAmount = SpUtils.getInstance().getString("handlindAmount","");
                    jsonObject.put("handlindAmount",handlindAmount);
                    Logger.t(LocalTag).i("手续费"+handlindAmount);
                    String discountAmount = SpUtils.getInstance().getString("discountAmount","");
                    jsonObject.put("discountAmount",discountAmount);
                    Logger.t(LocalTag).i("优惠金额"+discountAmount);
                    String appId = Utils.AppId;
                    // Falls back to a fixed app id when Utils.AppId is empty.
                    if(IsNull.isNull(appId)){
                        appId = "gypt0001";
                        Logger.t(LocalTag).i("appid : "+appId);
                    }
                    jsonObject.put("appId",appId);
                } catch (JSONException e) {
                    Logger.t(LocalTag).e("error :"+e.toString());
                }

                // The JSON text goes through ProtoUtil.setCipher and becomes the request body. A
                // JSONException above only logs, so a partly filled object may still be sent.
                String resultForBack = ProtoUtil.setCipher(jsonObject.toString());
                StringEntity entity = new StringEntity(resultForBack);
                Logger.t(LocalTag).i("jsonObject"+jsonObject.toString());
                Logger.t(LocalTag).i("resultForBack"+resultForBack);
                Logger.t(LocalTag).i("entity"+entity);
                String url = "";
                // The bus city set during card reading picks which of two server endpoints
                // receives the load request.
                String busCity = StepConfig.getInstance().getBusCity();
                Logger.i("busCity : "+busCity);
                if ("isDuYun".equals(busCity)) {
                    url = "http://pay.example:65090/duyunBusCard/business/BC/busCardInfo/creditLoad.do";
                } else {
                    url = "http://pay.example:65090/busCard/business/BC/busCardInfo/creditLoad.do?"; // 圈存
                }
                Logger.t(LocalTag).i("url:" + url);
                // The callback runs after execCmd has returned true, so the outer catch does not
                // cover it; only JSONException is handled inside.
                HttpAsyncUtils.postJson(ContextUtil.getInstance().getApplicationContext(), url, entity, "application/json", new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Marks the request as delivered; the flag is reset to false below only
                        // when the balance read after writing comes back empty.
                        macFos = true;
                        SpUtils.getInstance().save("macFos", macFos);
                        try {
                            String ret = ProtoUtil.getDecipher(responseString);
                            JSONObject json = new JSONObject(ret);
                            // The reply text goes through ProtoUtil.getDecipher and must be JSON
                            // whose "success" value is the text "true"; anything else counts as a
                            // rejection.
                            if (json.getString("success").equals("true")) {
                                msg = json.getString("msg");
                                StepConfig.getInstance().setIsSuccess(true);
                                String cmdstr = "";
                                // The credit command is the fixed header plus the saved date and
                                // time plus the server's "msg", except for F5 cards in 都匀, where
                                // only "msg" follows the header.
                                if (cardFlag.equals("F4")) {
                                    cmdstr = "805200000B" + txndate + txntime + msg;
                                } else if (cardFlag.equals("F5")) {
                                    String busCity = StepConfig.getInstance().getBusCity();
                                    if ("isDuYun".equals(busCity)) {
                                        cmdstr = "805200000B" + msg;
                                    } else {
                                        cmdstr = "805200000B" + txndate + txntime + msg;
                                    }
                                }
                                Logger.t(LocalTag).i("写卡指令 cmdstr " + cmdstr);
                                // Uses the same NfcReader after the network round trip, so the
                                // card must still be in the field when the reply arrives.
                                String abc = reader.send(cmdstr);
                                Logger.t(LocalTag).i("计算MAC1之后 abc " + abc);
                                // Characters 0 to 8 of the reply are kept as the TAC and
                                // characters 8 to 12 as the status word. A reply of 5 to 11
                                // characters throws StringIndexOutOfBoundsException, which is not
                                // caught here.
                                if (abc.length() > 4) {
                                    String TAC = abc.substring(0, 8);
                                    String success = abc.substring(8, 12);
                                    Logger.t(LocalTag).i("写卡成功 success :"+success);
                                    // Only status "9000" counts as written. The TAC is then saved
                                    // and the balance read again to confirm the load.
                                    if (success.equals("9000")) {
                                        SpUtils.getInstance().save("TAC", TAC);
                                        String amount = reader.send("805C000204");// 查询余额
                                        if (amount != null && !amount.equals("")) {
                                            String at = amount.substring(0, 8);
                                            int as = Integer.valueOf(at, 16);
                                            String amountAfter = String.valueOf(as);
                                            SpUtils.getInstance().save("amountAfter", amountAfter);
                                            Logger.t(LocalTag).i("转换余额：" + amountAfter + "分");
                                            String amountbefore = SpUtils.getInstance().getString("srcBal", "");
                                            // Compares the new balance with the "srcBal"
                                            // preference, where empty counts as 0. Before 1000 and
                                            // after 2000 sends 1002; an unchanged or lower balance
                                            // sends 1008.
                                            int before = amountbefore.equals("") ? 0 : Integer.valueOf(amountbefore);
                                            int after = Integer.valueOf(amountAfter);
                                            Logger.t(LocalTag).i("充值前余额：" + before + "充值后余额:" + after);
                                            if (after > before) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handler.sendEmptyMessage(1002);
                                                    }
                                                }).start();
                                            } else {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handler.sendEmptyMessage(1008);
                                                    }
                                                }).start();
                                            }
                                        }else {
                                            // An empty balance reply after a written credit is
                                            // still reported as 1008, and macFos is saved as
                                            // false.
                                            macFos = false;
                                            SpUtils.getInstance().save("macFos", macFos);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    handler.sendEmptyMessage(1008);
                                                }
                                            }).start();
                                        }
                                    } else {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handler.sendEmptyMessage(1008);
                                            }
                                        }).start();
                                    }
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(1008);
                                        }
                                    }).start();
                                }
                            } else {
                                 // Counts rejections. The counter is saved to StepConfig each
                                 // time, and a count of exactly 5 sends 1006 instead of 1007.
                                 fiveError ++;
                                String msg = (String) json.get("msg");
                                Logger.t(LocalTag).e("msg"+msg);
                                StepConfig.getInstance().setIsFiveError(fiveError);
                                Logger.t(LocalTag).i("拍卡次数"+fiveError);
                                if(fiveError ==5 ){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(1006);
                                        }
                                    }).start();
                                    Logger.t(LocalTag).e("mac1不成功,校验失败");
                                }else{
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.sendEmptyMessage(1007);
                                        }
                                    }).start();
                                }
                            }
                        } catch (JSONException e) {
                            Logger.t(LocalTag).e("error : "+e.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Any HTTP failure sends 1005, whatever the status code is.
                        Logger.t(LocalTag).i("onfailure");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1005);
                            }
                        }).start();
                    }
                });

            } else {
                // Reached when the load reply gave no counter, random value or MAC1, or when no
                // user id is stored.
                ToastUtils.showToast(getApplicationContext(),1, "获取信息出错，请重试！");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3002);
                    }
                }).start();
            }
        } catch (Exception e) {
            // Any exception before the post ends the call with false. The handler gets 1004 when
            // StepConfig has not marked the load as successful, and 1008 otherwise, and the flag
            // is then cleared.
            macFos = false;
            Logger.t(LocalTag).i("issuccess的值是:"+StepConfig.getInstance().isSuccess());
            if(!StepConfig.getInstance().isSuccess()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1004);
                    }
                }).start();
            }else{
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1008);
                    }
                }).start();
                StepConfig.getInstance().setIsSuccess(false);
            }
            Logger.t(LocalTag).e("闪卡异常信息");
            Logger.t(LocalTag).e("connnect ERROR:"+ e.getMessage() );
            return false;
        }
    // True only means the request was posted; the top-up result arrives later as a handler
    // message.
    return true;
    }
    @Override
    public void setCardFlag(String cardFlag)
    {
      // Changes only this object's copy. getCardInfo and execCmd reload cardFlag from
      // Utils.cardFlag, so the value set here is replaced at their next run.
      this.cardFlag = cardFlag;
    }
}
