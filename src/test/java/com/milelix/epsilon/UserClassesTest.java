/*
 * Tests the user's booked-class list and the main screen's class-link card, logged in as different
 * seed users. The list shows the class, teacher, time and link text for each booking. Tapping a
 * link copies it only when the booking has one. A user with no bookings gets a message that closes
 * the screen. The link card shows the first booking that has a link and copies it, or says that no
 * class has one.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class UserClassesTest extends StandInServerTest {

    private static String clipboard() {
        // Reads the first item on the system clipboard, or null when nothing has been copied. This
        // is how a tap that copies nothing is told apart from one that copies.
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void myClassesListsBookingsAndCopiesLink() {
        logIn("reza", "reza1234");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.m_key_b_cv).performClick();
        UserClassesActivity classes = start(UserClassesActivity.class, shadowOf(main).getNextStartedActivity());
        int list = R.id.ucp_list_rcv;
        // Each rows call reads one text view across both bookings, in the order the server lists
        // them.
        assertEquals(Arrays.asList("پایه دهم - ریاضی", "پایه یازدهم - شیمی"), rows(classes, list, R.id.cli_item_tv1));
        assertEquals(Arrays.asList("خانم مریم حسینی", "خانم مریم حسینی"), rows(classes, list, R.id.cli_item_tv2));
        assertEquals(Arrays.asList("شنبه 1405/09/29 ساعت 10:00", "دوشنبه 1405/10/01 ساعت 18:00"),
                rows(classes, list, R.id.cli_item_tv3));
        // The second booking has no link, so its fourth text shows a not-found text instead.
        assertEquals(Arrays.asList("https://class.example.com/r/1021", "موردی یافت نشد."),
                rows(classes, list, R.id.cli_item_tv4));

        // Tapping the row without a link must leave the clipboard empty, while the row with a link
        // must copy it exactly.
        tapRow(classes, list, 1, R.id.cli_item_tv4);
        assertNull(clipboard());
        tapRow(classes, list, 0, R.id.cli_item_tv4);
        assertEquals("https://class.example.com/r/1021", clipboard());
    }

    @Test
    public void userWithoutClassesIsTold() {
        logIn("mina", "mina1234");
        // Started with no intent, since the screen needs only the stored token. This user's
        // bookings are expected to be empty, which the screen should report and then close.
        UserClassesActivity classes = start(UserClassesActivity.class, null);
        assertEquals("موردی یافت نشد!", awaitMessage());
        awaitDialog(R.id.sbm_btn_tv).findViewById(R.id.sbm_btn_tv).performClick();
        assertTrue(classes.isFinishing());
    }

    @Test
    public void classLinkCardCopiesLinkOrSaysThereIsNone() {
        logIn("reza", "reza1234");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.m_key_c_cv).performClick();
        Dialog dialog = awaitDialog(R.id.linkm_text_tv);
        assertEquals("https://class.example.com/r/1021",
                ((TextView) dialog.findViewById(R.id.linkm_text_tv)).getText().toString());
        dialog.findViewById(R.id.linkm_btn_tv).performClick();
        assertEquals("https://class.example.com/r/1021", clipboard());

        // Logging in again replaces the stored token, so the card now asks on behalf of the second
        // user. None of that user's bookings carries a link, so the server answers NOT_EXIST.
        logIn("sara", "sara1234");
        start(MainActivity.class, null).findViewById(R.id.m_key_c_cv).performClick();
        assertEquals("کلاسی با لینک فعال پیدا نشد!", awaitMessage());
    }
}
