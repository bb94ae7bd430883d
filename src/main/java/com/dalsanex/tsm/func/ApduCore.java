/*
 * Runs a script of command APDUs in order on card manager slot 0, checks each reply against its
 * expected-result pattern, and records the replies. The first null reply, failed check or
 * exception aborts the script and returns null. An optional listener receives percentage progress.
 */
package com.dalsanex.tsm.func;

import com.dalsanex.tsm.object.APDU;
import com.dalsanex.tsm.object.C_APDU;
import com.dalsanex.tsm.object.R_APDU;
import com.dalsanex.tsm.smartcard.SmartCardMgr;

import java.util.ArrayList;
import java.util.List;

public class ApduCore {

    private onCmdRun listener = null;

    public interface onCmdRun {
        /**
         * The first argument is a percentage, and the second is always 100 as called from this
         * class.
         */
        void runCallBack(int progress, int maxLen);
    }

    public void setListener(onCmdRun listener) {
        this.listener = listener;
    }

    public APDU apduCore_run_script(APDU mApdu) {
        int maxLen = 0, progress = 0;
        try {
            List<C_APDU> c_APDUs;
            c_APDUs = mApdu.getC_APDUs();
            List<R_APDU> r_APDUs = new ArrayList<R_APDU>();
            int size = c_APDUs.size();
            maxLen = size;
            for (int i = 0; i < size; i++) {
                String index = c_APDUs.get(i).getIndex();
                String ASSERT = c_APDUs.get(i).getASSERT();
                String apdu = c_APDUs.get(i).getText();

                String resp = SmartCardMgr.getInstance(0).sendAPDU(apdu);
                if (resp == null) {
                    return null;
                } else {
                    // A reply that fails APDU.compareAssert ends the script at once, and the
                    // replies gathered so far are discarded.
                    if (!APDU.compareAssert(ASSERT, resp)) {
                        return null;
                    }
                    R_APDU mR_APDU = new R_APDU();
                    mR_APDU.setIndex(index);
                    // Each result pairs the command with its reply, separated by "|", and keeps
                    // the command's index.
                    String item_ReadBinary = apdu + "|" + resp;
                    mR_APDU.setText(item_ReadBinary);
                    r_APDUs.add(mR_APDU);

                    //任务不少于8个时回调进度(百分比)
                    if (maxLen >= 8 && listener != null) {
                        // Progress is computed before counting the current command, so with 10
                        // commands it runs 0, 10 … 90 and never reports 100; scripts shorter than
                        // 8 commands report nothing.
                        progress = i * 100 / maxLen;
                        listener.runCallBack(progress, 100);
                    }
                }
            }
            // The same APDU object is returned, with its replies filled in, only when every
            // command succeeded.
            mApdu.setR_APDUs(r_APDUs);
            return mApdu;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
