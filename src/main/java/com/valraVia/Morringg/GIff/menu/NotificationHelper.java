/*
 * Builds and posts local notifications on a single channel, which is created when the helper is
 * constructed. showNotificationWithImage is the entry point: it tags the caller's intent with a
 * random id and wraps it in a PendingIntent. It then either downloads a picture for a big-picture
 * notification or falls back to a big-text one. showNotification is the same call without an
 * image. Static helpers check whether the app is in the foreground and turn timestamps into epoch
 * milliseconds, which become each notification's shown time.
 */
package com.valraVia.Morringg.GIff.menu;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.valraVia.Morringg.GIff.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

public class NotificationHelper {
    String channelId = "Notification";
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        // Channel setup runs here so every later post finds the channel already present on Android
        // O and above.
        createChannel(context);
    }

    private void showNotificationWithBitmap(Bitmap bitmap,
                                            NotificationCompat.Builder builder,
                                            int icon,
                                            String title,
                                            String message,
                                            String timestamp,
                                            PendingIntent resultPendingIntent,
                                            Uri alarmSound,
                                            int NOTIFICATION_ID) {

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // HTML markup is stripped only for the expanded summary; setContentText below still
        // receives the raw message.
        String msg = Html.fromHtml(message).toString();
        bigPictureStyle.setSummaryText(msg);
        bigPictureStyle.bigPicture(bitmap);

        // The second setWhen overrides the current-time value set before it, so an unparseable
        // timestamp shows as 0, the epoch; the downloaded picture also serves as the large icon in
        // the collapsed view.
        Notification notification = builder
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setWhen(parseDateToMillis(timestamp))
                .setContentText(message)
                .setLargeIcon(bitmap)
                .setStyle(bigPictureStyle)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void showPlainNotification(NotificationCompat.Builder builder,
                                        int icon,
                                        String title,
                                        String message,
                                        String timeStamp,
                                        PendingIntent resultPendingIntent,
                                        Uri alarmSound,
                                        int NOTIFICATION_ID) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        // As with the picture variant, the later setWhen wins; the launcher icon is decoded from
        // resources to act as the large icon.
        Notification notification = builder.setSmallIcon(icon)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title).setContentIntent(resultPendingIntent).setSound(alarmSound)
                .setWhen(parseDateToMillis(timeStamp))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .setStyle(bigTextStyle)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as background and flips only on a positive match, so an empty process list
        // reports background.
        boolean background = true;
        // KITKAT_WATCH is API 20, so this branch covers Lollipop and later, where getRunningTasks
        // no longer reports other apps' tasks; a foreground-importance process whose package list
        // includes this package counts as foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // Use android L code
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            background = false;
                        }
                    }
                }
            }
        } else {
            // Older versions inspect only the top activity of the single most recent task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                background = false;
            }
        }
        return background;
    }

    public static long parseDateToMillis(String d) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        // Parsing uses the device's default time zone and locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        try {
            return inputFormat.parse(d).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A mismatch, such as a date with no time part, returns 0 instead of throwing.
            return 0;
        }
    }

    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        // Blocks the calling thread until the whole image has been read.
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                // decodeStream returns null when the bytes are not an image, which callers treat
                // like a failed download.
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released on every path, including the IOException return.
            if (conn != null) conn.disconnect();
        }
        return bitmap;
    }

    public void playNotificationSound() {
        try {
            // Points at the raw resource named notification inside this package; any failure,
            // including a null ringtone, is printed and swallowed.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String title, String keyword, String message, String timeStamp, Intent intent) {
        showNotificationWithImage(title, keyword, message, timeStamp, intent, null);
    }

    // Shows a notification, with a downloaded picture when imageUrl is a web URL
    public void showNotificationWithImage(String title, String keyword, String message, String timeStamp, Intent intent, String imageUrl) {
        // keyword serves only as a gate: an empty or null value posts nothing.
        if (TextUtils.isEmpty(keyword)) return;

        // Ids run from 1 to 1000; the same value is the notification id, the PendingIntent request
        // code and the "UID" extra, so two calls drawing the same number replace each other's
        // notification.
        int NOTIFICATION_ID = new Random().nextInt(1000) + 1;
        // notification icon
        final int icon = R.mipmap.ic_launcher;

        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("UID", NOTIFICATION_ID);

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code, so
        // the new extras take effect.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        NOTIFICATION_ID,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        final String packageName = context.getPackageName();
        final Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/notification");

        if (!TextUtils.isEmpty(imageUrl)) {

            // Only values longer than 4 characters that match Patterns.WEB_URL trigger a download.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                Bitmap bitmap = downloadBitmap(imageUrl);

                // A failed or undecodable download falls back to the text-only layout.
                if (bitmap != null) {
                    showNotificationWithBitmap(bitmap, builder, icon, title, message, timeStamp, resultPendingIntent, alarmSound, NOTIFICATION_ID);
                } else {
                    showPlainNotification(builder, icon, title, message, timeStamp, resultPendingIntent, alarmSound, NOTIFICATION_ID);
                }
            } else {
                // An image value that is not a web URL still posts the notification, without a picture.
                showPlainNotification(builder, icon, title, message, timeStamp, resultPendingIntent, alarmSound, NOTIFICATION_ID);
            }
        } else {
            // Only this no-image branch also plays the sound through playNotificationSound, on top
            // of the builder's setSound.
            showPlainNotification(builder, icon, title, message, timeStamp, resultPendingIntent, alarmSound, NOTIFICATION_ID);
            // play notification sound
            playNotificationSound();
        }
    }

    public void createChannel(Context context) {
        // create android channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, so older versions skip this and post
            // without a channel.
            return;
        }
        NotificationChannel mChannel = new NotificationChannel(
                channelId, this.context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription(this.context.getString(R.string.app_name));
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not duplicate it; only name and
        // description updates apply.
        notificationManager.createNotificationChannel(mChannel);
    }
}
