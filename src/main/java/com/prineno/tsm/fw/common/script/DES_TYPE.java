/*
 * Lists the DES modes with fixed integer codes, so a mode can be stored as a number and turned
 * back into a mode.
 */
package com.prineno.tsm.fw.common.script;

public enum DES_TYPE
{
    DES_CBC(0),
    DES_ECB(1),
    DES2_CBC(2),
    DES2_ECB(3),
    DES2_ECB_Padding(4);

    private int value = 0;

    private DES_TYPE(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return this.value;
    }

    /**
     * Codes outside 0 to 4 return null rather than throwing, so callers must check the result.
     */
    public static DES_TYPE valueOf(int value)
    {
        DES_TYPE type = null;

        switch (value)
        {
            case 0:
                type = DES_CBC;
                break;
            case 1:
                type = DES_ECB;
                break;
            case 2:
                type = DES2_CBC;
                break;
            case 3:
                type = DES2_ECB;
                break;
            case 4:
                type = DES2_ECB_Padding;
                break;
            default:
                break;
        }
        
        return type;
    }
}
