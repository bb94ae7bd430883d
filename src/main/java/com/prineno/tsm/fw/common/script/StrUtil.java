package com.prineno.tsm.fw.common.script;

/**
 * Same helpers as com.prineno.tsm.fw.common.util.StrUtil (hexString2Bytes, bytes2HexString).
 */
public class StrUtil extends com.prineno.tsm.fw.common.util.StrUtil {
}
