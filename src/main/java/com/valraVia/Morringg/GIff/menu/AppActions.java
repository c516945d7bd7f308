/*
 * Gathers app-level actions for menus and push handling around one Context. At construction it
 * derives the package name, a store link and the device's Android ID, and opens a private
 * preferences file. It exposes sharing, rating, developer-page and privacy-policy launches. Push
 * handling subscribes to Firebase Messaging topics and listens for local broadcasts. A launch
 * intent carrying a notification message gets an analytics event, then openAppPage opens the store
 * page that the message names.
 */
package com.valraVia.Morringg.GIff.menu;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valraVia.Morringg.GIff.PrivacyPolicyActivity;
import com.valraVia.Morringg.GIff.R;

public class AppActions {
    Context context;
    String packageName = "";
    String storeUrl = "";
    String androidId;
    String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";
    SharedPreferences prefs;
    BroadcastReceiver pushReceiver;
    SharedPreferences.Editor editor;

    public AppActions(Context context) {
        this.context = context;
        // packageName must be set before the lines below, which build storeUrl and name the
        // preferences file from it.
        packageName = context.getPackageName();
        androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        // The preferences file is named after the package.
        prefs = context.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Context getContext() {
        return context;
    }

    public void registerPushReceiver(Intent intent) {
        // subscribe to the push topics
        FirebaseMessaging.getInstance().subscribeToTopic("mayin");
        // Besides a fixed shared topic, the device subscribes to a topic named after its own
        // package.
        FirebaseMessaging.getInstance().subscribeToTopic(packageName);
        // The filter registered below admits only the "pushNotification" action, and messages
        // arrive only while this receiver stays registered.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("registrationComplete")) {
                    // nothing to do on registration
                } else if (intent.getAction().equals("pushNotification")) {
                    logNotificationClick(intent);
                }
            }
        };

        // register the new push message receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));

        // If the intent contains the push notification
        if (intent != null && intent.getStringExtra("notification_message") != null) {
            String message = intent.getStringExtra("notification_message");
            // An empty message is skipped; a non-empty one is logged and then passed to
            // openAppPage, which acts only when the text reads like a package name.
            if (!message.equals("")) {
                logNotificationClick(intent);
            }
        }
    }

    private void logNotificationClick(Intent intent) {
        String message = intent.getStringExtra("notification_message");
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, message);
            firebaseAnalytics.logEvent("notification_click", bundle);
        } catch (Exception e) {
            // analytics failures are ignored
        } finally {
            // finally runs openAppPage even when the analytics call throws, so a failed log never
            // blocks the navigation.
            openAppPage(message);
        }

    }

    public void openAppPage(String page) {
        // Anything not starting with "com." is ignored, so ordinary message text opens nothing;
        // "com.foo.bar" becomes a market URI with id=com.foo.bar.
        if (!page.startsWith("com.")) return;
        String webStoreUrl = "https://play.google.com/store/apps/details?id=" + page;
        Uri marketUri = Uri.parse("market://details?id=" + page);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles market URIs; the same id is then opened as a web store
            // page.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(webStoreUrl)));
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text joins the app_name string with storeUrl, and the chooser lets the user
        // pick the receiving app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out *\"" + context.getString(R.string.app_name) + "\"* app at: \n\n" + storeUrl);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share App using"));
    }

    public void rateApp() {
        String msg = "Please Rate 5 star to " + context.getString(R.string.app_name);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        // Opens this app's own store page, which happens only if the package name begins with
        // "com.".
        openAppPage(packageName);
    }

    public void openDeveloperPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(developerUrl));
        context.startActivity(browserIntent);
    }

    public void openPrivacyPolicy() {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra("fromMenu", true);
        context.startActivity(intent);
    }

}
