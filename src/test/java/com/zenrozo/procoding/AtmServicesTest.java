/*
 * Tests the two background services end to end through shared preferences and answer files.
 * launch() resets the services' static flags and starts the splash; each test then writes
 * preferences, and server answers under Steps.STATE named by this run's device id. It then runs
 * job 843 or starts atmservice2, and checks the preferences and the notifications posted with ids
 * 200 (reminder), 100 (support reply) and 999 (certificate result). A runJob call completes before
 * the next assertion, while atmservice2 tests poll with waitFor and always call onTaskRemoved at
 * the end.
 */
package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AtmServicesTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * nanoTime gives each test instance its own id, so answer files written by one test are never
     * read by another.
     */
    final String id = "device-" + System.nanoTime();
    @Rule
    public final Steps steps = new Steps();

    /** The splash, as the launcher starts it, schedules atmservice and starts atmservice2. */
    @Before
    public void launch() {
        prefs.edit().putString("uniqueid", id).putString("course", "android").commit();
        // Both flags are static, so without this reset they would carry over from an earlier test
        // in the same JVM.
        atmservice.jobRunning = false;
        atmservice2.running = false;
        Robolectric.buildActivity(Procoding.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Procoding.class)).setup();
    }

    @Test
    public void reminderComesOnAChosenWeekdayFromTheChosenHourOncePerDay() throws Exception {
        // The job reads the clock on each run: when the hour turns during the runs, they go once more.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        try {
            remind();
        } catch (AssertionError e) {
            // A failure is retried only if the hour changed meanwhile. The keys written by a
            // reminder are cleared and the notifications cancelled, so the second attempt starts
            // from the same state as the first.
            if (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) throw e;
            prefs.edit().remove("isreminder").remove("lastremind").commit();
            notifications.cancelAll();
            remind();
        }
    }

    void remind() throws Exception {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); for example, Wednesday is 4, giving
        // index 3 and "pwed".
        String today = new String[]{"psun", "pmon", "ptue", "pwed", "pthu", "pfri", "psat"}[now.get(Calendar.DAY_OF_WEEK) - 1];
        int hour = now.get(Calendar.HOUR_OF_DAY);
        prefs.edit().putBoolean(today, true).putInt("phour", hour).commit();
        // The day and hour are chosen but "isreminder" is unset, so no reminder is expected.
        runJob();
        assertNull(shown(200));
        prefs.edit().putBoolean("isreminder", true).putBoolean(today, false).commit();
        runJob();
        assertNull(shown(200));
        // The chosen hour is set one ahead of now, so the reminder is not yet due.
        prefs.edit().putBoolean(today, true).putInt("phour", hour + 1).commit();
        runJob();
        assertNull(shown(200));
        prefs.edit().putInt("phour", hour).commit();
        runJob();
        assertEquals(chapters.class.getName(), opens(shown(200)));
        // After the reminder is posted, "lastremind" holds today's day of month.
        assertEquals(now.get(Calendar.DAY_OF_MONTH), prefs.getInt("lastremind", 0));
        // With the notification cancelled, a further run today must post nothing, because
        // "lastremind" already holds today.
        notifications.cancelAll();
        runJob();
        assertNull(shown(200));
    }

    @Test
    public void supportReplyIsFetchedOnlyAfterAQuestionAndOnceAnswered() throws Exception {
        // Without "isSent" the job must not fetch or post a reply.
        runJob();
        assertNull(shown(100));
        prefs.edit().putBoolean("isSent", true).commit();
        runJob();
        assertTrue(prefs.getBoolean("isSent", false));
        assertNull(shown(100));
        // Once an answer file exists, the job stores the text, clears "isSent" and posts
        // notification 100, which opens help.
        answer("replies", "Tap the chapter again.");
        runJob();
        assertFalse(prefs.getBoolean("isSent", true));
        assertEquals("Tap the chapter again.", prefs.getString("newrcvmsg", ""));
        assertEquals("Tap the chapter again.", shown(100).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(help.class.getName(), opens(shown(100)));
    }

    @Test
    public void jobIsFinishedWhenItsWorkerEnds() throws Exception {
        prefs.edit().putBoolean("isSent", true).commit();
        answer("replies", "Open the next chapter.");
        atmservice service = startJob();
        // The worker still waits for the support server.
        assertFalse(shadowOf(service).getIsJobFinished());
        // finish waits for the worker, then expects the job finished and the reply stored.
        finish(service);
        assertEquals("Open the next chapter.", prefs.getString("newrcvmsg", ""));
    }

    @Test
    public void certificateResultSetsTheFlagsOfTheCourse() throws Exception {
        // The flags are keyed by the course, "android" from launch(). With no decision file, or
        // with "pending", nothing changes and nothing is posted.
        prefs.edit().putBoolean("androidcrsub", true).commit();
        runJob();
        assertTrue(prefs.getBoolean("androidcrsub", false));
        assertFalse(prefs.contains("androidapproved") || prefs.contains("androiddecline"));
        assertNull(shown(999));
        answer("decisions", "pending");
        runJob();
        assertTrue(prefs.getBoolean("androidcrsub", false));
        assertFalse(prefs.contains("androidapproved") || prefs.contains("androiddecline"));
        assertNull(shown(999));
        answer("decisions", "decline_answer");
        runJob();
        assertFalse(prefs.getBoolean("androidcrsub", true));
        assertTrue(prefs.getBoolean("androiddecline", false));
        assertFalse(prefs.getBoolean("androidapproved", true));
        // "crsub" is set again because the decline cleared it, and the accepted result must then
        // flip both outcome flags and post 999.
        prefs.edit().putBoolean("androidcrsub", true).commit();
        answer("decisions", "accepted_answer");
        runJob();
        assertFalse(prefs.getBoolean("androidcrsub", true));
        assertTrue(prefs.getBoolean("androidapproved", false));
        assertFalse(prefs.getBoolean("androiddecline", true));
        assertEquals(certificate.class.getName(), opens(shown(999)));
    }

    @Test
    public void atmservice2PollsTheReply() throws Exception {
        prefs.edit().putBoolean("isSent", true).commit();
        answer("replies", "See the gallery.");
        ServiceController<atmservice2> controller = startAtmservice2();
        try {
            waitFor(() -> shown(100) != null);
            assertEquals("See the gallery.", prefs.getString("newrcvmsg", ""));
            assertFalse(prefs.getBoolean("isSent", true));
            assertEquals(help.class.getName(), opens(shown(100)));
        } finally {
            // onTaskRemoved is called in finally, so it runs even when an assertion fails.
            controller.get().onTaskRemoved(null);
        }
    }

    @Test
    public void atmservice2PostsNoCertificateResultWhilePending() throws Exception {
        prefs.edit().putBoolean("androidcrsub", true).commit();
        answer("decisions", "pending");
        ServiceController<atmservice2> controller = startAtmservice2();
        try {
            // The worker reaching TIMED_WAITING marks the end of its first pass, so the assertions
            // after it read settled preferences.
            Thread worker = controller.get().workerThread;
            // Asked once, then sleeping until the next pass.
            waitFor(() -> worker.getState() == Thread.State.TIMED_WAITING);
            assertTrue(prefs.getBoolean("androidcrsub", false));
            assertNull(shown(999));
        } finally {
            controller.get().onTaskRemoved(null);
        }
    }

    @Test
    public void atmservice2PollsTheCertificateOfTheCourseItWasLastStartedFor() throws Exception {
        prefs.edit().putString("course", "java").putBoolean("pythoncrsub", true).commit();
        answer("decisions", "accepted_answer");
        ServiceController<atmservice2> controller;
        // The thread's first read of the preferences waits for their lock, so the user picks
        // another course, and the service is started again, before the thread's first pass.
        synchronized (ReflectionHelpers.getField(prefs, "mLock")) {
            controller = startAtmservice2();
            prefs.edit().putString("course", "python").commit();
            // A second start command with startId 2 is delivered after the course became "python".
            // The result must land on "python" keys only, leaving "javaapproved" absent.
            controller.startCommand(0, 2);
        }
        try {
            Thread worker = controller.get().workerThread;
            waitFor(() -> worker.getState() == Thread.State.TIMED_WAITING);
            assertTrue(prefs.getBoolean("pythonapproved", false));
            assertFalse(prefs.getBoolean("pythoncrsub", true));
            assertFalse(prefs.contains("javaapproved"));
            assertEquals(certificate.class.getName(), opens(shown(999)));
        } finally {
            controller.get().onTaskRemoved(null);
        }
    }

    ServiceController<atmservice2> startAtmservice2() {
        // This takes the service intent the splash started; each test may take it only once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(atmservice2.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(atmservice2.class, started).create().startCommand(0, 1);
    }

    /** Runs job 843 as the JobScheduler does: binds its service, calls onStartJob, waits for its worker. */
    void runJob() throws InterruptedException {
        finish(startJob());
    }

    atmservice startJob() {
        // If the splash scheduled no job 843, getPendingJob returns null and the next line fails
        // with NullPointerException.
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(843);
        assertEquals(atmservice.class.getName(), job.getService().getClassName());
        // The service is created and bound directly rather than by the scheduler, so onStartJob
        // must be called by hand.
        atmservice service = Robolectric.buildService(atmservice.class).create().bind().get();
        // Only the job id comes from the scheduled job; every other argument is empty, false or
        // null.
        service.onStartJob(new JobParameters(null, null, job.getId(), new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null));
        return service;
    }

    /** Waits for the job's worker, which then reports the job finished with no retry, so it keeps its hourly period. */
    void finish(atmservice service) throws InterruptedException {
        Thread worker = service.worker;
        // When onStartJob left no worker, only the finished flag is awaited. The join is capped at
        // 20 seconds.
        if (worker != null) {
            worker.join(20000);
        }
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    void answer(String kind, String text) throws Exception {
        // For example, answer("replies", ...) writes replies/<id>.txt under Steps.STATE.
        // writeString overwrites, so a later answer in the same test replaces an earlier one.
        Path file = Steps.STATE.resolve(kind + "/" + id + ".txt");
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    Notification shown(int notificationId) {
        // The result is null when nothing was posted with this id.
        return shadowOf(notifications).getNotification(notificationId);
    }

    static String opens(Notification notification) {
        assertNotNull(notification);
        // The notification is checked for null first, so a missing notification fails on that
        // assertion rather than on a NullPointerException.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }
}
