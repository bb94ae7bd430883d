/*
 * Three constants carrying the int codes 0 to 2. valueOf(int) maps each code back to its constant
 * and returns null for any other code, while value() gives the reverse mapping.
 */
package com.prineno.tsm.fw.common.script;

public enum PADDING {
    NOPADDING(0),
    PADDING(1),
    ALLPADDING(2);

    private int value = 0;

    private PADDING(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static PADDING valueOf(int value) {
        switch (value) {
            case 0:
                return NOPADDING;
            case 1:
                return PADDING;
            case 2:
                return ALLPADDING;
            default:
                return null;
        }
    }
}
