/*
 * Builds order numbers from the current time to the millisecond plus a three-digit rolling
 * counter, then prefixes an IM number from ConfigMsg and fits the result to exactly 32 characters.
 */
package com.dalsanex.tongren.utils;

import com.dalsanex.tongren.config.ConfigMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类名称：生成订单号
 */
public class MakeOrderNum {
    private static Object lockObj = "lockerOrder" ;
    private static long orderNumCount = 0L ;
    private static int  maxPerMSECSize=1000 ;

    public static String makeOrderNum(String tname){

        String finOrderNum="" ;
        try {
            // Locking one shared object serializes callers, so the counter read and increment
            // cannot interleave.
            synchronized(lockObj){

                //将当前日期加入流水中，精度为毫秒
                String strDate = new SimpleDateFormat( "yyyyMMddHHmmssSSS").format(new Date());
                long nowLong = Long.parseLong(strDate);

                if(orderNumCount>maxPerMSECSize){
                    orderNumCount=0L ;
                }
                //订单号
                String str = ""+(maxPerMSECSize+orderNumCount);
                // Adding the counter to 1000 and dropping the first digit zero-pads it: count 7
                // gives 1007, then 007, appended to the 17-digit timestamp for 20 digits.
                finOrderNum = (nowLong+str.substring(1));
                orderNumCount++ ;

                finOrderNum =dealOrder(finOrderNum);
            }
        } catch(Exception e){
            e.printStackTrace();
            // Any exception yields an empty string rather than a partial number.
            finOrderNum = "";
        }

        return finOrderNum ;
    }

    /**号码不足32位时在前面补0，超过32位时截取前32位
     *
     * @param numb
     * @return
     */
    public static String dealOrder(String  numb){
        String im = ConfigMsg.getInstance().getImNumber();
        String orderNum ;
        if (im!=null){
            orderNum = im+numb;
        }else {
            orderNum = numb;
        }

        int length = orderNum.length();

        // With no IM number, a 20-digit input gets twelve leading zeros; anything over 32 keeps
        // only the first 32 characters.
        if (length>32){
            orderNum = orderNum.substring(0, 32);
        }else if (length<32){
            for (int i = 0; i <32-length ; i++) {
                orderNum = "0"+orderNum;
            }

        }

        return  orderNum;
    }
}
