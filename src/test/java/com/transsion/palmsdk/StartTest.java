/*
 * Checks the SDK's start-up and its cloud config cache. A call made before init logs a request to
 * initialize first. After start, init hands back the running instance, an sdk_init event carries
 * the app id, the config is cached under palm_config, and receivers for TIME_TICK and
 * PALM_ID_CHANGE are registered. The second test checks when the config is fetched again and when
 * its update time is stamped.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, and the cloud config it caches.
 */
public class StartTest extends PalmTestBase {

    @Test
    public void beforeTheStartCallsOnlyLogAndAfterItTheSdkRuns() {
        // Nothing has been started, so the null activity and callback never get used: the call has
        // to stop at the init check, and its log line is what is checked.
        PalmID.getInstance().authorize((android.app.Activity) null, null);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "Please call the initialization method first".equals(l.msg)));

        PalmDefaultImpl palmID = start(param());
        assertEquals(palmID, PalmID.getInstance());
        // A second init with fresh parameters must return the instance already running, not build
        // another.
        assertEquals(palmID, PalmID.init(app, param()));
        assertEquals("test-app", event("sdk_init").bundle.getString("appid"));
        SharedPreferences config = app.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
        // The config is fetched in the background, so the test waits for its time stamp before it
        // reads the cached entries.
        await(() -> config.contains("palm_update_time"));
        assertTrue(config.getString("cloudClientConfigs", "").contains("\"type\":17"));
        assertTrue(config.getString("palm_app_array", "").contains("tech.palm.id"));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("android.intent.action.TIME_TICK")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("intent.action.PALM_ID_CHANGE")));
    }

    @Test
    public void cloudConfigIsFetchedAgainOnlyAfter24HoursAndStampedOnlyWithThePalmAppEntry() throws Exception {
        SharedPreferences config = app.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
        start(param());
        await(() -> config.contains("palm_update_time"));
        restart(param());
        settle();
        assertEquals(1, fetches());
        // Moving the stamp 25 hours back puts it past the 24-hour window, so the next restart must
        // fetch a second time and move the stamp forward.
        long stale = System.currentTimeMillis() - 25 * 3600_000L;
        config.edit().putLong("palm_update_time", stale).commit();
        restart(param());
        await(() -> fetches() == 2 && config.getLong("palm_update_time", 0) > stale);
        // Clearing first makes sure the entries read below come only from the new fetch.
        config.edit().clear().commit();
        // The server's answer now has no type 17 palm-app entry, so the type 1 config is cached
        // but no update time is stamped.
        server.palmConfig = false;
        restart(param());
        await(() -> config.contains("cloudClientConfigs"));
        assertTrue(config.getString("cloudClientConfigs", "").contains("\"type\":1"));
        assertFalse(config.contains("palm_update_time"));
    }

    private long fetches() {
        // Counts config fetches in the server's log, which holds one method-and-path string per
        // request.
        return server.requests.stream().filter("POST /app/cloud/config"::equals).count();
    }
}
