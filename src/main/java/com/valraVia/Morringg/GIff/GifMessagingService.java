/*
 * Routes each incoming push data message by app state. When NotificationHelper reports the app in
 * front, the "message" value is rebroadcast locally for a live receiver. Otherwise a notification
 * is built from the title, keyword, message, timestamp and image values, and tapping it opens
 * MainActivity with the same message attached.
 */
package com.valraVia.Morringg.GIff;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valraVia.Morringg.GIff.menu.NotificationHelper;

import java.util.Map;

/**
 * Receives push messages: in front they go to the receiver that AppActions registers, in the
 * background they are posted as notifications that open MainActivity.
 */
public class GifMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A missing key gives null, which is passed on unchanged on both paths.
        String message = data.get("message");
        if (!NotificationHelper.isAppInBackground(this)) {
            // The action and extra key must match what the receiver filters on, and
            // MainActivityTest sends this same pair.
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("notification_message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            // The message rides on the tap intent so MainActivity can hand it to
            // registerPushReceiver through getIntent().
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("notification_message", message);
            new NotificationHelper(this).showNotificationWithImage(data.get("title"),
                    data.get("keyword"), message, data.get("timestamp"), intent, data.get("image"));
        }
    }
}
