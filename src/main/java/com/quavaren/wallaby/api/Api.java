package com.quavaren.wallaby.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quavaren.wallaby.volley.GsonCustomDeserializer;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for third party Api definitions
 *
 */
public abstract class Api {
    private static final String JSON_API_TYPE = "type";
    private static final String JSON_API_SETTINGS = "settings";

    /**
     * Generates a JSON string representation of a list of Apis
     *
     * @param apis A list of Apis to represent
     * @return A JSON string representation of the list
     */
    public static String toJsonString(List<Api> apis) {
        // Serializing and parsing both register the same converter, so a list written by
        // toJsonString can be read back by fromJsonString with each entry's subclass restored.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Api.class, new ApiGsonConverter())
                .create();

        // The TypeToken carries the element type, so Gson applies the Api converter to every
        // element and not just to a raw list.
        Type listType = new TypeToken<List<Api>>() {}.getType();
        return gson.toJson(apis, listType);
    }

    /**
     * Generates a list of Apis from a JSON string
     *
     * @param jsonString The JSON string representing the Apis
     * @return A populated list of Apis
     */
    public static ArrayList<Api> fromJsonString(String jsonString) {
        // Builds its own Gson with the same converter as toJsonString, so the stored format stays
        // symmetric.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Api.class, new ApiGsonConverter())
                .create();

        Type listType = new TypeToken<ArrayList<Api>>() {}.getType();

        ArrayList<Api> apis;
        // Malformed JSON gives an empty list. Gson returns null for a null or empty input string,
        // so callers can still get null.
        try {
            apis = gson.fromJson(jsonString, listType);
        } catch (JsonSyntaxException e) {
            apis = new ArrayList<Api>(0);
        }

        return apis;
    }

    /**
     * Converter class to convert between Api subclasses and JsonObjects for storage
     */
    public static class ApiGsonConverter implements GsonCustomDeserializer<Api>, JsonSerializer<Api> {

        @Override
        public Type getType() {
            return Api.class;
        }

        @Override
        public JsonElement serialize(Api src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            // The type is stored as its integer value, which deserialize maps back through
            // ApiType.getForValue.
            object.addProperty(JSON_API_TYPE, src instanceof UnknownApi ? ((UnknownApi) src).getTypeValue() : src._type.getValue());
            // The whole settings object is written back as is, so keys a subclass never reads
            // still survive a round trip.
            object.add(JSON_API_SETTINGS, src._settings);

            return object;
        }

        @Override
        public Api deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            JsonElement typeElement = object.get(JSON_API_TYPE);

            // A missing type aborts parsing of the whole list instead of skipping that one entry.
            if (typeElement == null) {
                throw new JsonParseException("Missing type field in Api");
            }

            ApiType apiType = ApiType.getForValue(typeElement.getAsInt());
            JsonElement settingsElement = object.get(JSON_API_SETTINGS);
            // Missing or non-object settings become an empty object, so the setting getters never
            // see a null _settings.
            JsonObject settingsObject = (settingsElement != null && settingsElement.isJsonObject())
                    ? settingsElement.getAsJsonObject()
                    : new JsonObject();

            return apiType != null ? instantiateApi(apiType, settingsObject) : new UnknownApi(typeElement.getAsInt(), settingsObject);

        }
    }

    /**
     * Api subclass factory based on ApiType and settings JsonObject
     * @param type The type of Api implementation to instantiate
     * @param settings The configuration settings to pass to the Api
     * @return An Api subclass
     */
    private static Api instantiateApi(ApiType type, JsonObject settings) {

        // A null type, or a type with no case here such as SOUND_CLOUD, falls through to
        // UnknownApi, which keeps its settings.
        if (type != null) {
            switch (type) {
                case FACEBOOK:
                    return new Facebook(settings);

                case TWITTER:
                    return new Twitter(settings);

                case LOCALYTICS:
                    return new Localytics(settings);

                case GOOGLE_ANALYTICS:
                    return new GoogleAnalytics(settings);

                case QUANTCAST:
                    return new Quantcast(settings);

                case SPLUNK_MINT:
                    return new SplunkMint(settings);

                case NIELSEN:
                    return new Nielsen(settings);

                case TRITON_LOYALTY:
                    return new TritonLoyalty(settings);

                case GOOGLE_CAST:
                    return new GoogleCast(settings);

                case GIGYA:
                    return new Gigya(settings);

                case URBAN_AIRSHIP:
                    return new UrbanAirship(settings);

                case AUTH0:
                    return new Auth0(settings);
            }
        }

        return new UnknownApi(type, settings);
    }

    /**
     * Enum of values used to differentiate different Api types.
     */
    public enum ApiType implements EnumConverter<ApiType, Integer> {
        /**
         * These integers are what gets stored, so existing values must never be renumbered. 7 is
         * not assigned.
         */
        FACEBOOK(1),
        TWITTER(2),
        LOCALYTICS(3),
        SOUND_CLOUD(4),
        GOOGLE_ANALYTICS(5),
        QUANTCAST(6),
        SPLUNK_MINT(8),
        NIELSEN(9),
        TRITON_LOYALTY(10),
        GOOGLE_CAST(11),
        GIGYA(12),
        URBAN_AIRSHIP(13),
        AUTH0(14);

        private static ReverseEnumMap<ApiType, Integer> REVERSEMAP = new ReverseEnumMap<ApiType, Integer>(ApiType.class);

        /**
         * Gets the ApiType value with the matching integer value
         * @param value The integer value to search for
         * @return An ApiType value
         */
        public static ApiType getForValue(int value) {
            return REVERSEMAP.get(value);
        }

        private final int _value;

        private ApiType(int value) {
            _value = value;
        }

        /**
         * Get the integer representation of the ApiType
         * @return The ApiType integer value
         */
        public int getValue() {
            return _value;
        }

        /**
         * Both convert methods use the same integer as getValue and getForValue.
         */
        @Override
        public Integer convert() {
            return _value;
        }

        @Override
        public ApiType convert(Integer val) {
            return REVERSEMAP.get(val);
        }
    }

    protected ApiType _type;
    protected JsonObject _settings;

    protected Api (ApiType type, JsonObject settings) {
        _type = type;
        _settings = settings;
    }

    /**
     * Convenience method for fetching a setting of type String
     * @param name Setting identifier
     * @return The setting value
     */
    protected String getSettingString(String name) {
        // Only an absent key returns null. A JSON null, object or array value makes getAsString
        // throw.
        JsonElement element = _settings.get(name);
        return element != null ? element.getAsString() : null;
    }

    /**
     * Convenience method for fetching a setting of type int
     * @param name The setting name
     * @return The setting value, or 0 if the setting is not present
     */
    protected int getSettingInt(String name) {
        JsonElement element = _settings.get(name);
        // An absent setting and an explicit 0 both return 0 and cannot be told apart.
        return element != null ? element.getAsInt() : 0;
    }

    /**
     * Convenience method for fetching a setting of type boolean
     * @param name The setting name
     * @param defaultValue A default value, to use if the setting is not present
     * @return The setting value
     */
    protected boolean getSettingBoolean(String name, boolean defaultValue) {
        JsonElement element = _settings.get(name);
        return element != null ? element.getAsBoolean() : defaultValue;
    }

    /**
     * Get a setting of type JsonObject
     * @param name The setting name
     * @return The setting value
     */
    protected JsonObject getSettingObject(String name) {
        // A value that is not an object returns null, the same as an absent key.
        JsonElement element = _settings.get(name);
        return (element != null && element.isJsonObject()) ? element.getAsJsonObject() : null;
    }

    /**
     * Array counterpart of getSettingObject: a value that is not an array returns null.
     */
    protected JsonArray getSettingArray(String name) {
        JsonElement element = _settings.get(name);
        return (element != null && element.isJsonArray()) ? element.getAsJsonArray() : null;
    }

    /**
     * Get the type of an Api instance
     * @return The ApiType for the instance
     */
    public ApiType getType() {
        return _type;
    }

    /**
     * Hashes the same two fields that equals compares, so Apis built from identical type and
     * settings hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_settings == null) ? 0 : _settings.hashCode());
        result = prime * result + ((_type == null) ? 0 : _type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact class rather than instanceof, so a subclass instance never equals an instance
        // of another class.
        if (getClass() != obj.getClass())
            return false;
        Api other = (Api) obj;
        if (_settings == null) {
            if (other._settings != null)
                return false;
        } else if (!_settings.equals(other._settings))
            return false;
        if (_type != other._type)
            return false;
        return true;
    }

}
