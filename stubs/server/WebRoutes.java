/*
 * Stand-in for the web pages of the app's real backend (a stand-in: that backend can't be had): the
 * privacy policy (/pri/...), the user agreement (/per/...), system notice pages (/notice/{mId}) and
 * the H5 app (/h5/, pages chosen by the hash route: the feedback page, the article editor, the
 * loading page), a book's chapters (/chapter/{mId}, from SearchRoutes' catalogue) and articles
 * (/article/{mId}, those MediaRoutes holds), which the app's web views show. Plain HTML that the server makes itself.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class WebRoutes {
    /** The system notices that the server itself publishes; those the server holds come first. */
    static final String[][] NOTICES = {{"1", "欢迎使用未来邮箱", "写一封信给未来的自己，它会在你选定的日子寄到你的邮箱。"}};

    private WebRoutes() {
    }

    /** Answers a page path with its HTML and returns true; any other path is left to the API. */
    static boolean serve(StandInServer server, HttpExchange ex, String name, List<String> rest,
                         Map<String, List<String>> params) throws IOException {
        int status = 200;
        String html;
        switch (name) {
            case "pri":
                html = doc("隐私政策", "<p>未来邮箱只收集提供服务所需的信息：手机号（登录）、你写的信件和收信邮箱（按时寄出）、"
                        + "设备标识与使用时长（统计）。信件在寄出前只保存在服务器上，不会提供给第三方。</p>"
                        + "<p>你可以随时在“我的”中注销账号，账号和信件将一并删除。</p>");
                break;
            case "per":
                html = doc("用户协议", "<p>使用未来邮箱即表示你同意：不发送违法、骚扰或侵犯他人权益的内容；"
                        + "公开的信件会出现在公开信箱中；信件按你选定的时间寄出，因邮箱地址错误无法送达的不予补发。</p>");
                break;
            case "notice":
                String[] notice = rest.isEmpty() ? null : notice(server, rest.get(0));
                status = notice == null ? 404 : 200;
                html = notice == null ? doc("通知不存在", "<p>这条通知不存在或已删除。</p>")
                        : doc(notice[1], "<p>" + esc(notice[2]) + "</p>");
                break;
            case "article":   // an article's page (/article/{mId}), of the articles MediaRoutes holds
                Map<String, Object> article = rest.isEmpty() ? null : MediaRoutes.article(server, rest.get(0));
                status = article == null ? 404 : 200;
                html = article == null ? doc("文章不存在", "<p>这篇文章不存在或已删除。</p>")
                        : doc(String.valueOf(article.get("title")), "<p>" + esc(String.valueOf(article.get("des"))) + "</p>");
                break;
            case "chapter":
                String[] chapter = rest.isEmpty() ? null : chapter(server, rest.get(0));
                status = chapter == null ? 404 : 200;
                html = chapter == null ? doc("章节不存在", "<p>这一章不存在。</p>")
                        : doc(chapter[0], "<p>" + esc(chapter[1]) + "</p>");
                break;
            case "h5":
                if (!rest.isEmpty() && "feedback".equals(rest.get(0))) {
                    html = feedback(server, params);
                } else {
                    html = H5;
                }
                break;
            default:
                return false;
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        return true;
    }

    /** {mId, title, text} of a notice that the server holds or publishes, or null. */
    private static String[] notice(StandInServer server, String mId) {
        for (Map<String, Object> n : server.records("notice")) {
            if (mId.equals(String.valueOf(n.get("mId")))) {
                return new String[]{mId, String.valueOf(n.get("title")), String.valueOf(n.get("msg"))};
            }
        }
        for (String[] n : NOTICES) {
            if (n[0].equals(mId)) {
                return n;
            }
        }
        return null;
    }

    /** {title, text} of a chapter in the catalogue, or null. */
    private static String[] chapter(StandInServer server, String mId) {
        synchronized (server) {
            SearchRoutes.seed(server);
        }
        for (Map<String, Object> c : server.records("chapter")) {
            if (mId.equals(c.get("mId"))) {
                return new String[]{String.valueOf(c.get("name")), String.valueOf(c.get("text"))};
            }
        }
        return null;
    }

    /** The feedback form's post: kept as a "feedback" record. */
    private static String feedback(StandInServer server, Map<String, List<String>> params) {
        List<String> content = params.get("content");
        if (content == null || content.get(0).trim().isEmpty()) {
            return doc("意见反馈", "<p>请填写反馈内容。</p>");
        }
        synchronized (server) {
            Map<String, Object> rec = server.newRecord();
            rec.put("content", content.get(0).trim());
            List<String> contact = params.get("contact");
            rec.put("contact", contact == null ? "" : contact.get(0));
            server.list("feedback").add(rec);
        }
        return doc("意见反馈", "<p>感谢你的反馈，我们会尽快处理。</p>");
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The H5 app: the hash route picks the page and sets document.title (the app's web view reports
     * title and address to its screen). The editor asks the app, through its bridge "app", for the
     * location and for images; the app answers with the DOM event "appEvent" {code, data}: 10027 the
     * location {lat, lng}, 10030 the stored keys of the uploaded images.
     */
    static final String H5 = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>未来邮箱</title></head><body>"
            + "<div id=\"page\"></div><script>\n"
            + "var pages = {\n"
            + " 'pages/common/feedback': ['意见反馈', '<form method=\"post\" action=\"/h5/feedback\">'\n"
            + "  + '<textarea name=\"content\" placeholder=\"请写下你的意见或建议\"></textarea>'\n"
            + "  + '<input name=\"contact\" placeholder=\"联系方式（选填）\"><button>提交</button></form>'],\n"
            + " 'pages/editor/editIndex': ['写文章', '<input id=\"title\" placeholder=\"标题\">'\n"
            + "  + '<textarea id=\"content\"></textarea><div id=\"images\"></div><p id=\"where\"></p>'\n"
            + "  + '<button onclick=\"app.pickImages(9)\">插入图片</button>'\n"
            + "  + '<button onclick=\"app.getLocation()\">添加位置</button>'],\n"
            + " 'pages/three/loading': ['加载中', '<p>加载中…</p>']\n"
            + "};\n"
            + "function show() {\n"
            + " var route = location.hash.replace(/^#\\/?/, '').split('?')[0];\n"
            + " var p = pages[route] || ['详情', '<p>页面不存在</p>'];\n"
            + " document.title = p[0];\n"
            + " document.getElementById('page').innerHTML = p[1];\n"
            + "}\n"
            + "window.addEventListener('hashchange', show);\n"
            + "window.addEventListener('appEvent', function (e) {\n"
            + " var d = e.detail;\n"
            + " if (d.code == 10030 || d.code == 10029) {\n"
            + "  d.data.forEach(function (key) {\n"
            + "   document.getElementById('images').insertAdjacentHTML('beforeend', '<img src=\"/res/' + key + '\">');\n"
            + "  });\n"
            + " }\n"
            + " if (d.code == 10027) {\n"
            + "  document.getElementById('where').textContent = d.data.lat + ',' + d.data.lng;\n"
            + " }\n"
            + "});\n"
            + "show();\n"
            + "</script></body></html>";
}
