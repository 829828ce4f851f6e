/*
 * Receives Firebase Cloud Messaging callbacks for the app. Refreshed registration tokens are saved
 * to StringCache. Incoming messages that carry a notification payload become a high-priority
 * system notification. That notification opens an activity found by the action of the package name
 * plus EventDetailActivity, with the message's data map copied into intent extras and a fixed
 * marker extra added, so the opened screen can read both the payload and where it came from. The
 * delete, sent and send-error callbacks only call the base class.
 */
package com.fenlenia.lsplat.third.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.common.apptools.log.KLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlenia.lsplat.third.R;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.util.Map;

public class MyFCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMMessagingService";
    @Override
    public void onCreate() {
        super.onCreate();
        KLog.getInstance().d("消息服务已开启").tag(TAG).print();
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this when a new registration token is issued; it is passed straight on to
        // local storage.
        super.onNewToken(token);
        KLog.getInstance().d("Google token Refreshed token: %s", token).tag(TAG).print();
        sendRegistrationToServer(token);
    }

    /**
     * Key under which the latest token is kept in StringCache; mToken holds the same value only
     * for the life of this service instance.
     */
    private static final String SAVE_FCM_TOKEN = "fcm_token_save_key";
    private String mToken;

    /**
     * Each call overwrites any earlier stored token under the same key.
     */
    private void sendRegistrationToServer(String token) {
        mToken = token;
        StringCache.getInstance().addCache(SAVE_FCM_TOKEN, token);
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        KLog.getInstance().d("Google onMessageReceived remoteMessage : %s", remoteMessage.getData()).pIntent(remoteMessage.toIntent()).tag(TAG).print();
        // getNotification() is null for data-only messages, so no notification is shown for them.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        KLog.getInstance().d("body Google onMessageReceived remoteMessage : %s", remoteMessage.getNotification().getBody()).tag(TAG).print();
        // The message title becomes only the ticker text; the visible title is the app label
        // worked out in sendNotification.
        sendNotification(getApplicationContext(), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }

    private static final int NOTIFICATION_ID = 718;

    private void sendNotification(Context context, String title, String message, Map<String, String> messagePlayload) {
        // The activity is chosen by action string, e.g. package x.y gives action
        // x.y.EventDetailActivity, so a component must declare a matching intent filter to be
        // started.
        Intent intent = new Intent(context.getPackageName() + ".EventDetailActivity");
        // NEW_TASK lets the activity start from this non-activity context, and CLEAR_TOP reuses a
        // running instance by clearing activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (messagePlayload != null) {
            // Every data entry becomes a string extra; a payload key equal to bt_from_mob_push is
            // overwritten by the marker put after the loop.
            for (Map.Entry<String, String> entry : messagePlayload.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        intent.putExtra("bt_from_mob_push", "bt_from_mp");
        // A time-based request code gives each notification its own PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // These defaults remain if reading the application info throws, since the exception is
        // swallowed, leaving icon 0 and an empty name.
        int mNotifiId = 0;
        String name = "";
        try {
            ApplicationInfo i = context.getApplicationInfo();
            mNotifiId = i.icon;
            int id = i.labelRes;
            // A labelRes of 0 means the label is not a string resource, so the package manager's
            // label is used instead; an empty name then falls back to Message.
            if (id == 0) {
                name = getPackageManager().getApplicationLabel(i).toString();
            } else {
                name = context.getString(id);
            }
            if (TextUtils.isEmpty(name)) {
                name = "Message";
            }
        } catch (Exception localException) {
        }
        // PRIORITY_HIGH sets heads-up behaviour before Android 8; from Android 8 on, the
        // IMPORTANCE_HIGH channel below takes that role.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setTicker(title)
                        .setSmallIcon(mNotifiId)
                        .setContentTitle(name)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        // The content intent is set on every Android version; above Android 9 a full-screen
        // intent is set as well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            notificationBuilder.setFullScreenIntent(pendingIntent, true);
            notificationBuilder.setContentIntent(pendingIntent);
        }else{
            notificationBuilder.setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named with the app label; creating it on every notification is
            // allowed because an existing channel with this id is kept and only its name is
            // updated.
            NotificationChannel channel = new NotificationChannel(channelId,
                    name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is the current time in whole seconds cast to int, so notifications normally get
        // separate slots, but two arriving within the same second share an id and the later
        // replaces the earlier.
        notificationManager.notify((int) (System.currentTimeMillis()/1000), notificationBuilder.build());
    }
}
