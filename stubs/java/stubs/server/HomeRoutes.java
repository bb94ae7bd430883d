// Stand-in servers (stubs.server): the home screen's calls: the ad carousel list, the app-open log,
// the launcher's start page and the Baidu weather API (telematics v3), answered from the request and
// the store.
package stubs.server;

import com.dalsanex.tongren.cpf.SumaConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables: "activities" (ads: the fields of entry.AdvList, with activityPos, and optionally
 * activityOstype and activityAreaCode to limit a row to that OS type or area), "appLogs" (what the
 * app log received), "weather" (rows {city, weather, wind, temperature, dayPictureUrl,
 * nightPictureUrl}, one per day from today), "startpages" (the fields of bean.SplashBean's
 * start-page entry, and optionally ostype to limit a row to that OS type).
 */
public class HomeRoutes {

    /** HomeFragment's carousel request, written out there. */
    static final String HOME_ADV_LIST = "https://www.pay.example:65067/appserver/ActivitySub/list";
    /** BankOpenActivity.AppOpenAction's app-open log, written out there. */
    static final String APP_OPEN_LOG = "https://pay.example:65067/appserver/appLog";
    /** WelcomeActivity's start-page request, written out there. */
    static final String START_PAGE = "https://pay.example:65067/appserver/startpage/list";

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static void register() {
        Route advList = new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return advList(ex.json());
            }
        };
        StubServers.on(HOME_ADV_LIST, advList);
        StubServers.on(SumaConstants.GET_ADV_LIST, advList);
        Route appLog = new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return appLog(ex.json());
            }
        };
        StubServers.on(APP_OPEN_LOG, appLog);
        StubServers.on(SumaConstants.APPOPEN_URL, appLog);
        StubServers.on(START_PAGE, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return startPage(ex.json());
            }
        });
        StubServers.on(SumaConstants.WEATHER_URL, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return weather(ex.query("location"), ex.query("ak"));
            }
        });
    }

    /**
     * {ostype, activityPos, activityAreaCode} -> {ResponseCode, ResponseDesc, acts}: the stored ads
     * of that position whose OS type and area (when a row names them) are the request's.
     */
    static String advList(JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        String pos = req.optString("activityPos");
        if (pos.length() == 0) {
            res.put("ResponseCode", "01");
            res.put("ResponseDesc", "activityPos为空");
            return res.toString();
        }
        JSONArray acts = new JSONArray();
        for (JSONObject row : StubServers.store().rows("activities")) {
            if (pos.equals(row.optString("activityPos"))
                    && fits(row, "activityOstype", req.optString("ostype"))
                    && fits(row, "activityAreaCode", req.optString("activityAreaCode"))) {
                acts.put(row);
            }
        }
        res.put("ResponseCode", "00");
        res.put("ResponseDesc", "成功");
        res.put("acts", acts);
        return res.toString();
    }

    /** {ostype} -> {ResponseCode, ResponseDesc, startpageInfo}: the stored start pages of that OS type. */
    static String startPage(JSONObject req) throws Exception {
        JSONArray pages = new JSONArray();
        for (JSONObject row : StubServers.store().rows("startpages")) {
            if (fits(row, "ostype", req.optString("ostype"))) {
                pages.put(row);
            }
        }
        JSONObject res = new JSONObject();
        res.put("ResponseCode", "00");
        res.put("ResponseDesc", "成功");
        res.put("startpageInfo", pages);
        return res.toString();
    }

    /** A row limits itself by a field only when it has that field. */
    static boolean fits(JSONObject row, String field, String value) {
        String own = row.optString(field);
        return own.length() == 0 || own.equals(value);
    }

    /** {cellPhone, appName}: kept in "appLogs" with the time. */
    static String appLog(JSONObject req) throws Exception {
        JSONObject res = new JSONObject();
        String appName = req.optString("appName");
        if (appName.length() == 0) {
            res.put("ResponseCode", "01");
            res.put("ResponseDesc", "appName为空");
            return res.toString();
        }
        JSONObject row = new JSONObject();
        row.put("cellPhone", req.optString("cellPhone"));
        row.put("appName", appName);
        row.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        StubServers.store().add("appLogs", row);
        res.put("ResponseCode", "00");
        res.put("ResponseDesc", "成功");
        return res.toString();
    }

    /**
     * GET ?location=CITY&output=json&ak=KEY -> {error, status, date, results:[{currentCity,
     * weather_data:[{date, dayPictureUrl, nightPictureUrl, weather, wind, temperature}]}]}, the
     * days being the stored rows of that city.
     */
    static String weather(String location, String ak) throws Exception {
        JSONObject res = new JSONObject();
        Calendar cal = Calendar.getInstance();
        res.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()));
        // Any non-empty ak passes here, while the public weather API also rejects a key it does
        // not know.
        if (ak == null || ak.length() == 0) {
            res.put("error", 1);
            res.put("status", "ak missing");
            return res.toString();
        }
        JSONArray days = new JSONArray();
        List<JSONObject> rows = StubServers.store().rows("weather");
        for (JSONObject row : rows) {
            if (!row.optString("city").equals(location)) {
                continue;
            }
            JSONObject day = new JSONObject();
            day.put("date", WEEKDAYS[cal.get(Calendar.DAY_OF_WEEK) - 1] + " "
                    + (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日");
            day.put("dayPictureUrl", row.optString("dayPictureUrl"));
            day.put("nightPictureUrl", row.optString("nightPictureUrl"));
            day.put("weather", row.optString("weather"));
            day.put("wind", row.optString("wind"));
            day.put("temperature", row.optString("temperature"));
            days.put(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (days.length() == 0) {
            res.put("error", -3);
            res.put("status", "No result available");
            return res.toString();
        }
        // The result carries only currentCity and weather_data, while the public telematics v3
        // answer also has pm25 and an index list.
        JSONObject result = new JSONObject();
        result.put("currentCity", location);
        result.put("weather_data", days);
        res.put("error", 0);
        res.put("status", "success");
        res.put("results", new JSONArray().put(result));
        return res.toString();
    }
}
