/*
 * Wraps an outgoing request as a header plus a data string and sends it. Callers must set head
 * before enData, because the session key is built from the header's salt, handshake and imei.
 * enData encrypts the plaintext into data. sendPost then serializes the whole object to JSON,
 * posts it to the configured base URL plus a fixed path, and wraps a non-empty reply in a Resp.
 * That Resp decrypts the reply with the same key type.
 */
package com.draledor.proto;

import android.text.TextUtils;

import com.draledor.config.Config;
import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.util.HttpUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.StrUtil;
import com.draledor.util.UrlUtil;
import com.dalsanex.tsm.util.LogUtils;

/**
 * 功能说明: 请求
 */
public class Req {

    protected Header head;

    protected String data;

    public Header getHead() {
        return head;
    }

    public void setHead(Header head) {
        this.head = head;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns true only when plainData is non-empty and encryption gives a non-empty string; in
     * every other case data keeps its previous value and false is returned.
     */
    public boolean enData(String plainData){

        boolean result = false;

        if(!StrUtil.isEmpty(plainData)){
        WalletAlg walletAlg = new WalletAlg();
        // Needs a non-null head; Resp.deData builds the same entity with the same session key
        // type, so request and reply share key material.
        ProtectKeyEntity protectKeyEntity = new ProtectKeyEntity(1, head.getSalt(), head.getHandshake(), head.getImei());
        String ReqData = walletAlg.EnData(protectKeyEntity , SessionKeyEnum.SESSION_DATA_KEY_E, plainData);
            if(!StrUtil.isEmpty(ReqData)){
                this.data = ReqData;
                result = true;
            }
        }

        return result;
    }


    public String toJsonStr() {
        JsonUtil<Req> jsonUtil = new JsonUtil<Req>();
        String Json1 = jsonUtil.toString(this);
        return Json1;
    }


    /**
     * Returns null when the JSON is empty, the base URL is empty, or the HTTP result is empty, so
     * callers must check for null before using the response.
     */
    public Resp sendPost() {

        Resp resp = null;
        String requestStr = toJsonStr();
        if ( StrUtil.isEmpty(requestStr)) {

            LogUtils.loge("Req::sendPost", "请求数据为空 ");

        } else {
            String baseUrl = Config.getInstance().getBaseUrl();

            if(!TextUtils.isEmpty(baseUrl)){

                // Every request goes to the same endpoint, UrlUtil.oneUrl appended to the base
                // URL.
                baseUrl = baseUrl + UrlUtil.oneUrl;
                String resultStr = HttpUtil.doPost(baseUrl, requestStr);
                LogUtils.logi("Req::sendPost", "resultStr: "+resultStr);
                LogUtils.logi("Req::sendPost", "baseUrl url1: "+UrlUtil.oneUrl);
                LogUtils.logi("Req::sendPost", "baseUrl url: "+baseUrl);

                if ( TextUtils.isEmpty(resultStr)) {
                    LogUtils.loge("Req::sendPost", "请求结果为空");
                } else {
                    resp = new Resp(resultStr);
                }
            }

        }
        return resp;
    }


    @Override
    public String toString() {
        return "Req{" +
                "head=" + head +
                ", data='" + data + '\'' +
                '}';
    }
}
