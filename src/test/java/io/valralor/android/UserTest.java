package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.controllers.menu.MenuPageFragment;
import io.valralor.android.controllers.saved.SavedIssuesFragment;
import io.valralor.android.utils.UserAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends Run {

    /** Fills the user item's form and taps its button. */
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

    static boolean toasted(HomeActivity home, String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static ListView list(HomeActivity home, int position) {
        left(home, position);
        ListView list = (ListView) ((ViewGroup) shown(home).getView()).getChildAt(0);
        await(() -> list.getCount() == 2);
        return list;
    }

    static int upIcon(HomeActivity home) {
        return shadowOf(((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId();
    }

    @Test
    public void loginRefusesEmptyAndWrongThenLogsOut() {
        HomeActivity home = home("news");
        login(home, "ana@example.com", "");
        assertTrue(toasted(home, home.getString(R.string.empty_field)));
        login(home, "ana@example.com", "secret2");
        assertTrue(toasted(home, home.getString(R.string.wrong_password)));
        ViewGroup account = login(home, "ana@example.com", "secret1");
        assertEquals("ana@example.com", ((TextView) account.getChildAt(0)).getText().toString());
        account.getChildAt(1).performClick();
        assertFalse(UserAuth.isLoggedIn(home));
        assertTrue(account.getChildAt(0) instanceof EditText);
    }

    @Test
    public void cart() {
        HomeActivity home = home("news");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        assertTrue(toasted(home, home.getString(R.string.logged_in)));
        login(home, "ben@example.com", "secret2");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        await(() -> toasted(home, "Your cart is empty"));
        UserAuth.login(home, null, null);
        login(home, "ana@example.com", "secret1");
        shadowOf(home).clickMenuItem(R.id.action_right_cart);
        await(() -> home.getSupportFragmentManager().findFragmentByTag(" ") != null);
        WebView cart = ((MenuPageFragment) home.getSupportFragmentManager().findFragmentByTag(" ")).onWebView.getValue();
        await(() -> shadowOf(cart).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(cart).getLastLoadDataWithBaseURL().data.contains("<td>Subscription"));
        assertEquals(ListView.INVALID_POSITION, ((ListView) home.findViewById(R.id.left_drawer)).getCheckedItemPosition());

        HomeActivity bottom = start("news", true, new android.content.Intent()).get();
        UserAuth.login(bottom, "ana@example.com", "expired");
        WebView page = ((io.valralor.android.controllers.menu.MenuPagesWithBottomFragment) shown(bottom)).currentFrag.onWebView.getValue();
        page.setVisibility(View.INVISIBLE);
        shadowOf(bottom).clickMenuItem(R.id.action_right_cart);
        await(() -> page.getVisibility() == View.VISIBLE);
    }

    @Test
    public void savedListsShowTheUsersItems() {
        HomeActivity home = home("news");
        login(home, "ana@example.com", "secret1");
        for (int position : new int[]{3, 4, 10, 11}) {
            ListView list = list(home, position);
            list.performItemClick(list, 1, 1);
            next(home, BrowserActivity.class);
        }
        ListView issues = list(home, 2);
        issues.performItemClick(issues, 1, 1);
        assertTrue(((SavedIssuesFragment) shown(home)).isIssueShown());
        shadowOf(home).clickMenuItem(android.R.id.home);
        await(() -> !((SavedIssuesFragment) shown(home)).isIssueShown());
        assertEquals(R.drawable.ic_menu, upIcon(home));
        list(home, 2).performItemClick(issues, 0, 0);
        assertFalse(R.drawable.ic_menu == upIcon(home));
        home.onBackPressed();
        assertEquals(R.drawable.ic_menu, upIcon(home));
        assertTrue(((ListView) home.findViewById(R.id.left_drawer)).getCheckedItemPosition() == 0);
    }

    @Test
    public void languagesRestartTheApp() {
        HomeActivity home = home("news");
        assertNull(home.getMenu().findItem(1));
        assertEquals("HR", home.getMenu().findItem(2).getTitle());
        home.getMenu().performIdentifierAction(2, 0);
        next(App.INSTANCE, SplashActivity.class);
        home = home("news");
        assertEquals("Naslovnica", ((ListView) home.findViewById(R.id.left_drawer)).getItemAtPosition(0));
        left(home, 1);
        ListView languages = (ListView) shown(home).getView();
        languages.performItemClick(languages, 0, 0);
        next(App.INSTANCE, SplashActivity.class);
        assertEquals("Home", ((ListView) home("news").findViewById(R.id.left_drawer)).getItemAtPosition(0));
    }
}
