/*
 * The immutable address of one hardware security module: host, port and a numeric type, fixed at
 * construction with no validation.
 */
package com.prineno.tsm.fw.common.hsm;

/**
 * 加密机地址：IP、端口和类型
 */
public class HsmEntity {
    private String ip;
    private int port;
    private int type;

    public HsmEntity(String ip, int port, int type) {
        this.ip = ip;
        this.port = port;
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }
}
