/*
 * Robolectric scenarios for the home screen. Each test starts HomeActivity for an app key through
 * Run and checks the drawers, toolbar items, loaded page URLs, login, cart, saved lists,
 * languages, QR scanning, deep links, tutorials and radio playback. The static helpers wrap
 * repeated steps, such as reading a WebView's last URL, signing in through the form and replaying
 * a camera result. They rely on Run's await for asynchronous work.
 */
package io.valralor.android;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;

import backend.Backend;
import io.valralor.android.controllers.*;
import io.valralor.android.controllers.menu.*;
import io.valralor.android.controllers.saved.SavedIssuesFragment;
import io.valralor.android.request.RequestModel;
import io.valralor.android.utils.*;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends Run {
    static final String API = RequestModel.API;

    /**
     * Returns null while the page has no WebView yet, so await conditions can poll before the page
     * is built.
     */
    static String url(MenuPageFragment page) {
        WebView webView = page.onWebView.getValue();
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    // Settles the drawer, as drawing would.
    static boolean open(HomeActivity home, int gravity) {
        home.getDrawerLayout().computeScroll();
        return home.getDrawerLayout().isDrawerOpen(gravity);
    }

    static boolean visible(HomeActivity home, int id) {
        return home.getMenu().findItem(id).isVisible();
    }

    /**
     * next fails the test unless BrowserActivity was the next activity started.
     */
    static String browse(HomeActivity home, int id) {
        home.getMenu().performIdentifierAction(id, 0);
        return next(home, BrowserActivity.class).getStringExtra(HomeActivity.ARG_URL);
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Assumes children 0, 1 and 2 of the form's root are the email field, the password field and
     * the submit button. The wait ends on a stored token or on a toast newer than the count taken
     * before the click, so an old toast can't end it. The root is returned because after a login
     * it holds the account view.
     */
    static ViewGroup login(HomeActivity home, String email, String password) {
        int toasts = ShadowToast.shownToastCount();
        left(home, 1);
        ViewGroup form = (ViewGroup) shown(home).getView();
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        await(() -> UserAuth.isLoggedIn(home) || ShadowToast.shownToastCount() > toasts);
        return form;
    }

    /**
     * Waits for exactly two rows, so that clicks on row 1 hit a loaded item.
     */
    static ListView list(HomeActivity home, int position) {
        left(home, position);
        ListView list = find(shown(home).getView(), ListView.class);
        await(() -> list.getCount() == 2);
        return list;
    }

    /**
     * Returns the resource id of the toolbar's navigation icon, so tests can tell ic_menu from
     * other icons.
     */
    static int upIcon(HomeActivity home) {
        return shadowOf(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId();
    }

    /**
     * The scanner that HomeActivity started must ask the camera for ACTION_IMAGE_CAPTURE. The
     * camera answers RESULT_OK with the bitmap as "data", or RESULT_CANCELED for a null picture.
     * The scanner's own result is then handed to HomeActivity, and the looper is idled so that
     * result is processed.
     */
    static void scan(HomeActivity home, Bitmap picture) {
        Intent scanning = next(home, QrCodeScannerActivity.class);
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, scanning).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(scanner).receiveResult(camera, picture == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(home).receiveResult(scanning, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String result(HomeActivity home) {
        return url((ResultFragment) home.getSupportFragmentManager().findFragmentByTag("Results"));
    }

    /**
     * Each call consumes one recorded service start and returns the command that was sent to
     * MyStreamService.
     */
    static String service() {
        return shadowOf(App.INSTANCE).getNextStartedService().getStringExtra("playStop");
    }

    /**
     * Home row 0 must be checked and show tabbed pages, with the logo shown instead of the title.
     * Right-drawer row 1 must open the getMenu/202 page in MenuActivity.
     */
    @Test
    public void startOpensHomeOnTheHomeItemAndRightItemsInMenuActivity() {
        HomeActivity home = home("news");
        assertEquals(0, left(home).getCheckedItemPosition());
        assertTrue(shown(home) instanceof MenuPagesFragment);
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.logo).getVisibility());
        ((ListView) home.findViewById(R.id.right_drawer)).performItemClick(null, 1, 1);
        assertEquals(API + "getMenu/202/html", next(home, MenuActivity.class).getStringExtra(HomeActivity.ARG_URL));
    }

    /**
     * The second start runs with the backend stopped. The snackbar action must restart
     * SplashActivity, and a recreated activity must show no snackbar. The finally block restarts
     * the backend, which Run otherwise starts only once.
     */
    @Test
    public void offlineStartShowsRetryOnce() throws Exception {
        home("news");
        Backend.stop();
        try {
            var controller = start("news", false, new Intent());
            HomeActivity home = controller.get();
            find(home.getWindow().getDecorView(), SnackbarContentLayout.class).getActionView().performClick();
            next(home, SplashActivity.class);
            assertNull(find(controller.recreate().get().getWindow().getDecorView(), SnackbarContentLayout.class));
        } finally {
            Backend.start();
        }
    }

    /**
     * ARG_LEFT_MENU 7 survives Run's fillIn as an extra and must open SettingsFragment directly.
     */
    @Test
    public void leftMenuExtraOpensThatItem() {
        HomeActivity home = start("news", false, new Intent().putExtra(HomeActivity.ARG_LEFT_MENU, 7)).get();
        assertTrue(shown(home) instanceof SettingsFragment);
    }

    /**
     * Tab 2 must load getMenu/103 and bottom item 1 must load getMenu/102. Each wait ends once the
     * selected page's WebView has loaded that URL.
     */
    @Test
    public void homeLayoutsShowTheChosenPage() {
        MenuPagesFragment tabs = (MenuPagesFragment) shown(home("news"));
        find(tabs.getView(), TabLayout.class).getTabAt(2).select();
        await(() -> (API + "getMenu/103/html").equals(url(tabs.fragmentToSelect)));
        MenuPagesWithBottomFragment bottom = (MenuPagesWithBottomFragment) shown(home("news", true));
        find(bottom.getView(), BottomNavigationView.class).setSelectedItemId(1);
        await(() -> (API + "getMenu/102/html").equals(url(bottom.currentFrag)));
        assertTrue(shown(home("ghana", true)) instanceof MenuPagesWithBottomAndTop);
    }

    /**
     * Row 7 must load inside the app under the tag "Privacy". Row 9 of the second app must leave
     * the app through an ACTION_VIEW intent for the page.
     */
    @Test
    public void webItemsOpenInTheBrowserOrOutside() {
        HomeActivity home = home("news");
        left(home, 7);
        assertEquals(API + "getMenu/8/html", url((MenuPageFragment) home.getSupportFragmentManager().findFragmentByTag("Privacy")));
        HomeActivity vecer = home("vecer");
        left(vecer, 9);
        Intent view = shadowOf(vecer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(API + "getMenu/34/html", view.getDataString());
    }

    /**
     * The search option is switched off to check the rebuilt menu and then switched back on. The
     * last check therefore shows that the other app hides search even with the option on.
     */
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

    /**
     * Back must first close the drawer, then leave row 6 for the home tabs, then step back in the
     * WebView history, and only then finish. Two entries are pushed, so one press returns to
     * getMenu/101. In the last app's bottom layout, back must not finish the activity.
     */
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
        HomeActivity podcast = home("podcast", true);
        podcast.onBackPressed();
        assertFalse(podcast.isFinishing());
    }

    /**
     * Weather and zodiac toggle static flags of MenuPagesWithBottomAndTop, so a second weather
     * press clears its flag. Moving to row 6 must hide the weather and chef icons.
     */
    @Test
    public void danIconsOnlyOnTheirHome() {
        HomeActivity home = home("dan", true);
        var menu = home.getMenu();
        menu.performIdentifierAction(R.id.action_right_weather, 0);
        menu.performIdentifierAction(R.id.action_right_zodiac, 0);
        assertTrue(MenuPagesWithBottomAndTop.isWeatherShown && MenuPagesWithBottomAndTop.isZodiacShown);
        menu.performIdentifierAction(R.id.action_right_weather, 0);
        assertFalse(MenuPagesWithBottomAndTop.isWeatherShown);
        assertEquals(API + "getMenu/220/html", browse(home, R.id.action_praying_hands));
        assertEquals(API + "getMenu/221/html", browse(home, R.id.action_chef));
        left(home, 6);
        await(() -> !visible(home, R.id.action_right_weather) && !visible(home, R.id.action_chef));
    }

    /**
     * Each app's fixed page must open in BrowserActivity; the second app's item has id 0.
     */
    @Test
    public void shirtAndDonationOpenTheirPages() {
        assertEquals("https://www.club.example/hr/Momcadi/Prva-Momcad", browse(home("gnkdinamo"), R.id.action_menu_shirt));
        assertEquals("https://www.newsroom.example/podrzi-nas/", browse(home("krik"), 0));
    }

    /**
     * A null color must leave the toolbar red as it was set. updateThemeByMenuId(2) must reach the
     * next start, whose logo must be the theme's logo.
     */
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

    /**
     * An empty password and a wrong password each end the login wait with a toast. The right
     * password replaces the form with an account view: its child 0 shows the email, and its child
     * 1 logs out, which brings the edit fields back.
     */
    @Test
    public void loginRefusesEmptyAndWrongThenLogsOut() {
        HomeActivity home = home("news");
        login(home, "ana@example.com", "");
        assertTrue(toasted(home.getString(R.string.empty_field)));
        login(home, "ana@example.com", "secret2");
        assertTrue(toasted(home.getString(R.string.wrong_password)));
        ViewGroup account = login(home, "ana@example.com", "secret1");
        assertEquals("ana@example.com", ((TextView) account.getChildAt(0)).getText().toString());
        account.getChildAt(1).performClick();
        assertTrue(account.getChildAt(0) instanceof EditText);
    }

    /**
     * Without a login, the cart action toasts logged_in, and a second account gets the empty-cart
     * toast. The first account's cart opens as a page tagged " " that holds a Subscription row,
     * with no drawer row checked. In the bottom layout, the cart action must make the hidden page
     * visible again.
     */
    @Test
    public void cart() {
        HomeActivity home = home("news");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        assertTrue(toasted(home.getString(R.string.logged_in)));
        login(home, "ben@example.com", "secret2");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        await(() -> toasted("Your cart is empty"));
        // Logs out through the preferences, so the next login helper finds the form again.
        UserAuth.login(home, null, null);
        login(home, "ana@example.com", "secret1");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        await(() -> home.getSupportFragmentManager().findFragmentByTag(" ") != null);
        WebView cart = ((MenuPageFragment) home.getSupportFragmentManager().findFragmentByTag(" ")).onWebView.getValue();
        await(() -> shadowOf(cart).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(cart).getLastLoadDataWithBaseURL().data.contains("<td>Subscription"));
        assertEquals(ListView.INVALID_POSITION, left(home).getCheckedItemPosition());
        UserAuth.login(home, "ana@example.com", "expired");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        // Gives the expired-token cart request one second of real time before the next start.
        long sent = System.nanoTime();
        await(() -> System.nanoTime() - sent > 1e9);

        HomeActivity bottom = home("news", true);
        WebView page = ((MenuPagesWithBottomFragment) shown(bottom)).currentFrag.onWebView.getValue();
        page.setVisibility(View.INVISIBLE);
        shadowOf(bottom).clickMenuItem(R.id.action_right_cart);
        await(() -> page.getVisibility() == View.VISIBLE);
    }

    /**
     * Rows 3, 4, 10 and 11 each open their row 1 in BrowserActivity. Row 2 shows an issue inside
     * the fragment, and the home button closes that issue while keeping the menu icon. Opening row
     * 0 changes the up icon, and back restores it and returns to home row 0.
     */
    @Test
    public void savedListsShowTheUsersItems() {
        HomeActivity home = home("news");
        login(home, "ana@example.com", "secret1");
        for (int position : new int[]{3, 4, 10, 11}) {
            list(home, position).performItemClick(null, 1, 1);
            next(home, BrowserActivity.class);
        }
        list(home, 2).performItemClick(null, 1, 1);
        assertTrue(((SavedIssuesFragment) shown(home)).isIssueShown());
        shadowOf(home).clickMenuItem(android.R.id.home);
        await(() -> !((SavedIssuesFragment) shown(home)).isIssueShown());
        assertEquals(R.drawable.ic_menu, upIcon(home));
        list(home, 2).performItemClick(null, 0, 0);
        assertFalse(R.drawable.ic_menu == upIcon(home));
        home.onBackPressed();
        assertEquals(R.drawable.ic_menu, upIcon(home));
        assertEquals(0, left(home).getCheckedItemPosition());
    }

    /**
     * Item 2, titled HR, must restart the app through SplashActivity on the application and change
     * the first drawer title. Drawer row 1 lists the languages, and its row 0 switches back to
     * "Home".
     */
    @Test
    public void languagesRestartTheApp() {
        HomeActivity home = home("news");
        assertNull(home.getMenu().findItem(1));
        assertEquals("HR", home.getMenu().findItem(2).getTitle());
        home.getMenu().performIdentifierAction(2, 0);
        next(App.INSTANCE, SplashActivity.class);
        home = home("news");
        assertEquals("Naslovnica", left(home).getItemAtPosition(0).toString());
        left(home, 1);
        ((ListView) shown(home).getView()).performItemClick(null, 0, 0);
        next(App.INSTANCE, SplashActivity.class);
        assertEquals("Home", left(home("news")).getItemAtPosition(0).toString());
    }

    /**
     * The scan button must check row 5. The bitmap copies ZXing's matrix, with black for set bits,
     * so the decoded API base must come back as the result URL. A cancelled camera returns to home
     * row 0.
     */
    @Test
    public void scannedCodeShowsItsResultAndCancelGoesHome() throws Exception {
        HomeActivity home = home("map");
        home.fabScanView.performClick();
        assertEquals(5, left(home).getCheckedItemPosition());
        var code = new QRCodeWriter().encode(API, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        scan(home, picture);
        assertEquals(API, result(home));
        left(home, 5);
        scan(home, null);
        assertEquals(0, left(home).getCheckedItemPosition());
    }

    /**
     * The deep link's result must not be shown when the activity is created, only after 500 ms of
     * looper time.
     */
    @Test
    public void deepLinkShowsItsResultLater() {
        HomeActivity home = start("map", false, new Intent(Intent.ACTION_VIEW, Uri.parse(API))).get();
        assertFalse(shown(home) instanceof ResultFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(API, result(home));
    }

    /**
     * Three taps dismiss the three chained tutorials and record each one as shown, so a fresh
     * start shows none. The scan button is visible only on that app's home.
     */
    @Test
    public void mapAppChainsItsTutorialsOnceAndShowsTheScanButtonOnHome() {
        HomeActivity home = home("map");
        for (int tutorial = 0; tutorial < 3; tutorial++) {
            find(home.getWindow().getDecorView(), FancyShowCaseView.class).performClick();
        }
        assertNull(find(home.getWindow().getDecorView(), FancyShowCaseView.class));
        home = home("map");
        assertNull(find(home.getWindow().getDecorView(), FancyShowCaseView.class));
        assertEquals(View.VISIBLE, home.fabScanView.getVisibility());
        left(home, 6);
        assertEquals(View.GONE, home.fabScanView.getVisibility());
        assertEquals(View.GONE, home("news").fabScanView.getVisibility());
    }

    /**
     * The weather action shows the backend's temperature and loads its icon later. Play, focus
     * loss, focus gain and startStopPlaying must send play, stop, play and stop. With no active
     * network, the toggle only toasts. Destroying the activity must stop MyStreamService, clear
     * playing and abandon the same focus listener. Other apps hide the action.
     */
    @Test
    public void radioShowsTheWeatherAndPlaysWithFocusAndNetwork() {
        var controller = start("boom93", true, new Intent());
        HomeActivity home = controller.get();
        View weather = home.getMenu().findItem(R.id.action_right_weather_with_temp).getActionView();
        assertEquals("21 °", ((TextView) weather.findViewById(R.id.tv_temp)).getText().toString());
        await(() -> ((ImageView) weather.findViewById(R.id.iv_weather_icon)).getDrawable() != null);
        var audio = shadowOf(home.getSystemService(AudioManager.class));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        find(shown(home).getView(), FloatingActionButton.class).performClick();
        assertEquals("play", service());
        assertTrue(home.getIsPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("stop", service());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("play", service());
        home.startStopPlaying();
        assertEquals("stop", service());
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.startStopPlaying();
        assertTrue(toasted("No internet"));
        assertNull(shadowOf(App.INSTANCE).getNextStartedService());
        controller.destroy();
        assertEquals(MyStreamService.class.getName(), shadowOf(App.INSTANCE).getNextStoppedService().getComponent().getClassName());
        assertFalse(home.getIsPlaying());
        assertEquals(focus, audio.getLastAbandonedAudioFocusListener());
        assertFalse(visible(home("news"), R.id.action_right_weather_with_temp));
    }
}
