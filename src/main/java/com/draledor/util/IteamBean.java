package com.draledor.util;

/**
 * 交易列表的一项（TradeRecordActivity 的 ibList 只声明了此类型，未填充）。
 */
public class IteamBean {
}
