// Stand-in servers (stubs.server): the bus-card back ends of com.dalsanex.buscard (the older screens)
// and com.lannenex.buscard (BusCardHttpRequest, URLs of BusCardHelpUtils): card check and order id,
// discount, load key (MAC2, with the load key the simulated cards hold, see stubs.card.LoadKeys)
// and payment record for a payId that PayRoutes holds as paid, load confirmation or failure,
// refund check, records and receipts, answered from the request and the store.
package stubs.server;

import com.dalsanex.buscard.utlis.BusCardHelpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.card.LoadKeys;

/**
 * Store tables: "busCardOrders" (one row per order id given by a card check: orderId, cardId,
 * userId, city, posId, srcBal, then payId, reloadBal, discountAmount, handlindAmount (fen), cardSeq,
 * state VALIDATED / LOADING / PAY_SUCCESS / TRADE_SUCCESS / TRADE_FAIL / REFUNDING, applyTime,
 * printStatus; a refund check of an unknown payId adds a row with only payId and state),
 * "busLostCards" (rows {cardId}: cards reported lost, refused at the check), "busDiscounts" (rows
 * {transAmount, discountAmount, handlindAmount, discountName} in fen; without a row an amount has no
 * discount and no fee).
 */
public class BusCardRoutes {

    static final String ORDERS = "busCardOrders";
    private static final String DBC = "http://pay.example:65090/";
    private static final String[] CITIES = {"isGuiYang", "isDuYun", "isTongRen", "isXingYi", "isZunYi"};
    private static final AtomicInteger serial = new AtomicInteger();

    /** How a load key answer is written: MAC2 only, date+time+MAC2 (DuYun), or "MAC2,date,time". */
    private enum KeyForm { MAC2, DATA, MAC2_DATE_TIME }

    public static void register() {
        // com.dalsanex.buscard: BussActivity, SelectAmountActivity, ContextUtil.execCmd,
        // WriteCardSuccessActivity, RefundActivity, RechargeActivity, RechargeRecordActivity
        for (String p : new String[]{"cityBusCard", "duyunBusCard"}) {
            on(DBC + p + "/business/BC/busCardInfo/validateCard.do", Kind.VALIDATE, null);
        }
        on("http://payment.example:65090/cityBusCard/business/BC/account/getdiscountForPay.do", Kind.DISCOUNT, null);
        on("http://payment.example:65090/payService/business/BC/account/getdiscountForPay.do", Kind.DISCOUNT, null);
        on(DBC + "busCard/business/BC/busCardInfo/creditLoad.do", Kind.CREDIT_YUAN, KeyForm.MAC2);
        on(DBC + "duyunBusCard/business/BC/busCardInfo/creditLoad.do", Kind.CREDIT_YUAN, null);
        on("http://buscard.example:65090/duyunBusCard/business/BC/busCardInfo/confirmRecharge.do", Kind.CONFIRM, null);
        on("http://buscard.example:65090/prinenoBusCard/business/BC/busCardInfo/confirmRecharge.do", Kind.CONFIRM, null);
        on(DBC + "prinenoBusCard/business/BC/busCardInfo/validateTransState.do", Kind.REFUND, null);
        for (String host : new String[]{"http://www.buscard.example:65090/", "http://buscard.example:65137/"}) {
            onPlain(host + "prinenoBusCard/business/BC/busCardInfo/queryTransInfoForApp.do", true);
            onPlain(host + "prinenoBusCard/business/BC/busCardInfo/updatePrintState.do", false);
        }
        // com.lannenex.buscard: BusCardHttpRequest
        for (String city : CITIES) {
            on(BusCardHelpUtils.getValidateCardUrl(city), Kind.VALIDATE, null);
            KeyForm form = "isDuYun".equals(city) ? KeyForm.DATA
                    : "isGuiYang".equals(city) || "isZunYi".equals(city) ? KeyForm.MAC2_DATE_TIME : KeyForm.MAC2;
            on(BusCardHelpUtils.getCreditLoadUrl(city), Kind.CREDIT, form);
            on(BusCardHelpUtils.getSuccessUrl(city), Kind.CONFIRM, null);
            if (BusCardHelpUtils.getFailedUrl(city).contains("rechargeUnusual")) {
                on(BusCardHelpUtils.getFailedUrl(city), Kind.FAIL, null);
            }
            on(BusCardHelpUtils.addPayInfoUrl(city), Kind.PAY_INFO, null);
        }
        on(DBC + "prinenoForGzt/business/BC/account/getdiscountForPay.do", Kind.DISCOUNT, null);
        on("http://pay.example:65137/prinenoBusCard/business/BC/busCardInfo/validateTransState.do", Kind.REFUND, null);
        on("http://pay.example:65137/prinenoBusCard/business/BC/busCardInfo/getBusCardTransForApp.do", Kind.RECORDS, null);
    }

    private enum Kind { VALIDATE, DISCOUNT, CREDIT, CREDIT_YUAN, CONFIRM, FAIL, PAY_INFO, REFUND, RECORDS }

    /** An encrypted route: the request and the answer are in the app's ProtoUtil envelope. */
    private static void on(String url, final Kind kind, final KeyForm form) {
        StubServers.on(url, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                String plain = Envelope.openBase64(ex.body());
                JSONObject req = plain.length() == 0 ? null : new JSONObject(plain);
                JSONObject res = req == null ? result(false, "报文校验失败") : answerOf(kind, form, ex.path(), req);
                return Envelope.seal(res.toString());
            }
        });
    }

    /** A plain JSON route (the receipts of RechargeActivity and RechargeRecordActivity). */
    private static void onPlain(String url, final boolean query) {
        StubServers.on(url, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return (query ? receipts(ex.json()) : printed(ex.json())).toString();
            }
        });
    }

    private static JSONObject answerOf(Kind kind, KeyForm form, String path, JSONObject req) throws Exception {
        switch (kind) {
            case VALIDATE:
                return validateCard(path, req);
            case DISCOUNT:
                return discount(req);
            case CREDIT_YUAN:
                // ContextUtil.execCmd sends the discount and the fee in yuan
                req.put("discountAmount", fen(req.optString("discountAmount")));
                req.put("handlindAmount", fen(req.optString("handlindAmount")));
                return creditLoad(path, form, req);
            case CREDIT:
                return creditLoad(path, form, req);
            case CONFIRM:
                // the lannenex screens report a failed load here too, with trapInstructionStatus "fail"
                return "fail".equals(req.optString("trapInstructionStatus")) ? finish(req, "TRADE_FAIL", "已受理")
                        : finish(req, "TRADE_SUCCESS", "充值成功");
            case FAIL:
                return finish(req, "TRADE_FAIL", "已受理");
            case PAY_INFO:
                return payInfo(req);
            case REFUND:
                return refundCheck(req);
            default:
                return records(req);
        }
    }

    static JSONObject result(boolean success, String msg) throws Exception {
        JSONObject res = new JSONObject();
        res.put("success", success);
        res.put("msg", msg);
        return res;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static String city(String path, JSONObject req) {
        if (path.contains("duyun")) {
            return "isDuYun";
        } else if (path.contains("tongren")) {
            return "isTongRen";
        } else if (path.contains("xingyi")) {
            return "isXingYi";
        }
        return "520300".equals(req.optString("cityCode")) ? "isZunYi" : "isGuiYang";
    }

    private static JSONObject order(String key, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        for (JSONObject row : StubServers.store().rows(ORDERS)) {
            if (value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /** Whether the payment stand-in holds the order of payId as paid. */
    private static boolean paid(String payId) {
        JSONObject pay = PayRoutes.order(payId);
        return pay != null && "SUCCESS".equals(pay.optString("tradeStatus"));
    }

    /** CheckCardInfo / BussActivity's card data -> an order id ("orderId,posId" for TongRen and XingYi). */
    static JSONObject validateCard(String path, JSONObject req) throws Exception {
        String cardId = req.optString("cardId");
        if (cardId.length() == 0 || !req.optString("srcBal").matches("\\d+")) {
            return result(false, "卡信息不存在");
        }
        for (JSONObject lost : StubServers.store().rows("busLostCards")) {
            if (cardId.equals(lost.optString("cardId"))) {
                return result(false, "此卡已挂失，无法进行充值");
            }
        }
        String city = city(path, req);
        JSONObject row = new JSONObject();
        row.put("orderId", "BC" + now("yyyyMMddHHmmss") + String.format(Locale.US, "%04d", serial.incrementAndGet()));
        row.put("cardId", cardId);
        row.put("userId", req.optString("userId"));
        row.put("city", city);
        row.put("posId", BusCardHelpUtils.getBusPosId(city));
        row.put("srcBal", req.optString("srcBal"));
        row.put("state", "VALIDATED");
        StubServers.store().add(ORDERS, row);
        boolean withPos = "isTongRen".equals(city) || "isXingYi".equals(city);
        return result(true, row.getString("orderId") + (withPos ? "," + row.getString("posId") : ""));
    }

    /** {transactionAmount (fen), ...} -> {results: [{id, transAmount, discountAmount, handlindAmount, payAmount, discountName}]}. */
    static JSONObject discount(JSONObject req) throws Exception {
        String amount = req.optString("transactionAmount");
        if (!amount.matches("\\d+")) {
            return result(false, "金额错误");
        }
        long discount = 0;
        long fee = 0;
        String name = "无优惠";
        for (JSONObject row : StubServers.store().rows("busDiscounts")) {
            if (amount.equals(row.optString("transAmount"))) {
                discount = row.optLong("discountAmount");
                fee = row.optLong("handlindAmount");
                name = row.optString("discountName", name);
            }
        }
        JSONObject item = new JSONObject();
        item.put("id", String.valueOf(amount.hashCode() & 0xFFFF));
        item.put("transAmount", amount);
        item.put("discountAmount", String.valueOf(discount));
        item.put("handlindAmount", String.valueOf(fee));
        item.put("payAmount", String.valueOf(Long.parseLong(amount) - discount + fee));
        item.put("discountName", name);
        JSONObject res = new JSONObject();
        res.put("results", new JSONArray().put(item));
        return res;
    }

    /**
     * The load key: checks the order and MAC1 (card random, online sequence, balance, amount,
     * terminal), then answers MAC2 for the card's CREDIT FOR LOAD.
     */
    static JSONObject creditLoad(String path, KeyForm form, JSONObject req) throws Exception {
        JSONObject order = order("orderId", req.optString("orderId"));
        if (order == null || !order.optString("cardId").equals(req.optString("cardId"))) {
            return result(false, "订单号不存在");
        }
        if ("TRADE_SUCCESS".equals(order.optString("state"))) {
            return result(false, "此订单已充值成功");
        }
        if (!paid(req.optString("payId"))) {
            return result(false, "订单未支付");
        }
        String amount = req.optString("reloadBal");
        String srcBal = req.optString("srcBal");
        String seq = req.optString("cardSeq");
        String rand = req.optString("cardRand");
        String mac1 = req.optString("MAC1");
        if (!amount.matches("\\d+") || !srcBal.matches("\\d+") || !seq.matches("\\d+") || rand.length() != 8) {
            return result(false, "圈存信息不全");
        }
        String sk = LoadKeys.sessionKey(rand, String.format(Locale.US, "%04X", Integer.parseInt(seq)));
        String amountHex = LoadKeys.amount(Long.parseLong(amount));
        String terminal = null;
        for (String t : new String[]{req.optString("posId"), "100000000001", "995006295236"}) {
            if (t.length() == 12 && mac1.equalsIgnoreCase(LoadKeys.mac1(sk, LoadKeys.amount(Long.parseLong(srcBal)), amountHex, t))) {
                terminal = t;
                break;
            }
        }
        if (terminal == null) {
            return result(false, "MAC1校验失败");
        }
        if (form == null) {
            // BussActivity's DuYun union cards take the whole data, its city cards MAC2 only
            form = path.contains("duyun") && "F5".equals(req.optString("cardKind")) ? KeyForm.DATA : KeyForm.MAC2;
        }
        String date = form == KeyForm.MAC2 ? req.optString("txndate") : now("yyyyMMdd");
        String time = form == KeyForm.MAC2 ? req.optString("txntime") : now("HHmmss");
        String mac2 = LoadKeys.mac2(sk, amountHex, terminal, date, time);
        order.put("state", "LOADING");
        order.put("payId", req.optString("payId"));
        order.put("reloadBal", amount);
        order.put("srcBal", srcBal);
        order.put("cardSeq", seq);
        if (req.has("discountAmount")) {
            order.put("discountAmount", req.optString("discountAmount"));
            order.put("handlindAmount", req.optString("handlindAmount"));
        }
        String msg = form == KeyForm.DATA ? date + time + mac2 : form == KeyForm.MAC2_DATE_TIME ? mac2 + "," + date + "," + time : mac2;
        return result(true, msg);
    }

    /** confirmRecharge / rechargeUnusual: the order of orderId is finished with that state. */
    static JSONObject finish(JSONObject req, String state, String msg) throws Exception {
        JSONObject order = order("orderId", req.optString("orderId"));
        if (order == null) {
            return result(false, "订单号不存在");
        }
        if ("TRADE_SUCCESS".equals(order.optString("state"))) {
            return result(false, "该笔交易已成功");
        }
        order.put("state", state);
        order.put("applyTime", now("yyyy-MM-dd HH:mm:ss"));
        order.put("printStatus", "未打印");
        return result(true, msg);
    }

    /** addPayInfo: the paid amount of the order (lannenex RechargeActivity, after the payment). */
    static JSONObject payInfo(JSONObject req) throws Exception {
        JSONObject order = order("orderId", req.optString("orderId"));
        if (order == null || !order.optString("cardId").equals(req.optString("cardId"))) {
            return result(false, "订单号不存在");
        }
        if (!paid(req.optString("payId"))) {
            return result(false, "订单未支付");
        }
        order.put("payId", req.optString("payId"));
        order.put("reloadBal", req.optString("reloadBal"));
        order.put("discountAmount", req.optString("discountAmount"));
        order.put("handlindAmount", req.optString("handlindAmount"));
        order.put("srcBal", req.optString("srcBal"));
        order.put("state", "PAY_SUCCESS");
        order.put("applyTime", now("yyyy-MM-dd HH:mm:ss"));
        return result(true, "支付信息已保存");
    }

    /** validateTransState {payId}: success false means the payment may be refunded (it is then under refund). */
    static JSONObject refundCheck(JSONObject req) throws Exception {
        String payId = req.optString("payId");
        if (payId.length() == 0) {
            return result(true, "订单号为空");
        }
        JSONObject order = order("payId", payId);
        if (order != null && "TRADE_SUCCESS".equals(order.optString("state"))) {
            return result(true, "该笔交易已充值成功，不能退款");
        }
        if (order != null && "REFUNDING".equals(order.optString("state"))) {
            return result(true, "已申请退款，请勿重复申请");
        }
        if (order == null) {
            order = new JSONObject();
            order.put("payId", payId);
            StubServers.store().add(ORDERS, order);
        }
        order.put("state", "REFUNDING");
        order.put("applyTime", now("yyyy-MM-dd HH:mm:ss"));
        return result(false, "可以退款");
    }

    private static String yuan(String fen) {
        return fen.matches("\\d+") ? String.format(Locale.US, "%.2f", Long.parseLong(fen) / 100.0) : "0.00";
    }

    private static String fen(String yuan) {
        return yuan.matches("\\d+(\\.\\d+)?") ? String.valueOf(Math.round(Double.parseDouble(yuan) * 100)) : "0";
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject req) {
        int start = Math.max(1, req.optInt("startPage", 1));
        int limit = Math.max(1, req.optInt("limit", 10));
        int from = Math.min(rows.size(), (start - 1) * limit);
        return rows.subList(from, Math.min(rows.size(), from + limit));
    }

    /** getBusCardTransForApp: the user's (or one payment's) paid orders, newest first, by state. */
    static JSONObject records(JSONObject req) throws Exception {
        String payId = req.optString("payId");
        String state = req.optString("tradeState");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : StubServers.store().rows(ORDERS)) {
            boolean mine = payId.length() > 0 ? payId.equals(row.optString("payId"))
                    : req.optString("userId").equals(row.optString("userId"));
            if (mine && row.has("reloadBal") && (state.length() == 0 || state.equals(row.optString("state")))) {
                rows.add(0, row);
            }
        }
        List<JSONObject> shown = page(rows, req);
        if (shown.isEmpty()) {
            return result(false, "暂无数据");
        }
        JSONArray results = new JSONArray();
        for (JSONObject row : shown) {
            JSONObject item = new JSONObject();
            item.put("tradeStatus", "LOADING".equals(row.optString("state")) ? "TRADING" : row.optString("state"));
            item.put("applyTime", row.optString("applyTime"));
            item.put("reloadBal", yuan(row.optString("reloadBal")));
            item.put("discountAmount", row.optString("discountAmount", "0"));
            item.put("handlindAmount", row.optString("handlindAmount", "0"));
            item.put("payId", row.optString("payId"));
            item.put("cardId", row.optString("cardId"));
            item.put("cardIssuer", BusCardHelpUtils.getcityName(row.optString("city")) + "公交");
            item.put("cardSeq", row.optString("cardSeq"));
            item.put("srcBal", row.optString("srcBal"));
            results.put(item);
        }
        JSONObject res = new JSONObject();
        res.put("results", results);
        return res;
    }

    /** queryTransInfoForApp: the card's completed loads with that print status, as receipts. */
    static JSONObject receipts(JSONObject req) throws Exception {
        String cardId = req.optString("cardId");
        String printStatus = req.optString("printStatus");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : StubServers.store().rows(ORDERS)) {
            if (cardId.equals(row.optString("cardId")) && "TRADE_SUCCESS".equals(row.optString("state"))
                    && printStatus.equals(row.optString("printStatus"))) {
                rows.add(row);
            }
        }
        List<JSONObject> shown = page(rows, req);
        if (shown.isEmpty()) {
            return result(false, "暂无数据");
        }
        JSONArray results = new JSONArray();
        for (JSONObject row : shown) {
            JSONObject item = new JSONObject();
            item.put("applyTime", row.optString("applyTime"));
            String orderId = row.optString("orderId");
            item.put("centerSeq", orderId.substring(Math.max(0, orderId.length() - 8)));
            item.put("cardType", BusCardHelpUtils.getcityName(row.optString("city")) + "公交卡");
            item.put("cardId", cardId);
            item.put("addressNum", "0001");
            item.put("operator", "APP");
            item.put("transTypeForPrint", "充值");
            item.put("reloadBal", yuan(row.optString("reloadBal")));
            item.put("origAmt", yuan(String.valueOf(Long.parseLong(row.optString("reloadBal", "0"))
                    - row.optLong("discountAmount") + row.optLong("handlindAmount"))));
            item.put("orderId", orderId);
            results.put(item);
        }
        JSONObject res = new JSONObject();
        res.put("rowCount", rows.size());
        res.put("results", results);
        return res;
    }

    /** updatePrintState {orderIdList: "a,b"}: those receipts are printed. */
    static JSONObject printed(JSONObject req) throws Exception {
        String list = req.optString("orderIdList");
        int n = 0;
        for (String orderId : list.split(",")) {
            JSONObject order = order("orderId", orderId.trim());
            if (order != null && "TRADE_SUCCESS".equals(order.optString("state"))) {
                order.put("printStatus", "已打印");
                n++;
            }
        }
        return n == 0 ? result(false, "无可打印的记录") : result(true, "打印成功");
    }
}
