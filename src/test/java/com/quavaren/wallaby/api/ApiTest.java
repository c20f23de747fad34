package com.quavaren.wallaby.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ApiTest {

    @Test
    public void aListWithAnUnknownTypeIsWrittenBackAsItWasRead() {
        String json = "[{\"type\":7,\"settings\":{\"key\":\"value\"}},{\"type\":13,\"settings\":{\"tags\":[]}}]";
        List<Api> apis = new ArrayList<Api>(Api.fromJsonString(json));

        assertEquals(JsonParser.parseString(json), JsonParser.parseString(Api.toJsonString(apis)));
    }
}
