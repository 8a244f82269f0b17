/*
 * Sets the launcher icon badge count through ShortcutBadger's Sony launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.SonyHomeBadger;

public class SonyBadger extends LibraryBadger {

    public SonyBadger(Context context) {
        super(context, new SonyHomeBadger());
    }
}
