/*
 * Shows a LocationDirectory feature as an address search bar above a scrolling list of locations.
 * onCreateView builds the views, asks for location permission when the feed needs a position, and
 * calls load. load picks a position: the searched one, then the device's, then the default. It
 * then shows the cached list or queues a request tagged with this fragment, and showItems fills
 * _rows. geocode turns a typed address into _searched and reloads. A permission result also
 * reloads, unless a search has already set the position. onDestroyView cancels every request
 * tagged with this fragment.
 */
package com.quavaren.wallaby;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.LocationItem;
import com.quavaren.wallaby.feature.FeatureColors;
import com.quavaren.wallaby.feature.LocationDirectory;
import com.quavaren.wallaby.feature.XmlTagSettings;
import com.quavaren.wallaby.volley.GeocoderRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The locations of a directory, nearest first: from a typed address once geocoded, else from the
 * device when the feed needs a position and location may be read, else from the default location.
 * A tap opens the location's link, or its address in a maps app.
 */
public class LocationDirectoryFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    /**
     * The code onRequestPermissionsResult checks before acting on a result.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Either permission is enough; hasLocationPermission returns true when one of them is granted.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Item distances are in meters, so 3218.688 m divided by this gives 2.0 miles.
     */
    private static final float METERS_PER_MILE = 1609.344f;

    private LocationDirectory _directory;
    private LinearLayout _rows;
    private TextView _near;
    /**
     * Set only by a successful geocode. Once set, it beats the device position, and permission
     * results no longer reload.
     */
    private LatLng _searched;
    /**
     * addText reads this, so it is set first in onCreateView, before any text view is made.
     */
    private int _textColor;

    public static LocationDirectoryFragment newInstance(LocationDirectory directory) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, directory);
        LocationDirectoryFragment fragment = new LocationDirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _directory = getArguments().getParcelable(ARG_FEATURE);
        _textColor = FeatureColors.getColorOrDefault(_directory.getColors().getForeground(), Color.BLACK);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(FeatureColors.getColorOrDefault(_directory.getColors().getBackground(), Color.WHITE));

        TextView title = addText(layout, _directory.getTitleText(), 20, true);
        title.setTextColor(_directory.getTitleColor());
        title.setBackgroundColor(_directory.getTitleBackgroundColor());
        title.setPadding(dp(16), dp(12), dp(16), dp(12));
        LinearLayout search = new LinearLayout(getActivity());
        final EditText address = new EditText(getActivity());
        address.setHint(R.string.sched_address_hint);
        address.setSingleLine();
        search.addView(address, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button find = new Button(getActivity());
        find.setText(R.string.sched_find);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geocode(address.getText().toString());
            }
        });
        search.addView(find);
        layout.addView(search);
        _near = addText(layout, null, 14, false);

        _rows = new LinearLayout(getActivity());
        _rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(_rows);
        layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The request does not block. load runs at once with whatever position it can get, and a
        // later grant reloads through onRequestPermissionsResult.
        if (_directory.requiresLocation() && !hasLocationPermission()) {
            requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }
        load();
        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The getView check keeps a late result from filling a destroyed view, and the _searched
        // check keeps a typed address from being replaced by the device position.
        if (requestCode == REQUEST_LOCATION && hasLocationPermission() && _searched == null && getView() != null) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending geocode and location requests carry this fragment as their tag, so their
        // listeners never run against views that are gone.
        QuavaRenRequestQueue.getInstance(getActivity()).cancelAll(this);
        super.onDestroyView();
    }

    private boolean hasLocationPermission() {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The newest position any enabled provider knows, or null.
     */
    private LatLng deviceLocation() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // Only enabled providers are asked, and the fix with the latest time wins. For
            // example, a gps fix at time 1000 loses to a network fix at time 2000.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest != null ? new LatLng(newest.getLatitude(), newest.getLongitude()) : null;
    }

    private void load() {
        LatLng position = _searched;
        // The device is asked only when the feed needs a position and permission is held.
        if (position == null && _directory.requiresLocation() && hasLocationPermission()) {
            position = deviceLocation();
        }
        if (position == null) {
            position = _directory.getDefaultLocation();
        }
        // A final copy, so the anonymous listener can pass the chosen position to showItems.
        final LatLng from = position;
        Response.Listener<List<LocationItem>> listener = new Response.Listener<List<LocationItem>>() {
            @Override
            public void onResponse(List<LocationItem> items) {
                showItems(items, from);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(R.string.sched_locations_error);
            }
        };
        Request<?> request;
        // A feed that needs a position gets no request when none could be found, which leads to
        // the no-location message.
        if (_directory.requiresLocation()) {
            request = from != null ? _directory.getRequest(from, listener, errorListener) : null;
        } else {
            // A feed that needs no position is shown from the directory's cache when it has one,
            // and no request is sent.
            List<LocationItem> cached = _directory.getCachedList(true);
            if (cached != null) {
                showItems(cached, from);
                return;
            }
            request = _directory.getRequest(listener, errorListener);
        }
        if (request == null) {
            showError(R.string.sched_no_location);
            return;
        }
        // The tag is what onDestroyView uses to cancel this request.
        QuavaRenRequestQueue.getInstance(getActivity()).add(request.setTag(this));
    }

    private void geocode(String address) {
        // Empty or whitespace-only input sends no request and changes nothing.
        if (TextUtils.isEmpty(address.trim())) {
            return;
        }
        QuavaRenRequestQueue.getInstance(getActivity()).add(new GeocoderRequest(address,
                new Response.Listener<GeocoderRequest.GeocodeResult>() {
                    @Override
                    public void onResponse(GeocoderRequest.GeocodeResult result) {
                        // A null result counts as an address that was not found.
                        if (result == null) {
                            showError(R.string.sched_address_not_found);
                            return;
                        }
                        _searched = result.getLocation();
                        _near.setVisibility(View.VISIBLE);
                        // The label shows the result's name, or "latitude, longitude" when the
                        // result has none.
                        _near.setText(getString(R.string.sched_near, result.getName() != null ? result.getName()
                                : result.getLocation().latitude + ", " + result.getLocation().longitude));
                        // For feeds that need a position this sends a new request; otherwise the
                        // cached list is sorted again from the new position.
                        load();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(R.string.sched_address_not_found);
                    }
                }).setTag(this));
    }

    private void showError(int message) {
        // The message replaces any list shown before.
        _rows.removeAllViews();
        addText(_rows, getString(message), 16, false);
    }

    /**
     * A feed fetched without a position is sorted here, nearest to the given position first.
     */
    private void showItems(List<LocationItem> items, LatLng from) {
        // Feeds requested with a position are shown in the order received. Others are copied,
        // given distances from the position and sorted, so the caller's list, which may be the
        // directory's cache, keeps its own order. The items themselves still get their distances
        // set.
        if (!_directory.requiresLocation() && from != null) {
            items = new ArrayList<>(items);
            for (LocationItem item : items) {
                item.setDistance(from);
            }
            Collections.sort(items);
        }
        _rows.removeAllViews();
        for (final LocationItem item : items) {
            // Rows farther than the maximum distance, in the feature's unit, are left out; 0 is no limit.
            if (_directory.getMaxDistance() > 0 && item.getDistance() / (_directory.isMiles() ? METERS_PER_MILE : 1000) > _directory.getMaxDistance()) {
                // For example, with miles and a maximum of 5, an item 9656 m away is 6.0 miles and
                // is skipped.
                continue;
            }
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, 0, 0, dp(8));
            addText(row, XmlTagSettings.textValue(_directory.getNameTag(), item.getName()), 18, true);
            // Each optional section is shown when XmlTagSettings.useTag allows it, with true
            // passed as the default.
            if (XmlTagSettings.useTag(_directory.getSubtitleTag(), true)) {
                addText(row, XmlTagSettings.textValue(_directory.getSubtitleTag(), item.getSubtitle()), 14, false);
            }
            if (XmlTagSettings.useTag(_directory.getDescriptionTag(), true)) {
                addText(row, XmlTagSettings.textValue(_directory.getDescriptionTag(), item.getDescription()), 14, false);
            }
            if (XmlTagSettings.useTag(_directory.getAddressTag(), true)) {
                addText(row, item.getAddress(), 14, false);
            }
            if (XmlTagSettings.useTag(_directory.getPhoneTag(), true)) {
                addText(row, item.getPhone(), 14, false);
            }
            // Distance is shown only when a position exists, with one decimal in the device
            // locale. For example, 2414 m reads 1.5 in miles or 2.4 in kilometers.
            if (from != null) {
                addText(row, _directory.isMiles()
                        ? getString(R.string.sched_miles, String.format(Locale.getDefault(), "%.1f", item.getDistance() / METERS_PER_MILE))
                        : getString(R.string.sched_kilometers, String.format(Locale.getDefault(), "%.1f", item.getDistance() / 1000)),
                        14, false);
            }
            row.setContentDescription(item.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            _rows.addView(row);
        }
    }

    private void open(LocationItem item) {
        // A link wins. Without one, a geo URI with the address as the query asks a maps app to
        // search for it.
        Uri uri = !TextUtils.isEmpty(item.getLink()) ? Uri.parse(item.getLink())
                : Uri.parse("geo:0,0?q=" + Uri.encode(item.getAddress()));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.sched_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a text view, hidden while its text is empty.
     */
    private TextView addText(ViewGroup parent, CharSequence text, int sizeSp, boolean isBold) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        // Null or empty text is hidden, so missing fields leave no gap; _near starts hidden this
        // way until a search fills it.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setTextColor(_textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setPadding(dp(16), dp(4), dp(16), 0);
        parent.addView(view);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels and drops the fraction; for example, 16 dp at a density of 2.0
        // gives 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
