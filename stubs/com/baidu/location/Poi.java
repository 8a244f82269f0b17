// Stand-in for the Baidu location SDK's point of interest (com.baidu.location.Poi): a named place
// near the fix, taken from the platform Geocoder.
package com.baidu.location;

public class Poi {

    private final String name;

    Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
