/*
 * Runs a started service whose background thread downloads lesson slides for twenty courses and
 * stores them in app-private storage. A start action builds forty URLs, two per course, and
 * launches one worker thread. The worker POSTs a JSON request for slot 1 to every URL, then for
 * slot 2, and passes each reply to saveSlide, which writes an image file and a text file and
 * records the slot in shared preferences. The public stopped flag is shared by the worker,
 * saveSlide and stopWork. Any failed request or save sets it, which skips the remaining requests,
 * and the worker then calls stopWork to end the service.
 */
package com.zenrozo.procoding;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class firstservice extends Service {
    /**
     * Set by any download or save failure and by stopWork, and nothing in this class sets it back
     * to false; the worker checks it before each request, so once it is true no further request is
     * sent.
     */
    public boolean stopped = false;
    /**
     * Holds the download thread, or null when none is running; this lets startFetching run at most
     * one at a time and lets stopWork reach it to interrupt it.
     */
    public Thread worker = null;
    /**
     * Opened in onCreate and used by saveSlide to record progress, so saveSlide depends on
     * onCreate having run.
     */
    public SharedPreferences prefs;

    @Override
    public final void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
    }
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                // A switch on a null action throws NullPointerException, which the catch below
                // swallows, so an intent without an action is ignored; an unknown action also does
                // nothing.
                switch (intent.getAction()) {
                    case "ACTION_START_FOREGROUND_SERVICE":
                        startFetching(); break;
                    case "ACTION_STOP_FOREGROUND_SERVICE": stopWork(); break;
                }
            } catch (NullPointerException ignored) { }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void startFetching() {
        // urlArray gets two URLs per course and courseArray one name per course, added in the same
        // order, so URL index x belongs to course x / 2.
        final ArrayList<String> urlArray = new ArrayList<>();
        final ArrayList<String> courseArray = new ArrayList<>();
        urlArray.add("https://www.coursehub.example/lessons/android_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/android_mini.php");
        courseArray.add("android");
        urlArray.add("https://www.coursehub.example/lessons/ht5_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/ht5_mini.php");
        courseArray.add("html5");
        urlArray.add("https://www.coursehub.example/lessons/web_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/web_mini.php");
        courseArray.add("website");
        urlArray.add("https://www.coursehub.example/lessons/uni_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/uni_mini.php");
        courseArray.add("unity");
        urlArray.add("https://www.coursehub.example/lessons/win_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/win_mini.php");
        courseArray.add("windows");
        urlArray.add("https://www.coursehub.example/lessons/aws_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/aws_mini.php");
        courseArray.add("aws");
        urlArray.add("https://www.coursehub.example/lessons/gcp_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/gcp_mini.php");
        courseArray.add("gcp");
        urlArray.add("https://www.coursehub.example/lessons/ani_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/ani_mini.php");
        courseArray.add("animation");
        urlArray.add("https://www.coursehub.example/lessons/graph_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/graph_mini.php");
        courseArray.add("graphic");
        urlArray.add("https://www.coursehub.example/lessons/algo_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/algo_mini.php");
        courseArray.add("algorithm");
        urlArray.add("https://www.coursehub.example/lessons/mlai_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/mlai_mini.php");
        courseArray.add("mlai");
        urlArray.add("https://www.coursehub.example/lessons/mern_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/mern_mini.php");
        courseArray.add("mern");
        urlArray.add("https://www.coursehub.example/lessons/flut_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/flut_mini.php");
        courseArray.add("flutter");
        urlArray.add("https://www.coursehub.example/lessons/cadd_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/cadd_mini.php");
        courseArray.add("cadd");
        urlArray.add("https://www.coursehub.example/lessons/iot_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/iot_mini.php");
        courseArray.add("iot");
        urlArray.add("https://www.coursehub.example/lessons/test_basic.php");
        urlArray.add("https://www.coursehub.example/lessons/test_mini.php");
        courseArray.add("test");
        urlArray.add("https://www.coursehub.example/lessons/extras/print_main.php");
        urlArray.add("https://www.coursehub.example/lessons/extras/print_mini.php");
        courseArray.add("print");
        urlArray.add("https://www.coursehub.example/lessons/extras/an2_main.php");
        urlArray.add("https://www.coursehub.example/lessons/extras/an2_mini.php");
        courseArray.add("animation2");
        urlArray.add("https://www.coursehub.example/lessons/extras/int_main.php");
        urlArray.add("https://www.coursehub.example/lessons/extras/int_mini.php");
        courseArray.add("interior");
        urlArray.add("https://www.coursehub.example/lessons/extras/cmd_main.php");
        urlArray.add("https://www.coursehub.example/lessons/extras/cmd_mini.php");
        courseArray.add("cmd");

        // A second start action while a worker is running starts no second thread.
        if(worker == null){
            worker = new Thread(){
                @Override public final void run() {
                    // All forty URLs are asked for slot 1 before any is asked for slot 2, so a
                    // full run makes 80 requests.
                    for(int slot=1; slot<=2; slot++){
                        // An OutOfMemoryError anywhere in this pass breaks out of the slot loop,
                        // so any remaining slot is skipped without setting stopped.
                        try {
                            for(int x=0; x<urlArray.size(); x++) {
                                // Checked before each request; after a failure in slot 1 the slot
                                // 2 pass breaks at once, so the worker goes straight to stopWork.
                                if(Thread.currentThread().isInterrupted() || stopped){break;}
                                try {
                                    try {
                                        JSONObject mainObj = new JSONObject();
                                        mainObj.put("SfWQeaSDF", "YOUR_API_KEY");
                                        mainObj.put("purpose", "want_img");
                                        mainObj.put("slno", slot);
                                        String jString = mainObj.toString();
                                        URL url = new URL(urlArray.get(x));
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.setDoOutput(true);
                                        conn.setDoInput(true);
                                        conn.setUseCaches(false);
                                        conn.setRequestMethod("POST");
                                        conn.setReadTimeout(10000);
                                        conn.setConnectTimeout(10000);
                                        // The declared length and the bytes written both come from
                                        // jString.getBytes() in the default charset, so they
                                        // match.
                                        conn.setFixedLengthStreamingMode(jString.getBytes().length);
                                        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                                        conn.connect();
                                        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                                        os.write(jString.getBytes());
                                        os.flush();
                                        BufferedReader reader; StringBuilder stringBuilder; String line;
                                        InputStream in = conn.getInputStream();
                                        reader = new BufferedReader(new InputStreamReader(in));
                                        stringBuilder = new StringBuilder();
                                        // Lines are joined without separators, which JSON parsing
                                        // does not need.
                                        while ((line = reader.readLine()) != null)
                                        { stringBuilder.append(line); }
                                        // The reply must be a JSON object with string fields text1
                                        // to text4, hotkeys and image; a missing field throws
                                        // JSONException, which stops the run.
                                        JSONObject mainObject = new JSONObject(stringBuilder.toString().trim());
                                        os.close();
                                        in.close();
                                        conn.disconnect();
                                        // URLs containing "mini" are saved under "mini", the extra
                                        // courses' "_main" URLs under "main", and the rest under
                                        // "basic".
                                        final String level; if (urlArray.get(x).contains("mini")) {level = "mini";}
                                        else if (urlArray.get(x).contains("_main")) {level = "main";}
                                        else {level = "basic";}
                                        // Example: x = 3 is ht5_mini.php, x / 2 = 1 gives course
                                        // "html5", and the level is "mini".
                                        saveSlide(firstservice.this, slot, mainObject.getString("text1").trim(),
                                                mainObject.getString("text2").trim(), mainObject.getString("text3").trim(),
                                                mainObject.getString("text4").trim(), mainObject.getString("hotkeys").trim(),
                                                mainObject.getString("image"), courseArray.get(x / 2), level);
                                    } catch (IOException e) { stopped = true; }
                                } catch (JSONException ignored) { stopped = true; }
                                  catch (RuntimeException e) { stopped = true; }
                            }
                        } catch (OutOfMemoryError e) { break; }
                    }
                    // Reached whenever the loops end, whether they completed or stopped early, so
                    // the service ends itself after one run; super.run() on a Thread built without
                    // a Runnable does nothing.
                    stopWork(); super.run();
                }
            };
            worker.start();
        }
    }

    /**
     * Writes <filesDir>/<course>/<level>/<slot>.png and .txt. For example, "android", "basic" and
     * slot 2 give android/basic/2.txt. The folders must already exist, or FileOutputStream fails
     * and the run stops.
     */
    public static void saveSlide(firstservice fservice, int slot, String text1, String text2, String text3,
                                 String text4, String hotkeys, String image, String course, String level) {
        File txtFile, imgFile; FileOutputStream fileOutputStream = null;
        txtFile = new File(fservice.getFilesDir().getAbsolutePath() + File.separator + course + File.separator + level
                + File.separator + String.valueOf(slot) +".txt");
        imgFile = new File(fservice.getFilesDir().getAbsolutePath() + File.separator + course + File.separator + level
                + File.separator + String.valueOf(slot) + ".png");
        boolean exception = false;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray
            // returns null for bytes it cannot decode, which makes compress throw
            // NullPointerException. Neither is caught here, so both reach the worker's
            // RuntimeException catch and stop the run.
            byte[] imageBytes = Base64.decode(image, Base64.DEFAULT);
            Bitmap decodeBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, null);
            FileOutputStream out = null;
            // PNG is lossless, so the quality argument 100 is ignored by compress.
            try { out = new FileOutputStream(imgFile); decodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
            catch (IOException e) { exception = true; }
            finally {
                try { if (out != null) {out.close();} }
                catch (IOException e) { exception = true; }
            }
        } catch (OutOfMemoryError e) { exception = true; }
        // The text file is written even if the image step failed, but the exception flag then
        // keeps the slot from being recorded.
        try{
            // Text fields are joined with a zeta character as separator
            String finalString = text1 + '\u03B6' + text2 + '\u03B6' + text3 + '\u03B6' + text4 + '\u03B6' + hotkeys;
            fileOutputStream = new FileOutputStream(txtFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutputStream);
            myOutWriter.append(finalString);
            myOutWriter.close();
            fileOutputStream.close();
        } catch (IOException e) { exception = true; }
        // A failed write skips the close calls above, so the file is closed here too.
        finally { try { if (fileOutputStream != null) {fileOutputStream.close();} } catch (IOException e) { exception = true; } }
        // Progress is recorded only if no step failed and both files exist; otherwise the run
        // stops, and the preference keeps the last slot saved for this course and level.
        if(!exception && txtFile.exists() && imgFile.exists()){
            SharedPreferences.Editor saveEdit = fservice.prefs.edit();
            // For example, course "android" and level "basic" give the key "androidbasicdown". After
            // a full run its value is 2.
            String prefkey = course + level + "down";
            saveEdit.putInt(prefkey, slot);
            // commit writes synchronously before returning, and this runs on the worker thread.
            // Slot 2 overwrites slot 1, so the value is the highest slot saved.
            saveEdit.commit();
        } else { fservice.stopped = true; }
    }

    /**
     * The flag is set before the interrupt, so the worker's loop check sees the stop either way.
     * Synchronized, as the worker's end and a stop action on the main thread may both call it.
     */
    public final synchronized void stopWork() { stopped = true; if(worker != null){worker.interrupt(); worker = null;} stopSelf(); }

    /**
     * Removing the app's task from recents stops the download and the service.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent){ stopWork(); super.onTaskRemoved(rootIntent); }
}
