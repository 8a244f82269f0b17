package com.zalterix.managesystem2.client.util;

import static com.zalterix.managesystem2.client.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalterix.managesystem2.client.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DealerCacheTest {

    private Activity activity;
    private StandInServer server;
    private List result;

    private final DealerCache.DealerCallback callback = new DealerCache.DealerCallback() {
        @Override
        public void onDealersLoaded(List list) {
            result = list;
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestBackend.start(activity);
        // Gives the client a valid session token for sales01, so the backend's dealer-list call
        // passes its token check.
        AppHelper.cachedString = server.issueToken("sales01");
    }

    @After
    public void tearDown() throws Exception {
        TestBackend.stop(server);
    }

    private List<String> ids() throws Exception {
        waitFor(() -> result != null);
        List<String> ids = new ArrayList<>();
        for (Object row : result)
            ids.add((String) ((Map) row).get("id"));
        // Reset so the next ids() waits for a fresh callback instead of returning the previous
        // list.
        result = null;
        return ids;
    }

    @Test
    public void loadsFromTheBackendOnceThenFromTheCache() throws Exception {
        DealerCache.loadDealers(activity, callback, "1");
        assertEquals(Arrays.asList("1001", "1002"), ids());
        assertTrue(AppHelper.getSettings(activity).getBoolean("dealer_0_cached", false));

        // From here on no request can succeed, so every list below must come from what the first
        // load cached.
        server.stop();
        DealerCache.loadDealersWithClosed(activity, callback, "1", true);
        // With closed dealers included, the same filter "1" gains 1007.
        assertEquals(Arrays.asList("1001", "1002", "1007"), ids());
        DealerCache.loadDealers(activity, callback, "");
        assertEquals(Arrays.asList("1001", "1002", "1003", "1005", "1006", "1008"), ids());

        DealerCache.clearDealerCache(activity);
        assertFalse(AppHelper.getSettings(activity).getBoolean("dealer_0_cached", false));
    }

    @Test
    public void filtersByEntityFlagAlreadyOnTheFirstLoad() throws Exception {
        DealerCache.loadDealersFiltered(activity, callback, "", false, true);
        assertEquals(Arrays.asList("1001", "1003", "1005", "1008"), ids());
        DealerCache.loadDealersFiltered(activity, callback, "2", true, true);
        assertEquals(Arrays.asList("1003", "1004", "1008"), ids());
    }

    @Test
    public void cacheType99LeavesStoresOutAndIsCachedApart() throws Exception {
        DealerCache.loadDealersOfType(activity, callback, "", "99");
        assertEquals(Arrays.asList("1001", "1002", "1006", "1008"), ids());
        // The "99" list is cached apart from the full one, so the flag of the full cache stays
        // unset.
        assertFalse(AppHelper.getSettings(activity).getBoolean("dealer_0_cached", false));
    }

    @Test
    public void emptyDealerListStillCallsBack() throws Exception {
        server.data().rows("dealer").clear();
        DealerCache.loadDealers(activity, callback, "");
        // The callback fires even with no rows; ids() would otherwise wait for it in vain.
        assertEquals(new ArrayList<String>(), ids());
    }
}
