/*
 * Holds how one value is pulled out of XML and shown. Two flags choose whether the value appears
 * in list rows and in detail content. A third flag marks the value as HTML. Two format strings are
 * stored as given, and a ValueIdentifier says where in the XML the value lives. The JSON
 * constructors read each setting by key through Feature and fall through to the full constructor,
 * which picks the identifier's shape from the tag, attribute and match strings; callers then use
 * useTag to decide visibility and textValue to turn the raw string into display text.
 */
package com.quavaren.wallaby.feature;

import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quavaren.xml.ValueIdentifier;

public class XmlTagSettings {

    /**
     * Tag name meaning the value comes from the item's own node; the identifier is built the same
     * way as for an empty tag name.
     */
    public static final String VALUE_FROM_ITEM_TAG = "#itemnode#";

    protected static final String SETTINGS_IS_IN_LIST = "include_listview";
    protected static final String SETTINGS_IS_IN_CONTENT = "include_content";
    protected static final String SETTINGS_IS_HTML = "html";
    protected static final String SETTINGS_FORMAT_INPUT = "format_in";
    protected static final String SETTINGS_FORMAT_OUTPUT = "format_out";
    protected static final String SETTINGS_TAG_NAME = "node_name";
    protected static final String SETTINGS_ATTRIBUTE_NAME = "attr_name";
    protected static final String SETTINGS_MATCH_ATTRIBUTE_NAME = "match_attr_name";
    protected static final String SETTINGS_MATCH_ATTRIBUTE_VALUE = "match_attr_value";

    public final boolean isInList;
    public final boolean isInContent;
    public final boolean isHtml;
    public final String inputFormat;
    public final String outputFormat;
    public final ValueIdentifier identifier;

    /**
     * @return true if the settings says to use the tag, false otherwise
     */
    public static boolean useTag(@Nullable XmlTagSettings settings, boolean isList) {
        // A null settings object means the value is never shown; otherwise the flag for the
        // requested place decides, so with isInList false and isInContent true, useTag(s, true)
        // returns false and useTag(s, false) returns true.
        return settings != null && ((isList && settings.isInList) || (!isList && settings.isInContent));

    }

    public static CharSequence textValue(@Nullable XmlTagSettings settings, @Nullable String value) {
        final CharSequence text;

        // Null settings or a null or empty value returns the value unchanged, so null stays null
        // and no HTML parsing is attempted.
        if (settings == null || TextUtils.isEmpty(value)) {
            text = value;
        } else if (settings.isHtml) {
            // From API level N the overload taking a mode is used with legacy mode; older levels
            // only have the single-argument form.
            text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(value);
        } else {
            text = value;
        }

        return text;
    }

    public XmlTagSettings(JsonObject settings) {
        this(settings, false);
    }

    /**
     * hasMultiple is passed straight into the ValueIdentifier; the single-argument constructor
     * passes false.
     */
    public XmlTagSettings(JsonObject settings, boolean hasMultiple) {

        this(
                Feature.getSettingBoolean(SETTINGS_IS_IN_LIST, settings),
                Feature.getSettingBoolean(SETTINGS_IS_IN_CONTENT, settings),
                Feature.getSettingBoolean(SETTINGS_IS_HTML, settings),
                Feature.getSettingString(SETTINGS_FORMAT_INPUT, settings),
                Feature.getSettingString(SETTINGS_FORMAT_OUTPUT, settings),
                Feature.getSettingString(SETTINGS_TAG_NAME, settings),
                Feature.getSettingString(SETTINGS_ATTRIBUTE_NAME, settings),
                Feature.getSettingString(SETTINGS_MATCH_ATTRIBUTE_NAME, settings),
                Feature.getSettingString(SETTINGS_MATCH_ATTRIBUTE_VALUE, settings),
                hasMultiple
        );

    }

    public XmlTagSettings(
            boolean isInList, boolean isInContent, boolean isHtml,
            String inputFormat, String outputFormat,
            String tagName, String attrName,
            String matchName, String matchValue) {

        this(isInList, isInContent, isHtml, inputFormat, outputFormat,
                tagName, attrName, matchName, matchValue, false);
    }

    public XmlTagSettings(
            boolean isInList, boolean isInContent, boolean isHtml,
            String inputFormat, String outputFormat,
            String tagName, String attrName,
            String matchName, String matchValue, boolean hasMultiple) {

        this.isInList = isInList;
        this.isInContent = isInContent;
        this.isHtml = isHtml;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;

        ValueIdentifier valueIdentifier;

        // The four identifier shapes are tried in order: an empty or item-node tag reads attrName
        // from the item node itself, and any other tag is found by name, with or without an
        // attribute and with or without a matching attribute name and value; for example tagName
        // "enclosure", attrName "url" and an empty matchName give new ValueIdentifier("enclosure",
        // "url", hasMultiple).
        if (VALUE_FROM_ITEM_TAG.equals(tagName) || TextUtils.isEmpty(tagName)) {
            valueIdentifier = ValueIdentifier.valueIdentifierForItemAttribute(attrName);
        } else if (TextUtils.isEmpty(matchName)) {
            if (TextUtils.isEmpty(attrName)) {
                valueIdentifier = new ValueIdentifier(tagName, hasMultiple);
            } else {
                valueIdentifier = new ValueIdentifier(tagName, attrName, hasMultiple);
            }
        } else if (TextUtils.isEmpty(attrName)) {
            valueIdentifier = new ValueIdentifier(tagName, matchName, matchValue, null, false, hasMultiple);
        } else {
            valueIdentifier = new ValueIdentifier(tagName, matchName, matchValue, attrName, false, hasMultiple);
        }

        this.identifier = valueIdentifier;
    }

    /**
     * Takes a finished identifier, so no tag, attribute or match strings are read; within this
     * class only cloneWithNewIdentifier calls it.
     */
    private XmlTagSettings(
            boolean isInList, boolean isInContent, boolean isHtml,
            String inputFormat, String outputFormat,
            ValueIdentifier identifier) {

        this.isInList = isInList;
        this.isInContent = isInContent;
        this.isHtml = isHtml;
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
        this.identifier = identifier;
    }

    /**
     * Constructs a new XmlTagSettings that matches this one with a new ValueIdentifier.
     */
    public XmlTagSettings cloneWithNewIdentifier(ValueIdentifier identifier) {
        return new XmlTagSettings(isInList, isInContent, isHtml,
                inputFormat, outputFormat, identifier);
    }
}
