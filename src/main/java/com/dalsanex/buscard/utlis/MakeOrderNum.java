/*
 * Forwards tname to the shared order-number generator and returns its result unchanged.
 */
package com.dalsanex.buscard.utlis;

/**
 * 生成 32 位订单号（与应用壳 com.dalsanex.tongren.utils.MakeOrderNum 相同）
 */
public class MakeOrderNum {

    public static String makeOrderNum(String tname) {
        return com.dalsanex.tongren.utils.MakeOrderNum.makeOrderNum(tname);
    }
}
