/* Stand-in for the surface input of the device's video encoder (MediaCodec.createInputSurface), which
   Robolectric's ShadowMediaCodec lacks: the surface it returns is known here, and each frame the screen
   stand-in (ShadowMediaProjection) draws on it is queued into that encoder as one FakeH264 access unit,
   stamped with the frame time and the key-frame flag. Everything else is Robolectric's ShadowMediaCodec
   (its default codec copies input to output). List it in robolectric.properties shadows= (it replaces
   ShadowMediaCodec for MediaCodec). */
package standin.cast;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaCodec.class)
public class ShadowCastEncoder extends ShadowMediaCodec {
    private static final Map<Surface, MediaCodec> INPUT_SURFACES = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        // The surface is returned in any codec state. Android throws IllegalStateException unless
        // the codec is configured and not yet started.
        Surface surface = new Surface(new SurfaceTexture(false));
        INPUT_SURFACES.put(surface, codec);
        return surface;
    }

    @Resetter
    public static void reset() {
        ShadowMediaCodec.clearCodecs();
        INPUT_SURFACES.clear();
    }

    /** Frame index drawn on surface at ptsUs; false when no running encoder takes it. */
    static boolean drawFrame(Surface surface, int index, long ptsUs) {
        MediaCodec encoder = surface == null ? null : INPUT_SURFACES.get(surface);
        if (encoder == null) {
            return false;
        }
        try {
            int input = encoder.dequeueInputBuffer(0);
            if (input < 0) {
                return true;
            }
            ByteBuffer buffer = encoder.getInputBuffer(input);
            byte[] unit = FakeH264.accessUnit(index);
            buffer.clear();
            buffer.put(unit);
            encoder.queueInputBuffer(input, 0, unit.length, ptsUs,
                    FakeH264.isKeyFrame(index) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            return true;
        } catch (IllegalStateException e) {
            // encoder stopped or released
            INPUT_SURFACES.remove(surface);
            return false;
        }
    }
}
