/*
 * Loads the bytes list in the background when there is no cache. It POSTs a JSON body carrying the
 * course, parses the reply as a JSON array of objects with "nam", "hpath" and "path", and
 * downloads one image per object. The list reaches the UI through ByteLoadUiRunnable. The list is
 * cached in prefs, in the format ByteButtonClickListener parses, only when every image was
 * downloaded and saved. A failure sets bytesLoadFailed, and ByteLoadDoneRunnable is posted on
 * every path to settle the spinner and the retry layout.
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

final class ByteLoadThread extends Thread {

    final ByteButtonClickListener listener;

    ByteLoadThread(ByteButtonClickListener byteButtonClickListener) {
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
                URL url = new URL("https://www.lessons.example/app/extras/all_html.php");
                HttpURLConnection httpPost = (HttpURLConnection) url.openConnection();
                httpPost.setDoOutput(true);
                httpPost.setDoInput(true);
                httpPost.setUseCaches(false);
                httpPost.setRequestMethod("POST");
                // Read and connect timeouts are 10,000 ms each. A server that does not answer
                // fails with an IOException after about 10 s in that phase.
                httpPost.setReadTimeout(10000);
                httpPost.setConnectTimeout(10000);
                // Fixed-length streaming needs the exact byte count of the body. The length here
                // and the bytes written below both come from getBytes(), so they match.
                httpPost.setFixedLengthStreamingMode(jsonString.getBytes().length);
                httpPost.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                httpPost.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                httpPost.connect();
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpPost.getOutputStream());
                bufferedOutputStream.write(jsonString.getBytes());
                bufferedOutputStream.flush();
                InputStream inputStream = httpPost.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined without their line breaks. JSON needs no line breaks between
                // tokens, so the joined text still parses.
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else {
                        sb.append(readLine);
                    }
                }
                // A reply that is not a JSON array throws JSONException, and the load counts as
                // failed.
                JSONArray jSONArray = new JSONArray(sb.toString().trim());
                bufferedOutputStream.close();
                inputStream.close();
                httpPost.disconnect();
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                Bitmap[] bitmapArr = new Bitmap[jSONArray.length()];
                boolean z = true;
                int i2 = 0;
                while (true) {
                    if (i2 >= jSONArray.length()) {
                        break;
                    }
                    // A non-object element or a missing "nam", "hpath" or "path" throws
                    // JSONException. That aborts the whole load before any list is posted, even
                    // when earlier items were fine.
                    JSONObject jSONObject3 = jSONArray.getJSONObject(i2);
                    arrayList.add(jSONObject3.getString("nam"));
                    arrayList2.add(jSONObject3.getString("hpath"));
                    try {
                        // An IOException or OutOfMemoryError leaves the slot null and clears z, so
                        // the list still shows but nothing is cached. Data that cannot be decoded
                        // makes decodeStream return null without throwing. z then stays true, but
                        // saveBitmap returns false for that slot and the cache is skipped all the
                        // same.
                        InputStream imageStream = new URL("https://www.lessons.example/app/extras/" + jSONObject3.getString("path")).openConnection().getInputStream();
                        bitmapArr[i2] = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                    } catch (IOException | OutOfMemoryError e) {
                        bitmapArr[i2] = null;
                        z = false;
                    }
                    i2++;
                }
                // An empty array counts as a failure, so the retry layout is shown.
                if (arrayList.size() > 0) {
                    String[] strArr = (String[]) arrayList.toArray(new String[0]);
                    String[] strArr2 = (String[]) arrayList2.toArray(new String[0]);
                    // The list is posted before any image is written, so file writes do not hold
                    // it back. It is also queued ahead of ByteLoadDoneRunnable.
                    listener.activity.runOnUiThread(new ByteLoadUiRunnable(this, strArr, bitmapArr, strArr2));
                    if (z) {
                        boolean z2 = true;
                        String str = "";
                        for (i = 0; i < bitmapArr.length; i++) {
                            // File names are course + "exbyte" + index + ".png", for example
                            // cmdexbyte0.png. saveBitmap treats an existing file of that name as a
                            // success and does not rewrite it.
                            String str2 = listener.activity.course + "exbyte" + String.valueOf(i) + ".png";
                            if (listener.activity.saveBitmap(bitmapArr[i], str2)) {
                                str = str + strArr[i] + "ζ" + strArr2[i] + "ζ" + str2 + "ξ";
                            } else {
                                // One failed save stops the loop and leaves the prefs cache
                                // unwritten, so the next click loads from the network again.
                                z2 = false;
                                break;
                            }
                        }
                        if (z2) {
                            SharedPreferences.Editor edit = listener.activity.prefs.edit();
                            edit.putString(listener.activity.course + "exbytetxt", str);
                            // apply() writes in the background, unlike the commit() calls the
                            // activity makes on the UI thread.
                            edit.apply();
                        }
                    }
                } else {
                    listener.activity.bytesLoadFailed = true;
                }
            } catch (MalformedURLException e2) {
                listener.activity.bytesLoadFailed = true;
            }
        } catch (IOException e3) {
            listener.activity.bytesLoadFailed = true;
        } catch (JSONException | RuntimeException e4) {
            listener.activity.bytesLoadFailed = true;
        }
        // Posted on every path. Calls to runOnUiThread from a background thread are queued in
        // order, so this runs after the list runnable when one was posted.
        listener.activity.runOnUiThread(new ByteLoadDoneRunnable(this));
        Thread.currentThread().interrupt();
        super.run();
    }
}
