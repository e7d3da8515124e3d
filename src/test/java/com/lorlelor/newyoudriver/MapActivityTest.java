/*
 * Tests MapActivity with the state a started ride leaves; mapWith sets that state and clicks one
 * control. It checks the directions intent and that completion records the ride and returns to an
 * empty PickUpActivity. It also checks that a repeat completion is refused with the server's
 * message.
 */
package com.lorlelor.newyoudriver;

import static com.lorlelor.newyoudriver.ServerStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorlelor.newyoudriver.Activity.MapActivity;
import com.lorlelor.newyoudriver.Activity.PickUpActivity;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Finding the way and completing a started ride, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
    }

    /** Hands the map a started ride as PickUpActivity does, and clicks one of its controls. */
    private MapActivity mapWith(String bookingId, int control) throws Exception {
        // Fills UserSession and Util the way a started ride leaves them. The ride status list goes
        // driver id, booking id, driver booking id, ride type, the order MapActivity indexes.
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.SaveBookingId(PickUpActivityTest.booking(bookingId, "2").toString());
        session.SaveSpaLatlng("26.2", "50.2");
        Util.getInstance().setCustomerLat(26.3);
        Util.getInstance().setCustomerLng(50.1);
        Util.getInstance().setRidetype("Home visit");
        Util.getInstance().setRideStatusDataArray(new ArrayList<>(Arrays.asList("2", bookingId, "D" + bookingId, "Home visit")));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(control).performClick();
        return map;
    }

    @Test
    public void theWayFromTheSpaToTheCustomerGoesToTheMapsApp() throws Exception {
        Intent way = shadowOf(mapWith("41", R.id.btnNavigate)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        // origin comes from the spa coordinates and destination from Util's customer coordinates,
        // each as "lat,lng".
        assertEquals("26.2,50.2", way.getData().getQueryParameter("origin"));
        assertEquals("26.3,50.1", way.getData().getQueryParameter("destination"));
    }

    @Test
    public void completeRecordsTheRideAndReturnsToPickUpWithNoRides() throws Exception {
        MapActivity map = mapWith("42", R.id.btnComplete);
        waitFor(map::isFinishing);
        // The server log names the booking and the driver, both taken from the ride status list.
        assertTrue(ServerStandIn.log().contains("booking 42 completed by driver 2"));
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(PickUpActivity.class.getName(), next.getComponent().getClassName());
        PickUpActivity pickUp = Robolectric.buildActivity(PickUpActivity.class, next).setup().get();
        // Completion cleared the booking, so the next PickUpActivity shows its no-rides text.
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.norides_tv).getVisibility());
    }

    @Test
    public void completingAnAlreadyCompletedRideShowsTheServersMessageAndStays() throws Exception {
        MapActivity first = mapWith("43", R.id.btnComplete);
        waitFor(first::isFinishing);
        // The same booking id is completed twice. The second reply is a failure, so the toast
        // shows its message and the saved booking is not cleared.
        MapActivity again = mapWith("43", R.id.btnComplete);
        waitFor(() -> "Booking already completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertFalse(UserSession.getInstance(again).getBookingId().isEmpty());
    }
}
