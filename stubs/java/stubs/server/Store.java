// Stand-in servers (stubs.server): what the stand-in servers keep between calls, see StubServers.
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * In-memory tables of JSON rows, by name (e.g. "activities", "appLogs"). Routes read and add rows;
 * tests may put rows before a call.
 */
public class Store {
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<String, List<JSONObject>>();

    /** The rows of a table, in the order added (a live list; empty when nothing was added). */
    public List<JSONObject> rows(String table) {
        List<JSONObject> rows = tables.get(table);
        if (rows == null) {
            tables.putIfAbsent(table, new CopyOnWriteArrayList<JSONObject>());
            rows = tables.get(table);
        }
        return rows;
    }

    public void add(String table, JSONObject row) {
        rows(table).add(row);
    }

    /** Empties every table. */
    public void clear() {
        tables.clear();
    }
}
