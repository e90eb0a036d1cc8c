/*
 * Shows the classes of one grade as a vertical list fetched from the server. onCreate reads the
 * grade code from the launching intent and passes it to getClasses. getClasses opens a blocking
 * loading dialog, posts the stored login token with that code, and on an OK reply fills
 * class_singleSmplTexts and hands it to a SimpleTextRcvAdp. Every outcome other than a non-empty
 * class list ends in showMsg, whose only button closes the activity, so the screen never stays
 * open empty. showLoadingMsg has to run before the request is queued, because both callbacks
 * dismiss the dialog it stores in loadingdialog.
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

public class ClassListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Rebuilt empty on each getClasses call and filled only inside the success callback; the
     * adapter is given this same list.
     */
    private ArrayList<SingleSmplText> class_singleSmplTexts;
    /**
     * Set by showLoadingMsg and dismissed by whichever Volley callback fires; null until
     * getClasses first runs.
     */
    private Dialog loadingdialog;
    private ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);

        // Context.getColor(int) and the light status bar flag exist only from API 23. The flag
        // draws dark status icons so they stay visible on the white bar, while older devices keep
        // the themed bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }

        recyclerView = findViewById(R.id.class_list_rcv);
        back_btn = findViewById(R.id.class_list_back_imgv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A missing GRD_CODE extra falls back to grade 1, so the request still goes out with a
        // code.
        getClasses(this, getIntent().getIntExtra("GRD_CODE", 1));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * Builds a body such as {"LOGIN_TOKEN": "<stored token>", "GRD_CODE": 3} and posts it to
     * get-classes.php on a fresh queue made for this one call. Both callbacks stop that queue
     * after the single reply.
     */
    private void getClasses(final Context context, int grd_code) {
        showLoadingMsg(context);
        class_singleSmplTexts = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        // With no stored token, the fixed default string is sent and the server decides the reply.
        String LOGIN_TOKEN = sharedPreferences.getString("LOGIN_TOKEN", "ep000");
        final JSONObject postData = new JSONObject();
        try {
            postData.put("LOGIN_TOKEN", LOGIN_TOKEN);
            postData.put("GRD_CODE", grd_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getString(R.string.site_url) + "/m-responders/get-classes.php", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingdialog.dismiss();
                        queue.stop();
                        // Starting at ERR means a reply without R_MSG falls through to the
                        // not-found message, like any status other than OK.
                        String R_MSG = "ERR";
                        try {
                            R_MSG = response.getString("R_MSG");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (R_MSG.equals("OK")) {

                            try {
                                // A reply {"R_MSG":"OK","CLASSES":[{"id":7,"name":"A"}]} yields
                                // one SingleSmplText(7, "A"). A missing CLASSES key, or an entry
                                // lacking id or name, throws into the catch, so no adapter is set
                                // even if earlier rows were added.
                                JSONArray jsonArray = response.getJSONArray("CLASSES");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    class_singleSmplTexts.add(new SingleSmplText(jsonArray.getJSONObject(i).getInt("id"), jsonArray.getJSONObject(i).getString("name")));

                                }

                                // An OK status with an empty array is handled like a failure: the
                                // not-found message appears instead of an empty list.
                                if (class_singleSmplTexts.size() > 0) {
                                    // The third argument "CLASS_LIST" is the string that sets this
                                    // adapter apart from the one GrdListActivity builds with
                                    // "GRD_LIST".
                                    recyclerView.setAdapter(new SimpleTextRcvAdp(class_singleSmplTexts, ClassListActivity.this, "CLASS_LIST"));
                                } else {// there is no class!!!
                                    showMsg("موردی یافت نشد!", context);
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showMsg("موردی یافت نشد!", context);
                            }


                        } else {
                            showMsg("موردی یافت نشد!", context);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure arrives here, such as no connection, a timeout, an HTTP error
                // status or a body that is not JSON. The dialog shows the no-internet text
                // whatever the cause, and its button closes the activity.
                loadingdialog.dismiss();
                queue.stop();
                Log.d("errr", error.toString());

                showMsg("عدم دسترسی به اینترنت!", context);
            }
        });
        queue.add(jsonObjReq);
    }

    /**
     * Shows a title-less modal message that back cannot dismiss; its only button closes the dialog
     * and then finishes the activity.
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

    /**
     * The dialog is non-cancelable, so back cannot dismiss it mid-request. The reference is kept
     * in loadingdialog so the callbacks can close it.
     */
    private void showLoadingMsg(Context context) {
        loadingdialog = new Dialog(context);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }
}
