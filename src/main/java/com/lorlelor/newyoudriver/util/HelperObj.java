/*
 * Runs every screen's server call. WSPostDataJsonRequest checks connectivity and may show a
 * progress dialog. On a new thread, post form-encodes the params, sends them and reads the whole
 * reply, which is then parsed as JSON. The result comes back through a Handler on the main looper,
 * so ResponseMediator callbacks may touch views. Each request that passes the connectivity check
 * gets exactly one callback: the reply or a network error.
 */
package com.lorlelor.newyoudriver.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.lorlelor.newyoudriver.DB.WebService;
import com.lorlelor.newyoudriver.network.DialogNetworkError;
import com.lorlelor.newyoudriver.network.NetworkCheck;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the screens' requests to the server and hands each JSON reply back to the screen.
 */
public class HelperObj {

    private static HelperObj objInstance;

    /**
     * Creates the one shared instance lazily; it carries no other state.
     */
    public static HelperObj getInstance() {
        if (objInstance == null)
            objInstance = new HelperObj();
        return objInstance;
    }

    /**
     * Offline, shows DialogNetworkError. Otherwise POSTs the params form-encoded to
     * WebService.ServerUrl + endpoint off the main thread and, on the main thread, hands the JSON
     * reply to responseMediator with requestType, or calls netWorkErrorResponse("yes") when the
     * server can't be reached or answers no JSON.
     */
    public void WSPostDataJsonRequest(Context context, FragmentManager fragmentManager, final ResponseMediator responseMediator,
                                      String endpoint, final Map<String, String> params, final String requestType, String progressMessage) {
        if (!NetworkCheck.isConnected(context)) {
            new DialogNetworkError().show(fragmentManager, "DialogNetworkError");
            return;
        }
        final ProgressDialog progressDialog;
        // Null or "" skips the dialog, so callers that pass "", such as MapActivity, get no
        // spinner.
        if (progressMessage != null && !progressMessage.isEmpty()) {
            progressDialog = ProgressDialog.show(context, "", progressMessage, true);
        } else {
            progressDialog = null;
        }
        final String url = WebService.ServerUrl + endpoint;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    // An empty or non-JSON body makes the JSONObject constructor throw, so reply
                    // stays null and the caller gets netWorkErrorResponse instead.
                    reply = new JSONObject(post(url, params));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                final JSONObject response = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the callback, which may finish the
                        // activity that owns it.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response != null) {
                            responseMediator.responseMediator(response, requestType);
                        } else {
                            responseMediator.netWorkErrorResponse("yes");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the body as key=value pairs joined by '&', each part URL-encoded as UTF-8. For
     * example, {driver_id=2, ride_status=completed} becomes driver_id=2&ride_status=completed, in
     * the map's iteration order. A null value leaves just "key=", and an empty map sends an empty
     * body.
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and each read wait at most 15 seconds before throwing an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above are read from the error stream, so a JSON error body still
            // reaches the screen. If that stream is null, the reply is empty and becomes a network
            // error.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
