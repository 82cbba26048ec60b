/* Stand-in for the GeTui push SDK (com.igexin.sdk): only the members this app calls. There is no GeTui server here:
   alias and feedback calls go nowhere, and the client id is the one handed in through GTIntentService.deliverClientId. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String mClientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context) {
    }

    /** The real SDK connects to the GeTui server here. */
    public void initialize(Context context) {
    }

    public void checkManifest(Context context) throws GetuiPushException {
    }

    /** Launcher badges are drawn by vendor push channels, which are absent here. */
    public void setBadgeNum(Context context, int badgeNum) {
    }

    /** The alias lives on the GeTui server; a result can be handed in through GTIntentService.deliverCommandResult. */
    public void bindAlias(Context context, String alias) {
    }

    public void unBindAlias(Context context, String alias, boolean isSelf) {
    }

    /** null until a client id has been delivered. */
    public String getClientid(Context context) {
        return mClientId;
    }

    public void sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
    }

    void setClientId(String clientId) {
        mClientId = clientId;
    }
}
