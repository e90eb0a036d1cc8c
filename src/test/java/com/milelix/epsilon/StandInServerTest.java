package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Runs each test against a fresh server stand-in on site_url's port, and steps the main looper,
 * where Volley delivers, until the awaited reply has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInServerTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Uri.parse(app().getString(R.string.site_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences userInfo() {
        return app().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The showing dialog, once it is one with a view of that id (and not the loading dialog). */
    protected static Dialog awaitDialog(int viewId) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the one-button message that shows. */
    protected static String awaitMessage() {
        return ((TextView) awaitDialog(R.id.sbm_text_tv).findViewById(R.id.sbm_text_tv)).getText().toString();
    }

    /** The next activity that this one starts, once it has started it. */
    protected static Intent awaitStarted(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the view textId in each row of the list, once the list has rows. */
    protected static List<String> rows(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the view tapId in row position of the list. */
    protected static void tapRow(Activity activity, int listId, int position, int tapId) {
        RecyclerView list = activity.findViewById(listId);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(tapId).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity, which stores the token and opens MainActivity. */
    protected static void logIn(String uname, String pass) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.la_uname_et, uname);
        type(login, R.id.la_pass_et, pass);
        login.findViewById(R.id.la_login_btn_tv).performClick();
        idleUntil(() -> userInfo().contains("LOGIN_TOKEN"));
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }
}
