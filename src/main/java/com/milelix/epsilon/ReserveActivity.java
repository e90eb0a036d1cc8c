/*
 * Lets the user choose a time with one teacher for one class, then request payment for it.
 * onCreate reads MSTR_ID and CLASS_ID and calls get_data. get_data loads the teacher profile,
 * price, class title and the free days with their times, and fills the time list with a
 * TimesDayRcvAdp. The static fields time_select_lvl, select_day_str, select_time_str and
 * select_time_unix hold the picking state. clickOnTimeSelect shows the chosen day and time and
 * enables paying, onBackPressed steps the level back, and do_pay posts select_time_unix to get a
 * pay token, then opens the payment page through an ACTION_VIEW intent. Both requests share
 * loadingdialog with their callbacks.
 */
package com.milelix.epsilon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends AppCompatActivity
        implements TimesRcvAdp.onTimeSelectListener {

    /**
     * Picking level. At 0, back leaves the screen. At 1, back rebuilds the day list. At 2, back
     * undoes the shown selection. The field is static, so its value outlives an activity instance,
     * which is why onCreate resets it.
     */
    public static int time_select_lvl = 0;
    private ArrayList<SingleTimesDay> singleTimesDays;

    private ImageView pf_imgv, info_imgv;
    private TextView name_tv, info_tv, b_info_tv, pay_tv, selected_time_tv ,dis_buy_tv, price_tv, class_tv;
    private LinearLayout b_info_ll, notime_ll, price_ll;
    private CardView paying_cv, main_cv;
    private RecyclerView time_selector_rv;
    private Dialog loadingdialog;
    private View rinfo_topline;

    /**
     * The chosen time and day text that clickOnTimeSelect displays. select_time_unix is the value
     * do_pay posts as RQ_TIME.
     */
    public static String select_time_str;
    public static String select_day_str;
    public static String select_time_unix;

    private int mstr_id, class_id;

    /**
     * The teacher's price, stored by get_data and formatted later by clickOnTimeSelect.
     */
    private int price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }

        // Clears any level left in the static field by an earlier instance, so the first back
        // press leaves the screen.
        time_select_lvl = 0;

        pf_imgv = findViewById(R.id.reserve_pf_imgv);
        name_tv = findViewById(R.id.reserve_name_tv);
        info_tv = findViewById(R.id.reserve_info_tv);
        b_info_ll = findViewById(R.id.reserve_info_ll);
        b_info_tv = findViewById(R.id.reserve_b_info_tv);
        info_imgv = findViewById(R.id.reserve_info_imgv);
        notime_ll = findViewById(R.id.reserve_notime_ll);
        time_selector_rv = findViewById(R.id.reserve_time_selector_rv);
        price_ll = findViewById(R.id.reserve_price_ll);
        price_tv = findViewById(R.id.reserve_price_tv);
        pay_tv = findViewById(R.id.reserve_pay_tv);
        class_tv = findViewById(R.id.reserve_class_tv);
        rinfo_topline = findViewById(R.id.reserve_info_top_line);
        paying_cv = findViewById(R.id.reserve_paying_cv);
        main_cv = findViewById(R.id.reserve_main_cv);
        selected_time_tv = findViewById(R.id.reserve_selected_time_tv);
        dis_buy_tv = findViewById(R.id.reserve_dis_buy_tv);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ReserveActivity.this, LinearLayoutManager.VERTICAL, false);
        time_selector_rv.setLayoutManager(layoutManager);

        info_imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands or collapses the long info. The arrow is rotated 180 degrees while
                // expanded, and the top divider is hidden only in that state.
                if (b_info_ll.getVisibility() == View.GONE){
                    b_info_ll.setVisibility(View.VISIBLE);
                    info_imgv.setRotation(180);
                    rinfo_topline.setVisibility(View.GONE);
                }else{
                    b_info_ll.setVisibility(View.GONE);
                    info_imgv.setRotation(0);
                    rinfo_topline.setVisibility(View.VISIBLE);
                }
            }
        });

        pay_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_pay(ReserveActivity.this);
            }
        });

        // Both ids are 0 when the extras are absent. They must be set before get_data runs,
        // because get_data posts them.
        mstr_id = getIntent().getIntExtra("MSTR_ID", 0);
        class_id = getIntent().getIntExtra("CLASS_ID", 0);

        get_data(ReserveActivity.this);

        // The flag defaults to true. It is written as false before the dialog is shown, so the
        // first-run help appears once, unless the EP_SETTING preferences are cleared.
        final SharedPreferences f_run_sh_pre = getSharedPreferences("EP_SETTING", MODE_PRIVATE);
        boolean is_first_run = f_run_sh_pre.getBoolean("FIRST_RUN", true);
        Log.d("first-run", String.valueOf(is_first_run));
        if(is_first_run){
            SharedPreferences.Editor editor = f_run_sh_pre.edit();
            editor.putBoolean("FIRST_RUN", false);
            editor.apply();
            showFirstRunMsg(ReserveActivity.this);
        }
    }

    /**
     * Switches to the selected-time view: it hides the list, shows the day and time from the
     * static fields, enables the pay button and shows the price. The static fields must hold the
     * choice before this is called. With an English default locale, a price of 1500000 is shown as
     * 1,500,000 followed by the currency word.
     */
    public void clickOnTimeSelect(){
        time_selector_rv.setVisibility(View.GONE);
        selected_time_tv.setVisibility(View.VISIBLE);
        selected_time_tv.setText(
                "زمان انتخابی شما:" + "\n"
                + " روز " + select_day_str + "\n"
                        + " ساعت " + select_time_str
        );
        pay_tv.setAlpha(1);
        pay_tv.setEnabled(true);
        price_tv.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price) + " ریال");
        price_ll.setVisibility(View.VISIBLE);
        dis_buy_tv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A level other than 0, 1 or 2 makes back do nothing at all.
        switch (time_select_lvl){
            case 0: super.onBackPressed(); break;
            case 1:
                // Rebuilds the day-list adapter from the days kept by get_data instead of leaving
                // the screen.
                time_selector_rv.setAdapter(new TimesDayRcvAdp(singleTimesDays, ReserveActivity.this));
                time_select_lvl = 0;
                break;
            case 2:
                // Reverses each visible change made by clickOnTimeSelect, so paying stays disabled
                // until a time is chosen again.
                time_select_lvl = 1;
                time_selector_rv.setVisibility(View.VISIBLE);
                selected_time_tv.setVisibility(View.GONE);
                pay_tv.setAlpha(0.5f);
                pay_tv.setEnabled(false);
                price_ll.setVisibility(View.GONE);
                dis_buy_tv.setVisibility(View.VISIBLE);
                break;
            default: break;
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button also finishes the activity.
     */
    private void showMsg(String txt, Context c) {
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
                ReserveActivity.this.finish();
            }
        });
        msg_dialog.show();
    }

    /**
     * Uses the same layout as showMsg, but its button only dismisses the dialog and keeps the user
     * on this screen. The help text is right-aligned.
     */
    private void showFirstRunMsg(Context c) {
        final Dialog msg_dialog = new Dialog(c);
        msg_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msg_dialog.setCancelable(false);
        msg_dialog.setContentView(R.layout.single_btn_msg);
        final TextView text_tv = msg_dialog.findViewById(R.id.sbm_text_tv);
        TextView btn_tv = msg_dialog.findViewById(R.id.sbm_btn_tv);
        text_tv.setText(c.getString(R.string.first_run_txt));
        text_tv.setGravity(Gravity.RIGHT);
        btn_tv.setText("متوجه شدم");
        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg_dialog.dismiss();
            }
        });
        msg_dialog.show();
    }

    private void showLoadingMsg(Context c){
        // Dismisses any earlier loading dialog before making a new one. Otherwise a second
        // request, such as another pay tap, would stack a non-cancelable dialog that nothing
        // refers to anymore.
        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
        loadingdialog = new Dialog(c);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }

    private void get_data(final Context c) {
        showLoadingMsg(c);

        // Cleared on each load, so the day list and back navigation never mix old and new days.
        singleTimesDays = new ArrayList<>();

        // A new queue is created per request and stopped in whichever callback runs.
        RequestQueue requestQueue = Volley.newRequestQueue(c);

        SharedPreferences sf = c.getSharedPreferences("USER_INFO", MODE_PRIVATE);

        // When no token is stored, the fallback default is posted and the server's answer decides
        // the outcome.
        String LOGIN_TOKEN = sf.getString("LOGIN_TOKEN", "ep000");

        JSONObject postData = new JSONObject();
        try {
            postData.put("LOGIN_TOKEN", LOGIN_TOKEN);
            postData.put("TEACHER_ID", mstr_id);
            postData.put("CLASS_ID", class_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.site_url) + "/m-responders/get-teacher-time.php",
                postData,
                new Response.Listener<JSONObject>() { public void onResponse(JSONObject jsonObject) {

                loadingdialog.dismiss();
                requestQueue.stop();

                // A missing R_MSG leaves "ERR", which routes to the unknown-error message and
                // closes the screen.
                String R_MSG = "ERR";
                try {
                    R_MSG = jsonObject.getString("R_MSG");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (R_MSG.equals("OK")) {
                    try {
                        JSONObject teacher_json_obj = jsonObject.getJSONObject("TEACHER");

                        JSONObject class_json_obj = jsonObject.getJSONObject("CLASS");
                        String class_title = class_json_obj.getString("grd_name")
                                + " - " + class_json_obj.getString("name");

                        // Kept in the field so clickOnTimeSelect can show it later without another
                        // request.
                        price = teacher_json_obj.getInt("price");

                        Glide.with(c)
                                .load(
                                        c.getResources().getString(R.string.site_url) + "/"
                                                + teacher_json_obj.getString("image")
                                )
                                .into(pf_imgv);
                        String sex_title = "آقای";
                        // A sex value of 2 selects the second title string. Every other value gets
                        // the first.
                        if(teacher_json_obj.getInt("sex") == 2){
                            sex_title = "خانم";
                        }
                        name_tv.setText(
                                sex_title + " " + teacher_json_obj.getString("fname")
                                        + " " + teacher_json_obj.getString("lname"));
                        info_tv.setText(teacher_json_obj.getString("s_info"));
                        b_info_tv.setText(teacher_json_obj.getString("b_info"));
                        class_tv.setText(class_title);

                        // F_TIMES is an array of days. Each day has fa_day, date and a times array
                        // of fa_time and time_stmp pairs, and becomes a SingleTimesDay that holds
                        // its own SingleTime list.
                        JSONArray f_times_json_array = jsonObject.getJSONArray("F_TIMES");
                        for (int i = 0; i < f_times_json_array.length(); i++) {
                            JSONObject f_times_json_obj = f_times_json_array.getJSONObject(i);
                            JSONArray single_day_list_json = f_times_json_obj.getJSONArray("times");
                            ArrayList<SingleTime> single_day_list = new ArrayList<>();
                            for (int j = 0; j < single_day_list_json.length(); j++) {
                                single_day_list.add(
                                        new SingleTime(
                                                single_day_list_json.getJSONObject(j).getString("fa_time"),
                                                single_day_list_json.getJSONObject(j).getString("time_stmp")
                                        )
                                );
                            }
                            singleTimesDays.add(
                                    new SingleTimesDay(
                                            f_times_json_obj.getString("fa_day"),
                                            f_times_json_obj.getString("date"),
                                            single_day_list
                                    )
                            );
                        }
                        // With no days, the adapter is not set and the no-time and list views keep
                        // the visibility the layout gave them.
                        if(singleTimesDays.size() > 0){
                            time_selector_rv.setAdapter(
                                    new TimesDayRcvAdp(singleTimesDays, ReserveActivity.this)
                            );
                            notime_ll.setVisibility(View.GONE);
                            time_selector_rv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Any field set before the failing key stays on screen. No message is
                        // shown, and the screen stays open.
                        e.printStackTrace();
                    }
                } else {
                    showMsg("خطای نامشخص", c);
                }
            }
            }, new Response.ErrorListener() { public void onErrorResponse(VolleyError error) {
                // Connection or HTTP failures show the no-internet message, which closes the
                // activity.
                loadingdialog.dismiss();
                requestQueue.stop();
                Log.d("errr", error.toString());
                showMsg("عدم دسترسی به اینترنت!", c);
            }
            });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the teacher, class and chosen time to get a pay token. It can only be reached through
     * pay_tv, which clickOnTimeSelect enables.
     */
    private void do_pay(final Context c){

        showLoadingMsg(c);

        RequestQueue requestQueue = Volley.newRequestQueue(c);

        SharedPreferences sf = c.getSharedPreferences("USER_INFO", MODE_PRIVATE);

        String LOGIN_TOKEN = sf.getString("LOGIN_TOKEN", "ep000");

        JSONObject postData = new JSONObject();
        try {
            postData.put("LOGIN_TOKEN", LOGIN_TOKEN);
            postData.put("MSTR_ID", mstr_id);
            postData.put("CLASS_ID", class_id);
            // The chosen time from the static field. If no time was chosen, no value is put under
            // this key.
            postData.put("RQ_TIME", select_time_unix);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getResources().getString(R.string.site_url) + "/m-responders/get-pay-token.php",
                postData,
                new Response.Listener<JSONObject>() { public void onResponse(JSONObject jsonObject) {

                    loadingdialog.dismiss();
                    requestQueue.stop();

                    String R_MSG = "ERR";
                    try {
                        R_MSG = jsonObject.getString("R_MSG");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (R_MSG.equals("OK")) {
                        try {
                            // Shows the paying card in place of the main card. The level is reset
                            // to 0, so back now leaves the screen instead of stepping through the
                            // picking levels.
                            main_cv.setVisibility(View.GONE);
                            paying_cv.setVisibility(View.VISIBLE);
                            time_select_lvl = 0;

                            String PAY_TOKEN = jsonObject.getString("PAY_TOKEN");

                            // The token is appended raw to the query string, and the system opens
                            // the URL with whatever app handles it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    getResources().getString(R.string.site_url) + "/php/buy.php?token=" + PAY_TOKEN
                            ));
                            startActivity(i);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMsg("خطای نامشخص", c);
                    }
                }
                }, new Response.ErrorListener() { public void onErrorResponse(VolleyError error) {
            // Same failure handling as get_data: the loading dialog is dismissed, the queue is
            // stopped, and a closing message is shown.
            loadingdialog.dismiss();
            requestQueue.stop();
            Log.d("errr", error.toString());
            showMsg("عدم دسترسی به اینترنت!", c);
        }
        });
        requestQueue.add(jsonObjectRequest);
    }
}
