package com.quarotor.pay.pulgin.dataUtil;

/**
 * Log and preference helpers of the card plugin. They are those of the app's
 * com.dalsanex.tongren.cpf.TerminalDataMgrTools (printLog, get/setPreference*), so both
 * TerminalDataMgr copies keep their values in the same preferences file.
 */
public class TerminalDataMgrTools extends com.dalsanex.tongren.cpf.TerminalDataMgrTools {
}
