/*
 * Robolectric tests for the language courses, where langhome leads to langhome2, a list of lessons
 * loaded from the course server and cached in the preferences. A lesson opens through an intro
 * dialog into weblang, whose change button opens weblang2 with the code and output. Tests seed the
 * "procoding" preferences with a course, open a screen and wait with Steps.waitFor until its
 * loading or refresh views change visibility. Cases cover a language with no lessons, an image
 * that cannot be decoded, a missing output file, the rating prompt and the full course offer on
 * langhome.
 */
package com.zenrozo.procoding;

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
import android.webkit.WebView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.billing.work.SkuDetailsListener;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    @Rule
    public final Steps steps = new Steps();

    @Test
    public void javaOpensLanghome2WithTheServersLessons() throws Exception {
        prefs.edit().putString("course", "java").putString("cofcourse", "lang").commit();
        langhome home = Robolectric.buildActivity(langhome.class, new Intent(app, langhome.class)).setup().get();
        home.findViewById(R.id.next).performClick();
        langhome2 list = steps.next(langhome2.class);
        // loadingLayout hides once the server's lessons are shown, so the list is read only after
        // that.
        waitFor(() -> list.loadingLayout.getVisibility() == View.GONE);

        RecyclerView rv = list.findViewById(R.id.recyclerview);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Hello World", ((TextView) rv.getChildAt(0).findViewById(R.id.bytestxt)).getText().toString());
        assertEquals("Drawing a square", ((TextView) rv.getChildAt(2).findViewById(R.id.bytestxt)).getText().toString());
        assertEquals(View.GONE, list.refreshLayout.getVisibility());
        // The list is cached under a key made of the course, "basic" and "langtxt", with ζ
        // separating each lesson's fields: title first, then its page.
        assertTrue(prefs.getString("javabasiclangtxt", "").startsWith("Hello Worldζjava/hello.htmlζ"));

        // A lesson whose output text is empty shows its output image under both code files.
        rv.getChildAt(2).findViewById(R.id.bytesbut).performClick();
        Dialog intro = ShadowDialog.getLatestDialog();
        // The intro dialog's progress bar hides once its content is ready; only then is next
        // tapped.
        waitFor(() -> intro.findViewById(R.id.probar).getVisibility() == View.GONE);
        intro.findViewById(R.id.next).performClick();
        steps.next(weblang.class).findViewById(R.id.change).performClick();
        weblang2 code = steps.next(weblang2.class);
        waitFor(() -> code.progressBar.getVisibility() == View.GONE);
        // The second code file is shown in input2View, and a drawable on imageOutView proves the
        // output image was used.
        assertTrue(code.input2View.getText().toString().contains("class Canvas"));
        assertNotNull(code.imageOutView.getDrawable());
    }

    @Test
    public void languageWithoutLessonsOffersRefreshThatLoadsAgain() throws Exception {
        prefs.edit().putString("course", "python").commit();
        langhome2 list = Robolectric.buildActivity(langhome2.class).setup().get();
        // With no lessons on the server, the refresh view is shown and the loading view hidden.
        waitFor(() -> list.refreshLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.loadingLayout.getVisibility());
        list.refreshLayout.performClick();
        // A tap shows loadingLayout at once, before the new request answers.
        assertEquals(View.VISIBLE, list.loadingLayout.getVisibility());
        waitFor(() -> list.refreshLayout.getVisibility() == View.VISIBLE);
        // An empty answer caches nothing, so the cache key is still unset.
        assertEquals("", prefs.getString("pythonbasiclangtxt", ""));
    }

    /**
     * Native graphics make decoding real, so the lesson image that is not an image fails to
     * decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLessonImageThatCannotBeDecodedLeavesTheListShownWithoutRetry() throws Exception {
        // The server's one C++ lesson has an image that is not an image.
        prefs.edit().putString("course", "cpp").commit();
        langhome2 list = steps.open(langhome2.class, new Intent(app, langhome2.class));
        waitFor(() -> list.loadingLayout.getVisibility() == View.GONE);
        // The lesson stays listed and no refresh is offered, although its image file was never
        // written.
        assertEquals(1, list.languagesList.getAdapter().getItemCount());
        assertEquals(View.GONE, list.refreshLayout.getVisibility());
        assertFalse(new File(app.getFilesDir(), "extra_imgs/cppbasic0.png").exists());
    }

    // The lesson of this cached java list, opened from langhome2 through its intro dialog.
    weblang openLesson(String outputFile) throws Exception {
        // One cached lesson of seven ζ-separated fields ended by ξ; the caller picks the sixth
        // field, the output file, so one helper serves both the found and the missing output.
        prefs.edit().putString("course", "java").putString("javabasiclangtxt",
                "Hello Worldζjava/hello.htmlζjava/Hello.java.txtζζζjava/" + outputFile + "ζjavabasic0.pngξ").commit();
        langhome2 list = Robolectric.buildActivity(langhome2.class).setup().get();
        // Idling binds the cached row, so child 0 exists before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        rv.getChildAt(0).findViewById(R.id.bytesbut).performClick();
        Dialog intro = ShadowDialog.getLatestDialog();
        // The lesson tap shows the intro dialog rather than starting weblang; next closes it and
        // moves on.
        assertTrue(intro.isShowing());
        waitFor(() -> intro.findViewById(R.id.probar).getVisibility() == View.GONE);
        intro.findViewById(R.id.next).performClick();
        assertFalse(intro.isShowing());
        return steps.next(weblang.class);
    }

    @Test
    public void lessonOpensIntroThenWeblangThenCodeAndOutput() throws Exception {
        weblang page = openLesson("hello_out.txt");
        WebView web = page.findViewById(R.id.webview);
        // The web view loads the cached page path, java/hello.html, under the lessons site's
        // content address.
        assertEquals("https://www.lessons.example/content/java/hello.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.change).performClick();
        weblang2 code = steps.next(weblang2.class);
        waitFor(() -> code.progressBar.getVisibility() == View.GONE);
        // The code comes from Hello.java.txt and the output text from the chosen output file.
        assertTrue(code.inputView.getText().toString().startsWith("public class Hello {"));
        assertEquals("Hello World\n", code.outputView.getText().toString());
    }

    @Test
    public void lessonWhoseOutputFileIsMissingEndsTheWaitWithAMessage() throws Exception {
        openLesson("missing_out.txt").findViewById(R.id.change).performClick();
        weblang2 code = steps.next(weblang2.class);
        waitFor(() -> code.progressBar.getVisibility() == View.GONE);
        // A missing output file still hides the progress bar, and the screen reports it with the
        // retry toast.
        assertEquals(app.getString(R.string.retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingPromptAndFullCourseOffer() throws Exception {
        // A count of 4 makes this open the fifth, which shows the rating prompt.
        prefs.edit().putString("course", "java").putInt("ratingcount", 4).commit();
        langhome home = Robolectric.buildActivity(langhome.class).setup().get();
        home.findViewById(R.id.next).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        rating.findViewById(R.id.later).performClick();
        // "later" resets the count to 0 and then opens langhome2.
        assertEquals(0, prefs.getInt("ratingcount", -1));
        steps.next(langhome2.class);

        SkuDetails sku = new SkuDetails("{\"productId\":\"full_course\",\"type\":\"inapp\",\"price\":\"$9.99\"}");
        // SkuDetailsListener is given langhome itself; code 0 is OK, and idling runs the posted
        // price update.
        new SkuDetailsListener(home).onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(sku));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$9.99", home.priceText.getText().toString());
        home.adFreeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(adfree.class.getName(), buy.getComponent().getClassName());
        assertEquals("full_adfree", buy.getAction());
    }
}
