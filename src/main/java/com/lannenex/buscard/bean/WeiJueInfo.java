/*
 * Maps one xUtils table row: cardId is the primary key with autoGen false, so it has to be set
 * before saving, and each card id has at most one row.
 */
package com.lannenex.buscard.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 未决(写卡结果不明)交易：卡号 -> 当时写卡的指令及结果("$"分隔)
 */
@Table(name = "WeiJueInfo")
public class WeiJueInfo {
    @Column(name = "cardId", isId = true, autoGen = false)
    private String cardId;
    @Column(name = "weijueInfo")
    private String weijueInfo;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getWeijueInfo() {
        return weijueInfo;
    }

    public void setWeijueInfo(String weijueInfo) {
        this.weijueInfo = weijueInfo;
    }
}
