package com.zalterix.managesystem2.client.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import me.leolin.shortcutbadger.Badger;
import me.leolin.shortcutbadger.ShortcutBadgeException;

/**
 * A launcher's badge protocol as ShortcutBadger implements it: the launchers it serves and the
 * broadcast or provider update that sets the count on this app's launcher icon.
 */
abstract class LibraryBadger extends AppBadger {

    private final Badger badger;

    LibraryBadger(Context context, Badger badger) {
        super(context);
        this.badger = badger;
    }

    @Override
    public final List getSupportedLaunchers() {
        return badger.getSupportLaunchers();
    }

    @Override
    protected final void setBadgeCount(int count) {
        try {
            badger.executeBadge(context, new ComponentName(getPackageName(), getLauncherClassName()), count);
        } catch (ShortcutBadgeException e) {
            throw new IllegalStateException(e);
        }
    }
}
