/*
 * Serves as the driver's home screen, where tapping the duty image asks the server to put the
 * driver on duty. The driver ID comes from UserSession in onCreate and is posted through HelperObj
 * with the "DutyStatus" tag. The reply returns in responseMediator, which records the duty state
 * in the Util singleton. On success it swaps the image and, after one second, opens PickUpActivity
 * and finishes this screen. Leaving the app takes two Back presses within one second.
 */
package com.lorlelor.newyoudriver.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlelor.newyoudriver.DB.WebService;
import com.lorlelor.newyoudriver.R;
import com.lorlelor.newyoudriver.util.HelperObj;
import com.lorlelor.newyoudriver.util.ResponseMediator;
import com.lorlelor.newyoudriver.util.UserSession;
import com.lorlelor.newyoudriver.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements ResponseMediator{
    private Boolean isBackPressed = false, doublePressExit = false;
    ImageView ActiveInActive_iv;
    String dutyStatus;
    Context context;
    FragmentManager fragmentManager;
    ResponseMediator responseMediator;
    /**
     * Posts the delayed switch to the pickup screen once the server confirms duty.
     */
    Handler mHandler;
    String driverID;
    HashMap<String, String> userdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        context = this;
        fragmentManager = getSupportFragmentManager();
        responseMediator = this;
        mHandler = new Handler();

        ActiveInActive_iv = (ImageView) findViewById(R.id.ActiveInActive_iv);
        dutyStatus  = Util.getInstance().getDutyStatus();

          userdata = UserSession.getInstance(context).getUserDetails();
          // A missing "KEY_UserID" entry leaves driverID null, and that null is what the click
          // handler puts into the request.
          driverID = userdata.get("KEY_UserID");

        ActiveInActive_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driverID);
                // Every tap requests "on"; this screen has no path that asks the server for off
                // duty.
                params.put("duty_status", "on");
                HelperObj.getInstance().WSPostDataJsonRequest(context, fragmentManager, responseMediator, WebService.DutyStatus, params, "DutyStatus", "");
            }
        });

    }



    @Override
    public void onBackPressed() {
        // True only during the one-second window opened by a previous press, so this branch is the
        // second press.
        if (doublePressExit) {
            isBackPressed = true;
            doublePressExit = false;
            super.onBackPressed();
            // On API 16 and above, finishAffinity also closes the activities below this one in the
            // task; on older versions only this activity is closed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        } else {
            doublePressExit = true;
            final Toast toast = Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT);
            toast.show();
            // A fresh Handler resets the flag after 1000 ms. For example, presses at 0 ms and 800
            // ms exit, while presses at 0 ms and 1200 ms only show the toast again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    doublePressExit = false;
                    toast.cancel();

                }
            }, 1000);
        }
    }

    @Override
    public void responseMediator(JSONObject response, String requestType) {
        if (requestType.equals("DutyStatus")) {

            String status = response.optString("status");
            String message = response.optString("message");

            if (status.equals("true")) {
                ActiveInActive_iv.setImageDrawable(getResources().getDrawable(R.drawable.onduty));
                // The duty state is kept in the Util singleton so other screens can read it; a
                // refusal stores "off" in the else branch.
                Util.getInstance().setDutyStatus("On");

                // The one-second delay lets the on-duty image show before this screen is replaced.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         * Once on duty, open the pickup screen
                         */
                        Toast.makeText(context, "You are On Duty.Thank You!", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(HomeActivity.this, PickUpActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, 1000);
            } else {
                // The server's refusal message is shown and the image stays unchanged.
                Util.getInstance().setDutyStatus("off");
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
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
