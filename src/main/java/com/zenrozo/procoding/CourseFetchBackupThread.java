/*
 * Downloads a course's entry list off the UI thread when the click listener finds no cache and no
 * loaded list. Results go back to the activity through runnables posted with runOnUiThread. It
 * POSTs a JSON body naming the course and expects a JSON array of objects with "nam", "hpath" and
 * "path". It then fetches each entry's image in turn. The list is shown even if some images fail,
 * but the cache string is written only when every image downloaded and saved. A caught failure or
 * an empty array sets bytesLoadFailed, and the hiding runnable is posted afterwards either way.
 */
package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CourseFetchBackupThread extends Thread {

    public final CourseClickListener listener;

    public CourseFetchBackupThread(CourseClickListener courseClickListener) {
        listener = courseClickListener;
    }

    @Override
    public final void run() {
        try {
            JSONObject jSOPostData = new JSONObject();
            jSOPostData.put("SfWQeaSDF", "YOUR_API_KEY");
            jSOPostData.put("course", listener.home.courseName);
            String mUrl = "https://www.lessons-server.example/content/all_html.php";
            String jsonString = jSOPostData.toString();
            URL url = new URL(mUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // The declared length has to equal the bytes written below. Both call getBytes with
            // the same default charset, so they match.
            conn.setFixedLengthStreamingMode(
                    jsonString.getBytes().length);
            conn.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            conn.setRequestProperty("X-Requested-With",
                    "XMLHttpRequest");
            conn.connect();
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(jsonString.getBytes());
            os.flush();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without newlines, which still leaves a JSON array parseable.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Throws JSONException when the body is not a JSON array; the outer handler treats
            // that as a failed load.
            JSONArray finalFilteredArray = new JSONArray(sb.toString().trim());
            os.close();
            is.close();
            conn.disconnect();

            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            int length = finalFilteredArray.length();
            Bitmap[] bitmaps = new Bitmap[length];
            JSONObject innerObject;
            boolean fl = true;
            for (int i = 0; i < finalFilteredArray.length(); i++) {
                innerObject = finalFilteredArray.getJSONObject(i);
                // getString throws if a key is missing, which abandons the whole list rather than
                // skipping one entry.
                titles.add(innerObject.getString("nam"));
                paths.add(innerObject.getString("hpath"));
                String actualImagePath = "https://www.lessons-server.example/content/"
                        + innerObject.getString("path");
                try {
                    InputStream imageStream = new URL(actualImagePath)
                            .openConnection().getInputStream();
                    bitmaps[i] = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                } catch (IOException | OutOfMemoryError e) {
                    bitmaps[i] = null;
                    fl = false;
                }
            }
            if (titles.size() > 0) {
                final String[] strings = titles.toArray(new String[0]);
                final String[] strings2 = paths.toArray(new String[0]);
                // Posted before any saving, so the list appears without waiting for images to be
                // written.
                listener.home.runOnUiThread(new ShowCoursesBackupRunnable(
                        this, strings, bitmaps, strings2));
                // Cache only when every image was downloaded and saved
                if (fl) {
                    String byteTxt = "";
                    for (int i = 0; i < length; i++) {
                        // For example, course "java" stores entry 2 as "javabyte2.png", the name
                        // the click listener later reads from extra_imgs.
                        String fileName = listener.home.courseName + "byte" + i + ".png";
                        boolean wasSaved = listener.home.saveBitmap(bitmaps[i], fileName);
                        if (wasSaved) {
                            byteTxt += strings[i] + "\u03b6" + strings2[i] + "\u03b6" + fileName + "\u03be";
                        } else {
                            // Stops at the first failed save; the partly built string is then
                            // never stored.
                            i = length;
                            fl = false;
                        }
                    }
                    if (fl) {
                        SharedPreferences.Editor editorForm = listener.home.preferences.edit();
                        editorForm.putString(listener.home.courseName + "bytetxt", byteTxt);
                        // apply writes in the background, and nothing here waits for it.
                        editorForm.apply();
                    }
                }
            } else {
                // An empty array counts as a failure, so the hiding runnable keeps the load layout
                // visible.
                listener.home.bytesLoadFailed = true;
            }
        } catch (IOException e) {
            listener.home.bytesLoadFailed = true;
        } catch (JSONException | RuntimeException e) {
            listener.home.bytesLoadFailed = true;
        }
        // Queued after the show runnable, so the UI thread installs the list before it updates the
        // loading views.
        listener.home.runOnUiThread(new HideLoadingBackupRunnable(this));
        Thread.currentThread().interrupt();
        super.run();
    }
}
