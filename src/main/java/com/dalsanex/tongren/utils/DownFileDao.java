package com.dalsanex.tongren.utils;

/**
 * 下载记录的存取。BankcardDownLoadActivity 只声明了这个字段，没有调用任何方法；
 * 续传位置由下载文件自身的长度得到（见 DownloadThread）
 */
public class DownFileDao {
}
