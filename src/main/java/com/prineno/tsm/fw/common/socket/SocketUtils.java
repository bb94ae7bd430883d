/*
 * A quiet channel close: null does nothing, and a failure on close is printed, not thrown, so it
 * suits cleanup paths.
 */
package com.prineno.tsm.fw.common.socket;

import java.nio.channels.SocketChannel;

public class SocketUtils {

    /**
     * 关闭通道，null 或关闭时出错都忽略
     */
    public static void close(SocketChannel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
