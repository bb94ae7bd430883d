// Stand-in servers (stubs.server): the merchant check of the H5 screens (一码付/早操码 seller
// verification, tongren.config.UrlSum.VERIFYSELLER), answered from the store; the public-IP lookup of
// gztObj.getIp (a cityjson script) and the finance data of inquiryJs.getJZLCData (JZLCUtils.JZLC_URL).
package stubs.server;

import com.dalsanex.tongren.config.UrlSum;
import com.dalsanex.tongren.utils.JZLCUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store table "sellers": rows {userid, sellernumber, sellerNature, status, paycode}. A user with a
 * row is a merchant (SUCCESS with the row's details); any other user gets FAIL. Store table "jzlc":
 * the finance data rows a JZLC request selects.
 */
public class H5Routes {

    /** The IP lookup GztInteractJs.getIp fetches (its query ie=utf-8 is ignored). */
    static final String CITY_JSON = "http://pv.sohu.com/cityjson";

    public static void register() {
        StubServers.on(UrlSum.VERIFYSELLER, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return verifySeller(ex.json());
            }
        });
        StubServers.on(CITY_JSON, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                ex.contentType("application/javascript;charset=UTF-8");
                // Only cip, the client address this server saw, is written into returnCitySN,
                // while the public cityjson script also gives cid and cname.
                return "var returnCitySN = " + new JSONObject().put("cip", ex.clientAddress()) + ";";
            }
        });
        StubServers.on(JZLCUtils.JZLC_URL, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return jzlc(ex.json());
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

    /**
     * The page's JSON -> {ResponseCode "00", ResponseDesc, list: the "jzlc" rows that agree with every
     * field of the request they also have}.
     */
    static String jzlc(JSONObject req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : StubServers.store().rows("jzlc")) {
            boolean match = true;
            for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                String key = it.next();
                match &= HomeRoutes.fits(row, key, req.optString(key));
            }
            if (match) {
                list.put(row);
            }
        }
        return new JSONObject().put("ResponseCode", "00").put("ResponseDesc", "成功").put("list", list).toString();
    }
}
