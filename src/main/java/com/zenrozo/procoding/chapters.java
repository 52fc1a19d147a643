/*
 * Shows the chapters of one course phase as a horizontal list in which each chapter carries a
 * progress level, built from a cached preference string, from lists already in memory, or from a
 * background POST that returns the chapters as JSON. onCreate binds views and picks icon, label
 * and phase from the stored course; onResume applies the theme and picks the source. A fetch fills
 * the shared lists and image array off the UI thread, hands array copies to ChapterAdapter on the
 * UI thread, then saves the images as files and writes the cache string. The flags loading, loaded
 * and loadFailed coordinate the UI thread with the fetch threads.
 */
package com.zenrozo.procoding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.work.ChapterAdapter;

/**
 * Every method here runs on the UI thread except the run methods of the fetch threads, which write
 * the lists, chapterImages and loadFailed directly and reach views only through runOnUiThread.
 */
public class chapters extends AppCompatActivity {
    public ConstraintLayout mainLayout;
    /**
     * Made visible only by a fetch's closing callback when that fetch failed; a refresh tap, a
     * successful fetch and the cache path in onResume hide it.
     */
    public ConstraintLayout loadingLayout;
    public TextView welcomeText;
    public TextView iconText;
    public TextView phaseText;
    public ImageButton galleryButton;
    public ImageButton settingsButton;
    /**
     * Shown by a refresh tap and hidden when any fetch ends, whatever its outcome, or when
     * onResume builds the list from the cache string.
     */
    public ProgressBar progressBar;
    /**
     * Its adapter is replaced, not updated, each time the list is rebuilt, so every rebuild is a
     * new ChapterAdapter built from fresh array copies.
     */
    public RecyclerView chapterList;
    public ImageButton backButton;

    /**
     * Private preference file: read for course, phase, theme, progress counts and scroll position,
     * and written with the chapter cache string and, in the basic phase, raised counts.
     */
    public SharedPreferences prefs;
    /**
     * Together with phase it prefixes every per-phase preference key, e.g. course android and
     * phase basic give androidbasicfinaldone and androidbasicchptxt.
     */
    public String course = "";
    /**
     * Read in onCreate from a key that depends on course; it stays empty when course matches none
     * of the known values.
     */
    public String phase = "";
    /**
     * Turned true by a successful fetch's UI callback; when no cache string exists, onResume then
     * rebuilds from the lists in memory instead of fetching again.
     */
    public boolean loaded = false;
    /**
     * True when the response could not be read or parsed or held no chapters; written on the fetch
     * thread and read by that fetch's closing callback on the UI thread.
     */
    public boolean loadFailed = false;
    /**
     * loading is set on the UI thread when a fetch starts and cleared by that fetch's last UI
     * callback, so only one fetch at a time fills the lists below.
     */
    public boolean loading = false;
    /**
     * These five lists and chapterImages are index-aligned: entry i of each is the same chapter,
     * in server order, since every fetch and cache pass adds exactly one value to each list per
     * chapter.
     */
    public ArrayList<Integer> chapterNumbers;
    /**
     * Values are only 0, 50 or 100; chapterCompleted is true exactly when progress is 100, and
     * chapterCurrent exactly when it is 0.
     */
    public ArrayList<Integer> chapterProgress;
    public ArrayList<Boolean> chapterCompleted;
    public ArrayList<Boolean> chapterCurrent;
    public ArrayList<String> chapterNames;
    /**
     * One slot per chapter, null when its download or decode failed or its cached file could not
     * be read; the array itself, not a copy, goes to ChapterAdapter.
     */
    public Bitmap[] chapterImages;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);
        // Opened before any view work; onResume, which runs after onCreate, relies on this and on
        // the lists created below.
        prefs = getSharedPreferences("procoding", Context.MODE_PRIVATE);

        mainLayout = findViewById(R.id.rvmain);
        loadingLayout = findViewById(R.id.rvload);
        welcomeText = findViewById(R.id.welcome);
        // icon and refreshButton are used only within onCreate, so they are locals rather than
        // fields.
        ImageView icon = findViewById(R.id.icon);
        iconText = findViewById(R.id.icontxt);
        phaseText = findViewById(R.id.tphase);
        galleryButton = findViewById(R.id.gallery);
        settingsButton = findViewById(R.id.settings);
        ImageButton refreshButton = findViewById(R.id.refresh);
        progressBar = findViewById(R.id.probar);
        chapterList = findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.back);

        // Each known course picks an icon, a label and its own preference key for the phase. An
        // unknown or empty course keeps the layout's default icon and text and leaves phase empty,
        // so later keys are the course followed directly by their suffix.
        course = prefs.getString("course", "");
        if (course.equals("android")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.androidapp));
            phase = prefs.getString("andphase", "");
            iconText.setText(getString(R.string.android));
        } else if (course.equals("html5")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.html5));
            phase = prefs.getString("ht5phase", "");
            iconText.setText(getString(R.string.html5));
        } else if (course.equals("website")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.website));
            phase = prefs.getString("webphase", "");
            iconText.setText(getString(R.string.website));
        } else if (course.equals("unity")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unity));
            phase = prefs.getString("uniphase", "");
            iconText.setText(getString(R.string.unity));
        } else if (course.equals("windows")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winform));
            phase = prefs.getString("winphase", "");
            iconText.setText(getString(R.string.winform));
        } else if (course.equals("aws")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.aws));
            phase = prefs.getString("awsphase", "");
            iconText.setText(getString(R.string.aws));
        } else if (course.equals("gcp")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gcp));
            phase = prefs.getString("gcpphase", "");
            iconText.setText(getString(R.string.gcp));
        } else if (course.equals("animation")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.animation));
            phase = prefs.getString("aniphase", "");
            iconText.setText(getString(R.string.animation));
        } else if (course.equals("graphic")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.graphics));
            phase = prefs.getString("graphphase", "");
            iconText.setText(getString(R.string.graphics));
        } else if (course.equals("algorithm")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.algorithm));
            phase = prefs.getString("algophase", "");
            iconText.setText(getString(R.string.algorithm));
        } else if (course.equals("mlai")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mlai));
            phase = prefs.getString("mlaiphase", "");
            iconText.setText(getString(R.string.mlai));
        } else if (course.equals("mern")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mern));
            phase = prefs.getString("mernphase", "");
            iconText.setText(getString(R.string.mern));
        } else if (course.equals("flutter")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flutter));
            phase = prefs.getString("flutphase", "");
            iconText.setText(getString(R.string.flutter));
        } else if (course.equals("cadd")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cadd));
            phase = prefs.getString("caddphase", "");
            iconText.setText(getString(R.string.cadd));
        } else if (course.equals("iot")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.electronics));
            phase = prefs.getString("iotphase", "");
            iconText.setText(getString(R.string.iot));
        }
        else if (course.equals("test")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.test));
            phase = prefs.getString("testphase", "");
            iconText.setText(getString(R.string.softtest));
        }
        // Shown as stored, including when empty.
        phaseText.setText(phase);

        // Created once and then cleared and refilled, never replaced, so the fetch threads and the
        // UI thread work on the same list objects for the activity's whole life.
        chapterNumbers = new ArrayList<>();
        chapterProgress = new ArrayList<>();
        chapterCompleted = new ArrayList<>();
        chapterCurrent = new ArrayList<>();
        chapterNames = new ArrayList<>();

        // Horizontal, so chapters scroll sideways; scrollToPosition later restores a saved index
        // through this manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chapterList.setLayoutManager(layoutManager);
        // DefaultItemAnimator animates item changes, though rebuilds here replace the adapter
        // rather than notify changes.
        chapterList.setItemAnimator(new DefaultItemAnimator());

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the static field pendingAdCount on procodinghome to 2 before leaving;
                // finish removes this screen, so back from the gallery does not return here.
                procodinghome.pendingAdCount = 2;
                Intent i = new Intent(chapters.this, gallery.class);
                startActivity(i);
                finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without finish, so returning runs onResume, which reapplies the
                // darktheme setting and shows, recomputes or reloads the list.
                Intent i = new Intent(chapters.this, settings.class);
                startActivity(i);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a fetch runs, a tap starts no second one on the same lists: the running
                // fetch shows its list when it ends.
                if (loading)
                    return;
                // The failure layout is hidden and the progress bar shown until this fetch's
                // closing callback.
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Reset before the thread starts so the closing callback reports only this fetch's
                // outcome.
                loadFailed = false;
                Thread fetchThread = new Thread() {
                    public void run() {
                        try {
                            // Body: a JSON object with one constant field plus course and phase,
                            // which select the chapters returned.
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("SfWQeaSDF", "API_SECRET_PLACEHOLDER");
                            // course and phase are read from the fields when the thread runs,
                            // after onCreate set them.
                            jsonParam.put("course", course);
                            jsonParam.put("phase", phase);

                            // This one string yields both the declared length and the bytes
                            // written, so they match as fixed-length streaming requires.
                            String urlParameters = jsonParam.toString();

                            // The same endpoint serves all three fetch paths in this class; only
                            // course and phase vary the reply.
                            URL url = new URL("https://www.content-host.example/courses/all_chapters.php");
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                            // Output must be enabled before connect for a body to be sent; caching
                            // is off so each request reaches the server.
                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            connection.setRequestMethod("POST");
                            // Connect and read each give up after 10000 ms; the timeout surfaces
                            // as an IOException and ends as a failed load.
                            connection.setReadTimeout(10000);
                            connection.setConnectTimeout(10000);
                            // Content-Length is sent up front and the body is not buffered;
                            // writing a different number of bytes than declared makes the request
                            // fail.
                            connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
                            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                            connection.connect();

                            // The body is flushed before getInputStream so all declared bytes are
                            // sent before the reply is awaited.
                            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            os.write(urlParameters.getBytes());
                            os.flush();

                            // getInputStream throws for an HTTP error status, so such a reply is
                            // treated as a failed load like a network error.
                            InputStream in = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            // sb collects the whole body first, since the array parser needs the
                            // complete text.
                            StringBuilder sb = new StringBuilder();
                            String line;
                            // readLine drops line breaks; joining lines without separators keeps
                            // the JSON valid, since breaks between tokens are only whitespace and
                            // JSON strings cannot hold raw breaks.
                            while ((line = reader.readLine()) != null)
                                sb.append(line);

                            // The trimmed body must be a JSON array, else JSONException fails the
                            // load. Each object needs nam and path; sno is read from every chapter
                            // except the first of two or more, whose number is recorded as 1.
                            JSONArray chapterArray = new JSONArray(sb.toString().trim());

                            os.close();
                            in.close();
                            // disconnect releases the connection once the reply is fully consumed.
                            connection.disconnect();

                            // Clearing starts only after the reply parsed, so a network or parse
                            // failure before this point leaves the previous lists as they were.
                            chapterNumbers.clear();
                            chapterProgress.clear();
                            chapterCompleted.clear();
                            chapterCurrent.clear();
                            chapterNames.clear();
                            // A fresh array sized to the reply replaces the old one; slot i is
                            // filled for chapter i in the loop.
                            chapterImages = new Bitmap[chapterArray.length()];

                            // Turns false when any image download throws; then neither image files
                            // nor a cache string are written for this fetch.
                            boolean cacheImages = true;
                            for (int i = 0; i < chapterArray.length(); i++) {
                                JSONObject jsonObject = chapterArray.getJSONObject(i);
                                chapterNames.add(jsonObject.getString("nam"));
                                // Key of the stored count that every branch compares with chapter
                                // boundaries taken from sno values; an absent value reads as 0.
                                String compareKey = course + phase + "finaldone";
                                // First of two or more chapters: its end is one below the second
                                // chapter's sno, e.g. second sno 6 gives ercount 5. It shows 100
                                // once the count reaches that end and 50 below it, never 0, and
                                // its number is recorded as 1 whatever its own sno.
                                if (i == 0 && chapterArray.length() >= 2) {
                                    int ercount = chapterArray.getJSONObject(1).getInt("sno") - 1;
                                    // In the basic phase, when course+miniwelldone is true and the
                                    // count is below the first chapter's end, the count and
                                    // course+phase+down are both raised to that end, e.g. from 2
                                    // to 5; commit saves both before the count is read on the next
                                    // lines, so the first chapter then shows 100.
                                    if (phase.equals("basic")) {
                                        String dl_key = course + phase + "down";
                                        String mini_key = course + "miniwelldone";
                                        if (prefs.getInt(compareKey, 0) < ercount && prefs.getBoolean(mini_key, false)) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putInt(compareKey, ercount);
                                            editor.putInt(dl_key, ercount);
                                            editor.commit();
                                        }
                                    }
                                    int comp = prefs.getInt(compareKey, 0);
                                    chapterNumbers.add(1);
                                    if (comp < ercount) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    }
                                } else if (i == chapterArray.length() - 1) {
                                    // Last chapter, and the only one when the array has a single
                                    // entry: its end is course+phase+total, or sno + 10 when
                                    // unset, e.g. sno 11 gives 21. Count at or above the end gives
                                    // 100, at or above sno - 1 gives 50, below that 0 with the
                                    // current flag.
                                    int comp = prefs.getInt(compareKey, 0);
                                    int startsno = jsonObject.getInt("sno");
                                    String download_key = course + phase + "total";
                                    int ercount = prefs.getInt(download_key, startsno + 10);
                                    chapterNumbers.add(startsno);
                                    if (comp >= ercount) {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    } else if (comp >= (startsno - 1)) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(0);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(true);
                                    }
                                } else if (chapterArray.length() > i + 1) {
                                    // Every index between first and last lands here, so each
                                    // chapter adds exactly one value to every list. Its end is one
                                    // below the next sno. With sno 1, 6, 11 and count 7, the first
                                    // chapter gets 100 (7 >= 5), the second 50 (7 < 10, 7 >= 5),
                                    // the last 0 and current (7 < 21, 7 < 10).
                                    int ercount = chapterArray.getJSONObject(i + 1).getInt("sno") - 1;
                                    int startsno = jsonObject.getInt("sno");
                                    int comp = prefs.getInt(compareKey, 0);
                                    chapterNumbers.add(startsno);
                                    if (comp >= ercount) {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    } else if (comp >= (startsno - 1)) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(0);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(true);
                                    }
                                }
                                try {
                                    // Each image URL is the course base address plus the chapter's
                                    // path field; downloads run one after another on this thread
                                    // before the list is shown.
                                    URL pathurl = new URL("https://www.content-host.example/courses/" + jsonObject.getString("path"));
                                    URLConnection urlConnection = pathurl.openConnection();
                                    // openConnection plus getInputStream performs the request; the
                                    // stream is closed after decoding.
                                    InputStream inputStream = urlConnection.getInputStream();
                                    // decodeStream returns null for data it cannot decode without
                                    // throwing, so that slot is null while cacheImages stays true.
                                    chapterImages[i] = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                } catch (IOException | OutOfMemoryError ee) {
                                    cacheImages = false;
                                    chapterImages[i] = null;
                                }
                            }
                            // A reply with an empty array counts as a failure: no adapter is set
                            // and the closing callback shows the failure layout.
                            if (chapterNames.size() > 0) {
                                // toArray copies the lists on this thread, so the adapter built
                                // later on the UI thread gets this snapshot rather than the live
                                // lists.
                                Integer[] chaptersNoArray = chapterNumbers.toArray(new Integer[0]);
                                String course_key = course + phase + "done";
                                String comparison_key = course + phase + "finaldone";
                                // The scroll index is read from course+phase+chapscroll with 0 as
                                // default; the same key is also given to the adapter.
                                String chapter_scroll_key = course + phase + "chapscroll";
                                Integer[] progressArr = chapterProgress.toArray(new Integer[0]);
                                Boolean[] completedArr = chapterCompleted.toArray(new Boolean[0]);
                                Boolean[] currentArray = chapterCurrent.toArray(new Boolean[0]);
                                String[] chapterNamesArr = chapterNames.toArray(new String[0]);
                                // Posted before the closing callback at the end of run, and the UI
                                // thread runs posts from one thread in order, so the adapter is
                                // set before loading clears; loaded turns true only here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter receives the activity, course, phase, three
                                        // preference keys built above, the five copied arrays and
                                        // the live image array.
                                        ChapterAdapter chapterAdapter = new ChapterAdapter(chapters.this, chaptersNoArray, course, phase, course_key, comparison_key, chapter_scroll_key, progressArr, completedArr, currentArray, chapterNamesArr, chapterImages);
                                        chapterList.setAdapter(chapterAdapter);
                                        chapterList.scrollToPosition(prefs.getInt(chapter_scroll_key, 0));
                                        chapterList.setVisibility(View.VISIBLE);
                                        loaded = true;
                                    }
                                });
                                // Saving runs after the list is posted, so chapters appear first;
                                // loading stays true until saving ends, because the closing
                                // callback is posted after this block.
                                if (cacheImages) {
                                    boolean cached = true;
                                    // cacheText grows by one entry per chapter in index order,
                                    // matching the slot order onResume rebuilds.
                                    String cacheText = "";
                                    for (int r = 0; r < chapterImages.length; r++) {
                                        // The file name is course, phase and index, e.g. android,
                                        // basic and 0 give androidbasic0.png; a saved first
                                        // chapter named Intro adds 1ζIntroζandroidbasic0.pngξ.
                                        String path = course + phase + r + ".png";
                                        if (saveBitmap(chapterImages[r], path)) {
                                            cacheText = cacheText + chaptersNoArray[r] + "ζ" + chapterNamesArr[r] + "ζ" + path + "ξ";
                                        } else {
                                            // One failed save stops the loop and leaves the stored
                                            // cache string as it was.
                                            cached = false;
                                            break;
                                        }
                                    }
                                    // Stored only when the loop ran through every chapter, so a
                                    // stored string lists every chapter of the reply.
                                    if (cached) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // apply writes to disk in the background; the next
                                        // onResume finds this string and builds the list without a
                                        // request.
                                        editor.putString(course + phase + "chptxt", cacheText);
                                        editor.apply();
                                    }
                                }
                            } else {
                                loadFailed = true;
                            }
                        } catch (IOException | JSONException | RuntimeException e) {
                            loadFailed = true;
                        }
                        // Runs after every fetch, whatever its outcome: shows the failure layout
                        // only when loadFailed, hides the progress bar and clears loading so the
                        // next refresh or fetch may start.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadFailed)
                                    loadingLayout.setVisibility(View.VISIBLE);
                                else
                                    loadingLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        });
                        Thread.currentThread().interrupt();
                        super.run();
                    }
                };
                // Set on the UI thread before start, so the closing callback that clears it cannot
                // run before it is set.
                loading = true;
                fetchThread.start();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Writes the bitmap as a PNG under files/extra_imgs, creating the folder when it is missing.
     * An existing file with the same name is left untouched and still counts as success, and so
     * does a null bitmap (an image that could not be decoded), which writes no file: its chapter is
     * read back from the cache without an image. Returns false when writing or closing throws
     * IOException, or when writing throws OutOfMemoryError.
     */
    private boolean saveBitmap(Bitmap bitmap, String fileName) {
        boolean success = true;
        // Images live under extra_imgs in app-private files; onResume decodes them back from this
        // same folder by the file names stored in the cache string.
        File dir = new File(getFilesDir().getAbsolutePath()+ File.separator + "extra_imgs" + File.separator);
        // mkdirs runs only when the folder is missing; if it fails, opening the stream below
        // throws and the save returns false.
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(getFilesDir().getAbsolutePath()+ File.separator + "extra_imgs" + File.separator + fileName);
        if (!file.exists() && bitmap != null) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                // Quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (IOException | OutOfMemoryError ignored) {
                success = false;
            } finally {
                // The finally block closes the stream after a failed write as well.
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException ignored) {
                    success = false;
                }
            }
        }
        return success;
    }

    @Override
    public final void onBackPressed() {
        // System back does the same as the back button and finishes this screen.
        finish();
    }

    @Override
    public final void onResume() {
        // Applied on every resume, so a theme change made in settings shows on return. Dark uses
        // the pattern background, white text and untinted buttons; light uses patternc, black text
        // and a black SRC_IN tint that recolors the button icons.
        if (prefs.getBoolean("darktheme", false)) {
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.pattern));
            welcomeText.setTextColor(Color.WHITE);
            iconText.setTextColor(Color.WHITE);
            phaseText.setTextColor(Color.WHITE);
            galleryButton.clearColorFilter();
            settingsButton.clearColorFilter();
            backButton.clearColorFilter();
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.patternc));
            welcomeText.setTextColor(Color.BLACK);
            iconText.setTextColor(Color.BLACK);
            phaseText.setTextColor(Color.BLACK);
            galleryButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            settingsButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            backButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }

        // Cached chapter list: entries separated by ξ, each entry is number ζ name ζ image file name
        String inner_chapters = prefs.getString(course+phase+"chptxt", "");
        // Sources are tried in order: a running fetch, a non-empty cache string, lists from an
        // earlier fetch, and only when none applies a new fetch.
        if (loading) {
            // A fetch is still running on these lists. It shows its list and hides the progress
            // bar when it ends.
        } else if (!inner_chapters.equals("")) {
            // badCache turns true only when a cache entry is malformed.
            boolean badCache = false;
            // Lists and images still in memory are reused as they are; otherwise the cache string
            // is parsed into the lists.
            if (chapterNames.size() > 0 && chapterImages != null)
                badCache = false;
            else {
                // split drops trailing empty strings, so the final ξ adds no empty entry:
                // 1ζIntroζa0.pngξ6ζLoopsζa1.pngξ gives two entries of three fields each.
                String[] chapters = inner_chapters.split("ξ");
                chapterImages = new Bitmap[chapters.length];
                for (int r = 0; r < chapters.length; r++) {
                    String[] details = chapters[r].split("ζ");
                    // An entry with fewer than three fields marks the cache bad; entries read
                    // before it stay in the lists until the fetch below clears them.
                    if (details.length >= 3) {
                        chapterNumbers.add(Integer.parseInt(details[0]));
                        chapterNames.add(details[1]);
                        try {
                            // decodeFile returns null when the file is absent or unreadable, as
                            // for a chapter cached with a null image, so that slot stays null.
                            chapterImages[r] = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + details[2]);
                        } catch (OutOfMemoryError ignored) {
                            chapterImages[r] = null;
                        }
                    } else {
                        badCache = true;
                        break;
                    }
                }
            }
            // Progress is recomputed from the stored count on every resume, so counts changed
            // since the list was built show on return.
            if (!badCache) {
                if (chapterNames.size() > 0) {
                    chapterProgress.clear();
                    chapterCompleted.clear();
                    chapterCurrent.clear();
                    String compare_key = course + phase + "finaldone";
                    for (int u = 0; u < chapterNames.size(); u++) {
                        // Same rules as the fetch, with sno values taken from chapterNumbers:
                        // entry 1 bounds the first chapter, the next entry each middle one, and
                        // course+phase+total, default number + 10, the last one.
                        if (u == 0 && chapterNumbers.size() >= 2) {
                            // Example: chapterNumbers 1, 6, 11 and a stored count of 5 make the
                            // first chapter 100, since 5 >= 6 - 1.
                            if (prefs.getInt(compare_key, 0) >= (chapterNumbers.get(1) - 1)) {
                                chapterProgress.add(100);
                                chapterCompleted.add(true);
                                chapterCurrent.add(false);
                            } else {
                                chapterProgress.add(50);
                                chapterCompleted.add(false);
                                chapterCurrent.add(false);
                            }
                        } else if (u == chapterNumbers.size() - 1) {
                            int comp = prefs.getInt(compare_key, 0);
                            int startsno = chapterNumbers.get(u);
                            String download_key = course + phase + "total";
                            int ercount = prefs.getInt(download_key, startsno + 10);
                            if (comp >= ercount) {
                                chapterProgress.add(100);
                                chapterCompleted.add(true);
                                chapterCurrent.add(false);
                            } else if (comp >= (startsno - 1)) {
                                chapterProgress.add(50);
                                chapterCompleted.add(false);
                                chapterCurrent.add(false);
                            } else {
                                chapterProgress.add(0);
                                chapterCompleted.add(false);
                                chapterCurrent.add(true);
                            }
                        } else if (chapterNumbers.size() > u + 1) {
                            // er_start is the last position before the next chapter begins, e.g.
                            // next number 11 gives 10.
                            int er_start = chapterNumbers.get(u + 1) - 1;
                            int startsno = chapterNumbers.get(u);
                            int comp = prefs.getInt(compare_key, 0);
                            if (comp >= er_start) {
                                chapterProgress.add(100);
                                chapterCompleted.add(true);
                                chapterCurrent.add(false);
                            } else if (comp >= (startsno - 1)) {
                                chapterProgress.add(50);
                                chapterCompleted.add(false);
                                chapterCurrent.add(false);
                            } else {
                                chapterProgress.add(0);
                                chapterCompleted.add(false);
                                chapterCurrent.add(true);
                            }
                        }
                    }
                    Integer[] chaptersNoArray = chapterNumbers.toArray(new Integer[0]);
                    String course_key = course + phase + "done";
                    String comparison_key = course + phase + "finaldone";
                    String chapter_scroll_key = course + phase + "chapscroll";
                    Integer[] progressArr = chapterProgress.toArray(new Integer[0]);
                    Boolean[] completedArr = chapterCompleted.toArray(new Boolean[0]);
                    Boolean[] currentArray = chapterCurrent.toArray(new Boolean[0]);
                    String[] chapterNamesArr = chapterNames.toArray(new String[0]);
                    // A new adapter built from fresh array copies replaces the old one;
                    // chapterImages is passed as it is.
                    ChapterAdapter chapterAdapter = new ChapterAdapter(chapters.this, chaptersNoArray, course, phase, course_key, comparison_key, chapter_scroll_key, progressArr, completedArr, currentArray, chapterNamesArr, chapterImages);
                    chapterList.setAdapter(chapterAdapter);
                    chapterList.scrollToPosition(prefs.getInt(chapter_scroll_key, 0));
                    chapterList.setVisibility(View.VISIBLE);
                    // This path makes no request, so both the failure layout and the progress bar
                    // are hidden here.
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // The bad string is emptied with commit before the fetch starts, so later resumes
                // stop parsing it even if this fetch writes no new cache.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(course + phase + "chptxt", "");
                editor.commit();
                // Same request, progress rules, image download and caching as the refresh fetch;
                // it starts from onResume without touching the progress bar or failure layout
                // first.
                Thread fetchThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("SfWQeaSDF", "API_SECRET_PLACEHOLDER");
                            jsonParam.put("course", course);
                            jsonParam.put("phase", phase);

                            String urlParameters = jsonParam.toString();

                            URL url = new URL("https://www.content-host.example/courses/all_chapters.php");
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            connection.setRequestMethod("POST");
                            connection.setReadTimeout(10000);
                            connection.setConnectTimeout(10000);
                            connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
                            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                            connection.connect();

                            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            os.write(urlParameters.getBytes());
                            os.flush();

                            InputStream in = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null)
                                sb.append(line);

                            // As in the refresh fetch, a reply that is not a JSON array fails the
                            // load before any list is touched.
                            JSONArray chapterArray = new JSONArray(sb.toString().trim());

                            os.close();
                            in.close();
                            connection.disconnect();

                            // Clearing here also drops any entries the failed cache parse added
                            // before this fetch began.
                            chapterNumbers.clear();
                            chapterProgress.clear();
                            chapterCompleted.clear();
                            chapterCurrent.clear();
                            chapterNames.clear();
                            chapterImages = new Bitmap[chapterArray.length()];

                            boolean cacheImages = true;
                            for (int i = 0; i < chapterArray.length(); i++) {
                                JSONObject jsonObject = chapterArray.getJSONObject(i);
                                chapterNames.add(jsonObject.getString("nam"));
                                String compareKey = course + phase + "finaldone";
                                if (i == 0 && chapterArray.length() >= 2) {
                                    int ercount = chapterArray.getJSONObject(1).getInt("sno") - 1;
                                    if (phase.equals("basic")) {
                                        String dl_key = course + phase + "down";
                                        String mini_key = course + "miniwelldone";
                                        if (prefs.getInt(compareKey, 0) < ercount && prefs.getBoolean(mini_key, false)) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putInt(compareKey, ercount);
                                            editor.putInt(dl_key, ercount);
                                            editor.commit();
                                        }
                                    }
                                    int comp = prefs.getInt(compareKey, 0);
                                    chapterNumbers.add(1);
                                    if (comp < ercount) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    }
                                } else if (i == chapterArray.length() - 1) {
                                    int comp = prefs.getInt(compareKey, 0);
                                    int startsno = jsonObject.getInt("sno");
                                    String download_key = course + phase + "total";
                                    int ercount = prefs.getInt(download_key, startsno + 10);
                                    chapterNumbers.add(startsno);
                                    if (comp >= ercount) {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    } else if (comp >= (startsno - 1)) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(0);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(true);
                                    }
                                } else if (chapterArray.length() > i + 1) {
                                    int ercount = chapterArray.getJSONObject(i + 1).getInt("sno") - 1;
                                    int startsno = jsonObject.getInt("sno");
                                    int comp = prefs.getInt(compareKey, 0);
                                    chapterNumbers.add(startsno);
                                    if (comp >= ercount) {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    } else if (comp >= (startsno - 1)) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(0);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(true);
                                    }
                                }
                                try {
                                    URL pathurl = new URL("https://www.content-host.example/courses/" + jsonObject.getString("path"));
                                    URLConnection urlConnection = pathurl.openConnection();
                                    InputStream inputStream = urlConnection.getInputStream();
                                    // A null from decodeStream here, too, leaves cacheImages true
                                    // and later yields a cache entry whose file is never written.
                                    chapterImages[i] = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                } catch (IOException | OutOfMemoryError ee) {
                                    cacheImages = false;
                                    chapterImages[i] = null;
                                }
                            }
                            // The same empty-array rule as refresh applies: no adapter, failure
                            // layout shown, and the emptied cache string stays empty.
                            if (chapterNames.size() > 0) {
                                Integer[] chaptersNoArray = chapterNumbers.toArray(new Integer[0]);
                                String course_key = course + phase + "done";
                                String comparison_key = course + phase + "finaldone";
                                String chapter_scroll_key = course + phase + "chapscroll";
                                Integer[] progressArr = chapterProgress.toArray(new Integer[0]);
                                Boolean[] completedArr = chapterCompleted.toArray(new Boolean[0]);
                                Boolean[] currentArray = chapterCurrent.toArray(new Boolean[0]);
                                String[] chapterNamesArr = chapterNames.toArray(new String[0]);
                                // As in the refresh fetch, the adapter is set on the UI thread
                                // from arrays copied on this thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChapterAdapter chapterAdapter = new ChapterAdapter(chapters.this, chaptersNoArray, course, phase, course_key, comparison_key, chapter_scroll_key, progressArr, completedArr, currentArray, chapterNamesArr, chapterImages);
                                        chapterList.setAdapter(chapterAdapter);
                                        chapterList.scrollToPosition(prefs.getInt(chapter_scroll_key, 0));
                                        chapterList.setVisibility(View.VISIBLE);
                                        loaded = true;
                                    }
                                });
                                // When every save succeeds, the new cache string replaces the one
                                // emptied before this fetch.
                                if (cacheImages) {
                                    boolean cached = true;
                                    String cacheText = "";
                                    for (int r = 0; r < chapterImages.length; r++) {
                                        String path = course + phase + r + ".png";
                                        if (saveBitmap(chapterImages[r], path)) {
                                            cacheText = cacheText + chaptersNoArray[r] + "ζ" + chapterNamesArr[r] + "ζ" + path + "ξ";
                                        } else {
                                            cached = false;
                                            break;
                                        }
                                    }
                                    if (cached) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString(course + phase + "chptxt", cacheText);
                                        editor.apply();
                                    }
                                }
                            } else {
                                loadFailed = true;
                            }
                        } catch (IOException | JSONException | RuntimeException e) {
                            loadFailed = true;
                        }
                        // Closing callback, posted after the adapter post, clears loading so later
                        // resumes and refresh taps act again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadFailed)
                                    loadingLayout.setVisibility(View.VISIBLE);
                                else
                                    loadingLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        });
                        Thread.currentThread().interrupt();
                        super.run();
                    }
                };
                // As on refresh, an earlier failure must not cover the list this fetch loads.
                loadFailed = false;
                loading = true;
                fetchThread.start();
            }
        } else {
            // No cache string but lists from an earlier fetch of this activity, for instance when
            // a fetch stored no cache string because an image download failed: progress is
            // recomputed and the adapter rebuilt without a request.
            if (loaded) {
                if (chapterNames.size() > 0) {
                    chapterProgress.clear();
                    chapterCompleted.clear();
                    chapterCurrent.clear();
                    String compare_key = course + phase + "finaldone";
                    // Same progress rules as the cache path above, applied to the lists in memory.
                    for (int u = 0; u < chapterNames.size(); u++) {
                        if (u == 0 && chapterNumbers.size() >= 2) {
                            if (prefs.getInt(compare_key, 0) >= (chapterNumbers.get(1) - 1)) {
                                chapterProgress.add(100);
                                chapterCompleted.add(true);
                                chapterCurrent.add(false);
                            } else {
                                chapterProgress.add(50);
                                chapterCompleted.add(false);
                                chapterCurrent.add(false);
                            }
                        } else if (u == chapterNumbers.size() - 1) {
                            int comp = prefs.getInt(compare_key, 0);
                            int startsno = chapterNumbers.get(u);
                            String download_key = course + phase + "total";
                            int ercount = prefs.getInt(download_key, startsno + 10);
                            if (comp >= ercount) {
                                chapterProgress.add(100);
                                chapterCompleted.add(true);
                                chapterCurrent.add(false);
                            } else if (comp >= (startsno - 1)) {
                                chapterProgress.add(50);
                                chapterCompleted.add(false);
                                chapterCurrent.add(false);
                            } else {
                                chapterProgress.add(0);
                                chapterCompleted.add(false);
                                chapterCurrent.add(true);
                            }
                        } else if (chapterNumbers.size() > u + 1) {
                            int er_start = chapterNumbers.get(u + 1) - 1;
                            int startsno = chapterNumbers.get(u);
                            int comp = prefs.getInt(compare_key, 0);
                            if (comp >= er_start) {
                                chapterProgress.add(100);
                                chapterCompleted.add(true);
                                chapterCurrent.add(false);
                            } else if (comp >= (startsno - 1)) {
                                chapterProgress.add(50);
                                chapterCompleted.add(false);
                                chapterCurrent.add(false);
                            } else {
                                chapterProgress.add(0);
                                chapterCompleted.add(false);
                                chapterCurrent.add(true);
                            }
                        }
                    }
                    // The adapter receives copies, so later changes to the lists do not reach it.
                    Integer[] chaptersNoArray = chapterNumbers.toArray(new Integer[0]);
                    String course_key = course + phase + "done";
                    String comparison_key = course + phase + "finaldone";
                    String chapter_scroll_key = course + phase + "chapscroll";
                    Integer[] progressArr = chapterProgress.toArray(new Integer[0]);
                    Boolean[] completedArr = chapterCompleted.toArray(new Boolean[0]);
                    Boolean[] currentArray = chapterCurrent.toArray(new Boolean[0]);
                    String[] chapterNamesArr = chapterNames.toArray(new String[0]);
                    // Unlike the cache path, this rebuild leaves the failure layout and progress
                    // bar as they are.
                    ChapterAdapter chapterAdapter = new ChapterAdapter(chapters.this, chaptersNoArray, course, phase, course_key, comparison_key, chapter_scroll_key, progressArr, completedArr, currentArray, chapterNamesArr, chapterImages);
                    chapterList.setAdapter(chapterAdapter);
                    chapterList.scrollToPosition(prefs.getInt(chapter_scroll_key, 0));
                    chapterList.setVisibility(View.VISIBLE);
                }
            } else {
                // No cache string and nothing loaded yet, as on a first visit to a phase: fetch in
                // the background exactly as the other two fetch paths do.
                Thread fetchThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("SfWQeaSDF", "API_SECRET_PLACEHOLDER");
                            jsonParam.put("course", course);
                            jsonParam.put("phase", phase);

                            String urlParameters = jsonParam.toString();

                            URL url = new URL("https://www.content-host.example/courses/all_chapters.php");
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            connection.setRequestMethod("POST");
                            connection.setReadTimeout(10000);
                            connection.setConnectTimeout(10000);
                            connection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
                            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                            connection.connect();

                            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            os.write(urlParameters.getBytes());
                            os.flush();

                            InputStream in = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null)
                                sb.append(line);

                            // Parsing fails here for an error page or an empty body, leaving the
                            // lists untouched and the failure layout shown by the closing
                            // callback.
                            JSONArray chapterArray = new JSONArray(sb.toString().trim());

                            os.close();
                            in.close();
                            connection.disconnect();

                            chapterNumbers.clear();
                            chapterProgress.clear();
                            chapterCompleted.clear();
                            chapterCurrent.clear();
                            chapterNames.clear();
                            // The image array is replaced before the loop, so an array already
                            // handed to an earlier adapter keeps its own bitmaps.
                            chapterImages = new Bitmap[chapterArray.length()];

                            boolean cacheImages = true;
                            for (int i = 0; i < chapterArray.length(); i++) {
                                JSONObject jsonObject = chapterArray.getJSONObject(i);
                                chapterNames.add(jsonObject.getString("nam"));
                                String compareKey = course + phase + "finaldone";
                                // First-chapter rule, including the basic-phase raise of the
                                // stored count, as described for the refresh fetch.
                                if (i == 0 && chapterArray.length() >= 2) {
                                    int ercount = chapterArray.getJSONObject(1).getInt("sno") - 1;
                                    if (phase.equals("basic")) {
                                        String dl_key = course + phase + "down";
                                        String mini_key = course + "miniwelldone";
                                        if (prefs.getInt(compareKey, 0) < ercount && prefs.getBoolean(mini_key, false)) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putInt(compareKey, ercount);
                                            editor.putInt(dl_key, ercount);
                                            editor.commit();
                                        }
                                    }
                                    int comp = prefs.getInt(compareKey, 0);
                                    chapterNumbers.add(1);
                                    if (comp < ercount) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    }
                                } else if (i == chapterArray.length() - 1) {
                                    int comp = prefs.getInt(compareKey, 0);
                                    int startsno = jsonObject.getInt("sno");
                                    String download_key = course + phase + "total";
                                    // As in the other fetches, course+phase+total, when set,
                                    // overrides the default end of sno + 10 for the last chapter.
                                    int ercount = prefs.getInt(download_key, startsno + 10);
                                    chapterNumbers.add(startsno);
                                    if (comp >= ercount) {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    } else if (comp >= (startsno - 1)) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(0);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(true);
                                    }
                                } else if (chapterArray.length() > i + 1) {
                                    int ercount = chapterArray.getJSONObject(i + 1).getInt("sno") - 1;
                                    int startsno = jsonObject.getInt("sno");
                                    int comp = prefs.getInt(compareKey, 0);
                                    chapterNumbers.add(startsno);
                                    if (comp >= ercount) {
                                        chapterProgress.add(100);
                                        chapterCompleted.add(true);
                                        chapterCurrent.add(false);
                                    } else if (comp >= (startsno - 1)) {
                                        chapterProgress.add(50);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(false);
                                    } else {
                                        chapterProgress.add(0);
                                        chapterCompleted.add(false);
                                        chapterCurrent.add(true);
                                    }
                                }
                                try {
                                    URL pathurl = new URL("https://www.content-host.example/courses/" + jsonObject.getString("path"));
                                    URLConnection urlConnection = pathurl.openConnection();
                                    InputStream inputStream = urlConnection.getInputStream();
                                    chapterImages[i] = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                } catch (IOException | OutOfMemoryError ee) {
                                    cacheImages = false;
                                    chapterImages[i] = null;
                                }
                            }
                            // An empty array leaves loaded false, so the next resume without a
                            // cache string tries again.
                            if (chapterNames.size() > 0) {
                                Integer[] chaptersNoArray = chapterNumbers.toArray(new Integer[0]);
                                String course_key = course + phase + "done";
                                String comparison_key = course + phase + "finaldone";
                                String chapter_scroll_key = course + phase + "chapscroll";
                                Integer[] progressArr = chapterProgress.toArray(new Integer[0]);
                                Boolean[] completedArr = chapterCompleted.toArray(new Boolean[0]);
                                Boolean[] currentArray = chapterCurrent.toArray(new Boolean[0]);
                                String[] chapterNamesArr = chapterNames.toArray(new String[0]);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChapterAdapter chapterAdapter = new ChapterAdapter(chapters.this, chaptersNoArray, course, phase, course_key, comparison_key, chapter_scroll_key, progressArr, completedArr, currentArray, chapterNamesArr, chapterImages);
                                        chapterList.setAdapter(chapterAdapter);
                                        chapterList.scrollToPosition(prefs.getInt(chapter_scroll_key, 0));
                                        chapterList.setVisibility(View.VISIBLE);
                                        loaded = true;
                                    }
                                });
                                // Images and cache are saved only when all downloads succeeded;
                                // otherwise the next resume, with loaded true and no cache string,
                                // rebuilds from memory.
                                if (cacheImages) {
                                    boolean cached = true;
                                    String cacheText = "";
                                    for (int r = 0; r < chapterImages.length; r++) {
                                        String path = course + phase + r + ".png";
                                        if (saveBitmap(chapterImages[r], path)) {
                                            cacheText = cacheText + chaptersNoArray[r] + "ζ" + chapterNamesArr[r] + "ζ" + path + "ξ";
                                        } else {
                                            cached = false;
                                            break;
                                        }
                                    }
                                    // Once stored, the next resume takes the cache branch instead
                                    // of this one.
                                    if (cached) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString(course + phase + "chptxt", cacheText);
                                        editor.apply();
                                    }
                                }
                            } else {
                                loadFailed = true;
                            }
                        } catch (IOException | JSONException | RuntimeException e) {
                            loadFailed = true;
                        }
                        // Posted last, so the UI thread clears loading only after the adapter post
                        // above has run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadFailed)
                                    loadingLayout.setVisibility(View.VISIBLE);
                                else
                                    loadingLayout.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        });
                        Thread.currentThread().interrupt();
                        super.run();
                    }
                };
                loadFailed = false;
                loading = true;
                fetchThread.start();
            }
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        finish();
        super.onDestroy();
    }
}
