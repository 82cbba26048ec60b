/*
 * Keeps an app-wide copy of the server's clock. init requests the server time through HttpNetWork,
 * stores the returned value, then advances it on a shared Timer, so getTimeLine needs no further
 * requests. All state is static and shared by every caller. A failed or unparsable reply schedules
 * another init one second later on the same Timer, so init keeps retrying until a good reply
 * arrives.
 */
package com.elvalio.net.utility;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SuppServiceTime {

    private static final String TAG = "SuppServiceTime";

    private static long time;
    private static final Timer timer = new Timer();
    /**
     * Blocks a second request while one is in flight; both the response and the error handler
     * clear it before retrying.
     */
    private static boolean isInit = false;
    private static TimerTask ticker;

    public static void init() {
        if (!isInit) {
            isInit = true;
        } else {
            return;
        }

        String URL = "https://superapp.example/security/saserver/time/getTime";
        String strPostData = "";

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Cleared first so that the retries below, which call init again, are not stopped
                // by the guard.
                isInit = false;
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getString("code").equals("1000")) {
                        time = json.getLong("data");
                        HmLogUtil.d(TAG, "获取服务器上的时间：" + time);
                        // Advance the local copy of the server time every 5 seconds; a re-sync replaces the old ticker
                        if (ticker != null) ticker.cancel();
                        ticker = new TimerTask() {
                            @Override
                            public void run() {
                                // Example: the server returns T; after 12 seconds two ticks have
                                // run and getTimeLine returns T + 10000.
                                time += 5000;
                            }
                        };
                        timer.schedule(ticker, 5000, 5000);
                    } else {
                        // Any code other than "1000" sends a new request at once, with no delay.
                        init();
                    }
                } catch (JSONException e) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            init();
                        }
                    }, 1000);
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isInit = false;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        init();
                    }
                }, 1000);
            }
        };

        HttpNetWork httpNetWork = HttpNetWork.getInstance();
        httpNetWork.requestData(URL, strPostData, responseListener, errorListener);
    }

    public static boolean isInit() {
        // Checks whether a time value has been stored, not the in-flight flag; a stored value of
        // zero reads as not ready.
        return time != 0;
    }

    public static long getTimeLine() {
        return time;
    }
}
