/*
 * Stand-in backend (part of the stand-in server, see StandInServer): the random picture of the
 * "find" screen. /randomImg answers one of the pictures that the server holds, as the address in
 * msg; /img/<n>.png serves that picture, a small PNG drawn here in code.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class MailRoutes {
    /** The pictures held: /img/0.png ... /img/(PICTURES-1).png. */
    static final int PICTURES = 5;
    private static final Random RANDOM = new Random();

    private MailRoutes() {
    }

    /** One of the held pictures, chosen at random; its address (on this server) is the msg. */
    static Map<String, Object> randomImg(String host) {
        String url = "http://" + host + "/img/" + RANDOM.nextInt(PICTURES) + ".png";
        return StandInServer.ok(url, null, null);
    }

    /** Serves /img/<n>.png; false when the name is no held picture. */
    static boolean sendPicture(HttpExchange ex, List<String> rest) throws IOException {
        int n;
        try {
            n = Integer.parseInt(rest.get(0).replace(".png", ""));
        } catch (RuntimeException e) {
            n = -1;
        }
        if (rest.size() != 1 || n < 0 || n >= PICTURES) {
            return false;
        }
        byte[] png = picture(n);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
        return true;
    }

    /** Picture n: 64x48, a colour band per picture over a light background, as an RGB PNG. */
    static byte[] picture(int n) throws IOException {
        int w = 64, h = 48;
        int[] colour = {0xE53935, 0x43A047, 0x1E88E5, 0xFDD835, 0x8E24AA};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = y > h / 3 && y < 2 * h / 3 ? colour[n % colour.length] : 0xF5F5F5;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
