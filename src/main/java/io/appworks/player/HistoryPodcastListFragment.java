/*
 * Shows the podcast_history list through ItemListFragment, which fetches its items and opens a
 * tapped one.
 */
package io.appworks.player;

import io.valralor.android.controllers.saved.ItemListFragment;

public class HistoryPodcastListFragment extends ItemListFragment {

    @Override
    protected String endpoint() {
        return "podcast_history";
    }
}
