// Stand-in for the Gprinter SDK (com.gprinter.command), not served by Maven Central.
package com.gprinter.command;

public class GpCom {

    /** Result of a print call; the service answers with the ordinal. */
    public enum ERROR_CODE {
        SUCCESS, FAILED, TIMEOUT, PORT_IS_NOT_OPEN
    }

    public static String getErrorText(ERROR_CODE code) {
        switch (code) {
            case SUCCESS:
                return "成功";
            case TIMEOUT:
                return "打印超时";
            case PORT_IS_NOT_OPEN:
                return "打印机未连接";
            default:
                return "打印失败";
        }
    }
}
