/*
 * Fetches the signed-in user's class list from the server and shows it in a vertical RecyclerView,
 * or shows a message dialog when there is nothing to show. onCreate wires the views and calls
 * getProgs once; getProgs shows a blocking loading dialog, posts the stored login token with
 * Volley and fills singleClasses in the response callback. Both callbacks dismiss the loading
 * dialog held in the shared loadingdialog field and stop the queue. Any failure or empty result
 * goes through showMsg, whose only button closes the activity.
 */
package com.milelix.epsilon;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserClassesActivity extends AppCompatActivity {

    private ArrayList<SingleClass> singleClasses;
    private Dialog loadingdialog;
    private RecyclerView recyclerView;
    private ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_prog_list);
        // setStatusBarColor with getColor(int) and the light status bar flag both need API 23, so
        // older devices keep the theme's default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            this.getWindow().setStatusBarColor(getColor(R.color.white));
        }
        recyclerView = findViewById(R.id.ucp_list_rcv);
        back_btn = findViewById(R.id.ucp_list_back_imgv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Runs after the layout manager is set, so the adapter assigned later in the response
        // callback has a layout to render into.
        getProgs(this);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Each call builds its own request queue and resets singleClasses, so results from an earlier
     * call are not kept.
     */
    private void getProgs(Context context) {
        // Must run before the request is queued, because both callbacks call dismiss on the
        // loadingdialog field this sets.
        showLoadingMsg(context);
        singleClasses = new ArrayList<>();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        SharedPreferences pref = context.getSharedPreferences("USER_INFO", MODE_PRIVATE);
        // When no token is stored, the fallback value is still sent, and the server's reply
        // decides the outcome.
        String loginToken = pref.getString("LOGIN_TOKEN", "ep000");
        //request json
        JSONObject json = new JSONObject();
        try {
            json.put("LOGIN_TOKEN", loginToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //json request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, getString(R.string.site_url)+"/m-responders/get-class-list.php", json, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers callbacks on the main thread, so the dialog and the
                        // RecyclerView can be touched here directly.
                        loadingdialog.dismiss();
                        requestQueue.stop();
                        // Starts as "ERR" so that a reply without R_MSG takes the not-found branch
                        // below.
                        String R_MSG = "ERR";
                        try {
                            R_MSG = response.getString("R_MSG");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Any reply other than "OK" is shown as not-found rather than as a server
                        // error.
                        if (R_MSG.equals("OK")) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("CLASS_LIST");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A missing key in any element throws and skips the rest, so
                                    // no adapter is set and the not-found message is shown.
                                    singleClasses.add(new SingleClass(jsonArray.getJSONObject(i).getString("S_TIME"), jsonArray.getJSONObject(i).getString("CLASS"), jsonArray.getJSONObject(i).getString("MSTR"), jsonArray.getJSONObject(i).getString("LINK")));
                                }
                                // An "OK" reply with an empty CLASS_LIST reaches this check with a
                                // size of 0 and gets the not-found message.
                                if (singleClasses.size() > 0) {
                                    recyclerView.setAdapter(new ClassesListRcvAdp(singleClasses,UserClassesActivity.this));
                                } else {
                                    showMsg("موردی یافت نشد!",context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMsg("موردی یافت نشد!",context);
                            }
                        } else {
                            showMsg("موردی یافت نشد!",context);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error statuses all land here and
                        // share one message, so the actual cause only appears in the debug log.
                        loadingdialog.dismiss();
                        requestQueue.stop();
                        Log.d("errr", error.toString());
                        showMsg("عدم دسترسی به اینترنت!",context);
                    }
                });
        requestQueue.add(jsObjRequest);
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so its button is the only way
     * out, and pressing it also finishes the activity; every error path therefore ends this
     * screen.
     */
    private void showMsg(String text, final Context context) {
        final Dialog singlebtnmsg = new Dialog(context);
        singlebtnmsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        singlebtnmsg.setCancelable(false);
        singlebtnmsg.setContentView(R.layout.single_btn_msg);
        TextView textv = singlebtnmsg.findViewById(R.id.sbm_text_tv);
        textv.setText(text);
        TextView btn = singlebtnmsg.findViewById(R.id.sbm_btn_tv);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singlebtnmsg.dismiss();
                finish();
            }
        });
        singlebtnmsg.show();
    }

    /**
     * Not cancellable, so the user waits until one of the request callbacks dismisses it. Each
     * call replaces the field's previous dialog.
     */
    private void showLoadingMsg(Context context) {
        loadingdialog = new Dialog(context);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }

}
