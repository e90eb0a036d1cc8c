/*
 * Checks the splash screen's timed hand-off. With no token it opens login, and with a stored token
 * it asks the server and opens main or login depending on the answer. Pressing Back before
 * anything opens should leave nothing opened. Time is advanced by idling the main looper for fixed
 * spans.
 */
package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class IntroActivityTest extends StandInServerTest {

    private static final Intent LAUNCH =
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static String afterSplash() {
        IntroActivity intro = start(IntroActivity.class, LAUNCH);
        // At 1400 ms nothing may have started yet, and 200 ms more must be enough for the delay to
        // end. After that, awaitStarted waits for any server reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return awaitStarted(intro).getComponent().getClassName();
    }

    /** What the splash starts after Back is pressed at that time and its reply has had time. */
    private static Intent startedAfterBackAt(long millis) throws InterruptedException {
        // Built through a controller instead of start(), so the test can pause, stop and destroy
        // the splash after Back.
        ActivityController<IntroActivity> splash = Robolectric.buildActivity(IntroActivity.class, LAUNCH).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // A real sleep lets a reply from the server thread arrive. Idling 1600 ms more then runs
        // anything the splash had posted, so a late start would show up here.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void backOnSplashOpensNothing() throws InterruptedException {
        // Back at 1000 ms falls before the delay ends. After logging in, Back at 1600 ms falls
        // after the delay, while the token check may still be under way.
        assertNull(startedAfterBackAt(1000));
        logIn("reza", "reza1234");
        assertNull(startedAfterBackAt(1600));
    }

    @Test
    public void withoutTokenOpensLoginAfterDelay() {
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }

    @Test
    public void storedTokenIsCheckedWithServer() {
        logIn("reza", "reza1234");
        assertEquals(MainActivity.class.getName(), afterSplash());

        // check-login answers NF for a token the server never issued, so login must open.
        userInfo().edit().putString("LOGIN_TOKEN", "not-issued").commit();
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }
}
