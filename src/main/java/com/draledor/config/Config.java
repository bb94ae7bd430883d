/*
 * Holds process-wide settings and the current order's details in one shared instance reached
 * through getInstance(). Callers store order amounts, merchant details, flags and the card issuer
 * code through setters and read them back elsewhere; nothing here validates or converts these
 * values. The service URL and base file are static fields, so they are shared even outside the
 * singleton. getBaseUrl() fills the URL from CloudCardUtils when it is empty. toString() reports
 * the instance fields but leaves out those two static values.
 */
package com.draledor.config;

import android.text.TextUtils;

import com.draledor.entity.ActiveReturn;
import com.draledor.util.CloudCardUtils;

public class Config {
    /**
     * Public and static: getBaseUrl() may overwrite it with the default, and any code can also
     * assign it directly without the setter.
     */
    public static String baseUrl;

    public static String baseFile;

    /**
     * Created lazily by getInstance().
     */
    private static Config config;

    /**
     * The first call creates the instance and later calls return that same object, so every caller
     * sees values set by any other.
     */
    public static Config getInstance() {
        if (null == config) {
            config = new Config();
        }
        return config;
    }

    //订单id
    private String orderid;

    //订单金额
    private String money;
    //实收金额
    private String actualamount;
    //优惠金额
    private String discountamount;
    //交易手续费
    private String transacationfees;

    //是否开启测试模式
    private boolean isTest = false;

    /**
     * Stays false until setRegister(true) is called.
     */
    private boolean isRegister = false;

    public String getMerchatPos() {
        return merchatPos;
    }

    public void setMerchatPos(String merchatPos) {
        this.merchatPos = merchatPos;
    }

    //手机pos号
    private String merchatPos;

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }

    //商户手机号
    private String merchantPhone;

    /**
     * Starts at 0; the setter accepts any int.
     */
    private int type = 0;

    //发卡方
    private String cardTypeNu = "0001";

    /**
     * Null until setActiveDetail is called; toString prints it through the object's own toString.
     */
    private ActiveReturn.ActiveDetail activeDetail;

    private String merchantNumber;

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public void setMerchantNumber(String merchantNumber) {
        this.merchantNumber = merchantNumber;
    }

    private String payOrderNum;

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    private String payMoney;

    public String getBaseUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either one triggers the lookup. The
        // default is saved in the static field, and later calls return it without asking
        // CloudCardUtils again until setBaseUrl stores another value. Setting "" makes the next
        // call fetch the default again.
        if (TextUtils.isEmpty(baseUrl)) baseUrl = CloudCardUtils.getInstance().getDefaultUrl();
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Writes the static field, so the change shows through every Config object and through
        // direct reads of Config.baseUrl.
        Config.baseUrl = baseUrl;
    }

    /**
     * No default is filled in here, unlike getBaseUrl; this returns null until setBaseFile or a
     * direct assignment stores a value.
     */
    public String getBaseFile() {
        return baseFile;
    }

    public void setBaseFile(String baseFile) {
        Config.baseFile = baseFile;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public ActiveReturn.ActiveDetail getActiveDetail() {
        return activeDetail;
    }

    public void setActiveDetail(ActiveReturn.ActiveDetail activeDetail) {
        this.activeDetail = activeDetail;
    }

    public String getCardTypeNu() {
        return cardTypeNu;
    }

    public void setCardTypeNu(String cardTypeNu) {
        this.cardTypeNu = cardTypeNu;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPayOrderNum() {
        return payOrderNum;
    }

    public void setPayOrderNum(String payOrderNum) {
        this.payOrderNum = payOrderNum;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }


    public String getActualamount() {
        return actualamount;
    }

    public void setActualamount(String actualamount) {
        this.actualamount = actualamount;
    }

    public String getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(String discountamount) {
        this.discountamount = discountamount;
    }

    public String getTransacationfees() {
        return transacationfees;
    }

    public void setTransacationfees(String transacationfees) {
        this.transacationfees = transacationfees;
    }

    @Override
    public String toString() {
        // Lists instance fields only; the static baseUrl and baseFile are not included.
        return "Config{" +
                "orderid='" + orderid + '\'' +
                ", money='" + money + '\'' +
                ", actualamount='" + actualamount + '\'' +
                ", discountamount='" + discountamount + '\'' +
                ", transacationfees='" + transacationfees + '\'' +
                ", isTest=" + isTest +
                ", isRegister=" + isRegister +
                ", merchatPos='" + merchatPos + '\'' +
                ", merchantPhone='" + merchantPhone + '\'' +
                ", type=" + type +
                ", cardTypeNu='" + cardTypeNu + '\'' +
                ", activeDetail=" + activeDetail +
                ", merchantNumber='" + merchantNumber + '\'' +
                ", payOrderNum='" + payOrderNum + '\'' +
                ", payMoney='" + payMoney + '\'' +
                '}';
    }
}
