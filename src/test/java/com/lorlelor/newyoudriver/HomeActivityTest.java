/*
 * Exercises HomeActivity's duty switch and its Back handling. homeOf saves a session for the given
 * driver id, so the screen acts for that driver. Clicking the duty image goes to the server, whose
 * log records the change. The test then moves the main looper's clock forward to reach the delayed
 * steps.
 */
package com.lorlelor.newyoudriver;

import static com.lorlelor.newyoudriver.ServerStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lorlelor.newyoudriver.Activity.HomeActivity;
import com.lorlelor.newyoudriver.Activity.PickUpActivity;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Going on duty, against the server stand-in, and leaving with Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
    }

    private HomeActivity homeOf(int driverId) {
        UserSession.getInstance(RuntimeEnvironment.getApplication()).createUserSession(driverId, "Driver", "9000000009", "d@example.com");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void goingOnDutyShowsTheImageThenOpensPickUpASecondLater() throws Exception {
        HomeActivity home = homeOf(2);
        ImageView duty = home.findViewById(R.id.ActiveInActive_iv);
        duty.performClick();
        // Util's duty status turning "On" marks the accepted reply. The move to PickUpActivity is
        // delayed, so nothing has started yet.
        waitFor(() -> "On".equals(Util.getInstance().getDutyStatus()));
        assertEquals(R.drawable.onduty, shadowOf(duty.getDrawable()).getCreatedFromResId());
        assertTrue(ServerStandIn.log().contains("driver 2 duty on"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Advancing the main looper by one second runs the delayed step: the toast, PickUpActivity
        // and finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PickUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("You are On Duty.Thank You!", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUnknownDriverStaysOffDutyWithTheServersMessage() throws Exception {
        // The server refuses driver 99 with "Unknown driver".
        HomeActivity home = homeOf(99);
        ImageView duty = home.findViewById(R.id.ActiveInActive_iv);
        duty.performClick();
        waitFor(() -> "Unknown driver".equals(ShadowToast.getTextOfLatestToast()));
        // A refused request leaves the status, the image and the screen as they were, even a
        // second later.
        assertEquals("off", Util.getInstance().getDutyStatus());
        assertEquals(R.drawable.offduty, shadowOf(duty.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinASecond() {
        HomeActivity home = homeOf(1);
        // The first press only arms the exit. After a second has passed, the next press counts as
        // a first press again, and only a press right after it finishes the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
