/*
 * App-wide settings: fixed strings for intent actions, result values, a version and a path, plus
 * public static fields that any class can change at runtime.
 */
package com.dalsanex.ecash.config;

/**
 * This class represents a config.
 */
public final class Configuration {
    /**
     * Not final, so code elsewhere can point it at another endpoint.
     */
    public static String URL = "http://203.0.113.122:7001/advert/getAdvert";

    // Intent ActionName
    public static final String RECHARGE = "recharge";
    public static final String RESEARCH = "research";
    //相册路径
    public static final String ALBUM_PATH = "/data/data/com.example.icoverairload/files/";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String VERSION_CONFIG = "2.0";

    // 首次进入标记位，初始为0
    public static int Activity_LoadMainActivity_Flag = 0;
    // 进入BaseActivity的时间，初始为"0"
    public static String Time_Enter_BaseActivity = "0";
    // 分辨率
    public static int Resolution = 720;
}
