/*
 * Resolves a bank name from a card number's leading digits through BankCardInfo, then looks up
 * that bank's service phone. Both getCardType overloads store their result in the static bankCode,
 * and getBankPhone reads that field, so it reports the phone for whichever card was resolved last.
 */
package com.dalsanex.ecash.utils;

import com.dalsanex.ecash.pboc.AcquiringData;
import com.dalsanex.ecash.pboc.BankCardInfo;

/**
 * 
 * 获取银行卡卡类型，银行的客服电话等
 */
public class CardUtils {
	/**
	 * Last resolved bank name, written by both getCardType overloads and read by getBankPhone; it
	 * stays null until a lookup runs.
	 */
	private static String bankCode;
	private static String phoneNumber;
	/**
	 * 
	 * @return 银行名称
	 */
	public static String getCardType() {
		// For the placeholder number "123456" no lookup is done, and the previous bankCode is
		// returned unchanged.
		if (AcquiringData.BANKCARD_NUMBER_STRING.equals("123456")
				|| AcquiringData.BANKCARD_NUMBER_STRING.equals(null)) {
		} else {
			// Prefixes are tried at lengths 6, 5, 4, 3 and then 8, and a result of "1" counts as
			// no match; a number shorter than six characters makes this substring throw, and one
			// shorter than eight throws if the first four prefixes all miss.
			String bankcode = AcquiringData.BANKCARD_NUMBER_STRING.substring(0, 6);
			bankCode = BankCardInfo.getBankNameString(bankcode);

			if (bankCode.equals("1")) {
				bankCode = BankCardInfo
						.getBankNameString(AcquiringData.BANKCARD_NUMBER_STRING
								.substring(0, 5));
				if (bankCode.equals("1")) {
					bankCode = BankCardInfo
							.getBankNameString(AcquiringData.BANKCARD_NUMBER_STRING
									.substring(0, 4));
					if (bankCode.equals("1")) {
						bankCode = BankCardInfo
								.getBankNameString(AcquiringData.BANKCARD_NUMBER_STRING
										.substring(0, 3));
						if (bankCode.equals("1")) {
							bankCode = BankCardInfo
									.getBankNameString(AcquiringData.BANKCARD_NUMBER_STRING
											.substring(0, 8));
							if (bankCode.equals("1")) {
								bankCode = "未知银行";
							}
						}

					}

				}
			}

		}
		return bankCode;

	}

	
	
	/**
	 * Same lookup as the no-argument version but on the given number, as DealRechage passes it; it
	 * also overwrites the shared bankCode.
	 */
	public static String getCardType(String carNumber) {
		if (carNumber.equals("123456")
				|| carNumber.equals(null)) {
		} else {
			String bankcode = carNumber.substring(0, 6);
			bankCode = BankCardInfo.getBankNameString(bankcode);

			if (bankCode.equals("1")) {
				bankCode = BankCardInfo
						.getBankNameString(carNumber
								.substring(0, 5));
				if (bankCode.equals("1")) {
					bankCode = BankCardInfo
							.getBankNameString(carNumber
									.substring(0, 4));
					if (bankCode.equals("1")) {
						bankCode = BankCardInfo
								.getBankNameString(carNumber
										.substring(0, 3));
						if (bankCode.equals("1")) {
							bankCode = BankCardInfo
									.getBankNameString(carNumber
											.substring(0, 8));
							if (bankCode.equals("1")) {
								bankCode = "未知银行";
							}
						}

					}

				}
			}

		}
		return bankCode;

	}
	

	/**
	 * 
	 * @return 银行客服电话
	 */
	public static String getBankPhone() {
		// Uses bankCode as left by the latest getCardType call; a lookup result of "1" becomes the
		// fixed unknown text.
		String phone_number = BankCardInfo.getCustomer_Service_PhoneeString(bankCode);
		if(phone_number.equals("1")){
			phoneNumber ="未知";
		}else{
			
			phoneNumber=phone_number;
		}
		return phoneNumber;

	}

}
