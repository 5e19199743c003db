/*
 * A BrowserActivity opened for a menu item: start passes the item's URL and title as extras, and
 * onCreate puts the title on the action bar after the parent has set up the toolbar and the page.
 */
package io.valralor.android.controllers.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.request.model.MenuItem;

public class MenuActivity extends BrowserActivity {

    public static void start(Context context, MenuItem item) {
        context.startActivity(new Intent(context, MenuActivity.class)
                .putExtra(HomeActivity.ARG_URL, item.url).putExtra("title", item.title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to follow super.onCreate, because the action bar exists only after BaseActivity's
        // setContentView has run.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
    }
}
