/*
 * Creates, on construction, a fixed thread pool sized at the processor count times a multiplier
 * and a server socket channel bound to a port, defaulting to port 8000 and multiplier 4. Binding
 * happens in the constructor, so a port already in use makes construction throw.
 */
package com.prineno.tsm.fw.common.socket;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EchoServer {
    protected ExecutorService       m_Executor;
    protected ServerSocketChannel   m_ServerChannel;

    protected int                   m_nPort         = 8000;
    protected int                   m_nPoolSize     = 4;

    public EchoServer() throws Exception{
        // Example: on 8 processors the default gives 8 × 4 = 32 threads.
        m_Executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * m_nPoolSize);
        m_ServerChannel = ServerSocketChannel.open();
        m_ServerChannel.socket().bind(new InetSocketAddress(m_nPort));
    }

    public EchoServer(int nPort, int nPoolSize) throws Exception{
        // The arguments are used directly, so m_nPort and m_nPoolSize keep their default values.
        m_Executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * nPoolSize);
        m_ServerChannel = ServerSocketChannel.open();
        m_ServerChannel.socket().bind(new InetSocketAddress(nPort));
    }

    public void Service(){
    }
}
