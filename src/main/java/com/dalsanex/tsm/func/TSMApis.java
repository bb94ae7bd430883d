/*
 * Drives a phone-side client for a remote card-management server that installs, deletes,
 * personalizes and queries applications on a secure element. Each public operation builds an XML
 * request through the GzTsmXml helper classes and passes it to onDelegateSendStart, which wraps it
 * and hands it to an externally supplied onDelegateSend listener for transport. The reply is
 * unwrapped and parsed into a Root* object, and its response code is checked against "00".
 * Multi-frame operations run the APDU script from each reply through ApduCore and send the result
 * back in the next frame, carrying the server's TransNum forward until a frame is marked last.
 * Failures are reported through return codes or null, with a readable reason left in the shared
 * errorDesc field; setListener must be called before any network operation.
 */
package com.dalsanex.tsm.func;

import android.content.Context;
import android.util.Log;

import com.dalsanex.tsm.apdufunc.ApduFunction;
import com.dalsanex.tsm.object.APDU;
import com.dalsanex.tsm.object.AppInfo;
import com.dalsanex.tsm.object.DefaultPayCardApp;
import com.dalsanex.tsm.object.KeyInfo;
import com.dalsanex.tsm.object.KeyUpdate;
import com.dalsanex.tsm.object.RootAppInfoGet;
import com.dalsanex.tsm.object.RootDesignatedLoad;
import com.dalsanex.tsm.object.RootFundInquiry;
import com.dalsanex.tsm.object.RootGetApplist;
import com.dalsanex.tsm.object.RootGetSEID;
import com.dalsanex.tsm.object.RootInfoSeatchSE;
import com.dalsanex.tsm.object.RootInitSE;
import com.dalsanex.tsm.object.RootKeyIndexUpdate;
import com.dalsanex.tsm.object.RootSimple;
import com.dalsanex.tsm.object.RootTempAPDU;
import com.dalsanex.tsm.object.RootUserAuth;
import com.dalsanex.tsm.object.SEAppInfo;
import com.dalsanex.tsm.smartcard.SmartCardMgr;
import com.dalsanex.tsm.util.GztMsgUtils;
import com.dalsanex.tsm.util.KeyManager;
import com.dalsanex.tsm.util.LogUtils;
import com.dalsanex.tongren.cpf.SumaConstants;
import com.dalsanex.tsm.util.TerminalDataUtil;
import com.dalsanex.tsm.xml.GzTsmXml001;
import com.dalsanex.tsm.xml.GzTsmXml002;
import com.dalsanex.tsm.xml.GzTsmXml003;
import com.dalsanex.tsm.xml.GzTsmXml004;
import com.dalsanex.tsm.xmlUtil.TsmXmlHeaderBuild;

import java.util.List;

/**
 * Implements ApduCore.onCmdRun so an ApduCore can report script progress back to this object,
 * which forwards it to the listener; only downloadAppSE registers itself this way, so it is the
 * only operation that reports per-command progress.
 */
public class TSMApis implements SumaConstants, ApduCore.onCmdRun {

    /**
     * 调试用
     */
    private final boolean DEBUG_TEST = false;

    /**
     * 委托事件接口，由外部实现报文的发送和进度的回调.<br>
     */
    public interface onDelegateSend {
        /**
         * Receives the wrapped request string produced by onDelegateSendStart and must return the
         * raw server reply, or null to signal a transport failure, which every caller maps to a
         * network error.
         */
        String onReceiveData(String strInBuf);

        /**
         * Receives progress values: clamped script progress from runCallBack during downloadAppSE,
         * then a final (100, 100) when the download completes.
         */
        void onReceiveDataProgress(int currentNum, int totalNum);

    }

    /**
     * Starts as null, and every send path and progress path dereferences it without a check, so
     * setListener has to be called before any operation that talks to the server.
     */
    private onDelegateSend listener = null;

    @Override
    public void runCallBack(int currentNum, int totalNum) {
        // Forwards progress from ApduCore to the listener; the current count is passed as the
        // percentage, with totalNum unchanged.
        int percent = currentNum;
        // Caps the reported value at 99, so the listener sees 100 only from the explicit
        // onDelegateDataProgress(100, 100) at the end of a successful downloadAppSE; for example,
        // currentNum 120 is reported as 99.
        if (percent >= 99) {
            percent = 99;
        }
        listener.onReceiveDataProgress(percent, totalNum);
    }

    /**
     * Android context used by onDelegateSendStart to wrap outgoing messages; keyUpdate receives
     * its own context parameter for key storage instead of this field.
     */
    private Context context;

    public TSMApis(Context context) {
        this.context = context;
        // Seeds errorDesc with a generic "unknown error" text, so getErrorDesc never returns null
        // even if a failure path leaves the description unset.
        setErrorDesc("未知错误");
    }

    public void setListener(onDelegateSend listener) {
        // Replaces any previous listener; the new one is used by the next send or progress
        // callback.
        this.listener = listener;
    }

    public String getPmaid() {
        // Reads the value directly from the card through SmartCardMgr.getInstance(0), with no
        // server round trip.
        String pmaid = ApduFunction.getPamid(SmartCardMgr.getInstance(0));
        // Stores the value in the static TsmXmlHeaderBuild.saved_pmaid, the same field getSEID
        // writes, so later request headers built there can pick it up.
        TsmXmlHeaderBuild.saved_pmaid = pmaid;
        return pmaid;
    }

    /**
     * @param context
     * @return 密钥更新信息，失败返回null
     */
    public KeyUpdate keyUpdate(Context context) {
        // Makes a single request and, on a "00" reply, compares the server's key version with the
        // one stored locally, replacing the stored key when needed. It returns a KeyUpdate built
        // from the reply's key set and software-update fields, or null on any failure.
        String xmlData = "";
        String returnResult = "";
        RootKeyIndexUpdate mRootKeyIndexUpdate;
        try {
            /*生成keyIndexUpdate的xml报文并发送，解析返回的xml报文生成RootKeyIndexUpdate对象*/
            xmlData = GzTsmXml001.keySetUpdate();
            // A null reply means the listener or message wrapping failed, reported as a network
            // error.
            returnResult = onDelegateSendStart(xmlData);
            if (returnResult == null) {
                setErrorDesc("网络连接异常");
                return null;
            }
            mRootKeyIndexUpdate = new RootKeyIndexUpdate();
            // getParsedInstance returns a new object or null; the fresh instance created on the
            // line before only serves as the receiver for that call.
            mRootKeyIndexUpdate = mRootKeyIndexUpdate.getParsedInstance(returnResult);

            /*确认返回对象是否正确*/
            if (mRootKeyIndexUpdate == null) {
                setErrorDesc("数据异常");
                return null;
            } else if (!mRootKeyIndexUpdate.getMsgHeader().getResponseCode().equals("00")) {
                // The server's own error description is passed on verbatim whenever the response
                // code is anything but "00".
                setErrorDesc(mRootKeyIndexUpdate.getMsgHeader().getErrorDesc());
                return null;
            }

            /*在keyUpdate确认成功后，确认本地的密钥和版本是否和服务器返回的密钥及版本相同，不同则更新*/

            //从本地获取密钥版本
            boolean needSetNewKey = false;
            // Captured up front so it is already set when the branches below decide to store a new
            // key because the local version is missing or empty.
            String serviceKeyVersion = mRootKeyIndexUpdate.getKeySetInfo().getKeyVersion();
            String localKeyVersion = KeyManager.getKeyVersion(context);
            Log.i("TSMApi::keyUpdate", "keyVersion: " + localKeyVersion);

            // A missing or empty local version always forces the server key to be stored, whatever
            // version the server sent.
            if (localKeyVersion == null) {
                needSetNewKey = true;
            } else if (localKeyVersion.equals("")) {
                needSetNewKey = true;
                //判断服务器返回的数据是空还是有密钥数据
            } else if (mRootKeyIndexUpdate.getKeySetInfo().getKeyVersion() != null) {
                serviceKeyVersion = mRootKeyIndexUpdate.getKeySetInfo().getKeyVersion();
                Log.i("TSMApi::keyUpdate", "serviceKeyVersion: " + serviceKeyVersion);
                if (serviceKeyVersion == null) {
                    setErrorDesc("数据异常");
                    return null;
                }
                //如果有密钥数据，和本地版本对比，如果不同则更新密钥
                if (!serviceKeyVersion.equalsIgnoreCase(localKeyVersion)) {
                    // Versions are compared case-insensitively; for example, local "0a" and server
                    // "0A" keep the current key, while local "01" and server "02" replace it.
                    needSetNewKey = true;
                }
            }

            if (needSetNewKey) {
                // The version is written before the key, so if the key write throws, the stored
                // version already reflects the server's while the key does not.
                KeyManager.setKeyVersion(context, serviceKeyVersion);
                // Only the first KeyInfo in the list is stored; its index string must parse as an
                // integer, otherwise Integer.valueOf throws, the catch below swallows it, and the
                // method returns null.
                KeyManager.setKey(context,
                        Integer.valueOf(mRootKeyIndexUpdate.getKeySetInfo().getKeyInfos().get(0).getKeyIndex()),
                        mRootKeyIndexUpdate.getKeySetInfo().getKeyInfos().get(0).getValue());
            }

            /*使用返回的RootKeyIndexUpdate创建KeyUpdate对象并反回*/
            return new KeyUpdate(mRootKeyIndexUpdate.getKeySetInfo(), mRootKeyIndexUpdate.getSoftwareVersion(),
                    mRootKeyIndexUpdate.getDownloadURL(), mRootKeyIndexUpdate.getForceUpdate(),
                    mRootKeyIndexUpdate.getDesc(), mRootKeyIndexUpdate.getVersionUpdate());

        } catch (Exception e) {
            // Exceptions are only printed; errorDesc keeps whatever value it had before this call.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 0 : 成功
     * 1 : 网络连接异常
     * 2 : 数据异常
     * 3 : 服务器返回错误
     * 4 : RESTfulAPDU指令集执行失败
     * 5 ：结果通知失败
     * 20 ：异常
     */
    public int initSE() {

        // Transaction number sent with the first frame; after each frame is processed successfully
        // it is replaced by the TransNum from the server's reply, tying later frames to the same
        // session.
        String TransNum = "00000000";
        // Frame index sent as a decimal string, starting at "1"; as a byte it would wrap to -128
        // after 127 frames.
        byte frameNum = 1;
        APDU mApdu = null;
        RootInitSE mRootInitSE;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            while (true) {
                ApduCore mApduCore = new ApduCore();
                // The first frame carries no APDU result (mApdu is null); each later frame carries
                // the result of the previous frame's script.
                String sendMsg = mGzTsmXml002.initSE(frameNum + "", mApdu, TransNum);
                String returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 1;
                }

                mRootInitSE = new RootInitSE();
                // Returns 2 on a parse failure without updating errorDesc.
                mRootInitSE = mRootInitSE.getParsedInstance(returnResult);
                if (mRootInitSE == null) {
                    return 2;
                } else if (!mRootInitSE.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootInitSE.getMsgHeader().getErrorDesc());
                    return 3;
                }
                mApduCore = new ApduCore();
                // Runs the server's APDU script on the card; a null result means execution failed
                // and ends the whole operation with 4.
                mApdu = mApduCore.apduCore_run_script(mRootInitSE.getmApdu());
                if (mApdu != null) {
                    // TransNum is updated before the last-frame check so the final notice uses the
                    // server's latest transaction number.
                    TransNum = mRootInitSE.getMsgHeader().getTransNum();
                } else {
                    return 4;
                }
                // 如果是最后一帧，则准备结束帧信息，跳出循环，如果不是，则帧index值+1，继续
                if (mRootInitSE.getmApdu().getIsLastFrame().equalsIgnoreCase("TRUE")) {
                    // 根据transnum，通知服务器已执行完毕
                    int result = resultNotice(mRootInitSE.getMsgHeader().getMsgID(), mApdu, TransNum);
                    // Any non-zero code from resultNotice collapses to 5, and the detailed reason
                    // stays in errorDesc.
                    if (result != 0) {
                        return 5;
                    } else {
                        return 0;
                    }
                } else {
                    // Loops back to send the next frame, carrying the script result and TransNum
                    // just obtained.
                    frameNum += 1;
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception is thrown anywhere in the loop.
        return 20;

    }

    /**
     * 将MsgID和APDU执行结果通知给服务器。
     */
    private int resultNotice(String NoticeID, APDU mApdu, String TransNum) {
        // Sends the final notice of a multi-frame operation: the message ID from the last reply,
        // the last script result and TransNum. Returns 0 on a "00" reply, 1 for no reply, 3 for an
        // unparseable reply, 4 for a server error, and 20 on exception.
        int result;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            RootSimple mRootSimple = new RootSimple();
            // The message ID is taken from the last server frame, not generated here, so the
            // notice refers to the same message the server last sent.
            String sendMsg = mGzTsmXml002.resultNotice(NoticeID, mApdu, TransNum);
            String returnResult = onDelegateSendStart(sendMsg);
            if (returnResult == null) {
                setErrorDesc("网络连接异常");
                return 1;
            }

            mRootSimple = mRootSimple.getParsedInstance(returnResult);
            if (mRootSimple == null) {
                // Parse failure returns 3 without setting errorDesc, unlike the network and
                // server-error paths.
                return 3;
            } else if (!mRootSimple.getMsgHeader().getResponseCode().equals("00")) {
                setErrorDesc(mRootSimple.getMsgHeader().getErrorDesc());
                return 4;
            }
            result = 0;

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * 在intiSE之后进行
     *
     * @return SEID状态 //SEID状态：00：未使用, 01：使用copy1, 02：使用copy2, 03：使用copy1和copy2
     */
    public String infoSearchSE() {

        // Multi-frame query for the SEID status, with the same frame and TransNum handling as
        // initSE. It returns the status string from the reply, or null on any failure, and sends
        // no closing notice.
        String TransNum = "00000000";
        byte frameNum = 1;
        APDU mApdu = null;
        RootInfoSeatchSE mRootInfoSeatchSE;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            while (true) {
                ApduCore mApduCore = new ApduCore();
                String sendMsg = mGzTsmXml002.infoSearchSE(frameNum + "", mApdu, TransNum);
                String returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return null;
                }
                mRootInfoSeatchSE = new RootInfoSeatchSE();
                mRootInfoSeatchSE = mRootInfoSeatchSE.getParsedInstance(returnResult);
                if (mRootInfoSeatchSE == null) {
                    setErrorDesc("数据异常");
                    return null;
                } else if (!mRootInfoSeatchSE.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootInfoSeatchSE.getMsgHeader().getErrorDesc());
                    return null;
                } else if (mRootInfoSeatchSE.getIDStatus().equals("01")) {
                    // A status of "01" ends the exchange immediately, without running that frame's
                    // APDU script.
                    return mRootInfoSeatchSE.getIDStatus();
                } else {
                    mApduCore = new ApduCore();
                    mApdu = mApduCore.apduCore_run_script(mRootInfoSeatchSE.getmApdu());
                    if (mApdu == null) {
                        return null;
                    }
                }

                // 如果是最后一帧，则返回SEID状态，如果不是，则帧index值+1，接着继续
                if (mRootInfoSeatchSE.getmApdu().getIsLastFrame().equalsIgnoreCase("TRUE")) {
                    // On the last frame the status comes from that final reply, after its script
                    // has run.
                    return mRootInfoSeatchSE.getIDStatus();
                }
                // TransNum is carried forward only when another frame follows.
                TransNum = mRootInfoSeatchSE.getMsgHeader().getTransNum();
                frameNum += 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----------------------------------------------------------------

    /**
     * @param PageNum      当前页数（第几页）
     * @param PageAmount   总页数（每页记录）
     * @param APPType      应用类型【可以为空】
     * @param CellPhone    手机用户名（可以为空）
     * @return 应用列表
     * 未获取到应用列表
     */
    public AppInfo getApplist(String PageNum,
                              String PageAmount, String APPType, String CellPhone
    ) {

        // Single request for a page of the server's application list. It returns the AppInfo from
        // the reply, or null on transport failure; unlike most methods here it does not check the
        // response code and has no exception handler.
        GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
        String returnResult;
        String sendMsg = mGzTsmXml002.getApplist(PageNum, PageAmount, APPType, CellPhone);
        returnResult = onDelegateSendStart(sendMsg);
        if (returnResult == null) {
            setErrorDesc("网络连接异常");
            return null;
        }
        RootGetApplist mRootGetApplist = new RootGetApplist();
        // The parse result is used without a null check, so a reply that cannot be parsed surfaces
        // as an exception to the caller.
        AppInfo mAppInfo = mRootGetApplist.getParsedInstance(returnResult).getAppInfo();
        return mAppInfo;
    }

    // ----------------------------------------------------------------

    /**
     * @param CardAppIndex 应用编号
     * @return 0 : 成功
     * 1 : 网络连接异常
     * 2 : 数据异常
     * 3 : 服务器返回错误
     * 4 : APDU指令集执行失败
     * 10 : 通知失败
     * 20 ：异常
     * <p/>
     * 特殊情况：
     * 如果为A1,则返回0，并将ResponseCode设为A1
     */
    public int downloadAppSE(String CardAppIndex) {

        // Multi-frame install of the application given by CardAppIndex. It runs each returned
        // script with progress reporting and sends resultNotice after the last frame. It also
        // records the server's response code in responseCode, so callers can tell a real install
        // from the "A1" case, which returns 0 without installing.
        String TransNum = "00000000";
        byte frameNum = 1;
        APDU mApdu = null;
        RootTempAPDU mRootTempAPDU;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            while (true) {
                String returnResult;
                ApduCore mApduCore = new ApduCore();
                String sendMsg = mGzTsmXml002.downloadAppSE(frameNum + "", CardAppIndex, mApdu, TransNum);
                returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 1;
                }
                mRootTempAPDU = new RootTempAPDU();
                mRootTempAPDU = mRootTempAPDU.getParsedInstance(returnResult);
                if (mRootTempAPDU == null) {
                    //解析失败(2:数据异常）
                    setErrorDesc("数据异常");
                    return 2;
                }
                // Stored before any check so that, on a server error, getResponseCode reports the
                // failing code alongside errorDesc.
                setResponseCode(mRootTempAPDU.getMsgHeader().getResponseCode());
                if (!mRootTempAPDU.getMsgHeader().getResponseCode().equals("00")) {
                    // "A1" is treated as a successful outcome: 0 is returned with responseCode set
                    // to "A1" and the server's description kept, and no script is run or notice
                    // sent.
                    if (mRootTempAPDU.getMsgHeader().getResponseCode().equals("A1")) {
                        setErrorDesc(mRootTempAPDU.getMsgHeader().getErrorDesc());
                        setResponseCode("A1");
                        return 0;
                    }
                    setErrorDesc(mRootTempAPDU.getMsgHeader().getErrorDesc());
                    return 3;
                }
                // Reset to "00" for frames accepted normally, so a successful finish always leaves
                // "00" in responseCode.
                setResponseCode("00");
                mApduCore = new ApduCore();
                // Registers this object for script progress, which runCallBack forwards to the
                // listener, capped at 99.
                mApduCore.setListener(this);
                mApdu = mApduCore.apduCore_run_script(mRootTempAPDU.getmApdu());
                if (mApdu == null) {
                    setErrorDesc("数据异常");
                    return 4;
                } else {
                    TransNum = mRootTempAPDU.getMsgHeader().getTransNum();
                }

                // 如果是最后一帧，则准备结束帧信息，跳出循环，如果不是，则帧index值+1，接着继续
                if (mRootTempAPDU.getmApdu().getIsLastFrame().equalsIgnoreCase("TRUE")) {
                    int result = resultNotice(mRootTempAPDU.getMsgHeader().getMsgID(), mApdu, TransNum);
                    if (result != 0) {
                        setErrorDesc("通知失败");
                        return 10;
                    }
                    break;
                } else {
                    frameNum += 1;
                    continue;
                }
            }
            // Sends the only 100 percent progress value, reached only after every frame has run
            // and the notice succeeded.
            onDelegateDataProgress(100, 100);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // On exception responseCode is cleared to an empty string, so callers can tell this
            // case from both "00" and the "FF" default.
            setResponseCode("");
            setErrorDesc("数据异常");
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @param CardAppIndex 应用编号
     * @return 0 : 成功
     * 1 : 网络连接异常
     * 2 : 数据异常
     * 3 : 服务器返回错误
     * 4 : APDU指令集执行失败
     * 20 ：异常
     * 10 : 通知失败
     */
    public int deleteAppSE(String CardAppIndex) {

        // Multi-frame removal of an application, with the same frame loop as downloadAppSE but
        // without progress reporting, responseCode tracking or the "A1" case. It returns 0, or 1,
        // 2, 3, 4, 10 or 20 as documented; codes 2, 4 and 10 leave errorDesc unchanged.
        String TransNum = "00000000";
        byte frameNum = 1;
        APDU mApdu = null;
        RootTempAPDU mRootTempAPDU;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();

            while (true) {
                String returnResult;
                ApduCore mApduCore = new ApduCore();
                String sendMsg = mGzTsmXml002.deleteAppSE(frameNum + "", CardAppIndex, mApdu, TransNum);
                returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 1;
                }
                mRootTempAPDU = new RootTempAPDU();
                mRootTempAPDU = mRootTempAPDU.getParsedInstance(returnResult);
                if (mRootTempAPDU == null) {
                    return 2;
                }
                if (!mRootTempAPDU.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootTempAPDU.getMsgHeader().getErrorDesc());
                    return 3;
                }
                mApduCore = new ApduCore();
                mApdu = mApduCore.apduCore_run_script(mRootTempAPDU.getmApdu());
                if (mApdu == null) {
                    return 4;
                } else {
                    TransNum = mRootTempAPDU.getMsgHeader().getTransNum();
                }

                // 如果是最后一帧，则准备结束帧信息，跳出循环，如果不是，则帧index值+1，接着继续
                if (mRootTempAPDU.getmApdu().getIsLastFrame().equalsIgnoreCase("TRUE")) {
                    // The closing notice is sent only after the last frame's script succeeds; a
                    // failed notice returns 10 even though the scripts have all run.
                    int result = resultNotice(mRootTempAPDU.getMsgHeader().getMsgID(), mApdu, TransNum);
                    if (result != 0) {
                        return 10;
                    }
                    break;
                } else {
                    frameNum += 1;
                    continue;
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @param CardAppIndex 应用编号
     * @return 0 : 成功
     * 1 : 网络连接异常
     * 2 : 数据异常
     * 3 : 服务器返回错误
     * 4 : APDU指令集执行失败
     * 20 ：异常
     */
    public int appInfoSynSE(String CardAppIndex) {

        // Multi-frame sync of one application's information with the card, following the same loop
        // but sending no closing notice to the server.
        String TransNum = "00000000";
        byte frameNum = 1;
        APDU mApdu = null;
        RootTempAPDU mRootTempAPDU;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            while (true) {
                ApduCore mApduCore = new ApduCore();
                String returnResult;
                String sendMsg = mGzTsmXml002.appInfoSynSE(frameNum + "", CardAppIndex, mApdu, TransNum);
                returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 1;
                }
                mRootTempAPDU = new RootTempAPDU();
                mRootTempAPDU = mRootTempAPDU.getParsedInstance(returnResult);
                if (mRootTempAPDU == null) {
                    return 2;
                }
                if (!mRootTempAPDU.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootTempAPDU.getMsgHeader().getErrorDesc());
                    return 3;
                }
                mApduCore = new ApduCore();
                mApdu = mApduCore.apduCore_run_script(mRootTempAPDU.getmApdu());
                if (mApdu == null) {
                    return 4;
                }

                // 如果是最后一帧，则跳出循环，如果不是，则帧index值+1，接着继续
                if (mRootTempAPDU.getmApdu().getIsLastFrame().equalsIgnoreCase("TRUE")) {
                    // The last frame ends the exchange straight away; its TransNum is not stored
                    // because nothing is sent afterwards.
                    break;
                } else {
                    // Only non-final frames advance TransNum and the frame index.
                    TransNum = mRootTempAPDU.getMsgHeader().getTransNum();
                    frameNum += 1;
                    continue;
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @return SE应用信息
     * <p/>
     * 未获取到数据返回null
     */
    public SEAppInfo appInfoGet() {
        // Single request that returns the SEAppInfo from a "00" reply, or null on failure, with no
        // APDU script involved.
        SEAppInfo mSEAppInfo = null;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            String sendMsg = mGzTsmXml002.appInfoGet();
            String returnResult = onDelegateSendStart(sendMsg);
            if (returnResult == null) {
                setErrorDesc("网络连接异常");
                return null;
            }
            RootAppInfoGet mRootAppInfoGet = new RootAppInfoGet();
            mRootAppInfoGet = mRootAppInfoGet.getParsedInstance(returnResult);
            if (mRootAppInfoGet == null) {
                // A parse failure is reported with the network-error text here, the same text used
                // for a missing reply.
                setErrorDesc("网络连接异常");
                return null;
            } else if (!mRootAppInfoGet.getMsgHeader().getResponseCode().equals("00")) {
                setErrorDesc(mRootAppInfoGet.getMsgHeader().getErrorDesc());
                return null;
            }
            mSEAppInfo = mRootAppInfoGet.getSeAppInfo();
        } catch (Exception e) {
            setErrorDesc("数据异常");
            e.printStackTrace();
        }
        return mSEAppInfo;
    }

    // ----------------------------------------------------------------

    /**
     * @return SEID，失败返回null
     */
    public String getSEID() {

        // Fixed two-step exchange rather than a frame loop: the first request carries no APDU
        // result, its script is run, and the second request sends the result with the server's
        // TransNum. The SEID comes from the second reply.
        String TransNum = "00000000";
        APDU mApdu = null;
        RootGetSEID mRootGetSEID;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            // mApdu is still null here, so this first message carries no script result.
            String sendMsg = mGzTsmXml002.getSEID(mApdu, TransNum);
            String returnResult = onDelegateSendStart(sendMsg);
            if (returnResult == null) {
                setErrorDesc("网络连接异常");
                return null;
            }
            mRootGetSEID = new RootGetSEID();
            mRootGetSEID = mRootGetSEID.getParsedInstance(returnResult);
            if (mRootGetSEID == null) {
                setErrorDesc("网络连接异常");
                return null;
            } else if (!mRootGetSEID.getMsgHeader().getResponseCode().equals("00")) {
                setErrorDesc(mRootGetSEID.getMsgHeader().getErrorDesc());
                return null;
            }
            // 执行apdu，获取到回写信息
            ApduCore mApduCore = new ApduCore();
            // The card responses from this script are what the second request reports to the
            // server.
            mApdu = mApduCore.apduCore_run_script(mRootGetSEID.getmApdu());
            if (mApdu == null) {
                return null;
            } else {
                TransNum = mRootGetSEID.getMsgHeader().getTransNum();
            }
            // Reuses the same builder with the script result and the TransNum taken from the first
            // reply.
            sendMsg = mGzTsmXml002.getSEID(mApdu, TransNum);
            returnResult = onDelegateSendStart(sendMsg);
            if (returnResult == null) {
                setErrorDesc("网络连接异常");
                return null;
            }
            // The earlier instance is used only as the receiver for parsing the second reply.
            mRootGetSEID = mRootGetSEID.getParsedInstance(returnResult);
            if (mRootGetSEID == null) {
                setErrorDesc("网络连接异常");
                return null;
            } else if (!mRootGetSEID.getMsgHeader().getResponseCode().equals("00")) {
                setErrorDesc(mRootGetSEID.getMsgHeader().getErrorDesc());
                return null;
            }
            String pmaid = mRootGetSEID.getSEID();
            if (pmaid == null) {
                return null;
            } else {
                // Shares the static field that getPmaid also writes, so whichever of the two runs
                // last decides the stored value.
                TsmXmlHeaderBuild.saved_pmaid = pmaid;
            }
            return pmaid;
        } catch (Exception e) {
            setErrorDesc("数据异常");
            e.printStackTrace();
        }
        return null;
    }

    // ----------------------------------------------------------------

    /**
     * @param AppInfoID 应用编号
     * @param ActionType 处理类型
     * @return 0：成功 1：网络连接异常
     * 3：解析失败
     * 4：服务器返回错误
     * 20：异常
     */
    public int noCardAppDownloadNotice(String AppInfoID, String ActionType) {
        // Single notice telling the server about an application event by AppInfoID and ActionType,
        // without touching the card. It returns 0, 1, 3, 4 or 20 as documented.
        int result;
        try {
            GzTsmXml002 mGzTsmXml002 = new GzTsmXml002();
            RootSimple mRootSimple = new RootSimple();
            String sendMsg = mGzTsmXml002.noCardAppDownloadNotice(AppInfoID, ActionType);
            String returnResult = onDelegateSendStart(sendMsg);
            if (returnResult == null) {
                setErrorDesc("网络连接异常");
                return 1;
            }
            mRootSimple = mRootSimple.getParsedInstance(returnResult);
            if (mRootSimple == null) {
                // 解析失败
                setErrorDesc("数据异常");
                return 3;
            } else if (!mRootSimple.getMsgHeader().getResponseCode().equals("00")) {
                setErrorDesc(mRootSimple.getMsgHeader().getErrorDesc());
                return 4;
            }
            // 成功
            result = 0;

            return result;
        } catch (Exception e) {
            setErrorDesc("数据异常");
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @param CardAppIndex 应用编号
     * @param UserPAN      用户名
     * @param UserPIN      密码
     * @return <String> PAN用户卡号，失败返回null
     */
    public String userAuth(String CardAppIndex,
                           String UserPAN, String UserPIN) {

        // Single request that authenticates the user for an application. It returns the PAN from a
        // "00" reply or null otherwise; there is no exception handler, and a parse failure returns
        // null without updating errorDesc.
        GzTsmXml003 mGzTsmXml003 = new GzTsmXml003();
        String sendMsg = mGzTsmXml003.userAuth(CardAppIndex, UserPAN, UserPIN);
        RootUserAuth mRootUserAuth;
        String returnResult = onDelegateSendStart(sendMsg);
        if (returnResult == null) {
            setErrorDesc("网络连接异常");
            return null;
        }
        mRootUserAuth = new RootUserAuth();
        mRootUserAuth = mRootUserAuth.getParsedInstance(returnResult);
        if (mRootUserAuth == null) {
            return null;
        } else if (!mRootUserAuth.getMsgHeader().getResponseCode().equals("00")) {
            setErrorDesc(mRootUserAuth.getMsgHeader().getErrorDesc());
            return null;
        } else {
            // The PAN returned here is the one tsmPersonal expects as its PAN argument.
            return mRootUserAuth.getPAN();
        }
    }

    // ----------------------------------------------------------------

    /**
     * @param CardAPPIndex 应用编号
     * @param PAN          鉴权后返回的用户卡号
     * @param PIN          用户密码
     * @return 0 : 成功
     * 1 : 网络连接异常
     * 2 : 解析失败
     * 3 : 服务器返回错误
     * 4 : APDU指令集执行失败
     * 10 : 通知失败
     * 20 : 异常
     */
    public int tsmPersonal(String CardAPPIndex,
                           String PAN, String PIN) {

        // Multi-frame personalization of an application using the PAN from userAuth. Each frame's
        // script runs on the card, and after the last frame tsmPersonalRetNotice sends the final
        // result together with the PIN. The PIN is sent only in that closing notice, not in the
        // frame requests.
        String TransNum = "00000000";
        byte frameNum = 1;
        APDU mApdu = null;
        RootTempAPDU mRootTempAPDU;
        try {
            GzTsmXml003 mGzTsmXml003 = new GzTsmXml003();
            while (true) {
                ApduCore mApduCore = new ApduCore();
                String sendMsg = mGzTsmXml003.tsmPersonal(frameNum + "", CardAPPIndex, PAN, mApdu, TransNum);
                String returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 1;
                }
                mRootTempAPDU = new RootTempAPDU();
                mRootTempAPDU = mRootTempAPDU.getParsedInstance(returnResult);
                if (mRootTempAPDU == null) {
                    //解析失败
                    return 2;
                }
                if (!mRootTempAPDU.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootTempAPDU.getMsgHeader().getErrorDesc());
                    return 3;
                }
                mApduCore = new ApduCore();
                mApdu = mApduCore.apduCore_run_script(mRootTempAPDU.getmApdu());


                if (mApdu == null) {
                    return 4;
                } else {
                    TransNum = mRootTempAPDU.getMsgHeader().getTransNum();
                }

                // 如果是最后一帧，则准备结束帧信息，跳出循环，如果不是，则帧index值+1，接着继续
                if (mRootTempAPDU.getmApdu().getIsLastFrame().equalsIgnoreCase("TRUE")) {
                    // 根据transnum，通知服务器已执行完毕
                    int result = tsmPersonalRetNotice(CardAPPIndex, "00", PAN, PIN, "", TransNum, mApdu);
                    // The notice is sent with ActionType "00" and an empty PBOCData; any non-zero
                    // result from it becomes 10.
                    if (result != 0) {
                        return 10;
                    } else
                        return 0;
                } else {
                    frameNum += 1;
                    continue;
                }
            }
        } catch (Exception e) {
            setErrorDesc("数据异常");
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @param CardAppIndex 应用编号
     * @param ActionType   处理类型
     * @param PAN          用户卡号
     * @param PIN          用户密码
     * @param PBOCData     PBOC数据
     * @return 错误码
     */
    private int tsmPersonalRetNotice(String CardAppIndex,
                                     String ActionType, String PAN, String PIN, String PBOCData, String TransNum,
                                     APDU mApdu) {

        // Sends the personalization result notice. It returns 1 if the message could not be built,
        // 2 for no reply, 3 for an unparseable reply, 4 for a server error, 0 on success and 20 on
        // exception.
        GzTsmXml003 gzTsmXml003 = new GzTsmXml003();
        RootSimple mRootSimple = new RootSimple();
        int result;
        try {
            String sendMsg = gzTsmXml003.tsmPersonalRetNotice(CardAppIndex, ActionType, PAN, PIN, PBOCData, TransNum,
                    mApdu);
            if (sendMsg == null) {
                // A null message means the builder rejected the input, so nothing is sent and
                // errorDesc is left unchanged.
                return 1;
            } else {
                String returnResult;
                returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 2;
                }
                mRootSimple = mRootSimple.getParsedInstance(returnResult);
                // 数据格式错误
                if (mRootSimple == null) {
                    setErrorDesc("数据异常");
                    result = 3;

                } else if (!mRootSimple.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootSimple.getMsgHeader().getErrorDesc());
                    return 4;
                } else {
                    result = 0;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @param PAN         用户卡号
     * @param PIN         用户密码
     * @param TransAmount 交易金额
     * @param PBOCData    PBOC数据
     * @return 1 : 错误
     * 0 : 成功
     * 2：网络连接失败
     * 3：解析失败
     * 4：返回错误
     * 20：异常
     */
    public int designatedLoad(String PAN,
                              String PIN, String TransAmount, String PBOCData) {
        // Single load request for the given PAN, PIN, amount and PBOC data. The codes differ from
        // the frame-based methods: 1 means the message could not be built, 2 no reply, 3
        // unparseable, 4 server error, 20 exception.
        int result;
        try {
            GzTsmXml003 gzTsmXml003 = new GzTsmXml003();
            String sendMsg;
            RootDesignatedLoad mRootDesignatedLoad = new RootDesignatedLoad();
            String returnResult;
            sendMsg = gzTsmXml003.designatedLoad(PAN, PIN, TransAmount, PBOCData);
            if (sendMsg == null) {
                // 结束
                return 1;

            } else {
                returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    // 网络连接失败
                    return 2;
                }
                mRootDesignatedLoad = mRootDesignatedLoad.getParsedInstance(returnResult);
                if (mRootDesignatedLoad == null) {
                    return 3;
                } else if (!mRootDesignatedLoad.getMsgHeader().getResponseCode().equals("00")) {
                    setErrorDesc(mRootDesignatedLoad.getMsgHeader().getErrorDesc());
                    // 失败正常返回
                    return 4;
                } else {
                    // 成功
                    result = 0;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20;
    }

    // ----------------------------------------------------------------

    /**
     * @param PIN    用户密码
     * @param IdNo   身份证号
     * @return 查询信息
     */
    public RootFundInquiry fundInquiry(String PIN, String IdNo) {
        // Single inquiry by PIN and ID number that returns the whole parsed reply object on a "00"
        // response, or null with errorDesc set; there is no exception handler.
        String returnResult;
        RootFundInquiry mRootFundInquiry;
        GzTsmXml004 gzTsmXml004 = new GzTsmXml004();
        mRootFundInquiry = new RootFundInquiry();
        String xmlResult = gzTsmXml004.fundInquiry(PIN, IdNo);
        // A null from the builder stops the call before anything is sent and is reported as a data
        // error.
        if (xmlResult == null) {
            setErrorDesc("数据异常");
            return null;
        }
        returnResult = onDelegateSendStart(xmlResult);
        if (returnResult == null) {
            setErrorDesc("网络连接异常");
            return null;
        }
        mRootFundInquiry = mRootFundInquiry.getParsedInstance(returnResult);
        if (mRootFundInquiry == null) {
            setErrorDesc("数据异常");
            return null;
        } else if (!mRootFundInquiry.getMsgHeader().getResponseCode().equals("00")) {
            setErrorDesc(mRootFundInquiry.getMsgHeader().getErrorDesc());
            return null;
        }
        return mRootFundInquiry;
    }

    // ----------------------------------------------------------------

    /**
     * @param NoticeID
     * @param SEType
     * @param TransType
     * @param PAN
     * @param transAmount
     * @return 0：成功 1：报文生成失败 2：网络连接异常 3：解析失败 4：服务器返回错误 20：异常
     */
    private int financialTransRetNotification(String NoticeID, String SEType, String TransType,
                                              String Merchant_ID, String ICNumber, String PAN, String transAmount, String PBOCData) {

        // Sends a transaction result notice and parses the reply as a RootTempAPDU, but only
        // checks its header and runs no script. It returns 0, 1, 2, 3, 4 or 20 as documented.
        int result;
        try {
            String sendMsg;
            String returnResult;
            // 提交交易返回结果
            GzTsmXml004 mGzTsmXml004 = new GzTsmXml004();
            sendMsg = mGzTsmXml004.financialTransRetNotification(NoticeID, SEType, TransType, Merchant_ID,
                    ICNumber, PAN, transAmount, PBOCData);
            if (sendMsg == null) {
                return 1;
            } else {
                returnResult = onDelegateSendStart(sendMsg);
                if (returnResult == null) {
                    setErrorDesc("网络连接异常");
                    return 2;
                }
                RootTempAPDU mRootTempAPDU = new RootTempAPDU();
                mRootTempAPDU = mRootTempAPDU.getParsedInstance(returnResult);
                // Success here needs only a response code that ends in "00", unlike the exact "00"
                // match used by most other methods in this class.
                if (mRootTempAPDU == null) {
                    return 3;
                } else if (!mRootTempAPDU.getMsgHeader().getResponseCode().endsWith("00")) {
                    setErrorDesc(mRootTempAPDU.getMsgHeader().getErrorDesc());
                    return 4;
                } else {
                    result = 0;
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 20;
    }


    // ----------------------------------------------------------------

    /**
     * @param CellPhone 手机号
     * @param pan  卡号
     * @param transAmount  交易金额
     * @param ICNumber   卡CID
     * @param DCData     PBOC
     * @param PbocPin     pin
     * @param Shanghu_ID     商户ID
     * @param Shanghu_Name  商户名
     * @param Zhongduan_ID   终端ID
     * @return 0：成功 1：报文生成失败 2：网络连接异常 3：解析失败 4：服务器返回错误 20：异常

     */
   public  int payRequest (String CellPhone, String pan,String transAmount,String ICNumber,String DCData,String PbocPin
   ,String Shanghu_ID,String Shanghu_Name,String Zhongduan_ID){
    // Single payment request built from the phone number, card data, PIN and merchant and terminal
    // identifiers. It accepts any response code that ends in "00" and returns 0, 1, 2, 3, 4 or 20
    // as documented.
    int result;
           try {
               GzTsmXml004 mGzTsmXml004 = new GzTsmXml004();
               String sendMsg = mGzTsmXml004.payRequest(CellPhone,pan,transAmount,ICNumber,DCData,PbocPin,
                       Shanghu_ID,Shanghu_Name,Zhongduan_ID);
               if (sendMsg == null) {
                   setErrorDesc("数据异常");
                   result = 1;
                   return result;
               }else{
                   String returnResult = onDelegateSendStart(sendMsg);
                   if (returnResult == null) {
                       setErrorDesc("网络连接异常");
                       return 2;
                   }
                    RootSimple rootSimple = new RootSimple();
                   rootSimple = rootSimple.getParsedInstance(returnResult);
                   if (rootSimple == null) {
                       setErrorDesc("数据异常");
                       return 3;
                   } else if (!rootSimple.getMsgHeader().getResponseCode().endsWith("00")) {
                       // Any other response code is reported with the server's own description and
                       // code 4.
                       setErrorDesc(rootSimple.getMsgHeader().getErrorDesc());
                       return 4;
                   } else {
                       result = 0;
                       return result;
                   }
               }

           } catch (Exception e) {
               setErrorDesc("数据异常");
               e.printStackTrace();
           }
           return 20;
       }



    // ----------------------------------------------------------------

    /**
     * 获取默认支付卡应用列表
     */
    public List<DefaultPayCardApp> getDefaultPayAppList(SmartCardMgr pbocMgr) {
        // Reads the default payment application list straight from the card through the given
        // manager, with no server exchange.
        ApduFunction mApduFunction = new ApduFunction();
        return mApduFunction.getDeafultPayCardAppList(pbocMgr);

    }

    // ----------------------------------------------------------------

    /**
     * 设置默认支付卡
     */
    public int setDeafultPayCard(SmartCardMgr pbocMgr, String strAID) {
        // Writes the default payment card selection to the card through ApduFunction and returns
        // its result code unchanged.
        ApduFunction mApduFunction = new ApduFunction();
        return mApduFunction.setDeafultPayCard(pbocMgr, strAID);
    }

    // ----------------------------------------------------------------

    private String errorDesc;

    /**
     * Holds the description from the most recent failure; successful calls do not reset it, so its
     * value is meaningful only right after a call reports an error.
     */
    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    // ---------------------------------------------------------------

    private String responseCode = "FF";

    /**
     * Starts as "FF" and is changed only by downloadAppSE, so after other operations it still
     * holds the default or the last download's code.
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Public so callers can also overwrite it; downloadAppSE uses it to record "00", "A1", a
     * server error code or an empty string.
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
    // ---------------------------------------------------------------

    private String onDelegateSendStart(String strInBuf) {
        // Shared send path for every server call: it wraps the request, passes it to the listener
        // and unwraps the reply. It returns null when wrapping fails, which callers report as a
        // network error.
        String strOutBuf = null;
        // Wrapping uses the stored context; a null result ends the call before the listener is
        // involved.
        strOutBuf = GztMsgUtils.assembleMessageXml(strInBuf, context);
        if (strOutBuf == null) {
            return null;
        }
        LogUtils.logi("TSMAip::onDelegateSendStart", "加密后的数据:  " + strOutBuf);
        // Blocks for as long as the listener's implementation takes; every operation in this class
        // waits for it, so a listener that performs network I/O makes these methods unsuitable for
        // the UI thread.
        String result = listener.onReceiveData(strOutBuf);

        // The raw reply is unwrapped before it is returned, so callers parse only the unwrapped
        // XML.
        result = GztMsgUtils.disAssembleMessageXml(result);
        if (strOutBuf == null) {
            return null;
        }
        return result;
    }

    private void onDelegateDataProgress(int currentNum, int TotalNum) {
        // Forwards progress without the 99 cap that runCallBack applies; downloadAppSE uses it for
        // its final (100, 100).
        listener.onReceiveDataProgress(currentNum, TotalNum);
    }

}
