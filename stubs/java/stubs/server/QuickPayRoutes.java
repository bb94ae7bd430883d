// Stand-in servers (stubs.server): the quick-pay server (sdkservice/WebService) that keeps the bank
// cards a user has bound: the list (queryBankCard), unbinding, and binding in two steps (the card's
// details and an SMS code to the card's phone, then the code). Requests and answers travel in the
// app's 3DES+MAC envelope (cpf.httputils.Utils.encryption of the Base64 of the JSON).
package stubs.server;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables: "cardBins" (the banks' card BINs the server knows: {bin, bankName, cardType "0"
 * debit | "1" credit}), "quickPaySms" (bindings waiting for their SMS code: {userId, accountNumber,
 * accountName, identificationNumber, phoneNumber, bankName, cardType, code}), "quickPayCards" (the
 * bound cards: {userId, cardId, bankName, cardType, accountName, identificationNumber,
 * phoneNumber}).
 */
public class QuickPayRoutes {

    /** BindCardListActivity and HomeActivity's host, and BindCardActivity's. */
    static final String[] HOSTS = {"https://pay.cardservice.example:13578", "https://pay.example:13578"};
    static final String PATH = "/sdkservice/WebService/";

    private static final SecureRandom RANDOM = new SecureRandom();

    interface Json {
        JSONObject answer(JSONObject req) throws Exception;
    }

    static Route sealed(final Json json) {
        return ex -> {
            String opened = Envelope.openPlain(ex.body());
            if (opened == null) {
                return Envelope.seal(result(false, "数据校验失败").toString());
            }
            JSONObject req = new JSONObject(new String(Base64.decode(opened, Base64.DEFAULT), "UTF-8"));
            return Envelope.seal(json.answer(req).toString());
        };
    }

    public static void register() {
        for (String host : HOSTS) {
            StubServers.on(host + PATH + "queryBankCard", sealed(QuickPayRoutes::query));
            StubServers.on(host + PATH + "unBindBankCard", sealed(QuickPayRoutes::unbind));
            StubServers.on(host + PATH + "openQuickPayFirst", sealed(QuickPayRoutes::first));
            StubServers.on(host + PATH + "openQuickPaySecond", sealed(QuickPayRoutes::second));
        }
    }

    /** {userId} -> {success, results [{cardId, bankName, cardType}]}. */
    static JSONObject query(JSONObject req) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject card : cards()) {
            if (card.optString("userId").equals(req.optString("userId"))) {
                results.put(new JSONObject().put("cardId", card.getString("cardId"))
                        .put("bankName", card.getString("bankName")).put("cardType", card.getString("cardType")));
            }
        }
        return result(true, "查询成功").put("results", results);
    }

    /** {userId, accountNumber} -> {success, msg}. */
    static JSONObject unbind(JSONObject req) throws Exception {
        JSONObject card = card(req.optString("userId"), req.optString("accountNumber"));
        if (card == null) {
            return result(false, "未绑定该银行卡");
        }
        cards().remove(card);
        return result(true, "解绑成功");
    }

    /**
     * The card's details -> an SMS code for the card's phone and {success, msg, data {bankName}};
     * a card of no known bank, or one the user has bound, is refused.
     */
    static JSONObject first(JSONObject req) throws Exception {
        String userId = req.optString("userId");
        String number = req.optString("accountNumber");
        if (userId.isEmpty()) {
            return result(false, "用户未登录");
        }
        if (card(userId, number) != null) {
            return result(false, "该银行卡已绑定");
        }
        JSONObject bin = null;
        for (JSONObject row : StubServers.store().rows("cardBins")) {
            String prefix = row.optString("bin");
            if (!prefix.isEmpty() && number.startsWith(prefix)
                    && (bin == null || prefix.length() > bin.optString("bin").length())) {
                bin = row;
            }
        }
        if (bin == null) {
            return result(false, "暂不支持该银行卡");
        }
        List<JSONObject> pending = StubServers.store().rows("quickPaySms");
        for (JSONObject row : pending) {
            if (row.optString("accountNumber").equals(number)) {
                pending.remove(row);
            }
        }
        // No SMS leaves this stub: the six-digit code is kept only in the quickPaySms row, even
        // though the answer says it was sent, so a test has to read it from the store before it
        // calls openQuickPaySecond.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        StubServers.store().add("quickPaySms", new JSONObject().put("userId", userId).put("accountNumber", number)
                .put("accountName", req.optString("accountName"))
                .put("identificationNumber", req.optString("identificationNumber"))
                .put("phoneNumber", req.optString("phoneNumber")).put("bankName", bin.getString("bankName"))
                .put("cardType", bin.optString("cardType", "0")).put("code", code));
        return result(true, "验证码已发送").put("data", new JSONObject().put("bankName", bin.getString("bankName")));
    }

    /** {sMSValidationCode, accountNumber} -> binds the card when the code is the one sent. */
    static JSONObject second(JSONObject req) throws Exception {
        String number = req.optString("accountNumber");
        for (JSONObject row : StubServers.store().rows("quickPaySms")) {
            if (row.optString("accountNumber").equals(number)) {
                if (!row.optString("code").equals(req.optString("sMSValidationCode"))) {
                    return result(false, "验证码错误");
                }
                StubServers.store().rows("quickPaySms").remove(row);
                StubServers.store().add("quickPayCards", new JSONObject().put("userId", row.getString("userId"))
                        .put("cardId", number).put("bankName", row.getString("bankName"))
                        .put("cardType", row.getString("cardType")).put("accountName", row.getString("accountName"))
                        .put("identificationNumber", row.getString("identificationNumber"))
                        .put("phoneNumber", row.getString("phoneNumber")));
                return result(true, "绑卡成功");
            }
        }
        return result(false, "请先获取验证码");
    }

    static List<JSONObject> cards() {
        return StubServers.store().rows("quickPayCards");
    }

    static JSONObject card(String userId, String number) {
        for (JSONObject card : cards()) {
            if (card.optString("userId").equals(userId) && card.optString("cardId").equals(number)) {
                return card;
            }
        }
        return null;
    }

    static JSONObject result(boolean success, String msg) throws Exception {
        return new JSONObject().put("success", success).put("msg", msg);
    }
}
