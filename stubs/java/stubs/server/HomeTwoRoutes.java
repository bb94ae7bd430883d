// Stand-in servers (stubs.server): the calls of the new home tab (HomeFragmentTwo through
// tsm.persenter.BasePersenter, URLs in tsm.config.UrlSum): ads by position, app categories, news and
// the ad-click report, answered from the request and the store.
package stubs.server;

import com.dalsanex.tongren.config.UrlSum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables: "activities" (as in HomeRoutes), "appCategories" (rows {categoryId, cname, appList},
 * optionally organCode and areaCode to limit a row), "news" (rows with informationAbstract, and
 * optionally informationPos, organCode, cityCode), "activityClicks" (the clicks received).
 */
public class HomeTwoRoutes {

    public static void register() {
        StubServers.on(UrlSum.GET_ADV_LIST, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return HomeRoutes.advList(ex.json());
            }
        });
        StubServers.on(UrlSum.GET_HOME_LIST, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return homeList(ex.json());
            }
        });
        StubServers.on(UrlSum.GET_CONSULTATION_LIST, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return consultationList(ex.json());
            }
        });
        StubServers.on(UrlSum.GET_ACTIVITY_CLICK, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return activityClick(ex.json());
            }
        });
    }

    /** {ostype, areaCode, organCode} -> {subCode, subMsg, datas:[{categoryId, cname, appList}]}. */
    static String homeList(JSONObject req) throws Exception {
        JSONArray datas = new JSONArray();
        for (JSONObject row : StubServers.store().rows("appCategories")) {
            if (HomeRoutes.fits(row, "organCode", req.optString("organCode"))
                    && HomeRoutes.fits(row, "areaCode", req.optString("areaCode"))) {
                datas.put(row);
            }
        }
        JSONObject res = answer("0", "成功");
        res.put("datas", datas);
        return res.toString();
    }

    /**
     * {ostype, cityCode, organCode, informationPos, pageNum, pageSize} -> {subCode, subMsg,
     * data:{informationList, total, pageNum, pageSize}}: one page of the matching news.
     */
    static String consultationList(JSONObject req) throws Exception {
        int pageNum;
        int pageSize;
        try {
            pageNum = Integer.parseInt(req.optString("pageNum"));
            pageSize = Integer.parseInt(req.optString("pageSize"));
        } catch (NumberFormatException e) {
            return answer("1", "pageNum/pageSize不是数字").toString();
        }
        if (pageNum < 1 || pageSize < 1) {
            return answer("1", "pageNum/pageSize须大于0").toString();
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject row : StubServers.store().rows("news")) {
            if (HomeRoutes.fits(row, "informationPos", req.optString("informationPos"))
                    && HomeRoutes.fits(row, "organCode", req.optString("organCode"))
                    && HomeRoutes.fits(row, "cityCode", req.optString("cityCode"))) {
                found.add(row);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < found.size() && i < pageNum * pageSize; i++) {
            page.put(found.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("informationList", page);
        data.put("total", found.size());
        data.put("pageNum", pageNum);
        data.put("pageSize", pageSize);
        JSONObject res = answer("0", "成功");
        res.put("data", data);
        return res.toString();
    }

    /** {activityId, organCode, username}: kept in "activityClicks" when the ad exists. */
    static String activityClick(JSONObject req) throws Exception {
        String activityId = req.optString("activityId");
        String username = req.optString("username");
        if (username.length() == 0) {
            return answer("1", "username为空").toString();
        }
        boolean known = false;
        for (JSONObject row : StubServers.store().rows("activities")) {
            known |= activityId.equals(row.optString("activityId"));
        }
        if (!known) {
            return answer("1", "活动不存在").toString();
        }
        JSONObject click = new JSONObject();
        click.put("activityId", activityId);
        click.put("organCode", req.optString("organCode"));
        click.put("username", username);
        click.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        StubServers.store().add("activityClicks", click);
        return answer("0", "成功").toString();
    }

    private static JSONObject answer(String subCode, String subMsg) throws Exception {
        JSONObject res = new JSONObject();
        res.put("subCode", subCode);
        res.put("subMsg", subMsg);
        return res;
    }
}
