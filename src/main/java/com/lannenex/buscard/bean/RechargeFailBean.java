/*
 * Adds one write-only field, srcBal, to the inherited confirm parameters; it stays null unless
 * set.
 */
package com.lannenex.buscard.bean;

import com.dalsanex.buscard.entity.RechargeConfirmBean;

/**
 * 充值失败上报(rechargeUnusual.do)的参数：即充值确认参数，另加交易前余额
 */
public class RechargeFailBean extends RechargeConfirmBean {
    private String srcBal;

    public void setSrcBal(String srcBal) {
        this.srcBal = srcBal;
    }
}
