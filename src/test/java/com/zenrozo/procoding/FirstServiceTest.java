/*
 * Starts Procoding as the launcher would and picks firstservice out of the service starts it
 * records. It then runs that service and waits for its worker, and checks that the first two
 * slides of every course lesson were prefetched.
 */
package com.zenrozo.procoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** First-run prefetch: firstservice, as the splash starts it, against the course server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstServiceTest {

    @Test
    public void firstRunSavesSlidesOneAndTwoOfEveryLesson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The splash records several service starts, so the loop pops them until it reaches
        // firstservice.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Procoding.class);
        Robolectric.buildActivity(Procoding.class, launch).setup();
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(firstservice.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        firstservice service = Robolectric.buildService(firstservice.class, started).create().startCommand(0, 1).get();
        Thread worker = service.worker;
        // The join, up to 120 s, happens only when the service created a worker thread.
        if (worker != null) worker.join(120000);

        SharedPreferences prefs = app.getSharedPreferences("procoding", 0);
        String[] courses = {"android", "html5", "website", "unity", "windows", "aws", "gcp", "animation", "graphic",
                "algorithm", "mlai", "mern", "flutter", "cadd", "iot", "test", "print", "animation2", "interior", "cmd"};
        for (int i = 0; i < courses.length; i++) {
            // The first 16 courses prefetch their basic phase and the last four their main phase;
            // each of these, and each mini lesson, must count 2 slides.
            String phase = i < 16 ? "basic" : "main";
            assertEquals(courses[i] + phase, 2, prefs.getInt(courses[i] + phase + "down", 0));
            assertEquals(courses[i] + "mini", 2, prefs.getInt(courses[i] + "minidown", 0));
        }
        File dir = new File(app.getFilesDir(), "android/mini");
        // Slide 2's text holds ζ-separated fields ending with one; since 3.txt is absent, only two
        // slides were fetched.
        assertEquals("Left Click\u03b6Open Android Studio and click New Project.\u03b6Android Studio is the official IDE for Android apps."
                + "\u03b6https://developer.android.com/studio\u03b6", new String(Files.readAllBytes(new File(dir, "2.txt").toPath()), StandardCharsets.UTF_8));
        assertNotNull(BitmapFactory.decodeFile(new File(dir, "2.png").getPath()));
        assertFalse(new File(dir, "3.txt").exists());
    }
}
