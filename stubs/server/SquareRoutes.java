/*
 * Stand-in backend (part of the stand-in server, see StandInServer): the square. Posts, their
 * comments ("discuss") and likes, circles and who follows them, followed users, collected posts,
 * reports and blocked authors, visits to a user's space, and the comment, like and system notices.
 * Lists run newest first, paged by the lastCreateTime cursor (a post's createTime), else by page.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

final class SquareRoutes {
    /** Posts per page of the square lists (the app takes fewer than 10 as the end). */
    static final int PAGE = 10;
    static final int VISITOR_PAGE = 20;

    private final StandInServer s;
    private long lastPostTime;

    SquareRoutes(StandInServer s) {
        this.s = s;
        // The circles the square is divided into (the backend's own data).
        circle("101", "家园广场", "大家的动态");
        circle("102", "亲友圈", "亲朋好友的动态");
    }

    private void circle(String mId, String name, String text) {
        Map<String, Object> c = s.newRecord();
        c.put("mId", mId);
        c.put("name", name);
        c.put("discription", text);
        c.put("imgUrl", "/files/circle" + mId + ".png");
        s.list("category").add(c);
    }

    Map<String, Object> route(String name, StandInServer.Req r) {
        switch (name) {
            case "squareList":
            case "kanxiSquareList":
            case "zhoubianSquareList":
                return r.has("albumMId") ? null : squares(r, inCircle(r).and(byAuthor(r)));   // an album's page: MediaRoutes
            case "collectSquareList":
                return collected(r);
            case "postSquare":
                return postSquare(r);
            case "squareDetail": {
                Map<String, Object> p = post(r.param("mId"));
                return p == null ? StandInServer.fail(0, "动态不存在") : StandInServer.ok("", null, List.of(view(p, r)));
            }
            case "getPhotoDetail":
                return photoDetail(r);
            case "delSquare":
                return delSquare(r);
            case "squarePostLike":
                return like(r);
            case "discussList":
                return discussList(r);
            case "insertDiscuss":
                return insertDiscuss(r);
            case "discussDetail":
                return discussDetail(r);
            case "insertReport":
                return report(r);
            case "getCategoryDetail":
            case "getGCWzhongleiDetail":
            case "getKanxiDetail":
                return circleDetail(r, r.param("mId"));
            case "zhoubianSquareDetail":
                return circleDetail(r, r.has("typeId") ? r.param("typeId") : r.param("mId"));
            case "guanzhuCategory":
            case "delGuanzhuCategory":
                return follow(r, "categoryFollow", "guanzhuCategory".equals(name));
            case "guanzhu":
            case "delGuanzhu":
                return follow(r, "follow", "guanzhu".equals(name));
            case "queryUserinfo":
                return queryUserinfo(r);
            case "getSpaceCategory":
                return spaceCategory(r);
            case "toMeList":
                return visitors(r);
            case "toMeListTotal":
                return visitorTotal(r);
            case "noticeList":
                return notices(r);
            case "readNotice":
                return readNotice(r);
            default:
                return null;
        }
    }

    // ---- posts ----

    private Map<String, Object> postSquare(StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        List<String> images = new ArrayList<>();
        for (String img : text(r, "sImages").split(",")) {
            if (!img.trim().isEmpty()) {
                images.add(img.trim());
            }
        }
        if (text(r, "summary").trim().isEmpty() && images.isEmpty() && !r.has("videoUrl") && !r.has("articleMId")) {
            return StandInServer.fail(0, "内容不能为空");
        }
        Map<String, Object> p = s.newRecord();
        lastPostTime = Math.max(System.currentTimeMillis(), lastPostTime + 1);
        p.put("createTime", lastPostTime);
        p.put("uid", acc.get("uuid"));
        p.put("summary", text(r, "summary"));
        p.put("sImages", images);
        p.put("cover", text(r, "cover"));
        p.put("videoUrl", text(r, "videoUrl"));
        p.put("stype", r.has("videoUrl") ? 1 : images.isEmpty() ? 0 : 3);
        p.put("secondCategoryMId", text(r, "secondCategoryMId"));
        p.put("cunMId", r.has("fromCunMId") ? r.param("fromCunMId") : text(r, "fromCunId"));
        p.put("fun", r.num("fun", 2));
        if (r.has("articleMId")) {
            // a forwarded article (quanziStype 5): the card shows the article the server holds
            Map<String, Object> a = MediaRoutes.article(s, r.param("articleMId"));
            p.put("stype", 5);
            p.put("articleMId", r.param("articleMId"));
            p.put("article_title", a == null ? "" : a.get("title"));
            p.put("article_des", a == null ? "" : a.get("des"));
            p.put("article_coverImg", a == null ? base() + "/files/article.png" : a.get("coverImg"));
            p.put("article_articleType", a == null ? 0 : a.get("articleType"));
        }
        s.list("square").add(p);
        MediaRoutes.addTo(s, p, r, acc);   // its pictures held as photos
        return StandInServer.ok("发布成功", view(p, r), null);
    }

    private Map<String, Object> post(String mId) {
        return first("square", p -> p.get("mId").equals(mId));
    }

    /** A post as the app reads it (model.SquareBean), with its author, counts and my like. */
    private Map<String, Object> view(Map<String, Object> p, StandInServer.Req r) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        Map<String, Object> author = s.find("uuid", (String) p.get("uid"));
        v.put("nickname", author == null ? "" : author.get("nickname"));
        v.put("avatar", avatar(author));
        v.put("likes_total", count("like", l -> l.get("mId").equals(p.get("mId"))));
        v.put("discuss_total", count("discuss", d -> d.get("postMId").equals(p.get("mId"))));
        v.put("islike", count("like", l -> l.get("mId").equals(p.get("mId")) && l.get("uuid").equals(r.uuid())));
        return v;
    }

    private Predicate<Map<String, Object>> inCircle(StandInServer.Req r) {
        String circle = r.has("typeId") ? r.param("typeId") : r.param("secondCategoryMId");
        if (circle == null || circle.trim().isEmpty() || "null".equals(circle)) {
            return p -> true;
        }
        return p -> circle.equals(p.get("secondCategoryMId"));
    }

    /** A user's posts: listByuuid, or the page's queryUuid (a user's space). */
    private Predicate<Map<String, Object>> byAuthor(StandInServer.Req r) {
        String who = r.has("listByuuid") ? r.param("listByuuid") : r.param("queryUuid");
        if (who == null || who.trim().isEmpty() || "null".equals(who)) {
            return p -> true;
        }
        return p -> who.equals(p.get("uid"));
    }

    /** One page of posts, newest first, without the authors the caller blocked. */
    private Map<String, Object> squares(StandInServer.Req r, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : s.list("square")) {
            if (which.test(p) && !blocked(r, (String) p.get("uid"))) {
                found.add(0, p);
            }
        }
        return paged(found, r, PAGE, p -> view(p, r));
    }

    /** The posts the page's user (queryUuid, else the caller) collected. */
    private Map<String, Object> collected(StandInServer.Req r) {
        String who = owner(r);
        if (who == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        return squares(r, p -> count("collect", c -> "2".equals(c.get("fun")) && p.get("mId").equals(c.get("mId"))
                && who.equals(c.get("uuid")) && "1".equals(c.get("status"))) > 0);
    }

    /** Items older than the cursor (else page N), at most size; typeCode -1 when none are left. */
    private static Map<String, Object> paged(List<Map<String, Object>> newestFirst, StandInServer.Req r, int size,
                                             java.util.function.Function<Map<String, Object>, Map<String, Object>> view) {
        List<Map<String, Object>> part = new ArrayList<>();
        long cursor = r.has("lastCreateTime") ? Long.parseLong(r.param("lastCreateTime").trim()) : -1;
        int skip = cursor < 0 ? (Math.max(1, r.num("page", 1)) - 1) * size : 0;
        for (Map<String, Object> item : newestFirst) {
            if (part.size() == size) {
                break;
            }
            if (cursor >= 0 && ((Number) item.get("createTime")).longValue() >= cursor || skip-- > 0) {
                continue;
            }
            part.add(view.apply(item));
        }
        Map<String, Object> e = StandInServer.envelope(part.isEmpty() ? -1 : 1, part.isEmpty() ? "没有更多了" : "", null, part);
        e.put("createTime", part.isEmpty() ? 0 : part.get(part.size() - 1).get("createTime"));
        return e;
    }

    /** The post as a photo post: its pictures as the photos it holds. */
    private Map<String, Object> photoDetail(StandInServer.Req r) {
        Map<String, Object> p = post(r.param("mId"));
        if (p == null) {
            return StandInServer.fail(0, "内容不存在");
        }
        Map<String, Object> v = view(p, r);
        v.put("photos", MediaRoutes.photosIn(s, p.get("mId"), r.uuid()));
        return StandInServer.ok("", v, null);
    }

    private Map<String, Object> delSquare(StandInServer.Req r) {
        Map<String, Object> p = post(r.param("mId"));
        if (p == null) {
            return StandInServer.fail(0, "动态不存在");
        }
        if (r.uuid() == null || !r.uuid().equals(p.get("uid"))) {
            return StandInServer.fail(0, "只能删除自己的动态");
        }
        s.list("square").remove(p);
        s.list("like").removeIf(l -> l.get("mId").equals(p.get("mId")));
        s.list("discuss").removeIf(d -> d.get("postMId").equals(p.get("mId")));
        return StandInServer.ok("删除成功", null, null);
    }

    private Map<String, Object> like(StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        Map<String, Object> p = post(r.param("mId"));
        if (p == null) {
            return StandInServer.fail(0, "动态不存在");
        }
        String uuid = r.uuid();
        s.list("like").removeIf(l -> l.get("mId").equals(p.get("mId")) && l.get("uuid").equals(uuid));
        if (r.num("setlike", 0) == 1) {
            Map<String, Object> l = s.newRecord();
            l.put("mId", p.get("mId"));
            l.put("uuid", uuid);
            s.list("like").add(l);
            notice((String) p.get("uid"), acc, 4, acc.get("nickname") + "赞了你的动态", String.valueOf(p.get("summary")), (String) p.get("mId"));
        }
        return StandInServer.ok("", view(p, r), null);
    }

    // ---- comments ----

    private Map<String, Object> discussList(StandInServer.Req r) {
        String parent = r.has("queryParentMId") ? r.param("queryParentMId") : "";
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> d : s.list("discuss")) {
            if (d.get("postMId").equals(r.param("mId")) && d.get("parentMId").equals(parent)) {
                found.add(comment(d));
            }
        }
        return StandInServer.ok("", null, found);
    }

    private Map<String, Object> insertDiscuss(StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        if (text(r, "content").trim().isEmpty()) {
            return StandInServer.fail(0, "评论内容不能为空");
        }
        Map<String, Object> d = s.newRecord();
        d.put("postMId", text(r, "mId"));
        d.put("parentMId", text(r, "queryParentMId"));
        d.put("fun", r.num("fun", 2));
        d.put("uuid", acc.get("uuid"));
        d.put("content", text(r, "content").trim());
        s.list("discuss").add(d);
        Map<String, Object> p = post(text(r, "mId"));
        if (p != null) {
            notice((String) p.get("uid"), acc, 3, acc.get("nickname") + "评论了你的动态", (String) d.get("content"), (String) p.get("mId"));
        }
        return StandInServer.ok("评论成功", comment(d), null);
    }

    /** One comment (model.CommentBean): the queryParentMId one, else the mId one. */
    private Map<String, Object> discussDetail(StandInServer.Req r) {
        String id = r.has("queryParentMId") ? r.param("queryParentMId") : r.param("mId");
        Map<String, Object> d = first("discuss", x -> x.get("mId").equals(id));
        return d == null ? StandInServer.fail(0, "评论不存在") : StandInServer.ok("", comment(d), null);
    }

    private Map<String, Object> comment(Map<String, Object> d) {
        Map<String, Object> v = new LinkedHashMap<>(d);
        Map<String, Object> author = s.find("uuid", (String) d.get("uuid"));
        v.put("nickname", author == null ? "" : author.get("nickname"));
        v.put("avatar", avatar(author));
        return v;
    }

    // ---- reports, collections, follows ----

    /** Keeps the report; "屏蔽该用户" also hides that author's posts from the caller. */
    private Map<String, Object> report(StandInServer.Req r) {
        boolean block = "屏蔽该用户".equals(r.param("typeName"));
        if (block && s.current(r) == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        Map<String, Object> rec = s.newRecord();
        for (String k : new String[]{"typeName", "mId", "fun", "discussType", "toUuid"}) {
            rec.put(k, text(r, k));
        }
        rec.put("uuid", r.uuid() == null ? "-1" : r.uuid());
        s.list("report").add(rec);
        return StandInServer.ok(block ? "已屏蔽" : "举报成功", null, null);
    }

    private boolean blocked(StandInServer.Req r, String author) {
        return r.uuid() != null && count("report", x -> "屏蔽该用户".equals(x.get("typeName"))
                && r.uuid().equals(x.get("uuid")) && Objects.equals(author, x.get("toUuid"))) > 0;
    }

    private Map<String, Object> circleDetail(StandInServer.Req r, String mId) {
        Map<String, Object> c = first("category", x -> x.get("mId").equals(mId));
        if (c == null) {
            return StandInServer.fail(0, "圈子不存在");
        }
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.put("imgUrl", base() + c.get("imgUrl"));
        v.put("coverImg", v.get("imgUrl"));
        v.put("summary", c.get("discription"));
        v.put("hasGuanzhu", following(r, "categoryFollow", mId) ? 1 : 0);
        return StandInServer.ok("", v, null);
    }

    /** Follows or unfollows a circle ("categoryFollow") or a user ("follow"): friendUuid. */
    private Map<String, Object> follow(StandInServer.Req r, String kind, boolean on) {
        if (s.current(r) == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        String target = text(r, "friendUuid");
        s.list(kind).removeIf(f -> r.uuid().equals(f.get("uuid")) && target.equals(f.get("friendUuid")));
        if (on) {
            Map<String, Object> f = s.newRecord();
            f.put("uuid", r.uuid());
            f.put("friendUuid", target);
            s.list(kind).add(f);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mId", target);
        data.put("hasGuanzhu", on ? 1 : 0);
        return StandInServer.ok(on ? "关注成功" : "已取消关注", data, null);
    }

    private boolean following(StandInServer.Req r, String kind, String target) {
        return r.uuid() != null && count(kind, f -> r.uuid().equals(f.get("uuid")) && target.equals(f.get("friendUuid"))) > 0;
    }

    // ---- a user's space and its visitors ----

    /** The page's user (queryUuid, else the caller); a signed-in caller's look is kept as a visit. */
    private Map<String, Object> queryUserinfo(StandInServer.Req r) {
        String owner = owner(r);
        Map<String, Object> acc = owner == null ? null : s.find("uuid", owner);
        if (acc == null) {
            return StandInServer.fail(0, "用户不存在");
        }
        if (r.uuid() != null && !r.uuid().equals(owner)) {
            s.list("visit").removeIf(v -> r.uuid().equals(v.get("uuid")) && owner.equals(v.get("owner")));
            Map<String, Object> v = s.newRecord();
            v.put("uuid", r.uuid());
            v.put("owner", owner);
            s.list("visit").add(v);
        }
        Map<String, Object> u = StandInServer.user(acc);
        u.put("avatar", avatar(acc));
        return StandInServer.ok("", u, List.of(u));
    }

    /** The strip under a space's profile: posts, visitors and collected posts, each opening its list. */
    private Map<String, Object> spaceCategory(StandInServer.Req r) {
        String owner = owner(r);
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(strip("动态", count("square", p -> p.get("uid").equals(owner)), 2004, owner));
        items.add(strip("访客", count("visit", v -> v.get("owner").equals(owner)), 2013, owner));
        items.add(strip("收藏", count("collect", c -> c.get("uuid").equals(owner) && "2".equals(c.get("fun"))
                && "1".equals(c.get("status"))), 200504, owner));
        return StandInServer.ok("", null, items);
    }

    private static Map<String, Object> strip(String title, int value, int frame, String owner) {
        Map<String, Object> bundle = new LinkedHashMap<>();
        bundle.put("Frame_Key_int", String.valueOf(frame));
        bundle.put("fun_int", "2");
        bundle.put("queryUuid", owner);
        bundle.put("title", title);
        bundle.put("showFrameTitle", "1");
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", title);
        item.put("valueInt", value);
        item.put("contentType", "ForFrameActivity");
        item.put("bundleExtra", Json.write(Map.of("data", Map.of("bundle", bundle))));
        return item;
    }

    /** Who visited the page's user, or (listByuuid) whom that user visited; newest visit first. */
    private Map<String, Object> visitors(StandInServer.Req r) {
        boolean byMe = r.has("listByuuid");
        String who = byMe ? r.param("listByuuid") : owner(r);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> v : s.list("visit")) {
            if (Objects.equals(who, byMe ? v.get("uuid") : v.get("owner"))) {
                found.add(0, v);
            }
        }
        return paged(found, r, VISITOR_PAGE, v -> {
            String other = (String) (byMe ? v.get("owner") : v.get("uuid"));
            Map<String, Object> acc = s.find("uuid", other);
            Map<String, Object> u = acc == null ? new LinkedHashMap<>(Map.of("uuid", other)) : StandInServer.user(acc);
            u.put("avatar", avatar(acc));
            u.put("created_at", v.get("created_at"));
            u.put("createTime", v.get("createTime"));
            u.put("hasGuanzhu", following(r, "follow", other));
            return u;
        });
    }

    private Map<String, Object> visitorTotal(StandInServer.Req r) {
        String owner = owner(r);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("visitor_total", String.valueOf(count("visit", v -> v.get("owner").equals(owner))));
        data.put("visitor_totay_today", String.valueOf(count("visit", v -> v.get("owner").equals(owner)
                && String.valueOf(v.get("created_at")).startsWith(today))));
        return StandInServer.ok("", data, null);
    }

    private static String owner(StandInServer.Req r) {
        String q = r.param("queryUuid");
        return q == null || q.trim().isEmpty() || "null".equals(q) || "-1".equals(q) ? r.uuid() : q;
    }

    // ---- notices ----

    /**
     * Leaves a notice for a user (msgType 3 comment, 4 like, 1 system), not for one's own acts;
     * target is the post (funMId), or for a system notice the web page it opens (webUrl).
     */
    void notice(String to, Map<String, Object> from, int msgType, String msg, String title, String target) {
        if (to == null || from != null && to.equals(from.get("uuid"))) {
            return;
        }
        Map<String, Object> n = s.newRecord();
        n.put("to", to);
        n.put("msgType", String.valueOf(msgType));
        n.put("msg", msg);
        n.put("title", title);
        n.put("readed", 0);
        n.put("relationMId", n.get("mId"));
        n.put("funMId", msgType == 1 ? "" : target);
        n.put("webUrl", msgType == 1 ? target : "");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uuid", from == null ? "" : from.get("uuid"));
        user.put("nickname", from == null ? "系统通知" : from.get("nickname"));
        user.put("avatar", avatar(from));
        n.put("userInfo", user);
        s.list("notice").add(n);
    }

    private Map<String, Object> notices(StandInServer.Req r) {
        if (s.current(r) == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> n : s.list("notice")) {
            if (r.uuid().equals(n.get("to")) && text(r, "msgType").equals(n.get("msgType"))) {
                found.add(0, n);
            }
        }
        return paged(found, r, PAGE, n -> new LinkedHashMap<>(n));
    }

    private Map<String, Object> readNotice(StandInServer.Req r) {
        Map<String, Object> n = first("notice", x -> x.get("relationMId").equals(r.param("relationMId")) && x.get("to").equals(r.uuid()));
        if (n == null) {
            return StandInServer.fail(0, "通知不存在");
        }
        n.put("readed", 1);
        return StandInServer.ok("", null, null);
    }

    // ---- helpers ----

    /** The avatar of an account: its own, else the server's default picture. */
    private String avatar(Map<String, Object> acc) {
        Object a = acc == null ? null : acc.get("avatar");
        return a == null || a.toString().isEmpty() ? base() + "/files/avatar.png" : a.toString();
    }

    private String base() {
        return "http://127.0.0.1:" + s.port();
    }

    private Map<String, Object> first(String kind, Predicate<Map<String, Object>> which) {
        for (Map<String, Object> x : s.list(kind)) {
            if (which.test(x)) {
                return x;
            }
        }
        return null;
    }

    private int count(String kind, Predicate<Map<String, Object>> which) {
        int n = 0;
        for (Map<String, Object> x : s.list(kind)) {
            if (which.test(x)) {
                n++;
            }
        }
        return n;
    }

    private static String text(StandInServer.Req r, String name) {
        return r.param(name) == null ? "" : r.param(name);
    }
}
