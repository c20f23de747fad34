/*
 * Keeps two app id and sfcode pairs, one from a nested "test" object and one from "prod", plus
 * asset, provider and station type values, and turns them into JSON strings. getMetadata builds a
 * metadata string of fixed shape on first use and caches it in _metadata. getAppInfo builds a new
 * info string on each call, choosing the test or production pair by its flag. Outside production
 * it also adds a debug marker.
 */
package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.feature.Feature;

/**
 * Api object used for Nielsen third-party ratings data.
 *
 */
public class Nielsen extends Api {

    protected static final String SETTINGS_PRODUCTION = "prod";
    protected static final String SETTINGS_TEST = "test";
    protected static final String SETTINGS_APP_ID = "app_id";
    protected static final String SETTINGS_SFCODE = "sfcode";
    protected static final String SETTINGS_ASSET_ID = "asset_id";
    protected static final String SETTINGS_PROVIDER = "provider";
    protected static final String SETTINGS_STATION_TYPE = "station_type";

    private static final String META_SRC = "dataSrc";
    private static final String META_TYPE = "type";
    private static final String META_ASSET_ID = "assetid";
    private static final String META_PROVIDER = "provider";
    private static final String META_RADIO = "radio";
    private static final String META_STATION_TYPE = "stationType";
    private static final String META_CMS = "cms";

    private static final String INFO_APP_NAME = "appname";
    private static final String INFO_APP_ID = "appid";
    private static final String INFO_APP_VERSION = "appversion";
    private static final String INFO_SFCODE = "sfcode";

    private static final String INFO_DEBUG = "nol_devDebug";
    private static final String DEBUG_VALUE = "DEBUG";

    protected String _testAppId;
    protected String _testSfcode;
    protected String _productionAppId;
    protected String _productionSfcode;
    protected String _assetId;
    protected String _provider;
    protected String _stationType;

    /**
     * Null until the first getMetadata call, which fills it.
     */
    protected String _metadata;

    public Nielsen(JsonObject settings) {
        super(ApiType.NIELSEN, settings);

        JsonObject subSettings = getSettingObject(SETTINGS_TEST);
        _testAppId = Feature.getSettingString(SETTINGS_APP_ID, subSettings);
        _testSfcode = Feature.getSettingString(SETTINGS_SFCODE, subSettings);

        subSettings = getSettingObject(SETTINGS_PRODUCTION);
        _productionAppId = Feature.getSettingString(SETTINGS_APP_ID, subSettings);
        _productionSfcode = Feature.getSettingString(SETTINGS_SFCODE, subSettings);

        _assetId = getSettingString(SETTINGS_ASSET_ID);
        _provider = getSettingString(SETTINGS_PROVIDER);
        _stationType = getSettingString(SETTINGS_STATION_TYPE);

    }

    public String getMetadata() {
        // Built only once, so a later change to _assetId, _provider or _stationType never shows in
        // the string that is returned.
        if (_metadata == null) {
            JsonObject metadata = new JsonObject();
            // The data source and type are always "cms" and "radio"; only the asset id, station
            // type and provider differ between instances.
            metadata.addProperty(META_SRC, META_CMS);
            metadata.addProperty(META_TYPE, META_RADIO);
            metadata.addProperty(META_ASSET_ID, _assetId);
            metadata.addProperty(META_STATION_TYPE, _stationType);
            metadata.addProperty(META_PROVIDER, _provider);

            _metadata = metadata.toString();
        }

        return _metadata;
    }

    public String getAppInfo(String appName, String version, boolean isProduction) {
        JsonObject info = new JsonObject();
        info.addProperty(INFO_APP_NAME, appName);
        // The flag picks both fields from the same pair: with isProduction false, appid and sfcode
        // come from the "test" object, and with true they come from "prod".
        info.addProperty(INFO_APP_ID, (isProduction ? _productionAppId : _testAppId));
        info.addProperty(INFO_APP_VERSION, version);
        info.addProperty(INFO_SFCODE, (isProduction ? _productionSfcode : _testSfcode));

        // Only non-production info carries nol_devDebug=DEBUG; production output omits that key.
        if (!isProduction) {
            info.addProperty(INFO_DEBUG, DEBUG_VALUE);
        }

        return info.toString();
    }

}
