/*
 * Passes the fen amount to TransUtil.ToMoney and returns its text unchanged.
 */
package com.dalsanex.buscard.utlis;

import com.draledor.util.TransUtil;

/**
 * 金额：分 转 元（如 1234 -> "12.34"）
 */
public class Fen2Yuan {

    public static String ToMoney(int fen) {
        return TransUtil.ToMoney(fen);
    }
}
