package com.dalsanex.tongren.config;

/**
 * 服务地址
 */
public class UrlSum {

    /**
     * 一码付(早操码)商户服务
     */
    public static final String UCP_SERVICE = "https://pay.merchant.example/UCPService/";

    /**
     * 验证卖家：POST {"userid":...}，返回 VerifyYmfResult
     */
    public static final String VERIFYSELLER = UCP_SERVICE + "Seller/verifySeller";
}
