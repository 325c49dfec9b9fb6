// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/** A registered user. Modules keep their own per-user state in {@link #data}. */
public class User {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String id;
    public String key;
    public String mobile;
    public String password;
    public String nickname;
    public String orgNumber;
    /** Money in yuan: the wallet balance, the profit share (fenrun) and the commission. */
    public BigDecimal balance = BigDecimal.ZERO, fenruns = BigDecimal.ZERO, commission = BigDecimal.ZERO;
    public boolean vip;
    /** Real-name data; verified once the certification has passed. */
    public boolean verified;
    public String trueName = "", idCard = "";
    /** Relative path of the uploaded avatar ("files/..."), "" when none. */
    public String avatar = "";
    /** Invite code of this user, and the invite code of the user who referred it ("" if none). */
    public String uniqueCode, referrer = "";
    public final Map<String, Object> data = new LinkedHashMap<>();

    User(String id, String mobile, String password, String nickname, String orgNumber) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.nickname = nickname;
        this.orgNumber = orgNumber;
        this.uniqueCode = "U" + (100000 + Integer.parseInt(id));
        newKey();
    }

    /** Replaces the session key with a fresh random one and returns it. */
    public String newKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return key = sb.toString();
    }
}
