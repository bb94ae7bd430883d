/*
 * Two constants, each carrying an int code; valueOf(int) maps 1 and 3 back to a constant and
 * returns null for any other code.
 */
package com.prineno.tsm.fw.common.script;

public enum MAC_TYPE {
    ALG1(1),
    ALG3(3);

    private int value = 0;

    private MAC_TYPE(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static MAC_TYPE valueOf(int value) {
        switch (value) {
            case 1:
                return ALG1;
            case 3:
                return ALG3;
            default:
                return null;
        }
    }
}
