/*
 * Keeps the signed-in driver's details and app data in the private preferences file "MyPref". A
 * single shared instance comes from getInstance, and one Editor is reused for every write. Each
 * save ends in commit, so it is written to disk before returning. Login state comes from the
 * stored user id rather than the IS_USER_LOGIN flag. The password is kept only as a salted hash.
 */
package com.lorlelor.newyoudriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserSession {


    public static final String IS_USER_LOGIN = "IsUserLoggedIn";
    /**
     * The values of these fields are the stored preference keys. Renaming one strands data saved
     * under the old key.
     */
    public String KEY_UserID = "KEY_UserID";
    public String KEY_Name = "KEY_Name";
    public String KEY_Phone = "KEY_Phone";
    public String KEY_Email = "KEY_Email";
    public String KEY_Pwd = "KEY_Pwd";
    public String KEY_TOKEN = "KEY_TOKEN";
    /**
     * KEY_BookingId holds the booking JSON text saved by the push service, or "" once cleared.
     */
    public String KEY_NotificationRegID = "notificationID";
    public String KEY_BookingId = "bookingId";
    public String KEY_spaLat = "KEY_spaLat";
    public String KEY_spaLng = "KEY_spaLng";
    // Shared Preferences reference
    private SharedPreferences pref;
    // Editor reference for Shared preferences
    private SharedPreferences.Editor editor;
    // Context
    private Context _context;

    private static UserSession objInstance;

    /**
     * Instances built directly read the same file but each has its own Editor.
     */
    public UserSession(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * The first Context passed is kept for the life of the process, and later ones are ignored.
     */
    public static UserSession getInstance(Context context) {
        if (objInstance == null)
            objInstance = new UserSession(context);
        return objInstance;
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();

        // The id is stored as an int and returned as text, so a missing id reads "0".
        user.put(KEY_UserID, String.valueOf(pref.getInt(KEY_UserID, 0)));
        user.put(KEY_Name, pref.getString(KEY_Name, ""));
        user.put(KEY_Phone, pref.getString(KEY_Phone, ""));
        user.put(KEY_Email, pref.getString(KEY_Email, ""));
        // This returns the stored "salt:hash" text, never the password, or "" if none is saved.
        user.put(KEY_Pwd, pref.getString(KEY_Pwd, ""));

        return user;
    }

    public HashMap<String, String> getSpaLatLong() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_spaLat, pref.getString(KEY_spaLat, ""));
        user.put(KEY_spaLng, pref.getString(KEY_spaLng, ""));

        return user;
    }

    public void logoutUser() {
        // Clearing all user data from Shared Preferences
        editor.clear();
        editor.commit();
    }


    public boolean isUserLoggedIn() {
        // A missing id reads 0, so a fresh install reports logged out.
        if (pref.getInt(KEY_UserID, 0) > 0)
            return true;

        return false;
    }

    public void SaveSpaLatlng(String lati, String lng) {

        editor.putString(KEY_spaLat, lati);
        editor.putString(KEY_spaLng, lng);

        // commit changes
        editor.commit();
    }


    public void createUserSession(Integer userID, String name, String phone, String email) {
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putInt(KEY_UserID, userID);
        editor.putString(KEY_Name, name);
        editor.putString(KEY_Phone, phone);
        editor.putString(KEY_Email, email);
        // commit changes
        editor.commit();
    }


    // Only a salted PBKDF2 hash of the password is kept, as Base64 "salt:hash".
    public void SavePWD(String pwd) {
        // A fresh 16-byte salt each call means the same password stores a different string every
        // time. To check a password, split at ':' and rehash with the decoded salt, 10000
        // iterations and 256 bits. The salt encodes to 24 characters and the 32-byte hash to 44.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
            editor.putString(KEY_Pwd, Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked error, and the commit below is then
            // skipped.
            throw new IllegalStateException(e);
        }
        // commit changes
        editor.commit();
    }

    public void SaveNotificationRegID(String regid) {
        editor.putString(KEY_NotificationRegID, regid);
        // commit changes
        editor.commit();
    }

    public void SaveBookingId(String bookingId) {
        editor.putString(KEY_BookingId, bookingId);
        // commit changes
        editor.commit();
    }

    public String getNotificationRegID() {
        return pref.getString(KEY_NotificationRegID, "");
    }

    public String getBookingId() {
        return pref.getString(KEY_BookingId, "");
    }

    public void SaveToken(String token) {
        // This writes to the same key as SaveNotificationRegID, so the two overwrite each other
        // and getToken equals getNotificationRegID.
        editor.putString(KEY_NotificationRegID, token);
        // commit changes
        editor.commit();
    }

    public String getToken() {
        return pref.getString(KEY_NotificationRegID, "");
    }


}
