/*
 * Checks how Api.fromJsonString and Api.toJsonString handle type numbers: each number picks a
 * class, and an unrecognised class still keeps its ApiType. It also covers what malformed or empty
 * input returns, and whether writing a list back gives equal objects or the same JSON tree.
 */
package com.quavaren.wallaby.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;

public class ApiTest {

    @Test
    public void aListOfApisSurvivesJson() {
        // Type 10 builds TritonLoyalty and 13 builds UrbanAirship. Type 4 builds an UnknownApi
        // whose type is still SOUND_CLOUD, and 6 reads as QUANTCAST with no settings at all.
        List<Api> apis = Api.fromJsonString("[{\"type\":10,\"settings\":{\"site_id\":\"s\"}},"
                + "{\"type\":13,\"settings\":{\"tags\":[{\"key\":\"news\",\"display\":\"News\"}]}},"
                + "{\"type\":4,\"settings\":{\"id\":\"x\"}},{\"type\":6}]");
        assertSame(TritonLoyalty.class, apis.get(0).getClass());
        assertTrue(((UrbanAirship) apis.get(1)).hasTags());
        assertSame(UnknownApi.class, apis.get(2).getClass());
        assertEquals(Api.ApiType.SOUND_CLOUD, apis.get(2).getType());
        assertEquals(Api.ApiType.QUANTCAST, apis.get(3).getType());

        assertEquals(apis, Api.fromJsonString(Api.toJsonString(apis)));
    }

    @Test
    public void urbanAirshipTagsWithANullOrNestedValueAreSkipped() {
        // Neither tag is usable: the first has a null key and the second's display is an object,
        // so none are kept.
        List<Api> apis = Api.fromJsonString("[{\"type\":13,\"settings\":{\"tags\":[{\"key\":null,\"display\":\"A\"},"
                + "{\"key\":\"b\",\"display\":{\"text\":\"B\"}}]}}]");
        assertFalse(((UrbanAirship) apis.get(0)).hasTags());
    }

    @Test
    public void malformedJsonGivesAnEmptyListAndNoJsonGivesNull() {
        // Truncated JSON gives an empty list, while an empty string gives null, so callers must
        // handle both results.
        assertEquals(0, Api.fromJsonString("[{\"type\":").size());
        assertNull(Api.fromJsonString(""));
    }

    @Test
    public void aListWithAnUnknownTypeIsWrittenBackAsItWasRead() {
        String json = "[{\"type\":7,\"settings\":{\"key\":\"value\"}},{\"type\":13,\"settings\":{\"tags\":[]}}]";
        List<Api> apis = Api.fromJsonString(json);

        // Comparing parsed trees ignores spacing and key order. The type 7 entry's settings must
        // come back unchanged.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(Api.toJsonString(apis)));
    }
}
