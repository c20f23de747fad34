/*
 * Runs LocationDirectory requests against a MockWebServer that serves an XML feed of place nodes.
 * The checks are that LAT and LNG in the feed url are replaced with the position, and that results
 * come nearest first. A place with an unreadable latitude is dropped. A missing link reads as
 * empty, and a link without a scheme gets one. Without a longitude setting, every place is
 * dropped.
 */
package com.quavaren.wallaby.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.quavaren.wallaby.data.LocationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * How LocationDirectory reads its feed for a position: the position in the url, the locations
 * nearest first, one without a readable position left out, links given a scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDirectoryTest {

    /**
     * Longitude is always -74.0, so a place's distance depends only on its latitude. The link node
     * is written only when a link is given.
     */
    private static String place(String name, String lat, String link) {
        return "<place><name>" + name + "</name><lat>" + lat + "</lat><lng>-74.0</lng>"
                + (link != null ? "<link>" + link + "</link>" : "") + "</place>";
    }

    @Test
    public void locationsAreSortedByDistanceFromThePosition() throws Exception {
        MockWebServer server = new MockWebServer();
        // Places arrive in the order Far, Near, Nowhere, Middle; the "n/a" latitude can't be read.
        server.enqueue(new MockResponse().setBody("<places>" + place("Far", "42.0", "www.far.example")
                + place("Near", "40.8", null) + place("Nowhere", "n/a", null)
                + place("Middle", "41.0", "https://middle.example") + "</places>"));
        server.start();
        try {
            LocationDirectory directory = (LocationDirectory) Feature.newFeature(JsonParser.parseString("{'id':9,'type':18,"
                    + "'settings':{'feed':'" + server.url("/places.xml") + "?at=LAT,LNG','placeholder_location_lat':'LAT',"
                    + "'placeholder_location_lng':'LNG','item_name':'place','name':{'node_name':'name'},"
                    + "'lat_point':{'node_name':'lat'},'long_point':{'node_name':'lng'},'link':{'node_name':'link'}}}")
                    .getAsJsonObject());
            Delivery<List<LocationItem>> delivery = new Delivery<>();
            List<LocationItem> items = delivery.await(directory.getRequest(new LatLng(40.5, -74.0), delivery, delivery));

            // The LAT and LNG placeholders named in the settings are replaced by 40.5 and -74.0.
            assertEquals("/places.xml?at=40.5,-74.0", server.takeRequest().getPath());
            // Four places were sent, but Nowhere is left out.
            assertEquals(3, items.size());
            assertEquals("Near", items.get(0).getName());
            assertEquals("Middle", items.get(1).getName());
            assertEquals("Far", items.get(2).getName());
            // Near lies 0.3 degrees of latitude north on the same longitude. At about 111 km per
            // degree that is about 33.4 km, so in metres it falls between 33000 and 34000.
            assertTrue(items.get(0).getDistance() > 33000 && items.get(0).getDistance() < 34000);
            // A place with no link node gives an empty string, not null.
            assertEquals("", items.get(0).getLink());
            assertEquals("https://middle.example", items.get(1).getLink());
            assertEquals("http://www.far.example", items.get(2).getLink());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void withoutALongitudeSettingEachLocationIsLeftOut() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<places>" + place("Near", "40.8", null) + "</places>"));
        server.start();
        try {
            // No long_point and no placeholders, so the feed url is used as written.
            LocationDirectory directory = (LocationDirectory) Feature.newFeature(JsonParser.parseString("{'id':9,'type':18,"
                    + "'settings':{'feed':'" + server.url("/places.xml") + "','item_name':'place',"
                    + "'name':{'node_name':'name'},'lat_point':{'node_name':'lat'}}}").getAsJsonObject());
            Delivery<List<LocationItem>> delivery = new Delivery<>();

            // The one place can't get a position, so the result is an empty list rather than an
            // error.
            assertEquals(0, delivery.await(directory.getRequest(delivery, delivery)).size());
        } finally {
            server.shutdown();
        }
    }
}
