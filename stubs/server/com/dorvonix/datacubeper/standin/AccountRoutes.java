// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

/** Accounts: sign up and log in (RequestApi.requestSign, requestLogin). */
public final class AccountRoutes {
    private AccountRoutes() {}

    public static void register(StandInServer server) {
        server.route("API_PSNL/user/signup", req -> {
            String mobile = trim(req.field("user_mobile")), password = req.field("user_password");
            if (mobile.isEmpty()) throw new Refusal("请输入手机号");
            if (password == null || password.isEmpty()) throw new Refusal("请输入密码");
            if (server.users().byMobile(mobile) != null) throw new Refusal("该手机号已注册");
            User u = server.users().add(mobile, password, trim(req.field("user_nickname")), req.field("org_number"));
            String referrer = trim(req.field("user_unique_code"));
            if (!referrer.isEmpty()) u.data.put("referrer", referrer);
            return Json.ok(session(u), "注册成功");
        });
        server.route("API_PSNL/user/login", req -> {
            User u = server.users().byMobile(trim(req.field("user_mobile")));
            if (u == null) throw new Refusal("该手机号未注册");
            if (!u.password.equals(req.field("user_password"))) throw new Refusal("密码错误");
            u.newKey();
            return Json.ok(session(u), "登录成功");
        });
    }

    static Object session(User u) {
        return Json.obj("user_id", u.id, "key", u.key, "user_mobile", u.mobile);
    }

    static String trim(String s) { return s == null ? "" : s.trim(); }
}
