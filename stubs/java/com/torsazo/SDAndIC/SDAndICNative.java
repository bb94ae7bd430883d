// Stand-in for the native PBOC terminal library that SDAndICLib binds through JNI (a vendor .so,
// not in the tree and not served). The same calls in Java: it runs the PBOC debit/credit flow over
// the APDU channel of quarotor SmartCardUtil (1 IC = NFC card, 0 SD, other SIM).
package com.torsazo.SDAndIC;

import com.quarotor.pay.pulgin.card.SmartCardTransMgr;
import com.quarotor.pay.pulgin.card.SmartCardUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers are byte arrays whose first byte is 0 on success. init selects the application (the
 * contactless directory's first AID, else the given one); begin keeps the terminal data;
 * continue runs GET PROCESSING OPTIONS, READ RECORD of the AFL and GENERATE AC (ARQC) and
 * answers {0, CID, length, field 55}; end_transaction keeps the reply code (8A), sends EXTERNAL
 * AUTHENTICATE with the issuer authentication data (91), GENERATE AC (TC) and the issuer script
 * commands (86 in 71/72), and answers {0, CID, length, field 55 with the script results DF31};
 * get_info answers {0, length, value} for 1 a tag of the
 * session, 2 the card number, 3 the card sequence number, 5 the e-cash balance (GET DATA 9F79);
 * get_log answers {0, count, the records of the log file}; direct sends one command and answers
 * {0, SW1, SW2, length, data}; SDinit answers 0 when the SD channel is there.
 */
final class SDAndICNative {
    private static final String PPSE = "325041592E5359532E4444463031";
    /** SFI of the transaction log; records of 45 bytes: date, time, amounts, country, currency, merchant, type, ATC. */
    private static final int LOG_SFI = 11;
    /** Field 55 tags when the caller gives no list. */
    private static final String[] FIELD55 = {"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02",
            "5F2A", "82", "9F1A", "9F03", "9F33", "9F35", "9F1E", "84", "9F09"};

    private static SmartCardTransMgr channel;
    private static Map<String, String> tags = new HashMap<String, String>();
    private static boolean selected;

    private SDAndICNative() {
    }

    static long Suma_SDinit() {
        return SmartCardUtil.getSDHandler() != null ? 0 : 1;
    }

    static byte[] pboc_app_init(byte flag, byte[] aid, boolean reset) {
        channel = channel(flag);
        tags = new HashMap<String, String>();
        selected = false;
        if (channel == null) {
            return new byte[]{1};
        }
        String[] r = send("00A40400" + lc(PPSE) + PPSE + "00");
        String name = r != null && r[1].equals("9000") ? parse(r[0]).get("4F") : null;
        if (name == null) {
            name = hex(aid, 0, aid.length);
        }
        r = send("00A40400" + lc(name) + name + "00");
        if (r == null || !r[1].equals("9000")) {
            return new byte[]{1};
        }
        tags.putAll(parse(r[0]));
        selected = true;
        return new byte[]{0};
    }

    static byte[] pboc_app_confirm() {
        return new byte[]{(byte) (selected ? 0 : 1)};
    }

    static byte[] pboc_app_begin_transaction(byte[] date, byte[] time, byte[] amount, byte[] currency,
                                             byte[] merchant, byte[] type) {
        String money = new String(amount);
        if (!selected || !money.matches("\\d{12}")) {
            return new byte[]{1};
        }
        byte[] random = new byte[4];
        new SecureRandom().nextBytes(random);
        tags.put("9F02", money);
        tags.put("9F03", "000000000000");
        tags.put("9A", new String(date));
        tags.put("9F21", new String(time));
        tags.put("9C", new String(type));
        tags.put("5F2A", currency.length == 4 ? new String(currency) : "0156");
        tags.put("9F1A", "0156");
        tags.put("95", "0000000000");
        tags.put("9F37", hex(random, 0, 4));
        tags.put("9F66", "44800000");
        tags.put("9F33", "E0E1C8");
        tags.put("9F35", "22");
        tags.put("9F1E", "3030303030303030");
        tags.put("9F09", "0020");
        return new byte[]{0};
    }

    static byte[] pboc_app_continue_transaction(byte[] template, long len) {
        String pdol = tags.get("9F38");
        String pdolData = pdol == null ? "" : dol(pdol);
        String gpo = "83" + lc(pdolData) + pdolData;
        String[] r = send("80A80000" + lc(gpo) + gpo + "00");
        if (r == null || !r[1].equals("9000")) {
            return new byte[]{1};
        }
        Map<String, String> answer = parse(r[0]);
        String format1 = answer.get("80");
        if (format1 != null && format1.length() >= 4) {
            answer.put("82", format1.substring(0, 4));
            answer.put("94", format1.substring(4));
        }
        tags.putAll(answer);
        String afl = tags.get("94");
        for (int i = 0; afl != null && i + 8 <= afl.length(); i += 8) {
            int sfi = Integer.parseInt(afl.substring(i, i + 2), 16) >> 3;
            int last = Integer.parseInt(afl.substring(i + 4, i + 6), 16);
            for (int rec = Integer.parseInt(afl.substring(i + 2, i + 4), 16); rec <= last; rec++) {
                r = send(String.format("00B2%02X%02X00", rec, (sfi << 3) | 4));
                if (r == null || !r[1].equals("9000")) {
                    return new byte[]{1};
                }
                tags.putAll(parse(r[0]));
            }
        }
        if (!generateAc("80", tags.get("8C"))) {
            return new byte[]{1};
        }
        return answer(template, len);
    }

    static byte[] pboc_app_end_transaction(long accept, byte[] reply, long len1, byte[] down55, long len2,
                                           byte[] template, long len3) {
        if (!selected) {
            return new byte[]{1};
        }
        List<String> scripts = new ArrayList<String>();
        Map<String, String> issuer = parse(hex(down55, 0, (int) len2), scripts);
        tags.put("8A", hex(reply, 0, (int) len1));
        String[] r;
        if (issuer.get("91") != null) {
            r = send("00820000" + lc(issuer.get("91")) + issuer.get("91"));
            if (r == null || !r[1].equals("9000")) {
                return new byte[]{1};
            }
        }
        if (!generateAc("40", tags.get("8D"))) {
            return new byte[]{1};
        }
        int result = 0x20;
        for (String command : scripts) {
            r = send(command);
            result = r != null && (r[1].equals("9000") || r[1].startsWith("61")) ? result : 0x10;
        }
        tags.put("DF31", String.format("%02X", result) + (issuer.get("9F18") == null ? "00000000" : issuer.get("9F18")));
        return answer(template, len3, "DF31");
    }

    /** GENERATE AC (P1 80 asks for an ARQC, 40 for a TC) with the data of the DOL; its answer joins the tags. */
    private static boolean generateAc(String p1, String cdol) {
        if (cdol == null) {
            return false;
        }
        String data = dol(cdol);
        String[] r = send("80AE" + p1 + "00" + lc(data) + data + "00");
        if (r == null || !r[1].equals("9000")) {
            return false;
        }
        Map<String, String> ac = parse(r[0]);
        String v = ac.get("80");
        if (v != null && v.length() >= 22) {
            ac.put("9F27", v.substring(0, 2));
            ac.put("9F36", v.substring(2, 6));
            ac.put("9F26", v.substring(6, 22));
            ac.put("9F10", v.substring(22));
        }
        if (ac.get("9F26") == null || ac.get("9F27") == null) {
            return false;
        }
        tags.putAll(ac);
        return true;
    }

    /** {0, CID, length, field 55} of the template's tags (FIELD55 when it names none), then the extra tags. */
    private static byte[] answer(byte[] template, long len, String... extra) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; template != null && i < template.length && i < len; ) {
            int start = i;
            i = tagEnd(template, i);
            list.add(hex(template, start, i - start));
        }
        if (list.isEmpty()) {
            list.addAll(Arrays.asList(FIELD55));
        }
        for (String tag : extra) {
            if (!list.contains(tag)) {
                list.add(tag);
            }
        }
        StringBuilder f55 = new StringBuilder();
        for (String tag : list) {
            String value = tags.get(tag);
            if (value != null && value.length() > 0) {
                f55.append(tag).append(lc(value)).append(value);
            }
        }
        byte[] field = bytes(f55.toString());
        byte[] out = new byte[4 + field.length];
        out[1] = (byte) Integer.parseInt(tags.get("9F27"), 16);
        out[2] = (byte) (field.length >> 8);
        out[3] = (byte) field.length;
        System.arraycopy(field, 0, out, 4, field.length);
        return out;
    }

    static byte[] pboc_app_get_info(long type, long id) {
        String value = null;
        if (type == 1) {
            value = tags.get(Long.toHexString(id).toUpperCase());
        } else if (type == 2) {
            value = tags.get("5A");
            if (value == null && tags.get("57") != null) {
                value = tags.get("57").split("D")[0];
                value = value.length() % 2 == 0 ? value : value + "F";
            }
        } else if (type == 3) {
            value = tags.get("5F34");
        } else if (type == 5) {
            String[] r = send("80CA9F7900");
            value = r != null && r[1].equals("9000") ? parse(r[0]).get("9F79") : null;
        }
        if (value == null) {
            return new byte[]{1};
        }
        byte[] b = bytes(value);
        byte[] out = new byte[3 + b.length];
        out[1] = (byte) (b.length >> 8);
        out[2] = (byte) b.length;
        System.arraycopy(b, 0, out, 3, b.length);
        return out;
    }

    /** READ RECORD of the log file from record 1 until the card has no more: {0, count, records}. */
    static byte[] pboc_app_get_log() {
        StringBuilder records = new StringBuilder();
        int count = 0;
        String[] r;
        while ((r = send(String.format("00B2%02X%02X00", count + 1, LOG_SFI << 3 | 4))) != null && r[1].equals("9000")) {
            records.append(r[0]);
            count++;
        }
        byte[] data = bytes(records.toString());
        byte[] out = new byte[2 + data.length];
        out[1] = (byte) count;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    static byte[] pboc_app_uninit() {
        tags = new HashMap<String, String>();
        selected = false;
        return new byte[]{0};
    }

    static byte[] direct_Command_To_Card(byte flag, byte[] cmd, long len) {
        SmartCardTransMgr mgr = channel(flag);
        byte[] res = mgr == null ? null : mgr.exchangeAPDU(Arrays.copyOf(cmd, (int) len));
        if (res == null || res.length < 2) {
            return new byte[]{1};
        }
        int n = res.length - 2;
        byte[] out = new byte[5 + n];
        out[1] = res[n];
        out[2] = res[n + 1];
        out[3] = (byte) (n >> 8);
        out[4] = (byte) n;
        System.arraycopy(res, 0, out, 5, n);
        return out;
    }

    private static SmartCardTransMgr channel(byte flag) {
        return flag == 1 ? SmartCardUtil.getICHandler() : flag == 0 ? SmartCardUtil.getSDHandler() : SmartCardUtil.getSIMHandler();
    }

    /** {data, SW} as hex, or null when the card could not be reached. */
    private static String[] send(String apdu) {
        String res = channel == null ? null : channel.exchangeAPDU(apdu);
        if (res == null || res.length() < 4) {
            return null;
        }
        res = res.toUpperCase();
        return new String[]{res.substring(0, res.length() - 4), res.substring(res.length() - 4)};
    }

    /** Data of a DOL from the session's tags: numbers padded on the left, others on the right. */
    private static String dol(String dol) {
        StringBuilder sb = new StringBuilder();
        byte[] b = bytes(dol);
        for (int i = 0; i < b.length; ) {
            int start = i;
            i = tagEnd(b, i);
            if (i >= b.length) {
                break;
            }
            String tag = hex(b, start, i - start);
            int len = 2 * (b[i++] & 0xFF);
            String v = tags.get(tag) == null ? "" : tags.get(tag);
            boolean number = Arrays.asList("9F02", "9F03", "9A", "9F21", "5F2A", "9F1A", "9C").contains(tag);
            if (v.length() > len) {
                v = number ? v.substring(v.length() - len) : v.substring(0, len);
            }
            while (v.length() < len) {
                v = number ? "0" + v : v + "0";
            }
            sb.append(v);
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String hex) {
        return parse(hex, new ArrayList<String>());
    }

    /**
     * Tag to value of BER-TLV data; the contents of constructed objects are listed too, and the
     * issuer script commands (86) are added to scripts in order.
     */
    private static Map<String, String> parse(String hex, List<String> scripts) {
        Map<String, String> map = new HashMap<String, String>();
        byte[] b = bytes(hex);
        for (int i = 0; i < b.length; ) {
            if (b[i] == 0 || b[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int start = i;
            boolean constructed = (b[i] & 0x20) != 0;
            i = tagEnd(b, i);
            if (i >= b.length) {
                break;
            }
            String tag = hex(b, start, i - start);
            int len = b[i++] & 0xFF;
            if (len == 0x81 && i < b.length) {
                len = b[i++] & 0xFF;
            }
            if (i + len > b.length) {
                break;
            }
            String value = hex(b, i, len);
            if (constructed) {
                map.putAll(parse(value, scripts));
            }
            if (tag.equals("86")) {
                scripts.add(value);
            }
            map.put(tag, value);
            i += len;
        }
        return map;
    }

    private static int tagEnd(byte[] b, int i) {
        if ((b[i++] & 0x1F) == 0x1F) {
            while (i < b.length && (b[i] & 0x80) != 0) {
                i++;
            }
            i++;
        }
        return i;
    }

    private static String lc(String hex) {
        return String.format("%02X", hex.length() / 2);
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
