/*
 * Posts a system notification for a chat message received by the logged-in account, creating the
 * notification channel on Android 8 and later and opening MainActivity on a tap.
 */
package com.velvinex.hrtdoctor.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velvinex.hrtdoctor.MainActivity;
import com.velvinex.hrtdoctor.R;
import com.velvinex.hrtdoctor.model.ChatMsg;

public class NotificationUtils {
    /**
     * On Android 8 and later every notification posted here belongs to this channel.
     */
    private static final String CHANNEL_ID = "chat";

    /**
     * Notifies a received chat message (one per chat account, replaced by the next); what the
     * logged-in account sent is not notified. A tap opens the main screen.
     */
    public static void show_notification(Context context, ChatMsg chatMsg) {
        // Same sender test that MsgHelper uses when saving, so the messages stored as read are
        // exactly those never notified.
        if (TextUtils.equals(chatMsg.getFromAccount(), UserManager.getInstance().getAccount())) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance as the user set it,
            // so running this on every call changes nothing after the first.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_HIGH));
        }
        String title = chatMsg.getMsg().getFromNickname();
        String text = "收到一条新消息";
        // Only TEXT messages show their payload; other biz types, whose payload may be a picture
        // URL, keep the fixed default text.
        if ("TEXT".equals(chatMsg.getBizType()) && chatMsg.getMsg().getPayload() != null) {
            text = new String(chatMsg.getMsg().getPayload());
        }
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity instead of stacking a new
        // one, closing the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(text)
                .setWhen(chatMsg.getMsg().getTimestamp())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id comes from the sender account's hash, so a new message from the same account
        // replaces the previous notification; String.valueOf turns a null account into "null"
        // instead of throwing.
        manager.notify(String.valueOf(chatMsg.getFromAccount()).hashCode(), builder.build());
    }
}
