/*
 * Read-only result with getters only, so success is false and msg is null until filled.
 */
package com.lannenex.buscard.bean;

/**
 * 服务端通用结果：{success, msg}
 */
public class CardResult {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
