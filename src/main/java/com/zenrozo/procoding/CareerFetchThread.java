/*
 * Background fetch that the refresh button starts through CareerRefreshClickListener. It requests
 * the same list as the bytes threads: a JSON POST with the course, and a reply array of "nam",
 * "hpath" and "path" objects. It downloads each image and posts CareerFetchUiRunnable to show the
 * list in the bytes RecyclerView. When every image was downloaded and saved, it writes the same
 * course + "exbytetxt" cache. Failures set bytesLoadFailed, and CareerFetchDoneRunnable is posted
 * on every path.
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

final class CareerFetchThread extends Thread {

    final CareerRefreshClickListener listener;

    CareerFetchThread(CareerRefreshClickListener procoding) {
        this.listener = procoding;
    }

    @Override
    public void run() {
        try {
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
                    // A 10 s read timeout and a 10 s connect timeout bound the list request. The
                    // image requests below set no timeouts of their own.
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(10000);
                    // The fixed length and the written body both come from getBytes(), so they
                    // agree byte for byte.
                    httpURLConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    httpURLConnection.connect();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                    bufferedOutputStream.write(jsonString.getBytes());
                    bufferedOutputStream.flush();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // Lines are appended without separators. JSON parsing does not depend on the
                    // line breaks between tokens.
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        } else {
                            sb.append(readLine);
                        }
                    }
                    // Non-array text throws JSONException, which is caught below as a failed load.
                    JSONArray jSONArray = new JSONArray(sb.toString().trim());
                    bufferedOutputStream.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = new ArrayList();
                    Bitmap[] bitmapArr = new Bitmap[jSONArray.length()];
                    boolean z = true;
                    int i = 0;
                    while (true) {
                        if (i >= jSONArray.length()) {
                            break;
                        }
                        // A non-object element or a missing key throws JSONException and ends the
                        // whole fetch as failed. No list is posted in that case.
                        JSONObject jSONObject3 = jSONArray.getJSONObject(i);
                        arrayList.add(jSONObject3.getString("nam"));
                        arrayList2.add(jSONObject3.getString("hpath"));
                        try {
                            // The image is fetched from the base folder plus the "path" value. An
                            // IOException or OutOfMemoryError leaves a null slot and clears z.
                            // Undecodable data gives null without an exception, and the save step
                            // below then refuses it.
                            InputStream imageStream = new URL("https://www.lessons.example/app/extras/" + jSONObject3.getString("path")).openConnection().getInputStream();
                            bitmapArr[i] = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();
                        } catch (IOException | OutOfMemoryError unused) {
                            bitmapArr[i] = null;
                            z = false;
                        }
                        i++;
                    }
                    // At least one item is needed. An empty array sets bytesLoadFailed and leaves
                    // the retry layout visible.
                    if (arrayList.size() > 0) {
                        String[] strArr = (String[]) arrayList.toArray(new String[0]);
                        String[] strArr2 = (String[]) arrayList2.toArray(new String[0]);
                        // Queued before the saves and before CareerFetchDoneRunnable, so the list
                        // appears first.
                        listener.activity.runOnUiThread(new CareerFetchUiRunnable(this, strArr, bitmapArr, strArr2));
                        if (z) {
                            boolean z2 = true;
                            String str = "";
                            for (int i2 = 0; i2 < bitmapArr.length; i2++) {
                                // Cached files are named by course and index, for example
                                // cmdexbyte0.png. An existing file under that name counts as
                                // saved.
                                String str2 = listener.activity.course + "exbyte" + String.valueOf(i2) + ".png";
                                if (listener.activity.saveBitmap(bitmapArr[i2], str2)) {
                                    str = str + strArr[i2] + "ζ" + strArr2[i2] + "ζ" + str2 + "ξ";
                                } else {
                                    // The first failed save aborts caching, and the prefs key
                                    // keeps its old value.
                                    z2 = false;
                                    break;
                                }
                            }
                            if (z2) {
                                SharedPreferences.Editor edit = listener.activity.prefs.edit();
                                edit.putString(listener.activity.course + "exbytetxt", str);
                                // The cache line has the same name ζ hpath ζ file ξ form that
                                // ByteButtonClickListener splits.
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
            }
        } catch (IOException unused4) {
            listener.activity.bytesLoadFailed = true;
        }
        // Runs after any list update, because runOnUiThread queues posts from this thread in
        // order.
        listener.activity.runOnUiThread(new CareerFetchDoneRunnable(this));
        Thread.currentThread().interrupt();
        super.run();
    }
}
