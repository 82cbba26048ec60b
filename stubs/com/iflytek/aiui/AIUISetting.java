/* Stand-in for the iFlytek AIUI SDK (com.iflytek.aiui): global settings of the speech cloud; with no
   cloud they have nothing to act on. */
package com.iflytek.aiui;

public final class AIUISetting {

    public enum LogLevel { debug }

    private AIUISetting() {
    }

    public static void setNetLogLevel(LogLevel level) {
    }

    public static void setSystemInfo(String key, String value) {
    }
}
