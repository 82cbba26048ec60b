/* Stand-in for the GeTui push SDK (com.igexin.sdk): only the members this app calls. There is no GeTui server here:
   the alias the server would hold for this phone is kept (boundAlias), feedback calls go nowhere, and the client id
   is the one handed in through GTIntentService.deliverClientId. */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String mClientId;
    private String mAlias;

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
    public synchronized void bindAlias(Context context, String alias) {
        mAlias = alias;
    }

    public synchronized void unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(mAlias)) {
            mAlias = null;
        }
    }

    /** Hook: the alias the GeTui server holds for this phone, null while none is bound. */
    public synchronized String boundAlias() {
        return mAlias;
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
