/*
 * Builds the settings rows when the view is created, from the feature passed as a parcelable
 * argument and from the hosting activity, which must implement FeatureSupportInterface. Current
 * values are read through isOn, the preference getters or the push API's tags, and each listener
 * writes the new value back before broadcasting it. All reads and writes go through _preferences,
 * which onCreateView sets before it builds any row. Listeners are attached only after the initial
 * state is shown, so building the screen stores and broadcasts nothing.
 */
package com.quavaren.wallaby;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavaren.view.ColorableSwitch;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.GoogleAnalytics;
import com.quavaren.wallaby.api.Localytics;
import com.quavaren.wallaby.api.UrbanAirship;
import com.quavaren.wallaby.feature.AppSettings;
import com.quavaren.wallaby.feature.AppSettings.SettingType;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.AudioRssFeed;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.VideoRssFeed;

/**
 * The settings screen: one row for each setting the feature offers, in its order, with its name
 * and description. An on/off setting is a switch in the feature's colours, the weather unit and
 * the playback quality are a choice, and the push subscriptions are a switch for each tag. Each
 * change is stored where the app reads it and announced with a setting-change broadcast.
 */
public class AppSettingsFragment extends Fragment {

    /**
     * Key under which newInstance stores the feature and onCreateView reads it back.
     */
    private static final String ARG_FEATURE = "feature";

    /**
     * Default shared preferences, set in onCreateView; every getter, setter and listener below
     * depends on it being set first.
     */
    private SharedPreferences _preferences;

    /**
     * The feature travels in the argument bundle, so a fragment recreated by the system gets the
     * same feature back.
     */
    public static AppSettingsFragment newInstance(AppSettings feature) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        AppSettingsFragment fragment = new AppSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppSettings feature = getArguments().getParcelable(ARG_FEATURE);
        // The cast throws ClassCastException if the host activity does not implement
        // FeatureSupportInterface.
        FeatureSupportInterface support = (FeatureSupportInterface) getActivity();
        _preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.settings_app_settings, container, false);
        ViewGroup rows = view.findViewById(R.id.settings_rows);
        // The feature decides which rows appear and in what order; a type matching none of the
        // branches below still gets its name and description row, but no control.
        for (final SettingType type : feature.getSettingsList(support)) {
            View row = addRow(inflater, rows, getString(type.getNameId()), getString(type.getDescriptionId()));
            if (type.isOnOff()) {
                // The listener is set after setChecked inside showSwitch, so showing the stored
                // state does not write or broadcast it again.
                ColorableSwitch onOff = showSwitch(row, feature, isOn(type));
                onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setOn(type, isChecked);
                        AppSettings.broadcastSettingChange(getActivity(), type, isChecked);
                    }
                });
            } else if (type == SettingType.PUSH_SUBSCRIPTIONS) {
                // The push subscriptions row itself carries no control; each tag gets its own row
                // after it. The cast assumes the support returns the push API for this type.
                final UrbanAirship urbanAirship = (UrbanAirship) support.getApiOfType(Api.ApiType.URBAN_AIRSHIP);
                for (final UrbanAirship.Tag tag : urbanAirship.getTags(_preferences)) {
                    // Tag rows pass a null description, which addRow hides, so they show only the
                    // tag's display text.
                    showSwitch(addRow(inflater, rows, tag.getDisplay(), null), feature, tag.isSubscribed())
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The tag's flag is stored first and then the full tag set is
                                    // applied, so the push service receives every tag's current
                                    // state and not only this one.
                                    tag.setSubscribed(_preferences, isChecked);
                                    urbanAirship.applyTags(_preferences);
                                    // The broadcast for a tag carries the tag's key rather than
                                    // the new on or off state.
                                    AppSettings.broadcastSettingChange(getActivity(), type, tag.getKey());
                                }
                            });
                }
            } else if (type == SettingType.WEATHER_UNIT || type == SettingType.PLAYBACK_QUALITY) {
                showChoice(row, type);
            }
        }
        return view;
    }

    private View addRow(LayoutInflater inflater, ViewGroup rows, String name, String description) {
        View row = inflater.inflate(R.layout.settings_row, rows, false);
        ((TextView) row.findViewById(R.id.settings_row_name)).setText(name);
        TextView descriptionView = row.findViewById(R.id.settings_row_description);
        descriptionView.setText(description);
        // A null description hides the view entirely, so name-only rows take no space for an empty
        // line.
        descriptionView.setVisibility(description != null ? View.VISIBLE : View.GONE);
        rows.addView(row);
        return row;
    }

    /**
     * Each row layout holds a hidden switch and a hidden spinner; this reveals the switch and
     * colours it before setting its state.
     */
    private ColorableSwitch showSwitch(View row, AppSettings feature, boolean isOn) {
        ColorableSwitch onOff = row.findViewById(R.id.settings_row_switch);
        onOff.setVisibility(View.VISIBLE);
        onOff.setColors(feature.getColors());
        onOff.setChecked(isOn);
        return onOff;
    }

    /**
     * The weather unit (Fahrenheit, Celsius) or the playback quality (the StreamQuality
     * constants, in their order).
     */
    private void showChoice(View row, final SettingType type) {
        Spinner choice = row.findViewById(R.id.settings_row_choice);
        choice.setVisibility(View.VISIBLE);
        // One spinner serves both setting types; isUnit picks the string array, how the current
        // value maps to a position, and how a new position is stored.
        final boolean isUnit = type == SettingType.WEATHER_UNIT;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                isUnit ? R.array.settings_weather_units : R.array.settings_playback_qualities,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        choice.setAdapter(adapter);
        // Positions map to values: for the weather unit 0 is Fahrenheit and 1 is Celsius. For
        // quality the position is the enum ordinal, so the string array must list qualities in
        // enum order; for example, ordinal 2 selects the third entry.
        final int chosen = isUnit ? (WeatherFragment.isCelsius(_preferences) ? 1 : 0)
                : AudioPlayer.getStreamQuality(_preferences).ordinal();
        choice.setSelection(chosen);
        choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its initial selection through onItemSelected. Starting _chosen at
            // the shown position makes that first call a no-op, so opening the screen stores and
            // broadcasts nothing.
            private int _chosen = chosen;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == _chosen) {
                    return;
                }
                _chosen = position;
                String value;
                if (isUnit) {
                    WeatherFragment.setCelsius(_preferences, position == 1);
                    value = position == 1 ? "celsius" : "fahrenheit";
                } else {
                    // The position indexes the enum directly, so the playback quality array must
                    // have no more entries than StreamQuality has constants.
                    AudioPlayer.StreamQuality quality = AudioPlayer.StreamQuality.values()[position];
                    AudioPlayer.setStreamQuality(_preferences, quality);
                    value = quality.name();
                }
                // The broadcast value is a text form: "celsius" or "fahrenheit" for the unit, and
                // the constant's name, such as its enum name, for quality.
                AppSettings.broadcastSettingChange(getActivity(), type, value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps each on/off type to its stored flag; any type not listed, including the analytics
     * setting, reads the analytics flag through the default branch.
     */
    private boolean isOn(SettingType type) {
        switch (type) {
            case PUSH_NOTIFICATIONS:
                return Localytics.isLocalyticsPushEnabled(_preferences);
            case WEATHER:
                return WeatherFragment.isWeatherEnabled(_preferences);
            case AUTOSTART:
                return AudioPlayer.isAutostartAllowed(_preferences);
            case REMEMBER_LAST_STREAM:
                return AudioPlayer.isRememberLastStreamEnabled(_preferences);
            case AUTOPLAY_AUDIO:
                return AudioRssFeed.isAudioAutoPlayEnabled(_preferences);
            case AUTOPLAY_VIDEO:
                return VideoRssFeed.isVideoAutoPlayEnabled(_preferences);
            default:
                return GoogleAnalytics.isGoogleAnalyticsEnabled(_preferences);
        }
    }

    /**
     * Autoplay audio is one preference, shared by the audio feeds and SoundCloud.
     */
    private void setOn(SettingType type, boolean isOn) {
        switch (type) {
            case PUSH_NOTIFICATIONS:
                Localytics.setLocalyticsPushEnabled(_preferences, isOn);
                break;
            case WEATHER:
                WeatherFragment.setWeatherEnabled(_preferences, isOn);
                break;
            case AUTOSTART:
                AudioPlayer.setAutostartAllowed(_preferences, isOn);
                break;
            case REMEMBER_LAST_STREAM:
                AudioPlayer.setRememberLastStreamEnabled(_preferences, isOn);
                break;
            case AUTOPLAY_AUDIO:
                AudioRssFeed.setAudioAutoPlayEnabled(_preferences, isOn);
                break;
            case AUTOPLAY_VIDEO:
                VideoRssFeed.setVideoAutoPlayEnabled(_preferences, isOn);
                break;
            // Mirrors isOn's default: any type not listed writes the analytics flag, which also
            // needs the activity.
            default:
                GoogleAnalytics.setGoogleAnalyticsEnabled(getActivity(), _preferences, isOn);
        }
    }
}
