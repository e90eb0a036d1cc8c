/*
 * Acts as a splash screen that routes the user by login state after 1.5 seconds. If no LOGIN_TOKEN
 * key is stored, the delayed runnable opens LoginActivity directly. Otherwise chk_login posts the
 * token to check-login.php and opens MainActivity on OK, LoginActivity on NF, or an error dialog
 * for any other status. The handler and queue are fields so that onDestroy can drop the pending
 * delay and cancel the tagged request.
 */
package com.milelix.epsilon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity {
    /**
     * Created on the main thread, so the posted runnable runs on the UI thread and may start
     * activities.
     */
    private Handler nextActivityHandler;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen's decor bounds, so the
        // splash can draw behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        nextActivityHandler = new Handler();
        Runnable myRunnable = new Runnable() {
            public void run() {

                SharedPreferences sharedPreferences = getSharedPreferences("USER_INFO", MODE_PRIVATE);
                // Only the presence of the key is tested here; chk_login sends its value to the
                // server for checking.
                if (sharedPreferences.contains("LOGIN_TOKEN")) {
                    // if user logged in
                    chk_login(IntroActivity.this);
                } else {
                    Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

        };
        // Shows the splash for 1500 ms before routing; onDestroy removes this callback if the
        // activity ends first.
        nextActivityHandler.postDelayed(myRunnable, 1500);
    }

    /** Leaving the splash early drops the pending delay and any token check still in flight. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        nextActivityHandler.removeCallbacksAndMessages(null);
        if (queue != null) {
            queue.cancelAll(this);
            queue.stop();
        }
    }

    /**
     * Posts {"LOGIN_TOKEN": token} on the queue stored in the field. Unlike the list screens, no
     * loading dialog is shown, and the queue is stopped only in onDestroy, not in the callbacks.
     */
    private void chk_login(final Context context) {
        queue = Volley.newRequestQueue(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        String LOGIN_TOKEN = sharedPreferences.getString("LOGIN_TOKEN", "ep000");
        final JSONObject postData = new JSONObject();
        try {
            postData.put("LOGIN_TOKEN", LOGIN_TOKEN);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getString(R.string.site_url) + "/m-responders/check-login.php", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Defaulting to NF means a reply without R_MSG is treated like NF and
                        // opens the login screen.
                        String R_MSG = "NF";
                        try {
                            R_MSG = response.getString("R_MSG");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each navigation finishes the splash, so back does not return to it.
                        if (R_MSG.equals("OK")) {
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                            finish();

                        } else if (R_MSG.equals("NF")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            finish();
                        } else {
                            // Any other status, e.g. "ERR", shows an unknown-error dialog whose
                            // button finishes the activity without opening another screen.
                            showMsg("خطای نامشخص", context);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("errr", error.toString());

                // Any Volley failure reports no internet access, and closing the dialog ends the
                // activity.
                showMsg("عدم دسترسی به اینترنت!", context);
            }
        });
        // This tag is what lets cancelAll(this) in onDestroy find and cancel the request.
        jsonObjReq.setTag(this);
        queue.add(jsonObjReq);
    }

    /**
     * Shows a non-cancelable dialog whose button dismisses it and then finishes the splash.
     */
    private void showMsg(String msg, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.single_btn_msg);

        final TextView msgTextTv =
                dialog.findViewById(R.id.sbm_text_tv);
        TextView okTv =
                dialog.findViewById(R.id.sbm_btn_tv);

        msgTextTv.setText(msg);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();

    }
}
