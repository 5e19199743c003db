/*
 * Adds tabs to the bottom-bar variant and lays optional panels over the page area: showWeather and
 * showZodiac add a web page for a fixed menu id over the current page, and the hide methods remove
 * it. The static flags record which panels are up and are reset whenever a new instance is made.
 * For boom93, onStart also puts a play button in the bottom-end corner of the area.
 */
package io.valralor.android.controllers.menu;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.MenuItem;

public class MenuPagesWithBottomAndTop extends MenuPagesWithBottomFragment {
    /**
     * Static, so they describe the instance made last; the constructor resets both.
     */
    public static boolean isWeatherShown, isZodiacShown;
    private MenuPageFragment weather, zodiac;
    private FloatingActionButton fab;

    public MenuPagesWithBottomAndTop() {
        top = true;
        // HomeActivity shows the Dan icons while this is on show: its menu is prepared again as it comes and goes.
        setHasOptionsMenu(true);
        isWeatherShown = isZodiacShown = false;
    }

    public static MenuPagesWithBottomAndTop getInstance(MenuItem[] topMenus) {
        return withMenus(new MenuPagesWithBottomAndTop(), topMenus);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupFabButton();
    }

    public void showWeather() {
        weather = panel(222);
        isWeatherShown = true;
    }

    public void hideWeather() {
        remove(weather);
        isWeatherShown = false;
    }

    public void showZodiac() {
        zodiac = panel(223);
        isZodiacShown = true;
    }

    public void hideZodiac() {
        remove(zodiac);
        isZodiacShown = false;
    }

    private MenuPageFragment panel(int menuId) {
        // The URL is API plus the id; for example, 222 gives API + "getMenu/222/html". The view
        // has to exist, because area's id is read.
        MenuPageFragment page = MenuPageFragment.withUrl(new MenuPageFragment(), RequestModel.API + "getMenu/" + menuId + "/html");
        // Uses add, not replace, so the panel lies over the page in area while the page keeps its
        // own container underneath.
        getChildFragmentManager().beginTransaction().add(area.getId(), page).commit();
        return page;
    }

    private void remove(MenuPageFragment panel) {
        // Removes only this panel fragment; the page below it stays.
        getChildFragmentManager().beginTransaction().remove(panel).commit();
    }

    /** The radio app's play button: its icon shows whether the stream plays. */
    public void setupFabButton() {
        // Apps other than boom93 get no button.
        if (!App.isBoom93()) {
            return;
        }
        HomeActivity home = (HomeActivity) getActivity();
        // Made once per fragment instance, so onStart calls after the first only refresh the icon.
        if (fab == null) {
            fab = new FloatingActionButton(getContext());
            fab.setOnClickListener(v -> home.startStopPlaying());
            area.addView(fab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        // Shows the stop icon while HomeActivity reports playing and the play icon otherwise;
        // calling this method again refreshes it.
        fab.setImageResource(home.getIsPlaying() ? R.drawable.ic_stop : R.drawable.ic_play);
    }
}
