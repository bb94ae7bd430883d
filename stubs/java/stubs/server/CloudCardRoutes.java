// Stand-in servers (stubs.server): the cloud bus card (HCE) back ends of com.draledor: the card list of a
// user (CloudCardUtils.getCloudCardInfo), the cloud-card service of each card ({head, data} envelope
// to <cloudcardServerurl>/webService/, data 3DES-encrypted with the app's own WalletAlg under the
// head's salt, handshake and IMEI, answered under the request's head; there too the receipt
// screen's plain batch print notice {orderIdList: "a,b"}), its recent trades
// (<cloudcardServerurl>/app/recent), its supported phones (DeviceInfo/getDevices), the offer query
// of the opening and recharge screens and the real-name check of the credit card entry.
package stubs.server;

import com.draledor.hce.alg.ProtectKeyEntity;
import com.draledor.hce.alg.SessionKeyEnum;
import com.draledor.hce.alg.WalletAlg;
import com.draledor.util.DataUtil;
import com.draledor.util.TransUtil;
import com.prineno.common.DES_TYPE;
import com.prineno.common.MAC_TYPE;
import com.prineno.common.PADDING;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables:
 * <ul>
 * <li>"cloudCardAreas": extra cities offered besides {@link #TONGREN} (cloudcardId, cloudcardCode,
 * cloudcardAreacode, cloudcardServerurl = {@link #TONGREN} or {@link #WANSHAN}, and optionally
 * cloudcardImgurl, cloudcardConfig as the JSON text the app parses).</li>
 * <li>"cloudCards": one row per card a user holds at a server: server, userid, cloudcardId, cardno,
 * state ("0" in use, "2" lost, "3" loss reported), credit (0/1), money (fen), seq (the card's
 * transaction serial), purchaseKey and tacKey (16-byte hex DES keys), then the open purchase
 * (random, initSeq). A test may add a card row; missing fields are filled on first use.</li>
 * <li>"cloudCardPayments": the payment platform's notices of paid orders, added by {@link #paid} when
 * the payment stand-in marks an order of a card area's merchant paid: userid, server (the area's),
 * tradeno, money (the order's transMoney, fen), kind "open" (opens a card when the user next asks
 * that server, crediting money) or "recharge" (credits the card); applied is set once used, also by
 * the credit opening (00030023) that the order paid for.</li>
 * <li>"cloudCardTrades": what the server recorded: server, userid, cardno, tradeno, kind (open,
 * recharge, purchase, transfer-in, transfer-out, credit), money (fen), time, and for a purchase
 * termid, termseq, tradetype, tac, mac2.</li>
 * <li>"cloudCardCreditUsers" (userid): users the credit check accepts; "cloudCardVerifiedUsers"
 * (userid): users who passed the real-name check; "cloudCardReissues" (userid): users whose
 * reported card is reissued at the next query; "cloudCardQrCodes": the riding codes given out;
 * "cloudCardDevices": the supported phones (CloudDeviceInfo fields) listed by DeviceInfo/getDevices.</li>
 * </ul>
 */
public class CloudCardRoutes {

    /** The card service of the Tongren card (offered to every user). */
    public static final String TONGREN = "http://test.cardserver.example:18118/HCECloudService";
    /** A second card service, offered when a test adds an area with this server. */
    public static final String WANSHAN = "http://test.cardserver.example:18118/WanshanHCECloudService";
    /** The card list of CloudCardUtils.getCloudCardInfo. */
    static final String CARD_LIST = "https://www.cardserver.example:65067/appserver/userCloudCard/get";
    /** The offer query of OnLineService.getActive (opening and recharge screens). */
    static final String DISCOUNT = "http://www.pay.example:65090/prinenoForGzt/business/BC/account/getdiscountForPay.do";
    /** The real-name state asked by ApplicationActivity before the credit card agreement. */
    static final String CREDIT_STATUS = "https://pay.example:65067/Authentication/identification/getCreditStatus";
    /** The key TradeRecordActivity signs the user id with (StaticConfig.api_key). */
    static final String SIGN_KEY = "00112233445566778899AABBCCDDEEFF";

    static final String CARDS = "cloudCards";
    static final String PAYMENTS = "cloudCardPayments";
    static final String TRADES = "cloudCardTrades";

    private static final AtomicInteger serial = new AtomicInteger();

    public static void register() {
        StubServers.on(CARD_LIST, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return cardList(ex.json().optString("username")).toString();
            }
        });
        for (final String server : new String[]{TONGREN, WANSHAN}) {
            StubServers.on(server + "/webService/", new Route() {
                @Override
                public String answer(Exchange ex) throws Exception {
                    return service(server, ex);
                }
            });
            StubServers.on(server + "/app/recent", new Route() {
                @Override
                public String answer(Exchange ex) throws Exception {
                    return recent(server, ex);
                }
            });
            StubServers.on(server + "/HCECloudService/DeviceInfo/getDevices", new Route() {
                @Override
                public String answer(Exchange ex) throws Exception {
                    return new JSONArray(StubServers.store().rows("cloudCardDevices")).toString();
                }
            });
        }
        StubServers.on(DISCOUNT, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                String plain = Envelope.openBase64(ex.body());
                JSONObject res = plain.length() == 0 ? new JSONObject().put("success", false).put("msg", "报文校验失败")
                        : discount(new JSONObject(plain));
                return Envelope.seal(res.toString());
            }
        });
        StubServers.on(CREDIT_STATUS, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                boolean verified = find("cloudCardVerifiedUsers", "userid", ex.json().optString("userId")) != null;
                return new JSONObject().put("respResult", verified ? "1" : "0")
                        .put("respMsg", verified ? "已实名认证" : "未实名认证").toString();
            }
        });
    }

    // ---------------------------------------------------------------- card list

    /**
     * The Tongren area, then the areas a test added; state 0 where the user holds a card. An area
     * without its own config gets the default one under its own merchant number.
     */
    static JSONObject cardList(String userid) throws Exception {
        JSONArray list = new JSONArray();
        List<JSONObject> areas = new ArrayList<JSONObject>();
        areas.add(new JSONObject().put("cloudcardId", "c0a8e1f2b3c4d5e6f708192a3b4c5d6e")
                .put("cloudcardCode", "trgj").put("cloudcardAreacode", "铜仁").put("cloudcardServerurl", TONGREN));
        areas.addAll(StubServers.store().rows("cloudCardAreas"));
        for (JSONObject area : areas) {
            String server = area.getString("cloudcardServerurl");
            JSONObject card = card(server, userid);
            JSONObject item = new JSONObject();
            item.put("cloudcardId", area.getString("cloudcardId"));
            item.put("cloudcardType", 0);
            item.put("cloudcardState", card == null ? 1 : "0".equals(card.optString("state")) ? 0 : 2);
            item.put("cloudcardTypename", "公交出行");
            item.put("cloudcardCode", area.getString("cloudcardCode"));
            item.put("cloudcardJumpurl", "{\"H5\":\"\",\"Android\":\"\",\"Ios\":\"\"}");
            item.put("cloudcardServerurl", server);
            item.put("cloudcardImgurl", area.optString("cloudcardImgurl", ""));
            item.put("cloudcardAreacode", area.getString("cloudcardAreacode"));
            item.put("cloudcardConfig", area.optString("cloudcardConfig",
                    "{\"bluetoothPrint\":1,\"localCard\":0,\"unionCard\":0,\"creditCard\":1,"
                            + "\"merchantNumber\":\"" + (123456120015L + areas.indexOf(area)) + "\",\"merchantPhone\":\"13000000001\","
                            + "\"merchatPos\":\"30001005\",\"qrCode\":0}"));
            item.put("username", userid);
            list.put(item);
        }
        return new JSONObject().put("ResponseCode", "00").put("ResponseDesc", "操作成功").put("infoList", list);
    }

    // ---------------------------------------------------------------- offers

    /**
     * {sellerNumber, transactionAmount (fen), cardTypeNum} -> {results: [{id, transAmount,
     * discountAmount, handlindAmount, payAmount, discountName}]}, from the rows of
     * "cloudCardDiscounts" ({transAmount, discountAmount, handlindAmount, discountName}); an amount
     * without a row has no discount and no fee.
     */
    static JSONObject discount(JSONObject req) throws Exception {
        String amount = req.optString("transactionAmount");
        if (!amount.matches("\\d+")) {
            return new JSONObject().put("success", false).put("msg", "金额错误");
        }
        JSONObject row = find("cloudCardDiscounts", "transAmount", amount);
        long discount = row == null ? 0 : row.optLong("discountAmount");
        long fee = row == null ? 0 : row.optLong("handlindAmount");
        JSONObject item = new JSONObject();
        item.put("id", String.valueOf(amount.hashCode() & 0xFFFF));
        item.put("transAmount", amount);
        item.put("discountAmount", String.valueOf(discount));
        item.put("handlindAmount", String.valueOf(fee));
        item.put("payAmount", String.valueOf(Long.parseLong(amount) - discount + fee));
        item.put("discountName", row == null ? "无优惠" : row.optString("discountName", "优惠"));
        return new JSONObject().put("results", new JSONArray().put(item));
    }

    // ---------------------------------------------------------------- card service

    /** Opens the envelope, answers the command and seals the answer under the request's head. */
    static String service(String server, Exchange ex) throws Exception {
        JSONObject req = ex.json();
        if (req.has("orderIdList") && !req.has("head")) {
            return printed(server, req.getString("orderIdList")).toString();
        }
        JSONObject head = req.getJSONObject("head");
        ProtectKeyEntity key = new ProtectKeyEntity(1, head.optString("salt"), head.optString("handshake"), head.optString("imei"));
        WalletAlg alg = new WalletAlg();
        String plain = alg.DeData(key, SessionKeyEnum.SESSION_DATA_KEY_E, req.optString("data"));
        JSONObject content;
        try {
            content = new JSONObject(plain);
        } catch (Exception e) {
            ex.status(400);
            return "bad data";
        }
        JSONObject answer = command(server, head, content);
        JSONObject resp = new JSONObject();
        resp.put("head", head);
        resp.put("data", alg.EnData(key, SessionKeyEnum.SESSION_DATA_KEY_E, answer.toString()));
        return resp.toString();
    }

    /** The batch print notice {orderIdList: "a,b"}: those trades of the server are printed. */
    static synchronized JSONObject printed(String server, String list) throws Exception {
        int n = 0;
        for (String tradeno : list.split(",")) {
            for (JSONObject t : StubServers.store().rows(TRADES)) {
                if (server.equals(t.optString("server")) && tradeno.trim().equals(t.optString("tradeno"))) {
                    t.put("printed", true);
                    n++;
                }
            }
        }
        return new JSONObject().put("success", n > 0).put("msg", n > 0 ? "打印成功" : "无可打印的记录");
    }

    static synchronized JSONObject command(String server, JSONObject head, JSONObject c) throws Exception {
        String cmd = head.optString("cmd");
        String userid = c.optString("userid", c.optString("useridfrom"));
        String imei = head.optString("imei");
        if (!"00030023".equals(cmd)) {
            applyPayments(server, userid);
        }
        JSONObject card = card(server, userid);
        if ("00030020".equals(cmd) || "00030002".equals(cmd)) {
            // check the user: a card in use is sent again (30); a paid opening opens one
            if (card == null) {
                return status("00030020".equals(cmd) ? "0" : "1");
            }
            if ("2".equals(card.optString("state"))) {
                return status("6");
            }
            if ("3".equals(card.optString("state"))) {
                return status("10");
            }
            return cardData(card, imei, "00030020".equals(cmd) ? "30" : "0");
        }
        if ("00030021".equals(cmd)) {
            JSONArray cities = new JSONArray();
            JSONArray areas = cardList(userid).getJSONArray("infoList");
            for (int i = 0; i < areas.length(); i++) {
                cities.put(new JSONObject().put("city", areas.getJSONObject(i).getString("cloudcardAreacode")));
            }
            return status("0").put("city_list", cities);
        }
        if ("00030024".equals(cmd)) {
            return status(find("cloudCardCreditUsers", "userid", userid) != null ? "0" : "16");
        }
        if (card == null) {
            return status("3");
        }
        String state = card.optString("state", "0");
        if ("00030007".equals(cmd)) {
            if (!"3".equals(state)) {
                return "0".equals(state) ? cardData(card, imei, "0") : status("10");
            }
            if (find("cloudCardReissues", "userid", userid) == null) {
                return status("9");
            }
            card.put("cardno", newCardNo());
            card.put("state", "0");
            return cardData(card, imei, "0");
        }
        if (!"0".equals(state) && !("00030006".equals(cmd) && "2".equals(state))) {
            return status(state);
        }
        if ("00030008".equals(cmd)) {
            return status("0").put("money", String.valueOf(card.optLong("money")))
                    .put("credit", card.optInt("credit")).put("creditmoney", card.optInt("credit") == 1 ? "20000" : "0");
        }
        if ("00030011".equals(cmd)) {
            return initPurchase(card);
        }
        if ("00030009".equals(cmd)) {
            return purchase(card, c);
        }
        if ("00030022".equals(cmd)) {
            String time = now("yyyyMMddHHmmss");
            String data = card.getString("cardno") + time;
            String code = data + new WalletAlg().Mac(card.getString("tacKey"), data, MAC_TYPE.ALG1, "", PADDING.ALLPADDING).substring(0, 8);
            StubServers.store().add("cloudCardQrCodes", new JSONObject().put("userid", userid).put("qrcode", code).put("time", time));
            return status("0").put("qrcode", code);
        }
        if ("00030006".equals(cmd)) {
            card.put("state", "3");
            card.put("idno", c.optString("idno"));
            card.put("userName", c.optString("userName"));
            return status("0");
        }
        if ("00030003".equals(cmd)) {
            JSONObject paid = find(PAYMENTS, "tradeno", c.optString("tradeno"));
            return status(paid != null && !paid.optBoolean("refunded") ? "0" : "5");
        }
        if ("00030028".equals(cmd)) {
            JSONObject paid = find(PAYMENTS, "tradeno", c.optString("tradeno"));
            if (paid == null || paid.optBoolean("applied") || paid.optBoolean("refunded")) {
                return status("13");
            }
            paid.put("refunded", true);
            return status("0");
        }
        if ("00030023".equals(cmd)) {
            JSONObject paid = find(PAYMENTS, "tradeno", c.optString("tradeno"));
            if (paid == null || paid.optBoolean("refunded")) {
                return status("5");
            }
            if (find("cloudCardCreditUsers", "userid", userid) == null) {
                return status("14");
            }
            card.put("credit", 1);
            paid.put("applied", true);
            trade(card, c.optString("tradeno"), "credit", yuanToFen(c.optString("money")), null);
            return status("0");
        }
        if ("00030018".equals(cmd)) {
            return transfer(server, card, c);
        }
        if ("00030019".equals(cmd)) {
            if (card.optBoolean("phoneCredit")) {
                return status("1");
            }
            card.put("phoneCredit", true);
            return status("0");
        }
        if ("00030004".equals(cmd)) {
            // offline load: online money moves to the phone's purse, sent under the head's keys
            long money = c.optLong("money");
            if (money <= 0 || money > card.optLong("money")) {
                return status("4");
            }
            card.put("money", card.optLong("money") - money);
            ProtectKeyEntity purse = new ProtectKeyEntity("01" + head.optString("salt") + head.optString("handshake") + imei);
            WalletAlg alg = new WalletAlg();
            return status("0").put("money", alg.EnData(purse, SessionKeyEnum.SESSION_MENOY_KEY_E, alg.StoreMoney((int) money)));
        }
        if ("00030012".equals(cmd)) {
            JSONArray records = new JSONArray();
            for (JSONObject t : trades(server, userid)) {
                if (!t.optBoolean("printed") && ("recharge".equals(t.optString("kind")) || "open".equals(t.optString("kind")))) {
                    records.put(new JSONObject().put("time", t.optString("time")).put("cardno", t.optString("cardno"))
                            .put("money", String.valueOf(t.optLong("money"))).put("tradeno", t.optString("tradeno")));
                }
            }
            return status("0").put("records", records);
        }
        if ("00030013".equals(cmd)) {
            for (JSONObject t : trades(server, userid)) {
                if (t.optString("tradeno").equals(c.optString("tradeno"))) {
                    t.put("printed", true);
                    return status("0");
                }
            }
            return status("1");
        }
        return status("99");
    }

    /** 00030011: balance, serial, overdraft limit, key version, algorithm, random (15 bytes). */
    private static JSONObject initPurchase(JSONObject card) throws Exception {
        String random = TransUtil.GetRan(4);
        String seq = String.format("%04X", card.optInt("seq"));
        card.put("random", random);
        card.put("initSeq", seq);
        String init = String.format("%08X", card.optLong("money")) + seq + "000000" + "01" + "00" + random;
        return status("0").put("init", init);
    }

    /**
     * 00030009: MAC1 checked under the purchase session key (DES2 of random + card serial + the low
     * two bytes of the terminal serial), then the amount taken, MAC2 over the amount and TAC under
     * the TAC key (its halves XORed) over amount, type, terminal, terminal serial, date and time.
     */
    private static JSONObject purchase(JSONObject card, JSONObject c) throws Exception {
        String random = card.optString("random");
        String seq = card.optString("initSeq");
        if (random.length() == 0 || !random.equals(c.optString("random")) || !seq.equals(c.optString("seq"))) {
            return status("6");
        }
        String money = c.optString("money");
        String type = c.optString("tradetype");
        String termid = c.optString("termid");
        String termseq = c.optString("termseq");
        String time = c.optString("tradetime");
        WalletAlg alg = new WalletAlg();
        String session = alg.DesEnData(card.getString("purchaseKey"), random + seq + termseq.substring(termseq.length() - 4),
                DES_TYPE.DES2_ECB, PADDING.NOPADDING, "");
        String mac1 = alg.Mac(session, money + type + termid + time, MAC_TYPE.ALG1, "", PADDING.ALLPADDING).substring(0, 8);
        if (!mac1.equalsIgnoreCase(c.optString("mac1"))) {
            return status("5");
        }
        long amount = Long.parseLong(money, 16);
        if (amount > card.optLong("money")) {
            return status("4");
        }
        String mac2 = alg.Mac(session, money, MAC_TYPE.ALG1, "", PADDING.ALLPADDING).substring(0, 8);
        String tacKey = card.getString("tacKey");
        String tac = alg.Mac(alg.xor(tacKey.substring(0, 16), tacKey.substring(16, 32)),
                money + type + termid + termseq + time, MAC_TYPE.ALG1, "", PADDING.ALLPADDING).substring(0, 8);
        card.put("money", card.optLong("money") - amount);
        card.put("seq", card.optInt("seq") + 1);
        card.remove("random");
        card.remove("initSeq");
        JSONObject t = trade(card, seq, "purchase", amount, time);
        t.put("termid", termid).put("termseq", termseq).put("tradetype", type).put("tac", tac).put("mac2", mac2);
        return status("0").put("tac", tac).put("mac2", mac2);
    }

    /** 00030018: money from the payer's card to the payee's card at the same server. */
    private static JSONObject transfer(String server, JSONObject from, JSONObject c) throws Exception {
        long money;
        try {
            money = Long.parseLong(c.optString("money"));
        } catch (NumberFormatException e) {
            return status("2");
        }
        JSONObject to = card(server, c.optString("useridto"));
        if (money <= 0) {
            return status("2");
        }
        if (to == null) {
            return status("3");
        }
        if (money > from.optLong("money")) {
            return status("4");
        }
        from.put("money", from.optLong("money") - money);
        to.put("money", to.optLong("money") + money);
        trade(from, c.optString("tradeno"), "transfer-out", money, null);
        trade(to, c.optString("tradeno"), "transfer-in", money, null);
        return status("0");
    }

    /** Card data of a 30 (or reissue 0) answer: r1..r9 under the key "01" + r1 + r2 + IMEI. */
    private static JSONObject cardData(JSONObject card, String imei, String status) throws Exception {
        String r1 = TransUtil.GetRan(8);
        String r2 = TransUtil.GetRan(8);
        ProtectKeyEntity key = new ProtectKeyEntity("01" + r1 + r2 + imei);
        WalletAlg alg = new WalletAlg();
        String cardno = card.getString("cardno");
        String file15 = "5222000000000000" + "02" + "01" + cardno + card.optString("opened") + card.optString("expires") + "0000";
        String file17 = "5222" + "0000" + String.format(Locale.US, "%056d", 0);
        JSONObject res = status(status);
        res.put("r1", r1);
        res.put("r2", r2);
        res.put("r3", alg.EnData(key, SessionKeyEnum.SESSION_DATA_KEY_E, file15));
        res.put("r4", alg.EnData(key, SessionKeyEnum.SESSION_DATA_KEY_E, file17));
        res.put("r5", alg.EnData(key, SessionKeyEnum.SESSION_KEY_KEY_E, card.getString("tacKey")));
        res.put("r6", alg.EnData(key, SessionKeyEnum.SESSION_KEY_KEY_E, card.getString("purchaseKey")));
        res.put("r8", alg.EnData(key, SessionKeyEnum.SESSION_DATA_KEY_E, cardno));
        res.put("r9", alg.EnData(key, SessionKeyEnum.SESSION_MENOY_KEY_E, alg.StoreMoney((int) card.optLong("money"))));
        return res;
    }

    /** Uses the user's unused payment notices at this server: opens a card, credits one. */
    private static void applyPayments(String server, String userid) throws Exception {
        if (userid.length() == 0) {
            return;
        }
        for (JSONObject paid : StubServers.store().rows(PAYMENTS)) {
            if (!userid.equals(paid.optString("userid")) || !server.equals(paid.optString("server"))
                    || paid.optBoolean("applied") || paid.optBoolean("refunded")) {
                continue;
            }
            JSONObject card = card(server, userid);
            if ("open".equals(paid.optString("kind"))) {
                if (card != null) {
                    continue;
                }
                card = new JSONObject().put("server", server).put("userid", userid);
                StubServers.store().add(CARDS, card);
                card = card(server, userid);
            } else if (card == null) {
                continue;
            }
            card.put("money", card.optLong("money") + paid.optLong("money"));
            paid.put("applied", true);
            trade(card, paid.optString("tradeno"), paid.optString("kind"), paid.optLong("money"), null);
        }
    }

    /**
     * The payment platform's notice of a paid order (PayRoutes.pay), for an order of a card area's
     * merchant: an opening where the user has no card in that area, else a recharge.
     */
    static synchronized void paid(JSONObject order) throws Exception {
        JSONArray areas = cardList(order.optString("userId")).getJSONArray("infoList");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (new JSONObject(area.getString("cloudcardConfig")).optString("merchantNumber").equals(order.optString("sellerNo"))) {
                StubServers.store().add(PAYMENTS, new JSONObject().put("userid", order.optString("userId"))
                        .put("tradeno", order.optString("orderNo")).put("money", order.optLong("transMoney"))
                        .put("server", area.getString("cloudcardServerurl"))
                        .put("kind", area.getInt("cloudcardState") == 1 ? "open" : "recharge"));
                return;
            }
        }
    }

    /** The user's card at that server, its missing fields (number, keys, dates) filled in. */
    static JSONObject card(String server, String userid) throws Exception {
        for (JSONObject row : StubServers.store().rows(CARDS)) {
            if (server.equals(row.optString("server")) && userid.equals(row.optString("userid"))) {
                if (!row.has("cardno")) {
                    row.put("cardno", newCardNo());
                }
                if (!row.has("purchaseKey")) {
                    row.put("purchaseKey", TransUtil.GetRan(16));
                }
                if (!row.has("tacKey")) {
                    row.put("tacKey", TransUtil.GetRan(16));
                }
                if (!row.has("state")) {
                    row.put("state", "0");
                }
                if (!row.has("opened")) {
                    Calendar cal = Calendar.getInstance();
                    row.put("opened", new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime()));
                    cal.add(Calendar.YEAR, 10);
                    row.put("expires", new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime()));
                }
                return row;
            }
        }
        return null;
    }

    private static String newCardNo() {
        return "522200" + now("yyMMdd") + String.format(Locale.US, "%08d", serial.incrementAndGet());
    }

    static JSONObject trade(JSONObject card, String tradeno, String kind, long money, String time) throws Exception {
        String when = time == null ? now("yyyy-MM-dd HH:mm:ss")
                : time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
                + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
        JSONObject t = new JSONObject().put("server", card.getString("server")).put("userid", card.getString("userid"))
                .put("cardno", card.getString("cardno")).put("tradeno", tradeno).put("kind", kind)
                .put("money", money).put("time", when);
        StubServers.store().add(TRADES, t);
        return t;
    }

    private static List<JSONObject> trades(String server, String userid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject t : StubServers.store().rows(TRADES)) {
            if (server.equals(t.optString("server")) && userid.equals(t.optString("userid"))) {
                list.add(t);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- recent trades

    /** /app/recent: multipart userId and sign (MD5 of "userId&key"); newest first. */
    static String recent(String server, Exchange ex) throws Exception {
        String userId = part(ex.body(), "userId");
        String sign = part(ex.body(), "sign");
        if (userId == null || !DataUtil.enHceCardData(userId, SIGN_KEY).equals(sign)) {
            ex.status(403);
            return "sign error";
        }
        List<JSONObject> list = trades(server, userId);
        JSONArray rows = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject t = list.get(i);
            String kind = t.optString("kind");
            String type = "purchase".equals(kind) ? "消费" : "open".equals(kind) ? "开卡"
                    : kind.startsWith("transfer") ? "转账" : "recharge".equals(kind) ? "充值" : "开通";
            long fen = t.optLong("money");
            rows.put(new JSONObject().put("money", String.format(Locale.US, "%d.%02d", fen / 100, fen % 100))
                    .put("time", t.optString("time")).put("webAppName", "公交云卡").put("status", "0").put("type", type));
        }
        return rows.toString();
    }

    private static String part(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--",
                Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject find(String table, String key, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        for (JSONObject row : StubServers.store().rows(table)) {
            if (value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject status(String status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static long yuanToFen(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan) * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
