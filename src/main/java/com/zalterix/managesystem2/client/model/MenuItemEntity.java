package com.zalterix.managesystem2.client.model;

import android.os.Bundle;

/**
 * One entry of an index page's menu grid.
 */
public class MenuItemEntity {
    /** Privilege id checked with AppHelper.hasFuncPrivilege, e.g. "m96". */
    public String id;
    /** Drawable resource id of the icon. */
    public int image;
    public String text;
    /** Activity opened when the entry is tapped. */
    public Class cls;
    /** Extras for that activity, or null. */
    public Bundle bundle;
}
