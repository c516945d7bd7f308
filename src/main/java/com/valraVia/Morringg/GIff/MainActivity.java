/*
 * Builds the launcher screen in code as a three-column grid of GifAdapter cells over
 * GifResources.gifIds. It then creates an AppActions helper, which registers the push receiver
 * with the launch intent and serves the four options-menu items. The item ids added in
 * onCreateOptionsMenu must match the switch cases in onOptionsItemSelected.
 */
package com.valraVia.Morringg.GIff;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valraVia.Morringg.GIff.menu.AppActions;
import com.valraVia.Morringg.GIff.menu.GifResources;

/**
 * The launcher screen: a grid of the GIFs in GifResources, with the share, rate, more apps and
 * privacy policy actions in the options menu.
 */
public class MainActivity extends Activity {
    AppActions appActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new GifAdapter(this, GifResources.gifIds));
        setContentView(recyclerView);

        // appActions is only assigned here, so the menu handlers rely on onCreate having run
        // first.
        appActions = new AppActions(this);
        // Passing the launch intent lets a message carried by a tapped notification act at
        // startup, as tappedNotificationOpensStorePage checks.
        appActions.registerPushReceiver(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 to 4 also set the order, and the tests click items by these ids.
        menu.add(Menu.NONE, 1, 1, "Share");
        menu.add(Menu.NONE, 2, 2, "Rate");
        menu.add(Menu.NONE, 3, 3, "More apps");
        menu.add(Menu.NONE, 4, 4, "Privacy policy");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                appActions.shareApp();
                return true;
            case 2:
                appActions.rateApp();
                return true;
            case 3:
                appActions.openDeveloperPage();
                return true;
            case 4:
                appActions.openPrivacyPolicy();
                return true;
        }
        // Any other id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
