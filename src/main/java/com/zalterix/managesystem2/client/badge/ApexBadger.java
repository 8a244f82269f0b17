/*
 * Sets the launcher icon badge count through ShortcutBadger's Apex launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.ApexHomeBadger;

public class ApexBadger extends LibraryBadger {

    public ApexBadger(Context context) {
        super(context, new ApexHomeBadger());
    }
}
