// Stand-in servers (stubs.server): the merchant check of the H5 screens (一码付/早操码 seller
// verification, tongren.config.UrlSum.VERIFYSELLER), answered from the store.
package stubs.server;

import com.dalsanex.tongren.config.UrlSum;

import org.json.JSONObject;

/**
 * Store table "sellers": rows {userid, sellernumber, sellerNature, status, paycode}. A user with a
 * row is a merchant (SUCCESS with the row's details); any other user gets FAIL.
 */
public class H5Routes {

    public static void register() {
        StubServers.on(UrlSum.VERIFYSELLER, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return verifySeller(ex.json());
            }
        });
    }

    /** {userid} -> {result_code, result_des{sellernumber, sellerNature, status, paycode, msg}}. */
    static String verifySeller(JSONObject req) throws Exception {
        String userid = req.optString("userid");
        for (JSONObject row : StubServers.store().rows("sellers")) {
            if (userid.equals(row.optString("userid"))) {
                JSONObject des = new JSONObject()
                        .put("sellernumber", row.optString("sellernumber"))
                        .put("sellerNature", row.optString("sellerNature"))
                        .put("status", row.optString("status"))
                        .put("paycode", row.optString("paycode"))
                        .put("msg", "商户已开通");
                return new JSONObject().put("result_code", "SUCCESS").put("result_des", des).toString();
            }
        }
        JSONObject des = new JSONObject().put("msg", "未开通商户");
        return new JSONObject().put("result_code", "FAIL").put("result_des", des).toString();
    }
}
