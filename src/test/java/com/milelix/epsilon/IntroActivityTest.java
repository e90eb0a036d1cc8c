package com.milelix.epsilon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class IntroActivityTest extends StandInServerTest {

    private static final Intent LAUNCH =
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static String afterSplash() {
        IntroActivity intro = start(IntroActivity.class, LAUNCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return awaitStarted(intro).getComponent().getClassName();
    }

    @Test
    public void withoutTokenOpensLoginAfterDelay() {
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }

    @Test
    public void storedTokenIsCheckedWithServer() {
        logIn("reza", "reza1234");
        assertEquals(MainActivity.class.getName(), afterSplash());

        userInfo().edit().putString("LOGIN_TOKEN", "not-issued").commit();
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }
}
