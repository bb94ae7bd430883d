/*
 * Keeps recharge state in one lazily created, synchronized singleton that lives as long as the
 * process, so the values from one recharge remain until they are overwritten. busCity starts
 * empty, isFiveError starts at 0 and both flags start false.
 */
package com.dalsanex.buscard.utlis;

/**
 * 充值流程中的状态
 */
public class StepConfig {
    private static StepConfig instance;
    private String busCity = "";
    private int isFiveError;
    private boolean isSuccess;
    private boolean refundSearch;

    public static synchronized StepConfig getInstance() {
        if (instance == null) {
            instance = new StepConfig();
        }
        return instance;
    }

    public String getBusCity() {
        return busCity;
    }

    public void setBusCity(String busCity) {
        this.busCity = busCity;
    }

    public int getIsFiveError() {
        return isFiveError;
    }

    public void setIsFiveError(int isFiveError) {
        this.isFiveError = isFiveError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setRefundSearch(boolean refundSearch) {
        this.refundSearch = refundSearch;
    }
}
