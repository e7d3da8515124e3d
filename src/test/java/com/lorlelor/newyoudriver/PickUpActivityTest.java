/*
 * Tests how PickUpActivity reads the booking saved in UserSession and acts on it. pickUp saves a
 * booking JSON and builds the screen, while booking and manualBooking make the payloads.
 * NamingGeocoder replaces Geocoder.getFromLocation so displayed addresses are predictable text.
 * Tests cover the address source shown, the action button offered, dialing, starting a ride, and
 * manual completion through a confirmation dialog. Refusals for driver 99 leave the booking in
 * place.
 */
package com.lorlelor.newyoudriver;

import static com.lorlelor.newyoudriver.ServerStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.lorlelor.newyoudriver.Activity.MapActivity;
import com.lorlelor.newyoudriver.Activity.PickUpActivity;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The booking shown, the call, the start and the manual completion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickUpActivityTest.NamingGeocoder.class)
public class PickUpActivityTest {

    /** Geocoder that names the coordinates it is asked for, as a device's would name a street. */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            // The doubles print in Java's default form, so 26.3 gives "26.3", which the assertions
            // compare against.
            address.setAddressLine(0, "Street at " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
    }

    /**
     * Builds a booking with pickup coordinates, a source address and driver_booking_id "D" + id.
     * driverId picks the driver; "99" makes the server refuse the request.
     */
    static JSONObject booking(String id, String driverId) throws Exception {
        return new JSONObject().put("id", id).put("driver_id", driverId).put("driver_booking_id", "D" + id)
                .put("ride_type", "Home visit").put("user_name", "Lena Haddad").put("scheduled_on", "2026-12-16 10:30")
                .put("user_mobile", "9111111111").put("pickup_location_lat", "26.3").put("pickup_location_long", "50.1")
                .put("source_address", new JSONObject().put("lat", "26.2").put("long", "50.2"));
    }

    /**
     * The same booking for driver 1, but with empty pickup coordinates and
     * manual_location_details. That makes the screen show the manual address and offer only the
     * complete button.
     */
    static JSONObject manualBooking(String id) throws Exception {
        return booking(id, "1").put("pickup_location_lat", "").put("pickup_location_long", "")
                .put("manual_location_details", new JSONObject().put("name", "Sara").put("address", "Villa 4")
                        .put("city", "Dhahran").put("landmark", "Gate 2").put("saudi_aramco_camp", "yes")
                        .put("camp_home_number", "H7").put("pincode", "31311").put("mobile_number", "9222222222"));
    }

    private ActivityController<PickUpActivity> pickUp(JSONObject booking) {
        // The booking is saved before the screen is built because the activity reads it when it is
        // created.
        UserSession.getInstance(RuntimeEnvironment.getApplication()).SaveBookingId(booking.toString());
        return Robolectric.buildActivity(PickUpActivity.class).setup();
    }

    private static String text(PickUpActivity pickUp, int id) {
        return ((TextView) pickUp.findViewById(id)).getText().toString();
    }

    @Test
    public void aBookingWithPickupCoordinatesShowsTheGeocodedAddressAndOffersStart() throws Exception {
        PickUpActivity pickUp = pickUp(booking("11", "1")).get();
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.ridedetails_sv).getVisibility());
        assertEquals(View.GONE, pickUp.findViewById(R.id.norides_tv).getVisibility());
        assertEquals("Lena Haddad", text(pickUp, R.id.name_tv));
        assertEquals("2026-12-16 10:30", text(pickUp, R.id.timings_tv));
        assertEquals("9111111111", text(pickUp, R.id.phno_tv));
        // The address line is the geocoder's text for pickup_location_lat and
        // pickup_location_long.
        assertEquals("Street at 26.3,50.1", text(pickUp, R.id.address_tv));
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.BtnAccept).getVisibility());
        assertEquals(View.GONE, pickUp.findViewById(R.id.btnComplete).getVisibility());
    }

    @Test
    public void aManualAddressIsShownWithOnlyCompleteOffered() throws Exception {
        PickUpActivity pickUp = pickUp(manualBooking("12")).get();
        // The manual address joins camp_home_number, address, landmark, city and pincode with ",
        // ". Name and phone come from the manual details rather than from the booking.
        assertEquals("H7, Villa 4, Gate 2, Dhahran, 31311", text(pickUp, R.id.address_tv));
        assertEquals("Sara", text(pickUp, R.id.name_tv));
        assertEquals("9222222222", text(pickUp, R.id.phno_tv));
        assertEquals(View.GONE, pickUp.findViewById(R.id.BtnAccept).getVisibility());
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.btnComplete).getVisibility());
    }

    @Test
    public void aBookingWithoutPickupCoordinatesShowsItsSavedLocation() throws Exception {
        // A null pickup longitude, and then no pickup coordinates at all, both fall back to the
        // latitude and longitude in saved_location_details.
        JSONObject saved = booking("17", "1").put("pickup_location_long", JSONObject.NULL)
                .put("saved_location_details", new JSONObject().put("latitude", 26.4).put("longitude", 50.3));
        assertEquals("Street at 26.4,50.3", text(pickUp(saved).get(), R.id.address_tv));
        saved.remove("pickup_location_long");
        saved.remove("pickup_location_lat");
        assertEquals("Street at 26.4,50.3", text(pickUp(saved).get(), R.id.address_tv));
    }

    @Test
    public void aBookingWithoutSourceAddressIsStillShown() throws Exception {
        JSONObject booking = booking("18", "1");
        // source_address is optional; without it the pickup address and the start button still
        // appear.
        booking.remove("source_address");
        PickUpActivity pickUp = pickUp(booking).get();
        assertEquals("Street at 26.3,50.1", text(pickUp, R.id.address_tv));
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.BtnAccept).getVisibility());
    }

    @Test
    public void noBookingShowsNoRides() {
        // With no booking saved, the screen shows only the no-rides text.
        PickUpActivity pickUp = Robolectric.buildActivity(PickUpActivity.class).setup().get();
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.norides_tv).getVisibility());
        assertEquals(View.GONE, pickUp.findViewById(R.id.ridedetails_sv).getVisibility());
    }

    @Test
    public void callOpensTheDialerWithThePhoneShown() throws Exception {
        PickUpActivity pickUp = pickUp(booking("13", "1")).get();
        pickUp.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(pickUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's number is the booking's user_mobile, the same one shown.
        assertEquals("tel:9111111111", dial.getDataString());
    }

    @Test
    public void startRecordsTheRideAndOpensTheMapWithTheIdsInUtil() throws Exception {
        PickUpActivity pickUp = pickUp(booking("14", "1")).get();
        pickUp.findViewById(R.id.BtnAccept).performClick();
        // Finishing marks that the start reply was handled.
        waitFor(pickUp::isFinishing);
        assertTrue(ServerStandIn.log().contains("booking 14 started by driver 1"));
        assertEquals(MapActivity.class.getName(), shadowOf(pickUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Home visit", Util.getInstance().getRidetype());
        // Util now holds driver id, booking id, driver booking id and ride type in MapActivity's
        // order, plus the pickup coordinates as doubles.
        assertEquals(Arrays.asList("1", "14", "D14", "Home visit"), Util.getInstance().getRideStatusDataArray());
        assertEquals(26.3, Util.getInstance().getCustomerLat(), 0);
        assertEquals(50.1, Util.getInstance().getCustomerLng(), 0);
    }

    @Test
    public void aRefusedStartShowsTheServersMessageAndStays() throws Exception {
        // Driver "99" makes the server refuse the start with "Unknown driver", and the screen
        // stays.
        PickUpActivity pickUp = pickUp(booking("15", "99")).get();
        pickUp.findViewById(R.id.BtnAccept).performClick();
        waitFor(() -> "Unknown driver".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pickUp.isFinishing());
    }

    @Test
    public void completingAManualRideRecordsItAndShowsNoRides() throws Exception {
        ActivityController<PickUpActivity> controller = pickUp(manualBooking("16"));
        // Complete asks for confirmation first; the positive button of the latest AlertDialog
        // sends the request.
        controller.get().findViewById(R.id.btnComplete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The no-rides view turning visible marks the handled reply. By then the booking is
        // cleared from UserSession and Util.
        waitFor(() -> controller.get().findViewById(R.id.norides_tv).getVisibility() == View.VISIBLE);
        assertTrue(ServerStandIn.log().contains("booking 16 completed by driver 1"));
        assertEquals("", UserSession.getInstance(controller.get()).getBookingId());
        assertEquals(0, Util.getInstance().getCustomerAddress_OBJ().length());
    }

    @Test
    public void aRefusedCompletionShowsTheServersMessageAndKeepsTheBooking() throws Exception {
        // The manual booking is reassigned to driver "99", so completion is refused.
        PickUpActivity pickUp = pickUp(manualBooking("19").put("driver_id", "99")).get();
        pickUp.findViewById(R.id.btnComplete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Unknown driver".equals(ShadowToast.getTextOfLatestToast()));
        // The saved booking still holds id 19, and the ride details stay visible.
        assertTrue(UserSession.getInstance(pickUp).getBookingId().contains("\"id\":\"19\""));
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.ridedetails_sv).getVisibility());
    }
}
