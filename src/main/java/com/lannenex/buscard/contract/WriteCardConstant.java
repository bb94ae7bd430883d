/*
 * MVP contract for writing a recharge to a card. The presenter asks the model for a write key
 * built from a recharge request. The model can also report the outcome to the server as a
 * confirmation or a failure.
 */
package com.lannenex.buscard.contract;

import com.lannenex.buscard.base.BusCardBaseModel;
import com.lannenex.buscard.base.BusCardBasePresenter;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.base.BusCardBaseView;
import com.lannenex.buscard.bean.RechargeFailBean;
import com.lannenex.buscard.bean.RechargeSuccessBean;
import com.lannenex.buscard.bean.RequestRechargeBean;

/**
 * 写卡
 * */
public interface WriteCardConstant {

    /**
     * The three view outcomes run parallel to the WriteCardSuccess, WriteCardPedding and
     * WriteCardError callbacks that ICCardManage.writeCard raises.
     */
    interface View extends BusCardBaseView{
        void writeCardSuccess(String msg);
        void writeCardPending(String msg);
        void writeCardFailed(String msg);

    }

    abstract class Presenter extends BusCardBasePresenter<View,Model>{
        public abstract void requestWriteKey(RequestRechargeBean requestRechargeBean);
    }

    interface Model extends BusCardBaseModel{
        void requestWriteKey(RequestRechargeBean requestRechargeBean,BusCardBaseRequestCallback busCardBaseRequestCallback);
        /**
         * Confirmation and failure reporting exist only on the model; the presenter contract
         * exposes requestWriteKey alone.
         */
        void writeCardConfirm(RechargeSuccessBean rechargeSuccessBean,BusCardBaseRequestCallback busCardBaseRequestCallback);
        void writeCardFailed(RechargeFailBean rechargeFailBean,BusCardBaseRequestCallback busCardBaseRequestCallback);
    }

}
