/*
 * apply only edits the in-memory set; Urban Airship also syncs the channel.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Urban Airship's tag editor: collects adds and removes and applies them together.
 */
public class TagEditor {

    private final PushManager _pushManager;
    private final Set<String> _added = new HashSet<>();
    private final Set<String> _removed = new HashSet<>();

    TagEditor(PushManager pushManager) {
        _pushManager = pushManager;
    }

    public TagEditor addTag(String tag) {
        _removed.remove(tag);
        _added.add(tag);
        return this;
    }

    public TagEditor removeTag(String tag) {
        _added.remove(tag);
        _removed.add(tag);
        return this;
    }

    public void apply() {
        _pushManager._tags.removeAll(_removed);
        _pushManager._tags.addAll(_added);
    }
}
