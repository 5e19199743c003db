/*
 * Shows one web page in a WebView with JavaScript enabled, loading the "url" argument set by
 * withUrl. Each new WebView is posted to onWebView so that owners can reach it, and canGoBack and
 * goBack let them move back through its history.
 */
package io.valralor.android.controllers.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import io.valralor.android.request.model.MenuItem;

public class MenuPageFragment extends Fragment {
    public MutableLiveData<WebView> onWebView = new MutableLiveData<>();
    private WebView webView;

    public static MenuPageFragment getInstance() {
        return new MenuPageFragment();
    }

    public static MenuPageFragment getInstance(MenuItem item) {
        return withUrl(new MenuPageFragment(), item.url);
    }

    /**
     * Generic so that subclasses such as BrowserFragment get their own type back; any arguments
     * set before are replaced.
     */
    protected static <F extends MenuPageFragment> F withUrl(F fragment, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        // A plain WebViewClient keeps link taps inside this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The no-argument getInstance sets no arguments, so its WebView starts empty.
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        // setValue has to run on the main thread, which is where onCreateView runs.
        onWebView.setValue(webView);
        return webView;
    }

    public boolean canGoBack() {
        // Returns false before the view exists.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
