/*
 * Endpoint constants for the card service, each built by appending a request path to baseUrl. The
 * refund endpoints use a separate HTTPS host. baseUrl1 holds the same value as baseUrl. Constants
 * ending in '?' are ready to have a query string appended directly.
 */
package com.dalsanex.buscard.utlis;

public class GlobalParameter {


    public static final String baseUrl = "http://www.buscard.example:65090/";
    public static final String baseUrl1 = "http://www.buscard.example:65090/";



	/**
	 * These are compile-time constant expressions, so Java copies their values into every class
	 * that uses them. Changing baseUrl only takes effect after recompiling those callers.
	 */
	public static final String defalutUrl  = baseUrl+"paymentBusCard/business/BC/busCardInfo/confirmUnusual.do?";
    public static final String refundUrl  = "https://test.buscard.example:13578/sdkservice/WebService/refundForPay";
    public static final String refund  = "https://test.buscard.example:13578/sdkservice/WebService/refund";
    public static final String appRefundUrl  = "https://test.buscard.example:13578/sdkservice/WebService/appRefund";

	public static final String isRefund = baseUrl+"paymentBusCard/business/BC/busCardInfo/validateTransState.do";


	public static final String oneUrl = baseUrl+"paymentBusCard/business/BC/busCardInfo/validateCard.do";
	public static final String twoUrl = baseUrl+"paymentBusCard/business/BC/busCardInfo/creditLoad.do?";
	public static final String successUrl = baseUrl+"paymentBusCard/business/BC/busCardInfo/confirmRecharge.do?";
    public static final String TransInfoFor = baseUrl+"paymentBusCard/business/BC/busCardInfo/queryTransInfoForApp.do";
    public static final String printNotify = baseUrl+"paymentBusCard/business/BC/busCardInfo/updatePrintState.do";
    /**
     * testurl uses the same path as printNotify.
     */
    public static final String testurl = baseUrl+"paymentBusCard/business/BC/busCardInfo/updatePrintState.do";
    //获取充值优惠金额接口
    public static final  String rechargeActivity = baseUrl+"paymentForCity/business/BC/account/getdiscountForPay.do?";

    //都匀一卡通  一接口
    public static final  String duYunoneUrl = baseUrl + "duyunBusCard/business/BC/busCardInfo/validateCard.do";
    //都匀一卡通  二接口
    public static final  String duYuntwoUrl = baseUrl + "duyunBusCard/business/BC/busCardInfo/creditLoad.do";
    //都匀一卡通  三接口
    public static final  String duYunsuccessUrl = baseUrl + "duyunBusCard/business/BC/busCardInfo/confirmRecharge.do?";
    //都匀一卡通  获取充值优惠金额接口
    public static final  String duYunrechargeUrl= baseUrl  +"duyunBusCard/business/BC/account/getdiscountForPay.do?";
}
