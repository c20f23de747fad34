package com.quavaren.wallaby.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class ApiTest {

    @Test
    public void aListOfApisSurvivesJson() {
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
    public void malformedJsonGivesAnEmptyListAndNoJsonGivesNull() {
        assertEquals(0, Api.fromJsonString("[{\"type\":").size());
        assertNull(Api.fromJsonString(""));
    }
}
