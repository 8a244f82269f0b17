// Stand-in for a phone vendor's device-identifier SDK (com.vivo.a.b). The SDK is not available
// here, so this reports itself unavailable and callers fall back to their own id.
package com.vivo.a;

import android.content.Context;

public final class b {

    /** The SDK's service for this context, or null when the SDK is not present. */
    public static Object a(Context context) {
        return null;
    }

    /** Whether the device supports the identifier. */
    public static boolean a() {
        return false;
    }

    /** The device identifier, or null when there is none. */
    public static String b() {
        return null;
    }
}
