package com.example.threelibrary.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.threelibrary.MediaTestBase;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** The stand-in upload host's rules: a token it issued, an intact file; held files are served back. */
public class UploadRulesTest extends MediaTestBase {
    static final String SERVER = System.getProperty("futuremail.server");

    /** A qiniu form upload (multipart: token, key, file, crc32); returns the HTTP status. */
    static int upload(String token, String key, byte[] file, long crc) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"token", token}, {"key", key}, {"crc32", String.valueOf(crc)}};
        for (String[] f : fields) {
            body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(file);
        body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return c.getResponseCode();
    }

    static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    @Test
    public void onlyIssuedTokensAndIntactFilesAreTakenAndHeldFilesAreServed() throws Exception {
        byte[] file = "a picture".getBytes(StandardCharsets.UTF_8);
        assertEquals(401, upload("made:up:token", "rules/a.png", file, crc(file)));
        String token = call("/qiniuToken").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        assertEquals(400, upload(token, "rules/a.png", file, crc(file) + 1));
        assertEquals(200, upload(token, "rules/a.png", file, crc(file)));
        try (InputStream in = new URL(SERVER + "/file/rules/a.png").openStream()) {
            assertEquals("a picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void postingNeedsASignedInUser() throws Exception {
        assertTrue(call("/postSquare?uuid=-1&summary=hi").contains("\"typeCode\":1003"));
    }
}
