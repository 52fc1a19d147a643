package com.zenrozo.procoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The tests' shared steps: wait for the app's threads, open the screen the app asked for, read the
 * course server's state. As a rule (@Rule) it leaves the screens a test opened and clears the
 * static flags the app keeps across screens, so nothing carries over into the next test.
 */
class Steps extends ExternalResource {
    static final Path STATE = Path.of("target/server/state");
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, waiting up to 30 s for the app's threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** What the course server stand-in kept in this state file ("" before it wrote one). */
    static String serverState(String file) {
        try {
            return Files.readString(STATE.resolve(file));
        } catch (IOException e) {
            return "";
        }
    }

    /** How many requests for this host and path the course server stand-in has logged so far. */
    static int requests(String hostPath) throws IOException {
        String log = Files.readString(STATE.resolveSibling("server.log"), StandardCharsets.ISO_8859_1);
        String line = " " + hostPath + " -> ";
        return (log.length() - log.replace(line, "").length()) / line.length();
    }

    /** Steps through the latest intro dialog (a course home's mini or main/basic button) to its end. */
    static void passIntro() {
        Dialog intro = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5 && intro.isShowing(); i++) {
            intro.findViewById(R.id.next).performClick();
        }
        assertFalse(intro.isShowing());
    }

    /** Checks that the app asked for this screen next, and returns its Intent. */
    static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen as Android would; it is paused after the test. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Starts the screen the app asked for next. */
    <T extends Activity> T next(Class<T> screen) {
        return open(screen, started(screen));
    }

    // Pauses the screens and waits for their tickers (home2, extrahome2) and reader clocks
    // (learningpage), which post to the main looper until onPause, to end.
    @Override
    protected void after() {
        for (ActivityController<? extends Activity> controller : screens) {
            Activity screen = controller.get();
            Thread ticker = screen instanceof home2 ? ((home2) screen).tickerThread : screen instanceof extrahome2
                    ? ((extrahome2) screen).ticker : screen instanceof learningpage ? ((learningpage) screen).clockThread : null;
            controller.pause();
            try {
                if (ticker != null) ticker.join(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        atmservice.jobRunning = false;
        atmservice2.running = false;
        procodinghome.pendingAdCount = 0;
    }
}
