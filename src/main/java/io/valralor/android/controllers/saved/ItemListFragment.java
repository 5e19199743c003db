/*
 * Subclasses give only the endpoint. The list is fetched from the API when the view is made, with
 * the token header that RequestModel adds, and each row shows an item's title through
 * MenuItem.toString. The ListView sits inside a frame, so a subclass can swap the frame's content,
 * as SavedIssuesFragment does.
 */
package io.valralor.android.controllers.saved;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;

import io.valralor.android.controllers.BrowserActivity;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.MenuItem;

/** The logged-in user's list at endpoint(); a tap opens the item. */
public abstract class ItemListFragment extends Fragment {

    protected abstract String endpoint();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getContext());
        ListView list = new ListView(getContext());
        frame.addView(list);
        // The request starts as soon as it is built, and the list stays empty until the answer
        // arrives.
        new RequestModel<>(getContext(), Request.Method.GET, RequestModel.API + endpoint(), MenuItem[].class, items -> {
            list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, items));
            // items is the array just parsed, so the row position indexes it directly.
            list.setOnItemClickListener((parent, view, position, id) -> open(items[position]));
        }, null);
        return frame;
    }

    /**
     * By default the item's URL opens in BrowserActivity; subclasses may show it in place instead.
     */
    protected void open(MenuItem item) {
        BrowserActivity.start(getContext(), item.url);
    }
}
