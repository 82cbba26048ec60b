/*
 * Runs one pairing session through the InNetStatUtil singleton: start time, page steps, router
 * Wi-Fi and errors. setBindErrAndSaveLog ends the session and sends one report to the server
 * without blocking, then clears the session state. The test awaits the new report, checks its
 * steps, Wi-Fi and errors, and then reads the reset fields directly.
 */
package com.syvovio.superapp.utility;

import static com.syvovio.superapp.devcontrol.DevControlTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The provisioning statistics the bind pages keep: one report to the gateway when a session ends. */
@RunWith(RobolectricTestRunner.class)
public class InNetStatUtilTest {

    @Test
    public void sessionIsReportedWithItsStepsWifiAndErrorsThenForgotten() throws Exception {
        CloudServer server = cloud();
        // The server's report list may already hold reports from earlier tests, so the new report
        // is the one at index before.
        int before = server.state.inNetReports.size();
        InNetStatUtil stat = InNetStatUtil.get();

        // what the pages of one pairing do, from the guide to a failed binding
        stat.setStartTime();
        stat.setStepRouterInfo("Autodiscover");
        stat.setWifiRouterInfo("HomeWifi", "home1234", "02:00:00:00:00:01");
        stat.setStepRouterInfo("FindDevice");
        stat.setStepRouterInfo("Innetwork");
        stat.setErrorInfo("Innetwork", "1");
        // The same step and code are reported twice. Three error calls are made in all, yet
        // errorData holds two entries, because the repeat is not kept twice.
        stat.setErrorInfo("Innetwork", "1");
        stat.setBindErrAndSaveLog("BindDevice", "12");

        await(() -> server.state.inNetReports.size() == before + 1);
        JSONObject report = new JSONObject(server.state.inNetReports.get(before));
        assertEquals("10003", report.getString("code"));
        assertEquals("HomeWifi", report.getString("ssid"));
        // The Wi-Fi info given to setWifiRouterInfo appears in the report only as ssid; no netId
        // key is sent.
        assertFalse(report.has("netId"));
        JSONArray steps = report.getJSONArray("routerInfo");
        // Three steps are reported. The first is named "App_P_" plus its step name, and the second
        // has state 1.
        assertEquals(3, steps.length());
        assertEquals("App_P_Autodiscover", steps.getJSONObject(0).getString("pageCode"));
        assertEquals(1, steps.getJSONObject(1).getInt("state"));
        // Every step, including the last one still open, carries an endTime other than "0" by the
        // time the session is reported.
        for (int i = 0; i < steps.length(); i++) {
            assertTrue(!"0".equals(steps.getJSONObject(i).getString("endTime")));
        }
        JSONArray errors = report.getJSONArray("errorData");
        assertEquals(2, errors.length());
        // The one-character code "1" is reported as "App_E2_Innetwork_1", built from the step name
        // and the code.
        assertTrue(errors.toString().contains("App_E2_Innetwork_1"));
        // a code of two characters or more is kept as it is
        assertTrue(errors.toString().contains("\"12\""));

        // After the report, the start time is 0 and the ssid is empty, so the next session starts
        // with no leftovers.
        assertEquals(0, stat.mStartTime);
        assertEquals("", stat.mWifiInfo.getSsid());
    }
}
