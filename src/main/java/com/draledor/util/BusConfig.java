/*
 * Keeps one global, mutable print type that defaults to 0, the value of CLOUDBUSCARD.
 */
package com.draledor.util;

public class BusConfig {
 //存放公交项目的相关数据
    public static int PRINTTYPE = 0;
    public static final int CLOUDBUSCARD = 0;//普通充值
    public static final int BUSCARDRECHARGE = 1;//圈存
    //设置打印的类型
    public static void setPrintType(int printType){
        PRINTTYPE = printType;
    }
}
