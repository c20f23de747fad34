/*
 * Describes a single-image feature whose image URL, tap target, content display type, scaling,
 * size and alignment come from its settings, read once in the constructor. Both onSelected and
 * fragmentForContainer create a StaticImageFragment sized with the support object's content area
 * height. onSelected, however, refuses the EXTERNAL detail display type and only logs it.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.StaticImageFragment;

import java.util.List;

@SuppressLint("ParcelCreator")
public class StaticImage extends Feature {
    private static final String SETTINGS_IMAGE = "image";
    private static final String SETTINGS_LINK = "link_to";
    private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
    private static final String SCALE_FILL = "fill";
    private static final String SETTINGS_SCALE = "scale";
    private static final String SETTINGS_SIZE = "size";
    private static final String SETTINGS_ALIGN = "align";


    /**
     * Named values for the size setting; the constructor stores whatever integer that setting
     * holds, and getSize returns it.
     */
    public static final int CONTENT_SIZE_SMALL = 1;
    public static final int CONTENT_SIZE_MEDIUM = 2;
    public static final int CONTENT_SIZE_FULL = 3;
    public static final int CONTENT_SIZE_BETWEEN = 4;

    /**
     * Named values for the alignment setting, stored the same way as the raw integer and returned
     * by getAlign.
     */
    public static final int CONTENT_ALIGN_TOP = 1;
    public static final int CONTENT_ALIGN_MIDDLE = 2;
    public static final int CONTENT_ALIGN_BOTTOM = 3;

    private String _imageLink;
    private String _link;
    private Feature.DetailDisplayType _contentDisplayType;
    private boolean _isScaleFill;
    private int _size;
    private int _align;

    public StaticImage(int id, String name, DisplayType displayType, String image,
                       List<String> deepLinks, String userLevel, int order,
                       DetailDisplayType detailDisplayType,
                       int parent, JsonObject settings) {
        super(id, name, FeatureType.STATIC_IMAGE, displayType, image, deepLinks, userLevel, order,
                detailDisplayType, parent, settings);

        _imageLink = getSettingString(SETTINGS_IMAGE);
        _link = getSettingString(SETTINGS_LINK);
        _contentDisplayType = Feature.DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
        // The scale setting is text, and only the exact value fill enables fill scaling; any other
        // value, or an absent one, leaves it false because equals on null returns false.
        _isScaleFill = SCALE_FILL.equals(getSettingString(SETTINGS_SCALE));
        _size = getSettingInt(SETTINGS_SIZE);
        _align = getSettingInt(SETTINGS_ALIGN);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            featureSupport.showFeatureFragment(this, StaticImageFragment.newInstance(this, featureSupport.getContentAreaHeight()));
        }
        else {
            Log.e(StaticImage.class.getSimpleName(),
                    "Static Image Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport,
                                         boolean isInScroller) {
        // This path skips the detail display type check and ignores isInScroller, so embedded and
        // selected instances get the same fragment arguments.
        return StaticImageFragment.newInstance(this, featureSupport.getContentAreaHeight());
    }

    public String getImageLink() {
        return _imageLink;
    }

    public String getLink() {
        return _link;
    }

    public Feature.DetailDisplayType getContentDisplayType() {
        return _contentDisplayType;
    }

    public boolean isScaleFill() {
        return _isScaleFill;
    }

    public int getSize() {
        return _size;
    }

    public int getAlign() {
        return _align;
    }
}
