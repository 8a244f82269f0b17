// Stand-in for Gson's com.google.gson.Gson under its obfuscated name com.a.a.e; hands on to the real Gson.
package com.a.a;

import com.google.gson.Gson;

public final class e {

    private final Gson gson = new Gson();

    /** fromJson: parses json into a new instance of type. */
    public final Object a(String json, Class type) {
        return gson.fromJson(json, type);
    }
}
