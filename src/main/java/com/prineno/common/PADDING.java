/*
 * Maps the padding modes NOPADDING, PADDING and ALLPADDING to the ints 0, 1 and 2, and maps those
 * ints back to the modes.
 */
package com.prineno.common;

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

    /**
     * 取得定制常量的方法
     *
     * @param value
     * @return
     */
    public static PADDING valueOf(int value) {
        // This int overload sits beside the generated valueOf(String). The values 0 to 2 return
        // the matching constant, and any other value, such as 3 or -1, returns null.
        PADDING status;
        switch (value) {
            case 0:
                status = NOPADDING;
                break;
            case 1:
                status = PADDING;
                break;
            case 2:
                status = ALLPADDING;
                break;
            default:
                status = null;
        }

        return status;
    }
}
