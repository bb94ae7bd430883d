// Stand-in for the Gotye IM SDK (com.gotye.api), not served by Maven Central.
package com.gotye.api;

public class GotyeUser {
    private String name;

    public GotyeUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
