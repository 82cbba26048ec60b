/*
 * Checks that WebInvokeNativeUtils.invoke runs the functions of an INVOKE_SDK_FUNCTION message
 * against a Lamp object, one by one and in list order. Each message is parsed from page JSON by
 * fromPage. Each ParameterList value string is converted to the type its entry names, and each
 * result is stored on that function's entry in the returned message. A name the object lacks makes
 * invoke return null, and it stops the list, so no later entry runs.
 */
package com.syvovio.superapp.uimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device page's INVOKE_SDK_FUNCTION: each function is called by name on the device SDK object, its return kept. */
@RunWith(RobolectricTestRunner.class)
public class WebInvokeNativeUtilsTest {

    /** A device SDK object as a control page calls it. */
    public static class Lamp {
        /**
         * Public fields, so the tests read them directly after the calls. The start values 0 and
         * "" let the second test prove that nothing ran.
         */
        public Integer brightness = 0;
        public String mode = "";

        public Boolean setBrightness(Integer value) {
            brightness = value;
            return true;
        }

        public String setMode(String m, Float speed) {
            mode = m + "@" + speed;
            return mode;
        }

        public Integer getBrightness() {
            return brightness;
        }
    }

    private static WebInvokeNative fromPage(String json) {
        return JsonUtil.fromJson(json, WebInvokeNative.class);
    }

    @Test
    public void pageFunctionsAreCalledWithTheirTypedParameters() {
        Lamp lamp = new Lamp();
        WebInvokeNative win = fromPage("{\"action\":\"INVOKE_SDK_FUNCTION\",\"functions\":["
                + "{\"name\":\"setBrightness\",\"ParameterList\":[{\"value\":\"80\",\"type\":\"INT\"}]},"
                + "{\"name\":\"setMode\",\"ParameterList\":[{\"value\":\"sleep\",\"type\":\"STRING\"},{\"value\":\"1.5\",\"type\":\"FLOAT\"}]},"
                + "{\"name\":\"getBrightness\"}]}");

        WebInvokeNative done = WebInvokeNativeUtils.invoke(win, lamp);

        assertEquals(Integer.valueOf(80), lamp.brightness);
        assertEquals("sleep@1.5", lamp.mode);
        // Returns sit at the index of their entry in functions. Entry 0 is setBrightness, which
        // returns Boolean true.
        assertEquals(true, done.getFunctions().get(0).getReturnValue());
        assertEquals("sleep@1.5", done.getFunctions().get(1).getReturnValue());
        // The int 80 is boxed to an Integer and compared by equals. This passes only because
        // getBrightness ran after setBrightness stored 80, which proves the list-order run.
        assertEquals(80, done.getFunctions().get(2).getReturnValue());
    }

    @Test
    public void aFunctionTheSdkLacksStopsTheCall() {
        Lamp lamp = new Lamp();
        WebInvokeNative win = fromPage("{\"action\":\"INVOKE_SDK_FUNCTION\",\"functions\":["
                + "{\"name\":\"setColor\",\"ParameterList\":[{\"value\":\"red\",\"type\":\"STRING\"}]},"
                + "{\"name\":\"setBrightness\",\"ParameterList\":[{\"value\":\"80\",\"type\":\"INT\"}]}]}");

        // setColor comes first in the list and Lamp has no such method. The call fails there,
        // before setBrightness, so brightness keeps its start value 0.
        assertNull(WebInvokeNativeUtils.invoke(win, lamp));
        assertEquals("later functions do not run", Integer.valueOf(0), lamp.brightness);
    }
}
