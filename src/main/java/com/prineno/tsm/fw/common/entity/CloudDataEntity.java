/*
 * A mutable bean with no logic for one cloud table row: the table name, the card number and the
 * raw data bytes, which are stored and returned without copying.
 */
package com.prineno.tsm.fw.common.entity;

/**
 * 云端数据表的一行：表名、卡号(cardpan)和数据，MyBatis 的参数及结果类型
 */
public class CloudDataEntity {
    private String tablename;
    private String cardpan;
    private byte[] data;

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getCardpan() {
        return cardpan;
    }

    public void setCardpan(String cardpan) {
        this.cardpan = cardpan;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
