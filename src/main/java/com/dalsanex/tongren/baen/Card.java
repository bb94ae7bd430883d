/*
 * Holds one bound bank card as four strings with plain getters and setters and no checks. Every
 * field starts null until set.
 */
package com.dalsanex.tongren.baen;

/**
 * 绑定的银行卡：code 卡号，name 银行名，pass 尾号显示串，type 卡类型（"0" 借记卡）
 */
public class Card {

    private String code;
    private String name;
    private String pass;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
