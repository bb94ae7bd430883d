/*
 * MVP contract for checking a read card. The presenter forwards a JSON payload to the model, and
 * the callback's outcome reaches the view as JSON or as signals that a card write is unfinished or
 * a trade is under way.
 */
package com.lannenex.buscard.contract;

import com.lannenex.buscard.base.BusCardBaseModel;
import com.lannenex.buscard.base.BusCardBasePresenter;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.base.BusCardBaseView;

public interface ReadCardConstant {

    interface View extends BusCardBaseView {
        void checkOutCard(String json);

        void writeCardNotFinish();

        void trading();
    }

    abstract class Presenter extends BusCardBasePresenter<View,Model> {
        public abstract void checkOutCard(String json);
    }

    interface Model extends BusCardBaseModel {
        void checkOutCard(String json,BusCardBaseRequestCallback callback);
    }

}
