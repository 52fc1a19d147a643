package com.zenrozo.procoding;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);

    @Test
    public void finishedCourseHomeOpensCertificate() {
        prefs.edit().putString("course", "android").putBoolean("androidadvancewelldone", true).commit();
        ActivityController<home2> home = Robolectric.buildActivity(home2.class, new Intent(app, home2.class)).setup();

        home.get().findViewById(R.id.crbut).performClick();
        home.pause();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(certificate.class.getName(), next.getComponent().getClassName());
        certificate screen = Robolectric.buildActivity(certificate.class, next).setup().get();
        assertEquals("Course: android", ((TextView) screen.findViewById(R.id.course)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editText).getVisibility());
    }

    @Test
    public void requestReachesServerIsApprovedByThePollAndDrawnWithItsQrCode() throws Exception {
        prefs.edit().putString("course", "android").putString("uniqueid", "device-42").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        certificate screen = open();
        ((EditText) screen.findViewById(R.id.editText)).setText("Ada Lovelace");
        takePhoto(screen, R.id.imga, Color.RED);
        takePhoto(screen, R.id.imgb, Color.BLUE);
        screen.findViewById(R.id.submit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subtxt).getVisibility());

        // The upload reaches the course server: one row with the name and the two photos.
        Path sent = Paths.get("target/server/state/certificates.tsv");
        waitFor(() -> Files.exists(sent) && Files.readString(sent).contains("device-42\tAda Lovelace\tCourse: android"));
        File[] photos = new File("target/server/state/certificates/device-42").listFiles();
        Arrays.sort(photos);
        assertEquals(2, photos.length);
        int a = BitmapFactory.decodeFile(photos[0].getPath()).getPixel(5, 5), b = BitmapFactory.decodeFile(photos[1].getPath()).getPixel(5, 5);
        assertTrue(Color.red(a) > 200 && Color.blue(a) < 50 && Color.blue(b) > 200 && Color.red(b) < 50);

        // The reviewer approves; atmservice2's poll records it.
        Path decision = Paths.get("target/server/state/decisions/device-42.txt");
        Files.createDirectories(decision.getParent());
        Files.writeString(decision, "accepted_answer\n");
        ServiceController<atmservice2> poll = Robolectric.buildService(atmservice2.class).create().startCommand(0, 1);
        waitFor(() -> prefs.getBoolean("androidapproved", false));
        poll.get().onTaskRemoved(null);
        assertFalse(prefs.getBoolean("androidcrsub", true));

        certificate approved = open();
        approved.genThread.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, approved.findViewById(R.id.crimage).getVisibility());
        assertEquals(View.VISIBLE, approved.findViewById(R.id.download).getVisibility());

        // The QR code sits in the lower right corner of the saved image: decode it from there.
        Bitmap image = BitmapFactory.decodeFile(new File(app.getFilesDir(), "androidcr.png").getPath());
        int x = Math.round(image.getWidth() * 0.78f), y = Math.round(image.getHeight() * 0.66f);
        Bitmap corner = Bitmap.createBitmap(image, x, y, image.getWidth() - x, image.getHeight() - y);
        int[] pixels = new int[corner.getWidth() * corner.getHeight()];
        corner.getPixels(pixels, 0, corner.getWidth(), 0, 0, corner.getWidth(), corner.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(corner.getWidth(), corner.getHeight(), pixels)))).getText();
        assertEquals("https://www.app-vendor.example/pro-coding-certificate.php?id=device-42", text);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void savesPdfAndPngToDownloads() throws Exception {
        certificate screen = approvedScreen();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Downloads entries the app inserts: the first is the PDF, the second the PNG.
        ByteArrayOutputStream[] saved = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        for (int i = 0; i < 2; i++) {
            shadowOf(app.getContentResolver()).registerOutputStream(
                    Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, String.valueOf(i + 1)), saved[i]);
        }
        screen.findViewById(R.id.download).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdsave).getVisibility());

        screen.findViewById(R.id.savpdf).performClick();
        screen.findViewById(R.id.savimg).performClick();

        byte[] pdf = Files.readAllBytes(new File(app.getFilesDir(), "androidcr.pdf").toPath());
        assertTrue(new String(pdf, 0, 4).equals("%PDF") && Arrays.equals(pdf, saved[0].toByteArray()));
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "androidcr.png").toPath()), saved[1].toByteArray());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals("androidcr.pdf", inserts.get(0).getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("androidcr.png", inserts.get(1).getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Saved to Downloads", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void sharesTheImageThroughTheChooser() throws Exception {
        certificate screen = approvedScreen();
        screen.findViewById(R.id.download).performClick();
        screen.findViewById(R.id.share).performClick();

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
    public void emptyNameIsRefused() {
        prefs.edit().putString("course", "android").putString("uniqueid", "device-43").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        certificate screen = open();
        takePhoto(screen, R.id.imga, Color.RED);
        screen.findViewById(R.id.submit).performClick();

        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("androidcrsub", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit).getVisibility());
    }

    private certificate open() {
        return Robolectric.buildActivity(certificate.class, new Intent(app, certificate.class)).setup().get();
    }

    /** An approved certificate whose image has been drawn. */
    private certificate approvedScreen() throws InterruptedException {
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
        screen.findViewById(button).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(color);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Robolectric has no PDF library: the one page is drawn on a bitmap and written as a PDF image. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        private Bitmap page;

        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page done) {}

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            int w = page.getWidth(), h = page.getHeight();
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                int[] row = new int[w];
                byte[] bytes = new byte[3 * w];
                for (int y = 0; y < h; y++) {
                    page.getPixels(row, 0, w, 0, y, w, 1);
                    for (int x = 0; x < 3 * w; x++) {
                        bytes[x] = (byte) (row[x / 3] >> (16 - 8 * (x % 3)));
                    }
                    z.write(bytes);
                }
            }
            String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q";
            String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im 5 0 R >> >> /Contents 4 0 R >>",
                    "<< /Length " + draw.length() + " >> stream\n" + draw + "\nendstream",
                    "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                            + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >> stream\n"};
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
            pdf.write("%PDF-1.4\n".getBytes());
            for (int i = 0; i < 5; i++) {
                xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.size()));
                pdf.write(((i + 1) + " 0 obj " + objects[i]).getBytes());
                if (i == 4) {
                    rgb.writeTo(pdf);
                    pdf.write("\nendstream".getBytes());
                }
                pdf.write(" endobj\n".getBytes());
            }
            int start = pdf.size();
            pdf.write((xref + "trailer << /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes());
            pdf.writeTo(out);
        }
    }
}
