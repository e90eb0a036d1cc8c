/*
 * Drives the browse path from the main screen through the grade, class and teacher lists to the
 * booking screen, logged in as a seed user. It also checks that a grade with no classes reports
 * this and closes. Each list screen is started by hand from the intent its predecessor recorded,
 * because Robolectric records started activities instead of launching them.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class BrowseTest extends StandInServerTest {

    @Before
    public void logInSeedUser() {
        // JUnit runs the base class's @Before first, so the server is already listening when this
        // login is sent.
        logIn("reza", "reza1234");
    }

    @Test
    public void gradesClassesAndTeachers() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.m_key_a_cv).performClick();
        // The grades are expected in the order the server lists them.
        GrdListActivity grades = start(GrdListActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(Arrays.asList("پایه دهم", "پایه یازدهم", "پایه دوازدهم"),
                rows(grades, R.id.grd_list_rcv, R.id.smpl_txt_item_tv));

        // Tapping the first grade should list only that grade's classes.
        tapRow(grades, R.id.grd_list_rcv, 0, R.id.smpl_txt_item_cv);
        ClassListActivity classes = start(ClassListActivity.class, shadowOf(grades).getNextStartedActivity());
        assertEquals(Arrays.asList("ریاضی", "فیزیک"),
                rows(classes, R.id.class_list_rcv, R.id.smpl_txt_item_tv));

        tapRow(classes, R.id.class_list_rcv, 0, R.id.smpl_txt_item_cv);
        Intent teachersIntent = shadowOf(classes).getNextStartedActivity();
        // The target is checked before it is started, so a wrong screen fails here instead of
        // later inside start.
        assertEquals(MasterListActivity.class.getName(), teachersIntent.getComponent().getClassName());
        MasterListActivity teachers = start(MasterListActivity.class, teachersIntent);
        assertEquals(Arrays.asList("خانم مریم حسینی", "آقای علی محمدی"),
                rows(teachers, R.id.master_list_rcv, R.id.master_item_name_tv));

        tapRow(teachers, R.id.master_list_rcv, 1, R.id.master_item_cv);
        Intent reserve = shadowOf(teachers).getNextStartedActivity();
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        // The second teacher row should pass its own id and the id of the first grade's first
        // class. The default of 0 makes a missing extra fail the check.
        assertEquals(2, reserve.getIntExtra("MSTR_ID", 0));
        assertEquals(11, reserve.getIntExtra("CLASS_ID", 0));
    }

    @Test
    public void gradeWithoutClassesSaysSoAndCloses() {
        // Starts the class list directly with grade code 3, which the seed data is expected to
        // give no classes. Tapping the message's button should finish the activity.
        ClassListActivity classes = start(ClassListActivity.class,
                new Intent(app(), ClassListActivity.class).putExtra("GRD_CODE", 3));
        assertEquals("موردی یافت نشد!", awaitMessage());
        awaitDialog(R.id.sbm_btn_tv).findViewById(R.id.sbm_btn_tv).performClick();
        assertTrue(classes.isFinishing());
    }
}
