// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer). No map views are
// used and the location stand-in (com.baidu.location) needs no set-up, so there is nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
