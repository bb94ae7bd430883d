/*
 * Holds the user id in one lazily created, synchronized singleton. userid is null until setUserid
 * is called, so readers must handle null.
 */
package com.dalsanex.buscard.utlis;

/**
 * 公交卡模块的运行时配置：当前登录用户
 */
public class Config {

    private static Config instance;

    private String userid;

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
