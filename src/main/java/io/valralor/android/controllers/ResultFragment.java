/*
 * Shows a text passed in the "url" argument: a network URL is loaded by the parent's WebView, and
 * any other text is shown as plain text.
 */
package io.valralor.android.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import io.valralor.android.controllers.menu.MenuPageFragment;

public class ResultFragment extends MenuPageFragment {

    public static ResultFragment getInstance(String text) {
        return withUrl(new ResultFragment(), text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String text = getArguments().getString("url");
        // isNetworkUrl accepts only http and https URLs, so a plain word such as "hello" goes to
        // the TextView, and in that case onWebView never receives a value.
        if (URLUtil.isNetworkUrl(text)) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        return textView;
    }
}
