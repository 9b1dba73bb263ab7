/*
 * Turns JPush custom messages into local notifications. onMessage pulls the JSON object out of the
 * message text, maps its msgType to a label and passes that label to sendNotification. Type 2
 * posts nothing. Any parse failure posts a generic text instead. sendNotification attaches a
 * broadcast PendingIntent carrying isSpecific, creates the channel on Android 8.0+ and then posts
 * under notifyId.
 */
package com.pelvitec.cable202111.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageService;

import com.pelvitec.cable202111.R;

import org.json.JSONObject;

public class NewService extends JPushMessageService {

    /**
     * Nothing here changes this value, so every post uses id 1 and replaces the previous
     * notification instead of stacking.
     */
    private static int notifyId = 1;

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        try {
            // Unescapes \" to " and turns the doubled escape \\n into the single JSON escape \n.
            // For example, the text {\"msgType\":1} becomes {"msgType":1}.
            String msg = customMessage.message.replace("\\\"", "\"").replace("\\\\n", "\\n");
            // Only the span from the first { to the last } is parsed. If either brace is missing,
            // substring throws or JSONObject gets an empty string, and the catch posts the generic
            // text.
            int msgStart = msg.indexOf("{");
            int msgEnd = msg.lastIndexOf("}");
            msg = msg.substring(msgStart, msgEnd + 1);
            JSONObject js = new JSONObject(msg);
            String state = null;

            if (js.has("state"))
                state = js.getString("state");

            // msgType, time and content are required here and below: if any of them is missing,
            // the get call throws and the catch takes over.
            int msgType = js.getInt("msgType");
            // Because this returns early, case 2 of the switch is never reached.
            if (msgType == 2) return;// 积分消息
            String timestamp = js.getString("time");
            if (timestamp.length() > 10)
                timestamp = timestamp.substring(0, 10);
            String content = js.getString("content");
            // An msgType outside 1–6 leaves the label empty, so the notification shows an empty
            // text or only the state suffix.
            String str = "";
            switch (msgType) {
                case 1:
                    str = "身份变更";
                    break;
                case 2:
                    str = "积分变更";
                    break;
                case 3:
                    str = "身份申请";
                    break;
                case 4:
                    str = "公告消息";
                    break;
                case 5:
                    str = "已拒绝";
                    break;
                case 6:
                    str = "取消特定会员";
                    break;
            }
            if (state != null)
                str = str.concat("(").concat(state).concat(")");
            // isSpecific is true only for type 3; it travels in the tap broadcast's extra.
            sendNotification(context, "星辰二维码通知", str, msgType == 3);
        } catch (Exception e) {
            e.printStackTrace();
            sendNotification(context, "星辰二维码通知", "你有一条新的消息", false);
        }
    }

    public static void sendNotification(Context context, String title, String content, Boolean isSpecific) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap sends a broadcast with this action and the isSpecific extra rather than opening an
        // activity.
        Intent intent = new Intent("GepaiNotifyOnclick");
        intent.putExtra("isSpecific", isSpecific);
        PendingIntent pendingIntent;
        // From API 31 a mutability flag is required or getBroadcast throws. On every version
        // FLAG_UPDATE_CURRENT lets the shared PendingIntent take the latest extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id must match the channel created below. DEFAULT_ALL supplies sound,
        // vibration and lights on versions before 8.0, and auto-cancel dismisses the notification
        // on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id").setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.logo).setContentIntent(pendingIntent).setDefaults(NotificationCompat.DEFAULT_ALL).setAutoCancel(true);
        Notification notification = builder.build();

        // 兼容 Android 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "星辰通知", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.setSound(ringUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Creating a channel whose id already exists does not change its importance or sound.
            // The channel must exist before notify, or the notification is not shown on 8.0+.
            manager.createNotificationChannel(channel);
        }
        manager.notify(notifyId, notification);
    }

}
