// Stand-in servers (stubs.server): one answer of a stand-in server, see StubServers.
package stubs.server;

/** Computes the answer body of one request; it may set the status or content type on the exchange. */
public interface Route {
    String answer(Exchange ex) throws Exception;
}
