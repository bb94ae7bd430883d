package com.dalsanex.tsm.xmlUtil;

/**
 * Marker interface of the GZTSM message builders; the builders use no constant from it.
 */
public interface XmlConstants {
}
