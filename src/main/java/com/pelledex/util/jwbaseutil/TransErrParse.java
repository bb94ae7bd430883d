/*
 * Translates card and host response codes into Chinese messages for display. Two static tables are
 * filled once in the static initializer. One is keyed by a card status byte. The other is keyed by
 * two-character host response codes such as "00" or "A0". getErrInfo looks up the byte table and
 * substitutes a generic failure text when the byte has no entry.
 */
package com.pelledex.util.jwbaseutil;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易异常信息表
 */
public class TransErrParse {

    /**
     * Keys are boxed Byte values, so each put casts its literal to byte. A key boxed as Integer
     * would never equal the Byte that getErrInfo looks up.
     */
    private static Map<Byte, String> mErrMap7E14 = new HashMap<Byte, String>();

    // 对应异常表
    private static Map<String, String> mErrUpopMap;

    static {

        // 根据卡片底层返回异常
        mErrMap7E14.put((byte) 0xbd, "圈存金额低于下限");
        mErrMap7E14.put((byte) 0xbb, "登陆终端号与交易的终端号不匹配");
        mErrMap7E14.put((byte) 0xbf, "此用户在该终端下绑定的IC卡超过数量限制");
        mErrMap7E14.put((byte) 0xc8, "改交易仅支持借记卡");
        mErrMap7E14.put((byte) 0xbc, "账户验证失败");
        mErrMap7E14.put((byte) 0x03, "交易失败");
        mErrMap7E14.put((byte) 0xd8, "可用余额不足");
        mErrMap7E14.put((byte) 0xda, "密码错误");

        // 交易异常
        mErrUpopMap = new HashMap<String, String>();
        // Keys are case-sensitive strings, and the letter codes are upper case, so "a0" would find
        // nothing while "A0" matches.
        mErrUpopMap.put("00", "交易成功");

        mErrUpopMap.put("01", "请持卡人与发卡银行联系");
        mErrUpopMap.put("03", "无效商户");
        mErrUpopMap.put("04", "此卡应被吞没（ATM）此卡为无效卡（POS）");
        mErrUpopMap.put("05", "持卡人认证失败");

        mErrUpopMap.put("10", "显示部分批准金额，提示操作员");
        mErrUpopMap.put("12", "无效交易");
        mErrUpopMap.put("13", "无效金额");
        mErrUpopMap.put("14", "无效卡号");
        mErrUpopMap.put("15", "此卡无对应发卡方");
        mErrUpopMap.put("16", "更新第三磁道");

        mErrUpopMap.put("21", "该卡未初始化或睡眠卡");
        mErrUpopMap.put("22", "操作有误，或超出交易允许天数");
        mErrUpopMap.put("25", "没有原始交易，请联系发卡方");
        mErrUpopMap.put("30", "请重试");

        mErrUpopMap.put("34", "作弊卡,吞卡");
        mErrUpopMap.put("38", "密码错误次数超限，请与发卡方联系");
        mErrUpopMap.put("40", "发卡方不支持的交易");
        mErrUpopMap.put("41", "此卡已挂失,吞卡（ATM） 挂失卡（POS）");
        mErrUpopMap.put("43", "此卡被没收，请与发卡方联系（ATM） 被窃卡（POS）");
        mErrUpopMap.put("51", "可用余额不足");
        mErrUpopMap.put("54", "该卡已过期");
        mErrUpopMap.put("55", "密码错");
        mErrUpopMap.put("57", "不允许此卡交易");
        mErrUpopMap.put("58", "发卡方不允许该卡在本终端进行此交易");
        mErrUpopMap.put("59", "卡片校验错");
        mErrUpopMap.put("61", "交易金额超限");
        mErrUpopMap.put("62", "受限制的卡");

        mErrUpopMap.put("64", "交易金额与原交易不匹配");
        mErrUpopMap.put("65", "超出取款次数限制");
        mErrUpopMap.put("68", "交易超时，请重试");
        mErrUpopMap.put("75", "密码错误次数超限");
        mErrUpopMap.put("90", "系统日切，请稍后重试");
        mErrUpopMap.put("91", "发卡方状态不正常，请稍后重试");
        mErrUpopMap.put("92", "发卡方线路异常，请稍后重试");
        mErrUpopMap.put("94", "拒绝，重复交易，请稍后重试");
        mErrUpopMap.put("96", "拒绝，交换中心异常，请稍后重试");
        mErrUpopMap.put("97", "终端号未登记");
        mErrUpopMap.put("98", "发卡方超时");
        mErrUpopMap.put("99", "PIN格式错，请重新签到");
        mErrUpopMap.put("A0", "MAC校验错，请重新签到");
        mErrUpopMap.put("A1", "转账货币不一致");
        mErrUpopMap.put("A2", "交易成功，请向资金转入行确认");
        mErrUpopMap.put("A3", "资金到账行账号不正确");
        // A4, A5 and A6 all map to the same message, so the text alone cannot tell these codes
        // apart.
        mErrUpopMap.put("A4", "交易成功，请向资金到账行确认");
        mErrUpopMap.put("A5", "交易成功，请向资金到账行确认");
        mErrUpopMap.put("A6", "交易成功，请向资金到账行确认");
        mErrUpopMap.put("A7", "安全处理失败");
        // 无欠费
        mErrUpopMap.put("B1", "此业务无欠费");
        mErrUpopMap.put("C1", "受理方状态非法");

    }

    /**
     * 根据卡片上的返回码到对应的表查询,得到错误的提示字符串
     *
     * @param sw2 异常码
     * @return 异常字符串返回
     */
    public static String getErrInfo(byte sw2) {
        // sw2 is autoboxed to Byte for the lookup. For example, (byte) 0xda yields "密码错误" and 0x03
        // yields "交易失败".
        String szError = mErrMap7E14.get(sw2);
        // A byte with no entry, such as 0x00, gets the fallback text, so this method never returns
        // null.
        if (null == szError) {
            szError = "交易异常";
        }
        return szError;
    }
}
