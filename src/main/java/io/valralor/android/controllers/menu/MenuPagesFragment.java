/*
 * The tabs-only variant: the constructor turns on the top bar, and fragmentToSelect keeps the page
 * that select created last.
 */
package io.valralor.android.controllers.menu;

import io.valralor.android.request.model.MenuItem;

public class MenuPagesFragment extends MenuPagesBase {
    public MenuPageFragment fragmentToSelect;

    public MenuPagesFragment() {
        top = true;
    }

    public static MenuPagesFragment getInstance(MenuItem[] topMenus) {
        return withMenus(new MenuPagesFragment(), topMenus);
    }

    @Override
    void onPage(MenuPageFragment page) {
        fragmentToSelect = page;
    }
}
