// Stand-in servers (stubs.server): the real-time bus server of com.lanbetia.realtimebs (URLs in
// com.lanbetia.realtimebs.api.Apis): lines and stations of a city from the store, searched by name,
// the lines through a station and the stations near a point. Plain: no buses, no positions.
package stubs.server;

import com.lanbetia.realtimebs.api.Apis;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store tables: "busLines" (rows {city, lineid, linename, start, end, stations:[stationid, ...] in
 * order}) and "busStations" (rows {city, stationid, stationname, latitude, longitude}, optionally id,
 * radius, direction). Requests are forms (or query strings) with "city"; every answer is
 * {code, msg, data:[rows]}, code "0" for success.
 */
public class RealTimeBusRoutes {

    public static void register() {
        StubServers.on(Apis.queryBusLine, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return queryBusLine(params(ex));
            }
        });
        StubServers.on(Apis.queryBusStation, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return queryBusStation(params(ex));
            }
        });
        StubServers.on(Apis.queryBusStationInfo, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return queryBusStationInfo(params(ex));
            }
        });
        StubServers.on(Apis.queryNearbyBusStationInfo, new Route() {
            @Override
            public String answer(Exchange ex) throws Exception {
                return queryNearby(params(ex));
            }
        });
    }

    /** {city, keyword?} -> the city's lines whose name contains the keyword. */
    static String queryBusLine(Map<String, String> req) throws Exception {
        String city = req.get("city");
        if (isEmpty(city)) {
            return error("缺少city");
        }
        String keyword = req.get("keyword");
        JSONArray data = new JSONArray();
        for (JSONObject line : StubServers.store().rows("busLines")) {
            if (city.equals(line.optString("city"))
                    && (isEmpty(keyword) || line.optString("linename").contains(keyword))) {
                data.put(line(line));
            }
        }
        return ok(data);
    }

    /**
     * {city, lineid} -> the stations of that line in order (order = 1, 2, ...); {city, keyword?} ->
     * the city's stations whose name contains the keyword.
     */
    static String queryBusStation(Map<String, String> req) throws Exception {
        String city = req.get("city");
        if (isEmpty(city)) {
            return error("缺少city");
        }
        JSONArray data = new JSONArray();
        String lineid = req.get("lineid");
        if (!isEmpty(lineid)) {
            for (JSONObject line : StubServers.store().rows("busLines")) {
                if (city.equals(line.optString("city")) && lineid.equals(line.optString("lineid"))) {
                    JSONArray ids = line.optJSONArray("stations");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject station = findStation(city, ids.optString(i));
                        if (station != null) {
                            data.put(station(station).put("order", String.valueOf(i + 1)));
                        }
                    }
                }
            }
            return ok(data);
        }
        String keyword = req.get("keyword");
        for (JSONObject station : StubServers.store().rows("busStations")) {
            if (city.equals(station.optString("city"))
                    && (isEmpty(keyword) || station.optString("stationname").contains(keyword))) {
                data.put(station(station));
            }
        }
        return ok(data);
    }

    /** {city, stationid} -> the city's lines that stop at the station. */
    static String queryBusStationInfo(Map<String, String> req) throws Exception {
        String city = req.get("city");
        String stationid = req.get("stationid");
        if (isEmpty(city) || isEmpty(stationid)) {
            return error("缺少city或stationid");
        }
        JSONArray data = new JSONArray();
        for (JSONObject line : StubServers.store().rows("busLines")) {
            JSONArray ids = line.optJSONArray("stations");
            for (int i = 0; city.equals(line.optString("city")) && ids != null && i < ids.length(); i++) {
                if (stationid.equals(ids.optString(i))) {
                    data.put(line(line));
                    break;
                }
            }
        }
        return ok(data);
    }

    /** {city, latitude, longitude, radius? (metres, default 1000)} -> stations within radius, nearest first. */
    static String queryNearby(Map<String, String> req) throws Exception {
        String city = req.get("city");
        if (isEmpty(city)) {
            return error("缺少city");
        }
        final double lat;
        final double lng;
        double radius;
        try {
            lat = Double.parseDouble(req.get("latitude"));
            lng = Double.parseDouble(req.get("longitude"));
            radius = isEmpty(req.get("radius")) ? 1000 : Double.parseDouble(req.get("radius"));
        } catch (Exception e) {
            return error("latitude/longitude/radius不是数字");
        }
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject station : StubServers.store().rows("busStations")) {
            if (city.equals(station.optString("city")) && metres(lat, lng, station) <= radius) {
                near.add(station);
            }
        }
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(metres(lat, lng, a), metres(lat, lng, b));
            }
        });
        JSONArray data = new JSONArray();
        for (JSONObject station : near) {
            data.put(station(station));
        }
        return ok(data);
    }

    private static JSONObject findStation(String city, String stationid) {
        for (JSONObject station : StubServers.store().rows("busStations")) {
            if (city.equals(station.optString("city")) && stationid.equals(station.optString("stationid"))) {
                return station;
            }
        }
        return null;
    }

    private static JSONObject line(JSONObject row) throws Exception {
        JSONObject out = new JSONObject(row.toString());
        out.remove("city");
        out.remove("stations");
        return out;
    }

    private static JSONObject station(JSONObject row) throws Exception {
        JSONObject out = new JSONObject(row.toString());
        out.remove("city");
        return out;
    }

    /** Great-circle distance in metres from (lat, lng) to a station row. */
    private static double metres(double lat, double lng, JSONObject station) {
        double la1 = Math.toRadians(lat);
        double la2 = Math.toRadians(station.optDouble("latitude"));
        double dLa = la2 - la1;
        double dLn = Math.toRadians(station.optDouble("longitude") - lng);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLn / 2) * Math.sin(dLn / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The form body's fields, then the query string's where the body has none. */
    private static Map<String, String> params(Exchange ex) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        String body = ex.body();
        if (body != null && body.length() > 0) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        for (String name : new String[]{"city", "keyword", "lineid", "stationid", "latitude", "longitude", "radius"}) {
            if (!map.containsKey(name) && ex.query(name) != null) {
                map.put(name, ex.query(name));
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String ok(JSONArray data) throws Exception {
        return new JSONObject().put("code", "0").put("msg", "成功").put("data", data).toString();
    }

    private static String error(String msg) throws Exception {
        return new JSONObject().put("code", "1").put("msg", msg).put("data", new JSONArray()).toString();
    }
}
