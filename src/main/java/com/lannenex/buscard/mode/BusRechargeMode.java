/*
 * Stateless model for recharge discounts that passes the card type, amount and callback straight
 * to the static HTTP helper.
 */
package com.lannenex.buscard.mode;

import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.contract.BusRechargeConstant;

public class BusRechargeMode implements BusRechargeConstant.Model {

    @Override
    public void getDiscounts(String cardType, String amount, BusCardBaseRequestCallback busCardBaseRequestCallback) {
        BusCardHttpRequest.getDiscounts(cardType,amount,busCardBaseRequestCallback);
    }

}
