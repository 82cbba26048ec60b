/*
 * Drives LocalWebActivity under Robolectric and checks which URL its web view loads for each kind
 * of request. A document link is wrapped in the office viewer. A UI-package page is read from the
 * cloud package in external storage or from its built-in asset copy. A page with neither closes
 * with a toast. Each test builds its intent with local, opens the screen through the shared
 * WebTests helpers and compares the last loaded URL; the cloud-backed tests start the cloud server
 * first so the package download can finish.
 */
package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.syvovio.hm.cordova.HmCordovaWebView;
import com.syvovio.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.UiRoutes;

/** The local / UI-package web screen: what it loads for each kind of page, and its own rules. */
@RunWith(RobolectricTestRunner.class)
public class LocalWebActivityTest {

    /**
     * Builds the screen's intent; the data extra is a JSON array whose first element is the
     * package key and whose second is the page path inside that package.
     */
    private static Intent local(String data) {
        return new Intent(RuntimeEnvironment.getApplication(), LocalWebActivity.class).putExtra("data", data);
    }

    @Test
    public void openDocShowsTheDocumentInTheOfficeViewer() throws Exception {
        LocalWebActivity page = businessPage();
        send(page, "{\"action\":\"OPEN_DOC\",\"data\":\"https:\\/\\/files.example\\/manual.docx\"}");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
        LocalWebActivity doc = open(LocalWebActivity.class, next);
        // The document URL is appended after src= as plain text, so the escaped slashes in the
        // action's JSON must arrive as ordinary slashes for this to match.
        assertEquals("http://view.officeapps.live.com/op/view.aspx?src=https://files.example/manual.docx", loaded(doc));
        assertEquals(View.VISIBLE, doc.findViewById(R.id.rl_add_dev_title_bar).getVisibility());
    }

    @Test
    public void packagePageComesFromTheCloudPackage() throws Exception {
        CloudServer server = cloud();
        CloudState.UiPackage ui = UiRoutes.publish(server, "MALL", "7215ee9c7d9dc229d2921a40e899ec5f",
                "www/mall/html/index.html", "<html><body>商城</body></html>");

        LocalWebActivity screen = open(LocalWebActivity.class, local("[\"MALL\",\"/www/mall/html/index.html\"]"));
        // The expected file lies under the external UI directory, in a folder named by the
        // package's md5, followed by the page path; await polls because the package arrives
        // asynchronously.
        String path = "file://" + screen.getExternalFilesDir("/UI/") + "/" + ui.md5 + "/www/mall/html/index.html";
        await(() -> path.equals(loaded(screen)));
    }

    @Test
    public void builtInPageIsShownAtOnceAndThePackageIsUsedNextTime() throws Exception {
        CloudServer server = cloud();
        String file = "www/healthyLifePages/html/HealthyLife.html";
        CloudState.UiPackage ui = UiRoutes.publish(server, "HEALTHYLIFE", "8277e0910d750195b448797616e091ad",
                file, "<html><body>健康生活</body></html>");
        String data = "[\"HEALTHYLIFE\",\"/" + file + "\"]";

        LocalWebActivity first = open(LocalWebActivity.class, local(data));
        // With a built-in asset copy of the page, the first open loads it from android_asset at
        // once instead of waiting for the cloud.
        assertEquals("file:///android_asset/" + file, loaded(first));
        String packaged = "file://" + first.getExternalFilesDir("/UI/") + "/" + ui.md5 + "/" + file;
        await(() -> new java.io.File(packaged.substring(7)).exists());
        // Runs pending main-thread work so that a late reload, if there were one, would show
        // before the next assert.
        idle();
        assertEquals("the shown page stays", "file:///android_asset/" + file, loaded(first));

        // A second open of the same page finds the package on disk and prefers it over the asset
        // copy.
        LocalWebActivity second = open(LocalWebActivity.class, local(data));
        assertEquals(packaged, loaded(second));
    }

    @Test
    public void pageWithNoPackageAndNoBuiltInCopyCloses() throws Exception {
        cloud();
        LocalWebActivity screen = open(LocalWebActivity.class, local("[\"NO_SUCH_PAGES\",\"/www/none/index.html\"]"));
        // With no package and no asset copy, the screen finishes on its own and shows the
        // get_data_failure toast.
        await(screen::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_data_failure), toast());
    }

    @Test
    public void backFromTheHealthRecordGoesToHealthyLife() {
        LocalWebActivity record = open(LocalWebActivity.class,
                local("[\"HEALTHLIFEPAGES\",\"/www/healthyLifePages/html/Health_record.html\"]"));
        // Back on the health record does not just pop the screen: it finishes it and starts a new
        // LocalWebActivity for the healthy-life page.
        record.onBackPressed();

        assertTrue(record.isFinishing());
        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), next.getComponent().getClassName());
        LocalWebActivity life = open(LocalWebActivity.class, next);
        assertEquals("file:///android_asset/www/healthyLifePages/html/HealthyLife.html", loaded(life));
    }

    @Test
    public void weChatPayLinkOpensWeChatOnlyWhenItIsInstalled() {
        LocalWebActivity screen = businessPage();
        HmCordovaWebView w = webView(screen);
        String pay = "weixin://wap/pay?prepayid=wx42";

        // shouldOverrideUrlLoading returns true in both cases, so the web view never tries to load
        // the weixin scheme itself; without the app installed, the only result is the
        // not-installed toast.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, pay));
        assertEquals("您还未安装微信，请先安装应用", toast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager is what lets the screen see
        // WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, pay));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(pay), view.getData());
        // The screen stays open after handing the pay link to the app.
        assertFalse(screen.isFinishing());
    }
}
