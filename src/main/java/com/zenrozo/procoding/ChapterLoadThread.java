/*
 * Downloads the chapter list for the activity's course, rebuilds the activity's shared chapter
 * lists with a status for each chapter, and fetches every chapter image. It then caches the images
 * and a text copy of the list. RefreshClickListener sets activity.loading and starts the thread.
 * The list reaches the screen through an AdapterUpdater posted to the UI thread, and a
 * LoadingHider posted at the end clears loading and shows or hides the failure layout. Each status
 * compares the stored "finaldone" progress with the range of "sno" values the chapter covers.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance runs one load and reads and writes the activity only through listener.activity.
 */
public final class ChapterLoadThread extends Thread {

    public final RefreshClickListener listener;

    public ChapterLoadThread(RefreshClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {

        // Set when any chapter image fails with an IOException or OutOfMemoryError. The list is
        // still shown, but no image files or cache text are written, so the stored cache text
        // stays as it was.
        boolean error = false;

        try {
            JSONObject jsonobj = new JSONObject();
            // The body carries an access key field and the course. The response must be a JSON
            // array of chapter objects with "nam", "sno" and "path" fields, because the getters
            // below throw when a field is missing.
            jsonobj.put("SfWQeaSDF", "YOUR_API_KEY");
            jsonobj.put("course", listener.activity.course);

            String jsonString = jsonobj.toString();

            URL url = new URL("https://courses.example/app/extras/all_chapters.php");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            // Both timeouts are in milliseconds. Hitting either throws an IOException, which the
            // outer catch turns into loadFailed.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            // The declared length must equal the bytes written below; both come from the same
            // jsonString.getBytes() call, so they agree.
            urlConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            urlConnection.connect();
            OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            out.write((jsonString.getBytes()));
            out.flush();

            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder buffer = new StringBuilder();
            String line = "";

            // readLine strips line breaks, so the body is joined into one line before parsing.
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }

            line = buffer.toString().trim();

            // A body that is not a JSON array throws JSONException here, before any list is
            // touched.
            JSONArray jsonArray = new JSONArray(line);

            out.close();
            inputStream.close();

            urlConnection.disconnect();

            // The lists are cleared only after a successful parse, so a failed request leaves the
            // previous chapters in memory.
            listener.activity.chapterNumbers.clear();
            listener.activity.progressValues.clear();
            listener.activity.completedFlags.clear();
            listener.activity.activeFlags.clear();
            listener.activity.chapterNames.clear();
            // Slot i holds the image of chapter i. A slot stays null when its image fails.
            listener.activity.chapterImages = new Bitmap[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                listener.activity.chapterNames.add(jsonObject.getString("nam"));

                // Every chapter is judged against this single stored value, the progress for the
                // course and phase.
                String sharedkey = listener.activity.course + listener.activity.phase + "finaldone";

                // Three branches cover every index exactly once: the first of at least two
                // chapters, the last chapter, and any chapter in between. With sno values 1, 5, 9
                // and stored progress 6, the first chapter has limit 5 - 1 = 4, and 6 >= 4 gives
                // 100 and completed. The middle chapter has limit 9 - 1 = 8, which fails, but 6 >=
                // 5 - 1 gives 50. The last chapter gets 0 and active unless progress reaches its
                // limit or 9 - 1 = 8.
                if (i == 0 && jsonArray.length() >= 2) {
                    JSONObject secondChapter = jsonArray.getJSONObject(1);

                    int limit = secondChapter.getInt("sno") - 1;

                    // In the "main" phase, once the course's "miniwelldone" flag is true, stored
                    // progress is raised to at least this limit and copied into the "down" key, so
                    // the first chapter shows as completed. commit writes synchronously, so the
                    // getInt below already sees the new value.
                    if (listener.activity.phase.equals("main")) {
                        String keydown = listener.activity.course + listener.activity.phase + "down";
                        String welldone = listener.activity.course + "miniwelldone";

                        if (listener.activity.prefs.getInt(sharedkey, 0) < limit && listener.activity.prefs.getBoolean(welldone, false)) {
                            SharedPreferences.Editor editor = listener.activity.prefs.edit();
                            editor.putInt(sharedkey, limit);
                            editor.putInt(keydown, limit);
                            editor.commit();
                        }
                    }

                    int progress = listener.activity.prefs.getInt(sharedkey, 0);

                    // The first chapter is always numbered 1, whatever its own "sno", and it is
                    // never marked active.
                    listener.activity.chapterNumbers.add(1);

                    if (progress >= limit) {
                        listener.activity.progressValues.add(100);
                        listener.activity.completedFlags.add(true);
                        listener.activity.activeFlags.add(false);
                    } else {
                        listener.activity.progressValues.add(50);
                        listener.activity.completedFlags.add(false);
                        listener.activity.activeFlags.add(false);
                    }
                } else if (i == jsonArray.length() - 1) {
                    int progress = listener.activity.prefs.getInt(sharedkey, 0);

                    int sno = jsonObject.getInt("sno");

                    String keytotal = listener.activity.course + listener.activity.phase + "total";

                    // The last chapter's upper bound comes from the "total" preference and
                    // defaults to sno + 10 when that key is absent. A one-chapter array also lands
                    // in this branch, because the first branch needs at least two chapters.
                    int limit = listener.activity.prefs.getInt(keytotal, sno + 10);

                    listener.activity.chapterNumbers.add(sno);

                    if (progress >= limit) {
                        listener.activity.progressValues.add(100);
                        listener.activity.completedFlags.add(true);
                        listener.activity.activeFlags.add(false);
                    } else if (progress >= sno - 1) {
                        listener.activity.progressValues.add(50);
                        listener.activity.completedFlags.add(false);
                        listener.activity.activeFlags.add(false);
                    } else {
                        listener.activity.progressValues.add(0);
                        listener.activity.completedFlags.add(false);
                        listener.activity.activeFlags.add(true);
                    }
                } else if (i + 1 < jsonArray.length()) {
                    JSONObject nextChapter = jsonArray.getJSONObject(i + 1);
                    // A middle chapter spans from its own sno up to one below the next chapter's
                    // sno.
                    int limit = nextChapter.getInt("sno") - 1;
                    int sno = jsonObject.getInt("sno");

                    int progress = listener.activity.prefs.getInt(sharedkey, 0);

                    listener.activity.chapterNumbers.add(sno);

                    if (progress >= limit) {
                        listener.activity.progressValues.add(100);
                        listener.activity.completedFlags.add(true);
                        listener.activity.activeFlags.add(false);
                    } else if (progress >= sno - 1) {
                        listener.activity.progressValues.add(50);
                        listener.activity.completedFlags.add(false);
                        listener.activity.activeFlags.add(false);
                    } else {
                        listener.activity.progressValues.add(0);
                        listener.activity.completedFlags.add(false);
                        listener.activity.activeFlags.add(true);
                    }
                }

                // Failures are caught per chapter, so the rest of the list still loads. If
                // decodeStream returns null instead of throwing, the slot is null but error stays
                // false, and saveImage later writes no file for it.
                try {
                    URL imgurl = new URL("https://courses.example/app/extras/" + jsonObject.getString("path"));

                    InputStream imgStream = imgurl.openConnection().getInputStream();
                    listener.activity.chapterImages[i] = BitmapFactory.decodeStream(imgStream);
                    imgStream.close();
                } catch (IOException | OutOfMemoryError e) {
                    listener.activity.chapterImages[i] = null;
                    error = true;

                }

            }

            // An empty array leaves every list empty and counts as a failure.
            if (listener.activity.chapterNames.size() > 0) {
                // toArray copies each list into a new array, so the adapter built later on the UI
                // thread does not see later changes to the lists. chapterImages, by contrast, is
                // read from the activity when the adapter is built.
                Integer[] tempchapterNum = listener.activity.chapterNumbers.toArray(new Integer[0]);
                String keydone = listener.activity.course + listener.activity.phase + "done";
                String keyfinal = listener.activity.course + listener.activity.phase + "finaldone";
                String keyscroll = listener.activity.course + listener.activity.phase + "chapscroll";
                Integer[] tempprogVal = listener.activity.progressValues.toArray(new Integer[0]);
                Boolean[] tempcompFlags = listener.activity.completedFlags.toArray(new Boolean[0]);
                Boolean[] tempactFlags = listener.activity.activeFlags.toArray(new Boolean[0]);
                String[] tempchapNames = listener.activity.chapterNames.toArray(new String[0]);

                // Posted before any image is written to disk, so the list appears without waiting
                // for file writes.
                listener.activity.runOnUiThread(new AdapterUpdater(this, tempchapterNum, keydone, keyfinal, keyscroll, tempprogVal, tempcompFlags, tempactFlags, tempchapNames));

                if (!error) {
                    String cacheText = "";

                    for (int i3 = 0; i3 < listener.activity.chapterImages.length; i3++) {
                        // Files are named by course, phase and position; for example, course cmd,
                        // phase main and index 2 give cmdmain2.png.
                        String fileName = listener.activity.course + listener.activity.phase + i3 + ".png";
                        if (listener.activity.saveImage(listener.activity.chapterImages[i3], fileName)) {
                            // Each entry is the number, name and file name joined by ζ and ended
                            // by ξ. Chapter 5 named Loops at index 1 adds 5ζLoopsζcmdmain1.png
                            // followed by ξ.
                            cacheText = cacheText + tempchapterNum[i3] + "ζ" + tempchapNames[i3] + "ζ" + fileName + "ξ";
                        } else {
                            // Moving i3 to the end stops the loop, and with error set, the partial
                            // text is never stored.
                            i3 = listener.activity.chapterImages.length;
                            error = true;
                        }
                    }

                    if (!error) {
                        SharedPreferences.Editor editor = listener.activity.prefs.edit();
                        // On a later resume, onResume finds this non-empty text and, when the
                        // lists are empty, rebuilds the list from it and the saved files instead
                        // of downloading.
                        editor.putString(listener.activity.course + listener.activity.phase + "chptxt", cacheText);
                        editor.apply();
                    }
                }
            } else {
                listener.activity.loadFailed = true;
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // Network errors, parse errors and missing fields all end here.
            listener.activity.loadFailed = true;
        }

        // Posted after both a success and a caught failure, so loading is cleared and the progress
        // bar hidden in either case.
        listener.activity.runOnUiThread(new LoadingHider(this));

        currentThread().interrupt();
        super.run();
    }
}
