/*
 * Write-only holder with setters but no getters, so its values leave only through Gson, which
 * reads the private fields by name. Each map in result becomes a JSON object, and unset fields are
 * omitted.
 */
package com.dalsanex.ecash.bean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Card information read by QueryThread (balance, last transactions, bank), handed to the H5 page
 * as Gson JSON by EcashInteractiveJs.getCardInfo.
 */
public class ReadCardInfor {
    private String money;
    private ArrayList<Map<String, String>> result;
    private String bankType;
    private String phone;
    private String cardType;

    public void setMoney(String money) {
        this.money = money;
    }

    public void setResult(ArrayList<Map<String, String>> result) {
        this.result = result;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
