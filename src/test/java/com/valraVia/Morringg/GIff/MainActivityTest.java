/*
 * Robolectric tests for MainActivity and the intents its menu and push receiver start. start and
 * nextStarted also serve GifMessagingServiceTest. start resets the local broadcast singleton,
 * starts Firebase and runs the activity through setup. nextStarted runs pending main-thread work,
 * then pops the next started intent, or null if there is none.
 */
package com.valraVia.Morringg.GIff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.firebase.provider.FirebaseInitProvider;
import com.valraVia.Morringg.GIff.menu.GifResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Also used in the store URLs and the Firebase provider authority.
     */
    static final String PACKAGE = "com.valraVia.Morringg.GIff";

    /**
     * Starts Firebase as the phone does through the declared provider, then the launcher. Each
     * test is a new process, so the local broadcast receivers of earlier tests are dropped.
     */
    static MainActivity start(Intent intent) throws ReflectiveOperationException {
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        // Clearing the private static field makes the next getInstance build a manager with no
        // receivers.
        localBroadcasts.set(null, null);
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create(PACKAGE + ".firebaseinitprovider");
        // setup drives the activity through create, start and resume, so onCreate has registered
        // the receiver by return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent nextStarted() {
        // Local broadcasts and menu actions may post work to the main looper, so it is drained
        // before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w480dp-h4000dp")
    public void gridShowsEveryGifInOrder() throws Exception {
        MainActivity activity = start(null);
        RecyclerView grid = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(96, grid.getAdapter().getItemCount());
        assertEquals(96, grid.getChildCount());
        for (int i = 0; i < 96; i++) {
            ImageView img = grid.getChildAt(i).findViewById(R.id.img);
            GifDrawable gif = null;
            // Glide decodes off the main thread, so this polls up to 500 times with 10 ms sleeps,
            // about five seconds.
            for (int tries = 0; gif == null && tries < 500; tries++) {
                shadowOf(Looper.getMainLooper()).idle();
                Drawable drawable = img.getDrawable();
                if (drawable instanceof TransitionDrawable) {
                    // A crossfade wraps the result in a TransitionDrawable, and layer 1 holds the
                    // loaded image.
                    drawable = ((TransitionDrawable) drawable).getDrawable(1);
                }
                if (drawable instanceof GifDrawable) gif = (GifDrawable) drawable;
                else Thread.sleep(10);
            }
            // If no GifDrawable arrived in time, gif is null here and the test fails.
            Bitmap frame = gif.getFirstFrame();
            Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), GifResources.gifIds[i]);
            // Matching colours show that cell i displays resource i, which proves the order.
            assertEquals("item " + i, expected.getPixel(32, 32),
                    frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        }
    }

    @Test
    public void shareOpensChooserWithAppAndStoreUrl() throws Exception {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share App using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Good Morning GIFs")
                && text.endsWith("https://play.google.com/store/apps/details?id=" + PACKAGE));
    }

    @Test
    public void rateShowsToastAndOpensStore() throws Exception {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(2);
        assertEquals("Please Rate 5 star to Good Morning GIFs", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());
    }

    @Test
    public void rateFallsBackToWebStoreWithoutStoreApp() throws Exception {
        MainActivity activity = start(null);
        // With this on, Robolectric throws for intents nothing resolves. Only the web store URL
        // gets a resolver, so rating must fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        shadowOf(activity).clickMenuItem(2);
        assertEquals(web.getDataString(), nextStarted().getDataString());
    }

    @Test
    public void moreAppsOpensDeveloperPage() throws Exception {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(3);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", intent.getDataString());
    }

    @Test
    public void privacyPolicyOpensAndShowsText() throws Exception {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(4);
        Intent intent = nextStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        // The menu path marks the intent with fromMenu set to true.
        assertTrue(intent.getBooleanExtra("fromMenu", false));
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void pushReceiverOpensStorePageOnlyForPackageNames() throws Exception {
        MainActivity activity = start(null);
        // Drops any start made during launch so the checks below see only broadcast-driven starts.
        nextStarted();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        broadcasts.sendBroadcast(new Intent("pushNotification").putExtra("notification_message", "Good morning"));
        // Text that is not a package name starts no activity.
        assertNull(nextStarted());
        broadcasts.sendBroadcast(new Intent("pushNotification").putExtra("notification_message", "com.example.app"));
        assertEquals("market://details?id=com.example.app", nextStarted().getDataString());
    }
}
