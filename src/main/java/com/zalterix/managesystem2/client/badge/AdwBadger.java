/*
 * Sets the launcher icon badge count through ShortcutBadger's ADW launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.AdwHomeBadger;

public class AdwBadger extends LibraryBadger {

    public AdwBadger(Context context) {
        super(context, new AdwHomeBadger());
    }
}
