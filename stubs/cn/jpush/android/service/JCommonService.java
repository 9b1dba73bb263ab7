/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.service.JCommonService), which no
 * registry serves: JPush's common service, a plain Service here.
 */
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
