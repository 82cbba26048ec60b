/* Stand-in for APMPlus (com.bytedance.apm.insight): a remote monitoring service, so init does nothing. */
package com.bytedance.apm.insight;

import android.content.Context;

public final class ApmInsight {

    private static final ApmInsight INSTANCE = new ApmInsight();

    private ApmInsight() {
    }

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
