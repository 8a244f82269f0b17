/*
 * Sets the launcher icon badge count through ShortcutBadger's Xiaomi launcher protocol
 * implementation.
 */
package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import me.leolin.shortcutbadger.impl.XiaomiHomeBadger;

public class XiaomiBadger extends LibraryBadger {

    public XiaomiBadger(Context context) {
        super(context, new XiaomiHomeBadger());
    }
}
