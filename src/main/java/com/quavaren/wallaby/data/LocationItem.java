/*
 * Describes a place with optional coordinates and a mutable distance used for sorting. A caller
 * sets the distance from a reference point with setDistance and then sorts, which orders items
 * nearest first. The distance is also written to the Parcel, so it survives being passed on.
 */
package com.quavaren.wallaby.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

public class LocationItem implements Parcelable, Comparable<LocationItem> {
    private final String _id;
    private final String _name;
    private final String _link;
    private final String _subtitle;
    private final String _description;
    private final String _address;
    private final String _phone;
    private final LatLng _location;
    private final String _imageLink;
    /**
     * Zero until setDistance is given a non-null point; the value is in meters, as
     * Location.distanceBetween returns it.
     */
    private float _distance;

    public LocationItem(String id, String name, String link, String subtitle, String description,
                        String address, String phone, LatLng location, String imageLink) {
        _id = id;
        _name = name;
        _link = link;
        _subtitle = subtitle;
        _description = description;
        _address = address;
        _phone = phone;
        _location = location;
        _imageLink = imageLink;
    }

    /**
     * Reads in the exact order writeToParcel writes: the strings (image link after phone, unlike
     * the public constructor's order), then a presence byte, then the two coordinates only when
     * that byte is 1, and finally the distance.
     */
    private LocationItem(Parcel source) {
        _id = source.readString();
        _name = source.readString();
        _link = source.readString();
        _subtitle = source.readString();
        _description = source.readString();
        _address = source.readString();
        _phone = source.readString();
        _imageLink = source.readString();
        if (source.readByte() == 1) {
            _location = new LatLng(source.readDouble(), source.readDouble());
        } else {
            _location = null;
        }
        _distance = source.readFloat();
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getLink() {
        return _link;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public String getDescription() {
        return _description;
    }

    public String getAddress() {
        return _address;
    }

    public String getPhone() {
        return _phone;
    }

    public LatLng getLocation() {
        return _location;
    }

    public String getImageLink() { return _imageLink; }

    public float getDistance() {
        return _distance;
    }

    /**
     * A null point leaves the previous distance unchanged. This item's own location must be
     * non-null, since its latitude is read directly. distanceBetween stores the distance in meters
     * in results[0].
     */
    public void setDistance(LatLng inputLocation) {
        if (inputLocation != null) {
            float[] results = new float[1];
            Location.distanceBetween(_location.latitude, _location.longitude, inputLocation.latitude, inputLocation.longitude, results);
            _distance = results[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_link);
        dest.writeString(_subtitle);
        dest.writeString(_description);
        dest.writeString(_address);
        dest.writeString(_phone);
        dest.writeString(_imageLink);
        // The presence byte lets a null location round-trip; without it the reader could not tell
        // whether two doubles follow.
        if (_location != null) {
            dest.writeByte((byte) 1);
            dest.writeDouble(_location.latitude);
            dest.writeDouble(_location.longitude);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeFloat(_distance);
    }

    public static final Parcelable.Creator<LocationItem> CREATOR =
            new Parcelable.Creator<LocationItem>() {
                public LocationItem createFromParcel(Parcel source) {
                    return new LocationItem(source);
                }

                @Override
                public LocationItem[] newArray(int size) {
                    return new LocationItem[size];
                }
            };

    /**
     * Sorts by ascending distance using explicit comparisons, so a NaN distance compares equal to
     * every item.
     */
    @Override
    public int compareTo(@NonNull LocationItem locationItem) {
        return (_distance < locationItem._distance) ? -1
                : (_distance > locationItem._distance) ? 1 : 0;
    }
}
