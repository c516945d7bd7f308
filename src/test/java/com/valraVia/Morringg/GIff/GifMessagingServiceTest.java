/*
 * Robolectric tests for GifMessagingService. setInFront fixes the importance of the single running
 * process that the ActivityManager reports. receive builds a data message from key/value pairs and
 * hands it to a fresh service. posted and postedTitled read back what the shadow
 * NotificationManager holds. The tests cover the in-front path, the notification fields, pictures
 * served by a local HTTP server and the tap intent, reusing start and nextStarted from
 * MainActivityTest.
 */
package com.valraVia.Morringg.GIff;

import static com.valraVia.Morringg.GIff.MainActivityTest.PACKAGE;
import static com.valraVia.Morringg.GIff.MainActivityTest.nextStarted;
import static com.valraVia.Morringg.GIff.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMessagingServiceTest {

    static void setInFront(boolean inFront) {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(PACKAGE, 1, new String[]{PACKAGE});
        // FOREGROUND marks the app as in front, and CACHED marks it as in the background.
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Hands a data message to the service as the SDK does. */
    static void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as alternating key and value, so receive("title", "Hi") maps title to
        // Hi. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Each call creates a new service, so no state carries over between messages.
        GifMessagingService service = Robolectric.buildService(GifMessagingService.class).create().get();
        // The builder requires a recipient, and only the data map matters to the service.
        service.onMessageReceived(new RemoteMessage.Builder("0@gcm.googleapis.com").setData(data).build());
    }

    static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the first notification with that title. It fails the test with the title named
     * instead of returning null.
     */
    static Notification postedTitled(String title) {
        for (Notification n : posted()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        throw new AssertionError("no notification titled " + title);
    }

    @Test
    public void inFrontMessageGoesToTheReceiver() throws Exception {
        // The launcher must run so its receiver is registered, and the following nextStarted
        // discards any start made during launch.
        start(null);
        nextStarted();
        setInFront(true);
        receive("title", "New app", "keyword", "app", "message", "com.example.app",
                "timestamp", "2026-12-16 08:30:00");
        // A message that is a package name makes the receiver open that store page.
        assertEquals("market://details?id=com.example.app", nextStarted().getDataString());
        receive("title", "Hello", "keyword", "hi", "message", "Good morning",
                "timestamp", "2026-12-16 08:30:00");
        // Plain text starts nothing, and the in-front path posts no notification at all.
        assertNull(nextStarted());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void inBackgroundMessagePostsNotification() throws Exception {
        // No activity is started, so the background path is tested without a live receiver.
        setInFront(false);
        receive("title", "Hello", "keyword", "hi", "message", "Good morning",
                "timestamp", "2026-12-16 08:30:00");
        assertEquals(1, posted().size());
        Notification n = postedTitled("Hello");
        assertEquals("Notification", n.getChannelId());
        assertEquals("Good morning", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The timestamp is parsed with the same pattern in the default time zone and must equal
        // the notification's when field.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-16 08:30:00").getTime(), n.when);
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));

        // An empty keyword posts nothing, so the count stays at one.
        receive("title", "Silent", "keyword", "", "message", "Nothing", "timestamp", "2026-12-16 08:30:00");
        assertEquals(1, posted().size());

        receive("title", "Undated", "keyword", "hi", "message", "Good morning", "timestamp", "tomorrow");
        // An unparsable timestamp still posts, with when left at 0.
        assertEquals(0, postedTitled("Undated").when);
    }

    @Test
    public void imageMessageShowsDownloadedPicture() throws Exception {
        // An 8 by 6 image in one colour is encoded as PNG, so any pixel in the download can be
        // checked against that colour.
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2080C0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 picks a free port on loopback, and the real port is read back afterwards.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            setInFront(false);
            receive("title", "Picture", "keyword", "hi", "message", "Look", "timestamp", "2026-12-16 08:30:00",
                    "image", base + "/picture.png");
            // No context serves this path, so the server answers with an error status instead of
            // an image.
            receive("title", "Missing", "keyword", "hi", "message", "Look", "timestamp", "2026-12-16 08:30:00",
                    "image", base + "/missing.png");
            receive("title", "Not a link", "keyword", "hi", "message", "Look", "timestamp", "2026-12-16 08:30:00",
                    "image", "no picture");
        } finally {
            server.stop(0);
        }
        Notification withPicture = postedTitled("Picture");
        assertEquals(Notification.BigPictureStyle.class.getName(),
                withPicture.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap shown = withPicture.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(8, shown.getWidth());
        // (4, 3) is the centre of the 8 by 6 image, and it must keep the fill colour through
        // decoding.
        assertEquals(0xFF2080C0, shown.getPixel(4, 3));
        Notification plain = postedTitled("Missing");
        assertEquals(Notification.BigTextStyle.class.getName(), plain.extras.getString(Notification.EXTRA_TEMPLATE));
        // A failed download falls back to the text style with no picture extra.
        assertNull(plain.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Notification.BigTextStyle.class.getName(),
                postedTitled("Not a link").extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void tappedNotificationOpensStorePage() throws Exception {
        setInFront(false);
        receive("title", "New app", "keyword", "app", "message", "com.example.app",
                "timestamp", "2026-12-16 08:30:00");
        // The saved intent is what the PendingIntent would deliver when tapped.
        Intent tap = shadowOf(postedTitled("New app").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getIntExtra("UID", 0) > 0);
        // Launching MainActivity with the tap intent must lead to the store page, the same result
        // as the in-front path.
        start(tap);
        assertEquals("market://details?id=com.example.app", nextStarted().getDataString());
    }
}
