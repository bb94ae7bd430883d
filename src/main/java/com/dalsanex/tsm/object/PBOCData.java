/*
 * Holds three strings behind plain getters and setters: an IC card number, a primary account
 * number and DCData. Nothing here parses or checks them.
 */
package com.dalsanex.tsm.object;

public class PBOCData {

    private String ICNumber;  //IC卡号
    private String PAN;      //主账号
    private String DCData;

    public String getICNumber() {
        return ICNumber;
    }

    public void setICNumber(String ICNumber) {
        this.ICNumber = ICNumber;
    }

    public String getPAN() {
        return PAN;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public String getDCData() {
        return DCData;
    }

    public void setDCData(String DCData) {
        this.DCData = DCData;
    }
}
