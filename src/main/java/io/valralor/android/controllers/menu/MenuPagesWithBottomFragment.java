/*
 * The bottom-bar variant: its constructor turns on the bottom navigation, and currentFrag keeps
 * the page that select created last, for outside callers.
 */
package io.valralor.android.controllers.menu;

import io.valralor.android.request.model.MenuItem;

public class MenuPagesWithBottomFragment extends MenuPagesBase {
    public MenuPageFragment currentFrag;

    public MenuPagesWithBottomFragment() {
        below = true;
    }

    public static MenuPagesWithBottomFragment getInstance(MenuItem[] topMenus) {
        return withMenus(new MenuPagesWithBottomFragment(), topMenus);
    }

    @Override
    void onPage(MenuPageFragment page) {
        currentFrag = page;
    }
}
