/*
 * Runs the app's main screen: a left and a right drawer, a single container view whose fragment is
 * swapped by showFrag, and a toolbar whose title, logo and action items follow the current
 * selection. A left drawer pick records selectedItem, updates the toolbar, resets the container's
 * scroll behavior and then replaces the fragment based on the item type. onCreateOptionsMenu keeps
 * the inflated Menu in a field, and the public toggles change the showCart, showActionRightSearch
 * and showMoreAction flags and call invalidateOptionsMenu so that onPrepareOptionsMenu applies
 * them again. QR results arrive from QrCodeScannerActivity or from a VIEW deep link and are shown
 * in ResultFragment. For the App.isBoom93() build the screen also holds audio focus and starts or
 * stops MyStreamService, with the playing flag kept in shared preferences.
 */
package io.valralor.android.controllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.menu.MenuActivity;
import io.valralor.android.controllers.menu.MenuPageFragment;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.controllers.menu.MenuPagesWithBottomAndTop;
import io.valralor.android.controllers.menu.MenuPagesWithBottomFragment;
import io.valralor.android.controllers.saved.MyCategoriesFragment;
import io.valralor.android.controllers.saved.SavedArticlesFragment;
import io.valralor.android.controllers.saved.SavedIssuesFragment;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.CartResponse;
import io.valralor.android.request.model.Language;
import io.valralor.android.request.model.MenuItem;
import io.valralor.android.ui.DrawerLayout;
import io.valralor.android.utils.CustomScrollingViewBehavior;
import io.valralor.android.utils.FirebaseAnalytics;
import io.valralor.android.utils.Global;
import io.valralor.android.utils.IntentUtil;
import io.valralor.android.utils.LanguageManager;
import io.valralor.android.utils.MyStreamService;
import io.valralor.android.utils.UserAuth;

import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.DismissListener;

/**
 * Serves as the listener for both drawers, and as the View.OnClickListener for the scan button
 * only.
 */
public class HomeActivity extends BaseActivity implements DrawerLayout.DrawerItemSelectedListener, View.OnClickListener {
    /**
     * Extra key under which the GnkDinamo shirt menu item passes its page URL to BrowserActivity.
     */
    public static final String ARG_URL   = "ARG_URL";
    /**
     * Int extra read in onCreate: the id of the left drawer item to select when the activity
     * starts.
     */
    public static final String ARG_LEFT_MENU   = "ARG_LEFT_MENU";
    /**
     * Request code for QrCodeScannerActivity, used both by the drawer's qr_scanner item and by the
     * floating scan button, and matched in onActivityResult.
     */
    private static final int QRCODE = 901;
    private static final String TAG = "HomeActivity";
    /**
     * Decor view root, used only as the anchor for the offline Snackbar.
     */
    private View rootView;
    private DrawerLayout drawerLayout;
    /**
     * Last left item chosen, either in the drawer or by setupMenuTitleForScan; onResume highlights
     * it again.
     */
    private MenuItem selectedItem;
    /**
     * Assigned in onCreateOptionsMenu; showDanIcons, hideDanIcons, setListenersForDanIcons and
     * getMenu all read it, so they need the options menu to exist already.
     */
    private Menu menu;
    private static final int READ_PHONE_STATE_REQUEST_CODE = 22;
    /**
     * Assigned only in onCreate for App.isBoom93(); setupAudioListener catches any failure from
     * using it.
     */
    AudioManager audioManager;

    /**
     * Set to true when the cart page is opened, and cleared when a left item other than position 0
     * is chosen.
     */
    public boolean isCartWebViewShown = false;
    public FloatingActionButton fabScanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        rootView = getWindow().getDecorView().getRootView();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerItemSelectedListener(this);

        fabScanView= findViewById(R.id.fab_scan);
        // The offlineMode flag is read here and cleared a few lines down, so the warning appears
        // only on the first creation after something set it.
        if (PreferenceManager.getDefaultSharedPreferences(App.INSTANCE).getBoolean("offlineMode", false)) {
            // An indefinite snackbar stays until dismissed; Retry starts SplashActivity again
            // without finishing this activity.
            Snackbar snackbar = Snackbar.make(rootView, getString(R.string.error_network_connection), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), v -> startActivity(new Intent(this, SplashActivity.class)));

            FrameLayout frameLayout = (FrameLayout) snackbar.getView();
            // Child 0 of the snackbar's frame is its content layout; its bottom margin grows by
            // 100 pixels (LayoutParams margins are in px, not dp).
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getChildAt(0).getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin,
                    params.rightMargin, params.bottomMargin + 100);
            frameLayout.getChildAt(0).setLayoutParams(params);


            snackbar.show();
        }

        // Clearing the flag after the check means a later recreation, such as a rotation, does not
        // show the warning again.
        PreferenceManager.getDefaultSharedPreferences(App.INSTANCE).edit().putBoolean("offlineMode", false).apply();



        // Any exception from the map-app setup is swallowed, so the audio, tutorial and left menu
        // steps below still run.
        try {
            if(App.isMapApp()){
                fabScanView.setVisibility(View.VISIBLE);
                fabScanView.setOnClickListener(this::onClick);
                // Only intents that carry an action are passed on; setupDeepLinkMenu further needs
                // ACTION_VIEW with a data string.
                if(getIntent()!=null && getIntent().getAction()!=null){
                    setupDeepLinkMenu(getIntent());
                }
            }
        } catch (Exception ignore) {

        }

        if(App.isBoom93()){

            audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);

            // Audio focus is requested as soon as the screen is created, before anything plays.
            setupAudioListener();
        }
        // Tutorials need both the show_tutorials resource and a map app build.
        if(getResources().getBoolean(R.bool.show_tutorials) && App.isMapApp()){
            showMapAppTutorials();
        }

        // The hasExtra check keeps the -1 fallback from being used when no extra is present.
        if(getIntent()!=null && getIntent().hasExtra(ARG_LEFT_MENU)){
            drawerLayout.selectedLeftItemById(getIntent().getIntExtra(ARG_LEFT_MENU,-1));
        }
    }

    private static void printFcmToken(String token) {

        // Writes to standard output rather than through android.util.Log.
        System.out.println("FCM token: " + token);
    }
    /**
     * Chains three showcase steps: each next step is built and shown inside the previous step's
     * onDismiss, so they always appear in order, and skipping any step ends the chain because
     * every onSkipped body is empty. The showOnce ids let the library hold back a step it has
     * already shown.
     */
    private void showMapAppTutorials(){
        FancyShowCaseView tutorial1 =   new FancyShowCaseView.Builder(this)
                .showOnce("io.appworks.android.gnkdinamotut1")
                .focusOn(fabScanView)
                .title(getString(R.string.fab_tut1))
                .titleSize(20,TypedValue.COMPLEX_UNIT_SP)
                .titleGravity(Gravity.CENTER)
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDismiss(String id) {
                        FancyShowCaseView tutorial1_1 =   new FancyShowCaseView.Builder(HomeActivity.this)
                                .showOnce("io.appworks.android.gnkdinamotut2")
                                .focusOn(fabScanView)
                                .title(getString(R.string.fab_tut1_1))
                                .titleSize(20,TypedValue.COMPLEX_UNIT_SP)
                                .titleGravity(Gravity.CENTER)
                                .dismissListener(new DismissListener() {
                                    @Override
                                    public void onDismiss(String id) {
                                        // Resolves the theme's actionBarSize attribute to a
                                        // resource id and then to a pixel size.
                                        TypedValue tv = new TypedValue();
                                        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                                        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
                                        // Centre and radius are all half the bar height, which
                                        // gives a circle touching the top and left edges; with a
                                        // 168 px bar this is x = y = radius = 84.
                                        int x=actionBarHeight/2;
                                        int y=actionBarHeight/2;
                                        int radius=actionBarHeight/2;
                                        FancyShowCaseView tutorial2 =   new FancyShowCaseView.Builder(HomeActivity.this)
                                                .showOnce("io.appworks.android.gnkdinamotut3")
                                                .focusCircleAtPosition(x,y,radius)
                                                .title(getString(R.string.fab_tut2))
                                                .titleSize(20,TypedValue.COMPLEX_UNIT_SP)
                                                .titleGravity(Gravity.CENTER)
                                                .dismissListener(new DismissListener() {
                                                    @Override
                                                    public void onDismiss(String id) {

                                                    }

                                                    @Override
                                                    public void onSkipped(String id) {

                                                    }
                                                })
                                                .build();
                                        tutorial2.show();
                                    }

                                    @Override
                                    public void onSkipped(String id) {

                                    }
                                })
                                .build();
                        tutorial1_1.show();
                    }

                    @Override
                    public void onSkipped(String id) {

                    }
                } )
                .build();
        tutorial1.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-highlights the stored item after returning from another activity; until a first
        // selection it is null and nothing happens.
        if (selectedItem != null) {
            drawerLayout.selectedLeftItem(selectedItem);
        }
    }

    @Override
    public void onDrawerLeftItemSelected(MenuItem item, int position) {
        // Position 0 is treated as the home entry, so only other positions reset the cart state.
        if (position != 0) {
            isCartWebViewShown = false;
            showCart = false;
        }

        this.selectedItem = item;
        drawerLayout.selectedLeftItem(selectedItem);
        // Toolbar and scroll behavior are updated before the fragment is swapped; the scan button
        // is hidden for every item and only the home case shows it again.
        this.updateToolbar(position, item.title);
        setupBehavior();
        fabScanView.setVisibility(View.GONE);
        // A null type changes no fragment, but the drawer highlight, toolbar and analytics are
        // still updated.
        if (item.type != null) {
            switch (item.type) {

                case my_issues:
                    showFrag(new SavedIssuesFragment(), item.title);
                    break;
                case my_categories:
                    showFrag(new MyCategoriesFragment(), item.title);
                    break;
                case my_content:
                    showFrag(new SavedArticlesFragment(), item.title);
                    break;
                case user:
                    showFrag(new UserFragment(), item.title);
                    break;
                case home:
                    //If map app then show qr code scanner
                    if (App.isMapApp()) {
                        fabScanView.setVisibility(View.VISIBLE);
                    }
                    if (getResources().getBoolean(R.bool.show_cart)) {
                        showCartIcon();
                    }
                    // The assignment inside the call stores the instance in a field that the back
                    // handlers read; the other branches below do the same for the bottom-bar
                    // fragments.
                    if (!App.INSTANCE.settings.options.has_bottom) {
                        showFrag(menuPagesFragment = MenuPagesFragment.getInstance(App.INSTANCE.settings.getSelectedLanguage().topMenus), item.title);
                    } else {
                        // With a bottom bar, these five builds get the variant with both top and
                        // bottom menus; every other build gets the bottom-only one.
                        if (App.isDan() || App.isGhana() || App.isBoom93() || App.isTripFoumi() || App.isFonet()) {

                            showFrag(menuPagesWithBottomAndTop = MenuPagesWithBottomAndTop.getInstance(App.INSTANCE.settings.getSelectedLanguage().topMenus), item.title);

                        } else {
                            showFrag(menuPagesWithBottom = MenuPagesWithBottomFragment.getInstance(App.INSTANCE.settings.getSelectedLanguage().topMenus), item.title);

                        }
                    }
                    break;
                case qr_scanner: {
                    // Nothing replaces the container here; the result comes back through
                    // onActivityResult with request code QRCODE.
                    startActivityForResult(new Intent(this, QrCodeScannerActivity.class), QRCODE);
                }
                break;
                case settings:
                    showFrag(new SettingsFragment(), item.title);
                    break;
                case privacy:
                case about:
                case url:
                    // For App.isVecer(), items 34 and 63 open their URL through an external
                    // ACTION_VIEW intent, and the break skips the in-app BrowserFragment.
                    if (App.isVecer() && (item.id == 34 || item.id == 63)) {
                        Intent vecerAppLink = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                        startActivity(vecerAppLink);
                        break;
                    }
                    showFrag(BrowserFragment.getInstance(item.url), item.title);
                    break;
                case podcasts:
                    try {
                        // The player fragment is loaded by class name at run time; if the class
                        // cannot be found, the stack trace is printed and the current screen stays
                        // as it is.
                        Class c = Class.forName("io.appworks.player.SavedPodcastListFragment");
                        // Calls the first public constructor with no arguments, so it must be a
                        // no-argument constructor or newInstance throws and the catch runs.
                        showFrag((Fragment) c.getConstructors()[0].newInstance(), item.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case podcast_history:
                    try {
                        Class c = Class.forName("io.appworks.player.HistoryPodcastListFragment");
                        showFrag((Fragment) c.getConstructors()[0].newInstance(), item.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Only non-empty titles reach analytics, so a null or "" title is skipped.
        if (!TextUtils.isEmpty(item.title)) {
            FirebaseAnalytics.logHomePageCategory(this, item.title);
        }
    }

    /**
     * Sets the container's CoordinatorLayout behavior: with a bottom bar it is always
     * CustomScrollingViewBehavior; without one it is AppBarLayout.ScrollingViewBehavior, except
     * for Vijesti and Rts builds. A ClassCastException, if the container is not a
     * CoordinatorLayout child, is swallowed.
     */
    private void setupBehavior() {
        try {
            View container_view = findViewById(R.id.container);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) container_view.getLayoutParams();

            if (!App.INSTANCE.settings.options.has_bottom) {
                if (App.isVijesti() || App.isRts()) {
                    params.setBehavior(new CustomScrollingViewBehavior());
                } else {
                    params.setBehavior(new AppBarLayout.ScrollingViewBehavior(this, null));
                }
            } else {
                params.setBehavior(new CustomScrollingViewBehavior());
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Position 0 applies the header_app_name and header_logo resources, and other positions apply
     * the side-menu resources. When header_logo is off on the home entry, the app name becomes the
     * title and the logo view is hidden.
     */
    private void updateToolbar(int position, String title) {
        if (position == 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(getResources().getBoolean(R.bool.header_app_name));
            }

            if (getResources().getBoolean(R.bool.header_logo)) {
                logo.setVisibility(View.VISIBLE);
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                }
                logo.setVisibility(View.GONE);
            }

        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(getResources().getBoolean(R.bool.header_title_for_side_menu));
                getSupportActionBar().setTitle(title);
            }
            if (getResources().getBoolean(R.bool.header_logo_for_side_menu)) {
                logo.setVisibility(View.VISIBLE);
            } else {
                logo.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onDrawerRightItemSelected(MenuItem item) {
        // Right drawer items open MenuActivity rather than changing the container.
        MenuActivity.start(this, item);
    }

    public void showFrag(Fragment f, String title) {

        // The title doubles as the fragment tag and the analytics screen name.
        // commitAllowingStateLoss avoids IllegalStateException when this runs from delayed
        // callbacks or after state is saved. No back stack entry is added, so onBackPressed
        // handles back itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f, title).commitAllowingStateLoss();
        FirebaseAnalytics.sendScreen(HomeActivity.this, title);

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When SavedIssuesFragment is showing a single issue, the home button returns to a
                // fresh issue list and restores the menu icon instead of opening the drawer.
                if (getSupportFragmentManager().findFragmentById(R.id.container) != null
                        && getSupportFragmentManager().findFragmentById(R.id.container) instanceof SavedIssuesFragment) {

                    // requireNonNull cannot fail here because the condition above already found
                    // the fragment.
                    if (((SavedIssuesFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.container))).isIssueShown()) {
                        setMenuIconForHomeIndicator();
                        toolbar.setTitle(getResources().getString(R.string.my_issues));
                        showFrag(new SavedIssuesFragment(), "MyIssues");
                        return true;
                    }
                }
                drawerLayout.openLeft();
                return true;
            case R.id.action_right_search:
                BrowserActivity.start(this, IntentUtil.getSearchIntentUrl());
                return true;

            case R.id.action_right_cart:
                // The click is consumed even when show_cart is off and nothing opens.
                if (getResources().getBoolean(R.bool.show_cart)) {
                    showCartWebView();
                }
                return true;

            case R.id.action_right_menu:
                drawerLayout.openRight();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showCartWebView() {
        // The flag is set before the login check, so it is true even when only the "not logged in"
        // toast appears.
        isCartWebViewShown = true;
        if ((UserAuth.isLoggedIn(this))) {
            // POST request for the cart. A non-empty message in the response is shown as a toast;
            // otherwise the HTML is loaded into a blank MenuPageFragment tagged " ".
            RequestModel<CartResponse> cartRequest = new RequestModel<CartResponse>(
                    this,
                    Request.Method.POST,
                    "https://shop.backend.example/api/v1/android/cart",
                    CartResponse.class,
                    cartResponse -> {
                        if (!TextUtils.isEmpty(cartResponse.message)) {
                            Toast.makeText(this, cartResponse.message, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                MenuPageFragment menuPageFragment = MenuPageFragment.getInstance();
                                showFrag(menuPageFragment, " ");

                                // The replace is committed asynchronously, so observation of the
                                // page's web view is deferred by 500 ms. The observer is bound to
                                // this activity's lifecycle, and the page's HTML loads with a null
                                // base URL.
                                new Handler().postDelayed(() -> {
                                    menuPageFragment.onWebView.observe(this, webView -> {
                                        if (webView != null) {
                                                webView.loadDataWithBaseURL(null, cartResponse.html, "text/html", "utf-8", null);
                                        }
                                    });
                                    // Passing null and -1 clears the drawer highlight, since the
                                    // cart is not a drawer entry.
                                    drawerLayout.selectedLeftItemWithPosition(null,-1);
                                }, 500);

                            } catch (Exception e) {
                            }
                        }
                    },
                    error -> {
                        // On error, and only when the bottom-bar fragment exists, its current
                        // page's web view is made visible again.
                        if (menuPagesWithBottom == null) return;
                        menuPagesWithBottom.currentFrag.onWebView.observe(this, webView -> {
                            if (webView != null) {
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
            ) {
            };

        } else {
            Toast.makeText(this, getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
        }
    }

    private void setMenuIconForHomeIndicator() {
        // Throws NullPointerException if the theme provides no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public void onBackPressed() {
        // Resetting the indicator here does not consume the press; the drawer and home checks
        // below still run.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null
                && getSupportFragmentManager().findFragmentById(R.id.container) instanceof SavedIssuesFragment) {

            if (((SavedIssuesFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.container))).isIssueShown()) {
                setMenuIconForHomeIndicator();
            }
        }

        // Back handling goes in a fixed order: close an open drawer first, then go back to the
        // home item, and only on home let the page go back or leave.
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawers();
        } else if (!drawerLayout.isLeftHomeSelected()) {
            drawerLayout.leftHomeSelect();
        } else {

            if (App.INSTANCE.settings.options.has_bottom) {
                backBottom();
            } else {
                backWithoutBottom();
            }

        }
    }

    /**
     * Asks the selected top-menu page to navigate back. With no page, or nothing to go back to,
     * the default behavior finishes the activity.
     */
    private void backWithoutBottom() {
        if (menuPagesFragment != null && menuPagesFragment.fragmentToSelect != null) {
            if (menuPagesFragment.fragmentToSelect.canGoBack()) {
                menuPagesFragment.fragmentToSelect.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same as backWithoutBottom, but it uses the bottom-bar page. For App.isPodcast() it moves the
     * task to the background instead of finishing.
     */
    private void backBottom() {
        if (menuPagesWithBottom != null && menuPagesWithBottom.currentFrag != null) {
            if (menuPagesWithBottom.currentFrag.canGoBack()) {
                menuPagesWithBottom.currentFrag.goBack();
            } else {
                if (App.isPodcast())
                    moveTaskToBack(true);
                else
                    super.onBackPressed();
            }
        } else {
            if (App.isPodcast())
                moveTaskToBack(true);
            else
                super.onBackPressed();
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Each toggle only changes flags; invalidateOptionsMenu makes the system call
     * onPrepareOptionsMenu, which applies them.
     */
    public void showCartIcon() {
        showCart = true;
        invalidateOptionsMenu();
    }

    public void hideCartIcon() {
        showCart = false;
        invalidateOptionsMenu();
    }
    /**
     * The "more" action and the search/cart actions are swapped as a pair, so at most one of the
     * two groups shows.
     */
    public void showMoreHideSearch(){
        showActionRightSearch=false;
        showCart = false;
        showMoreAction=true;
        invalidateOptionsMenu();
    }
    public void showSearchHideMore(){
        showActionRightSearch=true;
        showCart = true;
        showMoreAction=false;
        invalidateOptionsMenu();
    }
    /**
     * Defaults before any toggle: search and cart are allowed, "more" is not. Each flag is also
     * gated by configuration in onPrepareOptionsMenu.
     */
    private boolean showMoreAction = false;
    private boolean showActionRightSearch = true;
    private boolean showCart = true;
    private final boolean showDropdown = false;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An item shows only when its flag and its config both allow it; for example, showCart
        // true with show_cart false keeps the cart hidden.
        menu.findItem(R.id.action_right_cart).setVisible(showCart && getResources().getBoolean(R.bool.show_cart));
        menu.findItem(R.id.action_right_search).setVisible(showActionRightSearch && App.INSTANCE.settings.options.showSearchButton);
        menu.findItem(R.id.more_action).setVisible(showMoreAction && getResources().getBoolean(R.bool.show_registration_or_forgot_password_form));
        menu.findItem(R.id.dropdown_icon).setVisible(false);
        // In App.isDan() search is always hidden, and the four extra icons show only while the
        // container holds MenuPagesWithBottomAndTop. Their listeners are attached again on every
        // prepare.
        if (App.isDan()) {
            menu.findItem(R.id.action_right_search).setVisible(false);
            if ((getSupportFragmentManager().findFragmentById(R.id.container)) instanceof MenuPagesWithBottomAndTop) {
                showDanIcons();
                setListenersForDanIcons();
            } else {
                hideDanIcons();
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void setListenersForDanIcons() {
        // Weather and zodiac toggle on static shown flags but act on the stored fragment instance.
        // Returning false lets normal menu dispatch continue, which reaches
        // super.onOptionsItemSelected since no case matches.
        menu.findItem(R.id.action_right_weather).setOnMenuItemClickListener(menuItem -> {
            if (!MenuPagesWithBottomAndTop.isWeatherShown) {
                menuPagesWithBottomAndTop.showWeather();
            } else {
                menuPagesWithBottomAndTop.hideWeather();
            }
            return false;
        });

        menu.findItem(R.id.action_right_zodiac).setOnMenuItemClickListener(menuItem -> {
            if (!MenuPagesWithBottomAndTop.isZodiacShown) {
                menuPagesWithBottomAndTop.showZodiac();
            } else {
                menuPagesWithBottomAndTop.hideZodiac();
            }
            return false;
        });

        menu.findItem(R.id.action_praying_hands).setOnMenuItemClickListener(menuItem -> {
            BrowserActivity.start(this, "https://daily.backend.example/api/v1/android/getMenu/220/html");
            return false;
        });

        // The praying-hands and chef items each open a fixed menu page in BrowserActivity.
        menu.findItem(R.id.action_chef).setOnMenuItemClickListener(menuItem -> {
            BrowserActivity.start(this, "https://daily.backend.example/api/v1/android/getMenu/221/html");
            return false;
        });

    }

    public void showDanIcons() {
        menu.findItem(R.id.action_right_weather).setVisible(true);
        menu.findItem(R.id.action_right_zodiac).setVisible(true);
        menu.findItem(R.id.action_praying_hands).setVisible(true);
        menu.findItem(R.id.action_chef).setVisible(true);
    }

    public void hideDanIcons() {
        menu.findItem(R.id.action_right_weather).setVisible(false);
        menu.findItem(R.id.action_right_zodiac).setVisible(false);
        menu.findItem(R.id.action_praying_hands).setVisible(false);
        menu.findItem(R.id.action_chef).setVisible(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu so the Dan icon methods, called later from onPrepareOptionsMenu, can
        // reach its items.
        getMenuInflater().inflate(R.menu.home_pages, menu);
        this.menu = menu;

        if (App.isBoom93()) {
            // Shows the temperature followed by " °" and loads the weather icon with Glide into
            // the action view; any missing view or setting is ignored.
            try {
                menu.findItem(R.id.action_right_weather_with_temp).setVisible(true);
                RelativeLayout rl_temp = menu.findItem(R.id.action_right_weather_with_temp).getActionView().findViewById(R.id.rl_temp);
                TextView tvTemp = rl_temp.findViewById(R.id.tv_temp);
                ImageView ivIcon = rl_temp.findViewById(R.id.iv_weather_icon);
                ivIcon.setVisibility(View.VISIBLE);
                tvTemp.setVisibility(View.VISIBLE);

                tvTemp.setText(App.INSTANCE.settings.getTemperature() + " °");

                Glide.with(ivIcon.getContext()).load(App.INSTANCE.settings.getWeather()).into(ivIcon);
            } catch (Exception ignore) {

            }
        }
        if (App.isGnkDinamo()) {
            menu.findItem(R.id.action_menu_shirt).setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    Intent i = new Intent(HomeActivity.this, BrowserActivity.class);
                    i.putExtra(ARG_URL, "https://www.club.example/hr/Momcadi/Prva-Momcad");
                    startActivity(i);
                    return true;
                }
            }).setVisible(true);
        }
        // The initial visibility follows config only; the toggle flags are applied later, in
        // onPrepareOptionsMenu.
        menu.findItem(R.id.action_right_search).setVisible(App.INSTANCE.settings.options.showSearchButton);
        menu.findItem(R.id.action_right_cart).setVisible(getResources().getBoolean(R.bool.show_cart));
        // A language switcher appears only when the resource enables it and more than one language
        // exists. With en and hr and hr selected, a single "EN" item is added.
        if (getResources().getBoolean(R.bool.home_show_languages) && App.INSTANCE.settings.languages.length > 1) {
            for (final Language language : App.INSTANCE.settings.languages) {

                try {
                    // The icon is a drawable named after the language code. When none exists,
                    // getIdentifier returns 0, getDrawable throws, and that language is skipped by
                    // the catch.
                    int resId = getResources().getIdentifier(language.code, "drawable", getPackageName());
                    Drawable drawable = getResources().getDrawable(resId);
                    if (!LanguageManager.getInstance(getApplicationContext()).getSelectedLanguage().equals(language.code)) {
                        // The language id serves as group, item id and order, so languages sort by
                        // id among the added items.
                        menu.add(language.id, language.id, language.id, language.code)
                                .setTitle(language.code.toUpperCase())
                                .setIcon(drawable)
                                .setOnMenuItemClickListener(menuItem -> {
                                    // Checked again at click time because the selection may have
                                    // changed since the menu was built; choosing a language
                                    // restarts the app.
                                    if (!LanguageManager.getInstance(getApplicationContext()).getSelectedLanguage().equals(language.code)) {
                                        LanguageManager.getInstance(getApplicationContext()).selectLanguage(language.code);
                                        App.INSTANCE.restartApp();
                                    }
                                    return true;
                                }).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception ignored) {

                }


            }
        }

        if (App.isKrik()) {
            Drawable drawable = getResources().getDrawable(R.drawable.piggy_bank_solid);
            // Adds an untitled icon item that opens a fixed page in BrowserActivity.
            menu.add("")
                    .setIcon(drawable)
                    .setOnMenuItemClickListener(menuItem -> {
                        BrowserActivity.start(this, "https://www.newsroom.example/podrzi-nas/");
                        return false;
                    }).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the scanner, any non-OK result, such as a cancel, returns to the home item. An OK
        // result with null data does nothing.
        if (requestCode == QRCODE && resultCode != RESULT_OK) {
            getDrawerLayout().leftHomeSelect();
        } else if (requestCode == QRCODE && resultCode == RESULT_OK && data != null) {
            // The scanned text comes from the "qrcode" extra and is shown in ResultFragment.
            HomeActivity.this.showFrag(ResultFragment.getInstance(data.getStringExtra("qrcode")), "Results");
        }
    }

    public void updateToolbarColor(String colorHex) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null && colorHex != null) {
            // Color.parseColor throws IllegalArgumentException for unknown formats such as "#12";
            // a null colour is ignored.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorHex)));
        }
    }

    public Menu getMenu() {
        return menu;
    }

    private void setupDeepLinkMenu(Intent intent) {
        try{
            // The caller guarantees a non-null action; the whole data string is passed to
            // ResultFragment as if it were a scan result.
            if (intent.getDataString() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Handler handler = new Handler(getMainLooper());
                // Waits 500 ms on the main looper, then marks the scanner menu entry and shows the
                // result; any exception is logged, not rethrown.
                handler.postDelayed(() -> {
                    setupMenuTitleForScan();
                    HomeActivity.this.showFrag(ResultFragment.getInstance(intent.getDataString()), "Results");
                }, 500);

            } else {
                Log.d(TAG, "Browsable Intent Go to Else");
            }
        }catch (Exception e){
            Log.e(TAG,"Exception at setupDeepLinkMenu "+e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the scan button is handled. The scanner item is marked in the drawer and toolbar
        // before the scanner launches.
        if(view.getId()==R.id.fab_scan){
            setupMenuTitleForScan();
            startActivityForResult(new Intent(this, QrCodeScannerActivity.class), QRCODE);
        }
    }

    /**
     * Finds the first left menu entry whose id is 41 or whose title is "QR Skener" (case ignored),
     * and repeats the selection steps of onDrawerLeftItemSelected without replacing the fragment.
     * No match changes nothing. A null title throws unless the id matched first, and the exception
     * is logged.
     */
    void setupMenuTitleForScan(){
        try{
            MenuItem [] leftMenu=App.INSTANCE.settings.getSelectedLanguage().leftMenus();
            for(int i=0; i<leftMenu.length; i++){
                if (leftMenu[i].id == 41 || leftMenu[i].title.equalsIgnoreCase("QR Skener")) {
                    if (i != 0) {
                        isCartWebViewShown = false;
                        showCart = false;
                    }

                    this.selectedItem = leftMenu[i];
                    drawerLayout.selectedLeftItemWithPosition(leftMenu[i],i);
                    this.updateToolbar(i, leftMenu[i].title);
                    setupBehavior();
                    break;
                }
            }
        }catch (Exception e){
            Log.d(TAG,"Exception at setup MenuTitle");
        }
    }

    /**
     * Focus gain calls play, which also requests focus again and restarts the stream; loss and
     * transient loss stop only while the flag says playing. Other values, such as
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {

                    Log.e("TAG", "onAudioFocusChange " + focusChange);

                    switch (focusChange) {

                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Resume your media player here
                            play();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            // You have lost focus for a long time, stop playing
                            if (getIsPlaying()) {
                                stop();
                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // You have lost focus for short time, stop playing
                            if (getIsPlaying()) {
                                stop();
                            }
                            break;

                    }
                }
            };

    /**
     * Toggles on the stored playing flag. Without a network, only the "No internet" toast appears
     * and the flag stays as it was.
     */
    public void startStopPlaying() {
        if (Global.isNetworkAvailable(this)) {
            try {
                if (getIsPlaying()) {
                    stop();
                } else {
                    play();
                }
            } catch (Exception e) {
                Log.e("TAG", "Exception at startStop " + e.toString());
            }
        } else {
            Toast.makeText(getApplicationContext(), "No internet", Toast.LENGTH_LONG).show();

        }
    }

    private void play() {
        try {
            // The flag is set before the service is started, so setupFabButton below already reads
            // the new state.
            setIsPlaying(true);
            Intent serviceIntent = new Intent(HomeActivity.this, MyStreamService.class);
            // MyStreamService receives its command as the "playStop" extra: "play" here, "stop" in
            // stop().
            serviceIntent.putExtra("playStop", "play");
            startService(serviceIntent);

            setupAudioListener();
            if (menuPagesWithBottomAndTop != null) {
                menuPagesWithBottomAndTop.setupFabButton();
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception at play " + e.toString());
        }
    }

    private void stop() {
        try {
            setIsPlaying(false);
            Intent serviceIntent = new Intent(HomeActivity.this, MyStreamService.class);
            serviceIntent.putExtra("playStop", "stop");
            startService(serviceIntent);
            if (menuPagesWithBottomAndTop != null) {
                menuPagesWithBottomAndTop.setupFabButton();
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception at stop " + e.toString());
        }
    }

    public boolean getIsPlaying() {
        // The flag lives in preferences, so it outlives this activity instance.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("isPlaying", MODE_PRIVATE);
        // Returns false if the flag has never been written. The "isPlaying" preferences file is
        // separate from the default preferences.
        return sharedPref.getBoolean("isPlaying", false);

    }

    private void setIsPlaying(boolean isPlaying) {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("isPlaying", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isPlaying", isPlaying);
        // apply writes to disk asynchronously, but the in-memory value changes at once, so
        // getIsPlaying sees it straight away.
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // The same listener instance that requested focus is the one passed to abandonAudioFocus,
        // which matches on the listener.
        if (App.isBoom93()) {
            stop();
            setIsPlaying(false);
            stopService(new Intent(getApplicationContext(), MyStreamService.class));
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        super.onDestroy();
    }

    public void setupAudioListener() {
        try {

            // Requests full gain on the music stream. The result is logged, where
            // AUDIOFOCUS_REQUEST_GRANTED equals 1; a repeat request with the same listener
            // replaces the earlier one.
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Log.e("TAG", "onAudioFocusChange requestAudioFocus called " + result);
        } catch (Exception e) {
            Log.e("TAG", "Exception at setupListener " + e.toString());
        }
    }

    public void hideShowToolbar(boolean isHide) {
        Log.e("TAG", "Hide Show ToolBar " + isHide);
    }
    public void updateThemeByMenuId(int menuID){
        // Does nothing unless header_logo is on. Menu id 1 selects the _celebrities logo and
        // colour, 2 selects the _sport pair, and any other id keeps the default logo and primary
        // colour.
        if (getResources().getBoolean(R.bool.header_logo)) {

            int toolbarRes=R.drawable.ic_logo;
            int toolbarBackground=R.color.primary;
            if(menuID==1){
                toolbarRes=R.drawable.ic_logo_tripfoumi_celebrities;
                toolbarBackground=R.color.toolbar_tripfoumi_celebrities;
            }else if(menuID==2){
                toolbarRes=R.drawable.ic_logo_tripfoumi_sport;
                toolbarBackground=R.color.toolbar_tripfoumi_sport;
            }

            // header_logo_center decides whether the centred logo's image or the regular logo view
            // gets the new image.
            if (getResources().getBoolean(R.bool.header_logo_center)) {
                ImageView imageView = centerLogo.findViewById(R.id.img_logo);
                imageView.setImageResource(toolbarRes);
            } else {
                logo.setImageResource(toolbarRes);
            }
            toolbar.setBackgroundColor(ContextCompat.getColor(this, toolbarBackground));

            // The chosen resource ids are saved as "logoRes" and "toolbarBackground" in the
            // default preferences.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
            sharedPref.edit()
                    .putInt("logoRes",toolbarRes)
                    .putInt("toolbarBackground", toolbarBackground)
                    .apply();
        }

    }

}
