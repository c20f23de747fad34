package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Urban Airship's push manager: holds the tags the device is subscribed to.
 */
public class PushManager {

    final Set<String> _tags = new HashSet<>();

    public Set<String> getTags() {
        return new HashSet<>(_tags);
    }

    public TagEditor editTags() {
        return new TagEditor(this);
    }
}
