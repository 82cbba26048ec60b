package com.elvalio.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvalio.net.bean.RequestWrapper;
import com.elvalio.net.bean.ResponseWrapper;
import com.elvalio.net.bean.UserSecretInfo;
import com.elvalio.net.utility.SuppServiceTime;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** Waiting for replies (delivered on the main looper) and common steps of the net tests. */
public class NetTests {

    /** Idles the main looper until done or 10 s have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Brings the app's server clock to the stand-in's clock. */
    public static void syncClock(CloudServer server) throws InterruptedException {
        if (Math.abs(SuppServiceTime.getTimeLine() - server.state.now()) > 60000) {
            SuppServiceTime.init();
            await(() -> Math.abs(SuppServiceTime.getTimeLine() - server.state.now()) < 60000);
        }
    }

    /** Sends one request through HttpNetWork and waits for its result; onErrorResponse gives code "error". */
    public static ResponseWrapper call(RequestWrapper wrapper) throws InterruptedException {
        ResponseWrapper[] result = new ResponseWrapper[1];
        HttpNetWork.getInstance().requestData(wrapper, new RequestListener() {
            @Override
            public void onResponse(ResponseWrapper responseModel) {
                result[0] = responseModel;
            }

            @Override
            public void onErrorResponse() {
                result[0] = new ResponseWrapper(wrapper.getRequestType());
                result[0].setCode("error");
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /** The secrets the user centre gave this user at login, as the app keeps them. */
    public static UserSecretInfo login(CloudState.User user) {
        UserSecretInfo info = new UserSecretInfo();
        info.setCid(user.cid);
        info.setToken(user.token);
        info.setSecat(user.secat);
        info.setSecrt(user.secrt);
        info.setSeExpireTime(user.seExpireTime);
        return info;
    }
}
