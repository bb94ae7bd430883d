package com.dalsanex.tongren.bean;

import org.xutils.db.annotation.Table;

/**
 * 建议箱消息（xUtils 表 SuggestMsg，推送 type "03"），字段与 NotifiMsg 相同
 */
@Table(name = "SuggestMsg")
public class SuggestMsg extends NotifiMsg {
}
