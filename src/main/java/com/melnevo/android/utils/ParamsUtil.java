package com.melnevo.android.utils;

import com.melnevo.android.entity.Model;

import java.net.URLEncoder;

/**
 * Parameter strings of a Bestpay (翼支付) order: the order request, its MD5 sign and the
 * parameters handed to the Bestpay cashier.
 */
public class ParamsUtil {

	/** Form body of the order request, signed with the merchant key. */
	public static String buildOrderParams(Model m, String key, String serviceData) {
		String mac = "MERCHANTID=" + m.getMERCHANTID() + "&ORDERSEQ=" + m.getORDERSEQ()
				+ "&ORDERREQTRANSEQ=" + m.getORDERREQTRANSEQ() + "&ORDERREQTIME=" + m.getORDERTIME()
				+ "&KEY=" + key;
		return "MERCHANTID=" + m.getMERCHANTID() + "&SUBMERCHANTID=" + m.getSUBMERCHANTID()
				+ "&ORDERSEQ=" + m.getORDERSEQ() + "&ORDERREQTRANSEQ=" + m.getORDERREQTRANSEQ()
				+ "&ORDERREQTIME=" + m.getORDERTIME() + "&TRANSCODE=01&ORDERAMT=" + m.getORDERAMOUNT()
				+ "&PRODUCTID=" + m.getPRODUCTID() + "&PRODUCTDESC=" + encode(m.getPRODUCTDESC())
				+ "&CUSTOMERID=" + m.getCUSTOMERID() + "&ATTACH=" + encode(m.getATTACH())
				+ "&SERVICE=" + encode(serviceData) + "&MAC=" + Util.getMD5(mac).toUpperCase();
	}

	/** MD5 sign (upper-case hex) of the pay parameters with the merchant key. */
	public static String getSign(Model m, String key) {
		return Util.getMD5(signed(m) + "&KEY=" + key).toUpperCase();
	}

	/** The parameters for the Bestpay cashier, with SIGN. */
	public static String buildPayParams(Model m) {
		return signed(m) + "&MERCHANTPWD=" + m.getMERCHANTPWD() + "&PRODUCTDESC=" + m.getPRODUCTDESC()
				+ "&CURTYPE=" + m.getCURTYPE() + "&SWTICHACC=" + m.getSWTICHACC() + "&USERIP=" + m.getUSERIP()
				+ "&SUBJECT=" + m.getSUBJECT() + "&ATTACH=" + m.getATTACH() + "&DIVDETAILS=" + m.getDIVDETAILS()
				+ "&ACCOUNTID=" + m.getACCOUNTID() + "&ORDERVALIDITYTIME=" + m.getORDERVALIDITYTIME()
				+ "&SIGNTYPE=" + m.getSIGNTYPE() + "&SIGN=" + m.getSIGN();
	}

	private static String signed(Model m) {
		return "SERVICE=" + m.getSERVICE() + "&MERCHANTID=" + m.getMERCHANTID() + "&SUBMERCHANTID="
				+ m.getSUBMERCHANTID() + "&BACKMERCHANTURL=" + m.getBACKMERCHANTURL() + "&ORDERSEQ="
				+ m.getORDERSEQ() + "&ORDERREQTRANSEQ=" + m.getORDERREQTRANSEQ() + "&ORDERTIME="
				+ m.getORDERTIME() + "&ORDERAMOUNT=" + m.getORDERAMOUNT() + "&PRODUCTAMOUNT="
				+ m.getPRODUCTAMOUNT() + "&ATTACHAMOUNT=" + m.getATTACHAMOUNT() + "&BUSITYPE="
				+ m.getBUSITYPE() + "&PRODUCTID=" + m.getPRODUCTID() + "&CUSTOMERID=" + m.getCUSTOMERID()
				+ "&OTHERFLOW=" + m.getOTHERFLOW();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
