/* Stand-in for a virtual display (android.hardware.display.VirtualDisplay, made by
   ShadowMediaProjection.createVirtualDisplay): it only holds the surface the screen is drawn on, which the
   app may swap (setSurface), until release(). List it in robolectric.properties shadows=. */
package standin.cast;

import android.hardware.display.VirtualDisplay;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VirtualDisplay.class)
public class ShadowVirtualDisplay {
    private volatile Surface surface;
    private volatile boolean released;

    @Implementation
    protected Surface getSurface() {
        return surface;
    }

    @Implementation
    protected void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Implementation
    protected void release() {
        released = true;
    }

    @Implementation
    protected void resize(int width, int height, int densityDpi) {
    }

    boolean isReleased() {
        return released;
    }
}
