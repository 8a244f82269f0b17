package com.zalterix.managesystem2.client.badge;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Used when no other badger serves the current launcher: ShortcutBadger picks the protocol itself
 * (it knows more launchers), and does nothing where the launcher has no badges.
 */
public class DefaultBadger extends AppBadger {

    public DefaultBadger(Context context) {
        super(context);
    }

    @Override
    public final List getSupportedLaunchers() {
        return Collections.emptyList();
    }

    @Override
    protected final void setBadgeCount(int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
