/*
 * Shared set-up for the bind tests. cloud starts the server, syncs the clock, logs in user CID,
 * registers the fridge unbound and stores the home family in the app's cache preferences. recorder
 * and whats capture Handler messages and reduce them to their codes for sequence assertions.
 */
package com.pelmevia.controler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvalio.net.HttpNetWork;
import com.elvalio.net.NetTests;
import com.syvovio.superapp.utility.Constant;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/** The cloud and the home as the bind tests need them. */
class BindTests {
    /**
     * The logged-in user, and the family id that binds are expected to land in.
     */
    static final String CID = "10001";
    static final int FAMILY_ID = 1;

    /**
     * The cloud stand-in with user CID logged in and the fridge sn known and unbound; the home family is kept as the
     * app keeps it once it has loaded the family.
     */
    static CloudServer cloud(Context context, String sn) throws InterruptedException {
        CloudServer server = CloudServer.start();
        // The clock is synced before login because the bind calls are signed with it.
        NetTests.syncClock(server);
        HttpNetWork.getInstance().userInfo = NetTests.login(server.state.users.get(CID));
        server.state.addDevice(sn, "BCD-508", "十字门冰箱", "FRIDGE", "冰箱", "FRIDGE", "kl2");
        // commit writes the family synchronously, so it is already in the preferences when a
        // controller reads it right after this returns.
        context.getSharedPreferences(Constant.CACHE_SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.CACHE_FAMILY_INFO, "{\"familyId\":" + FAMILY_ID + ",\"familyName\":\"我的家\"}").commit();
        return server;
    }

    /** A Handler on the main looper that keeps a copy of every message. */
    static Handler recorder(List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy, because the looper recycles the original after
                // dispatch, which would clear its what and obj before the test reads them.
                messages.add(Message.obtain(msg));
            }
        };
    }

    /**
     * Keeps only the codes, in arrival order, for comparison with an expected list.
     */
    static List<Integer> whats(List<Message> messages) {
        List<Integer> whats = new ArrayList<>();
        for (Message m : messages) {
            whats.add(m.what);
        }
        return whats;
    }
}
