/*
 * Shows the privacy_policy string in one padded TextView inside a ScrollView built in code. The
 * launching intent is not read, so extras such as "fromMenu" change nothing here.
 */
package com.valraVia.Morringg.GIff;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView policy = new TextView(this);
        // These values are raw pixels, not dp.
        policy.setPadding(32, 32, 32, 32);
        policy.setText(R.string.privacy_policy);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(policy);
        setContentView(scrollView);
    }
}
