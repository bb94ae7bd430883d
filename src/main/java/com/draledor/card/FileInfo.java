/*
 * update returns a boolean result, and init returns the record as a string.
 */
package com.draledor.card;

/**
 * 卡片记录文件：用 UPDATE 数据更新，init 给出默认记录
 */
public interface FileInfo {

    boolean update(String data);

    String init();
}
