/*
 * Runs AylaFixture.logIn against the default cloud from AppFlow.load. It checks that the right
 * credentials yield a user and a session manager, and that a wrong password yields
 * PERMISSION_DENIED with neither.
 */
package com.norberex.ayla.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norberex.ayla.AylaFixture;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.AppFlow;
import com.norberex.serf.core.SerfApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInActionTest {

    @Before
    public void setUp() {
        // Resets static app state and loads the default user and device before every test, so a
        // session from one test cannot carry over into the next.
        AppFlow.load();
    }

    @Test
    public void signsInAndFetchesTheProfile() {
        AylaFixture result = AylaFixture.logIn(AppFlow.EMAIL, AppFlow.PASSWORD);
        assertEquals(ErrorCode.SUCCESS, result.error);
        assertEquals(AppFlow.EMAIL, result.user.getEmail());
        assertNotNull(SerfApplication.getSessionManager());
    }

    @Test
    public void wrongPasswordIsDenied() {
        AylaFixture result = AylaFixture.logIn(AppFlow.EMAIL, "wrong");
        assertEquals(ErrorCode.PERMISSION_DENIED, result.error);
        assertNull(result.user);
        // A failed log-in must leave no session manager behind.
        assertNull(SerfApplication.getSessionManager());
    }
}
