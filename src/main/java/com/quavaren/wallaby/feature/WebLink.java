/*
 * Opens a configured URL in one of two ways: in an external app through an ACTION_VIEW intent, or
 * in-app in WebLinkFragment with the configured section colors. Inside a scroller it shows only an
 * empty placeholder fragment.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.EmptyFeatureFragment;
import com.quavaren.wallaby.R;
import com.quavaren.wallaby.WebLinkFragment;
import com.jacobsmedia.view.AlertDialogFragment;

import java.util.List;

@SuppressLint("ParcelCreator")
public class WebLink extends Feature {

    protected static final String SETTINGS_URL = "url";
    protected static final String SETTINGS_COLOR_BACKGROUND = "section_color";
    protected static final String SETTINGS_COLOR_FOREGROUND = "section_text";

    protected String _url;
    /**
     * The color settings are kept as raw strings and handed to WebLinkFragment without being
     * parsed.
     */
    protected String _foregroundColor;
    protected String _backgroundColor;

    public WebLink(int id, String name, DisplayType displayType,
            String image, List<String> deepLinks, String userLevel,
            int order, DetailDisplayType detailDisplayType, int parent,
            JsonObject settings) {
        super(id, name, FeatureType.WEB_LINK, displayType, image, deepLinks, userLevel,
                order, detailDisplayType, parent, settings);
        _url = getSettingString(SETTINGS_URL);
        _foregroundColor = getSettingString(SETTINGS_COLOR_FOREGROUND);
        _backgroundColor = getSettingString(SETTINGS_COLOR_BACKGROUND);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface support) {
        if (_detailDisplayType == DetailDisplayType.EXTERNAL) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            // resolveActivity first checks that some app can open the URL, because startActivity
            // with no match would throw. If none can, an alert dialog is shown instead.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                support.showFeatureDialogFragment(this, AlertDialogFragment
                        .newInstance(R.string.feature_web_link_no_activity, false));
            }
        } else {
            // The argument order is URL, then background, then foreground, matching
            // fragmentForContainer.
            support.showFeatureFragment(this, WebLinkFragment.newInstance(_url,_backgroundColor, _foregroundColor));
        }

    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface support, boolean inScroller) {
        // Inside a scroller the web content is replaced by an empty fragment; otherwise this
        // returns the same WebLinkFragment that selection shows.
        return inScroller ? EmptyFeatureFragment.newInstance(this) : WebLinkFragment.newInstance(_url, _backgroundColor, _foregroundColor);
    }
}
