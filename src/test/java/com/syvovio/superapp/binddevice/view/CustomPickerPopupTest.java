/*
 * Sends WebNativeUtility.commAction the ACTIVITY_SHOW_NATIVEPICKER request a web page would send,
 * and records every answer through a CallbackContext whose sendPluginResult is overridden. Each
 * entry in "columns" becomes one CustomPicker inside ll_picker_container, pickerTitle and btnStr
 * fill the title and confirm views, and confirming answers with the selected index of each column
 * as a JSON array.
 */
package com.syvovio.superapp.binddevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.AppTestSupport;
import com.syvovio.superapp.binddevice.activity.thirdbind.DeviceNotFoundActivity;
import com.syvovio.superapp.uimanager.WebNativeUtility;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.syvovio.superapp.widget.CustomPicker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomPickerPopupTest {

    /** A page asks for a native picker; it opens on the page's values, and the chosen indexes go back to the page. */
    @Test
    public void pickerAnswersThePageWithChosenIndexes() throws Exception {
        Activity page = Robolectric.buildActivity(DeviceNotFoundActivity.class).setup().get();
        List<PluginResult> answers = new ArrayList<>();
        // Results are recorded here, never passing through the null second argument, because
        // sendPluginResult is overridden.
        CallbackContext reply = new CallbackContext("picker", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                answers.add(pluginResult);
            }
        };
        // currentValue holds indexes, not values: 2 selects "2" in the first column and 0 selects
        // "00" in the second.
        JSONObject ask = new JSONObject().put("action", "ACTIVITY_SHOW_NATIVEPICKER").put("pickerTitle", "定时关机")
                .put("pickerDesc", "到点自动关机").put("btnStr", "完成")
                .put("columns", new JSONArray().put(new JSONArray().put("0").put("1").put("2")).put(new JSONArray().put("00").put("30")))
                .put("units", new JSONArray().put("时").put("分")).put("currentValue", new JSONArray().put(2).put(0));

        WebNativeUtility.commAction(WebInvokeNative.ACTION.ACTIVITY_SHOW_NATIVEPICKER, ask, reply, page);

        AppTestSupport.pass(50);
        // pass() ran first so the dialog is already showing when the latest dialog is read.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("定时关机", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("完成", ((TextView) picker.findViewById(R.id.tv_confirm)).getText().toString());
        LinearLayout wheels = picker.findViewById(R.id.ll_picker_container);
        assertEquals(2, wheels.getChildCount());
        ((CustomPicker) wheels.getChildAt(1)).setSelectedItemPosition(1);

        // By now the second wheel has moved from index 0 to index 1 while the first is still at
        // its starting index 2, so confirming should answer [2,1].
        picker.findViewById(R.id.tv_confirm).performClick();
        // pass(400) gives the dismissal and the answer time to run.
        AppTestSupport.pass(400);

        assertFalse(picker.isShowing());
        // The answer is the array of indexes as text, not the strings that were chosen.
        assertEquals("[2,1]", answers.get(0).getMessage());
    }
}
