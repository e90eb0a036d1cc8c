/*
 * Collects a new user's first name, last name, mobile number, username and password, checks them
 * on the device, and posts them as JSON to the site's sign-up endpoint. The submit click runs the
 * checks in a fixed order and shows the first failure in a one-button dialog. do_signup runs only
 * when every check passes. It shows a blocking loading dialog and sends the request through a
 * fresh Volley queue, and both callbacks close that dialog and stop the queue. On an OK reply the
 * login token and full name go into the USER_INFO preferences and the app restarts at
 * MainActivity.
 */
package com.milelix.epsilon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    private EditText fname,lname,phone,uname,pass,repass;
    private TextView sub_btn;
    private Dialog loadingdialog;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Light status-bar icons and a white bar colour need API 23, so these calls run only on M
        // and above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }

        fname = findViewById(R.id.sup_fname_et);
        lname = findViewById(R.id.sup_lname_et);
        phone = findViewById(R.id.sup_phone_et);
        uname = findViewById(R.id.sup_uname_et);
        pass = findViewById(R.id.sup_pass_et);
        repass = findViewById(R.id.sup_repass_et);
        sub_btn = findViewById(R.id.sup_sup_tv);

        fname.requestFocus();

        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six fields must be non-empty before any other check runs, and otherwise the
                // single required-fields dialog appears. Only the empty string fails here, so a
                // field holding just spaces counts as filled.
                if (chk_not_empty(fname.getText().toString()) && chk_not_empty(lname.getText().toString()) && chk_not_empty(phone.getText().toString()) && chk_not_empty(uname.getText().toString()) && chk_not_empty(pass.getText().toString()) && chk_not_empty(repass.getText().toString())) {
                    // The else-if chain stops at the first failure, so one tap shows one message.
                    // For example, a 2-letter first name reports its length and never reaches the
                    // Persian-letter check. Minimum lengths are 3 for each name, 4 for the
                    // username and 8 for the password, counted in Java chars.
                    if (!chk_strlen(fname.getText().toString(),3)) {
                        showMsg("نام باید حداقل سه حرف باشد", SignupActivity.this);
                    } else if (!chk_is_per(fname.getText().toString())) {
                        showMsg("نام باید کاملا فارسی باشد", SignupActivity.this);
                    } else if (!chk_strlen(lname.getText().toString(),3)) {
                        showMsg("نام خانوادگی باید حداقل سه حرف باشد", SignupActivity.this);
                    } else if (!chk_is_per(lname.getText().toString())) {
                        showMsg("نام خانوادگی باید کاملا فارسی باشد", SignupActivity.this);
                    } else if (!chk_isphone(phone.getText().toString())) {
                        showMsg("فرمت شماره همراه واردشده صحیح نیست", SignupActivity.this);
                    } else if (!chk_strlen(uname.getText().toString(),4)) {
                        showMsg("نام کاربری باید حداقل چهار حرف باشد", SignupActivity.this);
                    }
                    else if (!uname_validate(uname.getText().toString())) {
                        showMsg("نام کاربری حاوی حروف غیرمجاز است", SignupActivity.this);
                    }
                    else if (!chk_strlen(pass.getText().toString(),8)) {
                        showMsg("کلمه عبور باید حداقل هشت حرف باشد", SignupActivity.this);
                    } else if (!chk_samestr(pass.getText().toString(),repass.getText().toString())) {
                        showMsg("کلمات عبور وارد شده یکسان نیست", SignupActivity.this);
                    } else {
                        // If Every Thing Is Good
                        do_signup(SignupActivity.this);
                    }
                }
                else {
                    showMsg("پر کردن تمامی فیلدها اجباری میباشد",SignupActivity.this);
                }
            }
        });
    }

    private boolean chk_not_empty(String str) {
        return !str.equals("");
    }
    private boolean chk_strlen(String str,int i) {
        return str.length() >= i ;
    }

    private boolean chk_samestr(String str1,String str2) {
        return str1.equals(str2);
    }
    private boolean chk_isphone(String str1) {
        // Checks only length and prefix, so any 11-character string starting with "09", such as
        // "09123456789", passes. The characters after the prefix are not tested.
        return (str1.length() == 11) && (str1.startsWith("09"));
    }
    private boolean uname_validate(String uname) {
        // Requires one or more ASCII letters, digits, dots, underscores or hyphens and nothing
        // else. For example, "ali_r.2" passes and "ali r" fails on the space.
        Pattern p= Pattern.compile("^[A-Za-z0-9._-]+$");
        return p.matcher(uname).matches();
    }

    private boolean chk_is_per(String str) {
        // The character class holds Persian letters plus a space, so multi-word names pass. Any
        // digit or Latin letter makes the whole match fail.
        Pattern p= Pattern.compile("^[ آابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی]+$");
        return p.matcher(str).matches();
    }
    private void showMsg(String str,final Context context) {
        // Builds a new dialog on each call. Its button closes it, and because it is cancelable,
        // back or an outside tap also closes it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.single_btn_msg);

        TextView text_tv = dialog.findViewById(R.id.sbm_text_tv);
        TextView btn_tv = dialog.findViewById(R.id.sbm_btn_tv);

        text_tv.setText(str);

        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Not cancelable, so it stays up until a response callback dismisses it or a later call
     * replaces it. It is kept in a field so both callbacks can reach it.
     */
    private void showLoadingMsg(final Context context) {
        // Dismissing the previous dialog first keeps at most one loading dialog open, the one held
        // in the field.
        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
        loadingdialog = new Dialog(context);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);

        loadingdialog.show();
    }

    private void do_signup(final Context context) {

        showLoadingMsg(context);

        // A new request queue is created for every sign-up attempt and stopped once it answers.
        RequestQueue queue = Volley.newRequestQueue(context);

        // Built at submit time so the OK callback stores the name exactly as it was sent.
        final String full_name = fname.getText().toString()+" "+lname.getText().toString();

        String url = getString(R.string.site_url)+ "/m-responders/signup.php";
        JSONObject reqbody = new JSONObject();
        // A failure here is only logged, and the request still goes out with the keys added so
        // far.
        try {
            reqbody.put("FNAME",fname.getText().toString());
            reqbody.put("LNAME",lname.getText().toString());
            reqbody.put("PHONE",phone.getText().toString());
            reqbody.put("UNAME",uname.getText().toString());
            reqbody.put("PASS",pass.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, reqbody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Closing the loading dialog and stopping the queue happen before any branch, so
                // every reply path leaves the screen usable.
                loadingdialog.dismiss();
                queue.stop();
                // These defaults cover a reply without R_MSG. In that case r_msg stays "ERR" and
                // the generic error dialog shows.
                String r_msg = "ERR";
                String login_token = "";
                try {
                    r_msg = response.getString("R_MSG");
                    login_token = response.getString("LOGIN_TOKEN");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // There are three outcomes. "OK" signs in, "UNAME_EXIST" reports a taken username,
                // and anything else shows a generic error.
                if (r_msg.equals("OK"))
                {
                    SharedPreferences.Editor settingsEditor = context.getSharedPreferences("USER_INFO",MODE_PRIVATE).edit();
                    settingsEditor.putString("LOGIN_TOKEN",login_token);
                    settingsEditor.putString("FULL_NAME",full_name);
                    // commit writes synchronously, so both values are stored before MainActivity
                    // is started.
                    settingsEditor.commit();

                    Intent intent = new Intent(context,MainActivity.class);
                    // finishAffinity closes this activity and those below it in the task, so
                    // pressing back from MainActivity does not return to sign-up.
                    finishAffinity();
                    context.startActivity(intent);
                } else if (r_msg.equals("UNAME_EXIST")) {
                    showMsg("این نام کاربری قبلا استفاده شده است",context);
                }
                else {
                    showMsg("خطای نامشخص",context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError, whether a timeout, a lost connection or an error status, gets
                // the same no-internet message.
                loadingdialog.dismiss();
                queue.stop();
                Log.d("errr",error.toString());
                showMsg("عدم دسترسی به اینترنت!",context);
            }
        });
        queue.add(jsonObjectRequest);
    }
}
