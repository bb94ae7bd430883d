/*
 * Stateless model for the card-write flow. Each method hands its bean and callback to a matching
 * static call on BusCardHttpRequest, so results arrive only through the callback.
 */
package com.lannenex.buscard.mode;

import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.bean.RechargeFailBean;
import com.lannenex.buscard.bean.RechargeSuccessBean;
import com.lannenex.buscard.bean.RequestRechargeBean;
import com.lannenex.buscard.contract.WriteCardConstant;

public class WriteCardMode implements WriteCardConstant.Model {

    @Override
    public void requestWriteKey(RequestRechargeBean requestRechargeBean, BusCardBaseRequestCallback busCardBaseRequestCallback) {
        // The model method is named requestWriteKey, but the helper call is requestKey.
        BusCardHttpRequest.requestKey(requestRechargeBean,busCardBaseRequestCallback);
    }

    @Override
    public void writeCardConfirm(RechargeSuccessBean rechargeSuccessBean, BusCardBaseRequestCallback busCardBaseRequestCallback) {
        // Confirmation goes to rechargeSuccessBusCard; the failure report below goes to
        // rechargeFailedBusCard.
        BusCardHttpRequest.rechargeSuccessBusCard(rechargeSuccessBean,busCardBaseRequestCallback);
    }

    @Override
    public void writeCardFailed(RechargeFailBean rechargeFailBean, BusCardBaseRequestCallback busCardBaseRequestCallback) {
        BusCardHttpRequest.rechargeFailedBusCard(rechargeFailBean,busCardBaseRequestCallback);
    }

}
