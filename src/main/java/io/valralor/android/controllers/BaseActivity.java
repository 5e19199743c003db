/*
 * Sets up the shared toolbar in every activity as soon as its layout is set. The toolbar becomes
 * the action bar, with a menu icon as the up button, and when the layout has a logo, the saved
 * logo and toolbar colour are restored from the default shared preferences. A boolean resource
 * picks the centred logo over the side one. The three menu fragment fields are protected and are
 * left for subclasses to fill.
 */
package io.valralor.android.controllers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.controllers.menu.MenuPagesWithBottomAndTop;
import io.valralor.android.controllers.menu.MenuPagesWithBottomFragment;

public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected ImageView logo;
    protected View centerLogo;
    protected MenuPagesFragment menuPagesFragment;
    protected MenuPagesWithBottomFragment menuPagesWithBottom;
    protected MenuPagesWithBottomAndTop menuPagesWithBottomAndTop;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        logo = findViewById(R.id.logo);
        centerLogo = findViewById(R.id.center_logo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        // Layouts without a logo view stop here, so their toolbar keeps its default colour and the
        // saved logo is not applied.
        if (logo == null) {
            return;
        }
        // When this is true, the centred logo is shown and the side logo is hidden, so the layout
        // must then contain center_logo as well.
        boolean center = getResources().getBoolean(R.bool.header_logo_center);
        if (center) {
            centerLogo.setVisibility(View.VISIBLE);
            logo.setVisibility(View.GONE);
        }
        // The logo and colour that updateThemeByMenuId saved come back on the next start.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
        ((ImageView) (center ? centerLogo.findViewById(R.id.img_logo) : logo)).setImageResource(preferences.getInt("logoRes", R.drawable.ic_logo));
        // Uses R.color.primary when no colour has been saved; the stored value is a colour
        // resource id, which getColor resolves, not a colour value.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, preferences.getInt("toolbarBackground", R.color.primary)));
    }
}
