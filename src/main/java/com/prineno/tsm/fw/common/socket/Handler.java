/*
 * Runnable that runs Execute on one socket channel and then closes the channel through
 * SocketUtils; Execute does nothing here and is meant to be overridden.
 */
package com.prineno.tsm.fw.common.socket;

import java.nio.channels.SocketChannel;

public class Handler implements Runnable {
    protected SocketChannel     m_Channel   = null;

    public Handler(SocketChannel channel){
        this.m_Channel = channel;
    }

    public void run(){
        Execute(this.m_Channel);
        SocketUtils.close(this.m_Channel);
    }

    protected void Execute(SocketChannel channel){

    }

}
