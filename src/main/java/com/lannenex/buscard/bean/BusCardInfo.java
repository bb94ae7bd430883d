/*
 * Bus card recharge record mapped to a database table through xUtils table and column annotations,
 * so the ORM can save and load it. Beyond getters and setters it has no logic. Every column name
 * matches its field name.
 */
package com.lannenex.buscard.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table( name = "BusCardInfo")
public class BusCardInfo {

    /**
     * Marked as the id column with autoGen, so the ORM manages this key rather than callers.
     */
    @Column(name = "cardId",isId = true,autoGen = true)
    private String cardId; //相当于表中的主键
    @Column(name = "cardSeq")
    private String cardSeq;
    /**
     * The boolean column's accessors are isWriteCard and setWriteCard, so their names drop the
     * field's "is" prefix.
     */
    @Column(name = "isWriteCard")
    private boolean isWriteCard;
    /**
     * The column name keeps the spelling handlindAmount. Renaming the field or the name attribute
     * changes the stored column, and rows already saved would no longer map to it.
     */
    @Column(name = "handlindAmount")
    private String handlindAmount;
    @Column(name = "discountAmount")
    private String discountAmount;
    @Column(name = "cardKind")
    private String cardKind;
    /**
     * Amounts are plain strings, so nothing here checks their format or does arithmetic; callers
     * decide the unit and format.
     */
    @Column(name = "transAmount")
    private String transAmount;
    /**
     * ICCardManage writes preference keys with these same names: recognitionInfo on a validated
     * read, and publicInfo holding the raw card-info response.
     */
    @Column(name = "recognitionInfo")
    private String recognitionInfo;
    @Column(name = "publicInfo")
    private String publicInfo;
    /**
     * Named like the cardTypeNum preference, which getCardParams fills from chars 56–60 of the
     * card-info response.
     */
    @Column(name = "cardTypeNum")
    private String cardTypeNum;
    @Column(name = "payId")
    private String payId;
    @Column(name = "orderId")
    private String orderId;
    @Column(name = "posId")
    private String posId;


    public String getCardSeq() {
        return cardSeq;
    }

    public void setCardSeq(String cardSeq) {
        this.cardSeq = cardSeq;
    }

    public String getCardId() {
        return cardId;
    }
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    public boolean isWriteCard() {
        return isWriteCard;
    }
    /**
     * The setter's parameter is writeCard but it assigns the isWriteCard field.
     */
    public void setWriteCard(boolean writeCard) {
        isWriteCard = writeCard;
    }
    public String getDiscountAmount() {
        return discountAmount;
    }
    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }
    public String getHandlindAmount() {
        return handlindAmount;
    }
    public void setHandlindAmount(String handlindAmount) {
        this.handlindAmount = handlindAmount;
    }
    public String getCardKind() {
        return cardKind;
    }
    public void setCardKind(String cardKind) {
        this.cardKind = cardKind;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getRecognitionInfo() {
        return recognitionInfo;
    }

    public void setRecognitionInfo(String recognitionInfo) {
        this.recognitionInfo = recognitionInfo;
    }

    public String getPublicInfo() {
        return publicInfo;
    }

    public void setPublicInfo(String publicInfo) {
        this.publicInfo = publicInfo;
    }

    public String getCardTypeNum() {
        return cardTypeNum;
    }

    public void setCardTypeNum(String cardTypeNum) {
        this.cardTypeNum = cardTypeNum;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }
}
