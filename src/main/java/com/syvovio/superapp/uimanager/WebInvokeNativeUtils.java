/*
 * Calls methods of a device SDK object by reflection, driven by Function descriptors that name a
 * method and carry typed string parameters. init builds a factory class through sdkLoader, calls
 * its getFridgeControl with 111 and keeps the result as deviceSDK; the instance invoke then runs a
 * WebInvokeNative's functions against that object. The static boolean invoke converts each
 * parameter from its string value, finds a public method whose parameter types exactly match the
 * classes of the converted values, calls it and stores the return value in the Function. A status
 * field with a change listener is kept alongside and changes only through setStatus.
 */
package com.syvovio.superapp.uimanager;

import android.content.Context;

import com.syvovio.superapp.uimanager.ippsdkmanager.SDKLoader;
import com.syvovio.superapp.uimanager.protocol.Function;
import com.syvovio.superapp.uimanager.protocol.Parameter;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;
import com.hm.logutil.HmLogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class WebInvokeNativeUtils {
    private static final String TAG = "WebInvokeNativeUtils";
    /**
     * Supplies classes by name for init; it must be non-null before init runs, since init calls it
     * directly.
     */
    SDKLoader sdkLoader;
    /**
     * Target object for the instance invoke; it is null until init stores a value, and while it is
     * null that method returns null.
     */
    Object deviceSDK;
    /**
     * Notified by setStatus with each new status.
     */
    OnStatusChangeLisener statusLisener;

    public WebInvokeNativeUtils() {
    }

    private STATUS status = STATUS.INIT;
    public STATUS getStatus() {
        return status;
    }

    /**
     * Stores the status before notifying, so a listener that reads getStatus sees the new value.
     */
    private void setStatus(STATUS status) {
        this.status = status;
        if (statusLisener != null) {
            statusLisener.onStatusCHange(status);
        }
    }

    static final int INVOK_TIME = 50;

    /**
     * The factory is built with the given Context. getFridgeControl is then called with one INT
     * parameter whose string "111" is parsed to Integer 111, so the factory must expose a public
     * getFridgeControl(Integer).
     */
    public void init(final Context context) {
        try{
            Class c = sdkLoader.getClass("com.pelmevia.fridge.DeviceFactory");
            Constructor constructor = c.getConstructor(Context.class);
            Object obj = constructor.newInstance(context);
            Parameter parameter = new Parameter();
            parameter.setValue(String.valueOf(111));
            parameter.setType(Parameter.Type.INT);
            Function function = new Function("getFridgeControl", parameter);
            // A failure inside this call is caught by invoke and only yields false, which is not
            // checked here; deviceSDK then takes whatever return value the Function holds.
            WebInvokeNativeUtils.invoke(obj, function);
            deviceSDK = function.getReturnValue();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs every function of win against deviceSDK, or returns null when init has not stored an
     * SDK object.
     */
    public WebInvokeNative invoke(WebInvokeNative win) {
        if (deviceSDK !=null) {
            return invoke(win, deviceSDK);
        }else {
            return null;
        }
    }

    /**
     * Functions run in list order and each stores its own return value. The first failure is
     * logged and makes the result null, but methods already called stay called. An empty list
     * returns win unchanged; otherwise win itself comes back holding the return values.
     */
    public static WebInvokeNative invoke(WebInvokeNative win,Object obj) {
        for (Function function : win.getFunctions()) {
            if (invoke(obj, function)){
                continue;
            }else {
                win = null;
                HmLogUtil.d(TAG,"invoke false ", "function:" + function.toString());
                break;
            }
        }
        return win;
    }

    /**
     * Returns false when any exception is thrown and logs it. That covers a bad number string, no
     * matching method, an access failure, or an exception from the called method wrapped in
     * InvocationTargetException. Returns true otherwise.
     */
    static boolean invoke(Object object, Function function) {
        try {
            // Converted arguments in declaration order; their runtime classes also serve as the
            // parameter types passed to getMethod.
            ArrayList<Object> paramList = new ArrayList<Object>();
            if (function.getParameterList() != null) {
                for (Parameter parameter : function.getParameterList()) {
                    Object obj = null;
                    // Example: "12" with INT gives Integer 12, "1.5" with FLOAT gives Float 1.5,
                    // and "abc" with INT throws NumberFormatException, which the outer catch turns
                    // into false. A type not handled here leaves null in the list, which makes the
                    // getClass lookup below throw and also gives false.
                    switch (parameter.getType()) {
                        case INT:
                            obj = Integer.parseInt(parameter.getValue());
                            break;
                        case STRING:
                            obj = parameter.getValue();
                            break;
                        case FLOAT:
                            obj = Float.valueOf(parameter.getValue());
                            break;
                    }
                    paramList.add(obj);
                }
            }
            int invokeSize = paramList.size();
            HmLogUtil.d(TAG, "invoke paramList size:" + invokeSize);
            // getMethod matches exact parameter types, so a target declared with primitive int or
            // float, or with a supertype such as Object, is not found and the call yields false.
            // The target must also be public. Only 0 to 12 arguments are handled: with 13 or more
            // no case matches, nothing is called, no return value is set and true is still
            // returned.
            switch (invokeSize) {
                case 0:
                    // getMethod also finds public methods inherited from superclasses and
                    // interfaces of the object's runtime class.
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName()).invoke(object));
                    break;
                case 1:
                    // Example: a single Integer argument looks up name(Integer.class) and passes
                    // that Integer value.
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass()).invoke(object, paramList.get(0)));
                    break;
                case 2:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass())
                            .invoke(object, paramList.get(0), paramList.get(1)));
                    break;
                case 3:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass()).invoke(object, paramList.get(0), paramList.get(1), paramList.get(2)));
                    break;
                case 4:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass()).invoke(object, paramList.get(0), paramList.get(1), paramList.get(2), paramList.get(3)));
                    break;
                case 5:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass()).invoke(object, paramList.get(0), paramList.get(1),
                            paramList.get(2), paramList.get(3), paramList.get(4)));
                    break;
                case 6:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass()).invoke(object,
                            paramList.get(0), paramList.get(1), paramList.get(2), paramList.get(3), paramList.get(4), paramList.get(5)));
                    break;
                case 7:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass(),
                            paramList.get(6).getClass()).invoke(object, paramList.get(0), paramList.get(1), paramList.get(2), paramList.get(3), paramList.get(4),
                            paramList.get(5), paramList.get(6)));
                    break;
                case 8:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass(),
                            paramList.get(6).getClass(), paramList.get(7).getClass()).invoke(object, paramList.get(0), paramList.get(1), paramList.get(2),
                            paramList.get(3), paramList.get(4), paramList.get(5), paramList.get(6), paramList.get(7)));
                    break;
                case 9:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass(),
                            paramList.get(6).getClass(), paramList.get(7).getClass(), paramList.get(8).getClass()).invoke(object, paramList.get(0),
                            paramList.get(1), paramList.get(2), paramList.get(3), paramList.get(4), paramList.get(5), paramList.get(6), paramList.get(7),
                            paramList.get(8)));
                    break;
                case 10:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass(),
                            paramList.get(6).getClass(), paramList.get(7).getClass(), paramList.get(8).getClass(), paramList.get(9).getClass()).invoke(object,
                            paramList.get(0), paramList.get(1), paramList.get(2), paramList.get(3), paramList.get(4), paramList.get(5), paramList.get(6),
                            paramList.get(7), paramList.get(8), paramList.get(9)));
                    break;
                case 11:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass(),
                            paramList.get(6).getClass(), paramList.get(7).getClass(), paramList.get(8).getClass(), paramList.get(9).getClass(),
                            paramList.get(10).getClass()).invoke(object, paramList.get(0), paramList.get(1), paramList.get(2), paramList.get(3), paramList.get(4),
                            paramList.get(5), paramList.get(6), paramList.get(7), paramList.get(8), paramList.get(9), paramList.get(10)));
                    break;
                case 12:
                    function.setReturnValue(object.getClass().getMethod(function.getFunciotnName(), paramList.get(0).getClass(), paramList.get(1).getClass(),
                            paramList.get(2).getClass(), paramList.get(3).getClass(), paramList.get(4).getClass(), paramList.get(5).getClass(),
                            paramList.get(6).getClass(), paramList.get(7).getClass(), paramList.get(8).getClass(), paramList.get(9).getClass(),
                            paramList.get(10).getClass(), paramList.get(11).getClass()).invoke(object, paramList.get(0), paramList.get(1), paramList.get(2),
                            paramList.get(3), paramList.get(4), paramList.get(5), paramList.get(6), paramList.get(7), paramList.get(8), paramList.get(9),
                            paramList.get(10), paramList.get(11)));
                    break;
            }
            HmLogUtil.d(TAG, "invoke success:", function.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            HmLogUtil.e(TAG, ex, "INVOKE_SDK_FUNCTION 出错", function.toString());
            return false;
        }
        return true;
    }

    /**
     * Values of the status field, which starts at INIT.
     */
    public enum STATUS {
        INIT, ERROR, OK;
    }

    //状态改变回调
    public interface OnStatusChangeLisener {

        /**
         * Called synchronously on whichever thread calls setStatus.
         */
        void onStatusCHange(STATUS status);

    }
}
