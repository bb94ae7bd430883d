/*
 * Pairs a public title string with a public integer length.
 */
package com.pelledex.util.applet.pboc;

public class LogTitle {

    public String m_szTitle;
    public int m_nLen;

    public LogTitle(String szTitle, int nLen) {
        m_szTitle = szTitle;
        m_nLen = nLen;
    }
}
