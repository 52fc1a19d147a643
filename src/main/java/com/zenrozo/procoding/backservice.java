/*
 * Looks up the current course in three parallel tables and builds that course's lesson URL for the
 * stored phase. It runs one worker thread that caches the slide total and size, then requests each
 * slide after the last downloaded one and passes every reply to saveSlide. The worker reference
 * and the stopped flag are shared with the parent service's start and stop paths, and the worker
 * clears itself through stopWork when it ends. post adds the request key and parses the text that
 * adfree.post returns.
 */
package com.zenrozo.procoding;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the slides of the current course and phase that are not saved yet, in order, from the
 * same lesson URL as learningpage, into the same files and keys as learningpage.saveSlide. Started
 * by home2, extrahome2 and learningpage (while fewer than ten slides lie ahead of the reader); it
 * stops when asked, at the first failure, or once the phase is saved. It is firstservice with another
 * fetch: the start and stop actions, the worker and firstservice.saveSlide are firstservice's.
 */
public class backservice extends firstservice {
    // A course, the prefix of its phase preference, and its lesson file, as learningpage has them.
    public static final String[] COURSES = {"android", "html5", "website", "unity", "windows", "aws", "gcp", "animation", "graphic", "algorithm",
            "mlai", "mern", "flutter", "cadd", "iot", "test", "print", "animation2", "interior", "cmd"};
    /**
     * The three arrays are read by the same index, so entry i of each belongs to one course; a new
     * course needs an entry in all three at the same position.
     */
    public static final String[] PHASE_KEYS = {"and", "ht5", "web", "uni", "win", "aws", "gcp", "ani", "graph", "algo",
            "mlai", "mern", "flut", "cadd", "iot", "test", "prt", "an2", "int", "cmd"};
    /**
     * The last four courses keep their lessons in a subfolder: index 16, "print", fetches
     * extras/print_<phase>.php.
     */
    public static final String[] LESSONS = {"android", "ht5", "web", "uni", "win", "aws", "gcp", "ani", "graph", "algo",
            "mlai", "mern", "flut", "cadd", "iot", "test", "extras/print", "extras/an2", "extras/int", "extras/cmd"};

    @Override
    public final void startFetching() {
        // indexOf gives -1 for any course outside the table, including the empty default when no
        // course is stored.
        final int courseIndex = Arrays.asList(COURSES).indexOf(prefs.getString("course", ""));
        // The languages have no slides.
        if (courseIndex < 0) {
            stopWork();
            return;
        }
        final String course = COURSES[courseIndex];
        // An unset phase stays empty; course "aws" with phase "2" requests the page aws_2.php, and
        // with no phase it requests aws_.php.
        final String phase = prefs.getString(PHASE_KEYS[courseIndex] + "phase", "");
        final String lessonUrl = "https://www.coursehost.example/lessons/" + LESSONS[courseIndex] + "_" + phase + ".php";
        // Only one worker runs at a time: the reader asks for a start every second.
        if (worker == null) {
            // Cleared before the new worker starts, so a stop requested earlier does not end it at
            // once.
            stopped = false;
            worker = new Thread() {
                @Override public final void run() {
                    try {
                        // The slide count and size are asked once, as SlideLoaderThread2 does.
                        String totalKey = course + phase + "total";
                        // -1 marks a total never fetched; once one is stored, later starts skip
                        // this request.
                        if (prefs.getInt(totalKey, -1) == -1) {
                            JSONObject json = post(lessonUrl, new JSONObject().put("purpose", "total"));
                            prefs.edit().putInt(totalKey, json.getInt("total")).putInt(course + phase + "size", json.getInt("size")).commit();
                        }
                        // Read back from prefs rather than from the reply, so the fresh and cached
                        // cases share one path.
                        int total = prefs.getInt(totalKey, 0);
                        // Resumes after the counter stored under <course><phase>down: with down 7
                        // and total 20 it fetches slides 8 to 20. This loop never advances that
                        // counter itself.
                        for (int slno = prefs.getInt(course + phase + "down", 0) + 1; slno <= total; slno++) {
                            // Checked before each request, so a stop takes effect before the next
                            // slide is asked for.
                            if (Thread.currentThread().isInterrupted() || stopped) { break; }
                            JSONObject slide = post(lessonUrl, new JSONObject().put("purpose", "want_img").put("slno", slno));
                            saveSlide(backservice.this, slno, slide.getString("text1").trim(), slide.getString("text2").trim(), slide.getString("text3").trim(),
                                    slide.getString("text4").trim(), slide.getString("hotkeys").trim(), slide.getString("image"), course, phase);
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
        // Adds the key to the caller's own JSONObject before posting it.
        json.put("SfWQeaSDF", "YOUR_API_SECRET");
        // A reply that is not a JSON object throws JSONException, which the worker treats like any
        // other failure.
        return new JSONObject(adfree.post(lessonUrl, json));
    }
}
