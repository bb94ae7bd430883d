/*
 * Asks the model for discount data for a card ID and transaction time, then forwards the result
 * string to the view or reports the failure.
 */
package com.lannenex.buscard.presenter;

import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.contract.BusRechargeConstant;

public class BusRechargePresenter extends BusRechargeConstant.Presenter {

    @Override
    public void getDiscounts(String cardId, String txnTime) {
        // Any model error reaches the view only as getDiscountsFail, without the error text.
        mModel.getDiscounts(cardId, txnTime, new BusCardBaseRequestCallback<String>() {
            @Override
            public void error(String error) {
                mView.getDiscountsFail();
            }

            @Override
            public void success(String s) {
                mView.getDiscounts(s);
            }
        });
    }
}
