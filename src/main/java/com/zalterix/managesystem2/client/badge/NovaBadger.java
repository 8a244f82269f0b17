/*
 * Sets the launcher icon badge count through ShortcutBadger's Nova launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.NovaHomeBadger;

public class NovaBadger extends LibraryBadger {

    public NovaBadger(Context context) {
        super(context, new NovaHomeBadger());
    }
}
