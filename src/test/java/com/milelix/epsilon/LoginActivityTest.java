/*
 * Tests login against seed accounts. A valid login stores the token and full name, and the main
 * screen greets the user by name. A wrong password or an invalid field gives its own message, and
 * an unreachable server gives the no-internet message. The forgot-password link shows a support
 * message with an icon.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class LoginActivityTest extends StandInServerTest {

    private static String tryLogIn(String uname, String pass) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.la_uname_et, uname);
        type(login, R.id.la_pass_et, pass);
        login.findViewById(R.id.la_login_btn_tv).performClick();
        // Returns the text of the first one-button message shown, whether it came from local
        // checks or from a server reply.
        return awaitMessage();
    }

    @Test
    public void seedUserLogsInAndMainShowsName() {
        logIn("reza", "reza1234");
        // The stored name is the server's first and last name joined by one space.
        assertEquals("رضا احمدی", userInfo().getString("FULL_NAME", null));
        MainActivity main = start(MainActivity.class, null);
        assertEquals("کاربر: رضا احمدی",
                ((TextView) main.findViewById(R.id.m_key_user_tv)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        assertEquals("نام کاربری یا کلمه عبور اشتباه است", tryLogIn("reza", "wrongpass"));
        // A refused login must not leave a token behind.
        assertFalse(userInfo().contains("LOGIN_TOKEN"));
    }

    @Test
    public void fieldsAreCheckedBeforeSending() {
        // Each input breaks exactly one rule: an empty password, a three-letter username, a
        // username containing a Persian letter, and a seven-letter password.
        assertEquals("پر کردن تمامی فیلدها اجباری میباشد", tryLogIn("reza", ""));
        assertEquals("نام کاربری باید حداقل چهار حرف باشد", tryLogIn("rez", "reza1234"));
        assertEquals("نام کاربری حاوی حروف غیرمجاز است", tryLogIn("rezaی", "reza1234"));
        assertEquals("کلمه عبور باید حداقل هشت حرف باشد", tryLogIn("reza", "reza123"));
    }

    @Test
    public void serverDownShowsNoInternet() {
        // The server is stopped before the request, so the connection fails; the @After stop then
        // runs on a server that is already stopped.
        server.stop();
        assertEquals("عدم دسترسی به اینترنت!", tryLogIn("reza", "reza1234"));
    }

    @Test
    public void forgotPasswordShowsSupport() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.la_forget_pass_tv).performClick();
        // Waits for the dialog that holds the icon view, which tells it apart from the loading
        // dialog.
        Dialog dialog = awaitDialog(R.id.sbm_ic_imgv);
        assertEquals(login.getString(R.string.forget_pass_contact_us),
                ((TextView) dialog.findViewById(R.id.sbm_text_tv)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.sbm_ic_imgv)).getDrawable());
    }
}
