/*
 * Checks ImageUtil and LogUtil under Robolectric using generated noise bitmaps. noise fills a
 * bitmap from a Random seeded with 7, so the same size always gives the same pixels. samePixels
 * compares two bitmaps pixel by pixel over the first one's size. The URL test serves a PNG from a
 * JDK HttpServer on a free loopback port.
 */
package com.dorrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dorrobex.vk.Utils.ImageUtil;
import com.dorrobex.vk.Utils.LogUtil;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static Bitmap noise(int width, int height) {
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 0xff000000 mask makes every pixel opaque and nextInt(0x1000000) picks any
                // RGB value, so any lossy change shows up as different pixels.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        return bitmap;
    }

    private static boolean samePixels(Bitmap a, Bitmap b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // b is read at a's coordinates, so b must be at least as large as a.
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void imageUtilCompressesLargeImagesAndSamplesThemDown() throws Exception {
        Bitmap big = noise(600, 400);
        Bitmap compressed = ImageUtil.getIntance().compressImage(big);
        assertEquals(600, compressed.getWidth());
        assertFalse(samePixels(big, compressed));
        File file = new File(Files.createTempDirectory("img").toFile(), "big.png");
        try (OutputStream out = new FileOutputStream(file)) {
            noise(1080, 2400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(800, ImageUtil.getIntance().getimage(file.getPath()).getHeight());
        assertEquals(480, ImageUtil.getIntance().comp(noise(1920, 1080)).getWidth());
        // Once invalid data is no longer allowed, ShadowBitmapFactory does not invent a bitmap for
        // the missing file, so getimage returns null. The 1600 square below is also checked under
        // this setting.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(ImageUtil.getIntance().getimage(file.getPath() + ".missing"));
        assertEquals(1600, ImageUtil.getIntance().compressImage(noise(1600, 1600)).getWidth());
    }

    @Test
    public void picTypeByUrlChoosesLosslessPngOrJpeg() {
        Bitmap small = noise(40, 40);
        ImageUtil util = ImageUtil.getIntance();
        // getPicTypeByUrl leaves state in util that compressImage uses. After a .JPG URL the
        // pixels change; after png, gif and null they come back unchanged, so the order of these
        // calls matters.
        util.getPicTypeByUrl("https://example.org/a/photo.JPG");
        assertFalse(samePixels(small, util.compressImage(small)));
        util.getPicTypeByUrl("https://example.org/a/photo.png");
        util.getPicTypeByUrl("https://example.org/a/photo.gif");
        util.getPicTypeByUrl(null);
        assertTrue(samePixels(small, util.compressImage(small)));
    }

    @Test
    public void bitmapAndDrawableComeFromAUrl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        noise(30, 20).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        assertEquals(30, ImageUtil.getBitMBitmap(url + "/p.png").getWidth());
        assertEquals(20, ImageUtil.getDrawable(url + "/p.png").getIntrinsicHeight());
        // No context exists for /none.png, so the server answers 404 and getBitMBitmap returns
        // null.
        assertNull(ImageUtil.getBitMBitmap(url + "/none.png"));
        server.stop(0);
    }

    @Test
    public void logUtilWritesToTheLogWhateverSetDebugSays() {
        // Debug is turned off before logging and back on afterwards, yet the tag and uz_vk entries
        // are still there, so these methods log whatever the flag says.
        LogUtil.setDebug(false);
        LogUtil.log("tag", null);
        LogUtil.logi("i");
        LogUtil.logd("d");
        LogUtil.logw("w");
        LogUtil.loge("e");
        LogUtil.logv("v");
        LogUtil.logTimeCamp("step");
        LogUtil.setDebug(true);
        // A null message is stored as the text null. The six uz_vk entries come from logi through
        // logTimeCamp in call order, so entry 5 is the timing line, shaped like 12s, step.
        assertEquals("null", ShadowLog.getLogsForTag("tag").get(0).msg);
        assertEquals(6, ShadowLog.getLogsForTag("uz_vk").size());
        assertTrue(ShadowLog.getLogsForTag("uz_vk").get(5).msg.matches("\\d+s, step"));
    }

    @Test
    public void writeToFileAppendsOnlyInDebug() throws Exception {
        // This first write relies on debug being on when the test begins; the setDebug(true) at
        // the end leaves it on for other tests.
        LogUtil.writeToFile("first");
        LogUtil.setDebug(false);
        LogUtil.writeToFile("hidden");
        LogUtil.setDebug(true);
        // The log file sits at .timer/info.log under UZUtility's external storage path and may
        // hold earlier lines, so only its end is checked for the first entry.
        String log = new String(Files.readAllBytes(new File(UZUtility.getExternaStoragePath() + ".timer/info.log").toPath()));
        assertTrue(log.endsWith(":first\n"));
        assertFalse(log.contains("hidden"));
    }
}
