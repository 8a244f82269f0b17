// Stand-in for Gson's com.google.gson.JsonArray under its obfuscated name com.a.a.g; hands on to the real JsonArray.
package com.a.a;

import com.google.gson.JsonArray;

public final class g {

    private final JsonArray array = new JsonArray();

    /** add: appends the object as the next element. */
    public final void a(l element) {
        array.add(element.object);
    }

    @Override
    public final String toString() {
        return array.toString();
    }
}
