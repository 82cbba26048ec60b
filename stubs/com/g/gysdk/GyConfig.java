/* Stand-in for the GeTui one-key login SDK (com.g.gysdk): init configuration built as GyConfig.with(ctx).callBack(cb).build(). */
package com.g.gysdk;

import android.content.Context;

public class GyConfig {
    final GyCallBack callBack;

    private GyConfig(GyCallBack callBack) {
        this.callBack = callBack;
    }

    /** The context is only needed by the real SDK. */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private GyCallBack callBack;

        public Builder callBack(GyCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public GyConfig build() {
            return new GyConfig(callBack);
        }
    }
}
