/* Stand-in for the phone screen as a MediaProjection captures it: createVirtualDisplay gives a virtual display
   (ShadowVirtualDisplay) on whose surface a "screen" thread draws 15 frames a second, each handed to the
   encoder behind that surface (ShadowCastEncoder). stop() ends the capture; stopBySystem() is the user
   ending it from the system UI (the registered callbacks get onStop). */
package standin.cast;

import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private static final int FRAME_RATE = 15;

    private final Map<MediaProjection.Callback, Handler> callbacks = new LinkedHashMap<>();
    private volatile boolean stopped;

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        synchronized (callbacks) {
            callbacks.put(callback, handler);
        }
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        // The name, size, dpi, flags, callback and handler are ignored, and the
        // VirtualDisplay.Callback is never called. Android creates a display of that size and
        // reports its changes to that callback.
        VirtualDisplay display = ReflectionHelpers.callConstructor(VirtualDisplay.class,
                ClassParameter.from(DisplayManagerGlobal.class, null),
                ClassParameter.from(Display.class, null),
                ClassParameter.from(IVirtualDisplayCallback.class, null),
                ClassParameter.from(Surface.class, surface));
        ShadowVirtualDisplay shadow = Shadow.extract(display);
        shadow.setSurface(surface);
        Thread screen = new Thread(() -> {
            int index = 0;
            while (!stopped && !shadow.isReleased()) {
                if (ShadowCastEncoder.drawFrame(shadow.getSurface(), index, System.nanoTime() / 1000)) {
                    index++;
                }
                try {
                    // real time: Robolectric's SystemClock.sleep only moves its clock
                    Thread.sleep(1000 / FRAME_RATE);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "screen-standin");
        screen.setDaemon(true);
        screen.start();
        return display;
    }

    @Implementation
    protected void stop() {
        // Only the frame loop ends, and the registered callbacks get no onStop. On Android,
        // stopping a projection reaches them.
        stopped = true;
    }

    /** The user ends the capture from the system UI. */
    public void stopBySystem() {
        stop();
        synchronized (callbacks) {
            for (Map.Entry<MediaProjection.Callback, Handler> entry : callbacks.entrySet()) {
                MediaProjection.Callback callback = entry.getKey();
                if (entry.getValue() != null) {
                    entry.getValue().post(callback::onStop);
                } else {
                    callback.onStop();
                }
            }
        }
    }
}
