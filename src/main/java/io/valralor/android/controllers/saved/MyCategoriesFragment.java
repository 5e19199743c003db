/*
 * Shows the my_categories list and opens a tapped category in BrowserActivity.
 */
package io.valralor.android.controllers.saved;

public class MyCategoriesFragment extends ItemListFragment {

    @Override
    protected String endpoint() {
        return "my_categories";
    }
}
