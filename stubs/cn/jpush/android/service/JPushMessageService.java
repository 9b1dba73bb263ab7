/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.service.JPushMessageService), which no
 * registry serves: the service whose callbacks an app overrides to receive push events. Only the
 * callbacks this app overrides; nothing calls them but a test.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;

public class JPushMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A custom message arrived. */
    public void onMessage(Context context, CustomMessage customMessage) {
    }

    /** An alias operation finished. */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
