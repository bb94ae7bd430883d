/*
 * Plain data holder that Gson fills by field name from the server's configuration JSON; it offers
 * getters only, so callers read a parsed instance and do not modify it.
 */
package com.draledor.entity;

/**
 * 服务端 cloudcardConfig 字段（JSON 字符串）的内容：功能开关与商户信息
 */
public class CloudCardPart {
    /**
     * The five switches are plain ints, so a key absent from the JSON leaves its field at 0.
     */
    private int bluetoothPrint;
    private int localCard;
    private int unionCard;
    private int creditCard;
    private int qrCode;
    private String merchantNumber;
    /**
     * The field name must match the JSON key as spelled, because Gson maps by field name and
     * nothing here renames it.
     */
    private String merchatPos;
    private String merchantPhone;

    public int getBluetoothPrint() {
        return bluetoothPrint;
    }

    public int getLocalCard() {
        return localCard;
    }

    public int getUnionCard() {
        return unionCard;
    }

    public int getCreditCard() {
        return creditCard;
    }

    public int getQrCode() {
        return qrCode;
    }

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public String getMerchatPos() {
        return merchatPos;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }
}
