/*
 * Drives the certificate screen end to end under Robolectric, sharing the app's "procoding"
 * preferences and a Steps rule that opens screens and polls what the course server has recorded.
 * Each test seeds preferences first, because the screens read course, device id and approval flags
 * while they are set up. It then clicks through submit, download, save or share and checks
 * preferences, files, toasts and started intents. The approval path needs a fixed order: submit
 * sets androidcrsub, the atmservice2 poll turns it into androidapproved, and only a screen opened
 * after that draws the image on genThread. That thread must be joined and the main looper idled
 * before its views are read. ShadowPdfDocument replaces the PDF writer so the save test can
 * compare known bytes.
 */
package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.serverState;
import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the app uses; tests write to it with commit before building an
     * activity so the values are in place when it reads them.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    @Rule
    public final Steps steps = new Steps();

    @Test
    public void finishedCourseHomeOpensCertificate() {
        // A finished advanced phase (androidadvancewelldone) is what lets home2's crbut lead to
        // the certificate.
        prefs.edit().putString("course", "android").putBoolean("androidadvancewelldone", true).commit();
        steps.open(home2.class, new Intent(app, home2.class)).findViewById(R.id.crbut).performClick();

        // Robolectric only records the started intent, so it is popped here and replayed through
        // buildActivity to get a real certificate screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(certificate.class.getName(), next.getComponent().getClassName());
        certificate screen = Robolectric.buildActivity(certificate.class, next).setup().get();
        assertEquals("Course: android", ((TextView) screen.findViewById(R.id.course)).getText().toString());
        // With nothing submitted yet, the screen offers the name field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editText).getVisibility());
    }

    @Test
    public void requestReachesServerIsApprovedByThePollAndDrawnWithItsQrCode() throws Exception {
        // The nanoTime suffix makes the id unique, so a row or photo folder left by another run
        // cannot satisfy the server-side checks below.
        String id = "device-" + System.nanoTime();
        prefs.edit().putString("course", "android").putString("uniqueid", id).commit();
        // Camera permission is granted first; the photo buttons then issue the capture intent that
        // takePhoto answers.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        certificate screen = open();
        ((EditText) screen.findViewById(R.id.editText)).setText("Ada Lovelace");
        // Two differently coloured photos let the two uploaded files be told apart once they reach
        // the server.
        takePhoto(screen, R.id.imga, Color.RED);
        takePhoto(screen, R.id.imgb, Color.BLUE);
        screen.findViewById(R.id.submit).performClick();
        // Submit uploads in the background, so the test polls until subtxt shows and only then
        // expects androidcrsub to be set.
        waitFor(() -> screen.findViewById(R.id.subtxt).getVisibility() == View.VISIBLE);
        assertTrue(prefs.getBoolean("androidcrsub", false));

        // The upload reaches the course server: one row with the name and the two photos.
        waitFor(() -> serverState("certificates.tsv").contains(id + "\tAda Lovelace\tCourse: android"));
        // Sorting by file name gives a fixed order, and the colour check below expects the red
        // imga photo first and the blue imgb photo second.
        File[] photos = Steps.STATE.resolve("certificates/" + id).toFile().listFiles();
        Arrays.sort(photos);
        assertEquals(2, photos.length);
        // Pixel (5, 5) lies inside the 40x30 thumbnails; the 200 and 50 thresholds allow for small
        // colour shifts when the photos are re-encoded.
        int a = BitmapFactory.decodeFile(photos[0].getPath()).getPixel(5, 5), b = BitmapFactory.decodeFile(photos[1].getPath()).getPixel(5, 5);
        assertTrue(Color.red(a) > 200 && Color.blue(a) < 50 && Color.blue(b) > 200 && Color.red(b) < 50);

        // The reviewer approves (stubs/data/decisions/default.txt); atmservice2's poll records it.
        ServiceController<atmservice2> poll = Robolectric.buildService(atmservice2.class).create().startCommand(0, 1);
        waitFor(() -> prefs.getBoolean("androidapproved", false));
        // onTaskRemoved stops the poll; by now the approval has also cleared androidcrsub.
        poll.get().onTaskRemoved(null);
        assertFalse(prefs.getBoolean("androidcrsub", true));

        // A new screen is needed because approval is read at creation. join waits up to 60 s for
        // genThread to draw, and idle runs the view updates it posted.
        certificate approved = open();
        approved.genThread.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, approved.findViewById(R.id.crimage).getVisibility());
        assertEquals(View.VISIBLE, approved.findViewById(R.id.download).getVisibility());

        // The QR code sits in the lower right corner of the saved image: decode it from there.
        Bitmap image = BitmapFactory.decodeFile(new File(app.getFilesDir(), "androidcr.png").getPath());
        // The crop starts at 78% of the width and 66% of the height. For example, a 1000x700 image
        // keeps the 220x238 region from (780, 462), which must hold the whole code.
        int x = Math.round(image.getWidth() * 0.78f), y = Math.round(image.getHeight() * 0.66f);
        Bitmap corner = Bitmap.createBitmap(image, x, y, image.getWidth() - x, image.getHeight() - y);
        // getPixels fills ARGB ints row by row with a stride equal to the crop width, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[corner.getWidth() * corner.getHeight()];
        corner.getPixels(pixels, 0, corner.getWidth(), 0, 0, corner.getWidth(), corner.getHeight());
        // HybridBinarizer thresholds each area locally, so the code still decodes against the
        // certificate's own drawing around it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(corner.getWidth(), corner.getHeight(), pixels)))).getText();
        // The decoded text must carry this test's device id, proving the code was built for this
        // request.
        assertEquals("https://www.app-vendor.example/pro-coding-certificate.php?id=" + id, text);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void savesPdfAndPngToDownloads() throws Exception {
        // approvedScreen has already drawn androidcr.png and its PDF source before any save button
        // is pressed.
        certificate screen = approvedScreen();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Downloads entries the app inserts: the first is the PDF, the second the PNG.
        ByteArrayOutputStream[] saved = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        // The shadow resolver gives inserted rows ids 1 and 2 in order, so each stream registered
        // here captures what the app writes for one insert.
        for (int i = 0; i < 2; i++) {
            shadowOf(app.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(i + 1)), saved[i]);
        }
        // download reveals the sdsave panel that holds the two save buttons.
        screen.findViewById(R.id.download).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdsave).getVisibility());

        screen.findViewById(R.id.savpdf).performClick();
        screen.findViewById(R.id.savimg).performClick();

        // The PDF is written to the files directory and then copied to Downloads; both copies must
        // equal the shadow's fixed bytes.
        byte[] pdf = Files.readAllBytes(new File(app.getFilesDir(), "androidcr.pdf").toPath());
        assertTrue(Arrays.equals(ShadowPdfDocument.BYTES, pdf) && Arrays.equals(pdf, saved[0].toByteArray()));
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "androidcr.png").toPath()), saved[1].toByteArray());
        // The insert order matters: the display names must match the order of the clicks, PDF
        // first and PNG second.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals("androidcr.pdf", inserts.get(0).getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("androidcr.png", inserts.get(1).getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Saved to Downloads", ShadowToast.getTextOfLatestToast());
        // Both saves together leave exactly one notification.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void sharesTheImageThroughTheChooser() throws Exception {
        // The share button sits in the panel that download opens, so that click must come first.
        certificate screen = approvedScreen();
        screen.findViewById(R.id.download).performClick();
        screen.findViewById(R.id.share).performClick();

        // The chooser wraps an ACTION_SEND whose stream is a content URI from the app's
        // FileProvider.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zenrozo.procoding.fileprovider/files/androidcr.png", uri.toString());
        // The FileProvider resolves it to the saved image.
        try (Cursor shared = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(new File(app.getFilesDir(), "androidcr.png").length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void emptyNameIsRefusedAndAFailedUploadAsksForARetry() throws Exception {
        // No mobile_id: the course server answers the upload with an error status.
        prefs.edit().putString("course", "android").putString("uniqueid", "").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        certificate screen = open();
        takePhoto(screen, R.id.imga, Color.RED);
        // The first submit has a photo but no name: it is refused before any upload, so submit
        // stays visible and androidcrsub stays unset.
        screen.findViewById(R.id.submit).performClick();

        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("androidcrsub", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit).getVisibility());

        ((EditText) screen.findViewById(R.id.editText)).setText("Ada Lovelace");
        screen.findViewById(R.id.submit).performClick();
        // Once a name is given, the upload runs and fails. The screen then leaves submit visible
        // and enabled and hides subtxt, so the user can try again.
        waitFor(() -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("androidcrsub", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit).getVisibility());
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.subtxt).getVisibility());
    }

    /**
     * Builds and sets up a new certificate activity; callers seed preferences first because the
     * screen reads them during setup.
     */
    private certificate open() {
        return Robolectric.buildActivity(certificate.class, new Intent(app, certificate.class)).setup().get();
    }

    /** An approved certificate whose image has been drawn. */
    private certificate approvedScreen() throws InterruptedException {
        // Seeds an approved request with a stored name and date, so the screen draws the
        // certificate without the form. The join and idle finish that drawing before the screen is
        // returned.
        prefs.edit().putString("course", "android").putString("uniqueid", "device-44")
                .putString("androidcrname", "Ada Lovelace").putString("androidcrdate", "Date: 16-Dec-2026")
                .putBoolean("androidapproved", true).commit();
        certificate screen = open();
        screen.genThread.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Presses a photo button and answers the camera request with a thumbnail of one colour. */
    private static void takePhoto(certificate screen, int button, int color) {
        // The photo button starts a capture intent for a result. receiveResult returns a Bitmap in
        // the "data" extra, the thumbnail form of a capture result.
        screen.findViewById(button).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40x30 bitmap filled with one colour, so any pixel tells which photo it came from.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(color);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    /** Robolectric has no PDF library: the one page is drawn on a bitmap, and a few fixed bytes are written. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * These fixed bytes are written in place of real PDF output; the save test compares both
         * saved copies against them.
         */
        static final byte[] BYTES = "%PDF page".getBytes();

        @Implementation
        protected long nativeCreateDocument() {
            // Supplies a document handle without any native code.
            return 1;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // A real Page is built around a bitmap-backed Canvas through its non-public
            // constructor, so the app's drawing calls run normally.
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page done) {}

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // Every document writes the same BYTES, whatever was drawn on its page.
            out.write(BYTES);
        }
    }
}
