package io.valralor.android.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Shows a scanned text: a web address as a page, else the text. */
public class ResultFragment extends Fragment {

    public static ResultFragment getInstance(String text) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String text = getArguments().getString("text");
        if (URLUtil.isNetworkUrl(text)) {
            WebView webView = new WebView(getContext());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(text);
            return webView;
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        return textView;
    }
}
