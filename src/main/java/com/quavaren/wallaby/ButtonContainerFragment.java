package com.quavaren.wallaby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavaren.wallaby.feature.ButtonContainer;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of features, as a list of rows or as tiles two to a row, each showing the feature's name;
 * a tap selects the feature. Without a container (the home screen) or tile settings it is a list.
 */
public class ButtonContainerFragment extends Fragment {

    private static final String ARG_CONTAINER = "container";
    private static final String ARG_FEATURES = "features";
    private static final int TILES_PER_ROW = 2;

    public static ButtonContainerFragment newInstance(ButtonContainer container, List<Feature> features) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTAINER, container);
        args.putParcelableArrayList(ARG_FEATURES, new ArrayList<>(features));
        ButtonContainerFragment fragment = new ButtonContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ButtonContainer buttonContainer = getArguments().getParcelable(ARG_CONTAINER);
        List<Feature> features = getArguments().getParcelableArrayList(ARG_FEATURES);
        boolean isList = buttonContainer == null || buttonContainer.isListViewDefault() || !buttonContainer.hasTileView();
        ButtonContainer.Position textPosition = null;
        boolean hasText = true;
        if (isList && buttonContainer != null && buttonContainer.hasListView()) {
            textPosition = buttonContainer.getListViewSettings().textPosition;
            hasText = buttonContainer.getListViewSettings().hasText;
        } else if (!isList) {
            textPosition = buttonContainer.getTileViewSettings().textPosition;
            hasText = buttonContainer.getTileViewSettings().hasText;
        }
        int rowHeight = buttonContainer != null && buttonContainer.getRowHeight() > 0
                ? buttonContainer.getRowHeight() : (isList ? 56 : 120);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeight,
                getResources().getDisplayMetrics());

        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < features.size(); i++) {
            if (isList || i % TILES_PER_ROW == 0) {
                row = new LinearLayout(getActivity());
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            TextView item = createItem(features.get(i), textPosition, hasText);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (!isList && features.size() % TILES_PER_ROW != 0) {
            row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 0, 1));
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(rows);
        return scrollView;
    }

    private TextView createItem(final Feature feature, ButtonContainer.Position textPosition, boolean hasText) {
        TextView item = new TextView(getActivity());
        item.setText(hasText ? feature.getName() : null);
        item.setContentDescription(feature.getName());
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        item.setGravity(Gravity.CENTER_VERTICAL | (textPosition == ButtonContainer.Position.CENTER ? Gravity.CENTER_HORIZONTAL
                : textPosition == ButtonContainer.Position.RIGHT ? Gravity.END : Gravity.START));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        item.setPadding(padding, 0, padding, 0);
        item.setBackgroundResource(R.drawable.core_menu_item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feature.onSelected(getActivity(), (FeatureSupportInterface) getActivity());
            }
        });
        return item;
    }
}
