/*
 * Shared, process-wide holder of the driver's duty status and the current booking. Screens and the
 * messaging service write the booking, customer coordinates, ride type and ride status list here,
 * and later screens read them. The values last only as long as the process. getLocationName is a
 * separate static helper that turns coordinates into a street line.
 */
package com.lorlelor.newyoudriver.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide holder of the duty status and the current booking, which the screens hand on
 * through it.
 */
public class Util {

    private static Util objInstance;

    /**
     * Starts as "off"; it becomes "On" once the server accepts going on duty.
     */
    private String dutyStatus = "off";
    /**
     * An empty object, of length 0, means there is no current booking.
     */
    private JSONObject customerAddress_OBJ = new JSONObject();
    private double customerLat = 0.0;
    private double customerLng = 0.0;
    private String ridetype = "";
    /**
     * Holds driver id, booking id, driver booking id and ride type at indexes 0 to 3.
     */
    private ArrayList<String> rideStatusDataArray = new ArrayList<>();

    public static Util getInstance() {
        if (objInstance == null)
            objInstance = new Util();
        return objInstance;
    }

    /**
     * The first address line that Android's Geocoder finds for the coordinates, or "" when it
     * finds none.
     */
    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one result. An IOException, such as from a missing geocoding
            // service, is logged and ends in "".
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getDutyStatus() {
        return dutyStatus;
    }

    public void setDutyStatus(String dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public JSONObject getCustomerAddress_OBJ() {
        return customerAddress_OBJ;
    }

    public void setCustomerAddress_OBJ(JSONObject customerAddress_OBJ) {
        this.customerAddress_OBJ = customerAddress_OBJ;
    }

    public double getCustomerLat() {
        return customerLat;
    }

    public void setCustomerLat(double customerLat) {
        this.customerLat = customerLat;
    }

    public double getCustomerLng() {
        return customerLng;
    }

    public void setCustomerLng(double customerLng) {
        this.customerLng = customerLng;
    }

    public String getRidetype() {
        return ridetype;
    }

    public void setRidetype(String ridetype) {
        this.ridetype = ridetype;
    }

    /**
     * Returns the held list itself, so changes a caller makes alter the shared state.
     */
    public ArrayList<String> getRideStatusDataArray() {
        return rideStatusDataArray;
    }

    public void setRideStatusDataArray(ArrayList<String> rideStatusDataArray) {
        this.rideStatusDataArray = rideStatusDataArray;
    }
}
