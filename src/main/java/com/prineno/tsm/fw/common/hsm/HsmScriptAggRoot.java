/*
 * Mutable pairing of a key-calculation type with its script; the boxed type stays null until set.
 */
package com.prineno.tsm.fw.common.hsm;

/**
 * 密钥计算方式（类型）及其加密脚本
 */
public class HsmScriptAggRoot {
    private Integer type;
    private ScriptEntity script;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public ScriptEntity getScript() {
        return script;
    }

    public void setScript(ScriptEntity script) {
        this.script = script;
    }
}
