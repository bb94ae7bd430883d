/*
 * MVP contract for fetching recharge discounts. The presenter takes a card type and amount, the
 * model runs the request and answers through a callback, and the view then receives the JSON or a
 * failure signal.
 */
package com.lannenex.buscard.contract;

import com.lannenex.buscard.base.BusCardBaseModel;
import com.lannenex.buscard.base.BusCardBasePresenter;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.base.BusCardBaseView;

public interface BusRechargeConstant {

    interface View extends BusCardBaseView {
        void getDiscounts(String json);

        void getDiscountsFail();
    }

    abstract class Presenter extends BusCardBasePresenter<View,Model> {
        public abstract void getDiscounts(String cardType,String amount);
    }

    interface Model extends BusCardBaseModel {
        void getDiscounts(String cardType,String amount, BusCardBaseRequestCallback busCardBaseRequestCallback);
    }

}
