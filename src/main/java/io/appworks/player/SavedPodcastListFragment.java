/*
 * Shows the podcasts list through ItemListFragment, which fetches its items and opens a tapped
 * one.
 */
package io.appworks.player;

import io.valralor.android.controllers.saved.ItemListFragment;

public class SavedPodcastListFragment extends ItemListFragment {

    @Override
    protected String endpoint() {
        return "podcasts";
    }
}
