/*
 * Loads classes at runtime from a dex or jar file through a DexClassLoader whose parent is this
 * class's own loader. newInstance returns null when the file does not exist, so callers must check
 * the result before calling getClass.
 */
package com.syvovio.superapp.uimanager.ippsdkmanager;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;

public class SDKLoader {

    private final ClassLoader loader;

    private SDKLoader(Context context, String sdkJarPath) {
        context.getFilesDir().getAbsoluteFile();
        loader = new DexClassLoader(sdkJarPath,
                context.getCacheDir().getAbsolutePath(), null, getClass().getClassLoader());
    }

    public static SDKLoader newInstance(Context context, String sdkJarPath) {
        SDKLoader sdkLoader = null;
        if (new File(sdkJarPath).exists()) {
            sdkLoader = new SDKLoader(context, sdkJarPath);
        }
        return sdkLoader;
    }

    public Class<?> getClass(String className) throws ClassNotFoundException {
        Class<?> aClass = loader.loadClass(className);
        return aClass;
    }


}
