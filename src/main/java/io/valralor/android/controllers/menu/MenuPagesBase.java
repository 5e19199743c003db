/*
 * Subclasses choose the bars by setting top or below in their constructors, before onCreateView
 * reads them, and onPage gives them each new page. The menu items travel as JSON in the arguments
 * and are parsed again on each view creation. select is the only way pages change: both bar
 * listeners and the first load call it, and it replaces the child page and keeps any existing bars
 * in step.
 */
package io.valralor.android.controllers.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import io.valralor.android.request.model.MenuItem;

/** One page per top menu item in a child container, picked with tabs above and/or a bottom navigation. */
public abstract class MenuPagesBase extends Fragment {
    /**
     * Set by subclass constructors and read only in onCreateView, so changing them later does not
     * affect a view that already exists.
     */
    boolean top, below;
    /**
     * Holds the page container; anything a subclass adds here later is drawn over the pages,
     * because the area is a FrameLayout.
     */
    FrameLayout area;
    private FrameLayout pages;
    private MenuItem[] items;
    private TabLayout tabs;
    private BottomNavigationView bottom;
    /**
     * Index of the page on screen, or -1 before the first select.
     */
    private int shown;

    static <F extends MenuPagesBase> F withMenus(F fragment, MenuItem[] topMenus) {
        Bundle args = new Bundle();
        args.putString("menus", new Gson().toJson(topMenus));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called with each new page right after its replace is committed; commit is asynchronous, so
     * the page may not have a view yet.
     */
    abstract void onPage(MenuPageFragment page);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = getContext();
        items = new Gson().fromJson(getArguments().getString("menus"), MenuItem[].class);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        if (top) {
            tabs = new TabLayout(c);
            for (MenuItem item : items) {
                tabs.addTab(tabs.newTab().setText(item.title));
            }
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabSelected(TabLayout.Tab tab) {
                    select(tab.getPosition());
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                }

                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            root.addView(tabs);
        }
        area = new FrameLayout(c);
        // Generated ids let fragment transactions target these views built in code; pages sits
        // inside area, so overlays in area are not removed when the page is replaced.
        area.setId(View.generateViewId());
        pages = new FrameLayout(c);
        pages.setId(View.generateViewId());
        area.addView(pages);
        // A height of 0 with weight 1 makes the area fill the space left between the bars.
        root.addView(area, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (below) {
            bottom = new BottomNavigationView(c);
            for (int i = 0; i < items.length; i++) {
                // Each bottom item's id is its index, which the listener passes straight to
                // select.
                bottom.getMenu().add(0, i, i, items[i].title);
            }
            bottom.setOnNavigationItemSelectedListener(item -> {
                select(item.getItemId());
                return true;
            });
            root.addView(bottom);
        }
        // Reset on every view creation, so select(0) is not skipped when the view is rebuilt.
        shown = -1;
        // Expects at least one menu item, because items[0] is read.
        select(0);
        return root;
    }

    // Marking the page in a bar calls back here; the check on shown ends that.
    private void select(int i) {
        if (i == shown) {
            return;
        }
        shown = i;
        // A new fragment is made each time, so going back to a tab loads its page again.
        MenuPageFragment page = MenuPageFragment.getInstance(items[i]);
        getChildFragmentManager().beginTransaction().replace(pages.getId(), page).commit();
        onPage(page);
        if (tabs != null) {
            tabs.getTabAt(i).select();
        }
        if (bottom != null) {
            bottom.setSelectedItemId(i);
        }
    }
}
