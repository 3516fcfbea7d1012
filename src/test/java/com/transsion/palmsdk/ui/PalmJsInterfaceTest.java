/*
 * Checks that the ui and account PalmJsInterface classes both return an empty string before any
 * cloud config is cached. After start, both must return the same cloudClientConfigs string cached
 * in palm_config.
 */
package com.transsion.palmsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.palmsdk.PalmTestBase;

import org.junit.Test;

/** Both PalmJsInterface classes answer the cached cloud config, or "" before any. */
public class PalmJsInterfaceTest extends PalmTestBase {

    @Test
    public void answersTheCachedCloudConfigOrEmpty() {
        PalmJsInterface ui = new PalmJsInterface(app);
        com.transsion.palmsdk.account.PalmJsInterface account = new com.transsion.palmsdk.account.PalmJsInterface(app);
        assertEquals("", ui.getPalmCloudConfig());
        assertEquals("", account.getPalmCloudConfig());
        start(param());
        SharedPreferences config = app.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
        // The config arrives in the background, so the test waits for the update stamp before
        // reading.
        await(() -> config.contains("palm_update_time"));
        assertTrue(ui.getPalmCloudConfig().contains("tech.palm.id"));
        assertEquals(config.getString("cloudClientConfigs", null), ui.getPalmCloudConfig());
        assertEquals(ui.getPalmCloudConfig(), account.getPalmCloudConfig());
    }
}
