// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The users of one server instance; ids come from a counter starting at 1. */
public class Users {
    private final Map<String, User> byId = new LinkedHashMap<>();
    private int nextId = 1;

    public synchronized User add(String mobile, String password, String nickname, String orgNumber) {
        User u = new User(String.valueOf(nextId++), mobile, password, nickname, orgNumber);
        byId.put(u.id, u);
        return u;
    }

    public synchronized User byId(String id) { return id == null ? null : byId.get(id); }

    public synchronized User byMobile(String mobile) {
        if (mobile == null) return null;
        for (User u : byId.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    public synchronized Collection<User> all() { return Collections.unmodifiableCollection(byId.values()); }
}
