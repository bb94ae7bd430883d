/*
 * Holds the Message what codes that NetUtils sends to a Handler when a POST request succeeds or
 * fails.
 */
package com.dalsanex.tsm.util;

public class MsgIntent {


    public static final int POSTSUCCESS = 1024;
    public static final int POSTFAIL = 1025;

}
