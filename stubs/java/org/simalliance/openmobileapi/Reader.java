// Stand-in for the SIMalliance Open Mobile API (org.simalliance.openmobileapi), a device API that
// Maven Central does not serve. See SEService.
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A secure element slot. The only one is the SIM ("SIM1").
 */
public class Reader {
    private final SEService service;
    private final String name;
    private final List<Session> sessions = new ArrayList<Session>();

    Reader(SEService service, String name) {
        this.service = service;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Session openSession() throws IOException {
        if (!service.isConnected()) {
            throw new IllegalStateException("service not connected to system");
        }
        Session session = new Session();
        synchronized (sessions) {
            sessions.add(session);
        }
        return session;
    }

    void closeSessions() {
        synchronized (sessions) {
            for (Session session : sessions) {
                session.close();
            }
            sessions.clear();
        }
    }
}
