/*
 * Shows the teachers of one class as a vertical list and lets the user pick one. onCreate sets up
 * the list and calls getTeachers with the CLASS_ID extra. getTeachers shows a loading dialog, then
 * posts the stored login token and the class id as JSON. Its response callback dismisses that
 * dialog, builds SingleMaster objects from the TEACHERS array and hands them to a MasterRcvAdp.
 * Every failure path ends in showMsg, whose button closes the activity. loadingdialog is shared
 * between showLoadingMsg and both callbacks, so showLoadingMsg must run before the request is
 * queued.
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

public class MasterListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ImageView back_btn;
    /**
     * Set by showLoadingMsg and dismissed by the response and error callbacks of getTeachers.
     */
    private Dialog loadingdialog;
    /**
     * Filled by the response callback, then handed to the adapter as its backing list.
     */
    private ArrayList<SingleMaster> singleMasters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_list);

        // The light status bar flag and Context.getColor(int) exist only from API 23, so older
        // devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }

        recyclerView = findViewById(R.id.master_list_rcv);
        back_btn = findViewById(R.id.master_list_back_imgv);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(MasterListActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Falls back to class id 1 when the starting intent carries no CLASS_ID.
        getTeachers(MasterListActivity.this, getIntent().getIntExtra("CLASS_ID", 1));

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterListActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Runs asynchronously: it returns right after queuing the request, and the list or a message
     * appears later on the main thread through one of the two callbacks.
     */
    private void getTeachers(Context c, int class_id){

        showLoadingMsg(c);

        // A fresh list on each call, so a repeated load never appends to an earlier result.
        singleMasters = new ArrayList<>();

        // Each call creates its own queue, and both callbacks stop it once the single request has
        // finished.
        RequestQueue requestQueue = Volley.newRequestQueue(c);

        SharedPreferences sf = c.getSharedPreferences("USER_INFO", MODE_PRIVATE);

        // When no token is stored, the fallback default is sent and the server's answer decides
        // the outcome.
        String LOGIN_TOKEN = sf.getString("LOGIN_TOKEN", "ep000");

        JSONObject postData = new JSONObject();
        try {
            postData.put("LOGIN_TOKEN", LOGIN_TOKEN);
            postData.put("CLASS_ID", class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.site_url) + "/m-responders/get-teachers.php",
                postData,
                new Response.Listener<JSONObject>() { public void onResponse(JSONObject jsonObject) {

                    loadingdialog.dismiss();
                    requestQueue.stop();

                    // If the response has no R_MSG key, the value stays "ERR", which is not "OK",
                    // so the not-found path runs.
                    String R_MSG = "ERR";
                    try {
                        R_MSG = jsonObject.getString("R_MSG");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(R_MSG.equals("OK")){
                        try {
                            JSONArray teachers_json_array = jsonObject.getJSONArray("TEACHERS");
                            for (int i = 0; i < teachers_json_array.length(); i++) {
                                // Each entry must have all seven keys. One missing or mistyped key
                                // throws and abandons the whole list.
                                singleMasters.add(
                                        new SingleMaster(
                                                teachers_json_array.getJSONObject(i).getInt("id"),
                                                teachers_json_array.getJSONObject(i).getInt("sex"),
                                                teachers_json_array.getJSONObject(i).getString("fname"),
                                                teachers_json_array.getJSONObject(i).getString("lname"),
                                                teachers_json_array.getJSONObject(i).getString("s_info"),
                                                teachers_json_array.getJSONObject(i).getString("b_info"),
                                                teachers_json_array.getJSONObject(i).getString("image")
                                        )
                                );
                            }
                            // An OK response with an empty TEACHERS array gets the same message as
                            // a failed one, and that message closes the screen.
                            if(singleMasters.size() > 0){
                                recyclerView.setAdapter(
                                        new MasterRcvAdp(
                                                MasterListActivity.this, singleMasters, class_id
                                        )
                                );
                            }else{
                                showMsg("موردی یافت نشد!", c);
                            }
                        } catch (JSONException e) {
                            // A malformed entry ends parsing here. No adapter is set, and the
                            // not-found message closes the screen.
                            e.printStackTrace();
                            showMsg("موردی یافت نشد!", c);
                        }
                    }else{
                        showMsg("موردی یافت نشد!", c);
                    }
                }
                }, new Response.ErrorListener() { public void onErrorResponse(VolleyError error) {
            // Network or HTTP failures land here. After the loading dialog is dismissed, a
            // different message is shown, and it also ends the activity.
            loadingdialog.dismiss();
            requestQueue.stop();
            Log.d("errr", error.toString());
            showMsg("عدم دسترسی به اینترنت!", c);
        }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and that button finishes
     * the activity.
     */
    private void showMsg(String txt, Context c){
        final Dialog msg_dialog = new Dialog(c);
        msg_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msg_dialog.setCancelable(false);
        msg_dialog.setContentView(R.layout.single_btn_msg);
        final TextView text_tv = msg_dialog.findViewById(R.id.sbm_text_tv);
        TextView btn_tv = msg_dialog.findViewById(R.id.sbm_btn_tv);
        text_tv.setText(txt);
        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_dialog.dismiss();
                MasterListActivity.this.finish();
            }
        });
        msg_dialog.show();
    }

    private void showLoadingMsg(Context c){
        loadingdialog = new Dialog(c);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }
}
