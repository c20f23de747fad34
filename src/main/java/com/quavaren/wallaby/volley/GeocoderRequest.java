/*
 * Turns a free-text address into a display name and coordinates using a JSON geocoding service.
 * The address is URL-encoded onto a fixed query URL. createFromJsonObject reads only the first
 * result. From that result it scans the address components for a city and a state, joins whichever
 * were found into a name, and reads the latitude and longitude from the result's geometry. It
 * returns null when the status is not "OK" or the result list is empty.
 */
package com.quavaren.wallaby.volley;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.quavaren.volley.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderRequest extends JsonObjectRequest<GeocoderRequest.GeocodeResult> {
    private static final String GEOCODER_ADDRESS = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=";

    private static final String JSON_STATUS = "status";
    private static final String JSON_STATUS_OK = "OK";

    private static final String JSON_RESULTS = "results";
    private static final String JSON_ADDRESS = "address_components";
    private static final String JSON_TYPES = "types";
    private static final String JSON_LONG_NAME = "long_name";
    private static final String JSON_SHORT_NAME = "short_name";
    private static final String JSON_TYPES_CITY = "locality";
    private static final String JSON_TYPES_STATE = "administrative_area_level_1";
    private static final String JSON_GEOMETRY = "geometry";
    private static final String JSON_LOCATION = "location";
    private static final String JSON_LATITUDE = "lat";
    private static final String JSON_LONGITUDE = "lng";

    public GeocoderRequest(String address, Response.Listener<GeocodeResult> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, GEOCODER_ADDRESS + Uri.encode(address), null, listener, errorListener);
    }

    @Override
    protected GeocodeResult createFromJsonObject(JSONObject json) throws JSONException {
        if (JSON_STATUS_OK.equals(json.getString(JSON_STATUS))) {
            JSONArray results = json.getJSONArray(JSON_RESULTS);
            // An OK status with an empty array also falls through to the null return.
            if (results.length() > 0) {
                String city = null;
                String state = null;
                JSONObject top = results.getJSONObject(0);
                // optJSONArray lets a result without components still yield coordinates, with a
                // null name.
                JSONArray addresses = top.optJSONArray(JSON_ADDRESS);
                if (addresses != null) {
                    final int numAddresses = addresses.length();
                    // Both loops stop once city and state are set. The first component of each
                    // type wins, and a later component cannot overwrite it.
                    for (int i = 0; i < numAddresses && (city == null || state == null); i++) {
                        JSONObject address = addresses.getJSONObject(i);
                        JSONArray types = address.getJSONArray(JSON_TYPES);
                        final int numTypes = types.length();
                        for (int j = 0; j < numTypes && (city == null || state == null); j++) {
                            String type = types.getString(j);
                            if (JSON_TYPES_CITY.equals(type)) {
                                city = address.getString(JSON_LONG_NAME);
                            } else if (JSON_TYPES_STATE.equals(type)) {
                                // The short form is preferred for the state, so a state comes out
                                // as its abbreviation when the service supplies one; the long name
                                // is used only when the short one is empty.
                                state = address.optString(JSON_SHORT_NAME); // Try short name for state
                                if (TextUtils.isEmpty(state)) {
                                    state = address.getString(JSON_LONG_NAME);
                                }
                            }
                        }
                    }
                }
                // For example, city "Springfield" and state "IL" give "Springfield, IL"; a city
                // alone or a state alone gives just that part, and neither gives a null name.
                String name = null;
                if (!TextUtils.isEmpty(city)) {
                    if (!TextUtils.isEmpty(state)) {
                        name = city + ", " + state;
                    } else {
                        name = city;
                    }
                } else if (!TextUtils.isEmpty(state)) {
                    name = state;
                }
                // Unlike the components, geometry is required; if it is missing, getJSONObject
                // throws and the whole parse fails.
                JSONObject location = top.getJSONObject(JSON_GEOMETRY).getJSONObject(JSON_LOCATION);
                return new GeocodeResult(name, new LatLng(
                        location.getDouble(JSON_LATITUDE),
                        location.getDouble(JSON_LONGITUDE)));
            }
        }

        return null;
    }

    /**
     * Immutable holder for the parse result; the name may be null while the location is always
     * set.
     */
    public static class GeocodeResult {
        private final String _name;
        private final LatLng _location;

        public GeocodeResult(String name, LatLng location) {
            _name = name;
            _location = location;
        }

        public String getName() {
            return _name;
        }

        public LatLng getLocation() {
            return _location;
        }
    }
}
