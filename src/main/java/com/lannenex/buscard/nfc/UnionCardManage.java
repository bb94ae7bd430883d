/*
 * Reads and recharges a transit card over NFC through the shared NfcReader, sending hex command
 * strings and keeping the results in SpUtils. getValidateCardInfo reads the balance, the public
 * info and the recognition info, and getCardParams derives the card ID and the busCardCity flag
 * from the public info. getRequestKeyCardInfo takes the recharge amount stored in the local
 * database, requests key data and saves its fields. writeCard sends a per-city write command and
 * decides between success, error and pending by comparing balances. writeCard and
 * getRequestKeyCardInfo read busCardCity and cardBalance from SpUtils, so getValidateCardInfo must
 * run first for the current card.
 */
package com.lannenex.buscard.nfc;

import android.nfc.Tag;
import android.text.TextUtils;

import com.lannenex.buscard.bean.BusCardInfo;
import com.lannenex.buscard.utils.BusCardDB;
import com.dalsanex.buscard.entity.Card;
import com.dalsanex.buscard.entity.Cmd;
import com.dalsanex.buscard.nfc.NfcReader;
import com.dalsanex.buscard.utlis.BusCardHelpUtils;
import com.dalsanex.buscard.utlis.SpUtils;
import com.dalsanex.buscard.utlis.ToastUtils;
import com.dalsanex.buscard.utlis.Utils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class UnionCardManage implements NfcBusCard {
    /**
     * Reader handle that writeCard, getRequestKeyCardInfo and isPending each refresh from
     * NfcReader.getInstance() before use.
     */
    private NfcReader reader;


    @Override
    public Card getValidateCardInfo(Tag tag) {
        NfcReader reader = NfcReader.getInstance();
        String balanceResp = reader.send("805C000204");
        // An empty balance reply aborts before any public info is read, so the caller gets null
        // and no card.
        if (TextUtils.isEmpty(balanceResp)) return null;
        //余额
        String balance = BusCardHelpUtils.hexadecimalValue(balanceResp);
        // cardBalance is the pre-recharge balance that writeCard later compares against the
        // balance read after writing.
        SpUtils.getInstance().save("cardBalance", balance);

        //公开信息
        String publicInfoResp = reader.send("00B095001E");
        if (TextUtils.isEmpty(publicInfoResp)) return null;
        // getCardParams also stores busCardCity and cardId in SpUtils as a side effect.
        Card card = getCardParams(publicInfoResp);
        //识别信息
        String recognitionInfo = reader.send("00B097003C");
        // Saved even when empty; getCheckCardInfo in ReadCardPresenter copies it into the check
        // request.
        SpUtils.getInstance().save("recognitionInfo", recognitionInfo);

        // A fixed cardKind that getCheckCardInfo later copies into the request for every city.
        SpUtils.getInstance().save("cardKind", "F5");
        card.setAmount(balance);
        return card;
    }

    @Override
    public void writeCard(final Cmd cmd, Tag tag, WriteCardCallback callback) {
        reader = NfcReader.getInstance();
        String cmdHeader = "";
        String reqKey = cmd.getKey();
        SpUtils spUtils = SpUtils.getInstance();
        String txnDate = spUtils.getString("txndate", "");
        String txnTime = spUtils.getString("txntime", "");
        String busCardCity = spUtils.getString("busCardCity", "");
        // The write command header depends on the city flag saved by getCardParams: for DuYun the
        // key follows the prefix directly, and the other four cities put txnDate plus txnTime
        // before the key.
        if ("isDuYun".equals(busCardCity)) {
            cmdHeader = "805200000B" + reqKey;
        } else if ("isXingYi".equals(busCardCity) || "isTongRen".equals(busCardCity)) {
            cmdHeader = "805200000B" + txnDate + txnTime + reqKey;
        } else if ("isGuiYang".equals(busCardCity) || "isZunYi".equals(busCardCity)) {
            String s = txnDate + txnTime;
            cmdHeader = "805200000B" + s + reqKey;
        }

        String compareResp = reader.send(cmdHeader);
        // An empty reply means the card's state is unknown, so it is reported as pending in the
        // form key$header$weijue$fail.
        if (TextUtils.isEmpty(compareResp)) {
            callback.WriteCardPedding(reqKey + "$" + cmdHeader + "$weijue$fail");
            return;
        }
        String balanceResp = reader.send("805C000204");
        // An unreadable balance leaves the outcome unknown, so it is reported as pending.
        if (TextUtils.isEmpty(balanceResp)) {
            callback.WriteCardPedding(reqKey + "$" + cmdHeader + "$weijue$fail");
            return;
        }
        //充值后的余额
        String afterWriteCardBalance = BusCardHelpUtils.hexadecimalValue(balanceResp);
        //充值前的余额
        String beforeWriteCardBalance = spUtils.getString("cardBalance", "");
        //写卡返回大于4位表示写卡成功 等于4是写卡因为网络异常等原因卡还没有完成充值操作
        if (compareResp.length() > 4) {
            // The first eight characters of a long reply are kept as the TAC.
            String tac = compareResp.substring(0, 8);
            spUtils.save("TAC", tac);
            int am = Integer.parseInt(afterWriteCardBalance);
            int beAm = Integer.parseInt(beforeWriteCardBalance);
            // Success requires that the balance actually rose; for example before 1000 and after
            // 3000 gives success and stores 3000. A long reply with no increase is reported as an
            // error carrying the reply and the city.
            if (am > beAm) {
                SpUtils.getInstance().save("cardBalance", afterWriteCardBalance);
                callback.WriteCardSuccess("");
            } else {
                callback.WriteCardError(reqKey + "$" + cmdHeader + "$" + compareResp + "$fail$" + busCardCity);
            }
        } else if (compareResp.length() == 4) {
            int am = Integer.parseInt(afterWriteCardBalance);
            int beAm = Integer.parseInt(beforeWriteCardBalance);
            if (am > beAm) {
                SpUtils.getInstance().save("cardBalance", afterWriteCardBalance);
                callback.WriteCardPedding(reqKey + "$" + cmdHeader + "$weijue$fail");
            } else {
                callback.WriteCardError(reqKey + "$" + cmdHeader + "$" + compareResp + "$fail$" + busCardCity);
            }
        }
    }

    /**
     * 获取公钥
     */
    @Override
    public Card getRequestKeyCardInfo(Tag tag) {
        // Returns null when the public info is shorter than 40 characters, the stored
        // transAmount is empty or the key reply is shorter than 32 characters. Returns a Card
        // without an ID when the database has no record for the card. Otherwise it saves key
        // version, balance, algorithm id, card sequence, card random and MAC1 to SpUtils.
        Card card = new Card();
        // Public info is read again here, so a card swapped after validation yields a different
        // card ID.
        reader = NfcReader.getInstance();
        String publicInfo = reader.send("00B095001E");
        if (TextUtils.isEmpty(publicInfo) || publicInfo.length() < 40) {
            ToastUtils.showToast("请再次贴卡");
            return null;
        }
        //卡ID
        String cardId = publicInfo.substring(20, 40);
        // A 20-character ID starting with 03104 loses its first character, giving 3104… with 19
        // characters; getCardParams applies the same rule, so both lookups use the same key.
        if (cardId.substring(0, 5).equals("03104")) {
            cardId = cardId.substring(1, cardId.length());
        }

        SpUtils instance = SpUtils.getInstance();
        String busCardCity = instance.getString("busCardCity", "");
        DbManager busCardDB = BusCardDB.getBusCardDB().creatBusCardDb();
        BusCardInfo busCardInfo = null;
        try {
            // A DbException is only printed, leaving busCardInfo null, which takes the same path
            // as a missing record.
            busCardInfo = busCardDB.findById(BusCardInfo.class, cardId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (busCardInfo == null) return card;
        String transAmount = busCardInfo.getTransAmount();
        if (TextUtils.isEmpty(transAmount)) return null;
        // The stored transaction amount is converted by hexadecimalRechargeValue and placed in the
        // middle of the key request.
        String s = BusCardHelpUtils.hexadecimalRechargeValue(transAmount);
        String getKey = "";
        String mac1 = null;
        String keyChunkVer = null;//密钥版本
        String ariSign = null;//算法标识
        String cardSeq = null;
        String balance = null;
        String cardRand = null;
        // The last field of the request is chosen by city: a fixed value for DuYun, the stored
        // posId for XingYi and TongRen, and another fixed value for every other city.
        if ("isDuYun".equals(busCardCity)) {
            getKey = "805000020B01" + s + "100000000001";
        } else if ("isXingYi".equals(busCardCity) || "isTongRen".equals(busCardCity)) {
            getKey = "805000020B01" + s + busCardInfo.getPosId();
        } else {
            getKey = "805000020B01" + s + "995006295236";
        }
        String key = reader.send(getKey);
        // Reply layout by character index: 0–8 balance, 8–12 card sequence, 12–14 key version,
        // 14–16 algorithm id, 16–24 card random, 24–32 MAC1.
        if (key != null && key.length() >= 32) {
            balance = key.substring(0, 8);//余额
            keyChunkVer = key.substring(12, 14);
            ariSign = key.substring(14, 16);
            String cardSeq1 = key.substring(8, 12);
            // Utils.cardSeq keeps the raw hex sequence while SpUtils gets the decimal form.
            Utils.cardSeq = cardSeq1;
            // The hex sequence is read as base 16, so 001A is saved as 26.
            cardSeq = Long.toString(Long.parseLong(cardSeq1, 16));

            cardRand = key.substring(16, 24);
            Utils.cardRand = cardRand;
            mac1 = key.substring(24, 32);
        } else {
            return null;
        }
        // This overwrites the cardBalance saved by getValidateCardInfo with the balance from the
        // key reply.
        balance = BusCardHelpUtils.hexadecimalValue(balance);
        instance.save("keyVersion", keyChunkVer);
        instance.save("cardBalance", balance);
        instance.save("ariSign", ariSign);
        instance.save("cardSeq", cardSeq);
        instance.save("cardRand", cardRand);
        instance.save("MAC1", mac1);
        card.setCardId(cardId);
        return card;
    }

    /**
     * 是否是待决状态
     *
     * @param recharge
     */
    @Override
    public String isPending(String recharge) {
        reader = NfcReader.getInstance();
        // The recharge value goes between a fixed prefix and a fixed suffix; the raw reply,
        // including null or empty, goes back to the caller unchanged.
        String cmd = "805A000202" + recharge + "08";
        String pending = reader.send(cmd);
        return pending;
    }

    /**
     * 获取公开信息中的卡参数
     *
     * @param publicInfo
     * @return
     */
    public Card getCardParams(String publicInfo) {
        // expCard is always empty and cardTypeNum always 0001 in the returned Card.
        Card card = new Card();
        String expCard = "";
        String cardTypeNum = "0001";//卡类型
        // Empty or short input returns a Card with no ID and no station, which readBusCard rejects
        // as an unsupported card.
        if (TextUtils.isEmpty(publicInfo)) return card;
        if (publicInfo.length() < 40) return card;
        // Stored so getCheckCardInfo can send the full public info.
        SpUtils.getInstance().save("publicInfo", publicInfo);
        //卡ID
        String cardId = publicInfo.substring(20, 40);
        if (cardId.substring(0, 5).equals("03104")) {
            cardId = cardId.substring(1, cardId.length());
        }
        //城市码
        String city = publicInfo.substring(0, 8);
        String station = "";
        // With no match the station stays empty and busCardCity keeps whatever value an earlier
        // card left.
        if (city.equals("02697010")) {
            station = "贵阳";
            SpUtils.getInstance().save("busCardCity", "isGuiYang");
        } else if (city.equals("02747070")) {
            station = "兴义";
            SpUtils.getInstance().save("busCardCity", "isXingYi");
        } else if (city.equals("02767150")) {
            station = "都匀";
            SpUtils.getInstance().save("busCardCity", "isDuYun");
        } else if (city.equals("02737050")) {
            station = "铜仁";
            SpUtils.getInstance().save("busCardCity", "isTongRen");
        } else if (city.equals("02127030")) {
            station = "遵义";
            SpUtils.getInstance().save("busCardCity", "isZunYi");
        }
        // Saved with the 03104 prefix rule already applied.
        SpUtils.getInstance().save("cardId", cardId);
        card.setCardId(cardId);
        card.setExpCard(expCard);
        card.setStation(station);
        card.setCardTypeNum(cardTypeNum);
        return card;
    }
}
