package com.prineno.common;

/**
 * Same helpers as com.draledor.util.StrUtil (hexString2Bytes, bytes2HexString).
 */
public class StrUtil extends com.draledor.util.StrUtil {
}
