/*
 * Part of the stand-in backend server (a stand-in for the app's real backend, which can't be had):
 * search, villages and books. The server holds a small catalogue of its own (villages, hot items,
 * audio tracks, a book with its chapters and their text), made on first use; a search finds in it
 * what contains the query. Joining a village is kept per account (collecting: MediaRoutes, for
 * every part).
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SearchRoutes {
    /** Results per page of /searchContent (the screens take fewer than 20 as the end). */
    static final int SEARCH_PAGE = 20;

    private SearchRoutes() {
    }

    static Map<String, Object> route(StandInServer s, String name, StandInServer.Req r) {
        seed(s);
        switch (name) {
            case "searchCategorys":
                return categories(r);
            case "searchContent":
                return searchContent(s, r);
            case "inCun":
                return inCun(s, r);
            case "book":
                return "getChapters".equals(r.rest.isEmpty() ? "" : r.rest.get(0)) ? chapters(s, r) : null;
            default:
                return null;
        }
    }

    /** The search tabs (model.Category: cType picks the results page, cSecondType narrows it). */
    private static Map<String, Object> categories(StandInServer.Req r) {
        List<Map<String, Object>> tabs = new ArrayList<>();
        if (r.num("categoryTypes", 10001) == 10001) {
            tabs.add(tab(20003, "音频"));
            tabs.add(tab(20004, "热门"));
            tabs.add(tab(20007, "村庄"));
        }
        return StandInServer.ok("", null, tabs);
    }

    private static Map<String, Object> tab(int cType, String name) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("cType", cType);
        t.put("cSecondType", 0);
        t.put("name", name);
        return t;
    }

    /** /searchContent/{cType}/{cSecondType}/{query}: what the tab's kind holds that contains the query. */
    private static Map<String, Object> searchContent(StandInServer s, StandInServer.Req r) {
        String cType = r.rest.size() > 0 ? r.rest.get(0) : "";
        String query = r.rest.size() > 2 ? r.rest.get(2) : "";
        String kind = "20003".equals(cType) ? "track" : "20004".equals(cType) ? "hot" : "20007".equals(cType) ? "village" : null;
        List<Map<String, Object>> found = new ArrayList<>();
        if (kind != null && !query.trim().isEmpty() && !"null".equals(query)) {
            for (Map<String, Object> item : s.list(kind)) {
                for (String field : new String[]{"name", "title", "address"}) {
                    Object v = item.get(field);
                    if (v != null && v.toString().contains(query.trim())) {
                        found.add(item);
                        break;
                    }
                }
            }
        }
        return StandInServer.page(found, r.num("page", 1), SEARCH_PAGE);
    }

    /** Joins the signed-in account to the village with id cunId (relationType 1). */
    private static Map<String, Object> inCun(StandInServer s, StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        Map<String, Object> village = null;
        for (Map<String, Object> v : s.list("village")) {
            if (String.valueOf(v.get("id")).equals(r.param("cunId"))) {
                village = v;
            }
        }
        if (village == null) {
            return StandInServer.fail(0, "村庄不存在");
        }
        if (r.num("relationType", 0) != 1) {
            return StandInServer.fail(0, "未知的操作");
        }
        for (Map<String, Object> m : s.list("cunMember")) {
            if (acc.get("uuid").equals(m.get("uuid")) && village.get("id").equals(m.get("cunId"))) {
                return StandInServer.fail(0, "你已经是" + village.get("name") + "的村民了");
            }
        }
        Map<String, Object> member = s.newRecord();
        member.put("uuid", acc.get("uuid"));
        member.put("cunId", village.get("id"));
        member.put("cunMId", village.get("mId"));
        member.put("name", village.get("name"));
        s.list("cunMember").add(member);
        return StandInServer.ok("加入成功", village, null);
    }

    /** /book/getChapters?mId=: the book's chapters in order (model.SuperBean: mId, name). */
    private static Map<String, Object> chapters(StandInServer s, StandInServer.Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : s.list("chapter")) {
            if (c.get("bookMId").equals(r.param("mId"))) {
                found.add(c);
            }
        }
        return StandInServer.ok("", null, found);
    }

    /** The catalogue the server holds: 25 villages, 25 hot items, 25 audio tracks, one book. */
    static void seed(StandInServer s) {
        if (!s.list("village").isEmpty()) {
            return;
        }
        List<String> villages = new ArrayList<>(Arrays.asList("桃花村", "杏花村", "柳树村", "石桥村", "青山村"));
        for (int i = 1; villages.size() < 25; i++) {
            villages.add("新农村" + i + "组");
        }
        for (int i = 0; i < 25; i++) {
            Map<String, Object> v = s.newRecord();
            v.put("name", villages.get(i));
            v.put("address", "山南县" + villages.get(i) + "路" + (i + 1) + "号");
            v.put("lat", "30.5");
            v.put("lng", "114.3");
            s.list("village").add(v);
            Map<String, Object> hot = s.newRecord();
            hot.put("title", "黄梅戏选场 第" + (i + 1) + "集");
            hot.put("parentMId", "hm");
            hot.put("vIndex", i);
            hot.put("detailType", "1");
            s.list("hot").add(hot);
            Map<String, Object> track = s.newRecord();
            track.put("title", "戏曲唱段 第" + (i + 1) + "首");
            track.put("name", track.get("title"));
            track.put("duration", 180 + i);
            track.put("playtimes", 1200 * (i + 1));
            track.put("createdAt", track.get("created_at"));
            s.list("track").add(track);
        }
        String[] names = {"第一回 灵根育孕源流出", "第二回 悟彻菩提真妙理", "第三回 四海千山皆拱伏",
                "第四回 官封弼马心何足", "第五回 乱蟠桃大圣偷丹"};
        String[] texts = {"花果山顶一块仙石迸裂，化出一只石猴，众猴拜他为美猴王。",
                "猴王拜师学艺，得名孙悟空，学会七十二般变化和筋斗云。",
                "悟空到东海龙宫取得金箍棒，又在幽冥界勾去生死簿上的名字。",
                "玉帝封悟空为弼马温，悟空嫌官小，反下天宫，自称齐天大圣。",
                "大圣看管蟠桃园，偷吃蟠桃和老君的金丹，逃回花果山。"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> c = s.newRecord();
            c.put("bookMId", "xiyouji");
            c.put("mId", "xiyouji-" + (i + 1));
            c.put("name", names[i]);
            c.put("text", texts[i]);
            s.list("chapter").add(c);
        }
    }
}
