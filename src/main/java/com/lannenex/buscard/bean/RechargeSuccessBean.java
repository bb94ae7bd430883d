/*
 * Adds one write-only field, cityCode, to the inherited confirm parameters; left unset, it stays
 * null.
 */
package com.lannenex.buscard.bean;

import com.dalsanex.buscard.entity.RechargeConfirmBean;

/**
 * 充值成功确认(confirmRecharge.do)的参数：即充值确认参数，另加城市码
 */
public class RechargeSuccessBean extends RechargeConfirmBean {
    private String cityCode;

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
