/* Stand-in for the system's screen capture service (MediaProjectionManager), which Robolectric does not have:
   the consent intent names the system's prompt, and a granted result (RESULT_OK with data, as a test hands it
   back for that intent) gives a MediaProjection whose screen is ShadowMediaProjection. List it, with
   ShadowMediaProjection, ShadowVirtualDisplay and ShadowCastEncoder, in robolectric.properties shadows=. */
package standin.cast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected Intent createScreenCaptureIntent() {
        return new Intent().setComponent(new ComponentName("com.android.systemui",
                "com.android.systemui.mediaprojection.permission.MediaProjectionPermissionActivity"));
    }

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        // Any non-null data is granted. Android builds the projection from the binder that the
        // consent result carries in its extras.
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        // the system side of the projection answers nothing
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> defaultValue(method.getReturnType()));
        return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == char.class) {
            return (char) 0;
        }
        return null;
    }
}
