/*
 * Lists the grades available for the stored login token. onCreate calls getGrds, which shows a
 * blocking loading dialog and posts only the token to get-grds.php. On an OK reply, each GRDS
 * entry becomes a SingleSmplText of grade code and name for a SimpleTextRcvAdp tagged GRD_LIST.
 * Empty lists, malformed replies and network errors all end in showMsg, whose button finishes the
 * activity. loadingdialog is shared between showLoadingMsg and both callbacks, so the dialog must
 * be shown before the request is queued.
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

public class GrdListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Replaced with a new empty list on each getGrds call; filled only by the success callback and
     * then shared with the adapter.
     */
    private ArrayList<SingleSmplText> singleSmplTexts;
    /**
     * Assigned by showLoadingMsg before the request is queued; both callbacks dismiss it.
     */
    private Dialog loadingdialog;
    private ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grd_list);

        // The light status bar flag and Context.getColor(int) need API 23, and below that the bar
        // keeps its themed look. The flag darkens the status icons against the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }

        recyclerView = findViewById(R.id.grd_list_rcv);
        back_btn = findViewById(R.id.grd_list_back_imgv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        getGrds(this);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Unlike the class request, the body carries only the token, e.g. {"LOGIN_TOKEN": "<stored
     * token>"}. The queue is made for this request and stopped by whichever callback answers.
     */
    private void getGrds(final Context context) {
        showLoadingMsg(context);
        singleSmplTexts = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
        // If no token was ever stored, the fixed default string is posted instead.
        String LOGIN_TOKEN = sharedPreferences.getString("LOGIN_TOKEN", "ep000");
        final JSONObject postData = new JSONObject();
        try {
            postData.put("LOGIN_TOKEN", LOGIN_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, getString(R.string.site_url) + "/m-responders/get-grds.php", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingdialog.dismiss();
                        queue.stop();
                        // Defaulting to ERR routes a reply lacking R_MSG to the not-found branch.
                        String R_MSG = "ERR";
                        try {
                            R_MSG = response.getString("R_MSG");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (R_MSG.equals("OK")) {

                            try {
                                // Each entry needs grd_code as an int and grd_name as a string:
                                // {"grd_code":2,"grd_name":"B"} becomes SingleSmplText(2, "B").
                                // Any missing key aborts the loop into the catch, and no adapter
                                // is set.
                                JSONArray jsonArray = response.getJSONArray("GRDS");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    singleSmplTexts.add(new SingleSmplText(jsonArray.getJSONObject(i).getInt("grd_code"), jsonArray.getJSONObject(i).getString("grd_name")));

                                }

                                // An empty GRDS array shows the not-found dialog rather than a
                                // blank list.
                                if (singleSmplTexts.size() > 0) {
                                    recyclerView.setAdapter(new SimpleTextRcvAdp(singleSmplTexts, GrdListActivity.this, "GRD_LIST"));
                                } else {// there is no grd!!!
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
                // Reached for any Volley failure, including timeouts, HTTP error codes and bodies
                // that are not JSON, yet the text always reports no internet access.
                loadingdialog.dismiss();
                queue.stop();
                Log.d("errr", error.toString());

                showMsg("عدم دسترسی به اینترنت!", context);
            }
        });
        queue.add(jsonObjReq);
    }

    /**
     * Builds a title-less dialog that back cannot close. Tapping its button dismisses it and
     * finishes this activity, so each error path leaves the screen.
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
     * Creates a fresh dialog on each call and overwrites the field. It cannot be cancelled, so the
     * user waits for a callback to dismiss it.
     */
    private void showLoadingMsg(Context context) {
        loadingdialog = new Dialog(context);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }
}
