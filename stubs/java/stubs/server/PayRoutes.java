// Stand-in servers (stubs.server): the payment checkout's servers (com.melnevo.android, URLs in
// utils.Comms at their defaults): the merchant's channel list, order creation, bound cards
// (中金, 贵阳银行, 中联), SMS codes, payment by SMS code and by IC card (trading), the order
// query, the UnionPay and WeChat order numbers, refund, payment from the cloud-card wallet (the
// balance the cloud-card stand-in keeps), and the server time of InputPasswordActivity. Answered
// from the request and the store.
package stubs.server;

import com.melnevo.android.utils.Comms;
import com.melnevo.android.utils.Util;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables: "payChannels" (rows {paymentMethod, name, id}, optionally sellerNumber),
 * "payOrders" (orders made by budgetOder: {orderNo, userId, sellerNo, payMoney, realPayMoney,
 * payChannel, transMoney, tradeStatus NOTPAY | SUCCESS | REFUND, serialNo, tn, WeChat prepayId, prepayFee}), "boundCards" ({channel ZJ |
 * GYB | ZL, userId, cardId, bankName, cardType, acctType, bindStateZlpay}), "smsCodes" (the
 * codes sent: {kind bind | pay, key card number or payment number, code, ...}), "icCards" (the
 * issuer's accounts of IC cards: {pan, pin}), "banks" (optional {bin, bankName}).
 * Requests of the encrypted kind come in the app's 3DES+MAC envelope and are answered in it.
 */
public class PayRoutes {

    /** Sign key of budgetOder's token, as GZTPayActivity writes it. */
    static final String ORDER_SIGN_KEY = "YOUR_ORDER_SIGN_KEY";
    static final String BJ_TIME = "http://www.bjtime.cn/";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A request as JSON to an answer as JSON. */
    interface Json {
        JSONObject answer(JSONObject req) throws Exception;
    }

    /** Plain JSON in and out. */
    static Route plain(final Json json) {
        return ex -> json.answer(ex.json()).toString();
    }

    /** Envelope in and out. */
    static Route sealed(final Json json) {
        return ex -> Envelope.seal(json.answer(new JSONObject(Envelope.openBase64(ex.body()))).toString());
    }

    public static void register() {
        StubServers.on(Comms.getPayType, plain(PayRoutes::channels));
        StubServers.on(Comms.exceptionUrl, plain(PayRoutes::tradeRecord));
        StubServers.on(Comms.budgetOder, plain(PayRoutes::addOrder));
        StubServers.on(Comms.zhongjExUrl, sealed(req -> {
            JSONObject order = order(req.optString("orderNo"));
            boolean paid = order != null && "SUCCESS".equals(order.optString("tradeStatus"));
            return result(paid, paid ? "支付成功" : "支付失败");
        }));
        StubServers.on(Comms.togetherrefcund, plain(PayRoutes::refund));
        StubServers.on(BJ_TIME, ex -> "");

        // 中金 quick pay: bound cards, binding by SMS code, payment by SMS code
        StubServers.on(Comms.bankList, sealed(req -> cards("ZJ", req)));
        StubServers.on(Comms.sendMsg, sealed(req -> bindSms(req, "ZJ")));
        StubServers.on(Comms.validation, sealed(req -> bind(req, "ZJ")));
        StubServers.on(Comms.sendMsgPay, sealed(req -> paySms(req, "ZJ", "orderId")));
        StubServers.on(Comms.surePay, sealed(req -> payByCode(req, "paymentNo")));
        StubServers.on(Comms.unBindBankCard, sealed(PayRoutes::unbind));
        // IC card pay (拍卡支付)
        StubServers.on(Comms.trading, sealed(PayRoutes::trading));
        // cloud-card wallet (云卡支付)
        StubServers.on(Comms.yunkaPay, sealed(PayRoutes::walletPay));

        // 贵阳银行
        StubServers.on(Comms.GYB_SELECT_LIST, sealed(req -> cards("GYB", req)));
        StubServers.on(Comms.GYB_BOUND_CARD, sealed(req -> {
            JSONObject res = checkBindFields(req);
            return res != null ? res : addCard("GYB", req, "贵阳银行");
        }));
        StubServers.on(Comms.GYB_CLEAN_CARD, sealed(PayRoutes::unbind));
        StubServers.on(Comms.GYB_PAY, sealed(req -> {
            JSONObject order = order(req.optString("orderNo"));
            if (card("GYB", req.optString("userId"), req.optString("accountNumber")) == null) {
                return result(false, "该卡未绑定");
            }
            return pay(order, req.optString("amount"));
        }));

        // 中联
        StubServers.on(Comms.ZL_SELECT_LIST, sealed(req -> cards("ZL", req)));
        StubServers.on(Comms.ZL_BOUND_SMS, sealed(req -> bindSms(req, "ZL")));
        StubServers.on(Comms.ZL_BOUND_CARD, sealed(req -> bind(req, "ZL")));
        StubServers.on(Comms.ZL_CLEAN_CARD, sealed(PayRoutes::unbind));
        StubServers.on(Comms.ZL_PAY_SEND, sealed(req -> paySms(req, "ZL", "orderNo")));
        StubServers.on(Comms.ZL_PAY, sealed(req -> payByCode(req, "txSNBinding")));

        // 翼支付 order, UnionPay transaction number, WeChat prepay order
        StubServers.on(Comms.BEST_PAY, sealed(req -> {
            JSONObject order = order(req.optString("orderseq"));
            JSONObject res = result(order != null, order != null ? "R" + order.optString("orderNo") : "订单不存在");
            res.put("success", String.valueOf(order != null));
            return res;
        }));
        StubServers.on(Comms.noteUrl + "unionpay/tn", plain(req -> {
            JSONObject order = unpaid(req.optString("orderId"));
            if (order == null) {
                return result(false, "订单不存在或已支付");
            }
            order.put("tn", String.format("%021d", Math.abs(RANDOM.nextLong()) % 1000000000000000000L));
            return result(true, "").put("tn", order.getString("tn"));
        }));
        StubServers.on(Comms.REFUND_URL + "Weixinpay/appPay", plain(req -> {
            JSONObject order = unpaid(req.optString("orderId"));
            if (order == null) {
                return result(false, "订单不存在或已支付");
            }
            JSONObject data = new JSONObject();
            data.put("appid", req.optString("appId"));
            data.put("partnerid", "1900000109");
            data.put("prepayid", "wx" + System.currentTimeMillis());
            data.put("package", "Sign=WXPay");
            data.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign here is the upper-case MD5 of this JSON text, with no merchant key. WeChat
            // Pay's app-payment sign is different: it is the upper-case MD5 of the parameters
            // sorted by name, written as key=value pairs joined by &, with &key= and the
            // merchant's API key appended.
            data.put("sign", Util.getMD5(data.toString()).toUpperCase());
            order.put("prepayId", data.getString("prepayid")).put("prepayFee", req.optString("totalFee"));
            return result(true, "").put("data", data);
        }));
    }

    /** {sellerNumber} -> {success, results: the channels of the merchant}. */
    static JSONObject channels(JSONObject req) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject row : StubServers.store().rows("payChannels")) {
            if (!row.has("sellerNumber") || row.getString("sellerNumber").equals(req.optString("sellerNumber"))) {
                results.put(row);
            }
        }
        return result(true, "").put("results", results);
    }

    /** {orderId} -> {success, results: [the order's record]}; no results for an unknown order. */
    static JSONObject tradeRecord(JSONObject req) throws Exception {
        JSONObject order = order(req.optString("orderId"));
        if (order == null) {
            return result(false, "未查询到订单");
        }
        JSONObject rec = new JSONObject();
        rec.put("orderId", order.getString("orderNo"));
        rec.put("tradeStatus", order.getString("tradeStatus"));
        rec.put("transMoney", order.optString("realPayMoney"));
        rec.put("serialNo", order.optString("serialNo"));
        return result(true, "").put("results", new JSONArray().put(rec));
    }

    /** {data: order JSON, token: MD5(data + key)} -> {subCode, subMsg, data: {orderNo}}. */
    static JSONObject addOrder(JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        String data = req.optString("data");
        if (!Util.getMD5(data + ORDER_SIGN_KEY).equals(req.optString("token"))) {
            return res.put("subCode", "1").put("subMsg", "签名错误");
        }
        JSONObject json = new JSONObject(data);
        String orderNo = json.optString("orderNo");
        JSONObject order = order(orderNo);
        if (orderNo.length() == 0 || json.optString("userId").length() == 0) {
            return res.put("subCode", "2").put("subMsg", "订单信息不全");
        }
        if (order != null && !"NOTPAY".equals(order.getString("tradeStatus"))) {
            return res.put("subCode", "3").put("subMsg", "订单已支付");
        }
        if (order == null) {
            order = new JSONObject();
            StubServers.store().add("payOrders", order);
        }
        for (String key : new String[]{"orderNo", "userId", "sellerNo", "payMoney", "realPayMoney", "payChannel", "transMoney"}) {
            order.put(key, json.optString(key));
        }
        order.put("tradeStatus", "NOTPAY");
        return res.put("subCode", "0").put("subMsg", "下单成功").put("data", new JSONObject().put("orderNo", orderNo));
    }

    /** {orderId} -> {result_code SUCCESS} for a paid order, which is then refunded. */
    static JSONObject refund(JSONObject req) throws Exception {
        JSONObject order = order(req.optString("orderId"));
        JSONObject res = new JSONObject();
        if (order == null || !"SUCCESS".equals(order.getString("tradeStatus"))) {
            return res.put("result_code", "FAIL").put("result_data", "订单未支付");
        }
        order.put("tradeStatus", "REFUND");
        return res.put("result_code", "SUCCESS").put("result_data", "退款成功");
    }

    /**
     * {orderId, amount (fen), userId} -> {status, error}, paid from the balance of the user's card
     * of the wallet's area (code gygj, whose card data the app keeps as userId.hce) at the
     * cloud-card server: 0 paid (the balance lowered, a purchase in the card's trades), 2 amount
     * not the order's, 3 no such card, 4 balance too low, 5 order unknown or paid, 6 card not in use.
     */
    static JSONObject walletPay(JSONObject req) throws Exception {
        JSONObject area = CloudCardRoutes.find("cloudCardAreas", "cloudcardCode", "gygj");
        JSONObject card = area == null ? null : CloudCardRoutes.card(area.getString("cloudcardServerurl"), req.optString("userId"));
        JSONObject order = unpaid(req.optString("orderId"));
        long amount = req.optLong("amount");
        JSONObject res = new JSONObject();
        if (card == null) {
            return res.put("status", "3").put("error", "获取用户信息失败");
        }
        if (!"0".equals(card.optString("state"))) {
            return res.put("status", "6").put("error", "用户状态异常");
        }
        if (order == null) {
            return res.put("status", "5").put("error", "订单号异常");
        }
        if (amount > card.optLong("money")) {
            return res.put("status", "4").put("error", "余额不足");
        }
        JSONObject paid = pay(order, req.optString("amount"));
        if (!paid.getBoolean("success")) {
            return res.put("status", "2").put("error", paid.getString("msg"));
        }
        card.put("money", card.optLong("money") - amount);
        CloudCardRoutes.trade(card, order.getString("orderNo"), "purchase", amount, null);
        return res.put("status", "0").put("error", "");
    }

    /** {userId} -> {success, results: the user's bound cards of the channel}. */
    static JSONObject cards(String channel, JSONObject req) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject row : StubServers.store().rows("boundCards")) {
            if (channel.equals(row.optString("channel")) && row.optString("userId").equals(req.optString("userId"))) {
                results.put(row);
            }
        }
        return result(true, "").put("results", results);
    }

    /** Card data of a binding; an answer when something is missing or wrong, else null. */
    static JSONObject checkBindFields(JSONObject req) throws Exception {
        String card = req.optString("accountNumber");
        if (req.optString("userId").length() == 0 || req.optString("accountName").length() == 0
                || req.optString("identificationNumber").length() == 0 || req.optString("phoneNumber").length() != 11) {
            return result(false, "开户信息不全");
        }
        if (!card.matches("\\d{16}|\\d{19}")) {
            return result(false, "卡号有误");
        }
        return null;
    }

    /** Binding, first step: an SMS code for the card; msg is the binding's number. */
    static JSONObject bindSms(JSONObject req, String channel) throws Exception {
        JSONObject res = checkBindFields(req);
        if (res != null) {
            return res;
        }
        JSONObject sms = sms("bind", req.getString("accountNumber"));
        for (String key : new String[]{"userId", "accountName", "phoneNumber"}) {
            sms.put(key, req.getString(key));
        }
        sms.put("channel", channel);
        return result(true, sms.getString("key")).put("data",
                new JSONObject().put("bankName", bankName(req.getString("accountNumber"))));
    }

    /** Binding, second step: the card is bound when the SMS code is the one sent for it. */
    static JSONObject bind(JSONObject req, String channel) throws Exception {
        String card = req.optString("accountNumber");
        JSONObject sms = lastSms("bind", card);
        if (sms == null || !sms.getString("code").equals(req.optString("sMSValidationCode"))) {
            return result(false, "验证码错误");
        }
        return addCard(channel, sms.put("accountNumber", card), bankName(card));
    }

    static JSONObject addCard(String channel, JSONObject req, String bankName) throws Exception {
        String userId = req.getString("userId");
        String cardId = req.getString("accountNumber");
        if (card(channel, userId, cardId) == null) {
            JSONObject row = new JSONObject();
            row.put("channel", channel);
            row.put("userId", userId);
            row.put("cardId", cardId);
            row.put("bankName", bankName);
            row.put("cardType", "1");
            row.put("acctType", "1");
            row.put("bindStateZlpay", "0");
            StubServers.store().add("boundCards", row);
        }
        return result(true, "绑卡成功").put("bankName", bankName);
    }

    /** {userId, accountNumber} -> the card is no longer bound. */
    static JSONObject unbind(JSONObject req) throws Exception {
        List<JSONObject> rows = StubServers.store().rows("boundCards");
        boolean removed = false;
        for (JSONObject row : rows) {
            if (row.optString("userId").equals(req.optString("userId"))
                    && row.optString("cardId").equals(req.optString("accountNumber"))) {
                removed = rows.remove(row);
            }
        }
        return result(removed, removed ? "解绑成功" : "该卡未绑定");
    }

    /** Payment by SMS code, first step: a code for a bound card and an unpaid order; msg is the payment number. */
    static JSONObject paySms(JSONObject req, String channel, String orderKey) throws Exception {
        if (card(channel, req.optString("userId"), req.optString("accountNumber")) == null) {
            return result(false, "该卡未绑定");
        }
        JSONObject order = unpaid(req.optString(orderKey));
        if (order == null) {
            return result(false, "订单不存在或已支付");
        }
        if (!order.optString("realPayMoney").equals(req.optString("amount"))) {
            return result(false, "金额与订单不符");
        }
        JSONObject sms = sms("pay", "P" + System.nanoTime());
        sms.put("orderNo", order.getString("orderNo"));
        sms.put("accountNumber", req.getString("accountNumber"));
        return result(true, sms.getString("key"));
    }

    /** Payment by SMS code, second step: the order is paid when the code is the one sent. */
    static JSONObject payByCode(JSONObject req, String paymentKey) throws Exception {
        JSONObject sms = lastSms("pay", req.optString(paymentKey));
        if (sms == null || !sms.getString("code").equals(req.optString("sMSValidationCode"))) {
            return result(false, "验证码错误");
        }
        JSONObject order = order(sms.getString("orderNo"));
        return pay(order, order == null ? "" : order.optString("realPayMoney"));
    }

    /** IC card payment: the card's data, the PIN of its account and the amount of the order. */
    static JSONObject trading(JSONObject req) throws Exception {
        String pan = req.optString("PrimaryAccountNumber");
        JSONObject account = null;
        for (JSONObject row : StubServers.store().rows("icCards")) {
            if (row.optString("pan").equals(pan)) {
                account = row;
            }
        }
        JSONObject res;
        if (account == null || !req.optString("Track2Data").toUpperCase().contains(pan + "D")) {
            res = result(false, "无效卡号");
        } else if (!req.optString("AdditionalData55").toUpperCase().contains("9F26")) {
            res = result(false, "IC卡数据有误");
        } else if (!account.optString("pin").equals(req.optString("PersonalIdentificationNumber"))) {
            res = result(false, "密码错误");
        } else {
            JSONObject order = order(req.optString("OrderId"));
            String amount = req.optString("TransactionAmount").replaceFirst("^0+(?=.)", "");
            res = pay(order, amount);
        }
        return res.has("serialNo") ? res : res.put("serialNo", "");
    }

    /** Marks an unpaid order paid when the amount (fen) is its amount. */
    static JSONObject pay(JSONObject order, String amount) throws Exception {
        if (order == null || !"NOTPAY".equals(order.getString("tradeStatus"))) {
            return result(false, "订单不存在或已支付");
        }
        if (!order.optString("realPayMoney").equals(amount)) {
            return result(false, "金额与订单不符");
        }
        order.put("tradeStatus", "SUCCESS");
        order.put("serialNo", String.valueOf(System.currentTimeMillis()));
        CloudCardRoutes.paid(order);
        return result(true, "支付成功").put("serialNo", order.getString("serialNo"));
    }

    /** WeChat's notice that a prepay order was paid (WXAPIFactory): its order is paid its fee. */
    public static void weChatPaid(String prepayId) {
        JSONObject order = null;
        for (JSONObject row : StubServers.store().rows("payOrders")) {
            if (row.optString("prepayId").equals(prepayId)) {
                order = row;
            }
        }
        try {
            pay(order, order == null ? "" : order.optString("prepayFee"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject result(boolean success, String msg) throws Exception {
        return new JSONObject().put("success", success).put("msg", msg);
    }

    static JSONObject order(String orderNo) {
        for (JSONObject row : StubServers.store().rows("payOrders")) {
            if (row.optString("orderNo").equals(orderNo)) {
                return row;
            }
        }
        return null;
    }

    static JSONObject unpaid(String orderNo) {
        JSONObject order = order(orderNo);
        return order != null && "NOTPAY".equals(order.optString("tradeStatus")) ? order : null;
    }

    static JSONObject card(String channel, String userId, String cardId) {
        for (JSONObject row : StubServers.store().rows("boundCards")) {
            if (channel.equals(row.optString("channel")) && row.optString("userId").equals(userId)
                    && row.optString("cardId").equals(cardId)) {
                return row;
            }
        }
        return null;
    }

    /** A new six-digit code, kept in "smsCodes" as the SMS the phone received. */
    static JSONObject sms(String kind, String key) throws Exception {
        JSONObject sms = new JSONObject();
        sms.put("kind", kind);
        sms.put("key", key);
        sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        StubServers.store().add("smsCodes", sms);
        return sms;
    }

    static JSONObject lastSms(String kind, String key) {
        JSONObject last = null;
        for (JSONObject row : StubServers.store().rows("smsCodes")) {
            if (kind.equals(row.optString("kind")) && row.optString("key").equals(key)) {
                last = row;
            }
        }
        return last;
    }

    static String bankName(String card) {
        for (JSONObject row : StubServers.store().rows("banks")) {
            if (card.startsWith(row.optString("bin", "-"))) {
                return row.optString("bankName");
            }
        }
        return "银行卡";
    }
}
