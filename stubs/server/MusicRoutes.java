/*
 * Stand-in backend, music paths (part of the stand-in for the app's real backend): song sheets and
 * their tracks, track details and lyrics, sharing, playlist folders, music downloads and
 * background music. The catalogue is made here on first use; the audio every track plays and
 * downloads is a WAV tone made in code, served under /media/ (with HTTP Range) by a small socket server.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MusicRoutes {
    /** Rows per page of /getFolderList and /folderItemList (the screens take fewer than 20 as the end). */
    static final int PAGE = 20;
    /** The tone every track plays: 20 s of 440 Hz, 8 kHz mono 16-bit PCM. */
    static final byte[] TONE = tone(20, 440);

    private MusicRoutes() {
    }

    static Map<String, Object> route(StandInServer s, String name, StandInServer.Req r) {
        switch (name) {
            case "getFolderList":
                return r.has("mId") ? null : sheets(s, r);   // one's own folders: MediaRoutes
            case "folderItemList":
                return folderItems(s, r);
            case "mp3detail":
                return detail(s, r);
            case "newChangshiLrc":
                Map<String, Object> song = song(s, r.param("mId"));
                return song == null ? StandInServer.fail(0, "没有这首歌") : StandInServer.ok(lyric(song), null, null);
            case "shareInfo":
                return shareInfo(s, r);
            case "downFile":
                return downFile(s, r);
            case "uploadSize":
                return uploadSize(s, r);
            case "bgmList":
                return bgmList(s);
            default:
                return null;
        }
    }

    /** The catalogue: category "热门" holds the sheets "轻音乐" (25 tracks) and "古典" (3 tracks). */
    static void seed(StandInServer s) {
        if (!s.list("song").isEmpty()) {
            return;
        }
        String[][] sheets = {{"轻音乐", "25"}, {"古典", "3"}};
        for (String[] sheet : sheets) {
            Map<String, Object> folder = s.newRecord();
            folder.put("name", sheet[0]);
            folder.put("category", "热门");
            folder.put("fun", 4);
            folder.put("uuid", "-1");
            folder.put("coverImg", "");
            s.list("folder").add(folder);
            for (int i = 1; i <= Integer.parseInt(sheet[1]); i++) {
                Map<String, Object> song = s.newRecord();
                song.put("title", sheet[0] + " " + i);
                song.put("name", sheet[0] + " " + i);
                song.put("duration", 20);
                song.put("playtimes", 1000 * i);
                song.put("fun", 4);
                song.put("detailType", "4");
                song.put("coverLarge", "");
                song.put("coverMiddle", "");
                s.list("song").add(song);
                relate(s, String.valueOf(folder.get("mId")), String.valueOf(song.get("mId")));
            }
        }
    }

    private static void relate(StandInServer s, String folder, String song) {
        Map<String, Object> rel = s.newRecord();
        rel.put("folderMId", folder);
        rel.put("itemMId", song);
        s.list("folderRelation").add(rel);   // the relation MediaRoutes keeps for one's own folders
    }

    static Map<String, Object> song(StandInServer s, String mId) {
        seed(s);
        for (Map<String, Object> song : s.list("song")) {
            if (String.valueOf(song.get("mId")).equals(mId)) {
                return song;
            }
        }
        return null;
    }

    /** A track as the app reads it (model.XimaMp3), with where to play it and its comment page. */
    private static Map<String, Object> track(StandInServer s, Map<String, Object> song) {
        Map<String, Object> t = new LinkedHashMap<>(song);
        t.put("playUrl64", media(s, song.get("mId") + ".wav"));
        t.put("commentWebUrl", media(s, "comments/" + song.get("mId") + ".html"));
        return t;
    }

    private static String media(StandInServer s, String file) {
        return "http://127.0.0.1:" + mediaPort() + "/media/" + file;
    }

    /** The sheets of a category, page by page. */
    private static Map<String, Object> sheets(StandInServer s, StandInServer.Req r) {
        seed(s);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> f : s.list("folder")) {
            if (String.valueOf(f.get("category")).equals(r.param("category"))) {
                found.add(f);
            }
        }
        return StandInServer.page(found, r.num("page", 1), PAGE);
    }

    /** The tracks of the folder folder_mId, page by page. */
    private static Map<String, Object> folderItems(StandInServer s, StandInServer.Req r) {
        seed(s);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> rel : s.list("folderRelation")) {   // the sheets' and one's own folders
            Map<String, Object> song = rel.get("folderMId").equals(r.param("folder_mId")) ? song(s, (String) rel.get("itemMId")) : null;
            if (song != null) {
                found.add(track(s, song));
            }
        }
        return StandInServer.page(found, r.num("page", 1), PAGE);
    }

    /** What the caller may do with the track (1 = allowed), and whether the caller collected it. */
    private static Map<String, Object> detail(StandInServer s, StandInServer.Req r) {
        if (song(s, r.param("mId")) == null) {
            return StandInServer.fail(0, "没有这首歌");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("collected", collected(s, r.uuid(), r.param("mId")) != null ? 1 : 0);
        for (String k : new String[]{"canCommit", "canGeCi", "canShare", "canDown", "canCollect"}) {
            info.put(k, 1);
            info.put(k + "Msg", "");
        }
        return StandInServer.ok("", info, null);
    }

    /** "[mm:ss.xx]line" for each second of the tone: the title, then its two verses. */
    private static String lyric(Map<String, Object> song) {
        String title = String.valueOf(song.get("title"));
        return "[00:00.00]" + title + "\n[00:01.00]" + title + " 第一句\n[00:02.00]" + title + " 第二句";
    }

    private static Map<String, Object> collected(StandInServer s, String uuid, String mId) {
        for (Map<String, Object> c : s.list("collect")) {
            if (String.valueOf(c.get("uuid")).equals(String.valueOf(uuid)) && String.valueOf(c.get("mId")).equals(mId)) {
                return c;
            }
        }
        return null;
    }

    /** What a share of the track shows (model.ShareInfo); each ask is kept. Other items: AccountRoutes. */
    private static Map<String, Object> shareInfo(StandInServer s, StandInServer.Req r) {
        Map<String, Object> song = song(s, r.param("mId"));
        if (song == null) {
            return StandInServer.fail(0, "没有这首歌");
        }
        Map<String, Object> info = s.newRecord();
        info.put("mId", r.param("mId"));
        info.put("fun", r.num("fun", 0));
        info.put("detailType", r.param("detailType"));
        info.put("title", song.get("title"));
        info.put("summary", "来听听这首歌");
        info.put("imgUrl", "");
        info.put("shareUrl", media(s, "comments/" + r.param("mId") + ".html"));
        s.list("share").add(info);
        return StandInServer.ok("", info, null);
    }

    /** Where to download the track (model.DownFile); signed-in callers only. */
    private static Map<String, Object> downFile(StandInServer s, StandInServer.Req r) {
        if (r.uuid() == null) {
            return StandInServer.fail(1003, "请先登录");
        }
        Map<String, Object> song = song(s, r.param("mId"));
        if (song == null) {
            return StandInServer.fail(1004, "没有这首歌");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mId", song.get("mId"));
        d.put("url", media(s, song.get("mId") + ".wav"));
        d.put("title", song.get("title"));
        d.put("coverImg", song.get("coverLarge"));
        d.put("fileSize", String.valueOf(TONE.length));
        d.put("fileType", 1);
        d.put("fun", r.num("fun", 4));
        d.put("detailType", r.param("detailType"));
        d.put("fromWhere", "server");
        return StandInServer.ok("", d, null);
    }

    /** The size the app measured for a download, kept per item. */
    private static Map<String, Object> uploadSize(StandInServer s, StandInServer.Req r) {
        Map<String, Object> rec = s.newRecord();
        for (String k : new String[]{"mId", "detailType", "fun", "fileSize"}) {
            rec.put(k, r.param(k));
        }
        s.list("uploadSize").add(rec);
        return StandInServer.ok("", null, null);
    }

    /** The background music to choose from (model.MusicListBean.ResultBean). */
    private static Map<String, Object> bgmList(StandInServer s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : new String[]{"清晨", "午后", "夜曲"}) {
            Map<String, Object> bgm = new LinkedHashMap<>();
            bgm.put("bgmName", name);
            bgm.put("bgmUrl", media(s, "bgm-" + list.size() + ".wav"));
            list.add(bgm);
        }
        return StandInServer.ok("", null, list);
    }

    // ---- files under /media/, on a plain socket server of their own ----
    // (its own so that the headers keep their exact names, "Content-Length" and "Content-Range")

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static int mediaPort = -1;

    /** The port of the media server, started on first use. */
    static synchronized int mediaPort() {
        if (mediaPort < 0) {
            try {
                ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                mediaPort = socket.getLocalPort();
                Thread accept = new Thread(() -> {
                    while (true) {
                        try {
                            Socket client = socket.accept();
                            new Thread(() -> serveMedia(client)).start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "media");
                accept.setDaemon(true);
                accept.start();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return mediaPort;
    }

    /** One request: a track's tone (*.wav, with Range) or a song's comment page (comments/<mId>.html). */
    static void serveMedia(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.toLowerCase().startsWith("range:")) {
                    range = h.substring(6).trim();
                }
            }
            String path = request.length > 1 ? request[1] : "";
            System.out.println(request[0] + " " + path + (range == null ? "" : " " + range));
            byte[] data = TONE;
            String type = "audio/wav";
            int status = 200, from = 0, to = data.length - 1;
            if (path.startsWith("/media/comments/")) {
                data = "<html><head><meta charset=\"utf-8\"><title>评论</title></head><body><h3>评论</h3></body></html>"
                        .getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
                to = data.length - 1;
            } else if (!path.endsWith(".wav")) {
                status = 404;
                data = new byte[0];
                to = -1;
            } else if (range != null && RANGE.matcher(range).matches()) {
                Matcher m = RANGE.matcher(range);
                m.matches();
                if (!m.group(1).isEmpty()) {
                    from = Integer.parseInt(m.group(1));
                    to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
                } else if (!m.group(2).isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
                }
                status = from >= data.length || from > to ? 416 : 206;
            }
            int length = status == 416 ? 0 : to + 1 - from;
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n")
                    .append("Content-Type: ").append(type).append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n")
                    .append("Content-Length: ").append(length).append("\r\n");
            if (status == 206 || status == 416) {
                head.append("Content-Range: bytes ").append(status == 416 ? "*" : from + "-" + to)
                        .append("/").append(data.length).append("\r\n");
            }
            OutputStream out = c.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request[0]) && length > 0) {
                out.write(data, from, length);
            }
            out.flush();
        } catch (IOException e) {
            System.out.println("media: " + e);
        }
    }

    /** A RIFF/WAVE file: 8 kHz, mono, 16-bit PCM sine tone. */
    static byte[] tone(int seconds, int hz) {
        int rate = 8000, samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }
}
