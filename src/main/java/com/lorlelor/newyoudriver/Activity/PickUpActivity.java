/*
 * Shows the driver's current booking and lets the driver start it or mark it complete. The booking
 * JSON comes from the Util singleton, or from the string saved in UserSession under the booking id
 * whenever that string is non-empty. Its IDs are copied into ridestatusDataArray in a fixed order.
 * How the pickup address is found (coordinates, a saved location, a manual location, or none) also
 * decides which buttons appear. Accept posts "started" under the "AcceptRide" tag and, on success,
 * hands the ride data to MapActivity through Util. Complete posts "completed" under the
 * "completeRide" tag and, on success, clears the booking and rebuilds the screen.
 */
package com.lorlelor.newyoudriver.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PickUpActivity extends AppCompatActivity implements ResponseMediator {
    TextView name_tv, timings_tv, phno_tv, address_tv;
    TextView call_btn;
    Context context;
    UserSession userSession;
    Button BtnAccept,btnComplete;
    FragmentManager fragmentManager;
    ResponseMediator responseMediator;
    /**
     * Holds the booking being shown; it stays null or empty when there is no ride, and the "no
     * rides" text is shown in that case.
     */
    JSONObject CustomerAdress_Obj = null;
    ScrollView ridedetails_sv;
    TextView norides_tv;
    JSONObject SavedLocationObj;
    JSONObject ManualLocationObj;
    String rideStatus;
    String cityName;
    /**
     * Pickup coordinates stay 0.0 unless one of the coordinate branches below parses them.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    String driverID, DriverBookingID, rideType, bookingID;
    String slat, plat, mlat;
    double spaLat = 0.0;
    double spaLng = 0.0;
    /**
     * Replaced by the booking's "source_address" object, which is null when the booking has none.
     */
    JSONObject SpaLatlng = new JSONObject();
    /**
     * Holds driverID, bookingID, DriverBookingID and rideType at indexes 0 to 3; the completion
     * dialog and MapActivity read them by position.
     */
    ArrayList<String> ridestatusDataArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        responseMediator = this;
        userSession = new UserSession(this);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_pick_up);

        BtnAccept = (Button) findViewById(R.id.BtnAccept);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        call_btn = (TextView) findViewById(R.id.call_btn);

        CustomerAdress_Obj = Util.getInstance().getCustomerAddress_OBJ();
        name_tv = (TextView) findViewById(R.id.name_tv);
        timings_tv = (TextView) findViewById(R.id.timings_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        phno_tv = (TextView) findViewById(R.id.phno_tv);
        norides_tv = (TextView) findViewById(R.id.norides_tv);
        // The screen starts in the "no rides" state and switches to the details view only after a
        // usable booking is found.
        norides_tv.setVisibility(View.VISIBLE);
        ridedetails_sv = (ScrollView) findViewById(R.id.ridedetails_sv);
        ridedetails_sv.setVisibility(View.GONE);


        // A non-empty string saved under the booking id is parsed as the booking JSON and replaces
        // the Util copy. If parsing fails, the trace is printed and the Util copy is kept.
        if (!userSession.getBookingId().equalsIgnoreCase("")) {
            String address = userSession.getBookingId();
            try {
                CustomerAdress_Obj = new JSONObject(address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null or empty booking object skips straight to the "no rides" view in the else branch.
        if (CustomerAdress_Obj != null && CustomerAdress_Obj.length() > 0) {
            ridedetails_sv.setVisibility(View.VISIBLE);
            norides_tv.setVisibility(View.GONE);
        try{
            // Each getString throws JSONException if its key is missing. The catch then skips the
            // rest of this block, leaving later fields and views unset.
            driverID = CustomerAdress_Obj.getString("driver_id");
            DriverBookingID = CustomerAdress_Obj.getString("driver_booking_id");
            rideType = CustomerAdress_Obj.getString("ride_type");
            bookingID = CustomerAdress_Obj.getString("id");

            // The order of these additions sets the indexes that the completion handler reads
            // back.
            ridestatusDataArray.add(driverID);
            ridestatusDataArray.add(bookingID);
            ridestatusDataArray.add(DriverBookingID);
            ridestatusDataArray.add(rideType);



            // get throws on a missing key, and concatenating with an empty string shows numbers or
            // other JSON values as text.
            name_tv.setText("" + CustomerAdress_Obj.get("user_name"));
            timings_tv.setText("" + CustomerAdress_Obj.get("scheduled_on"));
            phno_tv.setText("" + CustomerAdress_Obj.get("user_mobile"));


            // A null or absent pickup longitude gives "", so the saved and manual branches below run.
            String lng = CustomerAdress_Obj.isNull("pickup_location_long") ? "" : "" + CustomerAdress_Obj.get("pickup_location_long");
            String lat = CustomerAdress_Obj.optString("pickup_location_lat");

            // plat is given the longitude string as it stands.
            plat = lng;

            SpaLatlng = CustomerAdress_Obj.optJSONObject("source_address");
            // Source coordinates are saved in the session as strings, lat before long, when the
            // booking has a source address.
            if (SpaLatlng != null) {
                // get throws if "long" or "lat" is missing, which jumps to the catch below.
                String spalng = "" + SpaLatlng.get("long");
                String spalat = "" + SpaLatlng.get("lat");
                UserSession.getInstance(context).SaveSpaLatlng(spalat,spalng);
            }

            // These are the defaults when coordinates or a saved location are found; the manual
            // and no-location branches override them.
            BtnAccept.setVisibility(View.VISIBLE);
            btnComplete.setVisibility(View.GONE);
            // The coordinates are saved in Util for later screens, and Util.getLocationName turns
            // them into the place name shown as the address.
            if (lng != null && !lng.isEmpty()) {
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(lng);
                Util.getInstance().setCustomerLat(latitude);
                Util.getInstance().setCustomerLng(longitude);
                cityName = Util.getLocationName(context, latitude, longitude);
                address_tv.setText("" + cityName);

            }else if (CustomerAdress_Obj.optJSONObject("saved_location_details") != null) {
                SavedLocationObj = CustomerAdress_Obj.getJSONObject("saved_location_details");
                latitude = SavedLocationObj.getDouble("latitude");
                longitude = SavedLocationObj.getDouble("longitude");
                Util.getInstance().setCustomerLat(latitude);
                Util.getInstance().setCustomerLng(longitude);
                cityName = Util.getLocationName(context, latitude, longitude);
                address_tv.setText("" + cityName);
            } else if(CustomerAdress_Obj.optJSONObject("manual_location_details") != null){

                ManualLocationObj = CustomerAdress_Obj.getJSONObject("manual_location_details");
                String m_name = ManualLocationObj.getString("name");
                String m_address = ManualLocationObj.getString("address");
                String m_city = ManualLocationObj.getString("city");
                String m_landmark = ManualLocationObj.getString("landmark");
                String m_saudicamp = ManualLocationObj.getString("saudi_aramco_camp");
                String m_pincode = ManualLocationObj.getString("pincode");
                String m_mobile_number = ManualLocationObj.getString("mobile_number");

                // The camp flag is compared case-insensitively. With "Yes", the camp home number
                // is put in front, so house "12" with address "A", landmark "B", city "C" and
                // pincode "D" shows "12, A, B, C, D".
                if(m_saudicamp.equalsIgnoreCase("Yes")){
                    String m_campHno = ManualLocationObj.getString("camp_home_number");
                    address_tv.setText(""+m_campHno+", "+m_address+", "+m_landmark+", "+m_city+", "+m_pincode);
                }else{
                    address_tv.setText(""+m_address+", "+m_landmark+", "+m_city+", "+m_pincode);
                }

                // The manual location's own name and mobile replace the booking user's, so the
                // call button dials this number.
                name_tv.setText(m_name);

                phno_tv.setText(m_mobile_number);

                // A manual location shows Complete straight away and hides Accept, so no map step
                // is offered.
                BtnAccept.setVisibility(View.GONE);
                btnComplete.setVisibility(View.VISIBLE);
            }
            else {
                // With no location at all, only the name, phone and call button remain, and both
                // ride buttons are hidden.
                name_tv.setText(CustomerAdress_Obj.optString("user_name"));
                phno_tv.setText(CustomerAdress_Obj.optString("user_mobile"));
                address_tv.setVisibility(View.GONE);
                call_btn.setVisibility(View.VISIBLE);
                BtnAccept.setVisibility(View.GONE);
                btnComplete.setVisibility(View.GONE);
            }

            call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // It dials whatever number phno_tv shows at click time; ACTION_DIAL opens the
                    // dialer without placing the call.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phno_tv.getText().toString()));
                    startActivity(i);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
        } else {
            ridedetails_sv.setVisibility(View.GONE);
            norides_tv.setVisibility(View.VISIBLE);
        }


        // Registered even when there is no booking, in which case the ID fields it sends were
        // never set.
        BtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driverID);
                params.put("booking_id", bookingID);
                params.put("driver_booking_id", DriverBookingID);
                params.put("ride_type", rideType);
                params.put("ride_status", "started");
                HelperObj.getInstance().WSPostDataJsonRequest(context, fragmentManager, responseMediator, WebService.AcceptRide, params, "AcceptRide", "");
            }
        });


        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A confirmation dialog comes first, and only its positive button sends the
                // completion.
                new AlertDialog.Builder(PickUpActivity.this)
                        .setTitle("Logout")
                        .setMessage("Are you sure you want to Complete?")

                        /*
                         * Set the Positive Button name and behaviour
                         */
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                // The IDs are read back from the array by position rather than
                                // from the fields.
                                driverID = ridestatusDataArray.get(0);
                                bookingID = ridestatusDataArray.get(1);
                                DriverBookingID = ridestatusDataArray.get(2);
                                /*
                                 * Post the ride completion to the server
                                 */


                                Map<String, String> params = new HashMap<>();
                                params.put("driver_id", driverID);
                                params.put("booking_id", bookingID);
                                params.put("driver_booking_id", DriverBookingID);
                                params.put("ride_type", ridestatusDataArray.get(3));
                                params.put("ride_status", "completed");
                                // Completion uses the same AcceptRide endpoint, told apart by
                                // "completed" and the "completeRide" tag.
                                HelperObj.getInstance().WSPostDataJsonRequest(context, fragmentManager, responseMediator, WebService.AcceptRide, params, "completeRide", "");

                            }
                        })
                        /*
                         * Set the Negative button name and behaviour
                         */
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // Tapping No only dismisses the dialog; nothing is sent.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back opens a fresh HomeActivity and closes this screen.
        super.onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }


    @Override
    public void responseMediator(JSONObject response, String requestType) {
        if (requestType.equals("AcceptRide")) {
            String status = response.optString("status");
            String message = response.optString("message");
            if (status.equals("true")) {

                // The ride type and the ID array are put in Util before MapActivity starts, so
                // that screen can read them.
                Util.getInstance().setRidetype(rideType);
                Util.getInstance().setRideStatusDataArray(ridestatusDataArray);
                Intent i = new Intent(this, MapActivity.class);
                startActivity(i);
                finish();

            } else {
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
            }
        }else if (requestType.equalsIgnoreCase("completeRide")){
            // An accepted completion clears the saved booking and the Util object. recreate then
            // rebuilds the screen, which now finds an empty object and shows "no rides". A refusal
            // keeps the booking and shows the server's message.
            if (response.optString("status").equals("true")) {
                userSession.SaveBookingId("");
                Util.getInstance().setCustomerAddress_OBJ(new JSONObject());
                Util.getInstance().setRidetype("");
                recreate();
            } else {
                Toast.makeText(context, "" + response.optString("message"), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void netWorkErrorResponse(String response) {
    /*
     * This Is use for no Internet Connection
     */
        if (response.equals("yes")) {
            try {
                View parentLayout = findViewById(android.R.id.content);
                Snackbar snackbar = Snackbar.make(parentLayout, getResources().getString(R.string.no_internet), 10000);
                snackbar.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
