package com.zalterix.managesystem2.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.AppStorageDirs;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

import backend.StandInServer;

/** Starts the stand-in backend for a test and points the app at it; runs the main looper while waiting. */
public final class TestBackend {

    private TestBackend() {
    }

    public static StandInServer start(Context context) throws IOException {
        // FileProvider and AppStorageDirs keep their roots statically: forget an earlier test's data directory
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(AppStorageDirs.class, "externalRoot", "");
        ReflectionHelpers.setStaticField(AppStorageDirs.class, "internalRoot", "");
        StandInServer server = StandInServer.start(0);
        AppHelper.getSettingsEditor(context).putString("serviceUrl", server.serviceUrl()).commit();
        AppHelper.setServiceUrl(server.serviceUrl());
        return server;
    }

    /**
     * Lets the app's backend calls in flight come back, then stops the stand-in: a call cut off by
     * the stop would hold up the next test's calls, as SoapClient makes one call at a time.
     */
    public static void stop(StandInServer server) throws Exception {
        waitForCalls();
        server.stop();
    }

    /** Waits until the app's backend calls in flight have come back. */
    public static void waitForCalls() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("DataLoadThread")));
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
