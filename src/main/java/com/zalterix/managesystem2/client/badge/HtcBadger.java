/*
 * Sets the launcher icon badge count through ShortcutBadger's newer HTC launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.NewHtcHomeBadger;

public class HtcBadger extends LibraryBadger {

    public HtcBadger(Context context) {
        super(context, new NewHtcHomeBadger());
    }
}
