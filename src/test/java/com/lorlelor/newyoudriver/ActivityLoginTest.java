/*
 * Drives ActivityLogin through Robolectric. logIn fills the mobile and password fields and clicks
 * login. Each test then uses waitFor to wait on the asynchronous reply before asserting the next
 * screen, the saved session, a toast, a dialog or a snackbar. setNetwork rewrites the shadow
 * ConnectivityManager to take the device offline or make it Wi-Fi-only. One test points
 * WebService.ServerUrl at a free local port.
 */
package com.lorlelor.newyoudriver;

import static com.lorlelor.newyoudriver.ServerStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lorlelor.newyoudriver.Activity.ActivityLogin;
import com.lorlelor.newyoudriver.Activity.ActivitySplash;
import com.lorlelor.newyoudriver.Activity.HomeActivity;
import com.lorlelor.newyoudriver.DB.WebService;
import com.lorlelor.newyoudriver.network.DialogNetworkError;
import com.lorlelor.newyoudriver.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Logging in, and no connection, from the login screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        // Clearing Firebase instances and running FirebaseInitProvider again gives each test a
        // freshly initialised default FirebaseApp.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    private ActivityLogin logIn(String mobile, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
        return login;
    }

    /** A null state leaves the device without that network, as a Wi-Fi-only device has no mobile one. */
    private void setNetwork(int type, NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype, availability and state; here subtype is
        // 0 and the network is marked available.
        shadowOf(connectivity).setNetworkInfo(type, state == null ? null : ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    @Test
    public void goodLoginSavesTheSessionAndOpensHome() throws Exception {
        final ActivityLogin login = logIn("9000000001", "asha123");
        // Finishing is the sign that the reply was handled and the next screen was started.
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        UserSession session = UserSession.getInstance(login);
        HashMap<String, String> user = session.getUserDetails();
        // The session keeps the server's user fields as strings, the id "1" included, plus a token
        // of 36 characters.
        assertEquals("1", user.get(session.KEY_UserID));
        assertEquals("Asha Rao", user.get(session.KEY_Name));
        assertEquals("9000000001", user.get(session.KEY_Phone));
        assertEquals("asha@example.com", user.get(session.KEY_Email));
        assertEquals(36, session.getToken().length());
    }

    @Test
    public void aWifiOnlyDeviceIsOnline() throws Exception {
        // Only Wi-Fi is connected and no mobile network exists, yet the login still goes through.
        setNetwork(ConnectivityManager.TYPE_MOBILE, null);
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        ActivityLogin login = logIn("9000000001", "asha123");
        waitFor(login::isFinishing);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        ActivityLogin login = logIn("9000000001", "wrong");
        // The toast carries the server's message unchanged; nothing is started and the session
        // stays logged out.
        waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserSession.getInstance(login).isUserLoggedIn());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        logIn("9000000001", "");
        // With the password empty, no dialog of any kind is created, so the click stops before a
        // request is sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsTheNetworkDialogWhoseOkOpensTheSplashOnceConnected() throws Exception {
        // Setting only the mobile network to disconnected is enough for the app to treat the
        // device as offline.
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        ActivityLogin login = logIn("9000000001", "asha123");
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("DialogNetworkError") != null);
        DialogNetworkError dialog = (DialogNetworkError) login.getSupportFragmentManager().findFragmentByTag("DialogNetworkError");
        // While still offline, OK opens nothing; after reconnecting, the same OK starts
        // ActivitySplash.
        dialog.getView().findViewById(R.id.btnOK).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());

        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        dialog.getView().findViewById(R.id.btnOK).performClick();
        assertEquals(ActivitySplash.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheNoInternetSnackbar() throws Exception {
        // The test expects no server at the port ServerStandIn.freePort returns, so the request
        // fails and HelperObj calls netWorkErrorResponse("yes").
        WebService.ServerUrl = "http://127.0.0.1:" + ServerStandIn.freePort() + "/app/driver/";
        ActivityLogin login = logIn("9000000001", "asha123");
        waitFor(() -> login.findViewById(android.support.design.R.id.snackbar_text) != null);
        TextView snackbar = login.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(login.getString(R.string.no_internet), snackbar.getText().toString());
        // The progress dialog was created, then dismissed before the callback.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
