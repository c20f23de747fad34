/*
 * Builds a scrolling menu of feature buttons from a ButtonContainer and a list of features, both
 * passed as fragment arguments. onCreateView chooses list or tile mode, reads that mode's settings
 * over its defaults, and converts the row height to pixels. It then places one item per row in
 * list mode, or TILES_PER_ROW items per row in tile mode. createItem builds each item as a
 * FrameLayout with an optional network image under the name. A tap hands the feature to its
 * onSelected together with the host activity, which must implement FeatureSupportInterface.
 */
package com.quavaren.wallaby;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavaren.volley.QuavaRenImageLoader;
import com.quavaren.wallaby.feature.ButtonContainer;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of features, as a list of rows or as tiles two to a row, each showing the feature's name
 * and image as the settings say; a tap selects the feature. Without a container (the home screen)
 * or tile settings it is a list, and without list settings its rows show the image on the left.
 */
public class ButtonContainerFragment extends Fragment {

    private static final String ARG_CONTAINER = "container";
    private static final String ARG_FEATURES = "features";
    /**
     * Used both to decide when a new tile row starts and to pad a short last row.
     */
    private static final int TILES_PER_ROW = 2;

    public static ButtonContainerFragment newInstance(ButtonContainer container, List<Feature> features) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTAINER, container);
        // Copied into an ArrayList because putParcelableArrayList takes only an ArrayList.
        args.putParcelableArrayList(ARG_FEATURES, new ArrayList<>(features));
        ButtonContainerFragment fragment = new ButtonContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ButtonContainer buttonContainer = getArguments().getParcelable(ARG_CONTAINER);
        List<Feature> features = getArguments().getParcelableArrayList(ARG_FEATURES);
        // Tile mode needs a container that has tile settings and does not default to a list. In
        // the else-if below, buttonContainer is therefore non-null and has tile settings.
        boolean isList = buttonContainer == null || buttonContainer.isListViewDefault() || !buttonContainer.hasTileView();
        // List defaults: a null text position, which gravity maps to START, the image on the left,
        // and both text and image shown.
        ButtonContainer.Position textPosition = null;
        boolean hasText = true;
        ButtonContainer.Position imagePosition = ButtonContainer.Position.LEFT;
        boolean hasImage = true;
        boolean isScaleFill = false;
        if (isList && buttonContainer != null && buttonContainer.hasListView()) {
            textPosition = buttonContainer.getListViewSettings().textPosition;
            hasText = buttonContainer.getListViewSettings().hasText;
            imagePosition = buttonContainer.getListViewSettings().imagePosition;
            hasImage = buttonContainer.getListViewSettings().hasImage;
            isScaleFill = buttonContainer.getListViewSettings().isScaleFill;
        } else if (!isList) {
            textPosition = buttonContainer.getTileViewSettings().textPosition;
            hasText = buttonContainer.getTileViewSettings().hasText;
            // A null image position in tile mode makes the image span the whole tile and adds no
            // side padding to the text.
            imagePosition = null;
            hasImage = buttonContainer.getTileViewSettings().hasImage;
            isScaleFill = buttonContainer.getTileViewSettings().isScaleFill;
        }
        boolean isOverlayGradient = buttonContainer != null && buttonContainer.isOverlayGradient();
        // The height is in dp; zero or less falls back to 56 for lists and 120 for tiles. For
        // example, 56 dp at a density of 2.0 gives 112 px. The same value is also the width of a
        // side image, so that image is square.
        int rowHeight = buttonContainer != null && buttonContainer.getRowHeight() > 0
                ? buttonContainer.getRowHeight() : (isList ? 56 : 120);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight,
                getResources().getDisplayMetrics());

        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < features.size(); i++) {
            // In tile mode a row starts at every even index: index 0 starts a row, 1 joins it, and
            // 2 starts the next.
            if (isList || i % TILES_PER_ROW == 0) {
                row = new LinearLayout(getActivity());
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            View item = createItem(features.get(i), textPosition, hasText,
                    imagePosition, hasImage, isScaleFill, isOverlayGradient, height);
            // Width 0 with weight 1 makes the items in a row share its width equally.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // With an odd count the last tile row holds one tile, and an empty weighted spacer keeps
        // it at half width. For example, 5 features give rows of 2, 2 and 1 plus the spacer. An
        // empty list gives 0 % 2 == 0, so the null row is never touched.
        if (!isList && features.size() % TILES_PER_ROW != 0) {
            row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 0, 1));
        }
        // The rows go into a ScrollView as its single child, so long menus can scroll.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(rows);
        return scrollView;
    }

    /**
     * CENTER maps to CENTER_HORIZONTAL and RIGHT to END; LEFT, null and any other value map to
     * START.
     */
    private static int gravity(ButtonContainer.Position position) {
        return position == ButtonContainer.Position.CENTER ? Gravity.CENTER_HORIZONTAL
                : position == ButtonContainer.Position.RIGHT ? Gravity.END : Gravity.START;
    }

    /**
     * A row's image is a square at its place (a tile's fills the tile), under the name; a soft
     * overlay is a gradient behind the name that keeps it readable over the image.
     */
    private View createItem(final Feature feature, ButtonContainer.Position textPosition, boolean hasText,
                            ButtonContainer.Position imagePosition, boolean hasImage, boolean isScaleFill,
                            boolean isOverlayGradient, int height) {
        FrameLayout item = new FrameLayout(getActivity());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView text = new TextView(getActivity());
        // Without text the view is still added, just empty, so the layering and overlay below stay
        // the same.
        text.setText(hasText ? feature.getName() : null);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setGravity(Gravity.CENTER_VERTICAL | gravity(textPosition));
        // The padding leaves room for a square side image. With a left image, a height of 112 px
        // and padding of 32 px, the left padding is 144 px, so the text starts past the image.
        text.setPadding(padding + (imagePosition == ButtonContainer.Position.LEFT ? height : 0), 0,
                padding + (imagePosition == ButtonContainer.Position.RIGHT ? height : 0), 0);
        if (hasImage) {
            NetworkImageView image = new NetworkImageView(getActivity());
            // Scale fill crops the image to cover its box; otherwise the whole image fits inside
            // it.
            image.setScaleType(isScaleFill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            image.setImageUrl(feature.getImage(), QuavaRenImageLoader.getInstance(getActivity()));
            // A side image is height pixels wide, which makes it square, and sits at its
            // position's gravity; a tile's image uses MATCH_PARENT.
            item.addView(image, new FrameLayout.LayoutParams(imagePosition != null ? height : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, gravity(imagePosition)));
            if (isOverlayGradient) {
                // The overlay is added only when an image is shown. It runs from mostly opaque at
                // the bottom to fully transparent at the top, in the same color.
                text.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xCCF2F2F2, 0x00F2F2F2}));
            }
        }
        // The text is added after the image, so it draws on top of it.
        item.addView(text);
        // The name is always set as the content description, even when hasText hides it on screen.
        item.setContentDescription(feature.getName());
        item.setBackgroundResource(R.drawable.core_menu_item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast happens at tap time, so the activity the fragment is attached to then
                // must implement FeatureSupportInterface.
                feature.onSelected(getActivity(), (FeatureSupportInterface) getActivity());
            }
        });
        return item;
    }
}
