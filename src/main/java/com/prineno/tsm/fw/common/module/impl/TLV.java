/*
 * Holds one tag-length-value item whose value is a hex string, plus a caller-defined flag. The
 * length is either given explicitly or, in the second constructor, derived from the value.
 */
package com.prineno.tsm.fw.common.module.impl;

import com.prineno.tsm.fw.common.util.TransUtil;

public class TLV {
    protected String tag = "";
    protected String value = "";
    protected Integer len;
    protected Integer flag;

    public TLV(Integer nLen, String t, String v) {
        this.tag = t;
        this.value = v;
        this.len = nLen;
        this.flag = 0;
    }

    public TLV(String t, String v, Integer nFlag) {
        this.tag = t;
        this.value = v;
        this.flag = nFlag;
        // Two hex characters make one byte, so a 12-character value gives len 6.
        this.len = v.length() / 2;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getLen() {
        return len;
    }

    /**
     * Lengths of 128 and up get an 81 prefix, the BER-TLV marker for one following length byte;
     * smaller lengths are written alone.
     */
    public String getHexLen() {
        if (len >= 128)
        {
            return "81" + TransUtil.ToHexString(len);
        }
        else
        {
            return TransUtil.ToHexString(len);
        }
    }

    public void setLen(Integer len) {
        this.len = len;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
}
