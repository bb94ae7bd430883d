package com.pelledex.util.applet.pboc;

import com.pelledex.util.jwbaseutil.JWBaseUtil;
import com.pelledex.util.nfccardmanager.NFCCardManagerUtil;
import com.pelledex.util.nfcdrive.Iso7816_nfc;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * PBOC debit/credit application (subclasses give the AID in m_szAID), run over NFC as the full
 * contactless debit/credit flow the mini-pay host needs:
 * <ul>
 * <li>off-line data: e-cash balance (GET DATA 9F79) and limit (9F77), card number (SELECT,
 * GET PROCESSING OPTIONS, READ RECORD of the AFL);</li>
 * <li>online start: SELECT, GPO, READ RECORD, GENERATE AC asking for an ARQC; the map holds the
 * terminal data and the card answers the host package is built from (95, 9F37, 82, 9F36, 9F27,
 * 9F26, 9F10, 84, 9C, 5F2A, 9A, 9F02, 9F1A, 9F03, 9F33, 5A, 5F34, 57);</li>
 * <li>host answer: issuer scripts 71, EXTERNAL AUTHENTICATE with 91 when the card wants it,
 * second GENERATE AC (TC if the host approved with 8A "00", else AAC), issuer scripts 72; the
 * map gets the new 9F27/9F36/9F26/9F10, 8A and the script result DF31.</li>
 * </ul>
 * The host answer must come on the same card session as the start: nothing between the two
 * may reselect the application.
 */
public abstract class PBOCApplet {

    protected String m_szAID;
    protected final int SWOK = 0x9000;

    /** Terminal Transaction Qualifiers: full contactless PBOC, online PIN, online cryptogram. */
    private static final String TTQ = "44800000";

    /** Tags whose values are numbers: a DOL pads or cuts them on the left. */
    private static final List<String> NUMERIC_TAGS = Arrays.asList(
            "9F02", "9F03", "9A", "9F21", "5F2A", "9F1A", "9C", "9F41");

    /** Tags read from the card in the current session (FCI, GPO answer, AFL records). */
    private HashMap<String, String> m_mapCard;
    /** Terminal data of the running online trade, for the second GENERATE AC. */
    private HashMap<String, String> m_mapTerminal;
    /** Map of the running online trade, null when none is running. */
    private HashMap<String, String> m_mapTrade;
    private String m_szPan;

    public void initCache() {
        m_mapCard = null;
        m_mapTerminal = null;
        m_mapTrade = null;
        m_szPan = null;
    }

    /**
     * nTradeType 1: e-cash balance in fen; 2: card number; 9: e-cash balance limit in fen.
     */
    public String getCardOffLineInfo(Iso7816_nfc.Tag nfcTag, int nTradeType) {
        switch (nTradeType) {
            case 1:
                return getECAmount(nfcTag, "9F79");
            case 2:
                return getPan(nfcTag);
            case 9:
                return getECAmount(nfcTag, "9F77");
            default:
                return "ERR_PARAMESTYPE";
        }
    }

    /**
     * szParames: "type&amp;TLV", type 1 load, 2 purchase, 3 balance of the account, 4 transfer;
     * the TLV gives 9F02, 9A, 9F21 and 9F4E.
     */
    public HashMap<String, String> getMapForOnlineStartTrade(Iso7816_nfc.Tag nfcTag, String szParames) {
        m_mapTrade = null;
        String[] parts = szParames == null ? new String[0] : szParames.split("&");
        String type9C = parts.length < 2 ? null : transType(parts[0]);
        if (type9C == null)
            return NFCCardManagerUtil.getHashMapError("ERR_PARAMESVALUE");

        HashMap<String, String> terminal = terminalData(type9C);
        terminal.putAll(parseTlv(parts[1]));

        String ret = readCardData(nfcTag, terminal);
        if (!"STR_OK".equals(ret))
            return NFCCardManagerUtil.getHashMapError(ret);

        String cdol1 = m_mapCard.get("8C");
        if (cdol1 == null || m_mapCard.get("8D") == null)
            return NFCCardManagerUtil.getHashMapError("ERR_CDOLGET");
        String data = buildDol(cdol1, terminal);
        if (nfcTag.sendAPDU("80AE8000" + lc(data) + data + "00") != SWOK)
            return NFCCardManagerUtil.getHashMapError("ERR_GENERATEAC1");
        HashMap<String, String> ac = parseGenerateAc(nfcTag.GetRes());
        if (ac == null)
            return NFCCardManagerUtil.getHashMapError("ERR_GENERATEAC1RESPONSE");

        HashMap<String, String> map = new HashMap<String, String>(terminal);
        map.put("82", m_mapCard.get("82"));
        map.put("84", m_mapCard.get("84") != null ? m_mapCard.get("84") : m_szAID);
        String pan = m_mapCard.get("5A");
        if (pan == null && m_mapCard.get("57") != null) {
            pan = panOfTrack2(m_mapCard.get("57"));
            if (pan.length() % 2 != 0)
                pan += "F";
        }
        if (pan != null)
            map.put("5A", pan);
        if (m_mapCard.get("5F34") != null)
            map.put("5F34", m_mapCard.get("5F34"));
        if (m_mapCard.get("57") != null)
            map.put("57", m_mapCard.get("57"));
        map.putAll(ac);
        map.put("ResultCode", "STR_OK");

        m_mapTerminal = terminal;
        m_mapTrade = map;
        return new HashMap<String, String>(map);
    }

    /**
     * sLoadInfo: the host TLV (8A answer code, 91 issuer authentication data, 71/72 scripts).
     */
    public HashMap<String, String> getMapForHostTradeResponse(Iso7816_nfc.Tag nfcTag, String sLoadInfo) {
        if (m_mapTrade == null || m_mapCard == null)
            return NFCCardManagerUtil.getHashMapError("ERR_PARAMESVALUE");

        HashMap<String, String> host = new HashMap<String, String>();
        List<String> scripts71 = new ArrayList<String>();
        List<String> scripts72 = new ArrayList<String>();
        for (String[] tlv : tlvList(sLoadInfo)) {
            if (tlv[0].equals("71"))
                scripts71.add(tlv[1]);
            else if (tlv[0].equals("72"))
                scripts72.add(tlv[1]);
            else
                host.put(tlv[0], tlv[1]);
        }

        String df31 = null;
        for (String script : scripts71)
            df31 = runScript(nfcTag, script, df31);

        String arc = host.get("8A") != null ? host.get("8A") : "";
        String issuerAuth = host.get("91");
        String cdol2 = m_mapCard.get("8D");
        if (cdol2 == null)
            return NFCCardManagerUtil.getHashMapError("ERR_CDOLGET");

        // The card asks for issuer authentication by EXTERNAL AUTHENTICATE (AIP byte 1, bit 3)
        // unless its CDOL2 takes the data itself.
        String aip = m_mapCard.get("82");
        boolean cardAuthenticates = aip != null && aip.length() >= 2
                && (Integer.parseInt(aip.substring(0, 2), 16) & 0x04) != 0;
        if (issuerAuth != null && cardAuthenticates && !dolHasTag(cdol2, "91")) {
            if (nfcTag.sendAPDU("00820000" + lc(issuerAuth) + issuerAuth) != SWOK)
                return NFCCardManagerUtil.getHashMapError("ERR_PBOCEXAUTH");
        }

        HashMap<String, String> terminal = new HashMap<String, String>(m_mapTerminal);
        terminal.put("8A", arc);
        if (issuerAuth != null)
            terminal.put("91", issuerAuth);
        String data = buildDol(cdol2, terminal);
        String p1 = "3030".equals(arc) ? "40" : "00";
        if (nfcTag.sendAPDU("80AE" + p1 + "00" + lc(data) + data + "00") != SWOK)
            return NFCCardManagerUtil.getHashMapError("ERR_GENERATEAC2");
        HashMap<String, String> ac = parseGenerateAc(nfcTag.GetRes());
        if (ac == null)
            return NFCCardManagerUtil.getHashMapError("ERR_GENERATEAC2");

        for (String script : scripts72)
            df31 = runScript(nfcTag, script, df31);

        HashMap<String, String> map = new HashMap<String, String>(m_mapTrade);
        map.putAll(ac);
        map.put("8A", arc);
        if (df31 != null)
            map.put("DF31", df31);
        m_mapTrade = null;
        return map;
    }

    /**
     * 9C transaction type for the mini-pay trade type.
     */
    private static String transType(String type) {
        if (type.equals("1"))
            return "60"; // load of the e-cash from the card's account
        if (type.equals("2"))
            return "00"; // purchase
        if (type.equals("3"))
            return "31"; // balance inquiry
        if (type.equals("4"))
            return "40"; // transfer
        return null;
    }

    private static HashMap<String, String> terminalData(String type9C) {
        HashMap<String, String> t = new HashMap<String, String>();
        Date now = new Date();
        byte[] unpredictable = new byte[4];
        new SecureRandom().nextBytes(unpredictable);
        t.put("9F02", "000000000000");
        t.put("9F03", "000000000000");
        t.put("9F1A", "0156");
        t.put("5F2A", "0156");
        t.put("95", "0000000000");
        t.put("9A", new SimpleDateFormat("yyMMdd").format(now));
        t.put("9F21", new SimpleDateFormat("HHmmss").format(now));
        t.put("9C", type9C);
        t.put("9F37", JWBaseUtil.byte2hex(unpredictable));
        t.put("9F33", "E0E1C8");
        t.put("9F66", TTQ);
        return t;
    }

    private String getECAmount(Iso7816_nfc.Tag tag, String szTag) {
        tag.close();
        if (!tag.connect())
            return "ERR_NFCCONNECT";
        if (selectApp(tag) != SWOK)
            return "ERR_SELECTAID";
        if (tag.sendAPDU("80CA" + szTag + "00") != SWOK)
            return "ERR_GETBALANCE";
        String value = parseTlv(tag.GetRes()).get(szTag);
        if (value == null || !value.matches("\\d+"))
            return "ERR_GETBALANCE";
        return String.valueOf(Long.parseLong(value));
    }

    private String getPan(Iso7816_nfc.Tag tag) {
        if (m_szPan != null)
            return m_szPan;
        String ret = readCardData(tag, terminalData("00"));
        if (!"STR_OK".equals(ret))
            return ret;
        String pan = m_mapCard.get("5A");
        if (pan != null) {
            while (pan.endsWith("F"))
                pan = pan.substring(0, pan.length() - 1);
        } else if (m_mapCard.get("57") != null) {
            pan = panOfTrack2(m_mapCard.get("57"));
        } else {
            return "ERR_NOTAG";
        }
        m_szPan = pan;
        return pan;
    }

    private static String panOfTrack2(String track2) {
        int end = track2.indexOf('D');
        return end < 0 ? track2 : track2.substring(0, end);
    }

    /**
     * New session on the card: SELECT, GET PROCESSING OPTIONS with the PDOL data, READ RECORD of
     * every AFL record; the tags go to m_mapCard. "STR_OK" or an error of NFCCardDef.
     */
    private String readCardData(Iso7816_nfc.Tag tag, HashMap<String, String> terminal) {
        m_mapCard = new HashMap<String, String>();
        tag.close();
        if (!tag.connect())
            return "ERR_NFCCONNECT";
        if (selectApp(tag) != SWOK)
            return "ERR_SELECTAID";

        String pdol = m_mapCard.get("9F38");
        String pdolData = pdol == null ? "" : buildDol(pdol, terminal);
        String gpoData = "83" + lc(pdolData) + pdolData;
        if (tag.sendAPDU("80A80000" + lc(gpoData) + gpoData + "00") != SWOK)
            return "ERR_GPORESPONSE";
        String res = tag.GetRes();
        String aip;
        String afl;
        if (res.startsWith("80")) {
            String value = parseTlv(res).get("80");
            if (value == null || value.length() < 4)
                return "ERR_GPORESPONSE";
            aip = value.substring(0, 4);
            afl = value.substring(4);
        } else {
            HashMap<String, String> gpo = parseTlv(res);
            m_mapCard.putAll(gpo);
            aip = gpo.get("82");
            afl = gpo.get("94");
        }
        if (aip == null || afl == null || afl.length() % 8 != 0)
            return "ERR_GPORESPONSE";
        m_mapCard.put("82", aip);
        m_mapCard.put("94", afl);

        for (int i = 0; i < afl.length(); i += 8) {
            int sfi = Integer.parseInt(afl.substring(i, i + 2), 16) >> 3;
            int first = Integer.parseInt(afl.substring(i + 2, i + 4), 16);
            int last = Integer.parseInt(afl.substring(i + 4, i + 6), 16);
            for (int rec = first; rec <= last; rec++) {
                if (tag.readRecord((byte) sfi, rec) != SWOK)
                    return "ERR_READAFL";
                m_mapCard.putAll(parseTlv(tag.GetRes()));
            }
        }
        return "STR_OK";
    }

    /**
     * SELECT of m_szAID; on success the FCI tags (84 DF name, 9F38 PDOL, ...) go to m_mapCard.
     */
    private int selectApp(Iso7816_nfc.Tag tag) {
        int sw = tag.selectByName(JWBaseUtil.hex2byte(m_szAID));
        if (sw == SWOK && m_mapCard != null)
            m_mapCard.putAll(parseTlv(tag.GetRes()));
        return sw;
    }

    /**
     * GENERATE AC answer in format 1 (80: CID, ATC, AC, issuer application data) or format 2
     * (77 template); null if CID, ATC or AC is missing.
     */
    private static HashMap<String, String> parseGenerateAc(String res) {
        HashMap<String, String> ac = new HashMap<String, String>();
        HashMap<String, String> tlv = parseTlv(res);
        if (res.startsWith("80")) {
            String value = tlv.get("80");
            if (value == null || value.length() < 22)
                return null;
            ac.put("9F27", value.substring(0, 2));
            ac.put("9F36", value.substring(2, 6));
            ac.put("9F26", value.substring(6, 22));
            ac.put("9F10", value.substring(22));
        } else {
            if (tlv.get("9F27") == null || tlv.get("9F36") == null || tlv.get("9F26") == null)
                return null;
            ac.put("9F27", tlv.get("9F27"));
            ac.put("9F36", tlv.get("9F36"));
            ac.put("9F26", tlv.get("9F26"));
            ac.put("9F10", tlv.get("9F10") != null ? tlv.get("9F10") : "");
        }
        return ac;
    }

    /**
     * Sends the commands (86) of one issuer script. The result DF31 is "2000000000" when every
     * command succeeded, "1n00000000" when command n failed; a failure of an earlier script is
     * kept.
     */
    private String runScript(Iso7816_nfc.Tag tag, String script, String previous) {
        if (previous != null && previous.startsWith("1"))
            return previous;
        int n = 0;
        for (String[] tlv : tlvList(script)) {
            if (!tlv[0].equals("86"))
                continue;
            n++;
            int sw1 = tag.sendAPDU(tlv[1]) >> 8;
            if (sw1 != 0x90 && sw1 != 0x62 && sw1 != 0x63)
                return "1" + Integer.toHexString(Math.min(n, 15)).toUpperCase() + "00000000";
        }
        return "2000000000";
    }

    private static String lc(String hexData) {
        return String.format("%02X", hexData.length() / 2);
    }

    /**
     * Data for a DOL (list of tag and length): each value from values, zero-filled when missing,
     * padded or cut on the left for numbers and on the right otherwise.
     */
    private static String buildDol(String dol, HashMap<String, String> values) {
        StringBuilder sb = new StringBuilder();
        for (String[] entry : dolList(dol)) {
            int len = Integer.parseInt(entry[1]) * 2;
            String value = values.get(entry[0]);
            if (value == null)
                value = "";
            boolean numeric = NUMERIC_TAGS.contains(entry[0]);
            if (value.length() > len) {
                value = numeric ? value.substring(value.length() - len) : value.substring(0, len);
            }
            StringBuilder pad = new StringBuilder();
            while (pad.length() + value.length() < len)
                pad.append('0');
            sb.append(numeric ? pad + value : value + pad);
        }
        return sb.toString();
    }

    private static boolean dolHasTag(String dol, String tag) {
        for (String[] entry : dolList(dol)) {
            if (entry[0].equals(tag))
                return true;
        }
        return false;
    }

    /**
     * {tag, decimal length} of each entry of a DOL.
     */
    private static List<String[]> dolList(String dol) {
        List<String[]> list = new ArrayList<String[]>();
        byte[] b = JWBaseUtil.hex2byte(dol);
        if (b == null)
            return list;
        int i = 0;
        while (i < b.length) {
            int start = i;
            i = tagEnd(b, i);
            if (i >= b.length)
                break;
            list.add(new String[]{JWBaseUtil.toHexString(b, start, i - start), String.valueOf(b[i] & 0xFF)});
            i++;
        }
        return list;
    }

    /**
     * Offset after the tag that starts at i (multi-byte tags: first byte xxx11111, then bytes
     * with bit 8 set while more follow).
     */
    private static int tagEnd(byte[] b, int i) {
        if ((b[i++] & 0x1F) == 0x1F) {
            while (i < b.length && (b[i] & 0x80) != 0)
                i++;
            i++;
        }
        return i;
    }

    private static HashMap<String, String> parseTlv(String hex) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String[] tlv : tlvList(hex))
            map.put(tlv[0], tlv[1]);
        return map;
    }

    /**
     * {tag, value} of hex BER-TLV data in order; the contents of constructed objects are listed
     * in their place, except issuer scripts (71, 72), which stay whole. Padding bytes 00 and FF
     * between objects are skipped; parsing stops at a truncated object.
     */
    private static List<String[]> tlvList(String hex) {
        List<String[]> list = new ArrayList<String[]>();
        byte[] b = JWBaseUtil.hex2byte(hex);
        if (b == null)
            return list;
        int i = 0;
        while (i < b.length) {
            if (b[i] == 0x00 || b[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int start = i;
            boolean constructed = (b[i] & 0x20) != 0;
            i = tagEnd(b, i);
            if (i >= b.length)
                break;
            String tag = JWBaseUtil.toHexString(b, start, i - start);
            int len = b[i++] & 0xFF;
            if (len > 0x80) {
                int count = len - 0x80;
                len = 0;
                for (int k = 0; k < count && i < b.length; k++)
                    len = (len << 8) | (b[i++] & 0xFF);
            }
            if (len < 0 || i + len > b.length)
                break;
            String value = JWBaseUtil.toHexString(b, i, len);
            i += len;
            if (constructed && !tag.equals("71") && !tag.equals("72"))
                list.addAll(tlvList(value));
            else
                list.add(new String[]{tag, value});
        }
        return list;
    }
}
