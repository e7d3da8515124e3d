/*
 * Checks ActivitySplash's routing. The manifest's launch intent must resolve to it. Without a
 * session it opens ActivityLogin; with a saved session it opens HomeActivity with Values.UserID
 * set. In both cases the splash finishes.
 */
package com.lorlelor.newyoudriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lorlelor.newyoudriver.Activity.ActivityLogin;
import com.lorlelor.newyoudriver.Activity.ActivitySplash;
import com.lorlelor.newyoudriver.Activity.HomeActivity;
import com.lorlelor.newyoudriver.DB.Values;
import com.lorlelor.newyoudriver.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
    }

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    private ActivitySplash launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here if another activity is made the launcher in the manifest.
        assertEquals(ActivitySplash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
    }

    @Test
    public void loggedOutStartOpensLogin() {
        ActivitySplash splash = launch();
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // isFinishing confirms that finish() ran right after startActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInStartOpensHomeWithTheDriversId() {
        // Saving a session for driver 2 sends the splash down the logged-in branch, which parses
        // the stored id back to the Integer 2.
        UserSession.getInstance(RuntimeEnvironment.getApplication()).createUserSession(2, "Omar Said", "9000000002", "omar@example.com");
        ActivitySplash splash = launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(2), Values.UserID);
        assertTrue(splash.isFinishing());
    }
}
