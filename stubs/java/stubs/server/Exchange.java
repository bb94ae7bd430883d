// Stand-in servers (stubs.server): the request a route answers, see StubServers.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One request: method, host, path, decoded query parameters and the body (UTF-8). */
public class Exchange {
    private final HttpExchange http;
    private final String host;
    private final int port;
    private final String body;
    private final Map<String, String> query = new HashMap<String, String>();
    int status = 200;
    String contentType = "application/json;charset=UTF-8";

    Exchange(HttpExchange http, String host, int port) throws Exception {
        this.http = http;
        this.host = host;
        this.port = port;
        InputStream in = http.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        body = buf.toString("UTF-8");
        String raw = http.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    public String method() {
        return http.getRequestMethod();
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String path() {
        return http.getRequestURI().getPath();
    }

    /** A query parameter, decoded; null when absent. */
    public String query(String name) {
        return query.get(name);
    }

    /** The client's address, as the server saw the connection. */
    public String clientAddress() {
        return http.getRemoteAddress().getAddress().getHostAddress();
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    public String body() {
        return body;
    }

    /** The body as a JSON object. */
    public JSONObject json() throws JSONException {
        return new JSONObject(body);
    }

    public void status(int code) {
        status = code;
    }

    public void contentType(String type) {
        contentType = type;
    }
}
