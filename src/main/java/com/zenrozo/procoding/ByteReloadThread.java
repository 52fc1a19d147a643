/*
 * Fetches the bytes list again in the background, after ByteButtonClickListener has erased a
 * malformed cache. It sends the same JSON POST with the course and parses the same array of "nam",
 * "hpath" and "path" objects. It downloads each image, posts ByteReloadUiRunnable and rewrites the
 * prefs cache only when every image was downloaded and saved. Each failure path sets
 * bytesLoadFailed, and ByteReloadDoneRunnable is always posted last.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ByteReloadThread extends Thread {

    final ByteButtonClickListener listener;

    ByteReloadThread(ByteButtonClickListener byteButtonClickListener) {
        this.listener = byteButtonClickListener;
    }

    @Override
    public void run() {
        int i;
        try {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("SfWQeaSDF", "YOUR_API_KEY");
                jSONObject.put("course", listener.activity.course);
                String jsonString = jSONObject.toString();
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://www.lessons.example/app/extras/all_html.php").openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(10000);
                // Both timeouts are 10 s. When either runs out, the IOException handler below
                // marks the load as failed.
                httpURLConnection.setConnectTimeout(10000);
                // The declared length and the written body both use getBytes(), so the
                // fixed-length stream gets exactly the bytes it expects.
                httpURLConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);
                httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                httpURLConnection.connect();
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                bufferedOutputStream.write(jsonString.getBytes());
                bufferedOutputStream.flush();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Line breaks are dropped while the reply is collected. The array still parses,
                // because JSON needs no whitespace between tokens.
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else {
                        sb.append(readLine);
                    }
                }
                JSONArray jSONArray = new JSONArray(sb.toString().trim());
                bufferedOutputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                // The arrays are sized from the reply, so a zero-length array gives empty lists
                // and ends in the failure branch below.
                Bitmap[] bitmapArr = new Bitmap[jSONArray.length()];
                boolean z = true;
                int i2 = 0;
                while (true) {
                    if (i2 >= jSONArray.length()) {
                        break;
                    }
                    // A missing key throws JSONException, which the inner catch turns into a
                    // failed load. In that case no partial list is shown.
                    JSONObject jSONObject3 = jSONArray.getJSONObject(i2);
                    arrayList.add(jSONObject3.getString("nam"));
                    arrayList2.add(jSONObject3.getString("hpath"));
                    try {
                        // A failed or memory-exhausting image download is kept local to its item.
                        // Its slot becomes null and z goes false, so the list shows without that
                        // image and the cache is not written.
                        InputStream imageStream = new URL("https://www.lessons.example/app/extras/" + jSONObject3.getString("path")).openConnection().getInputStream();
                        bitmapArr[i2] = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    } catch (IOException | OutOfMemoryError unused) {
                        bitmapArr[i2] = null;
                        z = false;
                    }
                    i2++;
                }
                if (arrayList.size() > 0) {
                    String[] strArr = (String[]) arrayList.toArray(new String[0]);
                    String[] strArr2 = (String[]) arrayList2.toArray(new String[0]);
                    // Shown before the images are saved. Because it is queued earlier, it runs
                    // before ByteReloadDoneRunnable.
                    listener.activity.runOnUiThread(new ByteReloadUiRunnable(this, strArr, bitmapArr, strArr2));
                    if (z) {
                        boolean z2 = true;
                        String str = "";
                        for (i = 0; i < bitmapArr.length; i++) {
                            // Example: course "cmd" with two items saves cmdexbyte0.png and
                            // cmdexbyte1.png. The cache then reads
                            // nameAζhpathAζcmdexbyte0.pngξnameBζhpathBζcmdexbyte1.pngξ.
                            String str2 = listener.activity.course + "exbyte" + String.valueOf(i) + ".png";
                            if (listener.activity.saveBitmap(bitmapArr[i], str2)) {
                                str = str + strArr[i] + "ζ" + strArr2[i] + "ζ" + str2 + "ξ";
                            } else {
                                // A save that returns false, for example for a null bitmap, stops
                                // the loop, and the cache key stays empty.
                                z2 = false;
                                break;
                            }
                        }
                        if (z2) {
                            SharedPreferences.Editor edit = listener.activity.prefs.edit();
                            edit.putString(listener.activity.course + "exbytetxt", str);
                            edit.apply();
                        }
                    }
                } else {
                    listener.activity.bytesLoadFailed = true;
                }
            } catch (JSONException | RuntimeException unused2) {
                listener.activity.bytesLoadFailed = true;
            }
        } catch (MalformedURLException unused3) {
            listener.activity.bytesLoadFailed = true;
        } catch (IOException unused4) {
            listener.activity.bytesLoadFailed = true;
        }
        // Posted after any list update and on every failure path, so the spinner is always hidden.
        listener.activity.runOnUiThread(new ByteReloadDoneRunnable(this));
        Thread.currentThread().interrupt();
        super.run();
    }
}
