// Stand-in for Gson's com.google.gson.JsonObject under its obfuscated name com.a.a.l; hands on to the real JsonObject.
package com.a.a;

import com.google.gson.JsonObject;

public final class l {

    final JsonObject object = new JsonObject();

    /** addProperty: sets key to a string value. */
    public final void a(String key, String value) {
        object.addProperty(key, value);
    }

    @Override
    public final String toString() {
        return object.toString();
    }
}
