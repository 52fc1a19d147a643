package com.zenrozo.procoding;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the slides of the current course and phase that are not saved yet, in order, from the
 * same lesson URL as learningpage, into the same files and keys as learningpage.saveSlide. Started
 * by home2, extrahome2 and learningpage (while fewer than ten slides lie ahead of the reader); it
 * stops when asked, at the first failure, or once the phase is saved.
 */
public class backservice extends Service {
    // A course, the prefix of its phase preference, and its lesson file, as learningpage has them.
    public static final String[] COURSES = {"android", "html5", "website", "unity", "windows", "aws", "gcp", "animation", "graphic", "algorithm",
            "mlai", "mern", "flutter", "cadd", "iot", "test", "print", "animation2", "interior", "cmd"};
    public static final String[] PHASE_KEYS = {"and", "ht5", "web", "uni", "win", "aws", "gcp", "ani", "graph", "algo",
            "mlai", "mern", "flut", "cadd", "iot", "test", "prt", "an2", "int", "cmd"};
    public static final String[] LESSONS = {"android", "ht5", "web", "uni", "win", "aws", "gcp", "ani", "graph", "algo",
            "mlai", "mern", "flut", "cadd", "iot", "test", "extras/print", "extras/an2", "extras/int", "extras/cmd"};
    public volatile boolean stopped = false;
    public volatile Thread worker = null;
    public SharedPreferences prefs;

    @Override
    public final void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                switch (intent.getAction()) {
                    case "ACTION_START_FOREGROUND_SERVICE":
                        startFetching(); break;
                    case "ACTION_STOP_FOREGROUND_SERVICE": stopWork(); break;
                }
            } catch (NullPointerException ignored) { }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void startFetching() {
        final int courseIndex = Arrays.asList(COURSES).indexOf(prefs.getString("course", ""));
        // The languages have no slides.
        if (courseIndex < 0) {
            stopWork();
            return;
        }
        final String course = COURSES[courseIndex];
        final String phase = prefs.getString(PHASE_KEYS[courseIndex] + "phase", "");
        final String lessonUrl = "https://www.coursehost.example/lessons/" + LESSONS[courseIndex] + "_" + phase + ".php";
        // Only one worker runs at a time: the reader asks for a start every second.
        if (worker == null) {
            stopped = false;
            worker = new Thread() {
                @Override public final void run() {
                    try {
                        // The slide count and size are asked once, as SlideLoaderThread2 does.
                        String totalKey = course + phase + "total";
                        if (prefs.getInt(totalKey, -1) == -1) {
                            JSONObject json = post(lessonUrl, new JSONObject().put("purpose", "total"));
                            prefs.edit().putInt(totalKey, json.getInt("total")).putInt(course + phase + "size", json.getInt("size")).commit();
                        }
                        int total = prefs.getInt(totalKey, 0);
                        for (int slno = prefs.getInt(course + phase + "down", 0) + 1; slno <= total; slno++) {
                            if (Thread.currentThread().isInterrupted() || stopped) { break; }
                            saveSlide(slno, post(lessonUrl, new JSONObject().put("purpose", "want_img").put("slno", slno)), course, phase);
                        }
                    } catch (IOException | JSONException | RuntimeException | OutOfMemoryError ignored) { }
                    // A worker replaced after a stop and a new start leaves the new one running.
                    if (worker == this) { stopWork(); }
                }
            };
            worker.start();
        }
    }

    // The lesson request of SlideLoaderThread2: the JSON body posted, the JSON reply returned.
    public static JSONObject post(String lessonUrl, JSONObject json) throws IOException, JSONException {
        json.put("SfWQeaSDF", "YOUR_API_SECRET");
        return new JSONObject(adfree.post(lessonUrl, json));
    }

    /**
     * Writes <filesDir>/<course>/<phase>/<slot>.png and .txt (mouse, body, detail, url and hotkeys
     * joined by a zeta) and then records slot under <course><phase>down, as learningpage.saveSlide.
     */
    public final void saveSlide(int slot, JSONObject slide, String course, String phase) throws IOException, JSONException {
        File folder = new File(getFilesDir(), course + File.separator + phase);
        byte[] image = Base64.decode(slide.getString("image"), Base64.DEFAULT);
        FileOutputStream imageOut = new FileOutputStream(new File(folder, slot + ".png"));
        BitmapFactory.decodeByteArray(image, 0, image.length).compress(Bitmap.CompressFormat.PNG, 100, imageOut);
        imageOut.close();
        OutputStreamWriter textOut = new OutputStreamWriter(new FileOutputStream(new File(folder, slot + ".txt")));
        textOut.append(slide.getString("text1").trim() + "\u03b6" + slide.getString("text2").trim() + "\u03b6" + slide.getString("text3").trim()
                + "\u03b6" + slide.getString("text4").trim() + "\u03b6" + slide.getString("hotkeys").trim());
        textOut.close();
        prefs.edit().putInt(course + phase + "down", slot).commit();
    }

    public final void stopWork() { stopped = true; if (worker != null) { worker.interrupt(); worker = null; } stopSelf(); }
}
