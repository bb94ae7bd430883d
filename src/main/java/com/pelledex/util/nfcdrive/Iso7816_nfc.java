/*
 * Builds ISO 7816-4 command APDUs as hex strings and sends them over one IsoDep, handling the
 * status-word retries itself. Every command helper goes through sendAPDU, which sets the answer
 * buffer that GetRes reads. GetRes must therefore be read after a command and before the next
 * command on the same Tag.
 */
package com.pelledex.util.nfcdrive;

import android.nfc.tech.IsoDep;

import com.pelledex.util.jwbaseutil.JWBaseUtil;

import java.util.Arrays;

/**
 * ISO 7816-4 commands over an NFC IsoDep card for the card applets.
 */
public class Iso7816_nfc {

    /**
     * One card. Each command returns the status word (0x9000 on success, -1 when the card could
     * not be reached); GetRes gives the data of the last answer as hex without the status word.
     * 61xx answers are completed with GET RESPONSE, 6Cxx answers are sent again with the length
     * the card asked for.
     */
    public static class Tag {
        private final IsoDep isoDep;
        /**
         * Overwritten by every sendAPDU; it stays empty after a command that fails.
         */
        private String mRes = "";

        public Tag(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        /**
         * Connects if not connected; false when the card is gone.
         */
        public boolean connect() {
            try {
                if (!isoDep.isConnected())
                    isoDep.connect();
                // The 5000 ms timeout is set on every call, whether or not the card was already
                // connected, and applies to each transceive that follows.
                isoDep.setTimeout(5000);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public void close() {
            try {
                isoDep.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** SELECT by name (AID): 00 A4 04 00 Lc name 00. */
        public int selectByName(byte[] name) {
            // A 14-byte AID gives Lc "0E"; the trailing Le of 00 asks for up to 256 bytes.
            return sendAPDU("00A40400" + String.format("%02X", name.length) + JWBaseUtil.byte2hex(name) + "00");
        }

        /** SELECT by file identifier: 00 A4 00 00 Lc fid. */
        public int selectByID(byte[] fid) {
            return sendAPDU("00A40000" + String.format("%02X", fid.length) + JWBaseUtil.byte2hex(fid));
        }

        /** READ BINARY of the whole file with short identifier sfi: 00 B0 (80|sfi) 00 00. */
        public int readBinary(byte sfi) {
            // sfi 0x15 gives P1 0x95 and "00B0950000": the top bit of P1 marks a short file
            // identifier, the offset is 0, and Le 00 asks for up to 256 bytes.
            return sendAPDU("00B0" + String.format("%02X", 0x80 | (sfi & 0x1F)) + "0000");
        }

        /** READ RECORD number record of the file with short identifier sfi: 00 B2 rec (sfi<<3|4) 00. */
        public int readRecord(byte sfi, int record) {
            // sfi 1 with record 1 gives P2 0x0C and "00B2010C00"; the low bits 100 select the
            // record by its number.
            return sendAPDU("00B2" + String.format("%02X", record & 0xFF)
                    + String.format("%02X", ((sfi & 0x1F) << 3) | 0x04) + "00");
        }

        /** VERIFY of a PIN given as its bytes: 00 20 00 00 Lc pin. */
        public int verify(byte[] pin) {
            return sendAPDU("00200000" + String.format("%02X", pin.length) + JWBaseUtil.byte2hex(pin));
        }

        /**
         * Sends one command given as hex and returns its status word.
         */
        public int sendAPDU(String apdu) {
            mRes = "";
            byte[] cmd = JWBaseUtil.hex2byte(apdu);
            // Bad hex or a command shorter than four bytes is refused without touching the card.
            if (cmd == null || cmd.length < 4)
                return -1;
            try {
                byte[] res = isoDep.transceive(cmd);
                if (res == null || res.length < 2)
                    return -1;
                int sw1 = res[res.length - 2] & 0xFF;
                if (sw1 == 0x6C) {
                    // Le is the last byte of the command; a command without Le gets one
                    boolean hasLe = cmd.length == 5 || (cmd.length > 5 && cmd.length != 5 + (cmd[4] & 0xFF));
                    byte[] again = hasLe ? cmd.clone() : Arrays.copyOf(cmd, cmd.length + 1);
                    // The card's 6Cxx gives the exact length: "00B0950000" answered with 6C20 is
                    // sent again as "00B0950020".
                    again[again.length - 1] = res[res.length - 1];
                    res = isoDep.transceive(again);
                    if (res == null || res.length < 2)
                        return -1;
                }
                // The buffer starts with the data before the status word of the first answer, or
                // of the resent one.
                StringBuilder data = new StringBuilder(JWBaseUtil.toHexString(res, 0, res.length - 2));
                while ((res[res.length - 2] & 0xFF) == 0x61) {
                    // GET RESPONSE uses the xx of 61xx as Le; each part's data is appended until
                    // the card answers with a status other than 61xx.
                    res = isoDep.transceive(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, res[res.length - 1]});
                    if (res == null || res.length < 2)
                        return -1;
                    data.append(JWBaseUtil.toHexString(res, 0, res.length - 2));
                }
                // Set only after every part has arrived, so a failure midway leaves GetRes empty.
                mRes = data.toString();
                // The last answer's two status bytes form the result: 90 00 gives 0x9000 (36864).
                return ((res[res.length - 2] & 0xFF) << 8) | (res[res.length - 1] & 0xFF);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Data of the last answer as upper-case hex, without the status word.
         */
        public String GetRes() {
            return mRes;
        }
    }
}
