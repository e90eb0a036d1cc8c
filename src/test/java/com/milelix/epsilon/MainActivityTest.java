/*
 * Covers the main screen's local actions. The user card asks before logging out and, on yes,
 * clears the saved token and name and opens login. The two contact cards show a support message
 * with an icon, and the website card opens site_url through a view intent.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends StandInServerTest {

    /**
     * Writes a token and name straight to preferences instead of logging in. The server never
     * issued "t", so any call checked against it would get NF.
     */
    private static MainActivity loggedInMain() {
        userInfo().edit().putString("LOGIN_TOKEN", "t").putString("FULL_NAME", "رضا احمدی").commit();
        return start(MainActivity.class, null);
    }

    @Test
    public void logoutAsksFirst() {
        MainActivity main = loggedInMain();
        main.findViewById(R.id.m_key_user_cv).performClick();
        // Saying no must keep the token and open nothing.
        awaitDialog(R.id.tbm_no_btn_tv).findViewById(R.id.tbm_no_btn_tv).performClick();
        assertTrue(userInfo().contains("LOGIN_TOKEN"));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.m_key_user_cv).performClick();
        // Saying yes must remove both the token and the name and hand over to the login screen.
        awaitDialog(R.id.tbm_yes_btn_tv).findViewById(R.id.tbm_yes_btn_tv).performClick();
        assertFalse(userInfo().contains("LOGIN_TOKEN"));
        assertFalse(userInfo().contains("FULL_NAME"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactCardsShowSupport() {
        MainActivity main = loggedInMain();
        // Both cards are expected to show the same support text. Each dialog is closed with its
        // button before the next card is tried.
        for (int card : new int[]{R.id.m_key_d_cv, R.id.m_key_cus_cv}) {
            main.findViewById(card).performClick();
            Dialog dialog = awaitDialog(R.id.sbm_ic_imgv);
            assertEquals(main.getString(R.string.contact_us),
                    ((TextView) dialog.findViewById(R.id.sbm_text_tv)).getText().toString());
            assertNotNull(((ImageView) dialog.findViewById(R.id.sbm_ic_imgv)).getDrawable());
            dialog.findViewById(R.id.sbm_btn_tv).performClick();
        }
    }

    @Test
    public void websiteCardOpensSite() {
        MainActivity main = loggedInMain();
        main.findViewById(R.id.m_key_web_cv).performClick();
        // The website is expected to open as a plain ACTION_VIEW whose data is exactly site_url.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(main.getString(R.string.site_url), web.getDataString());
    }
}
