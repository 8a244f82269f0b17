/*
 * Sets the launcher icon badge count through ShortcutBadger's Samsung launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.SamsungHomeBadger;

public class SamsungBadger extends LibraryBadger {

    public SamsungBadger(Context context) {
        super(context, new SamsungHomeBadger());
    }
}
