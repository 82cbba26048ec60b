/*
 * Delivers a GeTui notification tap of type "yjtp" for the TV at TvStandIn.IP, accepts the
 * mirroring consent and runs TvMirrorScreenService. It then waits until the app named in the push
 * is launched. Robolectric's package manager holds a launcher activity only under a different
 * package (the ".lite" one), so the test shows that when pkgName is not installed, the app is
 * found by its alias, castApp. setUp starts the TV and the home page. tearDown stops the TV,
 * destroys the service if one was created, hides the float view and closes the home page.
 */
package com.syvovio.superapp.getui;

import static com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTNotificationMessage;
import com.syvovio.gettuilib.GeTuiIntentService;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport;
import com.syvovio.superapp.binddevice.activity.tvbind.TvTestSupport.HomePage;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvMirrorScreenService;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvScreenCastFloatUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.tv.TvStandIn;

/** The app a cast push names is opened on the phone once the mirror is up (TvMirrorScreenService). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvTestSupport.BlockingSleep.class)
public class AppLaunchUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TvStandIn tv;
    private HomePage home;
    /**
     * Stays null until the test starts mirroring, which is why tearDown checks it before
     * destroying.
     */
    private ServiceController<TvMirrorScreenService> service;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        home = TvTestSupport.openHome();
    }

    @After
    public void tearDown() {
        tv.stop();
        if (service != null) {
            service.destroy();
        }
        // The float view belongs to a singleton, so it is hidden here or it would carry into the
        // next test.
        TvScreenCastFloatUtil.getInstance().hideFloatView();
        home.close();
    }

    @Test
    public void castPushOpensTheNamedAppByItsAliasWhenThePackageIsMissing() throws Exception {
        ComponentName lite = new ComponentName("com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.aweme.lite.Splash");
        // Only this launcher activity exists; the pushed package com.ss.android.ugc.aweme is never
        // installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lite);
        // The MAIN/LAUNCHER filter makes the activity findable the way a launcher lookup finds
        // apps.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lite,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        GTIntentService.deliverNotificationClicked(home.activity, GeTuiIntentService.class, new GTNotificationMessage("投屏", "",
                new JSONObject().put("type", "yjtp").put("ip", TvStandIn.IP).put("wifiMac", tv.mac).put("wifiName", "HomeWifi")
                        .put("pkgName", "com.ss.android.ugc.aweme").put("castApp", "抖音").toString()));
        // The first activity started is the mirroring consent page; the label names the wait in
        // its failure message.
        await(() -> shadowOf(home.activity).peekNextStartedActivity() != null, "mirroring page");
        // consentToMirroring answers that page and runMirroring starts the service; keeping the
        // controller lets tearDown destroy it.
        service = TvTestSupport.runMirroring(TvTestSupport.consentToMirroring(shadowOf(home.activity).getNextStartedActivity()));

        List<ComponentName> opened = new ArrayList<>();
        await(() -> {
            // Drains every activity started on the app, since the mirror flow may start others
            // before the named app.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened.add(started.getComponent());
            }
            // opened keeps the intents drained on earlier polls, so lite is still found if it came
            // before this poll.
            return opened.contains(lite);
        }, "app opened");
    }
}
