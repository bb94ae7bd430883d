/*
 * Builds an 18-digit id from the current local time to the second plus a 4-digit random suffix.
 */
package com.dalsanex.buscard.utlis;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成18随机的PayId
 * 年月日时分秒加4位随机数
 */
public class Random {

    /**
     * 生成18位随机数
     */
    public static String getRandom18() throws IOException {
        // Math.random is in [0,1), so i runs from 1000 to 9999 and always has four digits; for
        // example, 0.5 gives 5500. The 14-digit timestamp plus these 4 digits makes 18.
        int i = (int) (Math.random() * 9000 + 1000);
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDate = formatter.format(currentTime);//格式化当前时间输出
        currentDate = currentDate.concat(String.valueOf(i));
        return currentDate;
    }
}
