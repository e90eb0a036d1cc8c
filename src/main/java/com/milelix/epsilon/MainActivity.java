/*
 * Acts as the home screen after login: its cards open other activities, fetch a class link, show
 * contact details, open the site in a browser or log out. It reads FULL_NAME from the USER_INFO
 * preferences that LoginActivity writes, and get_link reads LOGIN_TOKEN from the same file.
 * get_link posts the token to the class-link responder behind the loading dialog held in
 * loadingdialog, then shows either the link with a copy button or a message. Logging out removes
 * both keys and restarts the task at LoginActivity.
 */
package com.milelix.epsilon;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private CardView key_a, key_b, key_c, key_d, key_cus, key_web, username_cv;
    private ImageView back_btn;
    private TextView username_tv;
    /**
     * Shared by showLoadingMsg and the callbacks in get_link; it stays null until the first link
     * request.
     */
    private Dialog loadingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //for status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(R.color.white));
        }
        //end for status bar

        key_a = findViewById(R.id.m_key_a_cv);
        key_b = findViewById(R.id.m_key_b_cv);
        key_c = findViewById(R.id.m_key_c_cv);
        key_d = findViewById(R.id.m_key_d_cv);
        key_cus = findViewById(R.id.m_key_cus_cv);
        key_web = findViewById(R.id.m_key_web_cv);
        back_btn = findViewById(R.id.m_act_back_imgv);
        username_tv = findViewById(R.id.m_key_user_tv);
        username_cv = findViewById(R.id.m_key_user_cv);
        // If no FULL_NAME is stored, a fixed placeholder is shown. The label is read only once, in
        // onCreate, so it does not change while this activity is alive.
        String fullname = getSharedPreferences("USER_INFO", MODE_PRIVATE).getString("FULL_NAME", "نامشخص");
        username_tv.setText("کاربر: " + fullname);

        // key_a and key_b open activities, key_c fetches the class link, and key_d and key_cus
        // both show the same contact dialog.
        key_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GrdListActivity.class);
                startActivity(intent);
            }
        });

        key_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, UserClassesActivity.class);
                startActivity(intent);
            }
        });

        key_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_link(MainActivity.this);
            }
        });

        key_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactUsMsg(MainActivity.this);
            }
        });

        key_cus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactUsMsg(MainActivity.this);
            }
        });

        key_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the root of site_url with ACTION_VIEW, which hands it to whichever app
                // handles web links.
                Intent web_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url)));
                startActivity(web_intent);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back arrow behaves exactly like the system back button.
                onBackPressed();
            }
        });

        username_cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the user name card asks for confirmation before logging out, instead of
                // logging out at once.
                showLogoutMsg("از حساب کاربری خود خارج میشوید؟", MainActivity.this);
            }
        });
    }

    /**
     * Each call creates its own RequestQueue and stops it in whichever callback runs. The R_MSG in
     * the reply picks the outcome: "OK" shows the link, "NOT_EXIST" shows a specific message, and
     * anything else shows a generic error.
     */
    private void get_link(final Context context) {
        showLoadingMsg(context);
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = getString(R.string.site_url) + "/m-responders/get-class-link.php" ;

        SharedPreferences user_prefs = context.getSharedPreferences("USER_INFO", MODE_PRIVATE);
        // When no token is stored, a fixed fallback value is sent, so the request still goes out
        // and the server's reply decides the outcome.
        String LOGIN_TOKEN = user_prefs.getString("LOGIN_TOKEN", "ep000");
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("LOGIN_TOKEN", LOGIN_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, sendJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading dialog is dismissed and the queue stopped before branching,
                        // so both happen on every reply.
                        loadingdialog.dismiss();
                        queue.stop();
                        // The default "ERR" matches neither "OK" nor "NOT_EXIST", so a reply
                        // without R_MSG falls through to the generic error message.
                        String R_MSG = "ERR";
                        String LINK = "";
                        try {
                            R_MSG = response.getString("R_MSG");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if( R_MSG.equals("OK") ) {

                            try {
                                // LINK is read only in the "OK" branch. If the key is missing,
                                // getString throws before showLinkMsg runs, and no dialog appears.
                                LINK = response.getString("LINK");
                                showLinkMsg(LINK, context);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if( R_MSG.equals("NOT_EXIST")) {

                            // "NOT_EXIST" gets its own message instead of the generic one.
                            showMsg("کلاسی با لینک فعال پیدا نشد!", context);

                        } else {

                            showMsg("خطای نامشخص", context);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every VolleyError, whether from the network, the HTTP status or parsing, shows
                // the same connectivity message.
                loadingdialog.dismiss();
                queue.stop();
                Log.d("errr", error.toString());
                showMsg("عدم دسترسی به اینترنت!", context);
            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * The no button only dismisses the dialog, while yes clears the stored login and restarts at
     * LoginActivity.
     */
    private void showLogoutMsg(String msg, final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.two_btn_msg);
        final TextView msg_tv = dialog.findViewById(R.id.tbm_text_tv);
        final TextView no_btn_tv = dialog.findViewById(R.id.tbm_no_btn_tv);
        final TextView yes_btn_tv = dialog.findViewById(R.id.tbm_yes_btn_tv);
        msg_tv.setText(msg);
        no_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences user_prefs = context.getSharedPreferences("USER_INFO", MODE_PRIVATE);
                SharedPreferences.Editor edit = user_prefs.edit();
                // Removes only the two keys that LoginActivity writes. commit finishes writing
                // synchronously before LoginActivity is started.
                edit.remove("LOGIN_TOKEN");
                edit.remove("FULL_NAME");
                edit.commit();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // finishAffinity clears this task, so pressing back after logging out cannot
                // return to this screen.
                finishAffinity();
                context.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Each call creates a separate cancellable dialog whose button only dismisses it, so messages
     * can stack.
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
     * Same layout and icon as the login screen's contact dialog, but it shows the contact_us text.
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
        msg_tv.setText(context.getString(R.string.contact_us));
        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the link as text. The button copies it to the clipboard as plain text labelled "LINK",
     * shows a short toast and then closes the dialog.
     */
    private void showLinkMsg(final String LINK, final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.class_link_msg);
        final TextView msg_tv = dialog.findViewById(R.id.linkm_text_tv);
        final TextView btn_tv = dialog.findViewById(R.id.linkm_btn_tv);
        msg_tv.setText(LINK);
        btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("LINK", LINK);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "لینک کلاس کپی شد", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This closes and overwrites loadingdialog. get_link's callbacks dismiss whichever instance the
     * field holds when they run.
     */
    private void showLoadingMsg(Context context) {

        if (loadingdialog != null) {
            loadingdialog.dismiss();
        }
        loadingdialog = new Dialog(context);
        loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside cannot close it, so only get_link's callbacks or another
        // call to this method remove it.
        loadingdialog.setCancelable(false);
        loadingdialog.setContentView(R.layout.loading_msg);
        loadingdialog.show();
    }
}
