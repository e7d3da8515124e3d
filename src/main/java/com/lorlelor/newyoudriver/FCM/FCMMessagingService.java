/*
 * Receives push data messages and turns the booking they carry into saved state plus a tap-to-open
 * notification. onMessageReceived passes every message to handleMessage. That method first clears
 * the saved booking, then parses the "message" payload as JSON and walks its "json" array. It
 * stores the booking in UserSession and in Util, then has sendNotification show an alert that
 * opens PickUpActivity. The parse results are kept in instance fields that each message
 * overwrites.
 */
package com.lorlelor.newyoudriver.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlelor.newyoudriver.Activity.PickUpActivity;
import com.lorlelor.newyoudriver.R;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";
    /**
     * These fields hold intermediate parse results. They are set in handleMessage and overwritten
     * by the next message.
     */
    String message;
    JSONObject notificationResponse;
    String notificationID;
    JSONArray responseArray;
    JSONObject booking;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());
        handleMessage(remoteMessage);
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        try {
            // Clearing both stores first means a payload that fails to parse leaves them empty
            // rather than holding the previous booking.
            UserSession.getInstance(FCMMessagingService.this).SaveBookingId("");
            Util.getInstance().setCustomerAddress_OBJ(new JSONObject());
            message = remoteMessage.getData().get("message");
            notificationResponse = new JSONObject(message);
            Log.d(TAG, "response: " + notificationResponse);
            responseArray = notificationResponse.getJSONArray("json");
            Log.d(TAG, "response1: " + responseArray);

            // Each pass overwrites the saved booking, so only the last entry survives. With two
            // entries, the second one's id and message are kept.
            for (int i = 0; i < responseArray.length(); i++) {
                notificationID = responseArray.getJSONObject(i).getString("id");
                booking = responseArray.getJSONObject(i).getJSONObject("message");
                UserSession.getInstance(FCMMessagingService.this).SaveBookingId(booking.toString());
            }
            Util.getInstance().setCustomerAddress_OBJ(booking);
            Log.d(TAG, "response2: " + booking);
            // Concatenating with "" turns any JSON value type, such as a number or a string, into
            // the notification text.
            sendNotification(notificationID, "" + booking.get("ride_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String notificationID, String messageBody) {
        Intent intent = new Intent(this, PickUpActivity.class);
        // NEW_TASK lets a Service start an activity. CLEAR_TOP closes any activities above an
        // existing PickUpActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 every notification shares one PendingIntent slot. FLAG_ONE_SHOT lets
        // it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("GlowRide")
                .setSubText("")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new booking notification replaces the one before instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
