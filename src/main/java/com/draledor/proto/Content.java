/*
 * One flat message body serves every command: callers set only the fields a command needs, and
 * Gson's default skipping of nulls drops the rest from the JSON. Responses are parsed into the
 * same class and read through the getters, together with the card-data strings inherited from
 * Data. A null field therefore means it was never set or never returned.
 */
package com.draledor.proto;

import com.draledor.entity.City;
import com.draledor.entity.PrintRecord;
import com.draledor.hce.Data;
import com.google.gson.Gson;

import java.util.List;

/**
 * 功能说明: 报文数据（请求与响应共用，Gson 序列化后加密放入 data）。
 * 携带卡数据的响应另有 r1..r9（继承自 Data），整体存为本地 .hce 文件。
 * 未设置的字段为 null，不进入请求 JSON。
 */
public class Content extends Data {
    /**
     * Fields up to useridto are set for requests, and those from status on are read from
     * responses; credit and money work in both directions.
     */
    private String userid;
    private String model;
    /**
     * Boxed types keep "unset" distinct from 0 or false, so an unset credit, test, type or
     * phonetype is left out of the request instead of being sent as a default value.
     */
    private Integer credit;
    private Boolean test;
    private String release;
    private Integer type;
    private Integer phonetype;
    private String money;
    private String tradeno;
    private String actualamount;
    private String transacationfees;
    private String discountamount;
    private String cardno;
    private String imei;
    private String seq;
    private String random;
    private String termid;
    private String termseq;
    private String tradetime;
    private String mac1;
    private String info;
    private String tradetype;
    private String line1;
    private String line2;
    private String line3;
    private String idno;
    private String userName;
    private String useridfrom;
    private String useridto;
    private String status;
    private String creditmoney;
    private String init;
    private String tac;
    private String mac2;
    private String qrcode;
    /**
     * The name matches the JSON key exactly, because Gson maps by field name and nothing here
     * renames it.
     */
    private List<City> city_list;
    private List<PrintRecord> records;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Takes an int and autoboxes it, so once this is called the field cannot be cleared back to
     * null through this class.
     */
    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhonetype(int phonetype) {
        this.phonetype = phonetype;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public void setActualamount(String actualamount) {
        this.actualamount = actualamount;
    }

    public void setTransacationfees(String transacationfees) {
        this.transacationfees = transacationfees;
    }

    public void setDiscountamount(String discountamount) {
        this.discountamount = discountamount;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setTermid(String termid) {
        this.termid = termid;
    }

    public void setTermseq(String termseq) {
        this.termseq = termseq;
    }

    public void setTradetime(String tradetime) {
        this.tradetime = tradetime;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUseridfrom(String useridfrom) {
        this.useridfrom = useridfrom;
    }

    public void setUseridto(String useridto) {
        this.useridto = useridto;
    }

    /**
     * Unboxing a null Integer would throw NullPointerException, so a response without credit reads
     * as 0.
     */
    public int getCredit() {
        return credit == null ? 0 : credit;
    }

    public String getStatus() {
        return status;
    }

    public String getCreditmoney() {
        return creditmoney;
    }

    public String getInit() {
        return init;
    }

    public String getTac() {
        return tac;
    }

    public String getMac2() {
        return mac2;
    }

    public String getQrcode() {
        return qrcode;
    }

    public List<City> getCity_list() {
        return city_list;
    }

    public List<PrintRecord> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        // A fresh Gson also walks the inherited Data fields, so the text includes every r1..r9
        // value that is set, and nulls are omitted as they are in requests.
        return "Content" + new Gson().toJson(this);
    }
}
