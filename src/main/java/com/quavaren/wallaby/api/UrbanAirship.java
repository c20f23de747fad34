/*
 * Parses a "tags" array of key/display objects from the settings into Tag entries at construction
 * and skips entries that are malformed. Each tag's subscription state is stored in
 * SharedPreferences under the prefix plus the tag key, and it defaults to subscribed. getTags
 * copies the stored state onto the Tag objects, and Tag.setSubscribed writes it. applyTags adds or
 * removes every tag through UAirship once the library reports it is ready.
 */
package com.quavaren.wallaby.api;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.urbanairship.UAirship;
import com.urbanairship.push.TagEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UrbanAirship extends Api {
    /**
     * The tag key is appended to this prefix. For example key "news" is stored under
     * "com.quavaren.wallaby.URBAN_AIRSHIP_TAG.news".
     */
    private static final String PREFS_URBAN_AIRSHIP_TAG = "com.quavaren.wallaby.URBAN_AIRSHIP_TAG.";

    private static final String SETTINGS_TAGS = "tags";

    private static final String TAG_KEY = "key";
    private static final String TAG_DISPLAY = "display";

    private final List<Tag> _tags;

    public UrbanAirship(JsonObject settings) {
        super(ApiType.URBAN_AIRSHIP, settings);

        JsonArray tags = getSettingArray(SETTINGS_TAGS);

        // A "tags" setting that is absent, not an array or empty leaves an immutable empty list,
        // so hasTags returns false and applyTags returns at once.
        if (tags != null && tags.size() > 0) {
            List<Tag> tagList = new ArrayList<>(tags.size());

            for (JsonElement element : tags) {
                // An object with no "display" is skipped without error. An element that is not an
                // object, or whose values cannot be read as strings, throws one of the caught
                // exceptions and is dropped, so one bad entry does not lose the rest.
                try {
                    JsonObject object = element.getAsJsonObject();
                    if (object.has(TAG_KEY) && object.has(TAG_DISPLAY)) {
                        Tag tag = new Tag(object.get(TAG_KEY).getAsString(),
                                object.get(TAG_DISPLAY).getAsString());
                        tagList.add(tag);
                    }
                } catch (IllegalStateException | ClassCastException | UnsupportedOperationException e) {
                    // Skip malformed tags
                }
            }

            _tags = tagList;
        } else {
            _tags = Collections.emptyList();
        }
    }

    public boolean hasTags() {
        return _tags.size() > 0;
    }

    @NonNull
    public List<Tag> getTags(SharedPreferences sharedPreferences) {
        for (Tag tag : _tags) {
            // Uses the overload that writes nothing back. The same Tag instances are updated and
            // returned on every call, so all callers share them. A tag never toggled reads as
            // subscribed.
            tag.setSubscribed( sharedPreferences.getBoolean(PREFS_URBAN_AIRSHIP_TAG + tag.getKey(), true));
        }

        return _tags;
    }

    public void applyTags(final SharedPreferences sharedPreferences) {
        if (_tags.size() == 0) return;

        // The copy of the tag list is taken before the asynchronous callback. Preferences are read
        // only when the callback runs, not when applyTags is called.
        final List<Tag> currentTags = new ArrayList<>(_tags);

        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship uAirship) {
                TagEditor editor = uAirship.getPushManager().editTags();
                for (Tag tag : currentTags ) {
                    // Uses the same default of true as getTags, so a tag the user never touched is
                    // added.
                    if (sharedPreferences.getBoolean(PREFS_URBAN_AIRSHIP_TAG + tag.getKey(), true)) {
                        editor.addTag(tag.getKey());
                    } else {
                        editor.removeTag(tag.getKey());
                    }
                }

                // All additions and removals are collected in the editor and committed together
                // here.
                editor.apply();
            }
        });

    }

    public static class Tag {
        private final String _key;
        private final String _display;
        private boolean _isSubscribed;

        public Tag(String key, String display) {
            _key = key;
            _display = display;
        }

        public String getKey() {
            return _key;
        }

        public String getDisplay() {
            return _display;
        }

        public boolean isSubscribed() {
            return _isSubscribed;
        }

        /**
         * Stores the choice, then updates the in-memory flag. This does not itself change
         * UAirship; a later applyTags reads the stored value.
         */
        public void setSubscribed(SharedPreferences sharedPreferences, boolean isSubscribed) {
            sharedPreferences.edit().putBoolean(PREFS_URBAN_AIRSHIP_TAG + _key, isSubscribed).apply();
            _isSubscribed = isSubscribed;
        }

        /* package */ void setSubscribed(boolean isSubscribed) {
            // Memory-only update that getTags uses to mirror the stored state without writing it
            // again.
            _isSubscribed = isSubscribed;
        }
    }

}
