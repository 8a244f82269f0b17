// Stand-in for a small JSON conversion library (com.json.convert); hands on to Gson.
package com.json.convert;

import com.google.gson.Gson;

public final class JsonConverter {

    private final Gson gson = new Gson();

    public final Object fromJson(String json, Class type) {
        return gson.fromJson(json, type);
    }
}
