/*
 * Runs a started ride with two buttons. Navigate hands driving directions to whatever app opens
 * the web link: from the spa coordinates saved in UserSession to the customer coordinates held in
 * Util. Complete posts the ride status through HelperObj, which later calls responseMediator on
 * the main thread with "completeRide". On success it clears the current booking and returns to
 * PickUpActivity. Util's customer coordinates, ride type and ride status list must already be
 * filled, as PickUpActivity does when a ride starts.
 */
package com.lorlelor.newyoudriver.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorlelor.newyoudriver.DB.WebService;
import com.lorlelor.newyoudriver.R;
import com.lorlelor.newyoudriver.util.HelperObj;
import com.lorlelor.newyoudriver.util.ResponseMediator;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The started ride. Hands the way from the spa to the customer to the device's maps app, and
 * posts the ride's completion.
 */
public class MapActivity extends AppCompatActivity implements ResponseMediator {
    Button btnNavigate, btnComplete;
    Context context;
    FragmentManager fragmentManager;
    ResponseMediator responseMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        context = this;
        // Kept in fields so the anonymous click listeners can pass the activity both as Context
        // and as the ResponseMediator that gets the reply.
        responseMediator = this;
        fragmentManager = getSupportFragmentManager();
        btnNavigate = (Button) findViewById(R.id.btnNavigate);
        btnComplete = (Button) findViewById(R.id.btnComplete);

        btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSession session = UserSession.getInstance(context);
                HashMap<String, String> spaLatLong = session.getSpaLatLong();
                // Each end is "lat,lng": spa values "26.2" and "50.2" give origin "26.2,50.2", and
                // customer doubles 26.3 and 50.1 give destination "26.3,50.1".
                String origin = spaLatLong.get(session.KEY_spaLat) + "," + spaLatLong.get(session.KEY_spaLng);
                String destination = Util.getInstance().getCustomerLat() + "," + Util.getInstance().getCustomerLng();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&origin="
                        + origin + "&destination=" + destination + "&travelmode=driving"));
                startActivity(i);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order is fixed: 0 driver id, 1 booking id, 2 driver booking id, 3 ride type.
                ArrayList<String> ridestatusDataArray = Util.getInstance().getRideStatusDataArray();
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", ridestatusDataArray.get(0));
                params.put("booking_id", ridestatusDataArray.get(1));
                params.put("driver_booking_id", ridestatusDataArray.get(2));
                params.put("ride_type", Util.getInstance().getRidetype());
                params.put("ride_status", "completed");
                // The empty progress message means no progress dialog. When offline, HelperObj
                // shows DialogNetworkError instead, and no reply ever arrives.
                HelperObj.getInstance().WSPostDataJsonRequest(context, fragmentManager, responseMediator, WebService.RideStatus, params, "completeRide", "");
            }
        });
    }

    @Override
    public void responseMediator(JSONObject response, String requestType) {
        if (requestType.equals("completeRide")) {
            // optString gives "" for a missing key, so a reply without status counts as a failure,
            // and one without message shows an empty toast.
            String status = response.optString("status");
            String message = response.optString("message");
            if (status.equals("true")) {
                // Clearing the saved booking, the customer address and the ride type is what makes
                // the next PickUpActivity show its no-rides view.
                UserSession.getInstance(context).SaveBookingId("");
                Util.getInstance().setCustomerAddress_OBJ(new JSONObject());
                Util.getInstance().setRidetype("");
                startActivity(new Intent(this, PickUpActivity.class));
                finish();
            } else {
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void netWorkErrorResponse(String response) {
        // HelperObj passes "yes" when the server can't be reached or its reply isn't JSON; 10000
        // is the snackbar's duration in milliseconds.
        if (response.equals("yes")) {
            View parentLayout = findViewById(android.R.id.content);
            Snackbar.make(parentLayout, getResources().getString(R.string.no_internet), 10000).show();
        }
    }
}
