/*
 * A mutable pair of an application identifier and its stored response text, both null until set
 * and never checked for format.
 */
package com.quarotor.pay.pulgin.dataElement;

/**
 * An AID and the SELECT answer kept for it by SmartCardSim.
 */
public class ElementAidResponse {
    private String aid;
    private String response;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
