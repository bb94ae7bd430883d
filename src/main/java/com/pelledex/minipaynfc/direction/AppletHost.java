package com.pelledex.minipaynfc.direction;

/**
 * A mini-pay host (UAT, PM or production), made by AppletHostFactory. Every method answers a
 * result string of NFCCardManagerUtil.getJsonResultString.
 */
public interface AppletHost {

    /** Start message of a trade from its JSON parameters. */
    String startTrade(String szParames);

    /** Answer to one host command (7E10, 7E40, ...) given as hex. */
    String tradeProcess(String szDownData);

    /** Package saved for a transfer, once the user has confirmed it. */
    String UserConfirm();

    /** PIN block entered by the user. */
    String setPin(String szPinData);

    /** MINIPAY_TERID or MINIPAY_USERID of the host. */
    String getHostInfo(String szParame);

    void setUserID(String userID);
}
