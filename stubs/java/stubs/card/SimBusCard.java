// Stand-in device (stubs.card): a CPU bus card (PBOC electronic purse) answering the APDUs of the
// app's NFC code from its own state. Not app code.
package stubs.card;

import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Commands: SELECT (00A4: MF/DF by id, the purse application by AID), GET BALANCE (805C),
 * READ BINARY of files 0x15 and 0x17 (00B095/00B097), VERIFY (0020), INITIALIZE FOR LOAD
 * (8050 0002, with MAC1), CREDIT FOR LOAD (8052, MAC2 checked, answers TAC), GET TRANSACTION PROOF
 * (805A 0002, by the online sequence number after the load). A load must follow its INITIALIZE
 * directly; the purse holds at most 1000 yuan.
 */
public class SimBusCard extends SimCard {

    /** The city bus card (交通卡) application, "F4" in the app. */
    public static final String IC_AID = "A00000000386980701";
    /** The union card application, "F5" in the app. */
    public static final String UNION_AID = "A000000632010105";
    private static final int MAX_BALANCE = 100000;

    private final String aid;
    private final String file15;
    private final String file17;
    private final String pin;
    private int balance;
    private int onlineSeq;
    private boolean selected;
    private boolean pinVerified;
    /** The load begun by the last INITIALIZE FOR LOAD, until the next command. */
    private String[] load;
    /** Online sequence number after a load -> MAC2 || TAC of that load. */
    private final Map<Integer, String> proofs = new HashMap<Integer, String>();
    private boolean loseCreditReply;
    private boolean leaveBeforeCredit;
    private final SecureRandom random = new SecureRandom();

    private SimBusCard(byte[] uid, String aid, String file15, String file17, String pin, int balance) {
        super(uid);
        this.aid = aid;
        this.file15 = file15;
        this.file17 = file17;
        this.pin = pin;
        this.balance = balance;
    }

    /**
     * A Guiyang city card (city code 5500): card number head (8 digits) and tail (decimal, stored
     * in hex), expiring 2099-12-31, card type 0001, PIN 1234.
     */
    public static SimBusCard guiyang(String head8, long tail, int balanceFen) {
        String f15 = "0000" + "5500" + "0000000000000000" + head8 + String.format("%08X", tail)
                + "00000000" + "20991231" + "0001";
        return new SimBusCard(uid(head8 + tail), IC_AID, f15, null, "1234", balanceFen);
    }

    /** A Tongren union card (city code 02737050) with a 20-digit card number. */
    public static SimBusCard tongrenUnion(String cardNo20, int balanceFen) {
        String f15 = "02737050" + "000000000000" + cardNo20 + "20180101" + "20991231" + "0000";
        String f17 = "0000000000000000000000" + "02" + repeat("0", 96);
        return new SimBusCard(uid(cardNo20), UNION_AID, f15, f17, null, balanceFen);
    }

    private static byte[] uid(String seed) {
        byte[] uid = new byte[7];
        uid[0] = 0x08;
        int h = seed.hashCode();
        for (int i = 1; i < 7; i++) {
            uid[i] = (byte) (h >>> (i * 5));
        }
        return uid;
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /** Balance in fen. */
    public synchronized int balance() {
        return balance;
    }

    /** The next CREDIT FOR LOAD is carried out, but the card leaves the field before its reply. */
    public synchronized void loseNextCreditReply() {
        loseCreditReply = true;
    }

    /** The card leaves the field as the next CREDIT FOR LOAD reaches it, before it acts. */
    public synchronized void leaveBeforeNextCredit() {
        leaveBeforeCredit = true;
    }

    @Override
    protected int[] techs() {
        return new int[]{3 /* ISO_DEP */, 1 /* NFC_A */};
    }

    @Override
    protected Bundle[] techExtras() {
        Bundle isoDep = new Bundle();
        isoDep.putByteArray("histbytes", new byte[]{(byte) 0x80});
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        return new Bundle[]{isoDep, nfcA};
    }

    @Override
    protected void reset() {
        selected = false;
        pinVerified = false;
        load = null;
    }

    @Override
    protected byte[] answer(byte[] command, boolean raw) throws IOException {
        if (command.length < 4) {
            throw new IOException("Transceive failed");
        }
        String c = LoadKeys.hex(command);
        String[] pending = load;
        load = null;
        String head = c.substring(0, 4);
        String reply;
        if (head.equals("00A4")) {
            reply = select(c);
        } else if (!selected) {
            reply = "6985";
        } else if (head.equals("805C")) {
            reply = LoadKeys.amount(balance) + "9000";
        } else if (c.startsWith("00B095")) {
            reply = file15 + "9000";
        } else if (c.startsWith("00B097")) {
            reply = file17 == null ? "6A82" : file17.substring(0, Math.min(file17.length(), 2 * le(c))) + "9000";
        } else if (head.equals("0020")) {
            pinVerified = pin == null || c.substring(10).equals(pin);
            reply = pinVerified ? "9000" : "63C2";
        } else if (c.startsWith("80500002")) {
            reply = initializeForLoad(c);
        } else if (head.equals("8052")) {
            reply = creditForLoad(c, pending);
        } else if (c.startsWith("805A0002")) {
            String proof = proofs.get(Integer.parseInt(c.substring(10, 14), 16));
            reply = proof == null ? "9406" : proof + "9000";
        } else {
            reply = "6D00";
        }
        return LoadKeys.bytes(reply);
    }

    private static int le(String c) {
        return Integer.parseInt(c.substring(8, 10), 16);
    }

    private String select(String c) {
        if (c.startsWith("00A40000")) {
            selected = false;
            return "9000";
        }
        String requested = c.substring(10, 10 + 2 * Integer.parseInt(c.substring(8, 10), 16));
        if (!requested.equals(aid)) {
            return "6A82";
        }
        selected = true;
        pinVerified = false;
        return "6F" + String.format("%02X", aid.length() / 2 + 2) + "84" + String.format("%02X", aid.length() / 2) + aid
                + "9000";
    }

    /** 805000020B 01 amount(4) terminal(6): balance(4) seq(2) keyVersion(1) alg(1) random(4) MAC1(4). */
    private String initializeForLoad(String c) {
        if (c.length() < 32 || !c.startsWith("0B01", 8)) {
            return "6700";
        }
        if (pin != null && !pinVerified) {
            return "6982";
        }
        String amount = c.substring(12, 20);
        String terminal = c.substring(20, 32);
        if (balance + Long.parseLong(amount, 16) > MAX_BALANCE) {
            return "9402";
        }
        byte[] r = new byte[4];
        random.nextBytes(r);
        String rand = LoadKeys.hex(r);
        String seq = String.format("%04X", onlineSeq);
        String sk = LoadKeys.sessionKey(rand, seq);
        String bal = LoadKeys.amount(balance);
        load = new String[]{amount, terminal, sk};
        return bal + seq + "01" + "00" + rand + LoadKeys.mac1(sk, bal, amount, terminal) + "9000";
    }

    /** 805200000B date(4) time(3) MAC2(4): TAC(4). */
    private String creditForLoad(String c, String[] pending) throws IOException {
        if (leaveBeforeCredit) {
            leaveBeforeCredit = false;
            lostInField();
        }
        if (pending == null) {
            return "6901";
        }
        if (c.length() < 32) {
            return "6700";
        }
        String date = c.substring(10, 18);
        String time = c.substring(18, 24);
        String mac2 = c.substring(24, 32);
        if (!mac2.equals(LoadKeys.mac2(pending[2], pending[0], pending[1], date, time))) {
            return "9302";
        }
        balance += (int) Long.parseLong(pending[0], 16);
        onlineSeq++;
        String tac = LoadKeys.tac(LoadKeys.amount(balance), pending[0], pending[1], date, time);
        proofs.put(onlineSeq, mac2 + tac);
        if (loseCreditReply) {
            loseCreditReply = false;
            lostInField();
        }
        return tac + "9000";
    }
}
