/*
 * Data holder for a card's id, station, amount, expCard, type and type number. Every value is a
 * string with a plain getter and setter, and nothing is checked or converted.
 */
package com.dalsanex.buscard.entity;

public class Card {
    public String getCardType() {
        return cardType;
    }

    public String getCardTypeNum() {
        return cardTypeNum;
    }

    public void setCardTypeNum(String cardTypeNum) {
        this.cardTypeNum = cardTypeNum;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExpCard() {
        return expCard;
    }

    public void setExpCard(String expCard) {
        this.expCard = expCard;
    }

    public String getCardId() {
        return CardId;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public String getStation() {
        return Station;
    }

    public void setStation(String station) {
        Station = station;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    /**
     * Every field starts as an empty string, so a getter returns null only if null was passed to
     * its setter.
     */
    private String CardId = "";
    private String Station = "";
    private String Amount = "";
    private String expCard = "";
    private String cardType = "";
    private String cardTypeNum = "";
}
