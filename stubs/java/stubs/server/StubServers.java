// Stand-in for the app's servers (its own *.example back ends and the few third-party APIs it calls):
// small HTTP/HTTPS servers on 127.0.0.1, on the ports the code's URLs name (stubs/hosts points those
// host names here). Not a library stand-in: nothing of this runs on a device.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point of the stand-in servers. A test (or the start command) calls {@link #start()}; each
 * part of the app registers its routes in a class listed in PARTS, with {@link #on(String, Route)}
 * and the app's own URL strings. Answers are computed from the request; what a route keeps
 * (registrations, payments, logs, list rows) lives in {@link #store()}.
 */
public final class StubServers {

    /** Password of stubs/ssl/server.p12 (the https key pair) and stubs/ssl/truststore.p12. */
    public static final String PASSWORD = "tongren-stubs";

    /** Route classes, one per part of the app; each has a static register(). */
    private static final String[] PARTS = {
            "stubs.server.HomeRoutes",
            "stubs.server.HomeTwoRoutes",
            "stubs.server.BusCardRoutes",
            "stubs.server.AccountRoutes",
            "stubs.server.PayRoutes",
            "stubs.server.NoticeTradeRoutes",
            "stubs.server.CloudCardRoutes",
            "stubs.server.QuickPayRoutes",
            "stubs.server.TsmRoutes",
            "stubs.server.H5Routes",
            "stubs.server.ShareRoutes",
            "stubs.server.EcashRoutes",
            "stubs.server.RealTimeBusRoutes",
    };

    /** "host:port/path" -> route, for this class loader (each Robolectric sandbox has its own). */
    private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** port -> true for https. */
    private static final Map<Integer, Boolean> ports = new TreeMap<Integer, Boolean>();
    private static final Store store = new Store();
    private static boolean partsRegistered;

    private static final HttpHandler router = new HttpHandler() {
        @Override
        public void handle(HttpExchange http) {
            try {
                dispatch(http);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                http.close();
            }
        }
    };

    private StubServers() {
    }

    /**
     * Starts the servers once per JVM (ports stay bound), and points them at the routes of the
     * calling class loader, so a test in any Robolectric sandbox talks to its own routes and store.
     */
    public static synchronized void start() throws Exception {
        if (!partsRegistered) {
            for (String part : PARTS) {
                try {
                    Class.forName(part).getMethod("register").invoke(null);
                } catch (ClassNotFoundException e) {
                    System.err.println("stand-in servers: part " + part + " is not built");
                }
            }
            partsRegistered = true;
        }
        File dir = stubsDir();
        // The device trusts the real third-party hosts through its system CAs; here the JVM trusts
        // the stand-in certificate (clients that do not pin, such as OkGo's okhttp).
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", new File(dir, "ssl/truststore.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        Map<Integer, HttpServer> running = jvmServers();
        synchronized (running) {
            for (Map.Entry<Integer, Boolean> e : ports.entrySet()) {
                HttpServer server = running.get(e.getKey());
                if (server == null) {
                    server = create(e.getKey(), e.getValue(), dir);
                    server.start();
                    running.put(e.getKey(), server);
                } else {
                    server.removeContext("/");
                }
                server.createContext("/", router);
            }
        }
    }

    /** The in-memory data the routes keep and serve; tests may put rows in it. */
    public static Store store() {
        return store;
    }

    /**
     * Registers a route for a URL as the code writes it (scheme, host, port, path; a query is
     * ignored). A URL with no port gets 80 or 443.
     */
    public static synchronized void on(String url, Route route) {
        URI uri = URI.create(url.replace(" ", "%20"));
        boolean https = "https".equals(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : (https ? 443 : 80);
        Boolean known = ports.get(port);
        if (known != null && known != https) {
            throw new IllegalArgumentException("port " + port + " is used for both http and https: " + url);
        }
        ports.put(port, https);
        routes.put(uri.getHost().toLowerCase() + ":" + port + uri.getPath(), route);
    }

    private static void dispatch(HttpExchange http) throws Exception {
        String host = http.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            host = host.substring(0, colon);
        }
        int port = http.getLocalAddress().getPort();
        String key = host.toLowerCase() + ":" + port + http.getRequestURI().getPath();
        Route route = routes.get(key);
        Exchange ex = new Exchange(http, host, port);
        String answer;
        if (route == null) {
            ex.status(404);
            ex.contentType("text/plain;charset=UTF-8");
            answer = "no stand-in route for " + key;
        } else {
            try {
                answer = route.answer(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.status(500);
                ex.contentType("text/plain;charset=UTF-8");
                answer = String.valueOf(e);
            }
        }
        byte[] bytes = (answer == null ? "" : answer).getBytes("UTF-8");
        http.getResponseHeaders().set("Content-Type", ex.contentType);
        http.sendResponseHeaders(ex.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = http.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static HttpServer create(int port, boolean https, File dir) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        if (https) {
            HttpsServer s = HttpsServer.create(address, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(serverSslContext(new File(dir, "ssl/server.p12"))));
            server = s;
        } else {
            server = HttpServer.create(address, 0);
        }
        final String threadName = "stub-server-" + port;
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, threadName);
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        return server;
    }

    /**
     * An SSLContext that presents the key pair of the given PKCS12 file. It takes the JVM's first TLS
     * provider: under Robolectric that is Conscrypt, and the JDK's own TLS cannot start there.
     */
    public static SSLContext serverSslContext(File p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(p12);
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return serverSslContext(ks);
    }

    public static SSLContext serverSslContext(KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** stubs/ next to the hosts file the JVM was given, else ./stubs. */
    private static File stubsDir() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        return hosts != null ? new File(hosts).getAbsoluteFile().getParentFile() : new File("stubs").getAbsoluteFile();
    }

    /**
     * The bound servers, shared by all class loaders of the JVM (Robolectric loads this class once
     * per sandbox) through a platform MBean, which holds only JDK types.
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, HttpServer> jvmServers() throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("stubs.server:type=ServerTable");
        synchronized (MBeanServer.class) {
            if (!mbs.isRegistered(name)) {
                mbs.registerMBean(new ServerTable(), name);
            }
        }
        return (Map<Integer, HttpServer>) mbs.getAttribute(name, "Servers");
    }

    public interface ServerTableMBean {
        Map<Integer, HttpServer> getServers();
    }

    public static class ServerTable implements ServerTableMBean {
        private final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

        @Override
        public Map<Integer, HttpServer> getServers() {
            return servers;
        }
    }
}
