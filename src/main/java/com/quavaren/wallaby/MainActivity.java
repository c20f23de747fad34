/*
 * Reads config.json from the assets once in onCreate, turns its features array into Feature
 * objects sorted by their order value and its apis into Api objects, and serves both lists to the
 * screens through the lookup methods below. The registration client comes from the first
 * registration feature whose api is a RegistrationApi. On a fresh launch it also adds the home
 * button screen of the parent-0 features, applies the push tags, starts the first autoplay player
 * and adds the weather fragment. The now-playing bar is registered for broadcasts in onCreate and
 * unregistered in onDestroy.
 */
package com.quavaren.wallaby;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.RegistrationApi;
import com.quavaren.wallaby.api.UrbanAirship;
import com.quavaren.wallaby.feature.AppSettings;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.Registration;
import com.quavaren.wallaby.util.NowPlayingBroadcast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's start: builds the features and Apis of the config shipped in the assets, shows the
 * home screen (the features whose parent is 0) and hosts the features' screens and dialogs.
 */
public class MainActivity extends AppCompatActivity implements FeatureSupportInterface, RegistrationFeatureProvider {

    private static final String CONFIG_ASSET = "config.json";
    private static final String CONFIG_FEATURES = "features";
    private static final String CONFIG_APIS = "apis";
    private static final String TAG_DIALOG = "feature_dialog";

    /**
     * Filled once in onCreate and then sorted by order, so every lookup below returns features in
     * that order.
     */
    private final List<Feature> _features = new ArrayList<>();
    private List<Api> _apis;
    private RegistrationClient _registrationClient;
    private NowPlayingBar _nowPlayingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_main);

        JsonObject config;
        // A missing or unreadable asset ends the start with an IllegalStateException, so the app
        // never runs without a config; try-with-resources closes the reader either way.
        try (Reader reader = new InputStreamReader(getAssets().open(CONFIG_ASSET), "UTF-8")) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the config " + CONFIG_ASSET, e);
        }
        for (JsonElement element : config.getAsJsonArray(CONFIG_FEATURES)) {
            // Entries for which newFeature returns null are skipped.
            Feature feature = Feature.newFeature(element.getAsJsonObject());
            if (feature != null) {
                _features.add(feature);
            }
        }
        // Sorts ascending by order: orders 3 and 1 give 3 - 1 = 2, so the feature with order 1
        // comes first; Collections.sort is stable, so equal orders keep their config order.
        Collections.sort(_features, new Comparator<Feature>() {
            @Override
            public int compare(Feature a, Feature b) {
                return a.getOrder() - b.getOrder();
            }
        });
        // The apis part is turned back into a JSON string because Api.fromJsonString parses from
        // text.
        _apis = Api.fromJsonString(config.get(CONFIG_APIS).toString());

        // Only the first registration feature whose api is a RegistrationApi sets the client; with
        // none, getRegistrationClient returns null.
        for (Feature feature : getFeaturesOfType(Feature.FeatureType.REGISTRATION)) {
            Api api = getApiOfType(((Registration) feature).getApiType());
            if (api instanceof RegistrationApi) {
                _registrationClient = ((RegistrationApi) api).getClient(this, this, (Registration) feature);
                break;
            }
        }

        // A null bundle means a first launch; on recreation the fragment manager restores the
        // fragments added here, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            // The home screen is added without a back stack entry, so Back from it leaves the
            // activity.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.core_content, ButtonContainerFragment.newInstance(null, getFeaturesWithParent(0)))
                    .commit();
            // hasPushMessaging is true only when an URBAN_AIRSHIP api exists, so the lookup below
            // does not return null here.
            if (hasPushMessaging()) {
                ((UrbanAirship) getApiOfType(Api.ApiType.URBAN_AIRSHIP)).applyTags(PreferenceManager.getDefaultSharedPreferences(this));
            }
            // An autoplay player starts its stream as when its screen opens, without showing it.
            for (Feature feature : getFeaturesOfType(Feature.FeatureType.AUDIO_PLAYER)) {
                if (((AudioPlayer) feature).isAutoplay()) {
                    // Added with no container, so the player fragment has no view on screen; the
                    // break means at most one autoplay player starts.
                    getSupportFragmentManager().beginTransaction()
                            .add(AudioPlayerFragment.newInstance((AudioPlayer) feature), null).commit();
                    break;
                }
            }
        }
        // Runs on every creation, recreation included, to pair with the unregister in onDestroy;
        // the bar adds its own view to the activity.
        NowPlayingBroadcast.registerNowPlayingBroadcastReceiver(this, _nowPlayingBar = new NowPlayingBar(this));
        // Checks the app settings features in order until one has weather, so at most one weather
        // fragment is added, and only on a fresh launch.
        for (Feature feature : getFeaturesOfType(Feature.FeatureType.APP_SETTINGS)) {
            if (savedInstanceState == null && ((AppSettings) feature).hasWeather()) {
                getSupportFragmentManager().beginTransaction().add(new WeatherFragment(), null).commit();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        NowPlayingBroadcast.unregisterNowPlayingBroadcastReceiver(this, _nowPlayingBar);
        super.onDestroy();
    }

    @Override
    public void showFeatureFragment(Feature feature, Fragment fragment) {
        // The feature screen takes the place of the current content, and the back stack entry
        // named after the feature lets Back return to the previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.core_content, fragment)
                .addToBackStack(feature.getName())
                .commit();
    }

    @Override
    public void showFeatureDialogFragment(Feature feature, DialogFragment fragment) {
        // Every feature dialog uses the same tag.
        fragment.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    @Override
    public List<Feature> getFeaturesOfType(Feature.FeatureType type) {
        // Builds a new list on each call, in order; it is empty when no feature has the type.
        List<Feature> features = new ArrayList<>();
        for (Feature feature : _features) {
            if (feature.getType() == type) {
                features.add(feature);
            }
        }
        return features;
    }

    @Override
    public List<Feature> getFeaturesWithParent(int parentId) {
        List<Feature> features = new ArrayList<>();
        for (Feature feature : _features) {
            if (feature.getParent() == parentId) {
                features.add(feature);
            }
        }
        return features;
    }

    @Override
    public int getContentAreaHeight() {
        // Before the first layout pass the view reports a height of 0.
        return findViewById(R.id.core_content).getHeight();
    }

    @Override
    public RegistrationClient getRegistrationClient() {
        return _registrationClient;
    }

    @Override
    public boolean hasPushMessaging() {
        return getApiOfType(Api.ApiType.URBAN_AIRSHIP) != null;
    }

    @Override
    public Api getApiOfType(Api.ApiType type) {
        // Returns the first api of the type in config order, or null when none has it.
        for (Api api : _apis) {
            if (api.getType() == type) {
                return api;
            }
        }
        return null;
    }
}
