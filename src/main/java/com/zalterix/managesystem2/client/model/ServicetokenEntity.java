package com.zalterix.managesystem2.client.model;

/**
 * The login token, parsed with Gson from the JSON the login reply carries in element 1 (kept as
 * AppHelper.cachedString and prefs "lastToken"), e.g. {"userid":"1001", ...}. The field name is
 * the JSON key; other keys are ignored.
 */
public class ServicetokenEntity {
    private String userid;

    public String getUserid() {
        return userid;
    }
}
