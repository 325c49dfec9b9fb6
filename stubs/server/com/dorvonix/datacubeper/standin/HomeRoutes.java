// Part of the stand-in for the app's own server, which cannot be had.
package com.dorvonix.datacubeper.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Home: the balance header, the home banner, news articles (requestInformation) and notices
 * (slink_data_news_list). Pictures and article pages are the stand-in's own data, kept as files
 * and served back under the base URI; lists are cut into pages of {@link #PAGE_SIZE}.
 */
public final class HomeRoutes {
    static final int PAGE_SIZE = 10;
    /** 2023-11-15 12:00 UTC, in seconds; the newest item is a day older, each next one another day. */
    private static final long NEWEST = 1_700_049_600L;

    private HomeRoutes() {}

    /** An article (type "1"/"2") or a notice (type "01"/"02"); picture and page are "files/..." paths. */
    private static final class Item {
        final String id, type, title, text, picture, page;
        final long time;

        Item(String id, String type, String title, String text, String picture, String page, long time) {
            this.id = id; this.type = type; this.title = title; this.text = text;
            this.picture = picture; this.page = page; this.time = time;
        }
    }

    public static void register(StandInServer server) {
        List<String> banners = new ArrayList<>();
        for (int i = 1; i <= 3; i++) banners.add(server.keep(new Upload("banner" + i + ".png", png(new Color(40 * i, 120, 200)))));
        List<Item> items = new ArrayList<>();
        String picture = server.keep(new Upload("news.png", png(Color.ORANGE)));
        // articles: 12 of type 1 (今日推荐), 4 of type 2 (最新资讯); notices: 13 公告 ("01"), 3 系统消息 ("02")
        String[][] kinds = {{"1", "今日推荐", "12"}, {"2", "最新资讯", "4"}, {"01", "公告", "13"}, {"02", "系统消息", "3"}};
        int id = 0;
        for (String[] kind : kinds) {
            for (int i = 1; i <= Integer.parseInt(kind[2]); i++) {
                String title = kind[1] + " 第" + i + "条", text = title + "的内容。";
                String page = kind[0].length() == 1 ? server.keep(new Upload("news_" + (id + 1) + ".html",
                        ("<html><body><h3>" + title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8))) : "";
                items.add(new Item(String.valueOf(++id), kind[0], title, text, picture, page, NEWEST - 86400L * i));
            }
        }

        server.route("API_PSNL/user/balance", req -> {
            User u = req.requireUser();
            return Json.ok(Json.obj("user_balance", u.balance.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    "user_fenruns", u.fenruns.setScale(2, RoundingMode.HALF_UP).toPlainString()));
        });
        server.route("API_PSNL/news/banner", req -> {
            req.requireUser();
            return Json.ok(Json.obj("app_pic", Json.obj("homePagePic", banners)));
        });
        server.route("API_PSNL/news/information", req -> {
            req.requireUser();
            List<Item> all = ofType(items, req.field("news_type"));
            List<Object> list = new ArrayList<>();
            for (Item it : page(all, req.field("page"))) {
                list.add(Json.obj("news_id", it.id, "news_title", it.title, "news_cover_picture", it.picture,
                        "news_publish_time", it.time, "news_url", it.page));
            }
            return Json.ok(Json.obj("count_page", Json.countPage(all.size(), PAGE_SIZE), "news_list", list));
        });
        server.route("API_PSNL/news/news_list", req -> {
            req.requireUser();
            List<Item> all = ofType(items, req.field("notice_type"));
            List<Object> list = new ArrayList<>();
            for (Item it : page(all, req.field("page"))) {
                list.add(Json.obj("id", it.id, "title", it.title, "contents_text", it.text, "notice_type", it.type,
                        "contents_img", server.baseUri() + it.picture, "created_at", it.time));
            }
            return Json.page(list, Json.countPage(all.size(), PAGE_SIZE));
        });
    }

    private static List<Item> ofType(List<Item> items, String type) {
        List<Item> out = new ArrayList<>();
        for (Item it : items) if (it.type.equals(type)) out.add(it);
        return out;
    }

    /** The items of the 1-based page named by the field; a page that is not a number is refused. */
    private static List<Item> page(List<Item> all, String page) {
        int n;
        try {
            n = Integer.parseInt(page == null ? "" : page.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("页码错误");
        }
        return Json.slice(all, n, PAGE_SIZE);
    }

    /** A small one-colour PNG picture. */
    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
