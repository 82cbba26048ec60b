/*
 * Sends ACTIVITY_MODIFY_AVATAR with type 1 to the home page and follows the activities it starts.
 * First comes a camera capture intent whose EXTRA_OUTPUT is a content Uri of the app's
 * FileProvider. Once an OK camera result is fed back, a crop intent follows whose data is that
 * same Uri. Every piece of setup happens before the action is sent: server, home, login, media
 * store provider, permission flag reset and camera permission.
 */
package com.syvovio.superapp.usercenter;

import static com.syvovio.superapp.login.LoginTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.syvovio.superapp.binddevice.utils.PermissionUtil;
import com.syvovio.superapp.login.AccountFromPageTest;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.CloudServer;

/** The home page's avatar change from the camera: the photo taken is the picture the crop gets. */
@RunWith(RobolectricTestRunner.class)
public class GetHeaderUtilsTest {

    /**
     * Runs once after all tests of the class and stops the server that startCloud started, so it
     * does not outlive this class.
     */
    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
    }

    @Test
    public void avatarFromTheCameraCropsThePhotoTaken() throws Exception {
        CloudServer server = startCloud();
        Home home = home();
        loggedIn(server, "13900000311");
        // Registers the provider class under MediaStore.AUTHORITY, so media store queries made
        // during the flow reach it.
        Robolectric.setupContentProvider(AccountFromPageTest.MediaStoreOfThePhone.class, MediaStore.AUTHORITY);
        // Clears the shared permission-request flag, which an earlier screen in this JVM may have
        // left set.
        PermissionUtil.resetPermissionShowing();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        home.send("{\"action\":\"ACTIVITY_MODIFY_AVATAR\",\"type\":1}");
        ShadowActivity main = shadowOf(home.activity);
        ShadowActivity.IntentForResult camera = main.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syvovio.smarthome.fileprovider", photo.getAuthority());

        // The result data is null, just as with a camera writing to EXTRA_OUTPUT. The crop can
        // only get the picture through the Uri of the capture intent.
        main.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = main.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
    }
}
