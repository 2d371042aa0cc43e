/*
 * Part of the stand-in backend server (a stand-in for the app's real backend): the video paths.
 * It holds a list of videos (kind "video"), pages them for /getHaokanList, answers /downFile with
 * a video's download address and takes the size the app reports back (/uploadSize). It serves the
 * media files itself, made here in code: /video/<name>.mp4 is a ten-second MP4 (one track of raw
 * 16-bit PCM, a 440 Hz tone: no picture codec, which only an encoder could write) and
 * /video/<name>.srt its subtitles (SubRip). Range requests are answered, so downloads resume; a
 * test may hold files half sent (hold) to see a download in progress. Download addresses point at a
 * second, plain socket port that serves the same files (see downloadUrl).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VideoRoutes {
    /** Videos per page of /getHaokanList (the list takes fewer than 20 as the end). */
    static final int HAOKAN_PAGE = 20;
    static final int RATE = 8000;
    public static final byte[] MP4 = mp4(10);
    public static final String SRT = "1\n00:00:00,000 --> 00:00:03,000\n未来的你好\n\n"
            + "2\n00:00:03,000 --> 00:00:08,000\n这是一封来自过去的信\n\n"
            + "3\n00:00:08,000 --> 00:01:00,000\n祝你一切都好\n";

    private final StandInServer server;
    private boolean held;

    VideoRoutes(StandInServer server) {
        this.server = server;
        for (int i = 1; i <= 25; i++) {
            Map<String, Object> v = server.newRecord();
            v.put("name", "好看视频" + i);
            v.put("title", "好看视频" + i);
            v.put("detailType", "haokan");
            v.put("fromWhere", "好看视频");
            server.list("video").add(v);
        }
    }

    Map<String, Object> route(String name, StandInServer.Req r) {
        switch (name) {
            case "getHaokanList":
                return StandInServer.page(server.list("video"), r.num("page", 1), HAOKAN_PAGE);
            case "downFile":
                return downFile(r);
            case "uploadSize":
                return uploadSize(r);
            default:
                return null;
        }
    }

    /** A video's download: its file address and size, and what the download list shows of it. */
    private Map<String, Object> downFile(StandInServer.Req r) {
        Map<String, Object> v = video(r.param("mId"));
        if (v == null) {
            return StandInServer.fail(0, "没有这个视频");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("url", downloadUrl(v.get("mId") + ".mp4"));
        d.put("fileSize", String.valueOf(MP4.length));
        for (String k : new String[]{"mId", "title", "coverImg", "fromWhere", "detailType"}) {
            d.put(k, v.get(k));
        }
        d.put("parentMId", v.get("mId"));
        d.put("fun", r.num("fun", 1));
        d.put("fileType", 1);
        Map<String, Object> rec = server.newRecord();
        rec.put("videoMId", v.get("mId"));
        rec.put("uuid", r.uuid() == null ? "-1" : r.uuid());
        server.list("download").add(rec);
        return StandInServer.ok("", d, null);
    }

    /** The size of a finished download, as the app measured it: kept on the video. */
    private Map<String, Object> uploadSize(StandInServer.Req r) {
        Map<String, Object> v = video(r.param("mId"));
        if (v == null) {
            return StandInServer.fail(0, "没有这个视频");
        }
        v.put("fileSize", r.param("fileSize"));
        return StandInServer.ok("", null, null);
    }

    private Map<String, Object> video(String mId) {
        for (Map<String, Object> v : server.list("video")) {
            if (v.get("mId").equals(mId)) {
                return v;
            }
        }
        return null;
    }

    /** While held, media files are sent only half, the rest once released. */
    public synchronized void hold(boolean hold) {
        held = hold;
        notifyAll();
    }

    private synchronized void waitWhileHeld() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (held && System.currentTimeMillis() < end) {
            wait(200);
        }
    }

    /** Serves /video/<name>.mp4 and .srt (GET or HEAD, with Range); false for any other path. */
    boolean serveFile(HttpExchange ex, String name, List<String> rest) throws IOException {
        if (!"video".equals(name) || rest.size() != 1 || !rest.get(0).matches(FILE)) {
            return false;
        }
        Media m = media(rest.get(0), ex.getRequestHeaders().getFirst("Range"), ex.getRequestHeaders().getFirst("nihao"));
        ex.getResponseHeaders().set("Content-Type", m.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.partial) {
            ex.getResponseHeaders().set("Content-Range", m.contentRange());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(m.partial ? 206 : 200, head ? -1 : m.all.length - m.from);
        if (!head) {
            send(ex.getResponseBody(), m);
        }
        return true;
    }

    static final String FILE = "[^/]+\\.(mp4|srt)";

    /** One media answer: the whole file, from where the Range asks. */
    private static final class Media {
        final String name, type;
        final byte[] all;
        final boolean partial;
        final int from;

        Media(String name, String range) {
            this.name = name;
            all = name.endsWith(".mp4") ? MP4 : SRT.getBytes(StandardCharsets.UTF_8);
            type = name.endsWith(".mp4") ? "video/mp4" : "application/x-subrip";
            partial = range != null && range.matches("bytes=\\d+-\\d*");
            from = partial ? Math.min(all.length, Integer.parseInt(range.substring(6, range.indexOf('-')))) : 0;
        }

        String contentRange() {
            return "bytes " + from + "-" + (all.length - 1) + "/" + all.length;
        }
    }

    private Media media(String name, String range, String nihao) {
        synchronized (server) {
            Map<String, Object> rec = server.newRecord();
            rec.put("file", name);
            rec.put("range", range);
            rec.put("nihao", nihao);
            server.list("videoFile").add(rec);
        }
        return new Media(name, range);
    }

    /** Sends the body: half, then (while held, once released) the rest. */
    private void send(OutputStream body, Media m) {
        try (OutputStream os = body) {
            int half = m.from + (m.all.length - m.from) / 2;
            os.write(m.all, m.from, half - m.from);
            os.flush();
            waitWhileHeld();
            os.write(m.all, half, m.all.length - half);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            System.out.println("  " + m.name + " not sent whole: " + e.getMessage());
        }
    }

    // ---- the download port: a plain HTTP/1.1 file server. Downloaders (Aria) read the headers
    // Content-Length and Content-Range by their exact spelling, which the JDK's server changes. ----

    private ServerSocket files;

    /** The address of a media file on the download port (started on first use). */
    synchronized String downloadUrl(String name) {
        if (files == null) {
            try {
                files = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Thread accept = new Thread(() -> {
                while (!files.isClosed()) {
                    try {
                        Socket s = files.accept();
                        Thread t = new Thread(() -> serveSocket(s));
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        return "http://127.0.0.1:" + files.getLocalPort() + "/video/" + name;
    }

    synchronized void stop() {
        try {
            if (files != null) {
                files.close();
            }
        } catch (IOException e) {
            System.out.println("  download port: " + e.getMessage());
        }
    }

    private void serveSocket(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] line = String.valueOf(in.readLine()).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            String path = line.length > 1 ? line[1].replaceAll("\\?.*", "") : "";
            System.out.println((line.length > 0 ? line[0] : "?") + " " + path + " (download port)");
            OutputStream out = s.getOutputStream();
            if (!path.matches("/video/" + FILE)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            Media m = media(path.substring(7), headers.get("range"), headers.get("nihao"));
            String head = "HTTP/1.1 " + (m.partial ? "206 Partial Content" : "200 OK") + "\r\n"
                    + "Content-Type: " + m.type + "\r\nAccept-Ranges: bytes\r\n"
                    + (m.partial ? "Content-Range: " + m.contentRange() + "\r\n" : "")
                    + "Content-Length: " + (m.all.length - m.from) + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if ("HEAD".equals(line[0])) {
                out.flush();
            } else {
                send(out, m);
            }
        } catch (IOException e) {
            System.out.println("  download port: " + e.getMessage());
        }
    }

    // ---- the MP4: ftyp, moov (one sound track of raw PCM, 'sowt'), mdat ----

    static byte[] mp4(int seconds) {
        int samples = RATE * seconds;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int s = (int) (Math.sin(2 * Math.PI * 440 * i / RATE) * 8000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        byte[] ftyp = box("ftyp", ascii("isom"), u32(512), ascii("isommp41"));
        int ms = seconds * 1000;
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(1000), u32(ms), u32(0x10000), u16(0x100),
                new byte[10], matrix(), new byte[24], u32(2));
        byte[] tkhd = box("tkhd", u32(7), u32(0), u32(0), u32(1), u32(0), u32(ms), new byte[8], u16(0), u16(0),
                u16(0x100), u16(0), matrix(), u32(0), u32(0));
        byte[] mdhd = box("mdhd", u32(0), u32(0), u32(0), u32(RATE), u32(samples), u16(0x55c4), u16(0));
        byte[] hdlr = box("hdlr", u32(0), u32(0), ascii("soun"), new byte[12], ascii("Sound\0"));
        byte[] sowt = box("sowt", new byte[6], u16(1), new byte[8], u16(1), u16(16), u16(0), u16(0), u32(RATE << 16));
        byte[] stsd = box("stsd", u32(0), u32(1), sowt);
        byte[] stts = box("stts", u32(0), u32(1), u32(samples), u32(1));
        byte[] stsc = box("stsc", u32(0), u32(1), u32(1), u32(samples), u32(1));
        byte[] stsz = box("stsz", u32(0), u32(2), u32(samples));
        byte[] dinf = box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1))));
        byte[] smhd = box("smhd", u32(0), u32(0));
        // The chunk offset points into mdat, which follows moov: its size is known before it is written.
        byte[] stcoPlaceholder = box("stco", u32(0), u32(1), u32(0));
        int moovSize = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", smhd, dinf,
                box("stbl", stsd, stts, stsc, stsz, stcoPlaceholder))))).length;
        byte[] stco = box("stco", u32(0), u32(1), u32(ftyp.length + moovSize + 8));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", smhd, dinf,
                box("stbl", stsd, stts, stsc, stsz, stco)))));
        return cat(ftyp, moov, box("mdat", pcm));
    }

    private static byte[] matrix() {
        return cat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(u32(body.length + 8), ascii(type), body);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] u32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }
}
