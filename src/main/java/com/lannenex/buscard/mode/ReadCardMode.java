/*
 * Stateless model that forwards the card-check JSON and its callback unchanged to the shared HTTP
 * helper.
 */
package com.lannenex.buscard.mode;

import com.lannenex.buscard.BusCardHttpRequest;
import com.lannenex.buscard.base.BusCardBaseRequestCallback;
import com.lannenex.buscard.contract.ReadCardConstant;

public class ReadCardMode implements ReadCardConstant.Model {


    @Override
    public void checkOutCard(String json, BusCardBaseRequestCallback callback) {
        BusCardHttpRequest.checkOutCard(json,callback);
    }


}
