/*
 * Tests the booking screen against the seed teachers' free times. It checks the teacher and class
 * header, the first-run notice, and the two-step choice of day then time, with Back stepping back
 * one level at a time. It also checks that paying opens the buy page with a token and books the
 * slot on the server. After that, a second screen that chose the same slot is refused and the slot
 * no longer shows. Each screen is opened with teacher and class ids and waits until the teacher's
 * name has arrived.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ReserveActivityTest extends StandInServerTest {

    /**
     * TIMES is the single list that shows the days and, after a day is tapped, that day's times.
     * ROW is the text view in each row of both.
     */
    private static final int TIMES = R.id.reserve_time_selector_rv;
    private static final int ROW = R.id.times_day_item_tv;

    @Before
    public void logInSeedUser() {
        logIn("reza", "reza1234");
    }

    private static ReserveActivity reserve(int teacher, int cls) {
        ReserveActivity reserve = start(ReserveActivity.class, new Intent(app(), ReserveActivity.class)
                .putExtra("MSTR_ID", teacher).putExtra("CLASS_ID", cls));
        // The name view fills only once the teacher-time reply has been shown, so later rows and
        // taps see loaded data.
        idleUntil(() -> text(reserve, R.id.reserve_name_tv).length() > 0);
        return reserve;
    }

    private static String text(ReserveActivity reserve, int id) {
        return ((TextView) reserve.findViewById(id)).getText().toString();
    }

    private static boolean shown(ReserveActivity reserve, int id) {
        return reserve.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Picks the first day and then its second time, which is the noon slot checked in the
     * day-and-time test.
     */
    private static ReserveActivity chooseSaturdayNoon() {
        ReserveActivity reserve = reserve(1, 11);
        tapRow(reserve, TIMES, 0, ROW);
        tapRow(reserve, TIMES, 1, ROW);
        return reserve;
    }

    @Test
    public void teacherInfoAndFirstRunNotice() {
        ReserveActivity reserve = reserve(1, 11);
        // The first-run notice is expected to be the latest dialog once the screen has loaded.
        assertEquals(reserve.getString(R.string.first_run_txt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sbm_text_tv)).getText().toString());
        assertEquals("خانم مریم حسینی", text(reserve, R.id.reserve_name_tv));
        assertEquals("دبیر ریاضی و شیمی", text(reserve, R.id.reserve_info_tv));
        assertEquals("پایه دهم - ریاضی", text(reserve, R.id.reserve_class_tv));

        reserve.findViewById(R.id.reserve_info_imgv).performClick();
        assertTrue(shown(reserve, R.id.reserve_info_ll));
        // The info button toggles the info panel and the line above it in opposite directions, and
        // a second tap restores both.
        assertFalse(shown(reserve, R.id.reserve_info_top_line));
        reserve.findViewById(R.id.reserve_info_imgv).performClick();
        assertFalse(shown(reserve, R.id.reserve_info_ll));
        assertTrue(shown(reserve, R.id.reserve_info_top_line));

        // Clears the recorded dialogs so the check below sees only what the second screen shows.
        // Its latest dialog is expected to have no message text, meaning the notice is not shown
        // again.
        ShadowDialog.reset();
        reserve(2, 11);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.sbm_text_tv));
    }

    @Test
    public void pickDayThenTimeAndStepBack() {
        ReserveActivity reserve = reserve(1, 11);
        assertEquals(Arrays.asList("شنبه 1405/10/06", "یکشنبه 1405/10/07"), rows(reserve, TIMES, ROW));
        tapRow(reserve, TIMES, 0, ROW);
        // Tapping a day replaces the day rows with that day's time rows.
        assertEquals(Arrays.asList("ساعت: 10:00", "ساعت: 12:00"), rows(reserve, TIMES, ROW));
        tapRow(reserve, TIMES, 1, ROW);
        // The summary puts the chosen day and time on separate lines, and the price groups
        // thousands with commas.
        assertEquals("زمان انتخابی شما:\n روز شنبه 1405/10/06\n ساعت 12:00",
                text(reserve, R.id.reserve_selected_time_tv));
        assertEquals("1,500,000 ریال", text(reserve, R.id.reserve_price_tv));
        assertTrue(shown(reserve, R.id.reserve_price_ll));
        assertTrue(reserve.findViewById(R.id.reserve_pay_tv).isEnabled());
        // Once a time is chosen, the list hides and the pay button turns on.
        assertFalse(shown(reserve, TIMES));

        // The first Back returns to the time rows and turns pay off, and the second returns to the
        // day rows. Only the third Back finishes the activity.
        reserve.onBackPressed();
        assertTrue(shown(reserve, TIMES));
        assertFalse(shown(reserve, R.id.reserve_selected_time_tv));
        assertFalse(reserve.findViewById(R.id.reserve_pay_tv).isEnabled());
        assertEquals(Arrays.asList("ساعت: 10:00", "ساعت: 12:00"), rows(reserve, TIMES, ROW));
        reserve.onBackPressed();
        assertEquals(Arrays.asList("شنبه 1405/10/06", "یکشنبه 1405/10/07"), rows(reserve, TIMES, ROW));
        assertFalse(reserve.isFinishing());
        reserve.onBackPressed();
        assertTrue(reserve.isFinishing());
    }

    @Test
    public void payOpensBuyPageAndBooksSlot() {
        ReserveActivity reserve = chooseSaturdayNoon();
        // Both screens pick the same slot before either pays, so both hold a choice that the
        // server still lists as free.
        ReserveActivity late = chooseSaturdayNoon();
        reserve.findViewById(R.id.reserve_pay_tv).performClick();
        Intent buy = awaitStarted(reserve);
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        String prefix = reserve.getString(R.string.site_url) + "/php/buy.php?token=";
        assertTrue(buy.getDataString().startsWith(prefix));
        // The URL must carry a non-empty pay token after the prefix.
        assertNotEquals(prefix, buy.getDataString());
        // While payment is under way, the paying card replaces the main card.
        assertTrue(shown(reserve, R.id.reserve_paying_cv));
        assertFalse(shown(reserve, R.id.reserve_main_cv));

        // The server now holds an unpaid booking for that teacher and time, so its free check
        // fails and it answers ERR. The screen shows this as the unknown-error message and starts
        // nothing.
        late.findViewById(R.id.reserve_pay_tv).performClick();
        assertEquals("خطای نامشخص", awaitMessage());
        assertNull(shadowOf(late).getNextStartedActivity());

        ReserveActivity again = reserve(1, 11);
        tapRow(again, TIMES, 0, ROW);
        // A fresh screen lists only the ten o'clock time for the first day, because booked times
        // are left out of the free times.
        assertEquals(Arrays.asList("ساعت: 10:00"), rows(again, TIMES, ROW));
    }
}
