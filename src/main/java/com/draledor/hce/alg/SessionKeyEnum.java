/*
 * Names three session-key kinds as bare constants, with no fields or behavior.
 */
package com.draledor.hce.alg;

/**
 * 会话密钥类型：数据加密、过程密钥加密、金额加密
 */
public enum SessionKeyEnum {
    SESSION_DATA_KEY_E,
    SESSION_KEY_KEY_E,
    SESSION_MENOY_KEY_E
}
