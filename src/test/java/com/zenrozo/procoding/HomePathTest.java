/*
 * Robolectric tests that drive the app's first screens through their click handlers and check what
 * they leave behind: stored preferences, started intents and services, files, and the rows the
 * course server records. Each test either builds its activity directly or reaches it from the
 * screen before through the Steps rule. Every screen reads and writes the shared "procoding"
 * preferences, so tests seed them first. Slow work such as downloads and purchase reports is
 * awaited with Steps.waitFor on a condition. UI updates posted to the main looper are run by
 * idling its shadow, and server rows are matched on run-unique tokens.
 */
package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.passIntro;
import static com.zenrozo.procoding.Steps.serverState;
import static com.zenrozo.procoding.Steps.started;
import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import app.billing.work.HomeSkuDetailsHandler;

/** The learning path from the splash through the home screen, course home, gallery and help. */
@RunWith(RobolectricTestRunner.class)
public class HomePathTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file every screen here shares; tests seed it before opening a screen and
     * assert on it afterwards.
     */
    final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    @Rule
    public final Steps steps = new Steps();

    @Test
    public void splashMakesFoldersIdAndJobThenOpensHome() {
        // Procoding is built with the launcher intent the package declares, and setup() runs
        // create, start and resume, so its start-up work is done before the checks.
        Robolectric.buildActivity(Procoding.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertTrue(new File(app.getFilesDir(), "android/advance").isDirectory());
        assertTrue(new File(app.getFilesDir(), "cmd/main").isDirectory());
        assertFalse(prefs.getString("uniqueid", "").isEmpty());
        // The periodic job with id 843 must be scheduled every 3600000 ms, that is once an hour.
        assertEquals(3600000L, app.getSystemService(JobScheduler.class).getPendingJob(843).getIntervalMillis());
        // The main looper is paused under Robolectric, so advancing it two seconds lets any work
        // the splash posted with a delay of up to two seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(procodinghome.class);
    }

    @Test
    public void pickingAndroidOpensItsCourseHomeWhoseMiniAndBasicButtonsStartTheLessons() {
        procodinghome home = Robolectric.buildActivity(procodinghome.class).setup().get();
        // The Android button stores the course and its kind ("course" under cofcourse) before
        // opening home2.
        home.findViewById(R.id.andbut).performClick();
        assertEquals("android", prefs.getString("course", ""));
        assertEquals("course", prefs.getString("cofcourse", ""));
        home2 course = steps.next(home2.class);
        assertEquals(app.getString(R.string.android), course.iconText.getText().toString());

        // The mini button starts backservice and, after the intro, the reader at slide 1.
        prefs.edit().putBoolean("firsttimelearn", false).commit();
        // Clearing the list first means the two getNextStartedService calls below see only what
        // the mini button started, in order: firstservice, then backservice with the foreground
        // start action.
        shadowOf(app).clearStartedServices();
        course.miniButton.performClick();
        assertEquals(firstservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(backservice.class.getName() + " ACTION_START_FOREGROUND_SERVICE", fetch.getComponent().getClassName() + " " + fetch.getAction());
        passIntro();
        learningpage page = steps.next(learningpage.class);
        // Phase and counter are joined so one assertion covers both: phase "mini" at slide counter
        // "1".
        assertEquals("mini 1", page.phase + " " + page.counterText.getText());
        // The basic button, after its intro, opens the chapters of phase basic.
        course.basicButton.performClick();
        passIntro();
        started(chapters.class);
        // The phase goes under "andphase", the key the chapters screen reads for the android
        // course.
        assertEquals("basic", prefs.getString("andphase", ""));
    }

    @Test
    public void extraAndLanguageCoursesOpenTheirHomesAfterTheRatingPrompt() {
        // Starting the count at 4 makes this pick the fifth, which shows the rating prompt instead
        // of opening the course.
        prefs.edit().putInt("ratingcount", 4).commit();
        procodinghome home = Robolectric.buildActivity(procodinghome.class).setup().get();
        home.findViewById(R.id.prtbut).performClick();
        // The fifth pick asks for a rating first; "later" goes on to the course.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.later).performClick();
        started(extrahome.class);
        assertEquals("print", prefs.getString("course", ""));
        assertEquals("extra", prefs.getString("cofcourse", ""));

        // Each pick counts from the stored value, which "later" on extrahome puts back to 0.
        prefs.edit().putInt("ratingcount", 0).commit();
        home.findViewById(R.id.pythonbut).performClick();
        started(langhome.class);
        assertEquals(1, prefs.getInt("ratingcount", 0));
        assertEquals("python", prefs.getString("course", ""));
        assertEquals("lang", prefs.getString("cofcourse", ""));
    }

    @Test
    public void fullCourseOfferShowsItsPriceAndRecordsThePurchase() throws Exception {
        procodinghome home = Robolectric.buildActivity(procodinghome.class).setup().get();
        // Response code 0 is the billing library's OK code, so the handler takes the SKU list as a
        // successful answer.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        new HomeSkuDetailsHandler(home).onSkuDetailsResponse(ok, Collections.singletonList(
                new SkuDetails("{\"productId\":\"full_course\",\"type\":\"inapp\",\"price\":\"$9.99\"}")));
        // Idling runs what the handler posted to the main looper, so the price is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$9.99", home.priceText.getText().toString());
        home.fullOfferButton.performClick();
        // nanoTime makes the token unique per run, so the server row matched below can only come
        // from this purchase.
        String token = "tok-home" + System.nanoTime();

        home.purchaseListener.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.home\",\"productId\":\"full_course\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "")));
        // (?s) lets .* cross line breaks in the whole file; the row must hold the token, one field
        // of any value, the SKU and the plan key "full_adfree", separated by tabs.
        waitFor(() -> serverState("purchases.tsv").matches("(?s).*" + token + "\t[^\t]*\tfull_course\tfull_adfree.*"));
        assertTrue(prefs.getBoolean("full_adfree", false));
        // Once recorded, the purchase hides the offer and replaces the price with the purchased
        // text.
        assertEquals(View.GONE, home.fullOfferButton.getVisibility());
        assertEquals(app.getString(R.string.purchased), home.priceText.getText().toString());
    }

    @Test
    public void bytesListComesFromTheServerOpensAnArticleAndRefreshes() throws Exception {
        prefs.edit().putString("course", "android").commit();
        home2 home = steps.open(home2.class, new Intent(app, home2.class));
        home.findViewById(R.id.bytesbut).performClick();
        RecyclerView list = home.recyclerView;
        // Both parts are needed: three items from the server in the adapter, and laid-out rows so
        // child 0 can be read.
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 3);
        assertEquals("What is an Activity", ((TextView) list.getChildAt(0).findViewById(R.id.bytestxt)).getText().toString());
        list.getChildAt(0).findViewById(R.id.bytesbut).performClick();
        learningweb page = steps.next(learningweb.class);
        // The row's button opens learningweb, whose web view loads the article address that came
        // with that row.
        assertEquals("https://www.tutorials.example/library/android/activity.html", shadowOf(page.webView).getLastLoadedUrl());

        // The refresh button downloads the list again.
        list.setAdapter(null);
        home.findViewById(R.id.refresh).performClick();
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, home.loadLayout.getVisibility());
    }

    /**
     * Native graphics make bitmap decoding real, so bytes that are not an image fail to decode
     * instead of giving a placeholder bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aByteImageThatCannotBeDecodedIsNotSavedAndTheCareerImageIs() throws Exception {
        // The server's website byte image is not an image.
        prefs.edit().putString("course", "website").commit();
        steps.open(home2.class, new Intent(app, home2.class));
        // The check on webbyte.png runs only after webcareer.png exists; the byte image that
        // cannot be decoded must leave no file.
        waitFor(() -> new File(app.getFilesDir(), "extra_imgs/webcareer.png").exists());
        assertFalse(new File(app.getFilesDir(), "extra_imgs/webbyte.png").exists());
    }

    @Test
    public void galleryOpensAReadSlideAndBookmarksListTheBookmarkedOne() throws Exception {
        // Slides 1 and 2 of the android mini phase count as read, and slide 2 is bookmarked with
        // the note "my note"; ξ ends each entry of both bookmark strings.
        prefs.edit().putString("course", "android").putString("andphase", "mini").putInt("androidminifinaldone", 2)
                .putString("androidminibookmark", "2\u03be").putString("androidminibookmark2", "my note\u03be").commit();
        // The gallery shows saved slides, so slides 1 and 2 are written as small valid PNG files
        // in the phase folder.
        for (int n = 1; n <= 2; n++) {
            File slide = new File(app.getFilesDir(), "android/mini/" + n + ".png");
            slide.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(slide)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        gallery shown = Robolectric.buildActivity(gallery.class).setup().get();
        waitFor(() -> shown.mainRv.getChildCount() == 2);
        // Tapping the second of the two rows opens the reader and stores 2 under androidminidone.
        shown.mainRv.getChildAt(1).findViewById(R.id.imageView).performClick();
        started(learningpage.class);
        assertEquals(2, prefs.getInt("androidminidone", 0));

        // Resetting to 0 makes the last assertion prove that the bookmark row's tap, not the
        // gallery's, set slide 2.
        prefs.edit().putInt("androidminidone", 0).commit();
        Robolectric.buildActivity(gallery.class).setup().get().findViewById(R.id.bookmark).performClick();
        bookmark marks = steps.next(bookmark.class);
        waitFor(() -> marks.mainRv.getChildCount() == 1);
        View row = marks.mainRv.getChildAt(0);
        // The row shows the slide number from androidminibookmark and the note from
        // androidminibookmark2.
        assertEquals("2", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("my note", ((TextView) row.findViewById(R.id.txt)).getText().toString());
        row.findViewById(R.id.imageView).performClick();
        started(learningpage.class);
        assertEquals(2, prefs.getInt("androidminidone", 0));
    }

    @Test
    public void helpShowsTheReplyAndSendsAQuestion() throws Exception {
        // A run-unique id, so the questions.tsv line checked last belongs to this run.
        String id = "help-" + System.nanoTime();
        // newrcvmsg holds a reply already received, which the help screen shows when it opens.
        prefs.edit().putString("uniqueid", id).putString("course", "android")
                .putString("newrcvmsg", "Tap Next to go on.").commit();
        help screen = Robolectric.buildActivity(help.class, new Intent(app, help.class)).setup().get();
        assertEquals("Tap Next to go on.", ((TextView) screen.findViewById(R.id.txt)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText)).setText("How do I bookmark a slide?");
        screen.findViewById(R.id.submit).performClick();
        // Sending ends off the main thread; the wait needs both the isSent flag and the toast.
        waitFor(() -> prefs.getBoolean("isSent", false) && ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.qsent), ShadowToast.getTextOfLatestToast());
        // The server keeps the question as one tab-separated row of user id, course and text.
        assertTrue(serverState("questions.tsv").contains(id + "\tandroid\tHow do I bookmark a slide?"));
    }
}
