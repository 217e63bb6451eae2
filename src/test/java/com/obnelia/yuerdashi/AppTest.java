package com.obnelia.yuerdashi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.android.framework.http.client.AsyncHttpClient;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that drive the app's screens: the backend stand-in answers (from
 * stubs/server/data unless a test gives another answer), and the helpers move the main looper on
 * as a user's device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer().start().answerFrom(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static String backendPort;

    /** Points the app at a closed port, as when the phone has no network, or back at the backend. */
    protected static void offline(boolean off) {
        if (off) {
            backendPort = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyPort", "1");
        } else if (backendPort != null) {
            System.setProperty("http.proxyPort", backendPort);
            backendPort = null;
        }
    }

    @After
    public void online() {
        offline(false);
    }

    /** Lets the answers sent for arrive, then runs the main looper until the condition holds, at most five seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        idle(0);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle(100);
        }
    }

    /**
     * Waits (at most five seconds) for the answers to the requests sent so far, then runs the main
     * looper for this many milliseconds of its clock.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + 5000;
        while (AsyncHttpClient.pendingRequests() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that this one asked to start, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(expected, intent);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }
}
