// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The bank-login bill import ("spider"), a plain stand-in: no bank is reached. A job logs in
 * (one "0002" round), asks for the SMS code sent to the card's phone ("0003"), then for an image
 * code ("3001", a picture served under files/), and ends "0000". A card number other than the
 * card's fails the login ("0001").
 */
public final class SpiderRoutes {
    private SpiderRoutes() {}

    private static final SecureRandom RANDOM = new SecureRandom();

    /** One import job; its state is "login", "sms", "img", "done" or "fail". */
    public static class Job {
        public String state = "login", tel, imgCode, imgUrl;
        public final boolean wrongCard;

        Job(String tel, boolean wrongCard) {
            this.tel = tel;
            this.wrongCard = wrongCard;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Job> jobs(User u) {
        return (Map<String, Job>) u.data.computeIfAbsent("spider", k -> new HashMap<String, Job>());
    }

    static void register(StandInServer server) {
        server.route("API_PSNL/spider/create_spider", req -> {
            CardRoutes.Card card = CardRoutes.card(req);
            if (AccountRoutes.trim(req.field("bank_code")).isEmpty() || AccountRoutes.trim(req.field("method_id")).isEmpty())
                throw new Refusal("不支持的登录方式");
            String num = req.field("bankcard_num");
            String uid = "SP" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            jobs(req.user()).put(uid, new Job(card.tel, num != null && !num.equals(card.num)));
            return Json.ok(uid, "任务已创建");
        });
        server.route("API_PSNL/spider/spider_status", req -> {
            Job job = job(req);
            switch (job.state) {
                case "login":
                    job.state = job.wrongCard ? "fail" : "sms";
                    if (!job.wrongCard) server.sendCode(job.tel);
                    return Json.err("0002", "正在登录银行");
                case "sms":
                    return Json.err("0003", "请输入短信验证码");
                case "img":
                    return Json.write(Json.obj("respCode", "3001", "respDesc", "请输入图形验证码", "respData",
                            Json.obj("code_url", server.baseUri() + job.imgUrl)));
                case "done":
                    return Json.ok(null, "账单导入完成");
                default:
                    throw new Refusal("0001", "登录失败：卡号与该卡不符");
            }
        });
        server.route("API_PSNL/spider/turn_data", req -> {
            Job job = job(req);
            String type = req.field("type");
            if ("Rephone_code".equals(type) && job.state.equals("sms")) server.sendCode(job.tel);
            else if ("Reimg_code".equals(type) && job.state.equals("img")) newImage(server, job);
            else if ("Phone_code".equals(type) && job.state.equals("sms")) {
                if (!server.checkCode(job.tel, req.field("contents"))) throw new Refusal("短信验证码错误");
                job.state = "img";
                newImage(server, job);
            } else if ("Img_code".equals(type) && job.state.equals("img")) {
                if (!job.imgCode.equals(req.field("contents"))) throw new Refusal("图形验证码错误");
                job.state = "done";
            } else throw new Refusal("当前不需要该数据");
            return Json.ok(null, "已提交");
        });
    }

    private static Job job(Req req) {
        Job job = jobs(req.requireUser()).get(req.field("uid"));
        if (job == null) throw new Refusal("0004", "任务不存在");
        return job;
    }

    /** A new four-digit image code, drawn as seven-segment digits into a PNG kept by the server. */
    private static void newImage(StandInServer server, Job job) throws Exception {
        job.imgCode = String.format("%04d", RANDOM.nextInt(10000));
        System.out.println("[IMG] " + job.imgCode);
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage image = new BufferedImage(64, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, 0xFFFFFF);
        for (int d = 0; d < 4; d++) {
            int bits = segments[job.imgCode.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 0) continue;
                int[] r = rects[s];
                for (int x = 0; x < r[2]; x++) for (int y = 0; y < r[3]; y++) image.setRGB(4 + d * 15 + r[0] + x, 4 + r[1] + y, 0x333333);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        job.imgUrl = server.keep(new Upload("code.png", out.toByteArray()));
    }

    /** The image code a job of the user waits for (what a user reads off the picture). */
    public static String imageCode(User u) {
        for (Job job : jobs(u).values()) if (job.state.equals("img")) return job.imgCode;
        return null;
    }
}
