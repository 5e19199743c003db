package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import backend.Backend;
import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SettingsFragment;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.controllers.menu.MenuActivity;
import io.valralor.android.controllers.menu.MenuPageFragment;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.controllers.menu.MenuPagesWithBottomAndTop;
import io.valralor.android.controllers.menu.MenuPagesWithBottomFragment;
import io.valralor.android.request.RequestModel;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The home screen: its start, pages, toolbar and drawers. */
public class HomeTest extends Run {
    static final String API = RequestModel.API;

    static String url(MenuPageFragment page) {
        WebView webView = page.onWebView.getValue();
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /** Settles the drawer's animation, as drawing would. */
    static boolean open(HomeActivity home, int gravity) {
        home.getDrawerLayout().computeScroll();
        return home.getDrawerLayout().isDrawerOpen(gravity);
    }

    static boolean visible(HomeActivity home, int id) {
        return home.getMenu().findItem(id).isVisible();
    }

    /** Taps the toolbar item: the url of the BrowserActivity that it starts. */
    static String browse(HomeActivity home, int id) {
        home.getMenu().performIdentifierAction(id, 0);
        return next(home, BrowserActivity.class).getStringExtra(HomeActivity.ARG_URL);
    }

    static View snackbarAction(HomeActivity home) {
        return home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void startOpensHomeOnTheHomeItem() {
        HomeActivity home = home("news");
        assertEquals(0, ((ListView) home.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        assertTrue(shown(home) instanceof MenuPagesFragment);
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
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
    public void leftMenuExtraOpensThatItem() {
        HomeActivity home = start("news", false, new Intent().putExtra(HomeActivity.ARG_LEFT_MENU, 7)).get();
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals(6, ((ListView) home.findViewById(R.id.left_drawer)).getCheckedItemPosition());
    }

    @Test
    public void rightItemOpensMenuActivity() {
        HomeActivity home = home("news");
        ListView right = home.findViewById(R.id.right_drawer);
        right.performItemClick(right, 1, 1);
        assertEquals(API + "getMenu/202/html", next(home, MenuActivity.class).getStringExtra(HomeActivity.ARG_URL));
        assertFalse(home.getDrawerLayout().isDrawerOpen());
    }

    @Test
    public void homeLayoutsShowTheChosenPage() {
        MenuPagesFragment tabs = (MenuPagesFragment) shown(home("news"));
        ((TabLayout) ((ViewGroup) tabs.getView()).getChildAt(0)).getTabAt(2).select();
        await(() -> (API + "getMenu/103/html").equals(url(tabs.fragmentToSelect)));
        MenuPagesWithBottomFragment bottom = (MenuPagesWithBottomFragment) shown(start("news", true, new Intent()).get());
        ((BottomNavigationView) ((ViewGroup) bottom.getView()).getChildAt(1)).setSelectedItemId(1);
        await(() -> (API + "getMenu/102/html").equals(url(bottom.currentFrag)));
        assertTrue(shown(start("ghana", true, new Intent()).get()) instanceof MenuPagesWithBottomAndTop);
    }

    @Test
    public void webItemsOpenInTheBrowserOrOutside() {
        HomeActivity home = home("news");
        left(home, 7);
        assertEquals(API + "getMenu/8/html", url((MenuPageFragment) home.getSupportFragmentManager().findFragmentByTag("Privacy")));
        assertEquals("Privacy", home.getSupportActionBar().getTitle());
        HomeActivity vecer = home("vecer");
        left(vecer, 9);
        Intent view = shadowOf(vecer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(API + "getMenu/34/html", view.getDataString());
    }

    @Test
    public void toolbarActions() {
        HomeActivity home = home("news");
        shadowOf(home).clickMenuItem(android.R.id.home);
        await(() -> open(home, Gravity.START));
        shadowOf(home).clickMenuItem(R.id.action_right_menu);
        await(() -> open(home, Gravity.END));
        assertEquals(API + "search", browse(home, R.id.action_right_search));
        App.INSTANCE.settings.options.showSearchButton = false;
        home.invalidateOptionsMenu();
        await(() -> !visible(home, R.id.action_right_search));
        App.INSTANCE.settings.options.showSearchButton = true;
        assertFalse(visible(home("dan"), R.id.action_right_search));
    }

    @Test
    public void backClosesDrawerGoesHomeThenBackInThePageThenLeaves() {
        HomeActivity home = home("news");
        home.getDrawerLayout().openRight();
        await(() -> open(home, Gravity.END));
        home.onBackPressed();
        await(() -> !open(home, Gravity.END));
        left(home, 6);
        home.onBackPressed();
        await(() -> shown(home) instanceof MenuPagesFragment);
        WebView page = ((MenuPagesFragment) shown(home)).fragmentToSelect.onWebView.getValue();
        shadowOf(page).pushEntryToHistory(API + "getMenu/101/html");
        shadowOf(page).pushEntryToHistory(API + "getMenu/9/html");
        home.onBackPressed();
        assertEquals(API + "getMenu/101/html", page.getUrl());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        HomeActivity podcast = start("podcast", true, new Intent()).get();
        podcast.onBackPressed();
        assertFalse(podcast.isFinishing());
    }

    @Test
    public void danIconsOnlyOnTheirHome() {
        HomeActivity home = start("dan", true, new Intent()).get();
        home.getMenu().performIdentifierAction(R.id.action_right_weather, 0);
        home.getMenu().performIdentifierAction(R.id.action_right_zodiac, 0);
        assertTrue(MenuPagesWithBottomAndTop.isWeatherShown && MenuPagesWithBottomAndTop.isZodiacShown);
        home.getMenu().performIdentifierAction(R.id.action_right_weather, 0);
        assertFalse(MenuPagesWithBottomAndTop.isWeatherShown);
        assertEquals(API + "getMenu/220/html", browse(home, R.id.action_praying_hands));
        assertEquals(API + "getMenu/221/html", browse(home, R.id.action_chef));
        left(home, 6);
        await(() -> !visible(home, R.id.action_right_weather) && !visible(home, R.id.action_chef));
    }

    @Test
    public void shirtAndDonationOpenTheirPages() {
        assertEquals("https://www.club.example/hr/Momcadi/Prva-Momcad", browse(home("gnkdinamo"), R.id.action_menu_shirt));
        assertEquals("https://www.newsroom.example/podrzi-nas/", browse(home("krik"), 0));
    }

    @Test
    public void toolbarCallsOfOtherScreens() {
        HomeActivity home = home("news");
        home.hideCartIcon();
        await(() -> !visible(home, R.id.action_right_cart));
        home.showMoreHideSearch();
        await(() -> visible(home, R.id.more_action) && !visible(home, R.id.action_right_search));
        home.showSearchHideMore();
        await(() -> !visible(home, R.id.more_action) && visible(home, R.id.action_right_cart));
        home.updateToolbarColor("#FF0000");
        home.updateToolbarColor(null);
        assertEquals(0xFFFF0000, ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        home.updateThemeByMenuId(2);
        ImageView logo = home("news").findViewById(R.id.logo);
        assertEquals(R.drawable.ic_logo_tripfoumi_sport, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
