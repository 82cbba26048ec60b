/* Stand-in for JPush (cn.jpush.android): the common service the app subclasses; it does no work without the JPush server. */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
