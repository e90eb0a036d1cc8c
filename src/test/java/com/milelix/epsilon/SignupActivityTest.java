/*
 * Tests sign-up. The login screen's add-account link opens it, and a fully valid form signs the
 * user up, stores the full name and opens the main screen. A username that is already taken is
 * refused, and each field rule gives its own message before anything is sent. fill types all six
 * fields and submits, and refusal returns the message that follows.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class SignupActivityTest extends StandInServerTest {

    private static SignupActivity fill(String fname, String lname, String phone, String uname,
                                       String pass, String repass) {
        SignupActivity signup = start(SignupActivity.class, null);
        type(signup, R.id.sup_fname_et, fname);
        type(signup, R.id.sup_lname_et, lname);
        type(signup, R.id.sup_phone_et, phone);
        type(signup, R.id.sup_uname_et, uname);
        type(signup, R.id.sup_pass_et, pass);
        type(signup, R.id.sup_repass_et, repass);
        // After submitting, the caller waits for either a started activity or a message.
        signup.findViewById(R.id.sup_sup_tv).performClick();
        return signup;
    }

    private static String refusal(String fname, String lname, String phone, String uname,
                                  String pass, String repass) {
        // The activity itself is not needed here; only the text of the message it shows is
        // awaited.
        fill(fname, lname, phone, uname, pass, repass);
        return awaitMessage();
    }

    @Test
    public void newUserSignsUpOnceOnly() {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.login_add_acount).performClick();
        assertEquals(SignupActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The server keeps new users in memory, so this account lasts only until the test's server
        // stops.
        SignupActivity signup = fill("نگار", "صالحی", "09121234567", "negar", "negar1234", "negar1234");
        assertEquals(MainActivity.class.getName(), awaitStarted(signup).getComponent().getClassName());
        // The full name is the first and last name joined by one space.
        assertEquals("نگار صالحی", userInfo().getString("FULL_NAME", null));

        // Clearing preferences drops the token, so the second attempt is a fresh sign-up with the
        // same username. The server answers it with UNAME_EXIST.
        userInfo().edit().clear().commit();
        assertEquals("این نام کاربری قبلا استفاده شده است",
                refusal("نگار", "صالحی", "09121234567", "negar", "negar1234", "negar1234"));
    }

    @Test
    public void fieldsAreCheckedBeforeSending() {
        // Each case below breaks one rule and keeps the rest valid. In order: an empty repeat
        // password, a two-letter and then a Latin first name, the same two for the last name, a
        // ten-digit phone and one starting 08, a three-letter username and one with an exclamation
        // mark, a seven-letter password, and finally passwords that differ.
        assertEquals("پر کردن تمامی فیلدها اجباری میباشد",
                refusal("نگار", "صالحی", "09121234567", "negar", "negar1234", ""));
        assertEquals("نام باید حداقل سه حرف باشد",
                refusal("نگ", "صالحی", "09121234567", "negar", "negar1234", "negar1234"));
        assertEquals("نام باید کاملا فارسی باشد",
                refusal("Negar", "صالحی", "09121234567", "negar", "negar1234", "negar1234"));
        assertEquals("نام خانوادگی باید حداقل سه حرف باشد",
                refusal("نگار", "صا", "09121234567", "negar", "negar1234", "negar1234"));
        assertEquals("نام خانوادگی باید کاملا فارسی باشد",
                refusal("نگار", "Salehi", "09121234567", "negar", "negar1234", "negar1234"));
        // The valid phone has eleven digits and starts with 09. Dropping one digit and changing
        // the prefix both give the same format message.
        assertEquals("فرمت شماره همراه واردشده صحیح نیست",
                refusal("نگار", "صالحی", "0912123456", "negar", "negar1234", "negar1234"));
        assertEquals("فرمت شماره همراه واردشده صحیح نیست",
                refusal("نگار", "صالحی", "08121234567", "negar", "negar1234", "negar1234"));
        assertEquals("نام کاربری باید حداقل چهار حرف باشد",
                refusal("نگار", "صالحی", "09121234567", "neg", "negar1234", "negar1234"));
        assertEquals("نام کاربری حاوی حروف غیرمجاز است",
                refusal("نگار", "صالحی", "09121234567", "negar!", "negar1234", "negar1234"));
        assertEquals("کلمه عبور باید حداقل هشت حرف باشد",
                refusal("نگار", "صالحی", "09121234567", "negar", "negar12", "negar12"));
        assertEquals("کلمات عبور وارد شده یکسان نیست",
                refusal("نگار", "صالحی", "09121234567", "negar", "negar1234", "negar12345"));
    }
}
