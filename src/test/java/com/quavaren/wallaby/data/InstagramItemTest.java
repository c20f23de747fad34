/*
 * Builds an InstagramItem from one JSON post and checks each getter. It then shows that the
 * constructor throws JSONException once the images object is gone.
 */
package com.quavaren.wallaby.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstagramItemTest {

    @Test
    public void parsesAPostAndRefusesOneWithoutItsImage() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"9_1\",\"link\":\"https://instagram.example/p/9\","
                + "\"images\":{\"standard_resolution\":{\"url\":\"https://instagram.example/9.jpg\"}},"
                + "\"caption\":{\"text\":\"Studio day\"},\"created_time\":\"1500000000\",\"type\":\"video\","
                + "\"user\":{\"username\":\"wallabyfm\",\"profile_picture\":\"https://instagram.example/u.jpg\"}}");
        InstagramItem item = new InstagramItem(json);
        // created_time is read as seconds, so 1500000000 becomes 1500000000000 ms.
        assertEquals(1500000000000L, item.getDate().getTime());
        assertEquals("https://instagram.example/9.jpg", item.getImageLink());
        assertEquals("Studio day", item.getCaption());
        assertTrue(item.isVideo());
        assertEquals("wallabyfm", item.getUserName());

        // The same post minus images must be refused. The fail() inside the try isn't swallowed,
        // because its AssertionError is not a JSONException.
        json.remove("images");
        try {
            new InstagramItem(json);
            fail("A post without its image was read");
        } catch (JSONException expected) {
        }
    }
}
