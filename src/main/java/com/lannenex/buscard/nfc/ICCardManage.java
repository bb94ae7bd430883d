/*
 * Reads and recharges IC bus cards over NFC by sending hex command strings through the NfcReader
 * singleton, passing results between steps through SpUtils preferences. getValidateCardInfo checks
 * the balance, parses the card-info block and stores balance, city, card id, publicInfo and card
 * kind. getRequestKeyCardInfo reads those back, sends a fixed command chosen by card id, then runs
 * the recharge-init command and stores its fields. writeCard sends the recharge command built from
 * stored date, time and key, and compares the new balance with the stored one. The calls therefore
 * depend on that order.
 */
package com.lannenex.buscard.nfc;

import android.nfc.Tag;
import android.text.TextUtils;

import com.draledor.config.StaticConfig;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;
import com.dalsanex.buscard.nfc.NfcReader;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.LeftAdd;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.Utils;
import com.dalsanex.tsm.util.FilesUtil;

public class ICCardManage implements NfcBusCard {

    /**
     * Set by writeCard, isPending and getRequestKeyCardInfo; getValidateCardInfo uses a local of
     * the same name instead.
     */
    private NfcReader reader;

    // 全零数据，读卡时作为recognitionInfo保存
    private String file17 = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

    @Override
    public Card getValidateCardInfo(Tag tag) {
        // Stays null when checkCardBalance rejects the response, so callers must handle a null
        // card.
        Card card = null;
        NfcReader reader = NfcReader.getInstance();
        String cardBanlance = reader.send("805C000204");
        FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile, "卡片余额"+cardBanlance);
        if (BusCardHelpUtils.checkCardBalance(cardBanlance)){
            // The converted balance is saved as cardBalance, which writeCard later parses as the
            // balance from before the recharge.
            String cardBal = BusCardHelpUtils.hexadecimalValue(cardBanlance);
            SpUtils.getInstance().save("cardBalance",cardBal);
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile, "卡片余额"+cardBal);

            String cardMes = reader.send("00B095001E");
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile, "卡片信息"+cardMes);
            // getCardParams also saves publicInfo, cardTypeNum, busCardCity and cardId. For an
            // empty response, or one under 40 chars, it returns a blank Card and saves nothing.
            card = getCardParams(cardMes);

            SpUtils.getInstance().save("recognitionInfo",file17);
            // Type and kind are fixed here: every card this method accepts is marked NEWIC and
            // saved with cardKind F4.
            card.setCardType("NEWIC");
            SpUtils.getInstance().save("cardKind","F4");
            card.setAmount(cardBal);
            return card;
        }
        return card;
    }

    @Override
    public void writeCard(Cmd cmd, Tag tag, WriteCardCallback callback) {
        reader = NfcReader.getInstance();

        String rechargeCommend = "";
        // The key from cmd is appended to the command and also leads every status string given to
        // the callback, joined by "$".
        String uid = cmd.getKey();
        SpUtils instance = SpUtils.getInstance();
        String txndate = instance.getString("txndate", "");
        String txntime = instance.getString("txntime", "");
        String isDuYun = instance.getString("busCardCity", "");
        // busCardCity picks the layout: isDuYun appends only the key, while the four other listed
        // values put txndate and txntime before it. Any other value leaves the command empty and
        // sends it as is.
        if ("isDuYun".equals(isDuYun)) {
            rechargeCommend = "805200000B" + uid;
        } else if ("isXingYi".equals(isDuYun) || "isTongRen".equals(isDuYun)) {
            rechargeCommend = "805200000B" + txndate + txntime + uid;
        } else if ("isGuiYang".equals(isDuYun) || "isZunYi".equals(isDuYun)) {
            rechargeCommend = "805200000B" + txndate + txntime + uid;
        }

        String rechargeResult = reader.send(rechargeCommend);
        // An empty response is reported as pending, not as an error, with the status string
        // key$command$weijue$fail.
        if (TextUtils.isEmpty(rechargeResult))
            callback.WriteCardPedding(uid+"$"+rechargeCommend+"$"+"weijue"+"$"+"fail");
        else {
            String m1 = "805C000204";
            String cardBanlance = reader.send(m1);
            // The same pending report is sent when the balance cannot be read back after the
            // recharge command.
            if (TextUtils.isEmpty(cardBanlance)) {
                callback.WriteCardPedding(uid+"$"+rechargeCommend+"$"+"weijue"+"$"+"fail");
                return;
            }
            String cardbalance = BusCardHelpUtils.hexadecimalValue(cardBanlance);
            // The balance stored by the earlier read or request-key step. If neither ran, it is
            // empty and Integer.parseInt below throws.
            String sp_bance = instance.getString("cardBalance", "");
            int i = rechargeResult.length();
            // A response longer than 4 chars must hold at least 8, because its first 8 are saved
            // as TAC. Success needs the new balance above the stored one: stored 1000 and read
            // 6000 reports success and saves 6000, while reading 1000 again reports an error with
            // the city appended.
            if (i > 4) {
                String tac = rechargeResult.substring(0, 8);
                instance.save("TAC",tac);
                int i1 = Integer.parseInt(cardbalance);
                int i2 = Integer.parseInt(sp_bance);
                if (i1 > i2) {
                    instance.save("cardBalance", cardbalance);
                    callback.WriteCardSuccess("");
                } else
                    callback.WriteCardError(uid+"$"+rechargeCommend+"$"+rechargeResult+"$"+"fail"+"$"+isDuYun);
            } else if (i == 4) {
                // A response of exactly 4 chars with a higher balance still saves that balance but
                // is reported as pending. A response of 1 to 3 chars reaches no callback at all.
                int i1 = Integer.parseInt(cardbalance);
                int i2 = Integer.parseInt(sp_bance);
                if (i1 > i2) {
                    instance.save("cardBalance",cardbalance);
                    callback.WriteCardPedding(uid+"$"+rechargeCommend+"$"+"weijue"+"$"+"fail");
                } else
                    callback.WriteCardError(uid+"$"+rechargeCommend+"$"+rechargeResult+"$"+"fail"+"$"+isDuYun);
            }
        }
    }

    @Override
    public String isPending(String requestKey) {
        reader = NfcReader.getInstance();

        // The request key is placed between a fixed prefix and suffix, and the raw response goes
        // back unparsed for the caller to judge.
        String rechargeCommend = "805A000202" + requestKey + "08";
        return reader.send(rechargeCommend);
    }

    @Override
    public Card getRequestKeyCardInfo(Tag tag) {
        // Returns null when the card info is under 40 chars or the init response is under 32. If
        // transAmount is not stored, it returns a Card without an id.
        Card card = new Card();
        reader = NfcReader.getInstance();
        String cardMes = reader.send("00B095001E");
        if(TextUtils.isEmpty(cardMes) || cardMes.length() < 40)
            return null;
        String city = SpUtils.getInstance().getString("busCardCity", "");
        String cardId;
        // Zunyi ids are chars 24–40 taken raw; the others go through getCardId's decimal
        // conversion. The id format therefore follows the busCardCity saved at read time.
        if (city.equals("isZunYi"))
            cardId = getCardIdofZunYi(cardMes);
        else
            cardId = ICCardManage.getCardId(cardMes);
        // The id prefix, or else the stored publicInfo flag, picks which of two fixed commands is
        // sent before the recharge init, and the reply is ignored. The flag is the 4 chars ending
        // 4 before publicInfo's end, so publicInfo must be at least 8 chars.
        if (cardId.substring(0, 4).equals("0851")) {
            reader.send("0020000003693728");
        } else if (SpUtils.getInstance().getString("publicInfo", "")
                .substring(SpUtils.getInstance().getString("publicInfo", "").length() - 8, SpUtils.getInstance().getString("publicInfo", "").length() - 4)
                .equals("9988")) {
            reader.send("0020000003693728");
        } else {
            reader.send("00200000021234");
        }

        // transAmount must be saved beforehand. It is converted by hexadecimalRechargeValue and
        // framed by fixed hex before and after.
        String rechargeAmo = SpUtils.getInstance().getString("transAmount", "");
        if (!TextUtils.isEmpty(rechargeAmo)) {
            String cmdstr = "805000020B01" + BusCardHelpUtils.hexadecimalRechargeValue(rechargeAmo) + "995006295236";
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile,  "cmdstr : " + cmdstr);
            String rechargeResult = reader.send(cmdstr);
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile,  "icCardInfo : " + rechargeResult);

            int i = rechargeResult.length();
            String cardBala = null;
            String keyVersion = null;
            String ariSign = null;
            String cardSeq = null;
            String cardRand = null;
            String mac1 = null;
            // 卡余额:4字节
            // 卡交易序号:2字节
            // 密钥版本号:1字节
            // 算法标识:1字节
            // 卡随机数:4字节
            // MAC1:4字节
            if (i >= 32) {
                // In hex chars, the offsets are balance 0–8, sequence 8–12, key version 12–14,
                // algorithm 14–16, random 16–24 and MAC1 24–32.
                cardBala = rechargeResult.substring(0, 8);
                keyVersion = rechargeResult.substring(12, 14);
                ariSign = rechargeResult.substring(14, 16);
                // Utils.cardSeq keeps the raw hex, while the local and the preference get the
                // decimal form, e.g. 001A becomes 26.
                cardSeq = Utils.cardSeq = rechargeResult.substring(8, 12);
                long serSeq = Long.valueOf(cardSeq, 16);
                cardSeq = Long.toString(serSeq);
                cardRand = Utils.cardRand = rechargeResult.substring(16, 24);
                mac1 = rechargeResult.substring(24, 32);
            } else {
                return null;
            }

            String cardbalance = BusCardHelpUtils.hexadecimalValue(cardBala);
            // Overwrites cardBalance with this response's balance, which becomes the figure
            // writeCard compares against.
            SpUtils.getInstance().save("cardBalance",cardbalance);

            SpUtils.getInstance().save("keyVersion", keyVersion);
            SpUtils.getInstance().save("ariSign", ariSign);
            SpUtils.getInstance().save("cardSeq", cardSeq);
            SpUtils.getInstance().save("cardRand", cardRand);
            SpUtils.getInstance().save("MAC1", mac1);
            // The id is set only when transAmount was present and the init response parsed.
            card.setCardId(cardId);
        }
        return card;
    }

    /**
     * Public helper that changes preferences. An empty response yields a blank Card and saves
     * nothing. Otherwise the whole response is saved as publicInfo, and the substrings taken here
     * require at least 60 chars, even though the check is for 40.
     */
    public Card getCardParams(String cardMes) {
        Card card = new Card();
        String cardId = "";
        if (!TextUtils.isEmpty(cardMes)) {
            if (cardMes.length() < 40)
                return card;
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile,  "cardMessage.length() : " + cardMes.length());
            SpUtils.getInstance().save("publicInfo", cardMes);
            SpUtils.getInstance().save("cardTypeNum", cardMes.substring(56, 60));
            String expDate = cardMes.substring(48, 56);
            String station;
            String stationA = cardMes.substring(4, 8);
            // Chars 4–8 pick the city: 5500 and 5630 are matched, and anything else falls to
            // isDuYun, which writeCard later uses to build its command.
            if (stationA.equals("5500")) {
                station = "贵阳";
                SpUtils.getInstance().save("busCardCity", "isGuiYang");
                cardId = ICCardManage.getCardId(cardMes);
                SpUtils.getInstance().save("cardId", cardId);

            } else if( stationA.equals("5630")) {
                station = "遵义";
                SpUtils.getInstance().save("busCardCity", "isZunYi");
                cardId = getCardIdofZunYi(cardMes);
                SpUtils.getInstance().save("cardId", cardId);

            } else {
                station = "都匀";
                SpUtils.getInstance().save("busCardCity", "isDuYun");
                cardId = ICCardManage.getCardId(cardMes);
                SpUtils.getInstance().save("cardId", cardId);
            }
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile,  "cardId : " + cardId);
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile,  "expDate : " + expDate);
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile, "station : " + station);
            FilesUtil.writeFileSdcardFile(StaticConfig.NFCTagFile, "stationA : " + stationA);
            card.setCardId(cardId);
            card.setExpCard(expDate);
            card.setStation(station);
            card.setCardTypeNum(cardMes.substring(56, 60));
        }
        return card;
    }


    /**
     * Returns chars 24–40 of the card info unchanged, 16 chars, with no decimal conversion.
     */
    private String getCardIdofZunYi(String cardMes) {
        return cardMes.substring(24, 40);
    }

    public static String getCardId(String cardMes) {
        // 标志位为9988时卡号后8位按十进制解析，否则按十六进制解析
        String start = cardMes.substring(cardMes.length() - 8);
        // flag is the 4 chars ending 4 before the end of cardMes, e.g. for a string ending in
        // 99881234 it is 9988.
        String flag = start.substring(0, start.length() - 4);
        String result = cardMes.substring(24, 40);
        // The id keeps the first 8 chars of the 24–40 slice as they are and converts the last 8 to
        // decimal. With a non-9988 flag, 0000001A gives 26, padded to 00000026.
        String cardIZZ = result.substring(0, 8);
        String cardId;
        if (!flag.equals("9988")) {
            long ii = Long.parseLong(result.substring(8, 16), 16);
            cardId = Long.toString(ii);
        } else {
            // With flag 9988, those 8 chars must be decimal digits or parseLong throws.
            long ii = Long.parseLong(result.substring(8, 16));
            cardId = Long.toString(ii);
        }
        // Only values shorter than 8 digits are padded. A hex part above 99999999 in decimal stays
        // longer, making the whole id exceed 16 chars.
        String cardID = cardId.length() < 8 ? LeftAdd.addZeroLeft(cardId, 8) : cardId;
        return cardIZZ + cardID;
    }

}
