/*
 * Checks the push path end to end. setUp confirms the manifest routes the Firebase MESSAGING_EVENT
 * intent to FCMMessagingService. push feeds the service a RemoteMessage whose data key "message"
 * holds the given text, then returns every notification posted. A booking push must save the
 * booking in UserSession and Util and post one notification that opens PickUpActivity; any other
 * payload must change nothing.
 */
package com.lorlelor.newyoudriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlelor.newyoudriver.FCM.FCMMessagingService;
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

import java.util.List;

/** A booking pushed through the real messaging service reaches PickUpActivity. */
@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
    private FCMMessagingService service;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // If the manifest entry were missing, resolveService would return null and setUp would
        // fail before any test ran.
        assertEquals(FCMMessagingService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
        service = Robolectric.setupService(FCMMessagingService.class);
    }

    private List<Notification> push(String message) {
        service.onMessageReceived(new RemoteMessage.Builder("driver@fcm.example").addData("message", message).build());
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aBookingPushIsSavedAndItsNotificationOpensPickUp() throws Exception {
        JSONObject booking = PickUpActivityTest.booking("31", "1");
        // The payload wraps the booking as the "message" of the first element of a "json" array.
        List<Notification> notifications = push("{\"json\":[{\"id\":\"7\",\"message\":" + booking + "}]}");
        assertEquals("31", new JSONObject(UserSession.getInstance(service).getBookingId()).getString("id"));
        assertEquals("31", Util.getInstance().getCustomerAddress_OBJ().getString("id"));
        assertEquals(1, notifications.size());
        // The notification text is the booking's ride_type.
        assertEquals("Home visit", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(PickUpActivity.class.getName(), open.getComponent().getClassName());
        // Building PickUpActivity from the saved intent shows the booking's customer name, so the
        // screen reads the booking the push saved.
        PickUpActivity pickUp = Robolectric.buildActivity(PickUpActivity.class, open).setup().get();
        assertEquals("Lena Haddad", ((TextView) pickUp.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void aPushThatIsNoBookingLeavesNoneAndPostsNothing() {
        assertTrue(push("{\"text\":\"hello\"}").isEmpty());
        assertEquals("", UserSession.getInstance(service).getBookingId());
        assertEquals(0, Util.getInstance().getCustomerAddress_OBJ().length());
    }
}
