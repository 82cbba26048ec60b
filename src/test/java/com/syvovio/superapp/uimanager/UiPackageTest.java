/*
 * Tests how device UI packages are fetched, kept and answered. Packages are published on a test
 * cloud server, then requested through UiQueryLoadUtil or WebUiManager.getUi. The tests then wait
 * on the cached entry or on the listener's answer. Each test checks the answer by its id, by the
 * suffix of its local path, or by reading the page file the path points to.
 */
package com.syvovio.superapp.uimanager;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvovio.superapp.uimanager.ippsdkmanager.UIPkgeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudServer;

/** Device UI packages: fetched for a device while it is paired, kept by md5, and the rules of the download. */
@RunWith(RobolectricTestRunner.class)
public class UiPackageTest {

    /**
     * Reads the page at the entry's local path as UTF-8, so a test can tell which published
     * version is on disk; it throws if no file is there.
     */
    private static String content(UIPkgeInfo ui) throws Exception {
        return new String(Files.readAllBytes(new File(ui.getLoaclPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void deviceUiIsFetchedForTheDeviceAndKeptUntilItsMd5Changes() throws Exception {
        CloudServer server = cloud();
        String sn = "WP01RO500000000000000001";
        // The cache key is the category plus characters 3 to 9 of the serial, so this serial gives
        // WATERPURIFIER1RO5000.
        String key = "WATERPURIFIER" + sn.substring(3, 10);
        UiRoutes_publish(server, "WATERPURIFIER", "9e107d9d372bb6826bd81d3542a419d6", "v1");

        UiQueryLoadUtil.getIns().queryLoadUi(sn, "WATERPURIFIER");
        await(() -> WebUiManager.getInstance().getCatchUi(key) != null);
        idle();
        UIPkgeInfo ui = WebUiManager.getInstance().getCatchUi(key);
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", ui.getId());
        assertTrue(ui.getLoaclPath().endsWith("/UI/9e107d9d372bb6826bd81d3542a419d6/www/controllPage/html/index.html"));
        assertEquals("v1", content(ui));

        // Same md5 with new content: the page must still read v1, which shows that the id alone
        // decides whether to fetch again.
        UiRoutes_publish(server, "WATERPURIFIER", "9e107d9d372bb6826bd81d3542a419d6", "v1 changed");
        UiQueryLoadUtil.getIns().queryLoadUi(sn, "WATERPURIFIER");
        // No condition can be awaited when nothing is expected to change, so the test pauses to
        // give an unwanted fetch time to happen before checking.
        Thread.sleep(500);
        idle();
        assertEquals("same md5: nothing is fetched", "v1", content(WebUiManager.getInstance().getCatchUi(key)));

        UiRoutes_publish(server, "WATERPURIFIER", "e4d909c290d0fb1ca068ffaddf22cbd0", "v2");
        UiQueryLoadUtil.getIns().queryLoadUi(sn, "WATERPURIFIER");
        // Waits on the new id rather than on the entry existing, because the old entry is already
        // cached.
        await(() -> "e4d909c290d0fb1ca068ffaddf22cbd0".equals(WebUiManager.getInstance().getCatchUi(key).getId()));
        idle();
        assertEquals("v2", content(WebUiManager.getInstance().getCatchUi(key)));
    }

    /**
     * Publishes index.html and smartRefrigerator.html with the same content, so the fridge test
     * can check which page was chosen rather than whether it exists.
     */
    private static void UiRoutes_publish(CloudServer server, String category, String md5, String page) {
        standin.cloud.UiRoutes.publish(server, category, md5, "www/controllPage/html/index.html", page,
                "www/controllPage/html/smartRefrigerator.html", page);
    }

    @Test
    public void fridgesOpenTheirOwnPage() throws Exception {
        CloudServer server = cloud();
        String sn = "FR01BCD5080000000000001X";
        UiRoutes_publish(server, "FRIDGE", "1f3870be274f6c49b3e31a0c6728957f", "冰箱");
        UiQueryLoadUtil.getIns().queryLoadUi(sn, "FRIDGE");
        // Gives the key FRIDGE1BCD508 for this serial.
        String key = "FRIDGE" + sn.substring(3, 10);
        await(() -> WebUiManager.getInstance().getCatchUi(key) != null);
        idle();
        assertTrue(WebUiManager.getInstance().getCatchUi(key).getLoaclPath().endsWith("/www/controllPage/html/smartRefrigerator.html"));
    }

    @Test
    public void failedDownloadsAnswerWithWhatIsKept() throws Exception {
        CloudServer server = cloud();
        // One-element array, so the anonymous listener can store its answer in a captured local.
        String[] path = new String[1];
        WebUiManager.OnGetUiLisener listener = new WebUiManager.OnGetUiLisener() {
            @Override
            public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int process) {
            }

            @Override
            public void onGetUiLisener(String htmlPath) {
                path[0] = htmlPath;
            }
        };
        UIPkgeInfo gone = new UIPkgeInfo();
        gone.setDevice("GONE_UI");
        gone.setId("c4ca4238a0b923820dcc509a6f75849b");
        gone.setUrl("https://static.example/ui/GONE_UI.zip");
        WebUiManager.getInstance().getUi(gone, listener, "index.html");
        await(() -> path[0] != null);
        // An empty path, not null, is the answer when nothing is kept, which is also what lets the
        // await above finish.
        assertEquals("nothing kept for the key", "", path[0]);
        assertNull(WebUiManager.getInstance().getCatchUi("GONE_UI"));

        // Cleared before each case, so the await waits for this request's answer and not the
        // previous one.
        path[0] = null;
        UIPkgeInfo outside = new UIPkgeInfo();
        outside.setDevice("EVIL_UI");
        outside.setId("../../evil");
        outside.setUrl("https://static.example/ui/AIRCONDITION.zip");
        WebUiManager.getInstance().getUi(outside, listener, "index.html");
        await(() -> path[0] != null);
        assertEquals("an id outside the UI folder is refused", "", path[0]);

        path[0] = null;
        // About 7,700 random base-36 characters keep the archive large, so cutting it in half
        // leaves a truncated file that lacks the zip's closing directory.
        byte[] zip = zipOf("index.html", new BigInteger(40000, new Random(1)).toString(36));
        server.route("static.example/ui/BROKEN_UI.zip", call -> Arrays.copyOf(zip, zip.length / 2));
        UIPkgeInfo broken = new UIPkgeInfo();
        broken.setDevice("BROKEN_UI");
        broken.setId("45c48cce2e2d7fbdea1afc51c7c6ad26");
        broken.setUrl("https://static.example/ui/BROKEN_UI.zip");
        WebUiManager.getInstance().getUi(broken, listener, "index.html");
        await(() -> path[0] != null);
        assertEquals("a package cut short is a failed download", "", path[0]);
        assertNull(WebUiManager.getInstance().getCatchUi("BROKEN_UI"));
    }

    @Test
    public void twoPagesAskingForOnePackageAtOnceAreBothAnswered() throws Exception {
        CloudServer server = cloud();
        CountDownLatch secondAsked = new CountDownLatch(1);
        byte[] zip = zipOf("index.html", "shared");
        server.route("static.example/ui/SHARED_UI.zip", call -> {
            // Holds the download open until both requests are made, or for at most ten seconds, so
            // the two requests for one id overlap.
            secondAsked.await(10, TimeUnit.SECONDS);
            return zip;
        });
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            int page = i;
            UIPkgeInfo ui = new UIPkgeInfo();
            ui.setDevice("SHARED_UI" + i);
            ui.setId("1679091c5a880faf6fb5e6087eb1b2dc");
            ui.setUrl("https://static.example/ui/SHARED_UI.zip");
            WebUiManager.getInstance().getUi(ui, new WebUiManager.OnGetUiLisener() {
                @Override
                public void onGetUiStatus(WebUiManager.UIPKGSTATUS status, int process) {
                }

                @Override
                public void onGetUiLisener(String htmlPath) {
                    paths[page] = htmlPath;
                }
            }, "index.html");
        }
        secondAsked.countDown();
        await(() -> paths[0] != null && paths[1] != null);
        // Both devices share one id, so the path is under the id's folder and both listeners must
        // get the same one.
        assertTrue(paths[0].endsWith("/UI/1679091c5a880faf6fb5e6087eb1b2dc/index.html"));
        assertEquals(paths[0], paths[1]);
    }

    /**
     * Builds a one-entry zip in memory. The stream is closed by the try block before toByteArray,
     * so the archive's end records are written first.
     */
    private static byte[] zipOf(String path, String content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(path));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
