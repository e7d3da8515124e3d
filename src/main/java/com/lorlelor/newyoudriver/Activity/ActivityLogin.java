/*
 * Signs a driver in by sending the typed mobile number and password, together with the Firebase
 * messaging token, to the login web service through HelperObj. The reply comes back in
 * responseMediator under the "driverlogin" request tag. On success it stores the profile and token
 * in UserSession, opens HomeActivity and finishes itself; on failure it shows the server's
 * message. When HelperObj reports no connection through netWorkErrorResponse, a snackbar is shown
 * instead.
 */
package com.lorlelor.newyoudriver.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorlelor.newyoudriver.DB.WebService;
import com.lorlelor.newyoudriver.R;
import com.lorlelor.newyoudriver.util.HelperObj;
import com.lorlelor.newyoudriver.util.ResponseMediator;
import com.lorlelor.newyoudriver.util.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements ResponseMediator {
    String username, pwd;
    EditText etMobileNumber, etPassword;
    Button BtnLogin;
    Context context;
    FragmentManager fragmentManager;
    ResponseMediator responseMediator;
    String notificationregID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        responseMediator = this;
        fragmentManager = getSupportFragmentManager();
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        etPassword = (EditText) findViewById(R.id.etPassword);
        BtnLogin = (Button) findViewById(R.id.BtnLogin);
        registerEvents();

    }



    private void registerEvents(){
        // The token is read once, when the listener is set up, so every later click sends this
        // same value.
        notificationregID = FirebaseInstanceId.getInstance().getToken();

        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = etMobileNumber.getText().toString();
                pwd = etPassword.getText().toString();
                // If either field is empty, nothing is sent and no message is shown.
                if(username.length()>0 && pwd.length() > 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("login_id", username);
                    params.put("password", pwd);
                    params.put("device_token", notificationregID);
                    // The "driverlogin" tag is what comes back as requestType in responseMediator,
                    // and the last argument is the progress text.
                    HelperObj.getInstance().WSPostDataJsonRequest(context, fragmentManager, responseMediator, WebService.login, params, "driverlogin", "Please Wait...");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void responseMediator(JSONObject response, String requestType) {


        // Only replies tagged "driverlogin" are handled; any other tag is ignored.
        if (requestType.equals("driverlogin")) {
            try {

                // optString gives an empty string for a missing key, so a reply without "status"
                // falls to the else branch and toasts whatever message there is.
                String status = response.optString("status");
                String message = response.optString("message");
                if (status.equals("true")) {

                    // Unlike the opt calls above, these getters throw JSONException when a field
                    // is missing; the catch only prints the trace, so the driver stays on this
                    // screen with no message.
                    JSONObject profile_response = response.getJSONObject("response");
                    int driverID = profile_response.getInt("id");
                    String name = profile_response.getString("name");
                    String mobile = profile_response.getString("mobile");
                    String email = profile_response.getString("email_id");
                    // The session is saved before HomeActivity starts because that screen reads
                    // the user ID back from UserSession in its onCreate.
                    UserSession.getInstance(context).createUserSession(driverID, name, mobile, email);
                    // Concatenating with an empty string turns a token of any JSON type into its
                    // text form before saving.
                    UserSession.getInstance(context).SaveToken(""+response.get("token"));// save token

                    Intent i = new Intent(this, HomeActivity.class);
                    startActivity(i);
                    // Finishing here removes the login screen, so Back from the home screen does
                    // not return to it.
                    finish();
                } else {
                    Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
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
