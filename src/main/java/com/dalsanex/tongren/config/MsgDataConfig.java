package com.dalsanex.tongren.config;

/**
 * H5 数据签名配置
 */
public class MsgDataConfig {

    /**
     * MD5Encryption 拼接在原串后的密钥（占位值，发布时换成与服务端约定的密钥）
     */
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
}
