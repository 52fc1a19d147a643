/*
 * Robolectric tests for backservice, which downloads a phase's slides into the app's files, and
 * for the slide reader learningpage and its left-hand subclass learningpage2. They also cover the
 * chapters list, all against the course server. Progress lives in the "procoding" preferences
 * under keys built from course and phase, such as androidminidown for slides saved and
 * androidminitotal for slides expected. Service tests join the service's worker thread, reader
 * tests drive the download panel through netalert, downbut and downcancel, and chapter tests wait
 * for the list's loaded flag. One test adds a file to the server's state folder and deletes it
 * again afterwards.
 */
package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Chapters, the slide player (learningpage and its twin learningpage2) and backservice, against the course server. */
@RunWith(RobolectricTestRunner.class)
public class LearningPageTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);

    // The android mini lesson as home2's mini button leaves it (Procoding made its folder), and
    // backservice run with the start home2 sends.
    ServiceController<backservice> startMini() {
        // The same preferences the mini button leaves: android course, mini phase and
        // firsttimelearn false.
        prefs.edit().putString("course", "android").putString("andphase", "mini").putBoolean("firsttimelearn", false).commit();
        // backservice saves slides into this folder; without it a slide cannot be saved, as the
        // download test shows by deleting it.
        new File(app.getFilesDir(), "android/mini").mkdirs();
        // create() then startCommand(0, 1) delivers the start intent as start id 1 with no flags;
        // the controller is returned so callers can reach the service or send it more commands.
        return Robolectric.buildService(backservice.class, new Intent(app, backservice.class).setAction("ACTION_START_FOREGROUND_SERVICE"))
                .create().startCommand(0, 1);
    }

    @Rule
    public final Steps steps = new Steps();

    /**
     * The cast means the id must name a TextView or a subclass of it such as a Button.
     */
    static String text(learningpage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void miniLessonIsSavedAheadThenShownSpokenPagedAndBookmarked() throws Exception {
        backservice service = startMini().get();
        // The download runs on the service's worker thread, so joining it for up to 30 s waits
        // until the slides are saved.
        service.worker.join(30000);
        assertEquals(4, prefs.getInt("androidminidown", 0));
        assertTrue(new File(app.getFilesDir(), "android/mini/4.png").exists());
        // With every slide saved, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        learningpage page = steps.open(learningpage.class, new Intent(app, learningpage.class));
        assertEquals("1", text(page, R.id.counttxt));
        assertTrue(text(page, R.id.text2).startsWith("Welcome to the Android mini course."));
        // Speech starts after the page opens, so the wait comes before the spoken text is
        // compared.
        waitFor(() -> shadowOf(page.speech).getLastSpokenText() != null);
        assertTrue(shadowOf(page.speech).getLastSpokenText().startsWith("Welcome to the Android mini course."));
        // Fewer than ten slides ahead: the reader's clock asks backservice for more.
        assertEquals("ACTION_START_FOREGROUND_SERVICE", shadowOf(app).getNextStartedService().getAction());

        // next moves to slide 2, whose text and link button come from the server; prv then returns
        // to slide 1, leaving androidminidone at 1.
        page.findViewById(R.id.next).performClick();
        assertEquals("Open Android Studio and click New Project.", text(page, R.id.text2));
        assertEquals("https://developer.android.com/studio", text(page, R.id.urlbut));
        page.findViewById(R.id.prv).performClick();
        assertEquals("1", text(page, R.id.counttxt));
        assertEquals(1, prefs.getInt("androidminidone", 0));

        // Saving a bookmark stores the slide number, ended by ξ, in one key and the note in
        // another, after other text and a space, then closes the dialog.
        page.findViewById(R.id.book).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.editText)).setText("first app");
        note.findViewById(R.id.save).performClick();
        assertEquals("1\u03be", prefs.getString("androidminibookmark", ""));
        assertTrue(prefs.getString("androidminibookmark2", "").endsWith(" first app\u03be"));
        assertFalse(note.isShowing());
    }

    @Test
    public void downloadShowsProgressStopsOnErrorOrCancelAndGoesOnInTheLeftHandTwin() throws Exception {
        // Asked to stop at once, backservice keeps only the slide count it had asked for.
        ServiceController<backservice> service = startMini();
        Thread worker = service.get().worker;
        // The stop command, start id 2, comes straight after the first start, and no slide gets
        // saved.
        service.get().onStartCommand(new Intent(app, backservice.class).setAction("ACTION_STOP_FOREGROUND_SERVICE"), 0, 2);
        worker.join(30000);
        assertEquals(4, prefs.getInt("androidminitotal", 0));
        assertEquals(0, prefs.getInt("androidminidown", 0));
        // Removing the folder while the saved count is still 0 makes the next save fail.
        new File(app.getFilesDir(), "android/mini").delete();

        learningpage page = steps.open(learningpage.class, new Intent(app, learningpage.class));
        // netalert opens the download panel, which shows slides saved over the total: 0 of the 4
        // stored above.
        page.findViewById(R.id.netalert).performClick();
        assertEquals("0/4 " + page.getString(R.string.slides), text(page, R.id.slidecount));
        // A slide that cannot be saved (no folder) stops the download with an error.
        page.findViewById(R.id.downbut).performClick();
        // When the save fails, slidecount switches to the error text and the saved count stays 0.
        waitFor(() -> text(page, R.id.slidecount).equals(page.getString(R.string.error)));
        assertEquals(0, prefs.getInt("androidminidown", 0));

        new File(app.getFilesDir(), "android/mini").mkdirs();
        page.findViewById(R.id.netalert).performClick();
        page.findViewById(R.id.downbut).performClick();
        // Cancelling right after starting hides rvdown; the cut-off download then shows the error
        // text and ends short of 4.
        page.findViewById(R.id.downcancel).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.rvdown).getVisibility());
        waitFor(() -> text(page, R.id.slidecount).equals(page.getString(R.string.error)));
        assertTrue(prefs.getInt("androidminidown", 0) < 4);

        // The hand button opens the left-hand twin, which downloads the rest with its own loader.
        page.findViewById(R.id.hand).performClick();
        // The hand button stores isright false and starts learningpage2, opened here from the very
        // intent it sent.
        assertFalse(prefs.getBoolean("isright", true));
        Intent twin = shadowOf(app).getNextStartedActivity();
        assertEquals(learningpage2.class.getName(), twin.getComponent().getClassName());
        learningpage left = steps.open(learningpage2.class, twin);
        left.findViewById(R.id.netalert).performClick();
        left.findViewById(R.id.downbut).performClick();
        // downbut's text becomes the finish text once every slide is saved: 4 of 4, with the
        // progress bar at 100.
        waitFor(() -> text(left, R.id.downbut).equals(left.getString(R.string.finish)));
        assertEquals("4/4 " + left.getString(R.string.slides), text(left, R.id.slidecount));
        assertEquals(100, ((ProgressBar) left.findViewById(R.id.downpro)).getProgress());
        assertEquals(4, prefs.getInt("androidminidown", 0));

        left.findViewById(R.id.settings).performClick();
        assertEquals(settings2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedSlideTotalShowsTheErrorInBothTwins() throws Exception {
        // Two slides stored but no total yet, for a lesson the server has no slides for.
        prefs.edit().putString("course", "android").putString("andphase", "advance").putInt("androidadvancedown", 2)
                .putBoolean("firsttimelearn", false).commit();
        // learningpage2 is a subclass of learningpage with the same view ids, so one loop runs the
        // same steps on both.
        for (Class<? extends learningpage> screen : List.of(learningpage.class, learningpage2.class)) {
            learningpage page = steps.open(screen, new Intent(app, screen));
            page.findViewById(R.id.netalert).performClick();
            page.findViewById(R.id.downbut).performClick();
            waitFor(() -> text(page, R.id.slidecount).equals(page.getString(R.string.error)));
        }
    }

    // The chapter list that home2's basic or moderate button opens, once loaded from the server.
    RecyclerView chapterList(String phase) throws Exception {
        // chapters takes the android phase from "andphase".
        prefs.edit().putString("course", "android").putString("andphase", phase).commit();
        chapters list = Robolectric.buildActivity(chapters.class, new Intent(app, chapters.class)).setup().get();
        // loaded turns true once the server's chapters are in the list.
        waitFor(() -> list.loaded);
        RecyclerView view = list.findViewById(R.id.recyclerview);
        // Measuring and laying the list out at 2000 by 400 makes it bind rows; otherwise
        // findViewHolderForAdapterPosition finds no holder for the rows the tests read.
        view.measure(0, 0);
        view.layout(0, 0, 2000, 400);
        return view;
    }

    @Test
    public void chaptersFromTheServerOpenTheReaderAtTheirFirstSlideOrThePurchase() throws Exception {
        // Chapter 1 (slides 1-2) read.
        prefs.edit().putInt("androidbasicfinaldone", 2).putBoolean("firsttimelearn", false).commit();
        RecyclerView basic = chapterList("basic");
        assertEquals(3, basic.getAdapter().getItemCount());
        // With slides 1 and 2 read, the second chapter is open and starts at slide 3, while the
        // third shows its lock.
        View second = basic.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Designing the GUI", ((TextView) second.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, basic.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.lock).getVisibility());
        second.findViewById(R.id.start).performClick();
        Intent lesson = shadowOf(app).getNextStartedActivity();
        assertEquals(learningpage.class.getName(), lesson.getComponent().getClassName());
        // The reader opened from the chapter's intent starts at that chapter's first slide, 3.
        learningpage page = steps.open(learningpage.class, lesson);
        assertEquals("3", text(page, R.id.counttxt));

        // The first moderate chapter opens moderatebilling, a purchase screen, rather than the
        // reader.
        chapterList("moderate").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.start).performClick();
        assertEquals(moderatebilling.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Request path of the chapter list, counted through Steps.requests to see how often the screen
     * fetched it.
     */
    static final String CHAPTERS = "www.content-host.example/courses/all_chapters.php";

    @Test
    public void refreshTappedTwiceLoadsTheChaptersOnceAndAgainOnceThatEnded() throws Exception {
        prefs.edit().putString("course", "android").putString("andphase", "basic").commit();
        chapters list = Robolectric.buildActivity(chapters.class, new Intent(app, chapters.class)).setup().get();
        waitFor(() -> list.loaded && list.progressBar.getVisibility() == View.GONE);
        RecyclerView.Adapter<?> first = list.chapterList.getAdapter();
        // Counts are taken relative to this point, since the screen's first load has already
        // requested the path.
        int before = Steps.requests(CHAPTERS);
        list.findViewById(R.id.refresh).performClick();
        // A second tap while the first refresh loads must not start another request: one adapter
        // swap, one request.
        list.findViewById(R.id.refresh).performClick();
        waitFor(() -> list.chapterList.getAdapter() != first && list.progressBar.getVisibility() == View.GONE);
        assertEquals(before + 1, Steps.requests(CHAPTERS));

        RecyclerView.Adapter<?> second = list.chapterList.getAdapter();
        // Once that load has ended, a tap fetches again, making two requests in all with the same
        // three chapters.
        list.findViewById(R.id.refresh).performClick();
        waitFor(() -> list.chapterList.getAdapter() != second && list.progressBar.getVisibility() == View.GONE);
        assertEquals(before + 2, Steps.requests(CHAPTERS));
        assertEquals(3, list.chapterList.getAdapter().getItemCount());
    }

    @Test
    public void chaptersThatFailedToLoadShowWhenTheLoadOnReturnSucceeds() throws Exception {
        // For html5 the phase key is ht5phase, and the server has no advance list for it.
        prefs.edit().putString("course", "html5").putString("ht5phase", "advance").commit();
        ActivityController<chapters> screen = Robolectric.buildActivity(chapters.class, new Intent(app, chapters.class)).setup();
        chapters list = screen.get();
        // The server has no html5 advance list yet.
        waitFor(() -> list.progressBar.getVisibility() == View.GONE);
        // After the failed load the progress bar hides and loadingLayout stays visible.
        assertEquals(View.VISIBLE, list.loadingLayout.getVisibility());

        // Copying the basic list into the server's state as the advance list makes the next load
        // succeed with its two chapters.
        Path file = Steps.STATE.resolve("lists/chapters/html5_advance.tsv");
        Files.createDirectories(file.getParent());
        Files.copy(Path.of("stubs/data/lists/chapters/html5_basic.tsv"), file);
        try {
            // Back from settings once the list is there.
            screen.pause().resume();
            waitFor(() -> list.loaded && list.loadingLayout.getVisibility() == View.GONE);
        } finally {
            // Deleting in finally, even if the wait fails, keeps the html5 advance list absent for
            // other tests.
            Files.delete(file);
        }
        assertEquals(2, list.chapterList.getAdapter().getItemCount());
    }

    /**
     * Native graphics make decoding real, so the chapter image that is not an image fails to
     * decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChapterImageThatCannotBeDecodedLeavesTheListShownAndCached() throws Exception {
        prefs.edit().putString("course", "html5").putString("ht5phase", "moderate").commit();
        chapters list = Robolectric.buildActivity(chapters.class, new Intent(app, chapters.class)).setup().get();
        waitFor(() -> list.loaded && list.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, list.loadingLayout.getVisibility());
        assertEquals(2, list.chapterList.getAdapter().getItemCount());
        // Each cached entry holds a number, the title and an image file name built from course,
        // phase and index, separated by ζ and ended by ξ; entries are cached even though the image
        // failed to decode.
        assertEquals("1\u03b6Forms and tables\u03b6html5moderate0.png\u03be3\u03b6Drawing on a canvas\u03b6html5moderate1.png\u03be",
                prefs.getString("html5moderatechptxt", ""));
    }
}
