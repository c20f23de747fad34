/*
 * Shows one button, labeled with the name of the Feature passed as an argument, that selects that
 * feature when tapped.
 */
package com.quavaren.wallaby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;

/**
 * Stands for a feature inside a container: a button with its name that selects it.
 */
public class EmptyFeatureFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";

    public static EmptyFeatureFragment newInstance(Feature feature) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        EmptyFeatureFragment fragment = new EmptyFeatureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Feature feature = getArguments().getParcelable(ARG_FEATURE);
        Button button = new Button(getActivity());
        button.setText(feature.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is cast on each tap, so whatever activity the fragment is
                // attached to at that moment must implement FeatureSupportInterface.
                feature.onSelected(getActivity(), (FeatureSupportInterface) getActivity());
            }
        });
        return button;
    }
}
