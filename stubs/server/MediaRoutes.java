/*
 * The stand-in server's paths for publishing and photos (a stand-in for the app's backend): upload
 * tokens, the qiniu form upload (multipart POST with token, key, file, crc32, answered {"key","hash"}),
 * the files under /file/<key> and /files/<key> (uploads, then the accounts part's files, else a PNG
 * or a WAV tone made here), articles, albums and one's folders with their photos and folder
 * relations, and the collections of every part (one record read by each part's lists).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

final class MediaRoutes {
    private MediaRoutes() {
    }

    /** The collection screen's category tiles: title and the screen that each opens. */
    static final String[][] COLLECT_TILES = {{"图片", "com.example.threelibrary.collect.folder.CollectImgActivity"},
            {"视频", "com.example.threelibrary.collect.folder.CollectVideoActivity"},
            {"音乐", "com.example.threelibrary.collect.folder.CollectMp3Activity"}};

    // ---- uploads and files (not the JSON envelope) ----

    /** Takes a qiniu form upload or serves a held file; false when the request is neither. */
    static boolean raw(StandInServer s, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
            synchronized (s) {
                answerUpload(s, ex, parts);
            }
            return true;
        }
        if ("GET".equals(ex.getRequestMethod()) && (path.startsWith("/file/") || path.startsWith("/files/"))) {
            String key = java.net.URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1), StandardCharsets.UTF_8);
            byte[] data;
            synchronized (s) {
                Map<String, Object> up = find(s.list("upload"), "key", key);
                byte[] held = up != null ? (byte[]) up.get("data") : s.accounts.file(key);
                data = held != null ? held : key.endsWith(".wav") ? wav() : key.endsWith(".png") ? png(key.hashCode()) : null;
            }
            send(ex, data == null ? 404 : 200, key.endsWith(".wav") ? "audio/wav" : key.endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "image/png", data == null ? new byte[0] : data);
            return true;
        }
        return false;
    }

    private static void answerUpload(StandInServer s, HttpExchange ex, Map<String, byte[]> parts) throws IOException {
        String token = text(parts.get("token"));
        byte[] file = parts.get("file");
        String error = null;
        // Qiniu checks an upload token by its HMAC-SHA1 signature and refuses it once the deadline
        // in its policy has passed. Here a token passes only when it is one that token() issued
        // and the qiniuToken list still holds. The deadline in its policy is never read.
        if (token == null || find(s.list("qiniuToken"), "token", token) == null) {
            error = "bad token";
        } else if (file == null) {
            error = "file is empty";
        } else if (parts.get("crc32") != null && !String.valueOf(crc(file)).equals(text(parts.get("crc32")))) {
            error = "crc32 not match";
        }
        System.out.println("POST / (upload) key=" + text(parts.get("key")) + " size=" + (file == null ? 0 : file.length) + (error == null ? "" : " " + error));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (error != null) {
            answer.put("error", error);
            send(ex, error.startsWith("bad") ? 401 : 400, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Qiniu answers the file's etag as hash, a URL-safe Base64 value built from SHA-1 digests
        // of the content. Here hash is the CRC32 in lower-case hex, so it will not equal an etag
        // worked out on the device for the same bytes.
        String hash = Long.toHexString(crc(file));
        String key = parts.get("key") == null ? hash : text(parts.get("key"));
        // When the policy's scope names only the bucket, as in the tokens token() makes, qiniu
        // refuses a different file under a key it already holds. Here the upload already held
        // under that key is dropped, and the new file takes its place.
        s.list("upload").removeIf(u -> u.get("key").equals(key));
        Map<String, Object> up = s.newRecord();
        up.put("key", key);
        up.put("size", file.length);
        up.put("data", file);
        s.list("upload").add(up);
        answer.put("key", key);
        answer.put("hash", hash);
        send(ex, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        ex.close();
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                parts.put(headers.substring(n + 6, headers.indexOf('"', n + 6)), Arrays.copyOfRange(body, head + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** A 16x16 PNG of one colour (taken from seed). */
    static byte[] png(int seed) {
        return AccountRoutes.png(new java.awt.Color(seed & 0xFF, (seed >> 8) & 0xFF, (seed >> 16) & 0xFF), 16, 16);
    }

    /** Half a second of a 440 Hz tone, 8 kHz 16-bit mono PCM. */
    static byte[] wav() {
        int samples = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return b.array();
    }

    // ---- JSON paths ----

    static Map<String, Object> route(StandInServer s, String name, StandInServer.Req r) {
        switch (name) {
            case "qiniuToken":
                return token(s);
            case "getArticleDetail":
                Map<String, Object> article = article(s, r.param("mId"));
                return article == null ? StandInServer.fail(0, "文章不存在") : StandInServer.ok("", article, null);
            case "createFolder":
                return saveAlbum(s, r, "folder");
            case "createAlbum":
                return saveAlbum(s, r, "album");
            case "alubumMIdDetail":
                Map<String, Object> album = find(s.list("album"), "mId", r.param("albumMId"));
                return album == null ? StandInServer.fail(0, "相册不存在") : StandInServer.ok("", album, null);
            case "delAlbum":
                return delAlbum(s, r);
            case "getDefaultAlbum":
                return s.current(r) == null ? StandInServer.fail(1003, "请先登录") : StandInServer.ok("", defaultAlbum(s, r), null);
            case "getAlbumLists":
                return albumList(s, r);
            case "addPhotos":
                return addPhotos(s, r);
            case "squareList":   // an album's page: the album as one post holding its photos (the square's lists: SquareRoutes)
                return r.has("albumMId") ? StandInServer.ok("", null,
                        List.of(Map.of("mId", r.param("albumMId"), "photos", photosIn(s, r.param("albumMId"), r.uuid())))) : null;
            case "delPhoto":
                return delPhoto(s, r);
            case "collectList":
                return collectList(s, r);
            case "getFunCategory":
                return funCategory(s, r);
            case "Ncollect":
                return collect(s, r);
            case "getFolderList":
            case "insertFolderRelation":
                return folders(s, r, name.equals("insertFolderRelation"));
            default:
                return null;
        }
    }

    /** An upload token in qiniu's form: access key, signature, URL-safe Base64 of the put policy. */
    private static Map<String, Object> token(StandInServer s) {
        // A qiniu token is the access key, then an HMAC-SHA1 signature of the encoded policy made
        // with the secret key, then the encoded policy. Here the first two fields are the word
        // standin and the hex of System.nanoTime(). The third is the policy, with a deadline one
        // hour ahead in Unix seconds.
        String policy = "{\"scope\":\"futuremail\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String token = "standin:" + Long.toHexString(System.nanoTime()) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> rec = s.newRecord();
        rec.put("token", token);
        s.list("qiniuToken").add(rec);
        Map<String, Object> answer = StandInServer.ok("", java.util.Collections.singletonMap("token", token), null);
        answer.put("token", token);   // fetchQiniuToken reads it here, the profile screen under data
        return answer;
    }

    /** The held article of that mId, or null. */
    static Map<String, Object> article(StandInServer s, String mId) {
        synchronized (s) {
            return find(articles(s), "mId", mId);
        }
    }

    /** The articles the server holds: article1 and article2 are there from the start. */
    static List<Map<String, Object>> articles(StandInServer s) {
        List<Map<String, Object>> list = s.list("article");
        if (list.isEmpty()) {
            String[][] seed = {{"给十年后的自己写一封信", "写下此刻的愿望，交给时间保管。"}, {"慢递的故事", "一封信走了三年，才到收信人手里。"}};
            for (String[] a : seed) {
                Map<String, Object> rec = s.newRecord();
                rec.put("mId", "article" + (list.size() + 1));
                rec.put("title", a[0]);
                rec.put("des", a[1]);
                rec.put("coverImg", "article/" + rec.get("mId") + ".png");
                list.add(rec);
            }
        }
        return list;
    }

    /** createAlbum / createFolder: a new one, or (with albumMId) new name and summary; photos are added. */
    private static Map<String, Object> saveAlbum(StandInServer s, StandInServer.Req r, String kind) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        if (!r.has("name")) {
            return StandInServer.fail(0, "请输入名称");
        }
        Map<String, Object> album;
        if (r.has("albumMId")) {
            album = find(s.list("album"), "mId", r.param("albumMId"));
            if (album == null || !acc.get("uuid").equals(album.get("uuid"))) {
                return StandInServer.fail(0, "相册不存在");
            }
            if (!Boolean.TRUE.equals(album.get("canSave"))) {
                return StandInServer.fail(0, "默认相册不能修改");
            }
        } else {
            album = s.newRecord();
            album.put("kind", kind);
            album.put("uuid", acc.get("uuid"));
            album.put("fun", r.num("fun", 0));
            album.put("coverImg", "");
            album.put("canSave", true);
            album.put("canDel", true);
            s.list("album").add(album);
        }
        album.put("name", r.param("name").trim());
        album.put("summary", r.param("summary") == null ? "" : r.param("summary"));
        album.put("secondCategoryMId", r.param("secondCategoryMId"));
        addTo(s, album, r, acc);
        return StandInServer.ok(r.has("albumMId") ? "修改成功" : "创建成功", album, null);
    }

    /** The photos sent (sImages, or a video with its cover) put into the album or post; an album's cover is the first. */
    static List<Map<String, Object>> addTo(StandInServer s, Map<String, Object> album, StandInServer.Req r, Map<String, Object> acc) {
        List<Map<String, Object>> added;
        if (r.has("videoUrl")) {
            added = photos(s, split(r.param("cover")), album, acc);
            added.forEach(p -> p.put("videoUrl", r.param("videoUrl")));
        } else {
            added = photos(s, split(r.param("sImages")), album, acc);
        }
        added.forEach(p -> p.put("summary", r.param("summary") == null ? "" : r.param("summary")));
        if ("".equals(album.get("coverImg")) && !added.isEmpty()) {
            album.put("coverImg", added.get(0).get("imgUrl"));
        }
        return added;
    }

    /** One held photo per image key, in the album or post `in`. */
    private static List<Map<String, Object>> photos(StandInServer s, List<String> keys, Map<String, Object> in, Map<String, Object> acc) {
        List<Map<String, Object>> added = new ArrayList<>();
        for (String key : keys) {
            Map<String, Object> p = s.newRecord();
            p.put("albumMId", in.get("mId"));
            p.put("uuid", acc.get("uuid"));
            p.put("imgUrl", key.startsWith("http") ? key : "http://127.0.0.1:" + s.port() + "/file/" + key);
            p.put("canDel", true);
            p.put("canCollect", true);
            s.list("photo").add(p);
            added.add(p);
        }
        return added;
    }

    /** The photos held in the album or post, as /addPhotos sends them; the caller may delete only its own. */
    static List<Map<String, Object>> photosIn(StandInServer s, Object in, String caller) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : s.list("photo")) {
            if (in.equals(p.get("albumMId"))) {
                Map<String, Object> photo = new LinkedHashMap<>(p);
                photo.put("canDel", p.get("uuid").equals(caller));
                found.add(photo);
            }
        }
        return found;
    }

    private static Map<String, Object> delAlbum(StandInServer s, StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        Map<String, Object> album = find(s.list("album"), "mId", r.param("albumMId"));
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        if (album == null || !acc.get("uuid").equals(album.get("uuid"))) {
            return StandInServer.fail(0, "相册不存在");
        }
        if (!Boolean.TRUE.equals(album.get("canDel"))) {
            return StandInServer.fail(0, "默认相册不能删除");
        }
        s.list("album").remove(album);
        s.list("photo").removeIf(p -> album.get("mId").equals(p.get("albumMId")));
        s.list("folderRelation").removeIf(f -> album.get("mId").equals(f.get("folderMId")));
        return StandInServer.ok("删除成功", null, null);
    }

    /** The signed-in user's default album, made on first use; it may not be renamed or deleted. */
    private static Map<String, Object> defaultAlbum(StandInServer s, StandInServer.Req r) {
        Object uuid = s.current(r).get("uuid");
        for (Map<String, Object> a : s.list("album")) {
            if (uuid.equals(a.get("uuid")) && Boolean.TRUE.equals(a.get("isDefault"))) {
                return a;
            }
        }
        Map<String, Object> album = s.newRecord();
        album.put("kind", "album");
        album.put("uuid", uuid);
        album.put("name", "默认相册");
        album.put("summary", "");
        album.put("coverImg", "");
        album.put("isDefault", true);
        album.put("canSave", false);
        album.put("canDel", false);
        s.list("album").add(album);
        return album;
    }

    private static Map<String, Object> albumList(StandInServer s, StandInServer.Req r) {
        if (s.current(r) == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        defaultAlbum(s, r);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> a : s.list("album")) {
            if ("album".equals(a.get("kind")) && a.get("uuid").equals(s.current(r).get("uuid"))) {
                mine.add(a);
            }
        }
        return StandInServer.ok("", null, mine);
    }

    private static Map<String, Object> addPhotos(StandInServer s, StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        Map<String, Object> album = find(s.list("album"), "mId", r.param("albumMId"));
        if (album == null || !acc.get("uuid").equals(album.get("uuid"))) {
            return StandInServer.fail(0, "相册不存在");
        }
        List<Map<String, Object>> added = addTo(s, album, r, acc);
        return added.isEmpty() ? StandInServer.fail(0, "请选择图片") : StandInServer.ok("上传成功", null, added);
    }

    private static Map<String, Object> delPhoto(StandInServer s, StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        Map<String, Object> photo = find(s.list("photo"), "mId", r.param("photoMId"));
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        if (photo == null || !acc.get("uuid").equals(photo.get("uuid"))) {
            return StandInServer.fail(0, "图片不存在");
        }
        s.list("photo").remove(photo);
        return StandInServer.ok("删除成功", null, null);
    }

    /** The user's collections (status 1), newest first, of one type when fun is sent; 20 a page. */
    private static Map<String, Object> collectList(StandInServer s, StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        int fun = r.num("fun", 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : s.list("collect")) {
            if (acc.get("uuid").equals(c.get("uuid")) && (fun == 0 || c.get("collectType").equals(fun))) {
                found.add(0, c);
            }
        }
        return StandInServer.page(found, r.num("page", 1), 20);
    }

    private static Map<String, Object> funCategory(StandInServer s, StandInServer.Req r) {
        List<Map<String, Object>> tiles = new ArrayList<>();
        if ("shoucang".equals(r.param("fun"))) {
            for (String[] t : COLLECT_TILES) {
                Map<String, Object> tile = new LinkedHashMap<>();
                tile.put("title", t[0]);
                tile.put("coverImg", "http://127.0.0.1:" + s.port() + "/file/category/" + t[0].hashCode() + ".png");
                tile.put("contentType", "other");
                tile.put("bundleExtra", "{\"data\":{\"activity\":\"" + t[1] + "\",\"bundle\":{}}}");
                tiles.add(tile);
            }
        }
        return StandInServer.ok("", null, tiles);
    }

    /** Ncollect: status 1 collects mId as type fun, status 2 uncollects it. */
    private static Map<String, Object> collect(StandInServer s, StandInServer.Req r) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        if (!r.has("mId")) {
            return StandInServer.fail(0, "收藏的内容不存在");
        }
        s.list("collect").removeIf(c -> acc.get("uuid").equals(c.get("uuid")) && r.param("mId").equals(c.get("collectId")));
        if (r.num("status", 1) == 2) {
            return StandInServer.ok("取消收藏成功", null, null);
        }
        // One collection for every part: the ids under both names that the parts' lists read.
        Map<String, Object> c = s.newRecord();
        c.put("uuid", acc.get("uuid"));
        c.put("collectId", r.param("mId"));
        c.put("collectType", r.num("fun", 0));
        c.put("mId", r.param("mId"));
        c.put("fun", String.valueOf(r.num("fun", 0)));
        for (String k : new String[]{"parentMId", "coverImg", "summary", "title", "detailType"}) {
            c.put(k, r.param(k));
        }
        c.put("vIndex", r.num("vIndex", 0));
        c.put("playUrl", r.num("fun", 0) == 4 ? "http://127.0.0.1:" + s.port() + "/file/music/" + r.param("mId") + ".wav" : "");
        c.put("status", "1");
        s.list("collect").add(c);
        return StandInServer.ok("收藏成功", c, null);
    }

    /** The user's folders of type fun, each checked when it holds mId (song_mId); the second form sets them. */
    private static Map<String, Object> folders(StandInServer s, StandInServer.Req r, boolean set) {
        Map<String, Object> acc = s.current(r);
        if (acc == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        String item = set ? r.param("song_mId") : r.param("mId");
        List<String> chosen = split(r.param("mIdListStr"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : s.list("album")) {
            if (!"folder".equals(f.get("kind")) || !acc.get("uuid").equals(f.get("uuid")) || !f.get("fun").equals(r.num("fun", 0))) {
                continue;
            }
            List<Map<String, Object>> rel = s.list("folderRelation");
            if (set) {
                rel.removeIf(x -> f.get("mId").equals(x.get("folderMId")) && item.equals(x.get("itemMId")));
                if (chosen.contains(f.get("mId"))) {
                    Map<String, Object> x = s.newRecord();
                    x.put("folderMId", f.get("mId"));
                    x.put("itemMId", item);
                    x.put("detailType", r.param("detailType"));
                    rel.add(x);
                }
            }
            boolean in = false;
            for (Map<String, Object> x : rel) {
                in |= f.get("mId").equals(x.get("folderMId")) && x.get("itemMId").equals(item);
            }
            Map<String, Object> row = new LinkedHashMap<>(f);
            row.put("checked", in ? 1 : 0);
            list.add(row);
        }
        return StandInServer.ok(set ? "添加成功" : "", null, list);
    }

    private static List<String> split(String joined) {
        List<String> out = new ArrayList<>();
        for (String p : joined == null ? new String[0] : joined.split(",")) {
            if (!p.trim().isEmpty()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            if (value != null && value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }
}
