/*
 * A mutable holder for one script's source text, null until set.
 */
package com.prineno.tsm.fw.common.hsm;

/**
 * 加密脚本：Groovy 源码
 */
public class ScriptEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
