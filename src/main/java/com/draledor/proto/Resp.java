/*
 * Holds a reply's header and encrypted data, parsed from the JSON string that Req.sendPost
 * receives. Both deData methods rebuild the key entity from the header's salt, handshake and imei
 * and decrypt data with the same session key type used for requests. The first parses the
 * plaintext into Content; the second parses it into a class the caller chooses. Both return null
 * when decryption gives an empty string.
 */
package com.draledor.proto;

import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.util.JsonUtil;
import com.draledor.util.StrUtil;
import com.draledor.util.TransUtil;
import com.dalsanex.tsm.util.LogUtils;

/**
 * 功能说明: 响应
 */
public class Resp {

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

    public Resp() {
    }

    /**
     * Parses into a temporary Resp and copies its head and data into this instance, because a
     * constructor cannot hand back the parsed object itself.
     */
    public Resp(String jsonStr) {

        Resp resp = new Resp();
        JsonUtil<Resp> jsonUtil = new JsonUtil<Resp>();
        resp = jsonUtil.toObject(jsonStr, Resp.class);

        setData(resp.getData());
        setHead(resp.getHead());
    }

    public Content deData(){

        WalletAlg walletAlg = new WalletAlg();
        ProtectKeyEntity protectKeyEntity = new ProtectKeyEntity(1, head.getSalt(), head.getHandshake(), head.getImei());
        String deData = walletAlg.DeData(protectKeyEntity, SessionKeyEnum.SESSION_DATA_KEY_E, getData());

        LogUtils.loge("Resp::deData", "deData length: "+(deData == null ? 0 : deData.length()));

        Content content;

        if(StrUtil.isEmpty(deData)){
            LogUtils.loge("Resp::deData", "解密获得的数据为空，解析出错！");
            content=null;
        }else {
            JsonUtil<Content> jsonUtil = new JsonUtil<Content>();
            content = jsonUtil.toObject(deData, Content.class);
        }
        return content;
    }

    /**
     * Same decryption as deData(), but the plaintext goes through TransUtil.transToBean into cls,
     * so one reply type can carry different payload shapes.
     */
    public <T> T deData(Class<T> cls){

        WalletAlg walletAlg = new WalletAlg();
        ProtectKeyEntity protectKeyEntity = new ProtectKeyEntity(1, head.getSalt(), head.getHandshake(), head.getImei());
        String deData = walletAlg.DeData(protectKeyEntity, SessionKeyEnum.SESSION_DATA_KEY_E, getData());

        LogUtils.loge("Resp::deData", "deData length: "+(deData == null ? 0 : deData.length()));

        T t;

        if(StrUtil.isEmpty(deData)){
            LogUtils.loge("Resp::deData", "解密获得的数据为空，解析出错！");
            t=null;
        }else {
            t = TransUtil.transToBean(deData, cls);
        }
        return t;
    }

}
