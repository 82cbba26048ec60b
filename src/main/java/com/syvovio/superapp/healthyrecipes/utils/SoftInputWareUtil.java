/*
 * Hides the soft keyboard from a view's window, but only when InputMethodManager.isActive()
 * reports that an input method is active.
 */
package com.syvovio.superapp.healthyrecipes.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputWareUtil {

    public static  boolean isSoftInputWareOpen(Context context){
        return ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
    }

    public static void hiddenSoftInputWare(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if(isSoftInputWareOpen(context)){
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
