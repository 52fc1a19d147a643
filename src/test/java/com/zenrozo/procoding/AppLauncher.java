/*
 * Starts the launcher activity through Robolectric, then follows each activity start request in
 * turn. While none is queued, it idles the main looper in 100 ms steps, until procodinghome is
 * current or 10 seconds of looper time have passed. It then prints the class reached and every
 * visible non-empty text, in view-tree order.
 */
package com.zenrozo.procoding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (scripts/start.sh): starts the app as Android would, through the manifest's
 * launcher Intent, runs the main looper until procodinghome shows, and prints the screen reached
 * and its texts. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Only idle time counts toward the cap, so at most 100 idle steps are taken. After that,
        // the last screen opened is printed even if it is not procodinghome.
        for (int waited = 0; !(screen instanceof procodinghome) && waited < 10000; ) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                waited += 100;
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getClassName());
        // setup drives the activity through create, start, postCreate, resume and visible.
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
