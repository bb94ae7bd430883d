/*
 * Describes one trade on a card and supports ordering and a fixed-width text form. compareTo
 * orders entries by the moment built from tradeDate and tradeTime. toString packs the sequence
 * number, amount, trade type, terminal number, date and time into one string. The terminal number
 * starts from PhoneUtil.getImei() when each instance is created, and the other fields start null
 * and are filled through setters. Both compareTo and toString need tradeDate and tradeTime set
 * first.
 */
package com.draledor.card;

import com.draledor.util.PhoneUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//圈存流水明细
public class TradeDetail implements Comparable {
    private String icseq;
    private String TAC;
    private String tradeNo;
    private String overdraftMoney;
    private String Money;
    private String tradeType;
    /**
     * Evaluated once for each new instance; setTermNo replaces it.
     */
    private String termNo = PhoneUtil.getImei();
    private String tradeDate;
    private String tradeTime;
    private String cloudcardId;
    private String cardType;
    private String mac;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCloudcardId() {
        return cloudcardId;
    }

    public void setCloudcardId(String cloudcardId) {
        this.cloudcardId = cloudcardId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIcseq() {
        return icseq;
    }

    public void setIcseq(String icseq) {
        this.icseq = icseq;
    }

    public String getTAC() {
        return TAC;
    }

    public void setTAC(String TAC) {
        this.TAC = TAC;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getOverdraftMoney() {
        return overdraftMoney;
    }

    public void setOverdraftMoney(String overdraftMoney) {
        this.overdraftMoney = overdraftMoney;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    @Override
    public int compareTo(Object another) {
        // Casts without a type check, so comparing with anything that is not a TradeDetail throws
        // ClassCastException.
        TradeDetail detail = (TradeDetail) another;

        // Dates must read yyyy-MM-dd and times HH:mm:ss; the result follows Date.compareTo, so
        // earlier trades sort first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        Date date1 = null;
        try {
            date = sdf.parse(this.tradeDate + " " + this.tradeTime);
            date1 = sdf.parse(detail.getTradeDate() + " " + detail.getTradeTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int i = date.compareTo(date1);
        return i;
    }

    @Override
    public String toString() {
        String temp = "";
        // A null sequence number is written as 0000.
        temp += icseq == null ? "0000" : icseq;
        temp += "000000";
        // Money must be a decimal integer string and is written as 8 uppercase hex digits: "1000"
        // becomes 000003E8. A null or non-numeric amount throws NumberFormatException.
        temp += String.format("%08X", Integer.parseInt(Money));
        temp += tradeType;
        String term = "000000000000" + termNo;
        // Prefixes twelve zeros and keeps the last 12 characters: 12345 gives 000000012345, and a
        // longer value keeps only its rightmost 12.
        temp += term.substring(term.length() - 12);
        // Removing the separators turns yyyy-MM-dd into 8 digits and HH:mm:ss into 6.
        temp += tradeDate.replaceAll("-", "");
        temp += tradeTime.replaceAll(":", "");
        return temp;
    }
}
