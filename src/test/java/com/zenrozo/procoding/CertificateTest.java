package com.zenrozo.procoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    @Test
    public void approvedCertificateIsDrawnWithItsQrCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("procoding", Context.MODE_PRIVATE);
        prefs.edit().putString("course", "android").putString("uniqueid", "device-42")
                .putString("androidcrname", "Ada Lovelace").putString("androidcrdate", "Date: 16-Dec-2026")
                .putBoolean("androidcrsub", true).putBoolean("androidapproved", true).commit();

        ActivityController<certificate> controller = Robolectric.buildActivity(certificate.class).setup();
        certificate screen = controller.get();
        screen.genThread.join(60000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.crimage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download).getVisibility());
        File png = new File(context.getFilesDir(), "androidcr.png");
        assertTrue(png.exists());

        // The QR code sits in the lower right corner of the saved image: decode it from there.
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        int x = Math.round(image.getWidth() * 0.78f), y = Math.round(image.getHeight() * 0.66f);
        Bitmap corner = Bitmap.createBitmap(image, x, y, image.getWidth() - x, image.getHeight() - y);
        int[] pixels = new int[corner.getWidth() * corner.getHeight()];
        corner.getPixels(pixels, 0, corner.getWidth(), 0, 0, corner.getWidth(), corner.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(corner.getWidth(), corner.getHeight(), pixels)))).getText();
        assertEquals("https://www.app-vendor.example/pro-coding-certificate.php?id=device-42", text);
    }
}
