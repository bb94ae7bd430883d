/*
 * Holds one shared key string that other code looks up through this class.
 */
package com.dalsanex.buscard.configPara;

public class ParaMsg {

    public static String ISCHARGEOVER="isChargeOver";
}
