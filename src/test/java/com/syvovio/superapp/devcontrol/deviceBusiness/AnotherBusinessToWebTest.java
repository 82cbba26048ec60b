/*
 * Opens LocalWebActivity with extras that name the document to load and a native-to-JS request for
 * article 1, then sends the page's start-up message so the activity answers. The test first edits
 * the cloud's article content, so it can check how quotes and angle brackets are escaped in the
 * loaded javascript: URL. It then waits for the cloud's view counter to rise by one, which shows
 * the fetch also counts a view.
 */
package com.syvovio.superapp.devcontrol.deviceBusiness;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvovio.superapp.main.LocalWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** A local page opened to show an article: the article comes from the cloud, its HTML escaped for the page. */
@RunWith(RobolectricTestRunner.class)
public class AnotherBusinessToWebTest {

    @Test
    public void articleIsHandedToThePageOnceItStartsAndItsViewIsCounted() throws Exception {
        CloudServer server = cloud();
        login(server);
        CloudState.Article article = server.state.articles.get("1");
        // The content holds <, > and double quotes so the check below can see each one turned into
        // &lt;, &gt; and &quot; inside the JS call.
        article.content = "<p>夏季空调温度设在\"26度\"左右最节能</p>";
        // Captured before the page opens, since the page's fetch is what should add exactly one.
        int views = article.views;
        LocalWebActivity page = open(LocalWebActivity.class, new Intent()
                .putExtra("data", "[\"OPENDOC\",\"file:///android_asset/www/operation/index.html\"]")
                .putExtra("NATIVE_TO_JS_TYPE", "GETARTICLE_BY_ID").putExtra("NATIVE_TO_JS_DATA", "[1]"));

        // Simulates the page script's start-up call, and the test name ties delivery of the
        // article to this step.
        init(page, "{\"action\":\"INVOKE_GET_DEVICEINFO\"}");

        // Loading is asynchronous, so the test polls until the JS result carries RESULT before
        // reading it once.
        await(() -> loaded(page).contains("RESULT"));
        String js = loaded(page);
        assertTrue(js, js.startsWith("javascript:DataTransport.onJSONfromNative("));
        assertTrue(js, js.contains("&lt;p&gt;夏季空调温度设在&quot;26度&quot;左右最节能&lt;"));
        assertTrue(js, js.contains("空调节能小贴士"));
        // Awaited rather than asserted, because the count may change after the JS result is
        // loaded.
        await(() -> article.views == views + 1);
    }
}
