/*
 * A full-screen translucent dialog shown when there is no connection. Tapping OK checks
 * connectivity again. If online, it restarts the app at HomeActivity when Values.UserID is above
 * zero, or at ActivitySplash otherwise, and then closes. If still offline, the tap does nothing
 * and the dialog stays open. The dialog can also be closed with back or by touching outside it.
 */
package com.lorlelor.newyoudriver.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lorlelor.newyoudriver.Activity.ActivitySplash;
import com.lorlelor.newyoudriver.Activity.HomeActivity;
import com.lorlelor.newyoudriver.DB.Values;
import com.lorlelor.newyoudriver.R;

public class DialogNetworkError extends DialogFragment {
    private Context context;
    private Button btnOK;
    private FragmentManager fragmentManager;

    private String message = "";

    /**
     * Any context set here is replaced in onCreateView by the host activity. It only matters
     * before the view exists.
     */
    public void setContext(Context ctx) {
        context = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent no-title theme lets the inflated layout cover the screen over a
        // see-through background.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.network_dialog_layout, container);
        context = getActivity();
        fragmentManager = getFragmentManager();

        btnOK = (Button) view.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click is ignored, so the user can keep retrying.
                if (NetworkCheck.isConnected(context)) {
                    if (Values.UserID > 0) {
                        Intent i = new Intent(context, HomeActivity.class);
                        i.putExtra("DataComes", "Reg");
                        // NEW_TASK lets the start succeed even if the context is not an activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        DialogNetworkError.this.dismiss();
                    } else {
                        Intent i = new Intent(context, ActivitySplash.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        DialogNetworkError.this.dismiss();
                    }
                }
            }
        });

        // This must run before the dialog's content is set. DialogFragment attaches the view after
        // onCreateView returns, so the call here is still in time.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        return view;

    }
}
