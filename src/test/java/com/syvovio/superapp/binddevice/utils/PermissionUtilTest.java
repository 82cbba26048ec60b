/*
 * Runs PermissionUtil.requestPermission against a live DeviceNotFoundActivity under Robolectric
 * and checks three things the shadow activity records: which permission was asked for, the
 * explaining note in the tv_desc view while the request is open, and the (granted, never) pair
 * given to the callback. Each callback writes its answer as a string into one list, so a single
 * comparison checks both the order and the number of answers. The note() helper returns null when
 * no tv_desc view is found, which is how the tests check that the note has gone.
 */
package com.syvovio.superapp.binddevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    /** Asking for the camera: the system asks the user, a note says why, and the grant is reported. */
    @Test
    public void askingShowsWhyAndReportsGrant() {
        DeviceNotFoundActivity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        List<String> results = new ArrayList<>();

        PermissionUtil.requestPermission(page, Manifest.permission.CAMERA, (granted, never) -> results.add(granted + "," + never));
        // Runs queued main-thread work for 800 ms so the request reaches the shadow and the note
        // is on screen before either is read.
        BindDeviceTests.pass(800);

        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(PermissionUtil.PermissionDesc.CAMERA.getUseDesc(), note());
        // A second request made while the camera request is still open; the final list holds only
        // "true,false", so this callback is never answered during the test.
        PermissionUtil.requestPermission(page, Manifest.permission.RECORD_AUDIO, (granted, never) -> results.add("second"));

        shadowOf(page).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests itself, so the result is fed back by
        // hand using the request code and permissions the shadow recorded.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestSupport.pass(50);

        assertEquals("[true,false]", results.toString());
        assertNull(note());
    }

    /** "Don't ask again" is reported as such and offers the app's settings; an already granted permission answers at once. */
    @Test
    public void neverAskAgainOffersSettings() {
        DeviceNotFoundActivity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        List<String> results = new ArrayList<>();

        // The overload with the extra true argument: a denial is then reported with never set to
        // true, and a view titled with PermissionDesc.CALL's title is shown.
        PermissionUtil.requestPermission(page, Manifest.permission.CALL_PHONE, true, (granted, never) -> results.add(granted + "," + never));
        AppTestSupport.pass(50);
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.pass(50);

        assertEquals("[false,true]", results.toString());
        assertTrue(AppTestSupport.find(TextView.class, t -> PermissionUtil.PermissionDesc.CALL.getTitle()
                .equals(t.getText().toString())) != null);

        // The permission is granted before asking, so the callback runs at once: results.get(1) is
        // read with no pass() in between.
        shadowOf(page).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionUtil.requestPermission(page, Manifest.permission.RECORD_AUDIO, (granted, never) -> results.add(granted + "," + never));
        assertEquals("true,false", results.get(1));
        // The code "LOCATION" resolves to LOCATION2, not to a constant of the same name.
        assertEquals(PermissionUtil.PermissionDesc.LOCATION2, PermissionUtil.PermissionDesc.getByCode("LOCATION"));
    }

    /** The permission note on screen, null when none is. */
    static String note() {
        TextView desc = AppTestSupport.find(TextView.class, t -> t.getId() == R.id.tv_desc);
        return desc == null ? null : desc.getText().toString();
    }
}
