/*
 * Turns the two captured photos and the entered details into one JSON POST and records the outcome
 * in the activity's uploadFailed flag. Each photo button's current image is compressed to JPEG at
 * quality 100 and Base64-encoded, then sent with the device id, name, course label and date text.
 * The request fails on an HTTP error, a reply that is not JSON, or a reply whose text1 is not the
 * expected value, and each of these sets the flag to true. When the thread finishes, it posts
 * SubmitListener.onClick(null) to the UI thread, and that call reads the flag.
 */
package com.zenrozo.procoding;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the name, course, date and both photos as JSON to the certificate server, and records the
 * outcome in the activity's uploadFailed flag. It then hands back to SubmitListener on the UI
 * thread, which shows that outcome.
 */
public final class UploadThread extends Thread {

    public final SubmitListener listener;

    public UploadThread(SubmitListener submitListener) {
        listener = submitListener;
    }

    @Override
    public final void run() {
        // The same "uniqueid" preference is put into the certificate's QR link, so the server and
        // the certificate identify the device by one value.
        String mobileId = listener.activity.prefs.getString("uniqueid", "");
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ((BitmapDrawable) listener.activity.photo_a_button.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            String imageA = Base64.encodeToString(bytes, Base64.DEFAULT);
            byteArrayOutputStream.close();
            // A new stream keeps photo B's bytes from being appended after photo A's.
            byteArrayOutputStream
                    = new ByteArrayOutputStream();
            ((BitmapDrawable) listener.activity.photo_b_button.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            bytes = byteArrayOutputStream.toByteArray();
            String imageB = Base64.encodeToString(bytes, Base64.DEFAULT);
            byteArrayOutputStream.close();
            try {
                JSONObject json = new JSONObject();
                json.put("Ssfopip", "YOUR_API_SECRET");
                json.put("mobile_id", mobileId);
                json.put("name", listener.activity.name_input.getText().toString());
                json.put("course", listener.activity.course_text.getText().toString());
                json.put("date", listener.activity.date_text.getText().toString());
                json.put("imga", imageA);
                json.put("imgb", imageB);
                // The body is turned into a string once, so the length declared below and the
                // bytes written describe the same text.
                String body = json.toString();
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://www.app-vendor.example/procoding-support/certificate_send.php").openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                // Both 10-second timeouts end in a SocketTimeoutException, which is an IOException
                // and so marks the upload as failed.
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(10000);
                // Fixed-length streaming needs a byte count, not a character count, so a name
                // containing "é" adds two bytes for one character.
                httpURLConnection.setFixedLengthStreamingMode(body.getBytes().length);
                httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                httpURLConnection.connect();
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                bufferedOutputStream.write(body.getBytes());
                bufferedOutputStream.flush();
                // An HTTP error status makes getInputStream throw an IOException, which is handled
                // below as a failed upload.
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line breaks, and the lines are joined without them. JSON allows
                // this outside string values.
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                }
                JSONObject response = new JSONObject(stringBuilder.toString().trim());
                bufferedOutputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
                // getString throws a JSONException when text1 is missing, so only this exact reply
                // clears the flag.
                if (response.getString("text1").equals("submitted_A")) {
                    listener.activity.uploadFailed = false;
                } else {
                    listener.activity.uploadFailed = true;
                }
            } catch (MalformedURLException e) {
                listener.activity.uploadFailed = true;
            } catch (IOException e) {
                listener.activity.uploadFailed = true;
            } catch (JSONException e) {
                listener.activity.uploadFailed = true;
            } catch (RuntimeException e) {
                listener.activity.uploadFailed = true;
            }
        } catch (OutOfMemoryError e) {
            listener.activity.uploadFailed = true;
        } catch (IOException e) {
            listener.activity.uploadFailed = true;
        }
        // The flag is written before this post, and the null view sends SubmitListener into its
        // completion branch, which changes views and so must run on the UI thread.
        listener.activity.runOnUiThread(() -> listener.onClick(null));
        Thread.currentThread().interrupt();
        super.run();
    }
}
