/*
 * onCreateView builds a FrameLayout holding the image, sized by heightForSize, with a centred
 * loading text on top of it. The image loader's listener swaps in the bitmap and hides the text,
 * or turns the text into an error message. The loader's ImageContainer is kept in _request so
 * onDestroyView can cancel the load. A tap hands the link to RssFeedFragment.openLink along with
 * the feature's colours.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quavaren.volley.QuavaRenImageLoader;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.StaticImage;

/**
 * One image on the feature's background, as tall as its size says (a part of the content area)
 * and aligned to the top, middle or bottom, filling its box or fitting in it. A tap opens its
 * link, if it has one, as the content display type says.
 */
public class StaticImageFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    private static final String ARG_CONTENT_AREA_HEIGHT = "content_area_height";

    /**
     * Set in onCreateView and cancelled in onDestroyView.
     */
    private ImageLoader.ImageContainer _request;

    public static StaticImageFragment newInstance(StaticImage feature, int contentAreaHeight) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        args.putInt(ARG_CONTENT_AREA_HEIGHT, contentAreaHeight);
        StaticImageFragment fragment = new StaticImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The part of the content area that a size takes: small a quarter, medium a half, between
     * three quarters, full (or none) all of it; the whole parent when the height is not known.
     */
    static int heightForSize(int size, int contentAreaHeight) {
        // Zero or a negative height counts as unknown.
        if (contentAreaHeight <= 0) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        switch (size) {
            case StaticImage.CONTENT_SIZE_SMALL:
                // For a content area of 1000 px: small gives 250, medium 500 and between 750.
                // Multiplying before dividing keeps the result close, for example 1001 * 3 / 4 =
                // 750.
                return contentAreaHeight / 4;
            case StaticImage.CONTENT_SIZE_MEDIUM:
                return contentAreaHeight / 2;
            case StaticImage.CONTENT_SIZE_BETWEEN:
                return contentAreaHeight * 3 / 4;
            default:
                return contentAreaHeight;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final StaticImage feature = getArguments().getParcelable(ARG_FEATURE);
        final int background = FeatureColors.getColorOrDefault(feature.getColors().getBackground(), Color.WHITE);
        final int foreground = FeatureColors.getColorOrDefault(feature.getColors().getForeground(), Color.BLACK);
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setBackgroundColor(background);

        final ImageView image = new ImageView(getActivity());
        // Fill crops the image so it covers its box; otherwise the whole image fits inside the
        // box, centred.
        image.setScaleType(feature.isScaleFill() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // Any align other than top or bottom centres the box vertically; this only shows when the
        // box is shorter than the layout.
        int align = feature.getAlign() == StaticImage.CONTENT_ALIGN_TOP ? Gravity.TOP
                : feature.getAlign() == StaticImage.CONTENT_ALIGN_BOTTOM ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                heightForSize(feature.getSize(), getArguments().getInt(ARG_CONTENT_AREA_HEIGHT)), align));
        // Only an image with a link gets a click listener.
        if (!TextUtils.isEmpty(feature.getLink())) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The external flag is true only for the EXTERNAL display type, and the
                    // resolved colours go with the link.
                    RssFeedFragment.openLink(StaticImageFragment.this, feature, feature.getLink(),
                            feature.getContentDisplayType() == Feature.DetailDisplayType.EXTERNAL,
                            background, foreground);
                }
            });
        }

        final TextView status = new TextView(getActivity());
        status.setText(R.string.feeds_loading);
        status.setTextColor(foreground);
        status.setGravity(Gravity.CENTER);
        // Added after the image, the status text draws on top of it until a bitmap arrives.
        layout.addView(status);

        _request = QuavaRenImageLoader.getInstance(getActivity()).get(feature.getImageLink(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A reply without a bitmap, such as Volley's first immediate call before the
                // download finishes, leaves the loading text up.
                if (response.getBitmap() != null) {
                    image.setImageBitmap(response.getBitmap());
                    status.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the text stays visible and now shows the error.
                status.setText(R.string.feeds_image_error);
            }
        });
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Cancelling drops the listener, so a late reply does not touch the views of a destroyed
        // layout.
        _request.cancelRequest();
        super.onDestroyView();
    }
}
