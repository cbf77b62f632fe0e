// Stand-in for the app's web service, for local runs and tests: plain placeholder images (solid PNGs made in code).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** One solid-colour PNG per kind of image (/img/KIND/...png); the file name is not looked at. */
final class Png {
    private static final Map<String, byte[]> CACHE = new HashMap<String, byte[]>();

    private Png() {
    }

    static synchronized byte[] forKind(String kind) throws IOException {
        byte[] png = CACHE.get(kind);
        if (png == null) {
            int w = 100, h = 100, rgb = 0x999999;
            if (kind.equals("cover")) { w = 160; h = 213; rgb = 0x3B6EA5; }
            else if (kind.equals("preview")) { w = 300; h = 420; rgb = 0xE0C080; }
            else if (kind.equals("avatar")) { w = 64; h = 64; rgb = 0x8A5A9E; }
            else if (kind.equals("planche")) { w = 400; h = 300; rgb = 0x5A9E6B; }
            else if (kind.equals("game") || kind.equals("trailer")) { w = 320; h = 180; rgb = 0xD9534F; }
            else if (kind.equals("banner") || kind.equals("startmsg")) { w = 600; h = 400; rgb = 0xF0AD4E; }
            else if (kind.equals("result") || kind.equals("question")) { w = 120; h = 120; rgb = 0x5BC0DE; }
            png = solid(w, h, rgb);
            CACHE.put(kind, png);
        }
        return png;
    }

    static byte[] solid(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];          // filter byte 0, then RGB triples
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) z.write(row);
        z.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});        // 8 bits, truecolour, no interlace

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(o, "IHDR", header.toByteArray());
        chunk(o, "IDAT", pixels.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
