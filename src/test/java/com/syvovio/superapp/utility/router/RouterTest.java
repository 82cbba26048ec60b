package com.syvovio.superapp.utility.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    public static class Target extends Activity {
    }

    @Test
    public void launchWithRequestCodeStartsForResultWithExtras_withoutCodeStartsPlainly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        Router.newIntent(activity).to(Target.class).putString("sn", "SN1").putBoolean("retry", true)
                .requestCode(20008).launch();
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(20008, forResult.requestCode);
        assertEquals(Target.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals("SN1", forResult.intent.getStringExtra("sn"));
        assertTrue(forResult.intent.getBooleanExtra("retry", false));

        Router.newIntent(activity).to(Target.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).launch();
        ShadowActivity.IntentForResult plain = shadow.getNextStartedActivityForResult();
        assertEquals(-1, plain.requestCode);
        assertEquals(Target.class.getName(), plain.intent.getComponent().getClassName());
        assertTrue((plain.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
