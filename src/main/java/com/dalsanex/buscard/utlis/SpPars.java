/*
 * Constant key strings for stored preferences and order state, such as orderId, payId and userID,
 * plus the status texts SUCCESS and REFUND.
 */
package com.dalsanex.buscard.utlis;

public class  SpPars {

    public final static String TRANSACTIONORDERID = "orderId";//交易单号

    public final static String PAYORDERID = "payId";

    /**
     * The stored key is userID with a capital D, so lookups must use this exact case.
     */
    public final static String USERID = "userID";

    public final static String ORDERISNOTOVER = "orderIsNotOver";

    public final static String ORDERISOVER = "orderIsOver";

    public final static String RECOGNITIONINFO = "recognitionInfo";

    public final static String CARDFLAG = "cardFlag";
    public final static String PUBLICINFO = "publicInfo";

    public final static String SUCCESS = "SUCCESS";

    public final static String REFUND = "REFUND";


}
