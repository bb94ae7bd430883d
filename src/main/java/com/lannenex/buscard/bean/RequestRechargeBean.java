/*
 * Adds two write-only fields to the inherited key request; the keyset field is spelled Keyset with
 * a capital K, while its setter is setKeyset.
 */
package com.lannenex.buscard.bean;

import com.dalsanex.buscard.entity.RequestCardKeyBean;

/**
 * 申请圈存密钥(creditLoad.do)的参数：即圈存请求参数，另加密钥集(都匀)和城市码
 */
public class RequestRechargeBean extends RequestCardKeyBean {
    private String Keyset;
    private String cityCode;

    public void setKeyset(String keyset) {
        this.Keyset = keyset;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
