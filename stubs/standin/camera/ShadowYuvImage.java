/* Stand-in for the native JPEG encoder behind android.graphics.YuvImage (libandroid's YuvToJpegEncoder), which
   Robolectric leaves out: a Robolectric shadow that converts an NV21 frame (the camera preview format) to RGB in
   Java and compresses it with Bitmap.compress (real pixels under @GraphicsMode(NATIVE)). Other formats answer
   false, as the platform does for a format it cannot encode. Needs robolectric.properties:
   shadows=...,standin.camera.ShadowYuvImage */
package standin.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // Only NV21 is encoded, though Android also encodes YUY2. The rectangle, quality and
        // stream get none of Android's IllegalArgumentException checks.
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = real.getYuvData();
        int width = real.getWidth();
        int height = real.getHeight();
        int w = rectangle.width();
        int h = rectangle.height();
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int x = rectangle.left + col;
                int y = rectangle.top + row;
                // Rows are read width bytes apart, and the image's strides are not used as Android
                // uses them.
                int luma = yuv[y * width + x] & 0xFF;
                // NV21: after the Y plane, one V,U pair for each 2x2 block of pixels
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (yuv[uv] & 0xFF) - 128;
                int u = (yuv[uv + 1] & 0xFF) - 128;
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                argb[row * w + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
