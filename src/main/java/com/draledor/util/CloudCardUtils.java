/*
 * Keeps a per-user local database of cloud card configurations in step with a card server, and
 * answers queries about those cards. getCloudCardInfo posts the user name; when the reply reaches
 * the handler, saveCloudCardInfo parses it, keeps only entries for one fixed area, and upserts
 * them. Type-0 cards in state 0 are then queued and drained one at a time: each request writes a
 * card file through ResourceMgr, and the card's row is marked usable (state 0) or not (state 1 or
 * 2). Every method shares one DbManager built by init and the global Config, which is rewritten
 * before each card request.
 */
package com.draledor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prineno.tsm.fw.common.module.StringModule;
import com.draledor.config.Config;
import com.draledor.entity.CertificateData;
import com.draledor.entity.CloudCardConfig;
import com.draledor.entity.CloudCardMsg;
import com.draledor.entity.CloudCardPart;
import com.draledor.entity.MyCloudCardMsg;
import com.draledor.hce.OnLineService;
import com.draledor.hce.ResourceMgr;
import com.draledor.proto.Content;
import com.draledor.proto.Header;
import com.draledor.proto.Req;
import com.draledor.proto.Resp;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.dalsanex.buscard.utlis.ContextUtil;
import com.dalsanex.tsm.util.LogUtils;
import com.dalsanex.tsm.util.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * One shared instance, created when the class loads, with a private constructor. init must run
 * before any database method, because dbManager stays null until creatCloudDb sets it.
 */
public class CloudCardUtils {
    public static final String CLASSTAG = "CloudCardUtils";
    private DbManager.DaoConfig daoConfig;
    private DbManager dbManager;
    /**
     * Built eagerly, so the handler field below is created on whichever thread first touches this
     * class.
     */
    private static CloudCardUtils cloudCardUtils = new CloudCardUtils();

    public void init() {
        creatCloudDb();
    }

    public static CloudCardUtils getInstance() {
        return cloudCardUtils;
    }

    private CloudCardUtils() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton. Message
     * what 1024 carries the server reply string in obj and starts the save chain; 1025 carries a
     * failure text that is only logged.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1024:
                    String result = (String) msg.obj;
                    LogUtils.logi(CLASSTAG + "::POSTSUCCESS", "result:AAAAAAAAAAAAA " + result);
                    saveCloudCardInfo(result);
                    break;
                case 1025:
                    LogUtils.logi(CLASSTAG + "::POSTSUCCESS", "fail msg: " + (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 获取云卡信息数据并保存
     */
    public void getCloudCardInfo() {
            // Clears the whole CloudCardMsg table before asking the server again, even when the
            // request below is never sent because the user id is empty.
            try {
                dbManager.delete(CloudCardMsg.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        JSONObject requestJson = new JSONObject();
        String requestStr = "";
        // The user id is read twice; the request is posted only when it is non-empty. NetUtils
        // replies through handler, so saving happens later and not in this call.
        if(!TextUtils.isEmpty(ContextUtil.getUserId_2())) {
            try {
                requestJson.put("username", ContextUtil.getUserId_2());
                requestStr = requestJson.toString();
            LogUtils.logi(CLASSTAG + "::getCloudCardInfo", "requestStr: " + requestStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetUtils.postStr("https://www.cardserver.example:65067/appserver/userCloudCard/get", requestStr, handler);
        }else {
            LogUtils.logi(CLASSTAG + "::getCloudCardInfo", "requestStr:用户名不能为空 " );
        }
    }
    /**
     * A reply in the shape analysisDate expects: ResponseCode, then infoList entries whose
     * cloudcardConfig is itself a JSON object encoded as a string and parsed a second time.
     */
    private String strTest = "{\n" +
            "    \"ResponseCode\": \"00\",\n" +
            "    \"ResponseDesc\": \"操作成功\",\n" +
            "    \"infoList\": [\n" +
            "        {\n" +
            "            \"cloudcardId\": \"184f7e000a904159881f6c66acf8d66d\",\n" +
            "            \"cloudcardType\": 0,\n" +
            "            \"cloudcardState\": 0,\n" +
            "            \"cloudcardTypename\": \"公交出行\",\n" +
            "            \"cloudcardCode\": \"dygj\",\n" +
            "            \"cloudcardJumpurl\": \"{\\\"H5\\\":\\\"\\\",\\\"Android\\\":\\\"\\\",\\\"Ios\\\":\\\"\\\"}\",\n" +
            "            \"cloudcardServerurl\": \"http://203.0.113.10:61010/DuyunHCECloudService\",\n" +
            "            \"cloudcardImgurl\": \"http://203.0.113.20:8081/img/1503410799478.png\",\n" +
            "            \"cloudcardAreacode\": \"都匀\",\n" +
            "            \"cloudcardConfig\": \"{\\\"bluetoothPrint\\\":1,\\\"localCard\\\":1,\\\"unionCard\\\":0,\\\"creditCard\\\":1,\\\"merchantNumber\\\":\\\"123456120017\\\",\\\"merchantPhone\\\":\\\"13000000002\\\",\\\"merchatPos\\\":\\\"30001007\\\",\\\"qrCode\\\":1}\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"cloudcardId\": \"31387c903baa4a68995ae07ded011e64\",\n" +
            "            \"cloudcardType\": 0,\n" +
            "            \"cloudcardState\": 0,\n" +
            "            \"cloudcardTypename\": \"公交出行\",\n" +
            "            \"cloudcardCode\": \"gygj\",\n" +
            "            \"cloudcardJumpurl\": \"{\\\"H5\\\":\\\"\\\",\\\"Android\\\":\\\"\\\",\\\"Ios\\\":\\\"\\\"}\",\n" +
            "            \"cloudcardServerurl\": \"http://test.cardserver.example:18118/HCECloudService\",\n" +
            "            \"cloudcardImgurl\": \"http://203.0.113.20:8081/img/1503410703982.png\",\n" +
            "            \"cloudcardAreacode\": \"贵阳\",\n" +
            "            \"cloudcardConfig\": \"{\\\"bluetoothPrint\\\":0,\\\"localCard\\\":0,\\\"unionCard\\\":0,\\\"creditCard\\\":1,\\\"merchantNumber\\\":\\\"123456120015\\\",\\\"merchantPhone\\\":\\\"13000000001\\\",\\\"merchatPos\\\":\\\"30001005\\\",\\\"qrCode\\\":0}\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";

    /**
     * certificateList is called here only for its logging, and its return value is dropped.
     * Nothing is written when the parsed list is empty, for example on a non-"00" response code or
     * when no entry matches the area filter.
     */
    public void  saveCloudCardInfo(String result) {
        certificateList();
        List<CloudCardConfig> cloudCardConfigsFromNet = analysisDate(result);
        if (cloudCardConfigsFromNet.size() > 0) {
            saveOneData(cloudCardConfigsFromNet);
        }
    }

    /**
     * Parsed configs are upserted and every stored row is reread, so cards saved on earlier runs
     * are queued too. Only type-0 rows whose stored state is 0 join the queue, and
     * getCloudCardFile then starts draining it.
     */
    private void saveOneData(List<CloudCardConfig> cloudCard) {
        try {
            // Adds the orderPrefix column to tables created before that column existed. When the
            // column is already there the DbException is only logged, and the saves below still
            // run.
            dbManager.addColumn(CloudCardConfig.class, "orderPrefix");
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.logi(CLASSTAG + "::saveCloudCardInfo", "saveCloudCardInfo fail " + e.getMessage());
        }

        for (CloudCardConfig cloudCardConfig : cloudCard) {
            try {

                // saveOrUpdate replaces a row with the same key, so a server state overwrites any
                // state set locally in an earlier run.
                dbManager.saveOrUpdate(cloudCardConfig);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        List<CloudCardConfig> cloudCardConfigs = certificateList();
        for (CloudCardConfig cloudCardConfig : cloudCardConfigs) {
            if (cloudCardConfig.getCloudcardType() == 0) {
                checkCloudCardState(cloudCardConfig);
            }
        }
        //下载 文件
        LogUtils.logi(CLASSTAG + "::saveCloudCardInfo", "saveCloudCardInfo succcess ");
        getCloudCardFile();
    }

    /**
     * A FIFO queue shared by checkCloudCardState (which adds to it) and getCloudCardFile (which
     * removes from it). Entries leave only from index 0, and only after their request completes.
     */
    List<CloudCardConfig> cloudCardConfigNormalList = new ArrayList<CloudCardConfig>();

    /**
     * Handles the head of the queue, and each callback removes that head and calls this method
     * again. Requests therefore run one after another until the list is empty. With two queued
     * cards A and B, A's callback removes A, then B is sent, then B's callback empties the list
     * and the chain stops.
     */
    public void getCloudCardFile() {
        if (cloudCardConfigNormalList.size() > 0) {
            final CloudCardConfig cloudCardConfig = cloudCardConfigNormalList.get(0);
            // The file name is the type number followed by the card code, so type 0 with code
            // "dygj" gives "0dygj". The single combination "0gygj" is mapped to an empty name.
            // getFileName, checkCloudCardState and getDefaultFileName apply the same rule.
            String fileName = cloudCardConfig.getCloudcardType() + cloudCardConfig.getCloudcardCode();
            if (fileName.equals("0gygj")) {
                fileName = "";
            }
            final String finalFileName = fileName;
            // Switches the global server URL and merchant fields to this card before the request
            // is built.
            setRequestUrl(cloudCardConfig);
            Content content = new Content();
            content.setUserid(ContextUtil.getInstance().getUserId_2());
            content.setModel(Build.MODEL);
            String requestStr = TransUtil.transToJsonStr(content);
            LogUtils.logi("CloudCardUtils::checkUser", "requestStr: " + requestStr);
            OnLineService.doHceRequest(requestStr, "00030020", new OnLineService.RequestCallBack() {
                @Override
                public void success(Object object) {
                    Content data = null;
                    data = (Content) object;
                    LogUtils.logi("FictitiousActivity::checkUser", "requestResult: " + data.toString());
                    // Status "30" leads saveCardInfo to write the card file. Any other status, and
                    // any failure, marks the card with state 1, which makes it appear in
                    // getCityList.
                    if (data.getStatus().equals("30")) {
                        saveCardInfo(data, finalFileName, cloudCardConfig);
                    } else {
                        freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "cloudcardState", 1);
                    }
                    // Removing the head before recursing is what moves the chain forward. Without
                    // it, the same card would be requested again and again.
                    cloudCardConfigNormalList.remove(0);
                    getCloudCardFile();
                }

                @Override
                public void fail(String msg) {
                    LogUtils.loge("FictitiousActivity::checkUser", "fail msg" + msg);
                    freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "cloudcardState", 1);
                    cloudCardConfigNormalList.remove(0);
                    getCloudCardFile();

                }
            });
        }
    }


    /**
     * Adds the card only when its state is 0 and returns the shared queue itself, not a copy.
     * Repeated calls with the same card add it again.
     */
    public List<CloudCardConfig> checkCloudCardState(CloudCardConfig cloudCardConfig) {
        if (cloudCardConfig.getCloudcardState() == 0) {
            cloudCardConfigNormalList.add(cloudCardConfig);
        }
        return cloudCardConfigNormalList;
    }


    private void checkCardState(List<CloudCardConfig> cloudCardConfigsFromNet) {

    }

    /**
     * Compares server configs with stored rows. A type-0, state-0 card that is already stored is
     * checked locally without a new request, because reCheck is false. One that is not stored gets
     * a blocking checkUser. After that, the unionCard, localCard and creditCard flags are written
     * one column at a time, only where they differ from the stored type-0 row. The method does
     * nothing when either list is empty.
     */
    private void compareNetAndLocal(List<CloudCardConfig> cloudCardConfigsFromNet, List<CloudCardConfig> cloudCardLocal) {
        if (cloudCardLocal.size() > 0 && cloudCardConfigsFromNet.size() > 0) {
            for (CloudCardConfig cloudCardConfig : cloudCardConfigsFromNet) {
                if (cloudCardConfig.getCloudcardType() == 0 && cloudCardConfig.getCloudcardState() == 0) {
                    try {
                        CloudCardConfig cloudLocal = dbManager.findById(CloudCardConfig.class, cloudCardConfig.getCloudcardId());
                        if (cloudLocal != null) {
                            checkCloudCardState(cloudLocal, false);
                        } else {
                            String fileName = getFileName(cloudCardConfig);
                            final int cloudcardState = cloudCardConfig.getCloudcardState();
                            checkUser(fileName, cloudCardConfig, cloudcardState);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every server entry, whatever its type or state, but searCards finds
                // only type-0 rows, so flags of other types are never updated.
                int unionCard = cloudCardConfig.getUnionCard();
                int localCard = cloudCardConfig.getLocalCard();
                int creditCard = cloudCardConfig.getCreditCard();

                List<CloudCardConfig> cloudCardConfigs = searCards("cloudcardId", cloudCardConfig.getCloudcardId());
                if (cloudCardConfigs != null && cloudCardConfigs.size() > 0) {
                    CloudCardConfig cloudCardConfigLocal = cloudCardConfigs.get(0);
                    int creditCardLocal = cloudCardConfigLocal.getCreditCard();
                    int unionCardLocal = cloudCardConfigLocal.getUnionCard();
                    int localCardLocal = cloudCardConfigLocal.getLocalCard();
                    if (unionCard != unionCardLocal) {
                        freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "unionCard", unionCard);
                    }
                    if (localCard != localCardLocal) {
                        freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "localCard", localCard);
                    }
                    if (creditCard != creditCardLocal) {
                        freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "creditCard", creditCard);
                    }
                }

            }
        }
    }

    /**
     * Applies the same naming rule as getCloudCardFile: type followed by code, with "0gygj" turned
     * into an empty name.
     */
    private String getFileName(CloudCardConfig cloudCardConfig) {
        String fileName = cloudCardConfig.getCloudcardType() + cloudCardConfig.getCloudcardCode();
        if (fileName.equals("0gygj")) {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Sends the same request as getCloudCardFile, but synchronously. The network call runs on a
     * new thread while the caller waits in join, so the card's state has been updated by the time
     * this method returns. Each failure path goes through isChangeCardState with the state the
     * caller passed in.
     */
    private void checkUser(final String fileName, final CloudCardConfig cloudCardConfig, final int cardState) {
        setRequestUrl(cloudCardConfig);
        Content content = new Content();
        content.setUserid(ContextUtil.getInstance().getUserId_2());
        content.setModel(Build.MODEL);
        final String requestStr = TransUtil.transToJsonStr(content);
        LogUtils.logi("FictitiousActivity::checkUser", "requestStr: " + requestStr);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Header header = new Header("00030020");
                Req req = new Req();
                req.setHead(header);
                // enData encrypts the JSON into req and reports whether that worked. When it
                // fails, nothing is sent and the card is treated like a failed request.
                boolean encryState = req.enData(requestStr);
                if(encryState) {
                    LogUtils.logi("OnLineService::doHceRequest", "req: " + req);
                    Resp requestRest =req.sendPost();
                    if (requestRest == null) {
                        isChangeCardState(cardState, cloudCardConfig);
                        return;
                    }
                    Content data = requestRest.deData();
                    if (data ==null){
                        isChangeCardState(cardState, cloudCardConfig);
                        return;
                    }
                    LogUtils.logi("OnLineService::doHceRequest", " result  Content data: " + data);
                    LogUtils.logi("FictitiousActivity::checkUser", "requestResult: " + data.toString());
                    System.out.println("requestResult: "+data.toString());
                    // Same success rule as the asynchronous path. Status "30" saves the file; any
                    // other status, a null response, or a null decoded content can only move a
                    // state-0 card to state 2.
                    if (data.getStatus().equals("30")) {
                        saveCardInfo(data, fileName, cloudCardConfig);

                    } else {
                        isChangeCardState(cardState, cloudCardConfig);

                    }

                } else {
                    isChangeCardState(cardState, cloudCardConfig);

                }
            }
        });

        thread.start();
        try {
            // If the waiting thread is interrupted, the method returns early while the worker
            // thread keeps running and may still update the row afterwards.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a card whose state was 0 when checked is downgraded, and then to 2. A card already in
     * state 1 or 2 is left as it is, so state 2 can be written once and is never overwritten by
     * this path.
     */
    private void isChangeCardState(int cardState, CloudCardConfig cloudCardConfig) {
        if (cardState == 0) {
            freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "cloudcardState", 2);
        }
    }

    /**
     * Synchronized so that parallel callers write card files and update default or state columns
     * one at a time on this instance. A failed save downgrades the card, for example state 0 to 2.
     * A successful save marks it usable through setCardState.
     */
    private synchronized void saveCardInfo(Content content, String fileName, CloudCardConfig cloudCardConfig) {
        String str = TransUtil.transToJsonStr(content);
        ResourceMgr res = ResourceMgr.getInstance();
        boolean saveCardInfo = res.saveCardInfo(str, fileName);
        if (!saveCardInfo) {
            LogUtils.loge("saveCardInfo", "save card info is error");
            isChangeCardState(cloudCardConfig.getCloudcardState(), cloudCardConfig);
        } else {
            //改成正在使用
            Log.i("test :saveCardInfo", "save sucess");
            setCardState(cloudCardConfig);
        }
    }

    /**
     * Writes the card's server URL both to the static Config.baseUrl and through the instance
     * setter, along with the three merchant fields. These values are global, so each card request
     * replaces those of the one before.
     */
    private void setRequestUrl(CloudCardConfig cloudCardConfig) {
        Config.baseUrl = cloudCardConfig.getCloudcardServerurl();
        Config.getInstance().setBaseUrl(cloudCardConfig.getCloudcardServerurl());
        Config.getInstance().setMerchantNumber(cloudCardConfig.getMerchantNumber());
        Config.getInstance().setMerchatPos(cloudCardConfig.getMerchatPos());
        Config.getInstance().setMerchantPhone(cloudCardConfig.getMerchantPhone());
    }



    /**
     * The first card opened while no type-0 row has isDefault "1" becomes the default. Later
     * openings leave the default alone, and every opened card gets state 0.
     */
    private void setCardState(CloudCardConfig openCardInfo) {
        Log.i("test :setCardState", openCardInfo.toString());
        List<CloudCardConfig> cardsInfo = searCards("isDefault", "1");
        Log.i("test :setCardState", cardsInfo.size() + "");
        // searCards never returns null, so only the size test matters here.
        if (cardsInfo != null && cardsInfo.size() == 0) {
            //当默认卡没有用户点击改变默认卡时 成功开卡，默认第一张卡为默认卡
            getInstance().freshData("cloudcardId", openCardInfo.getCloudcardId(), "isDefault", "1");
        }
        getInstance().freshData("cloudcardId", openCardInfo.getCloudcardId(), "cloudcardState", 0);
    }

    //检查的用户id 的城市正常数据卡
    public void checkCloudCardState(CloudCardConfig cloudCardConfig, boolean reCheck) {
        // The same name rule is used to locate the per-user file, whose name is user id + file
        // name + ".hce". For type 0 and code "dygj" under user u, that gives "u0dygj.hce".
        String fileName = cloudCardConfig.getCloudcardType() + cloudCardConfig.getCloudcardCode();
        if (fileName.equals("0gygj")) {
            fileName = "";
        }
        LogUtils.logi(CLASSTAG + "::" + "checkCloudCardState", "fileName: " + fileName);
        int cloudcardState = cloudCardConfig.getCloudcardState();
        // For a state-0 card, an existing file means the card is already in place. A missing file
        // triggers checkUser only when reCheck is true. Cards in any other state are requested
        // again only under reCheck.
        if (cloudcardState == 0) {
            String cloudcardAreacode = cloudCardConfig.getCloudcardAreacode();
            Context contextObject = ContextUtil.getContextObject();
            ContextUtil.getInstance();
            String tag = FilesUtil.readFiles(contextObject,ContextUtil.getUserId_2()+ fileName + ".hce");
            if (TextUtils.isEmpty(tag)) {
                if (reCheck) {
                    checkUser(fileName, cloudCardConfig, cloudcardState);
                }
            } else {
                if (cloudCardConfig.getCloudcardState() != 0) {
                    freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "cloudcardState", 0);
                }
                // When no default exists yet, only a card whose area code equals the one fixed
                // area name becomes the default.
                List<CloudCardConfig> isDefault = getInstance().searCards("isDefault", "1");
                if (isDefault != null && isDefault.size() == 0) {
                    if (!TextUtils.isEmpty(cloudcardAreacode) && cloudcardAreacode.equals("铜仁")) {
                        getInstance().freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "isDefault", "1");
                    }

                }
            }
        } else {
            if (reCheck) {
                checkUser(fileName, cloudCardConfig, cloudcardState);
            }
        }
    }


    //解析数据 json
    private List<CloudCardConfig> analysisDate(String json) {
        List<CloudCardConfig> cloudCardList = new ArrayList<>();
        CloudCardMsg cloudCardMsg = TransUtil.transToBean(json, CloudCardMsg.class);
        if (cloudCardMsg != null && "00".equals(cloudCardMsg.getResponseCode())) {
            List<CloudCardMsg.InfoListEntity> infoList = cloudCardMsg.getInfoList();
            if (infoList != null) {
                int size = infoList.size();
                if (size > 0) {
                    for (CloudCardMsg.InfoListEntity infoListEntity : infoList) {
                        if (infoListEntity.getCloudcardAreacode() != null && infoListEntity.getCloudcardAreacode().contains("铜仁")) {

                            CloudCardConfig cloudCardConfig = new CloudCardConfig();
                            cloudCardConfig.setCloudcardServerurl(infoListEntity.getCloudcardServerurl());
                            cloudCardConfig.setCloudcardAreacode(infoListEntity.getCloudcardAreacode());
                            cloudCardConfig.setCloudcardAreatype(infoListEntity.getCloudcardAreatype());
                            cloudCardConfig.setCloudcardCode(infoListEntity.getCloudcardCode());
                            cloudCardConfig.setCloudcardJumpurl(infoListEntity.getCloudcardJumpurl());
                            cloudCardConfig.setCloudcardId(infoListEntity.getCloudcardId());
                            cloudCardConfig.setCloudcardImgurl(infoListEntity.getCloudcardImgurl());
                            int cloudcardState = infoListEntity.getCloudcardState();
                            Log.i("analysisDate", "cloudcardState: " + cloudcardState);
                            cloudCardConfig.setCloudcardState(cloudcardState);
                            cloudCardConfig.setCloudcardType(infoListEntity.getCloudcardType());
                            cloudCardConfig.setCloudcardCode(infoListEntity.getCloudcardCode());
                            String cloudCardPartMsg = infoListEntity.getCloudcardConfig();
                            CloudCardPart cloudCardPart = TransUtil.transToBean(cloudCardPartMsg, CloudCardPart.class);
                            if (cloudCardPart != null) {
                                int bluetoothPrint = cloudCardPart.getBluetoothPrint();
                                int localCard = cloudCardPart.getLocalCard();
                                int unionCard = cloudCardPart.getUnionCard();
                                int creditCard = cloudCardPart.getCreditCard();
                                int qrCode = cloudCardPart.getQrCode();
                                String merchantN = cloudCardPart.getMerchantNumber();
                                String merchatPos = cloudCardPart.getMerchatPos();
                                String merchantPhone = cloudCardPart.getMerchantPhone();
                                cloudCardConfig.setBluetoothPrint(bluetoothPrint);
                                cloudCardConfig.setLocalCard(localCard);
                                cloudCardConfig.setUnionCard(unionCard);
                                cloudCardConfig.setCreditCard(creditCard);
                                cloudCardConfig.setMerchantNumber(merchantN);
                                cloudCardConfig.setMerchatPos(merchatPos);
                                cloudCardConfig.setMerchantPhone(merchantPhone);
                                cloudCardConfig.setQrCode(qrCode);
                            }

                            cloudCardList.add(cloudCardConfig);
                            LogUtils.logi(CLASSTAG + "analysisDate", "cloudCardConfig result" + cloudCardConfig.toString());
                        }
                    }
                }
                LogUtils.logi(CLASSTAG + "analysisDate", "cloudCardList result" + cloudCardList.toString());
            }

        }
        return cloudCardList;
    }


    /**
     * Lists type-0 cards in state 1, the state that failed or non-"30" requests set. A database
     * error gives an empty list.
     */
    public List<CloudCardConfig> getCityList() {
        List<CloudCardConfig> cardsEntities = new ArrayList<CloudCardConfig>();
        try {
            List<CloudCardConfig> all = dbManager.selector(CloudCardConfig.class).where("cloudcardType", "=", 0).and("cloudcardState", "=", 1).findAll();
            if (all != null && all.size() > 0) {
                cardsEntities.addAll(all);
                LogUtils.logi(CLASSTAG + "::" + "getCityList", "citys Lenght" + cardsEntities.size());
                LogUtils.logi(CLASSTAG + "::" + "getCityList", "citys :" + cardsEntities.toString());

            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.logi(CLASSTAG + "::" + "getCityList", "getCityList fail :" + e.getMessage());

        }

        return cardsEntities;
    }

    /**
     * Loads the first type-0 row with this id into the global Config and returns its type+code
     * file name. Unlike getFileName, it does not blank "0gygj". An unknown id returns an empty
     * name and leaves Config unchanged.
     */
    public String initRequestDatas(String cloudcard_id) {
        String fileName = "";
        try {
            List<CloudCardConfig> cloudcardId = dbManager.selector(CloudCardConfig.class).where("cloudcardType", "=", 0).and("cloudcardId", "=", cloudcard_id).findAll();
            int size = cloudcardId == null ? 0 : cloudcardId.size();
            if (size > 0) {
                LogUtils.logi(CLASSTAG + "::" + "initRequestDatas", "size: " + size);
                CloudCardConfig cloudCardConfig = cloudcardId.get(0);
                String cloudcardServerurl = cloudCardConfig.getCloudcardServerurl();
                LogUtils.logi(CLASSTAG + "::" + "initRequestDatas", "cloudcardServerurl: " + cloudcardServerurl);
                Config.getInstance().setBaseUrl(cloudcardServerurl);
                Config.getInstance().setMerchantNumber(cloudCardConfig.getMerchantNumber());
                Config.getInstance().setMerchatPos(cloudCardConfig.getMerchatPos());
                Config.getInstance().setMerchantPhone(cloudCardConfig.getMerchantPhone());
                fileName = cloudcardId.get(0).getCloudcardType() + cloudcardId.get(0).getCloudcardCode();


            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.logi(CLASSTAG + "::" + "initRequestDatas", "initRequestDatas fail: " + e.getMessage());

        }
        return fileName;
    }

    //刷新数据库中单个城市中的数据  单个字段
    public void freshData(String checkClumName, Object checkValue, String updateColumName, Object value) {
        try {
            List<CloudCardConfig> cloudcardId = dbManager.selector(CloudCardConfig.class).where("cloudcardType", "=", 0).and(checkClumName, "=", checkValue).findAll();
            int size = cloudcardId == null ? 0 : cloudcardId.size();
            if (size != 0) {
                LogUtils.logi(CLASSTAG + "::" + "initRequestDatas", "size: " + size);
                CloudCardConfig cloudCardConfig = cloudcardId.get(0);
                WhereBuilder builder = WhereBuilder.b();
                builder.and("cloudcardId", "=", cloudCardConfig.getCloudcardId());

                KeyValue change = new KeyValue(updateColumName, value);
                dbManager.update(CloudCardConfig.class, builder, change);
                LogUtils.logi(CLASSTAG + "::" + "freshData", "freshData success: ");

            }
        } catch (DbException e) {
            e.printStackTrace();

            LogUtils.logi(CLASSTAG + "::" + "freshData", "freshData fail: " + e.getMessage());
        }

    }

    /**
     * Builds view objects for the usable cards, meaning type 0 and state 0. A stored
     * bluetoothPrint of 0 becomes true, and any other value such as 1 becomes false.
     */
    public List<MyCloudCardMsg> getCardsInfo() {
        List<MyCloudCardMsg> myCloudCardMsgs = new ArrayList<>();
        try {
            List<CloudCardConfig> cloudcardId = dbManager.selector(CloudCardConfig.class).where("cloudcardType", "=", 0).and("cloudcardState", "=", 0).findAll();
            int size = cloudcardId == null ? 0 : cloudcardId.size();
            if (size != 0) {
                for (CloudCardConfig cloudCardConfig : cloudcardId) {
                    MyCloudCardMsg myCloudCardMsg = new MyCloudCardMsg();
                    int bluetoothPrint = cloudCardConfig.getBluetoothPrint();
                    if (bluetoothPrint == 0) {
                        myCloudCardMsg.setBluetoothPrint(true);
                    } else {
                        myCloudCardMsg.setBluetoothPrint(false);
                    }
                    myCloudCardMsg.setCloudcardAreatype(cloudCardConfig.getCloudcardAreatype());
                    myCloudCardMsg.setCloudcardId(cloudCardConfig.getCloudcardId());
                    myCloudCardMsg.setCloudcardImgurl(cloudCardConfig.getCloudcardImgurl());
                    myCloudCardMsg.setCloudcardServerurl(cloudCardConfig.getCloudcardServerurl());
                    myCloudCardMsg.setImgbase64(cloudCardConfig.getImgbase64());
                    myCloudCardMsg.setIsDefault(cloudCardConfig.getIsDefault());
                    myCloudCardMsg.setCloudcardCode(cloudCardConfig.getCloudcardCode());
                    myCloudCardMsg.setCloudcardType(cloudCardConfig.getCloudcardType());
                    myCloudCardMsg.setCloudcardAreacode(cloudCardConfig.getCloudcardAreacode());

                    myCloudCardMsgs.add(myCloudCardMsg);
                    LogUtils.logi(CLASSTAG + "::"+"getCardsInfo", "myCloudCardMsg: "+myCloudCardMsg.toString());
                }
                LogUtils.logi(CLASSTAG + "::"+"getCardsInfo", "myCloudCardMsgs: "+myCloudCardMsgs.toString());


            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.logi(CLASSTAG + "::"+"getCardsInfo", "myCloudCardMsgs: "+e.getMessage());


        }

        return myCloudCardMsgs;
    }
    /**
     * 获取证书
     */
    public List<CloudCardConfig> certificateList() {
        List<CloudCardConfig> all = new ArrayList<CloudCardConfig>();
        try {
            List<CloudCardConfig> cloudCardConfigs = dbManager.findAll(CloudCardConfig.class);
            if (cloudCardConfigs!= null&&cloudCardConfigs.size() > 0) {
                all.addAll(cloudCardConfigs);
                CertificateData certificateData = new CertificateData();
                certificateData.setCloudCardMsg(all);
                String result = TransUtil.transToJsonStr(certificateData);
                LogUtils.logi(CLASSTAG + "::" + "certificateList", "result: " + result);
            }

        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.logi(CLASSTAG + "::" + "certificateList", "certificateList fail: " + e.getMessage());

        }

        return all;
    }

    //查找数据库中单个城市中的数据
    public List<CloudCardConfig> searCards(String clumName, Object value) {
        List<CloudCardConfig> all = new ArrayList<CloudCardConfig>();
        try {
            List<CloudCardConfig> cloudCardConfigs = dbManager.selector(CloudCardConfig.class).where("cloudcardType", "=", 0).and(clumName, "=", value).findAll();
            if (cloudCardConfigs != null && cloudCardConfigs.size() > 0) {
                all.addAll(cloudCardConfigs);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        return all;
    }

    /**
     * Hands out the shared manager, which is null until init has run.
     */
    public DbManager getDbManager() {
        return dbManager;
    }

    /**
     * Looks up by id across all types. It returns the raw type+code name without the "0gygj"
     * blanking, and an empty string when the id is not found.
     */
    public String getfileName(String id) {
        String defaultName = "";
        try {
            List<CloudCardConfig> cloudcardId = dbManager.selector(CloudCardConfig.class).where("cloudcardId", "=", id).findAll();
            int size = cloudcardId == null ? 0 : cloudcardId.size();
            if (size > 0) {
                int cloudcardType = cloudcardId.get(0).getCloudcardType();
                String cloudcardCode = cloudcardId.get(0).getCloudcardCode();
                defaultName = cloudcardType + cloudcardCode;
                LogUtils.logi(CLASSTAG + "::" + "getfileName", "defaultName: " + defaultName);
            }

        } catch (DbException e) {
            e.printStackTrace();

            LogUtils.logi(CLASSTAG + "::" + "getfileName", "defaultName fail: " + e.getMessage());
        }
        return defaultName;
    }

    /**
     * Takes the first row marked isDefault "1", of any type, and applies the same blanking, so the
     * default card "0gygj" gives an empty name. No default also gives an empty name.
     */
    public String getDefaultFileName() {
        String fileName = "";
        try {
            List<CloudCardConfig> isDefault = dbManager.selector(CloudCardConfig.class).where("isDefault", "=", "1").findAll();
            int size = isDefault == null ? 0 : isDefault.size();
            if (size > 0) {
                CloudCardConfig cloudCardConfig = isDefault.get(0);
                fileName = cloudCardConfig.getCloudcardType() + cloudCardConfig.getCloudcardCode();
                LogUtils.logi(CLASSTAG + "::" + "getDefaultFileName", "defaultName: " + fileName);
                if (fileName.equals("0gygj")) {
                    fileName = "";
                }
                LogUtils.logi(CLASSTAG + "::" + "getDefaultFileName", "fileName: " + fileName);
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.logi(CLASSTAG + "::" + "getDefaultFileName", "defaultName fail: " + e.getMessage());
        }
        return fileName;
    }

    /**
     * For each stored row with no stored image, downloads its image URL and stores the Base64 text
     * through freshData. Because freshData only matches type-0 rows, images of other types are
     * fetched but not written. The downloads are asynchronous, so this method returns before any
     * of them is stored.
     */
    public void insertImgBase64() {
        NetUtils.getBitmap("", handler);

        try {
            List<CloudCardConfig> all = dbManager.findAll(CloudCardConfig.class);
            int size = all == null ? 0 : all.size();
            if (size > 0) {
                for (final CloudCardConfig cloudCardConfig : all) {
                    String imgbase64 = cloudCardConfig.getImgbase64();
                    if (TextUtils.isEmpty(imgbase64)) {
                        OkGo.get(cloudCardConfig.getCloudcardImgurl())
                                .execute(new BitmapCallback() {
                                    @Override
                                    public void onSuccess(Response<Bitmap> response) {
                                        Bitmap body = response.body();
                                        String bitmapToBase64 = ImageUtil.bitmapToBase64(body);
                                        freshData("cloudcardId", cloudCardConfig.getCloudcardId(), "imgbase64", bitmapToBase64);
                                    }
                                });
                    }
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when there is no usable card (type 0, state 0) but at least one type-0 card whose
     * state is not 1. Stored states {2} give true, {0} gives false, {1} gives false, and no rows
     * gives false.
     */
    public boolean toCertified() {
        List<MyCloudCardMsg> cardsInfo = getCardsInfo();
        boolean result;
        if (cardsInfo.size() == 0&&getIsOpenedCard()) {
            result = true;
            LogUtils.logi(CLASSTAG + "::"+"toCertified", "toCertified true");

        } else {
            result = false;
            LogUtils.logi(CLASSTAG + "::"+"toCertified", "toCertified false");

        }
        return result;

    }


    /**
     * Returns true at the first type-0 row whose state is not 1, false when every such row is 1 or
     * none exist, and false on a database error.
     */
    public boolean getIsOpenedCard() {

        try {
            List<CloudCardConfig> cloudcardType = dbManager.selector(CloudCardConfig.class).where("cloudcardType", "=", 0).findAll();
            if (cloudcardType != null && cloudcardType.size() > 0) {
                for (CloudCardConfig cloudcardTypes: cloudcardType) {
                    int cloudcardState = cloudcardTypes.getCloudcardState();
                    if(cloudcardState!=1){
                        return true;
                    }
                }
                return false;
            }else{
                return false;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns the first type-0 row whose openCardTry column is "yes", or null.
     */
    public CloudCardConfig isOpenCardTry() {

        CloudCardConfig cloudCardConfig = null;
        List<CloudCardConfig> openCardTry = searCards("openCardTry", "yes");
        if(openCardTry!= null && openCardTry.size() >0){
            cloudCardConfig =  openCardTry.get(0);
        }
        return cloudCardConfig;

    }

    /**
     * Same lookup as isOpenCardTry, on the rechargeTry column.
     */
    public CloudCardConfig isRechargeTry() {

        CloudCardConfig cloudCardConfig = null;
        List<CloudCardConfig> openCardTry = searCards("rechargeTry", "yes");
        if(openCardTry!= null && openCardTry.size() >0){
            cloudCardConfig =  openCardTry.get(0);
        }
        return cloudCardConfig;

    }
    /**
     * Server URL of the first row marked isDefault "1", of any type. It is an empty string when
     * there is no default or on a database error.
     */
    public String getDefaultUrl() {
        String url = "";
        try {
            List<CloudCardConfig> cloudCardConfigs = dbManager.selector(CloudCardConfig.class).where("isDefault", "=", "1").findAll();
            if(cloudCardConfigs!=null&&cloudCardConfigs.size()>0){
                CloudCardConfig cloudCardConfig = cloudCardConfigs.get(0);
                url = cloudCardConfig.getCloudcardServerurl();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Chooses between two fixed merchant number strings, depending only on whether the file name
     * is empty. A null fileName would throw here.
     */
    public String getSellerNum(String fileName) {
        String sellerNumber;
        if (fileName.equals("")) {
            sellerNumber = "123456120015";
        } else {
            sellerNumber = "123456120017";
        }
        return sellerNumber;
    }

    /**
     * Deletes every CloudCardConfig row where the column equals the value, with no type filter.
     */
    public void deletMsg(String clumName, String value) {
        WhereBuilder builder = WhereBuilder.b();
        builder.and(clumName, "=", value);
        try {
            dbManager.delete(CloudCardConfig.class, builder);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Upserts any entity that DbManager can map, not only CloudCardConfig.
     */
    public void updateMsg(Object msg) {
        try {
            dbManager.saveOrUpdate(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建证书数据库
     */
    private void creatCloudDb() {
        // The database lives in a cloudCardMsg folder under the app files directory. Its name is
        // prefixed with the user id, so each user gets a separate file, and init has to run again
        // after the user changes.
        File filesDir = ContextUtil.getContext().getFilesDir();
        String filePath = filesDir.getAbsolutePath() + "/cloudCardMsg";
        // The schema version is fixed at 1, and the upgrade listener does nothing. New columns are
        // therefore added at run time, as saveOneData does with orderPrefix.
        daoConfig = new DbManager.DaoConfig()
                .setDbName(ContextUtil.getUserId_2() + "cloudCardMsg.db")
                .setDbDir(new File(StringModule.getFilePath(filePath)))
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        dbManager = x.getDb(daoConfig);
    }


}
