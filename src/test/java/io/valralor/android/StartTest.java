package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import backend.Backend;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SettingsFragment;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.controllers.menu.MenuActivity;
import io.valralor.android.controllers.menu.MenuPagesFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends Run {

    static View snackbarAction(HomeActivity home) {
        return home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void startOpensHomeOnTheHomeItem() throws Exception {
        HomeActivity home = home("news");
        ListView left = home.findViewById(R.id.left_drawer);
        assertEquals(0, left.getCheckedItemPosition());
        assertTrue(shown(home) instanceof MenuPagesFragment);
        ActionBar bar = home.getSupportActionBar();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.logo).getVisibility());
        assertNull(snackbarAction(home));
    }

    @Test
    public void offlineStartShowsRetryOnce() throws Exception {
        home("news");
        Backend.stop();
        try {
            ActivityController<HomeActivity> controller = start("news", false, new Intent());
            HomeActivity home = controller.get();
            snackbarAction(home).performClick();
            next(home, SplashActivity.class);
            assertNull(snackbarAction(controller.recreate().get()));
        } finally {
            Backend.start();
        }
    }

    @Test
    public void leftMenuExtraOpensThatItem() throws Exception {
        HomeActivity home = start("news", false, new Intent().putExtra(HomeActivity.ARG_LEFT_MENU, 7)).get();
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer)).getCheckedItemPosition());
    }

    @Test
    public void rightItemOpensMenuActivity() throws Exception {
        HomeActivity home = home("news");
        ListView right = home.findViewById(R.id.right_drawer);
        right.performItemClick(right, 1, 1);
        assertEquals("https://daily.backend.example/api/v1/android/getMenu/202/html", next(home, MenuActivity.class).getStringExtra(HomeActivity.ARG_URL));
        assertFalse(home.getDrawerLayout().isDrawerOpen());
    }
}
