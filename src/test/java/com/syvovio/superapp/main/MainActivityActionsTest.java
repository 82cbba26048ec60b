package com.syvovio.superapp.main;

import static com.syvovio.superapp.main.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.view.UpdateTipsDialog;
import com.syvovio.superapp.utility.AppInfo;
import com.syvovio.superapp.utility.CommDataUtil;
import com.syvovio.superapp.utility.Constant;
import com.syvovio.superapp.utility.cache.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The home page's actions that only the home screen (MainActivity) carries out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {

    private CloudServer server;

    /** The home screen of a user who agreed to the privacy policy and saw the guide. */
    private MainActivity home() throws Exception {
        server = cloud();
        SharedPref.getInstance().putBoolean("AgreePolicy", true);
        SharedPref.getInstance().putInt(Constant.VERSION_CODE, AppInfo.getVersionCode());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void noRelease() {
        if (server != null) {
            server.state.appRelease = null;
        }
    }

    @Test
    public void updateCheckFromSettingsOffersANewerReleaseElseSaysItIsTheLatest() throws Exception {
        MainActivity home = home();
        send(home, "{\"action\":\"GET_UPDATE_INFO\"}");
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.main_update_latest).equals(toast()));

        CloudState.AppRelease release = new CloudState.AppRelease();
        release.versionCode = AppInfo.getVersionCode() + 1;
        release.versionName = "9.9.9";
        release.upgradeType = "1";
        release.content = "新增设备分享";
        release.url = "https://static.example/app/SmartHome_9.apk";
        server.state.appRelease = release;
        send(home, "{\"action\":\"GET_UPDATE_INFO\"}");
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateTipsDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("版本：V9.9.9", ((android.widget.TextView) update.findViewById(R.id.tv_update_version)).getText().toString());
    }

    @Test
    public void familyInfoOfThePageIsKeptForTheApp() throws Exception {
        MainActivity home = home();
        send(home, "{\"action\":\"SAVE_FAMILY_INFO\",\"familyInfo\":{\"familyId\":\"12\",\"familyName\":\"我的家\",\"isMaster\":true}}");
        assertTrue(home.isMaster);
        assertTrue(home.isOpenHomeScan);
        assertTrue(SharedPref.getInstance().getBoolean("IS_MASTER_IN_FAMILY"));
        assertEquals(12, CommDataUtil.getIns().getFamilyId());

        send(home, "{\"action\":\"SET_AI_MANAGER_VISIBLE\",\"data\":true}");
        assertTrue(home.mIsH5AiManagerShow);
    }
}
