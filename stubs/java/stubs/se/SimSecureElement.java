// Stand-in for the SIM secure element behind the Open Mobile API stand-in (org.simalliance.openmobileapi):
// a small model of the card that answers, from its own state, the APDUs the app and the TSM scripts
// send. Not a library stand-in: on a device this is the SIM card itself.
package stubs.se;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One SIM secure element per class loader (each Robolectric sandbox has its own card). It holds the
 * issuer security domain (ISD), the contactless registry (CRS) and the applets installed on it:
 * <ul>
 * <li>SELECT by AID (openLogicalChannel): the ISD, the CRS or an installed applet answer their FCI
 * (6F {84 AID}) and 9000; any other AID is not found.</li>
 * <li>ISD: INSTALL [for install] (INS E6, P1 bit 04) creates the applet named in its data, in state
 * SELECTABLE (07) and deactivated; DELETE (INS E4, data 4F aid) removes one; GET DATA 9F7F
 * answers this card's production data (with its serial number).</li>
 * <li>CRS: GET STATUS (INS F2, P1 40) lists the applets as 61 {4F aid, 9F70 state availability,
 * A4}; SET STATUS (INS F0, P1 01, data 4F aid) deactivates (P2 00) or activates (P2 01) one.</li>
 * <li>An applet: STORE DATA (INS E2) keeps the DGIs of its data while it is SELECTABLE; the last
 * block (P1 bit 80) makes it PERSONALIZED (0F).</li>
 * </ul>
 * Anything else answers 6D00 (instruction not supported).
 */
public final class SimSecureElement {

    /** The contactless registry service. */
    public static final String CRS_AID = "A00000015143525300";
    /** The issuer security domain. */
    public static final String ISD_AID = "A000000151000000";

    static final String SELECTABLE = "07";
    static final String PERSONALIZED = "0F";

    private static final String OK = "9000";

    /** Installed applets by AID (upper-case hex), in the order installed. */
    private static final Map<String, Applet> applets = new LinkedHashMap<String, Applet>();
    /** Serial number of this card (part of its production data). */
    private static String serial = newSerial();

    private SimSecureElement() {
    }

    static final class Applet {
        final String aid;
        String lifeCycle = SELECTABLE;
        boolean activated = false;
        /** DGI (4 hex) -> value (hex), as stored by STORE DATA. */
        final Map<String, String> data = new LinkedHashMap<String, String>();

        Applet(String aid) {
            this.aid = aid;
        }
    }

    /** A new card: no applet installed, a new serial number. */
    public static synchronized void reset() {
        applets.clear();
        serial = newSerial();
    }

    /**
     * SELECT by AID: the FCI and 9000, or null when nothing on the card has that AID. An empty AID
     * selects the ISD.
     */
    public static synchronized byte[] select(byte[] aid) {
        String id = aid == null || aid.length == 0 ? ISD_AID : hex(aid);
        if (!id.equals(ISD_AID) && !id.equals(CRS_AID) && !applets.containsKey(id)) {
            return null;
        }
        String fci = tlv("84", id);
        return bytes(tlv("6F", fci) + OK);
    }

    /** The AID a SELECT names, or null when the command is no SELECT by AID. */
    public static String selectedBy(byte[] command) {
        if (command.length < 5 || (command[1] & 0xFF) != 0xA4 || (command[2] & 0xFF) != 0x04) {
            return null;
        }
        int lc = command[4] & 0xFF;
        if (command.length < 5 + lc) {
            return null;
        }
        byte[] aid = new byte[lc];
        System.arraycopy(command, 5, aid, 0, lc);
        return hex(aid);
    }

    /** Answers a command sent on a channel to the applet with the given AID. */
    public static synchronized byte[] process(String selected, byte[] command) {
        if (command == null || command.length < 4) {
            return bytes("6700");
        }
        // The CLA byte, command[0], is never read, so any class and any logical channel number in
        // it are accepted, unlike an ISO 7816-4 card, which answers 6E00 to a class it does not
        // support.
        int ins = command[1] & 0xFF;
        int p1 = command[2] & 0xFF;
        int p2 = command[3] & 0xFF;
        String data = "";
        if (command.length > 5) {
            int lc = command[4] & 0xFF;
            if (command.length < 5 + lc) {
                return bytes("6700");
            }
            byte[] d = new byte[lc];
            System.arraycopy(command, 5, d, 0, lc);
            data = hex(d);
        }
        String answer;
        if (ISD_AID.equals(selected)) {
            answer = isd(ins, p1, p2, data);
        } else if (CRS_AID.equals(selected)) {
            answer = crs(ins, p1, p2, data);
        } else {
            Applet applet = applets.get(selected);
            answer = applet == null ? "6A82" : applet(applet, ins, p1, data);
        }
        return bytes(answer);
    }

    private static String isd(int ins, int p1, int p2, String data) {
        // INSTALL here and DELETE below need no secure channel, and INSTALL checks no load file or
        // module. A GlobalPlatform issuer security domain refuses both until a secure channel has
        // been authenticated, and refuses an INSTALL [for install] that names a load file not on
        // the card.
        if (ins == 0xE6 && (p1 & 0x04) != 0) {
            // INSTALL: load file AID, module AID, application AID, privileges, parameters, token
            List<String> fields = lengthPrefixed(data);
            if (fields == null || fields.size() < 3 || fields.get(2).length() == 0) {
                return "6A80";
            }
            String aid = fields.get(2);
            if (applets.containsKey(aid) || aid.equals(ISD_AID) || aid.equals(CRS_AID)) {
                return "6985";
            }
            applets.put(aid, new Applet(aid));
            return "00" + OK;
        }
        if (ins == 0xE4) {
            String aid = tagValue(data, "4F");
            if (aid == null) {
                return "6A80";
            }
            if (applets.remove(aid) == null) {
                return "6A88";
            }
            return "00" + OK;
        }
        if (ins == 0xCA && p1 == 0x9F && p2 == 0x7F) {
            return tlv("9F7F", "4790" + "5040" + serial) + OK;
        }
        return "6D00";
    }

    private static String crs(int ins, int p1, int p2, String data) {
        if (ins == 0xF2 && p1 == 0x40) {
            if (applets.isEmpty()) {
                return "6A88";
            }
            StringBuilder list = new StringBuilder();
            for (Applet a : applets.values()) {
                String entry = tlv("4F", a.aid) + tlv("9F70", a.lifeCycle + (a.activated ? "01" : "00")) + tlv("A4", "");
                list.append(tlv("61", entry));
            }
            return list + OK;
        }
        if (ins == 0xF0 && p1 == 0x01 && (p2 == 0x00 || p2 == 0x01)) {
            String aid = tagValue(data, "4F");
            Applet applet = aid == null ? null : applets.get(aid);
            if (applet == null) {
                return "6A88";
            }
            applet.activated = p2 == 0x01;
            return OK;
        }
        return "6D00";
    }

    private static String applet(Applet applet, int ins, int p1, String data) {
        if (ins == 0xE2) {
            if (!SELECTABLE.equals(applet.lifeCycle)) {
                return "6985";
            }
            // DGIs: 2-byte tag, 1-byte length, value
            int i = 0;
            while (i + 6 <= data.length()) {
                String dgi = data.substring(i, i + 4);
                // Each DGI length is read as one byte, so FF is taken as 255 bytes here. In EMV
                // CPS store data, FF instead announces a two-byte length that follows it.
                int len = Integer.parseInt(data.substring(i + 4, i + 6), 16) * 2;
                if (i + 6 + len > data.length()) {
                    return "6A80";
                }
                applet.data.put(dgi, data.substring(i + 6, i + 6 + len));
                i += 6 + len;
            }
            if (i != data.length()) {
                return "6A80";
            }
            if ((p1 & 0x80) != 0) {
                applet.lifeCycle = PERSONALIZED;
            }
            return OK;
        }
        return "6D00";
    }

    /** Splits data made of 1-byte lengths each followed by that many bytes; null when malformed. */
    private static List<String> lengthPrefixed(String data) {
        List<String> fields = new ArrayList<String>();
        int i = 0;
        while (i < data.length()) {
            if (i + 2 > data.length()) {
                return null;
            }
            int len = Integer.parseInt(data.substring(i, i + 2), 16) * 2;
            if (i + 2 + len > data.length()) {
                return null;
            }
            fields.add(data.substring(i + 2, i + 2 + len));
            i += 2 + len;
        }
        return fields;
    }

    /** The value of a 1-byte tag at the start of data, or null. */
    private static String tagValue(String data, String tag) {
        if (data.length() < 4 || !data.startsWith(tag)) {
            return null;
        }
        int len = Integer.parseInt(data.substring(2, 4), 16) * 2;
        if (4 + len > data.length()) {
            return null;
        }
        return data.substring(4, 4 + len);
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String newSerial() {
        return String.format("%08X", (int) (Math.random() * Integer.MAX_VALUE));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
