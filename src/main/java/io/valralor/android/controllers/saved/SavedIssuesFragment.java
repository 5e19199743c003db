/*
 * Shows the my_issues list but opens a tapped issue inside the fragment itself: the list is
 * replaced by a WebView, and issueShown records this so callers can tell the list is gone.
 */
package io.valralor.android.controllers.saved;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import io.valralor.android.request.model.MenuItem;

public class SavedIssuesFragment extends ItemListFragment {
    private boolean issueShown;

    @Override
    protected String endpoint() {
        return "my_issues";
    }

    @Override
    protected void open(MenuItem item) {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(item.url);
        // getView is the FrameLayout made by ItemListFragment, so clearing it removes the list. A
        // null up indicator then restores the theme's default arrow in place of the menu icon.
        ViewGroup frame = (ViewGroup) getView();
        frame.removeAllViews();
        frame.addView(webView);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);
        issueShown = true;
    }

    public boolean isIssueShown() {
        return issueShown;
    }
}
