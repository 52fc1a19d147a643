/*
 * Exercises the extra-course screens: extrahome and extrahome2, the chapterextra list and the
 * learningpage it opens. Their data is fetched from the server and cached under the files
 * directory and in preferences. courseHome seeds the course keys and clicks next on extrahome, so
 * a test starts on extrahome2; Steps.next takes whichever activity the current screen started.
 * Loading runs in the background, so tests poll with waitFor on loaded flags and progress-bar
 * visibility before asserting. Some tests place server-side files or switch to native graphics so
 * that images which fail to decode are really rejected.
 */
package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.passIntro;
import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import app.billing.work.SkuDetailsResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class ExtraCoursesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    @Rule
    public final Steps steps = new Steps();

    // The print course as procodinghome hands it over: extrahome, then Start.
    private extrahome2 printHome() {
        return courseHome("print");
    }

    private extrahome2 courseHome(String course) {
        // Seeds course, cofcourse and firsttimelearn, presses next on extrahome and takes the
        // extrahome2 that click started.
        prefs.edit().putString("course", course).putString("cofcourse", "extra").putBoolean("firsttimelearn", false).commit();
        extrahome front = steps.open(extrahome.class, new Intent(app, extrahome.class));
        front.findViewById(R.id.next).performClick();
        return steps.next(extrahome2.class);
    }

    private boolean saved(String path) {
        // Downloaded images and slides are cached under the app's files directory, so a file
        // existing there shows a save finished.
        return new File(app.getFilesDir(), path).exists();
    }

    @Test
    public void printOpensExtrahome2WithItsImages() throws Exception {
        extrahome2 home = printHome();
        assertEquals(app.getString(R.string.print), home.iconLabel.getText().toString());
        // probarbyte hides once the bytes image is shown, but saving the images runs separately,
        // so the test waits for those files too.
        waitFor(() -> home.findViewById(R.id.probarbyte).getVisibility() == View.GONE);
        assertNotNull(((ImageView) home.findViewById(R.id.bytesimage)).getDrawable());
        waitFor(() -> saved("extra_imgs/prtcareer.png") && saved("extra_imgs/prtintrom.png"));
    }

    @Test
    public void miniOpensLearningpageOnThePrintMiniSlides() throws Exception {
        new File(app.getFilesDir(), "print/mini").mkdirs(); // made by Procoding
        extrahome2 home = printHome();
        // mini records a foreground-service start and then leads to learningpage. The service is
        // only recorded, so the test must run it itself.
        home.miniButton.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START_FOREGROUND_SERVICE", start.getAction());
        passIntro();
        learningpage page = steps.next(learningpage.class);
        assertEquals("print", page.course);
        assertEquals("mini", page.phase);
        // The service extrahome2 started fetches the lesson's slides ahead of the reader.
        Robolectric.buildService(backservice.class, start).create().startCommand(0, 1);
        // printminidown counts the saved slides of the mini lesson; 3 is confirmed by the presence
        // of 1.png and 3.txt.
        waitFor(() -> prefs.getInt("printminidown", 0) == 3);
        assertTrue(saved("print/mini/1.png") && saved("print/mini/3.txt"));
    }

    @Test
    public void mainListsTheServersChaptersRefreshesAndOpensOneAtItsSlide() throws Exception {
        // The stored printmainfinaldone progress is seeded before the home screen opens.
        prefs.edit().putInt("printmainfinaldone", 2).commit();
        extrahome2 home = printHome();
        home.mainButton.performClick();
        passIntro();
        chapterextra chapters = steps.next(chapterextra.class);
        waitFor(() -> chapters.loaded && chapters.progressBar.getVisibility() == View.GONE);
        RecyclerView list = chapters.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The chapter list is cached in printmainchptxt as ζ-separated fields, starting with a
        // number and then the title.
        assertTrue(prefs.getString("printmainchptxt", "").startsWith("1ζPrinter setupζ"));

        // A refresh must bind a new adapter, so checking identity against the old one shows the
        // list was really reloaded.
        RecyclerView.Adapter before = list.getAdapter();
        chapters.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, chapters.progressBar.getVisibility());
        waitFor(() -> list.getAdapter() != before && chapters.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, chapters.loadingLayout.getVisibility());
        assertEquals("Slicing and printing", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());

        list.getChildAt(1).findViewById(R.id.start).performClick();
        learningpage page = steps.next(learningpage.class);
        assertEquals("main", page.phase);
        // The second chapter opens with its counter at 3, the slide it starts from.
        assertEquals("3", page.counterText.getText().toString());
    }

    @Test
    public void mainChaptersThatFailedToLoadShowWhenReturningLoadsThemOnce() throws Exception {
        prefs.edit().putString("course", "interior").putString("intphase", "main").commit();
        // Opened directly on the interior course's main phase, whose list the server lacks, so the
        // loading layout stays up as a retry prompt.
        ActivityController<chapterextra> screen = Robolectric.buildActivity(chapterextra.class, new Intent(app, chapterextra.class)).setup();
        chapterextra chapters = screen.get();
        // The server has no interior list yet.
        waitFor(() -> chapters.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, chapters.loadingLayout.getVisibility());

        // Steps.requests counts calls to the chapter-list endpoint, and the baseline lets the test
        // expect exactly one more.
        String lists = "courses.example/app/extras/all_chapters.php";
        int before = Steps.requests(lists);
        Path file = Steps.STATE.resolve("lists/extrachapters/interior.tsv");
        Files.createDirectories(file.getParent());
        // The print list is copied in as the interior list so the next fetch succeeds; finally
        // deletes it so other tests still find no interior list.
        Files.copy(Path.of("stubs/data/lists/extrachapters/print.tsv"), file);
        try {
            // Back from settings once the list is there, and again while it downloads.
            screen.pause().resume();
            screen.pause().resume();
            waitFor(() -> chapters.loaded && chapters.loadingLayout.getVisibility() == View.GONE);
            assertEquals(before + 1, Steps.requests(lists));
        } finally {
            Files.delete(file);
        }
        assertEquals(2, chapters.chapterList.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChapterImageThatCannotBeDecodedLeavesTheMainListShownAndCached() throws Exception {
        // Native graphics mode makes BitmapFactory really decode, so the bad chapter image fails.
        // Both chapters still show, and the cache keeps both records, each ended by ξ.
        prefs.edit().putString("course", "cmd").putString("cmdphase", "main").commit();
        chapterextra chapters = steps.open(chapterextra.class, new Intent(app, chapterextra.class));
        waitFor(() -> chapters.loaded && chapters.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, chapters.loadingLayout.getVisibility());
        assertEquals(2, chapters.chapterList.getAdapter().getItemCount());
        assertEquals("1\u03b6Opening the terminal\u03b6cmdmain0.png\u03be3\u03b6Files and folders\u03b6cmdmain1.png\u03be",
                prefs.getString("cmdmainchptxt", ""));
    }

    @Test
    public void bytesListShowsTheServersArticlesAndOpensOne() throws Exception {
        extrahome2 home = printHome();
        home.findViewById(R.id.bytesbut).performClick();
        // bytesbut loads the article list in the background; bytesListLoaded and the hidden
        // progress bar together mark it done.
        waitFor(() -> home.bytesListLoaded && home.loadProgress.getVisibility() == View.GONE);
        assertEquals(View.GONE, home.loadLayout.getVisibility());
        assertEquals(2, home.recyclerView.getAdapter().getItemCount());
        View row = home.recyclerView.getChildAt(0);
        assertEquals("Choosing a filament", ((TextView) row.findViewById(R.id.bytestxt)).getText().toString());
        // The row's button starts learningweb with the article's address passed as the intent
        // action.
        row.findViewById(R.id.bytesbut).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(learningweb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.tutorials.example/library/extras/print/filament.html", web.getAction());
    }

    @Test
    public void careerPanelShowsItsSlides() throws Exception {
        extrahome2 home = printHome();
        // The career panel shows the first caption at once, and the slide image arrives later. The
        // caption then moves on to the next slide by itself.
        home.findViewById(R.id.careerbut).performClick();
        assertEquals(View.VISIBLE, home.careerLayout.getVisibility());
        assertEquals(app.getString(R.string.curainstall), home.slideCaption.getText().toString());
        waitFor(() -> home.secondaryProgress.getVisibility() == View.GONE);
        assertNotNull(home.slideImage.getDrawable());
        waitFor(() -> home.slideCaption.getText().toString().equals(app.getString(R.string.modeldgn)));
        assertTrue(saved("extra_imgs/prtbasicc.png"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesThatCannotBeDecodedAreNotSavedAndTheOnesAfterThemAre() throws Exception {
        // The server's byte image and first career slide of animation2 are not images.
        extrahome2 home = courseHome("animation2");
        // For animation2 the server's byte image and first career slide cannot be decoded. They
        // are skipped, while the images fetched after them are still saved.
        home.findViewById(R.id.careerbut).performClick();
        waitFor(() -> saved("extra_imgs/ani2career.png") && saved("extra_imgs/an2basicc.png"));
        assertTrue(saved("extra_imgs/ani2introm.png") && saved("extra_imgs/an2basicb.png"));
        assertFalse(saved("extra_imgs/ani2byte.png") || saved("extra_imgs/an2basica.png"));
    }

    @Test
    public void ratingPromptAndOfferOnTheFrontScreen() throws Exception {
        // With ratingcount at 4, next shows the rating dialog instead of starting a screen. nothx
        // stores ratingdone as 2 and then lets extrahome2 open.
        prefs.edit().putString("course", "print").putInt("ratingcount", 4).commit();
        extrahome front = steps.open(extrahome.class, new Intent(app, extrahome.class));
        front.findViewById(R.id.next).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        rating.findViewById(R.id.nothx).performClick();
        assertEquals(2, prefs.getInt("ratingdone", 0));
        steps.next(extrahome2.class);

        SkuDetails sku = new SkuDetails("{\"productId\":\"full_course\",\"type\":\"inapp\",\"price\":\"$9.99\"}");
        // The SkuDetails are fed straight to the handler as a billing response with code 0; idling
        // the looper runs the price update it posted.
        new SkuDetailsResponseHandler(front).onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(sku));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$9.99", front.priceText.getText().toString());
        front.buyAdFreeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(adfree.class.getName(), buy.getComponent().getClassName());
        assertEquals("full_adfree", buy.getAction());
    }
}
