/*
 * Shows a URL on a screen of its own: start puts the URL in the intent, and onCreate hands it to a
 * BrowserFragment placed in the page layout's container.
 */
package io.valralor.android.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.valralor.android.R;

public class BrowserActivity extends BaseActivity {

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, BrowserActivity.class).putExtra(HomeActivity.ARG_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_activity);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, BrowserFragment.getInstance(getIntent().getStringExtra(HomeActivity.ARG_URL))).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // BaseActivity shows the up button as a menu icon, but here it only closes this screen.
        finish();
        return true;
    }
}
