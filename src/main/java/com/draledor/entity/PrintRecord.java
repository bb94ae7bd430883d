/*
 * Row model for the printable-record list: four strings come from the server JSON, and one local
 * flag tracks the row's checkbox.
 */
package com.draledor.entity;

/**
 * 可打印的云卡交易记录（00030012 返回的 records），select 为界面勾选状态
 */
public class PrintRecord {
    private String time;
    private String cardno;
    private String money;
    private String tradeno;

    public String getTime() {
        return time;
    }

    public String getCardno() {
        return cardno;
    }

    public String getMoney() {
        return money;
    }

    public String getTradeno() {
        return tradeno;
    }

    /**
     * Starts false unless the JSON carries a select key, and the UI changes it through setSelect.
     */
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
