/* Stand-in for the vivo push SDK (com.vivo.push.util): a display property of the activity sent with the guide request,
   here whether the activity is in night mode. */
package com.vivo.push.util;

import android.app.Activity;
import android.content.res.Configuration;

public final class w {
    public static boolean a(Activity activity) {
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
