/*
 * Routes the app's start: a saved UserSession sends the driver to HomeActivity, and no session
 * sends them to ActivityLogin; either way the splash then finishes, so Back never returns to it.
 */
package com.lorlelor.newyoudriver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorlelor.newyoudriver.DB.Values;
import com.lorlelor.newyoudriver.util.UserSession;

/**
 * Launcher. A logged-in driver goes to HomeActivity, anyone else to ActivityLogin.
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSession userSession = UserSession.getInstance(this);
        Intent i;
        if (userSession.isUserLoggedIn()) {
            // The session keeps the id as a string, and it is parsed into the Integer
            // Values.UserID; for example "2" becomes 2.
            Values.UserID = Integer.valueOf(userSession.getUserDetails().get(userSession.KEY_UserID));
            i = new Intent(this, HomeActivity.class);
        } else {
            i = new Intent(this, ActivityLogin.class);
        }
        startActivity(i);
        finish();
    }
}
