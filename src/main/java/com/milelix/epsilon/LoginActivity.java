/*
 * Shows a login form that checks the user name and password on the device, then posts them as JSON
 * to the site's login responder and acts on the reply. The login click handler stops at the first
 * failed check and shows a one-button message dialog, so only input that passes every check
 * reaches do_login. do_login puts up the loading dialog held in loadingdialog, and both Volley
 * callbacks dismiss it before showing any result. An "OK" reply stores the token and full name in
 * the USER_INFO preferences, which MainActivity reads, and then replaces the whole task with
 * MainActivity.
 */
package com.milelix.epsilon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends AppCompatActivity {

    private TextView add_account_btn, login_btn, forget_pass;
    private EditText uname_et, pass_et;
    /**
     * Shared by showLoadingMsg and the callbacks in do_login; it stays null until the first login
     * attempt.
     */
    private Dialog loadingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //for status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }
        //end for status bar
        add_account_btn = findViewById(R.id.login_add_acount);
        login_btn = findViewById(R.id.la_login_btn_tv);
        uname_et = findViewById(R.id.la_uname_et);
        pass_et = findViewById(R.id.la_pass_et);
        forget_pass = findViewById(R.id.la_forget_pass_tv);
        // The forgotten-password link only shows a contact dialog and sends no request.
        forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactUsMsg(LoginActivity.this);
            }
        });

        add_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent act = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(act);
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: empty fields, user name length, user name
                // characters, password length. For example, "ab" fails the length check and never
                // reaches the character check, so each tap shows at most one message.
                if( !chk_not_empty(uname_et.getText().toString())
                        || !chk_not_empty(pass_et.getText().toString()) ) {
                    showMsg("پر کردن تمامی فیلدها اجباری میباشد", LoginActivity.this);
                    return;
                }
                // A four-character name such as "ab.c" passes here and then goes on to the
                // character check.
                if( !chk_strlen(uname_et.getText().toString(), 4) ) {
                    showMsg("نام کاربری باید حداقل چهار حرف باشد", LoginActivity.this);
                    return;
                }
                if( !uname_validate(uname_et.getText().toString()) ) {
                    showMsg("نام کاربری حاوی حروف غیرمجاز است", LoginActivity.this);
                    return;
                }
                // The password is only checked for length, so any characters are allowed.
                if( !chk_strlen(pass_et.getText().toString(), 8) ) {
                    showMsg("کلمه عبور باید حداقل هشت حرف باشد", LoginActivity.this);
                    return;
                }

                do_login(LoginActivity.this);
            }
        });

    }

    /**
     * Only the exact empty string fails, so a field of spaces passes here; a user name of spaces
     * is still rejected later by uname_validate.
     */
    private boolean chk_not_empty(String item) {
        return !item.equals("");
    }

    /**
     * The comparison is >=, so a length equal to the minimum passes: "abcd" with req_len 4 returns
     * true.
     */
    private boolean chk_strlen(String str, int req_len) {
        return str.length() >= req_len;
    }

    /**
     * The pattern is anchored and uses +, so it needs at least one character and allows only ASCII
     * letters, digits, dot, underscore and hyphen. "ali_1" matches, while "ali 1" or a name in
     * non-Latin letters fails. The pattern is compiled again on every call.
     */
    private boolean uname_validate(String str) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9._-]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * Each call builds a new titleless, cancellable dialog from single_btn_msg whose button only
     * dismisses it, so repeated calls stack separate dialogs.
     */
    private void showMsg(String msg, final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.single_btn_msg);
        final TextView msg_tv = dialog.findViewById(R.id.sbm_text_tv);
        final TextView btn_tv = dialog.findViewById(R.id.sbm_btn_tv);
        msg_tv.setText(msg);
        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The field is replaced on each call, after any earlier dialog is closed, and the request
     * callbacks dismiss whichever dialog it holds at that moment. The dialog cannot be cancelled,
     * so it closes only when a callback dismisses it or a later call replaces it.
     */
    private void showLoadingMsg(Context context) {

        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
        loadingdialog = new Dialog(context);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }

    /**
     * A new RequestQueue is created on every login attempt and stopped once it answers.
     */
    private void do_login(final Context context) {
        // The loading dialog goes up before the request is queued, so it covers the whole round
        // trip until a callback dismisses it.
        showLoadingMsg(context);
        RequestQueue queue = Volley.newRequestQueue(context);
        // The endpoint is the site_url string resource with a fixed responder path appended.
        String url = getString(R.string.site_url) + "/m-responders/login.php" ;
        
        // The body is {"UNAME": ..., "PASS": ...}, taken from the fields at the moment of sending.
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("UNAME", uname_et.getText().toString());
            sendJson.put("PASS", pass_et.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, sendJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading dialog is dismissed and the queue stopped before any
                        // branching, so both happen whatever the reply says.
                        loadingdialog.dismiss();
                        queue.stop();
                        // If R_MSG is missing, getString throws and R_MSG stays "ERR", so a
                        // malformed reply is handled like rejected credentials. The three reads
                        // run in order, so a failure on one leaves the later values at their empty
                        // defaults.
                        String R_MSG = "ERR";
                        String LOGIN_TOKEN = "";
                        String FULL_NAME = "";

                        try {
                            R_MSG = response.getString("R_MSG");
                            LOGIN_TOKEN = response.getString("LOGIN_TOKEN");
                            FULL_NAME = response.getString("FULL_NAME");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if( R_MSG.equals("OK") ) {

                            SharedPreferences user_prefs = context.getSharedPreferences("USER_INFO", MODE_PRIVATE);
                            SharedPreferences.Editor edit = user_prefs.edit();
                            edit.putString("LOGIN_TOKEN", LOGIN_TOKEN);
                            edit.putString("FULL_NAME", FULL_NAME);
                            // commit writes synchronously, so MainActivity, which reads FULL_NAME
                            // in onCreate, sees the new values.
                            edit.commit();
                            Intent intent = new Intent(context, MainActivity.class);
                            // finishAffinity closes this activity and those below it in the task,
                            // so pressing back in MainActivity does not return to the login
                            // screen.
                            finishAffinity();
                            context.startActivity(intent);


                        } else if( R_MSG.equals("ERR")) {

                            // This branch is reached both when the server answers "ERR" and when
                            // R_MSG kept its default.
                            showMsg("نام کاربری یا کلمه عبور اشتباه است", context);

                        } else {

                            // Any other R_MSG value gets a generic error message.
                            showMsg("خطای نامشخص", context);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError ends here, whether it comes from the network, an HTTP error
                // status or a body that cannot be parsed as JSON, and each one shows the same
                // connectivity message.
                loadingdialog.dismiss();
                queue.stop();
                Log.d("errr", error.toString());
                showMsg("عدم دسترسی به اینترنت!", context);
            }
        });

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, which is why they can touch dialogs directly.
        queue.add(jsonObjectRequest);
    }

    /**
     * Uses the same layout as showMsg but adds the support icon and the forget_pass_contact_us
     * text.
     */
    private void showContactUsMsg(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.single_btn_msg);
        final TextView msg_tv = dialog.findViewById(R.id.sbm_text_tv);
        final TextView btn_tv = dialog.findViewById(R.id.sbm_btn_tv);
        ImageView ic = dialog.findViewById(R.id.sbm_ic_imgv);
        ic.setImageResource(R.drawable.ic_support);
        msg_tv.setText(context.getString(R.string.forget_pass_contact_us));
        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
