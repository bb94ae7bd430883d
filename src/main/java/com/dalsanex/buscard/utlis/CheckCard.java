/*
 * Classifies a tapped card by which application select it answers with success, using the shared
 * NfcReader link.
 */
package com.dalsanex.buscard.utlis;

import android.nfc.Tag;

import com.orhanobut.logger.Logger;
import com.dalsanex.buscard.nfc.NfcReader;

public class CheckCard {
    /*
	 * 检测是那种卡
	 * 0:IC卡
     * 1:M1卡
	 * 2:联合卡
     * -1 :无法连接
	*/
    public int checkIc(Tag tag) {
        // Returns -1 when no ISO-DEP link can be made and 0 when the second command succeeds. It
        // returns 2 when the third command succeeds and 1 otherwise. The first command's reply is
        // only logged, and every path after connecting closes the link.
        int i = -1;
        NfcReader icInterface = NfcReader.getInstance();
        boolean bRet = icInterface.connect(tag);
        if (bRet == false) {
            Logger.t("CheckCard").e("cheakIc,can not connect card");
            return i;
        }
        /**
         * （1）发送命令 00A40000023F01
         */
        String ica = icInterface.send("00A40000023F01");
        Logger.t("CheckCard").i("第一步" + ica);
        /**
         * （2）发送命令 00A4040009A00000000386980701
         */
        String sRet = icInterface.send("00A4040009A00000000386980701");
        Logger.t("CheckCard").i("初始化" + sRet);
        // The last four hex characters are the status word, and 9000 means success. A reply like
        // "6F109000" gives 0, but a bare "9000" is only 4 characters long, so it fails the length
        // test and falls through.
        if (sRet.length() > 4) {
            String sRet1 = sRet.substring(sRet.length() - 4, sRet.length());
            Logger.t("CheckCard").i("sRet1" + sRet1);
            if (sRet1.equals("9000")) {
                icInterface.close();
                return 0;
            }

        }
        sRet = icInterface.send("00A4040008A000000632010105");
        Logger.t("CheckCard").i("初始化" + sRet);
        // Closing before the check releases the link whether the result is 2 or 1.
        icInterface.close();
        if (sRet.length() > 4) {
            String sRet1 = sRet.substring(sRet.length() - 4, sRet.length());
            Logger.t("CheckCard").i("sRet1" + sRet1);
            if (sRet1.equals("9000")) {
                return 2;
            }

        }

        return 1;
    }
	
}
