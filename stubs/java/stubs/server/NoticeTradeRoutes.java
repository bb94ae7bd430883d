// Stand-in servers (stubs.server): the push-click log and the trade-record queries, answered from the
// request and the store.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables: "pushClicks" (what the click log received: pushinfoId, username, time),
 * "tradeRecords" (a user's payments: the fields PersonSelectTradingActivity reads, with userId,
 * localTransactionDate yyyyMMdd and localTransactionTime HHmmss) and "sellerTradeRecords" (the same
 * for a seller, userId being the seller's cellphone).
 */
public class NoticeTradeRoutes {

    /** NotifacationMsgListActivity's click log, written out there. */
    static final String LIST_PUSH_CLICK = "https://server.example:65067/appserver/pushClicks/add";
    /** NotificationReceiver's click log, written out there. */
    static final String RECEIVER_PUSH_CLICK = "https://appserver.example:65067/appserver/pushClicks/add";
    /** PersonSelectTradingActivity's query, written out there. */
    static final String TRADE_RECORDS = "http://pay.example:13520/prinenoForGzt/business/mosp/tradeRecord/queryTradeRecordForApp.do";
    /** SelectTradingActivity's query, written out there. */
    static final String SELLER_TRADE_RECORDS = "http://pay.example:13520/prinenoForGzt/business/mosp/tradeRecord/queryTradeRecordBySellerForApp.do";

    public static void register() {
        Route click = new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return pushClick(ex.json());
            }
        };
        StubServers.on(LIST_PUSH_CLICK, click);
        StubServers.on(RECEIVER_PUSH_CLICK, click);
        StubServers.on(TRADE_RECORDS, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return tradeRecords("tradeRecords", ex.json());
            }
        });
        StubServers.on(SELLER_TRADE_RECORDS, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return tradeRecords("sellerTradeRecords", ex.json());
            }
        });
    }

    /** {pushinfoId, username}: kept in "pushClicks" with the time. */
    static String pushClick(JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        String id = req.optString("pushinfoId");
        if (id.length() == 0) {
            res.put("ResponseCode", "01");
            res.put("ResponseDesc", "pushinfoId为空");
            return res.toString();
        }
        JSONObject row = new JSONObject();
        row.put("pushinfoId", id);
        row.put("username", req.optString("username"));
        row.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        StubServers.store().add("pushClicks", row);
        res.put("ResponseCode", "00");
        res.put("ResponseDesc", "成功");
        return res.toString();
    }

    /**
     * {userId, startPage, limit, timeBeg, timeEnd (yyyy-MM-dd)} -> the user's rows dated in that
     * range, newest first, one page of them: {rowCount, results}. rowCount is the number of pages,
     * as every list of the app reads it. With no row in the range: {success:false, msg}, which the
     * app reads as "no records".
     */
    static String tradeRecords(String table, JSONObject req) throws Exception {
        String userId = req.optString("userId");
        String beg = req.optString("timeBeg").replace("-", "");
        String end = req.optString("timeEnd").replace("-", "");
        int page = Math.max(1, req.optInt("startPage", 1));
        int limit = Math.max(1, req.optInt("limit", 12));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : StubServers.store().rows(table)) {
            String date = row.optString("localTransactionDate");
            if (userId.equals(row.optString("userId"))
                    && (beg.length() == 0 || date.compareTo(beg) >= 0)
                    && (end.length() == 0 || date.compareTo(end) <= 0)) {
                found.add(row);
            }
        }
        JSONObject res = new JSONObject();
        if (found.isEmpty()) {
            res.put("success", false);
            res.put("msg", "暂无满足要求的查询信息");
            return res.toString();
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String ka = a.optString("localTransactionDate") + a.optString("localTransactionTime");
                String kb = b.optString("localTransactionDate") + b.optString("localTransactionTime");
                return kb.compareTo(ka);
            }
        });
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
            results.put(found.get(i));
        }
        res.put("rowCount", (found.size() + limit - 1) / limit);
        res.put("results", results);
        return res.toString();
    }
}
