/*
 * Builds order numbers and digit strings from the current time and Java's random sources; neither
 * method keeps state between calls.
 */
package com.dalsanex.buscard.utlis;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 描述：随机生成订单号工具类
 * 使用方法：
 * String orderId18 = RandomUtil.getRandom18();// 生成18位随机订单号
 * String randomNumber = randomNumber(8);// 生成8位随机数
 */
public class RandomUtil {

    public static String getRandom18() throws IOException
    {
        // Math.random() lies in [0,1), so aRandom lies in [1,10) and pross1 runs from 1000 to
        // 9999. Four digits after the 14-character yyyyMMddHHmmss stamp make 18 characters, and
        // two calls in the same second repeat a value when their four digits match.
        double aRandom = Math.random() * 9 + 1;
        int pross1 = (int) (aRandom * 1000);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowDate = sdf.format(date);
        String tradeNo = nowDate + pross1;
        return tradeNo;
    }

    /**
     * 随机生成指定位数的随机整数
     *
     * @param size 需要生成的随机数位数
     * @return
     */
    public static String randomNumber(int size) {
        // Each position draws one of the ten digits uniformly, so leading zeros can occur and size
        // 0 gives an empty string; a negative size makes the StringBuilder constructor throw
        // NegativeArraySizeException.
        StringBuilder sBuilder = new StringBuilder(size);
        String str = "0123456789";
        for (int i = 0; i < size; i++) {
            sBuilder.append(str.charAt(new Random().nextInt(str.length())));
        }
        return sBuilder.toString();
    }

}
