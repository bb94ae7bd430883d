/*
 * Keeps a per-user wallet in a file named userid + default file name + ".hce", stored as JSON of a
 * Data object whose fields R3, R4, R8 and R9 are encrypted and whose R5 and R6 hold encrypted key
 * material. Almost every method repeats one pattern: read and parse the file, build a
 * ProtectKeyEntity from "01"+R1+R2+IMEI, and call WalletAlg with a SessionKeyEnum slot (data,
 * money or key-key). Balances are hex strings that are decrypted, summed or reduced as int,
 * re-encoded by StoreMoney, re-encrypted and written back. MAC and TAC helpers derive session keys
 * from R5/R6, and record helpers keep a separate ".re" file holding a CardStruct.
 */
package com.draledor.hce.alg;

import android.text.TextUtils;
import android.util.Log;

import com.prineno.common.DES_TYPE;
import com.prineno.common.MAC_TYPE;
import com.prineno.common.PADDING;
import com.draledor.card.CardStruct;
import com.draledor.card.File1E;
import com.draledor.hce.Data;
import com.draledor.util.CloudCardUtils;
import com.draledor.util.FilesUtil;
import com.draledor.util.JsonUtil;
import com.draledor.util.PhoneUtil;
import com.draledor.util.TransUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsanex.buscard.utlis.ContextUtil;

import java.util.List;

public class KeyOper {

    /**
     * Takes wallet JSON from the caller instead of reading the file, decrypts R9 in the money slot
     * and returns CheckMoney's result; returns "" when the JSON does not parse.
     */
    public static String getBalance(String data) {

        Data j = strtodata(data);
        if (j == null) {
            Log.e("error", "get conf error!");
            return "";
        }


        // This exact key string is rebuilt in deData, enData, enMoney, getKey, getCardNo and
        // others, so a value written by one is read back by another only while all of them build
        // it the same way.
        String key = "01" + j.getR1() + j.getR2() + PhoneUtil.getImei();

        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_MENOY_KEY_E;

        WalletAlg alg = new WalletAlg();
        Log.i("r9", j.getR9());
        String sMoneySum = alg.DeData(pkey, type, j.getR9());

        return alg.CheckMoney(sMoneySum);
    }

    /**
     * Callers treat a null result as a parse failure and return early.
     */
    private static Data strtodata(String data) {
        JsonUtil<Data> tools = new JsonUtil<>();
        return tools.toObject(data, Data.class);
    }

    private static String datatostr(Data data) {
        JsonUtil<Data> tools = new JsonUtil<>();

        return tools.toString(data);
    }


    private static List<Data> strtodatas(String data) {
        JsonUtil<Data> tools = new JsonUtil<>();
        return tools.fromJsonList(data, Data.class);
    }

    private static String datastostr(List<Data> data) {
        JsonUtil<List<Data>> tools = new JsonUtil<>();

        return tools.toString(data);
    }

    /**
     * Recomputes MAC1 over amount + literal "09" + terminal number + date + time with the
     * R5-derived session key. Only the first 8 characters are compared with mac1.
     */
    public static boolean VaildMac1(Data session, String smoney, String termno, String date, String time, String mac1) {

        String key = getSessionKey(session);
        String data = smoney + "09" + termno + date + time;

        WalletAlg alg = new WalletAlg();
        Log.i("data", data);
        String mac = alg.Mac(key, data, MAC_TYPE.ALG1, "", PADDING.ALLPADDING);
        Log.i("mac", mac);

        return mac.substring(0, 8).equals(mac1);
    }


    /**
     * Uses the five-argument ProtectKeyEntity (R1-R4 plus IMEI), unlike the single-string form
     * used elsewhere, and decrypts R5 in the key-key slot; getTacKey does the same with R6.
     */
    protected static String getSessionKey(Data session) {
        String imei = PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(
                session.getR1(), session.getR2(), session.getR3(), session.getR4(), imei);
        SessionKeyEnum type = SessionKeyEnum.SESSION_KEY_KEY_E;

        WalletAlg alg = new WalletAlg();
        return alg.DeData(pkey, type, session.getR5());
    }

    /**
     * Keyed like VaildMac1 but MACs the amount string alone, and returns the full MAC rather than
     * the first 8 characters.
     */
    public static String getMac2(Data session, String smoney) {
        String key = getSessionKey(session);

        WalletAlg alg = new WalletAlg();
        return alg.Mac(key, smoney, MAC_TYPE.ALG1, "", PADDING.ALLPADDING);

    }

    /**
     * Differs from the MAC1 input: literal "01" instead of "09", and seq inserted between terminal
     * number and date; keyed by the R6-derived key.
     */
    public static String getTac(Data session, String money, String termno, String seq, String date, String time) {
        String key = getTacKey(session);


        String data = money + "01" +  termno + seq + date + time;
        WalletAlg alg = new WalletAlg();
        return alg.Mac(key, data, MAC_TYPE.ALG1, "", PADDING.ALLPADDING);
    }

    private static String getTacKey(Data session) {
        String imei = PhoneUtil.getImei();


        ProtectKeyEntity pkey = new ProtectKeyEntity(
                session.getR1(), session.getR2(), session.getR3(), session.getR4(), imei);

        SessionKeyEnum type = SessionKeyEnum.SESSION_KEY_KEY_E;

        WalletAlg alg = new WalletAlg();
        return alg.DeData(pkey, type, session.getR6());


    }

    /**
     * Any read exception becomes "", so callers see a failed read the same way as an empty file.
     */
    protected static String readFile(String file) {
        String ret = "";
        try {
            ret = FilesUtil.readFiles(ContextUtil.getContextObject(), file);
        } catch (Exception e) {
            ret = "";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only when writeFiles returned without throwing; the exception is logged, not rethrown.
     */
    protected static boolean writeFile(String file, String data) {
        boolean ret = true;
        try {
            FilesUtil.writeFiles(ContextUtil.getContextObject(), file, data);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Decrypts R4 in the data slot; getData parses the result as a JSON array of Data.
     */
    public static String deData(Data data) {
        String key = "01" + data.getR1() + data.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;

        WalletAlg alg = new WalletAlg();
        Log.i("r4 : ", data.getR4());
        return alg.DeData(pkey, type, data.getR4());
    }

    /**
     * Same key as deData(Data) on any ciphertext; transEn uses it to decrypt R3, R4 and R8 while
     * the old R1/R2 are still in the object.
     */
    public static String deData(Data data, String input) {
        String key = "01" + data.getR1() + data.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;

        WalletAlg alg = new WalletAlg();
        return alg.DeData(pkey, type, input);
    }

    /**
     * Variant taking R1 and R2 directly, for when no Data object is at hand.
     */
    public static String deData(String r1, String r2, String input) {
        String key = "01" + r1 + r2 + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;

        WalletAlg alg = new WalletAlg();
        return alg.DeData(pkey, type, input);
    }

    /**
     * Counterpart of deData(Data, String): text encrypted here with a wallet's R1/R2 is what that
     * method decrypts.
     */
    public static String enData(Data data, String str) {
        String key = "01" + data.getR1() + data.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;

        WalletAlg alg = new WalletAlg();

        return alg.EnData(pkey, type, str);
    }

    /**
     * R9 is always written through this method or through the money-slot EnData in transEn, and is
     * read back with the money slot in getBalance, addMoney and minusMoney.
     */
    public static String enMoney(Data data, String str) {
        String key = "01" + data.getR1() + data.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_MENOY_KEY_E;

        WalletAlg alg = new WalletAlg();

        return alg.EnData(pkey, type, str);
    }

    public static String enData(String r1, String r2, String str) {
        String key = "01" + r1 + r2 + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;

        WalletAlg alg = new WalletAlg();

        return alg.EnData(pkey, type, str);
    }

    /**
     * Pops one entry from a queue kept in R4. The decrypted R4 is a JSON array, its first element
     * is removed, and the rest is re-encrypted into R4. The entry is returned only after that
     * shortened list has been written, so a failed write yields null rather than an entry still
     * stored in the file.
     */
    public static Data getData(String userid) {
        List<Data> datas;
        String data = readFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce");
        if (!TransUtil.Judge(data))
            return null;
        Data j = strtodata(data);
        if (j == null)
            return null;
        String info = deData(j);
        if (!TransUtil.Judge(info))
            return null;
        Log.i("R4 ", info);
        Gson son = new Gson();
        // The TypeToken keeps the List<Data> element type, which a plain class literal cannot
        // express.
        datas = son.fromJson(info, new TypeToken<List<Data>>() {
        }.getType());
        if (datas == null || datas.isEmpty())
            return null;

        Log.i("data size", Integer.toString(datas.size()));

        Data ret = datas.get(0);
        // Removing before serialising is what consumes the entry; for example, a three-element
        // list is rewritten with two.
        datas.remove(0);

        String R4 = datastostr(datas);
        Log.i(" R4 ", R4);
        if (TransUtil.Judge(R4)) {
            R4 = enData(j, R4);
            Log.i("de R4 ", R4);
            j.setR4(R4);
            data = datatostr(j);
            if (writeFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce", data)) {
                return ret;
            } else {
                Log.e("writeFile error", " data : " + data);
                Log.e("writeFile error", " userid : " + userid);
                return null;
            }
        }
        return null;
    }

    /**
     * Re-keys the wallet to a new R1/R2. R3, R4 and R8 are decrypted under the old pair and
     * re-encrypted in the data slot, and R9 in the money slot. R1 and R2 are replaced only
     * afterwards, because every decrypt above reads the old pair from j.
     */
    public static boolean transEn(String r1, String r2, String userid) {

        String data = readFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce");
        if (!TransUtil.Judge(data))
            return false;
        Data j = strtodata(data);
        if (j == null)
            return false;

        String r3 = deData(j, j.getR3());
        String r4 = deData(j, j.getR4());

        // R3 and R4 must decrypt and re-encrypt or nothing is written; R8 and R9 are re-encrypted
        // only when they decrypt to something, and are otherwise left as they were.
        if (!TransUtil.Judge(r3) || !TransUtil.Judge(r4)) {
            return false;
        }

        String key = "01" + r1 + r2 + PhoneUtil.getImei();

        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;
        WalletAlg alg = new WalletAlg();

        r3 = alg.EnData(pkey, type, r3);
        r4 = alg.EnData(pkey, type, r4);

        if (!TransUtil.Judge(r3) || !TransUtil.Judge(r4))
            return false;

        String r8 = deData(j, j.getR8());
        // R9 lives in the money slot, so it cannot go through deData as R8 does.
        String r9 = alg.DeData(new ProtectKeyEntity("01" + j.getR1() + j.getR2() + PhoneUtil.getImei()), SessionKeyEnum.SESSION_MENOY_KEY_E, j.getR9());
        if (TransUtil.Judge(r8))
            j.setR8(alg.EnData(pkey, type, r8));
        if (TransUtil.Judge(r9))
            j.setR9(alg.EnData(pkey, SessionKeyEnum.SESSION_MENOY_KEY_E, r9));

        j.setR1(r1);
        j.setR2(r2);
        j.setR3(r3);
        j.setR4(r4);


        data = datatostr(j);
        if (!TransUtil.Judge(data))
            return false;

        if (writeFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce", data)) {

            return true;
        } else {
            return false;
        }

    }

    /**
     * Applies a top-up sent encrypted under r1/r2. Both money and data are decrypted in the money
     * slot, the amount is added to R9 through addMoney, and data replaces R4, encrypted under the
     * wallet's own R1/R2. Returns false if either decrypt fails, the file is missing or
     * unparsable, or the write fails.
     */
    public static boolean transEn(String r1, String r2, String userid, String money, String data) {
        String key = "01" + r1 + r2 + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_MENOY_KEY_E;

        WalletAlg alg = new WalletAlg();

        String s = alg.DeData(pkey, type, money);
        String s1 = alg.DeData(pkey, type, data);

        if (TransUtil.Judge(s1)&&TransUtil.Judge(s)) {

        } else {
            return false;
        }

        //获取数据钱包
        String file = readFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce");
        if (TransUtil.Judge(file)) {
            Data j = strtodata(file);
            if (j != null) {
                j.setR9(enMoney(j, addMoney(s, j)));
                j.setR4(enData(j, s1));
                String s2 = datatostr(j);

                if (TransUtil.Judge(s2)) {
                    return writeFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce", s2);
                }
            }
        }
        return false;

    }

    /**
     * Returns the new plain balance from StoreMoney; callers encrypt it with enMoney. Both amounts
     * pass through CheckMoney, lose leading zeros (an all-zero string becomes "0" so parseInt does
     * not see ""), and are parsed as hex. For example, "00000064" and "00000032" give 0x64 + 0x32
     * = 150.
     */
    private static String addMoney(String money, Data j) {

        // Four-argument ProtectKeyEntity built from 1, R1, R2 and IMEI, while getBalance reads R9
        // through the single-string "01"+R1+R2+IMEI form.
        ProtectKeyEntity pkey = new ProtectKeyEntity(1, j.getR1(), j.getR2(), PhoneUtil.getImei());

        Log.i("j.getR1", j.getR1());
        Log.i("j.getR2",j.getR2());
        SessionKeyEnum type = SessionKeyEnum.SESSION_MENOY_KEY_E;

        WalletAlg alg = new WalletAlg();
        Log.i("r9", j.getR9());
        String smoney = alg.CheckMoney(money);
        Log.i("money", smoney);
        String sMoneySum = alg.DeData(pkey, type, j.getR9());

        Log.i("sMoneySum", "null" + sMoneySum);
        String m = alg.CheckMoney(sMoneySum);
        Log.i("m", m);
        m = m.replaceAll("^(0+)", "");
        if (TextUtils.isEmpty(m))
            m = "0";
        smoney = smoney.replaceAll("^(0+)", "");
        if (TextUtils.isEmpty(smoney))
            smoney = "0";


        // Hex values above 0x7FFFFFFF make parseInt throw NumberFormatException.
        int n = Integer.parseInt(m, 16);
        int ns = Integer.parseInt(smoney, 16);
        int num =n +ns;
        return alg.StoreMoney(num);
    }

    /**
     * Subtracts a plain int amount, which is not encrypted unlike the transEn amounts, from the
     * decrypted R9 balance and writes the re-encrypted result back. For example, balance "3E8"
     * (1000) minus 250 hands 750 to StoreMoney.
     */
    public static boolean minusMoney(int money, String userid) {
        String file = readFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce");
        if (TransUtil.Judge(file)) {
            Data j = strtodata(file);
            if (j != null) {
                ProtectKeyEntity pkey = new ProtectKeyEntity(1, j.getR1(), j.getR2(), PhoneUtil.getImei());

                Log.i("j.getR1", j.getR1());
                Log.i("j.getR2",j.getR2());
                SessionKeyEnum type = SessionKeyEnum.SESSION_MENOY_KEY_E;

                WalletAlg alg = new WalletAlg();
                String sMoneySum = alg.DeData(pkey, type, j.getR9());

                Log.i("sMoneySum", "null" + sMoneySum);
                String m = alg.CheckMoney(sMoneySum);
                Log.i("m", m);
                m = m.replaceAll("^(0+)", "");
                if (TextUtils.isEmpty(m))
                    m = "0";

                int n = Integer.parseInt(m, 16);
                int num =n -money;
                m = alg.StoreMoney(num);
                j.setR9(enMoney(j, m));
                String s2 = datatostr(j);

                if (TransUtil.Judge(s2)) {
                    return writeFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce", s2);
                }
            }
        }
        return false;
    }

    /**
     * Top-up that leaves R4 untouched: only the encrypted amount is decrypted under r1/r2 and
     * added to R9.
     */
    public static boolean transEn(String r1, String r2, String userid, String money) {

        String key = "01" + r1 + r2 + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_MENOY_KEY_E;

        WalletAlg alg = new WalletAlg();

        String s = alg.DeData(pkey, type, money);
        if (!TransUtil.Judge(s))
            return false;

        String file = readFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce");
        if (TransUtil.Judge(file)) {
            Data j = strtodata(file);
            if (j != null) {
                String s1 = addMoney(s, j);
                Log.i("keyOper money", s1);

                j.setR9(enMoney(j, s1));

                file = datatostr(j);
                if (TransUtil.Judge(file)) {
                    return writeFile(userid + CloudCardUtils.getInstance().getDefaultFileName() + ".hce", file);
                }
            }
        }
        return false;
    }

    /**
     * Parses card JSON passed by the caller (not the .re file) and returns toString of the part
     * chosen by type: 0x01-0x06 pick named sub-records, and 0x1e picks the newest File1E, the last
     * in the list. Unknown types, a null part or an empty list give "".
     */
    public static String readRecord(byte type, String data) {
        JsonUtil<CardStruct> tools = new JsonUtil<CardStruct>();
        CardStruct card = tools.toObject(data, CardStruct.class);
        if (card == null)
            return "";

        String ret = "";

        switch (type) {
            case 0x01:
                ret = (card.getRend() == null) ? "" : card.getRend().toString();
                break;
            case 0x02:
                ret = (card.getRecord2702() == null) ? "" : card.getRecord2702().toString();
                break;
            case 0x03:
                ret = (card.getBus() == null) ? "" : card.getBus().toString();
                break;
            case 0x04:
                ret = (card.getFav() == null) ? "" : card.getFav().toString();
                break;
            case 0x05:
                ret = (card.getCustom1() == null) ? "" : card.getCustom1().toString();
                break;
            case 0x06:
                ret = (card.getCustom2() == null) ? "" : card.getCustom2().toString();
                break;
            case 0x1e:
                List<File1E> es = card.getRecord();
                if (es == null)
                    return "";
                if (es != null && es.isEmpty()) {
                    return "";
                }
                File1E e = es.get(es.size() - 1);

                ret = e.toString();

                break;
        }

        return ret;
    }

    /**
     * Loads the .re file, or a new CardStruct when the file is empty, applies data to the part
     * chosen by type, and rewrites the file. Types 0x03-0x06 return their part's own update result
     * straight away, so this method writes nothing for them. Types 0x01, 0x02 and 0x00, and any
     * unlisted type, reach the write. A null part returns false.
     */
    public static boolean update(byte type, String data, String userid) {

        boolean ret = true;
        String file = FilesUtil.readFiles(ContextUtil.getContextObject(), userid + CloudCardUtils.getInstance().getDefaultFileName() + ".re");

        JsonUtil<CardStruct> tools = new JsonUtil<CardStruct>();
        CardStruct card = null;
        if (TextUtils.isEmpty(file)) {
            card = new CardStruct();
        } else {
            card = tools.toObject(file, CardStruct.class);
            if (card == null)
                return false;
        }

        switch (type) {
            case 0x01:
                if (card.getRend() != null)
                    card.getRend().update(data);
                else
                    return false;

                break;
            case 0x02:
                if (card.getRecord2702() != null)
                    card.getRecord2702().update(data);
                else
                    return false;
                break;
            case 0x03:
                if (card.getBus() != null)
                    return card.getBus().update(data);
                else
                    return false;
            case 0x04:
                if (card.getFav() != null)
                    return card.getFav().update(data);
                else
                    return false;
            case 0x05:
                if (card.getCustom1() != null)
                    return card.getCustom1().update(data, "2705");
                else
                    return false;
            case 0x06:
                if (card.getCustom2() != null)
                    return card.getCustom2().update(data, "2706");
                else
                    return false;
            // Type 0x00 appends a new File1E record rather than editing an existing one.
            case 0x00:
                File1E e = new File1E();
                e.update(data);
                card.addRecord(e);
                break;
        }
        JsonUtil<CardStruct> json = new JsonUtil<CardStruct>();
        String temp = json.toString(card);
        try {
            FilesUtil.writeFiles(ContextUtil.getContextObject(), userid + CloudCardUtils.getInstance().getDefaultFileName() + ".re", temp);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }



    /**
     * Same MAC1 input as VaildMac1, but the key comes from getSessionKey(random, cardTradeNo,
     * termTradeNo) rather than from R5.
     */
    public static boolean VaildMac1Ex(String random,String cardTradeNo,String termTradeNo,String smoney, String termno, String date, String time, String mac1) {

        Log.i("验证参数","未进函数前");
        Log.i("random:",random);
        Log.i("cardTradeNo:",cardTradeNo);
        Log.i("termTradeNo:",termTradeNo);
        String key =  getSessionKey(random,cardTradeNo,termTradeNo);
        String data = smoney + "09" + termno + date + time;

        WalletAlg alg = new WalletAlg();
        Log.i("验证se","VaildMac1Ex");
        Log.i("data", data);
        String mac = alg.Mac(key, data, MAC_TYPE.ALG1, "", PADDING.ALLPADDING);
        Log.i("mac", mac);

        return mac.substring(0, 8).equals(mac1);
    }

    /**
     * Decrypts R6 via getKey(1, …) and DES2_ECB-encrypts, without padding, random + last 4
     * characters of each trade number. For example, "1A2B3C4D", "000012" and "00000034" give
     * "1A2B3C4D00120034". A trade number shorter than 4 characters makes substring throw.
     */
    private static String getSessionKey(String random,String cardTradeNo,String termTradeNo){
        String key;
       key = getKey( 1, CloudCardUtils.getInstance().getDefaultFileName());
        //random+卡交易序号后4位+终端交易序号后4位，不补位，用DES2_ECB加密生成工作密钥。
        String randomNum = random + cardTradeNo.substring(cardTradeNo.length()-4,cardTradeNo.length());
        randomNum = randomNum + termTradeNo.substring(termTradeNo.length()-4,termTradeNo.length());
        WalletAlg alg = new WalletAlg();

        Log.i("random+++:",randomNum);
        return alg.DesEnData(key,randomNum, DES_TYPE.DES2_ECB,PADDING.NOPADDING,"");
    }


    /**
     * MAC2 over the amount alone with the derived key from getSessionKey; the full MAC is
     * returned.
     */
    public static String getMac2Ex(String random,String cardTradeNo,String termTradeNo,String smoney) {
        String key = getSessionKey(random, cardTradeNo, termTradeNo);
        WalletAlg alg = new WalletAlg();
        Log.i("smoney+++",smoney);
        return alg.Mac(key, smoney, MAC_TYPE.ALG1, "", PADDING.ALLPADDING);

    }


    /**
     * Uses R5 (type 0), not R6. It folds the first 32 characters into a 16-character key by XOR of
     * the two halves, then MACs the same fields as getTac. Returns "" if the key cannot be read; a
     * key under 32 characters makes substring throw.
     */
    public static String getTacEx(String random, String cardTradeNo, String smoney, String termno, String seq, String date, String time) {
        String key =  getKey( 0, CloudCardUtils.getInstance().getDefaultFileName());
        if (!TransUtil.Judge(key))
            return "";
       key = TransUtil.xor(key.substring(0,16),key.substring(16,32));
        String data = smoney + "01" +  termno + seq + date + time;
        WalletAlg alg = new WalletAlg();
        return alg.Mac(key, data, MAC_TYPE.ALG1, "", PADDING.ALLPADDING);
    }




    /**
     * Reads the file of ContextUtil's getUserId_2, not a passed userid. It decrypts R5 when nType
     * is 0 and R6 for any other value, in the key-key slot. Any exception becomes "".
     */
    private static String getKey(int nType, String fileName) {
        try {
            String ret = "";
            Log.i("id:",ContextUtil.getUserId_2());
            String data = FilesUtil.readFiles(ContextUtil.getContextObject(), ContextUtil.getInstance().getUserId_2()+fileName+".hce");
            if (!TransUtil.Judge(data))
                return ret;
            Log.i("conf ", data);
            Data j = strtodata(data);
            if (j == null){
                Log.e("error", "get conf error!");
                return "";
            }

          String key = "01" + j.getR1() + j.getR2() + PhoneUtil.getImei();
            ProtectKeyEntity pkey = new ProtectKeyEntity(key);

            SessionKeyEnum type = SessionKeyEnum.SESSION_KEY_KEY_E;

            WalletAlg alg = new WalletAlg();

            String enkey = (nType==0) ? j.getR5() : j.getR6();
            Log.i("enkey ", enkey);
            ret = alg.DeData(pkey, type, enkey);


            return ret;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取卡号
     *
     * @param data
     * @return
     */
    public static String getCardNo(String data) {
        // Decrypts R8 in the data slot; transEn re-encrypts this field when re-keying.
        Data j = strtodata(data);
        if (j == null) {
            Log.e("error", "get conf error!");
            return "";
        }
        String key = "01" + j.getR1() + j.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);

        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;
        WalletAlg alg = new WalletAlg();
        Log.i("r8", j.getR8());
        return alg.DeData(pkey, type, j.getR8());
    }

    /**
     * 获取命令文件15文件
     *
     * @param data
     * @return
     */
    public static String getFile15(String data) {
        // R3 holds this content in the data slot; transEn refuses to re-key unless R3 decrypts.
        Data j = strtodata(data);
        if (j == null) {
            Log.e("error", "get conf error!");
            return "";
        }


        String key = "01" + j.getR1() + j.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;
        WalletAlg alg = new WalletAlg();
        Log.i("r3", j.getR3());
        return alg.DeData(pkey, type, j.getR3());
    }

    /**
     * 获取命令文件17文件
     *
     * @param data
     * @return
     */
    public static String getFile17(String data) {

        // Same R4 decryption as deData(Data); in getData that field holds the JSON array of Data
        // entries.
        Data j = strtodata(data);
        if (j == null) {
            Log.e("error", "get conf error!");
            return "";

        }

        String key = "01" + j.getR1() + j.getR2() + PhoneUtil.getImei();
        ProtectKeyEntity pkey = new ProtectKeyEntity(key);
        SessionKeyEnum type = SessionKeyEnum.SESSION_DATA_KEY_E;
        WalletAlg alg = new WalletAlg();
        Log.i("r4", j.getR4());
        return alg.DeData(pkey, type, j.getR4());
    }

}
