/*
 * Shows the my_content list and opens a tapped article in BrowserActivity.
 */
package io.valralor.android.controllers.saved;

public class SavedArticlesFragment extends ItemListFragment {

    @Override
    protected String endpoint() {
        return "my_content";
    }
}
