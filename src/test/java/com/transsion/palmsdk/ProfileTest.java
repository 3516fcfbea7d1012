/*
 * Tests the cached profile. Sign-in stores the profile and tells profile listeners. When the
 * cached entry in palm_store is gone, the first getProfile answers null while it fetches the
 * profile for later calls.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The profile. */
public class ProfileTest extends PalmTestBase {

    @Test
    public void signInCachesTheProfileAndTellsProfileListeners() {
        installPalmApp();
        PalmDefaultImpl palmID = start(param());
        List<PalmID.Profile> heard = new CopyOnWriteArrayList<>();
        // The listener is added before authorize so it hears the profile the sign-in caches. It
        // may be called after authorize answers, which is why there is a second wait.
        palmID.addProfileListener(heard::add);
        Answer<Object> signIn = new Answer<>();
        palmID.authorize(app, signIn);
        signIn.await();
        await(() -> !heard.isEmpty());
        assertEquals("Ann", heard.get(0).nickname);
        PalmID.Profile profile = palmID.getProfile();
        assertEquals("Ann", profile.nickname);
        assertEquals("ann", profile.username);
        assertEquals(server.avatarUrl, profile.avatarUrl);
    }

    @Test
    public void withNoCachedProfileTheFirstCallFetchesItForLaterCalls() {
        PalmDefaultImpl palmID = signedIn();
        // commit, not apply, so the entry is gone before getProfile runs.
        app.getSharedPreferences("palm_store", Context.MODE_PRIVATE).edit().remove("account").commit();
        server.nickName = "Bob";
        // The nickname "Bob" is set on the server only after sign-in, so getting it later shows
        // the value came from the fetch.
        assertNull(palmID.getProfile());
        await(() -> palmID.getProfile() != null);
        assertEquals("Bob", palmID.getProfile().nickname);
        assertTrue(server.requests.contains("GET /openapi/user/get-profile"));
    }
}
