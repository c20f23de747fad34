/*
 * Shows a web page full size, with a centred loading line laid over it until the page finishes.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavaren.wallaby.feature.FeatureColors;

/**
 * Shows a web page in the app, on the feature's background colour, with a loading line in its
 * text colour until the page is in.
 */
public class WebLinkFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read in onCreateView.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_BACKGROUND = "background";
    private static final String ARG_FOREGROUND = "foreground";

    /**
     * Colours travel as strings and are parsed in onCreateView, with white and black as the
     * fallbacks.
     */
    public static WebLinkFragment newInstance(String url, String backgroundColor, String foregroundColor) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_BACKGROUND, backgroundColor);
        args.putString(ARG_FOREGROUND, foregroundColor);
        WebLinkFragment fragment = new WebLinkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int background = FeatureColors.parseColor(args.getString(ARG_BACKGROUND), Color.WHITE);
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setBackgroundColor(background);

        final TextView loading = new TextView(getActivity());
        loading.setText(R.string.web_link_loading);
        loading.setTextColor(FeatureColors.parseColor(args.getString(ARG_FOREGROUND), Color.BLACK));
        loading.setGravity(Gravity.CENTER);

        WebView webView = new WebView(getActivity());
        // The WebView gets the same background, so its area matches the frame before the page
        // draws.
        webView.setBackgroundColor(background);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so that onPageFinished is reported. With a
        // WebViewClient set, links followed in the page load in this view by default.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again on later navigations; hiding an already hidden
                // view changes nothing.
                loading.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(args.getString(ARG_URL));

        layout.addView(webView);
        // Added after the WebView, so the FrameLayout draws it on top.
        layout.addView(loading);
        return layout;
    }
}
