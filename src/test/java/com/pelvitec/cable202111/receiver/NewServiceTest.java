/*
 * Checks how NewService turns a push message into a notification. push builds the service, clears
 * earlier notifications and hands the service one message. The label in the notification's text
 * follows msgType. A tap on the notification sends a broadcast, and its isSpecific extra comes
 * from the message.
 */
package com.pelvitec.cable202111.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.CustomMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class NewServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records posted notifications, which push reads back.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void noticeMessagePostsANotification() {
        Notification n = push("{\"msgType\":4,\"time\":\"2024-06-01 09:00:00\",\"content\":\"积分兑换规则已更新\"}");
        assertEquals("星辰二维码通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("公告消息", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_id", n.getChannelId());
        // A tap sends a broadcast rather than starting a screen.
        assertTrue(n.contentIntent != null && shadowOf(n.contentIntent).isBroadcastIntent());
        assertEquals("GepaiNotifyOnclick", shadowOf(n.contentIntent).getSavedIntent().getAction());
        // the tap carries the latest message's flag: only msgType 3 is specific
        assertTrue(tapFlag(push("{\"msgType\":3,\"time\":\"t\",\"content\":\"c\"}")));
        assertFalse(tapFlag(push("{\"msgType\":1,\"time\":\"t\",\"content\":\"c\"}")));
    }

    private static boolean tapFlag(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("isSpecific", false);
    }

    @Test
    public void labelsFollowTheTypeAndABadPayloadGivesTheGenericNotice() {
        // Type 3 adds its state in brackets. A JSON object wrapped in a JSON string is unwrapped.
        // A message without content, or one that is not JSON, falls back to the generic text.
        String[][] cases = {{"{\"msgType\":1,\"time\":\"t\",\"content\":\"c\"}", "身份变更"},
                {"{\"msgType\":3,\"time\":\"t\",\"content\":\"c\",\"state\":\"1\"}", "身份申请(1)"},
                {"\"{\\\"msgType\\\":5,\\\"time\\\":\\\"t\\\",\\\"content\\\":\\\"c\\\"}\"", "已拒绝"},
                {"{\"msgType\":6,\"time\":\"t\",\"content\":\"c\"}", "取消特定会员"},
                {"{\"msgType\":4,\"time\":\"t\"}", "你有一条新的消息"},
                {"not json", "你有一条新的消息"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], push(c[0]).extras.getString(Notification.EXTRA_TEXT));
        }
        // Type 2 posts no notification at all.
        assertNull(push("{\"msgType\":2,\"time\":\"t\",\"content\":\"c\"}"));
    }

    private Notification push(String message) {
        // Cleared first, so get(0) below is this message's notification.
        manager.cancelAll();
        CustomMessage m = new CustomMessage();
        m.message = message;
        // onMessage is called directly on a newly created service, with the application context.
        Robolectric.buildService(NewService.class).create().get().onMessage(app, m);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }
}
