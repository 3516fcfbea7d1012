/*
 * Tests sign-out. A normal logout clears the token, the profile and the login state and tells
 * logged listeners. The other cases cover an SDK set up for another process, a missing network and
 * a forced logout.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Sign out. */
public class LogoutTest extends PalmTestBase {

    @Test
    public void logoutClearsTheSessionAndAnswersFromTheReceiver() {
        PalmDefaultImpl id = signedIn();
        List<Boolean> logged = new CopyOnWriteArrayList<>();
        id.addLoggedListener(logged::add);
        Answer<Boolean> a = new Answer<>();
        id.logout(a);
        // The answer does not arrive during the call. It comes only once the main looper runs.
        assertFalse(a.done);
        assertEquals(Boolean.TRUE, a.await().result);
        assertEquals(List.of(false), logged);
        assertFalse(id.isLoggedIn());
        assertTrue(id.getToken().isEmpty());
        assertNull(id.getProfile());
        // The user_log_out flag stays in AccountPrefs after the session itself is gone.
        assertTrue(app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("user_log_out", false));
    }

    @Test
    public void logoutBranches() {
        PalmDefaultImpl id = signedIn();
        PalmAuthParam p = param();
        // An SDK set up for a different process is refused with 40106.
        p.setAppProcess("other.process");
        Answer<Boolean> a = new Answer<>();
        new PalmDefaultImpl(app, p).logout(a);
        assertEquals(40106, a.code);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a = new Answer<>();
        // With no network, a plain logout fails with 40103 and keeps the session. logout(true,
        // ...) still succeeds and clears it.
        id.logout(a);
        assertEquals(40103, a.code);
        assertTrue(id.isLoggedIn());
        a = new Answer<>();
        id.logout(true, a);
        assertEquals(Boolean.TRUE, a.await().result);
        assertFalse(id.isLoggedIn());

        shadowOf(cm).setActiveNetworkInfo(network);
        a = new Answer<>();
        // Once already signed out, logout answers TRUE before the call returns, with no looper run
        // needed.
        id.logout(a);
        assertTrue(a.done);
        assertEquals(Boolean.TRUE, a.result);
    }
}
