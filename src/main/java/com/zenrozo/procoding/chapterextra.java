/*
 * Shows a horizontal list of chapters for the course and phase stored in preferences, with a
 * progress status for each chapter. onCreate binds the views and reads the course and phase. Each
 * onResume applies the theme, then fills the list in one of three ways: from the cached text and
 * saved images, from lists already in memory, or by downloading on a background thread that posts
 * an adapter to the UI thread. The chapter lists, chapterImages and the loading, loadFailed and
 * loaded flags are shared with RefreshClickListener and ChapterLoadThread, which run the same
 * download on a refresh click.
 */
package com.zenrozo.procoding;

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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.work.ChapterAdapter;

public class chapterextra extends AppCompatActivity {

    /**
     * Opened in onCreate from the private "procoding" file. Every per-list key used here is built
     * as course + phase + a suffix such as "finaldone", "total", "done", "chapscroll" or "chptxt".
     */
    public SharedPreferences prefs;

    /**
     * These are parallel lists: index i in each of them and in chapterImages is the same chapter.
     * A download clears and refills all of them. The cached-text path fills only the numbers and
     * names, and the statuses are rebuilt afterwards.
     */
    public ArrayList<Integer> chapterNumbers;
    public ArrayList<Integer> progressValues;
    public ArrayList<Boolean> completedFlags;
    public ArrayList<Boolean> activeFlags;
    public ArrayList<String> chapterNames;
    /**
     * Null until the first load. A slot stays null when its image could not be fetched, decoded or
     * read back from disk.
     */
    public Bitmap[] chapterImages;

    /**
     * Empty until onCreate reads them. They prefix every preference key and image file name, so
     * different values point at a different cache.
     */
    public String course = "";
    public String phase = "";

    /**
     * Bound once in onCreate. Background threads change these views only through runOnUiThread.
     */
    public ConstraintLayout mainLayout;
    public TextView welcomeText;
    public ImageButton galleryButton;
    public ProgressBar progressBar;
    public RecyclerView chapterList;
    public ImageButton settingsButton;
    public ConstraintLayout loadingLayout;
    public ImageButton backButton;
    public TextView iconText;
    public TextView phaseText;

    /**
     * A load sets this to true when it fails or returns no chapters. The refresh click and each
     * load that onResume starts set it back to false first.
     */
    public boolean loadFailed = false;

    /**
     * Set on the UI thread when a load starts and cleared by that load's last UI callback, so only
     * one load at a time fills the lists above.
     */
    public boolean loading = false;

    /**
     * Writes bitmap as a PNG into extra_imgs under the app's files directory, and returns whether
     * the cache text may name that file. The quality argument is ignored for PNG, which is
     * lossless.
     */
    public boolean saveImage(Bitmap bitmap, String file) {
        File mypath;

        File mydir = new File(getFilesDir().getAbsolutePath() +
                File.separator + "extra_imgs" + File.separator);

        if (!mydir.exists()) {
            // If the directory still cannot be made, opening the file below throws, and the method
            // returns false.
            mydir.mkdirs();
        }
        mypath = new File(getFilesDir().getAbsolutePath() +
                File.separator + "extra_imgs" + File.separator + file);
        // An existing file is kept and counts as success, so a newer image under the same name is
        // never written. A null bitmap (an image that could not be decoded) writes no file and also
        // counts as success: its chapter is read back from the cache without an image.
        if (!mypath.exists() && bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                // This return waits for the finally block; if closing fails there, its return
                // false replaces this true.
                return true;

            } catch (IOException | OutOfMemoryError e) {
                return false;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    return false;
                }
            }
        }
        // Reached when the file already exists or the bitmap is null.
        return true;
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        // Must be set before onResume runs, because every branch there reads it.
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);

        mainLayout = findViewById(R.id.rvmain);
        loadingLayout = findViewById(R.id.rvload);
        welcomeText = findViewById(R.id.welcome);
        ImageView icon = findViewById(R.id.icon);
        iconText = findViewById(R.id.icontxt);
        phaseText = findViewById(R.id.tphase);
        galleryButton = findViewById(R.id.gallery);
        settingsButton = findViewById(R.id.settings);
        ImageButton refreshButton = findViewById(R.id.refresh);
        progressBar = findViewById(R.id.probar);
        chapterList = findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.back);

        // The course value decides which preference holds the phase and which label and icon are
        // shown. An unknown or empty course leaves phase empty and keeps the icon from the layout.
        course = prefs.getString("course", "");

        if (course.equals("print")) {
            phase = prefs.getString("prtphase", "");
            iconText.setText(getString(R.string.print));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.print3d));
        } else if (course.equals("animation2")) {
            phase = prefs.getString("an2phase", "");
            iconText.setText(getString(R.string.ani2d));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ani2d));
        } else if (course.equals("interior")) {
            phase = prefs.getString("intphase", "");
            iconText.setText(getString(R.string.interior));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.interior));
        } else if (course.equals("cmd")) {
            phase = prefs.getString("cmdphase", "");
            iconText.setText(getString(R.string.cmd));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cmd));
        }

        // Shown as stored, so an empty phase shows no text.
        phaseText.setText(phase);

        // Created once per activity instance and kept across onResume calls, which is what lets a
        // later resume rebuild the list without downloading.
        chapterNumbers = new ArrayList<>();
        progressValues = new ArrayList<>();
        completedFlags = new ArrayList<>();
        activeFlags = new ArrayList<>();
        chapterNames = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Chapters scroll sideways, so the saved "chapscroll" value restores a position in this
        // horizontal list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chapterList.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        chapterList.setItemAnimator(itemAnimator);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a static counter on procodinghome to 2 before leaving for the gallery.
                procodinghome.pendingAdCount = 2;
                Intent myIntent = new Intent(chapterextra.this, gallery.class);
                chapterextra.this.startActivity(myIntent);
                // Finishing removes this screen instead of leaving it under the gallery.
                chapterextra.this.finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(chapterextra.this, settings.class);
                // Settings opens on top without finishing this screen, so onResume runs again on
                // return and re-reads the theme and progress preferences.
                chapterextra.this.startActivity(myIntent);
            }
        });

        // The refresh listener reaches this activity's fields directly, and the thread it starts
        // works on them too.
        refreshButton.setOnClickListener(new RefreshClickListener(this));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Re-applies the theme, then, unless a load is still running, fills the list one of three
     * ways: from the cached list string, from the lists already in memory after a finished load,
     * or by a fresh download.
     */
    @Override
    public final void onResume() {
        // Read on every resume, so a theme change made elsewhere shows without recreating the
        // activity.
        boolean dark = prefs.getBoolean("darktheme", false);

        if (dark) {
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.pattern));
            welcomeText.setTextColor(Color.WHITE);

            // The dark theme removes the tint so the icons keep their own colors. The light theme
            // tints them black with SRC_IN, which keeps each icon's shape and replaces its color.
            galleryButton.clearColorFilter();
            settingsButton.clearColorFilter();
            backButton.clearColorFilter();

            iconText.setTextColor(Color.WHITE);
            phaseText.setTextColor(Color.WHITE);
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.patternc));
            welcomeText.setTextColor(Color.BLACK);

            galleryButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            settingsButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            backButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

            iconText.setTextColor(Color.BLACK);
            phaseText.setTextColor(Color.BLACK);
        }

        // Cached list: entries of "number ζ name ζ image file", each ended by ξ
        String stored = prefs.getString(course + phase + "chptxt", "");

        if (loading) {
            // A load is still running on these lists. It shows its list and hides the progress bar
            // when it ends.
        } else if (!stored.equals("")) {
            // Set when a cached entry cannot be parsed; it triggers a fresh download further down.
            boolean error = false;

            // The cache is parsed only when nothing is in memory. After a first load or parse,
            // later resumes reuse the lists and images and rebuild only the statuses below.
            if (chapterNames.size() <= 0 || chapterImages == null) {
                // String.split drops trailing empty strings, so the final ξ adds no empty entry:
                // 1ζIntroζcmdmain0.pngξ5ζLoopsζcmdmain1.pngξ gives two entries.
                String[] arr1 = stored.split("ξ");

                // Sized by entry count, so slot i lines up with entry i. A bad entry stops the
                // loop and leaves the later slots null.
                chapterImages = new Bitmap[arr1.length];

                for (int i = 0; i < arr1.length; i++) {
                    String[] arr2 = arr1[i].split("ζ");

                    // Fewer than three parts marks the cache as broken. Parts after the file name
                    // are ignored.
                    if (arr2.length >= 3) {
                        chapterNumbers.add(Integer.parseInt(arr2[0]));
                        chapterNames.add(arr2[1]);

                        try {
                            // decodeFile returns null when the file is missing or is not an image,
                            // so a chapter saved without an image shows none. Only
                            // OutOfMemoryError needs catching here.
                            chapterImages[i] = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() +
                                    File.separator + "extra_imgs" + File.separator +
                                    arr2[2]);
                        } catch (OutOfMemoryError e) {
                            chapterImages[i] = null;
                        }
                    } else {
                        error = true;
                        // Setting i to the length stops the loop at the first bad entry.
                        i = arr1.length;
                    }
                }
            }

            // A broken cache is erased first, with commit so the empty value is stored at once.
            // The list is then downloaded the same way as in the final branch.
            if (error) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(course + phase + "chptxt", "");
                editor.commit();

                // Runs the same request, status rules and caching as ChapterLoadThread, but
                // reaches the activity's fields directly and posts anonymous runnables instead of
                // AdapterUpdater and LoadingHider.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonobj = new JSONObject();

                            jsonobj.put("SfWQeaSDF", "YOUR_API_KEY");
                            jsonobj.put("course", course);

                            String jsonString = jsonobj.toString();

                            // Same endpoint and request settings as the first-visit download
                            // below. The connect and read timeouts are 10000 milliseconds each.
                            URL url = new URL("https://courses.example/app/extras/all_chapters.php");
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setDoOutput(true);
                            urlConnection.setDoInput(true);
                            urlConnection.setUseCaches(false);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setReadTimeout(10000);
                            urlConnection.setConnectTimeout(10000);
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

                            while ((line = in.readLine()) != null) {
                                buffer.append(line);
                            }

                            line = buffer.toString().trim();

                            // A body that is not a JSON array throws here, before the lists are
                            // cleared.
                            JSONArray jsonArray = new JSONArray(line);

                            out.close();
                            inputStream.close();

                            urlConnection.disconnect();

                            // The lists may still hold entries parsed from the broken cache.
                            // Clearing all of them after a good parse keeps the numbers, names and
                            // statuses aligned.
                            chapterNumbers.clear();
                            progressValues.clear();
                            completedFlags.clear();
                            activeFlags.clear();
                            chapterNames.clear();
                            chapterImages = new Bitmap[jsonArray.length()];

                            // This flag is separate from the one above. It records image failures
                            // and decides whether new files and cache text are written.
                            boolean error = false;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                chapterNames.add(jsonObject.getString("nam"));

                                String sharedkey = course + phase + "finaldone";

                                // The same three cases as in ChapterLoadThread: the first of at
                                // least two chapters, the last chapter, and the chapters in
                                // between.
                                if (i == 0 && jsonArray.length() >= 2) {
                                    JSONObject secondChapter = jsonArray.getJSONObject(1);

                                    int limit = secondChapter.getInt("sno") - 1;

                                    if (phase.equals("main")) {
                                        String keydown = course + phase + "down";
                                        String welldone = course + "miniwelldone";

                                        // In the main phase, once the course's "miniwelldone" flag
                                        // is true, stored progress is raised to the first
                                        // chapter's limit and copied to the "down" key.
                                        if (prefs.getInt(sharedkey, 0) < limit && prefs.getBoolean(welldone, false)) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putInt(sharedkey, limit);
                                            editor.putInt(keydown, limit);
                                            editor.commit();
                                        }
                                    }

                                    int progress = prefs.getInt(sharedkey, 0);

                                    chapterNumbers.add(1);

                                    if (progress >= limit) {
                                        progressValues.add(100);
                                        completedFlags.add(true);
                                        activeFlags.add(false);
                                    } else {
                                        progressValues.add(50);
                                        completedFlags.add(false);
                                        activeFlags.add(false);
                                    }
                                } else if (i == jsonArray.length() - 1) {
                                    int progress = prefs.getInt(sharedkey, 0);

                                    int sno = jsonObject.getInt("sno");

                                    String keytotal = course + phase + "total";

                                    // The sno + 10 default applies only while the "total" key has
                                    // never been written.
                                    int limit = prefs.getInt(keytotal, sno + 10);

                                    chapterNumbers.add(sno);

                                    if (progress >= limit) {
                                        progressValues.add(100);
                                        completedFlags.add(true);
                                        activeFlags.add(false);
                                    } else if (progress >= sno - 1) {
                                        progressValues.add(50);
                                        completedFlags.add(false);
                                        activeFlags.add(false);
                                    } else {
                                        progressValues.add(0);
                                        completedFlags.add(false);
                                        activeFlags.add(true);
                                    }
                                } else if (i + 1 < jsonArray.length()) {
                                    JSONObject nextChapter = jsonArray.getJSONObject(i + 1);
                                    int limit = nextChapter.getInt("sno") - 1;
                                    int sno = jsonObject.getInt("sno");

                                    int progress = prefs.getInt(sharedkey, 0);

                                    chapterNumbers.add(sno);

                                    if (progress >= limit) {
                                        progressValues.add(100);
                                        completedFlags.add(true);
                                        activeFlags.add(false);
                                    } else if (progress >= sno - 1) {
                                        progressValues.add(50);
                                        completedFlags.add(false);
                                        activeFlags.add(false);
                                    } else {
                                        progressValues.add(0);
                                        completedFlags.add(false);
                                        activeFlags.add(true);
                                    }
                                }

                                try {
                                    // An IOException or OutOfMemoryError leaves a null slot and
                                    // blocks the cache write, but the loop goes on to the next
                                    // chapter.
                                    URL imgurl = new URL("https://courses.example/app/extras/" + jsonObject.getString("path"));

                                    InputStream imgStream = imgurl.openConnection().getInputStream();
                                    chapterImages[i] = BitmapFactory.decodeStream(imgStream);
                                    imgStream.close();
                                } catch (IOException | OutOfMemoryError e) {
                                    chapterImages[i] = null;
                                    error = true;
                                }
                            }

                            // The snapshots go to the UI-thread runnable as arrays, while
                            // chapterImages is read when that runnable runs.
                            if (chapterNames.size() > 0) {
                                Integer[] tempchapterNum = chapterNumbers.toArray(new Integer[0]);
                                String keydone = course + phase + "done";
                                String keyfinal = course + phase + "finaldone";
                                String keyscroll = course + phase + "chapscroll";
                                Integer[] tempprogVal = progressValues.toArray(new Integer[0]);
                                Boolean[] tempcompFlags = completedFlags.toArray(new Boolean[0]);
                                Boolean[] tempactFlags = activeFlags.toArray(new Boolean[0]);
                                String[] tempchapNames = chapterNames.toArray(new String[0]);

                                // setAdapter and the visibility change touch views, so they run on
                                // the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChapterAdapter adapter = new ChapterAdapter(
                                                chapterextra.this,
                                                tempchapterNum,
                                                course,
                                                phase,
                                                keydone,
                                                keyfinal,
                                                keyscroll,
                                                tempprogVal,
                                                tempcompFlags,
                                                tempactFlags,
                                                tempchapNames,
                                                chapterImages
                                        );
                                        chapterList.setAdapter(adapter);
                                        chapterList.scrollToPosition(prefs.getInt(keyscroll, 0));
                                        chapterList.setVisibility(View.VISIBLE);
                                        // Records that a download succeeded, so a resume that
                                        // finds no cache text can rebuild from memory instead of
                                        // downloading again.
                                        loaded = true;
                                    }
                                });

                                // Image files and cache text are saved only when every image fetch
                                // succeeded.
                                if (!error) {
                                    String cacheText = "";

                                    for (int i3 = 0; i3 < chapterImages.length; i3++) {
                                        // Same naming as ChapterLoadThread, so both loads write
                                        // and read the same files. saveImage keeps any file
                                        // already stored under that name.
                                        String fileName = course + phase + i3 + ".png";
                                        if (saveImage(chapterImages[i3], fileName)) {
                                            cacheText = cacheText + tempchapterNum[i3] + "ζ" + tempchapNames[i3] + "ζ" + fileName + "ξ";
                                        } else {
                                            i3 = chapterImages.length;
                                            error = true;
                                        }
                                    }

                                    if (!error) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // The next resume finds this text, and parses it if the
                                        // lists are empty at that point.
                                        editor.putString(course + phase + "chptxt", cacheText);
                                        editor.apply();
                                    }
                                }
                            } else {
                                loadFailed = true;
                            }
                        } catch (IOException | JSONException | RuntimeException e) {
                            // The runnable below reads loadFailed to show the loading layout.
                            loadFailed = true;
                        }

                        // Posted after both a success and a caught failure. Clearing loading here
                        // lets the next resume or refresh start another load.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadFailed) {
                                    loadingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                }

                                progressBar.setVisibility(View.GONE);
                                loading = false;
                            }
                        });

                        currentThread().interrupt();

                        super.run();
                    }
                };

                // As on refresh, an earlier failure must not cover the list this load brings.
                loadFailed = false;
                // Set on the UI thread before the thread starts, so a resume or refresh click in
                // between sees a load in progress.
                loading = true;
                t.start();
            } else {
                // Only the statuses are rebuilt from stored progress, because progress can change
                // while this screen is away; numbers, names and images are reused. The main-phase
                // raise of stored progress happens only during a download.
                if (chapterNames.size() > 0) {
                    progressValues.clear();
                    completedFlags.clear();
                    activeFlags.clear();

                    String keyfinal = course + phase + "finaldone";
                    for (int i = 0; i < chapterNames.size(); i++) {
                        if (i == 0 && chapterNumbers.size() >= 2) {
                            // Here limit is the second chapter's number itself, so comparing with
                            // limit - 1 matches the download's sno - 1. With numbers 1, 5, 9 and
                            // progress 4, 4 >= 5 - 1 holds, so the first chapter shows 100.
                            int limit = chapterNumbers.get(1);
                            int progress = prefs.getInt(keyfinal, 0);

                            if (progress >= limit - 1) {
                                progressValues.add(100);
                                completedFlags.add(true);
                                activeFlags.add(false);
                            } else {
                                progressValues.add(50);
                                completedFlags.add(false);
                                activeFlags.add(false);
                            }
                        } else if (i == chapterNumbers.size() - 1) {
                            int progress = prefs.getInt(keyfinal, 0);

                            int sno = chapterNumbers.get(i);

                            String keytotal = course + phase + "total";

                            // With numbers 1, 5, 9, progress 8 and no "total" key, limit is 19. 8
                            // < 19, but 8 >= 9 - 1, so the last chapter shows 50.
                            int limit = prefs.getInt(keytotal, sno + 10);

                            if (progress >= limit) {
                                progressValues.add(100);
                                completedFlags.add(true);
                                activeFlags.add(false);
                            } else if (progress >= sno - 1) {
                                progressValues.add(50);
                                completedFlags.add(false);
                                activeFlags.add(false);
                            } else {
                                progressValues.add(0);
                                completedFlags.add(false);
                                activeFlags.add(true);
                            }
                        } else if (i + 1 < chapterNumbers.size()) {
                            // With numbers 1, 5, 9, the middle chapter spans 5 to 8: progress 8 or
                            // more gives 100, 4 to 7 give 50, and below 4 gives 0 and active.
                            int limit = chapterNumbers.get(i + 1) - 1;
                            int sno = chapterNumbers.get(i);

                            int progress = prefs.getInt(keyfinal, 0);

                            if (progress >= limit) {
                                progressValues.add(100);
                                completedFlags.add(true);
                                activeFlags.add(false);
                            } else if (progress >= sno - 1) {
                                progressValues.add(50);
                                completedFlags.add(false);
                                activeFlags.add(false);
                            } else {
                                progressValues.add(0);
                                completedFlags.add(false);
                                activeFlags.add(true);
                            }
                        }
                    }

                    Integer[] tempchapterNum = chapterNumbers.toArray(new Integer[0]);
                    String keydone = course + phase + "done";
                    keyfinal = course + phase + "finaldone";
                    String keyscroll = course + phase + "chapscroll";
                    Integer[] tempprogVal = progressValues.toArray(new Integer[0]);
                    Boolean[] tempcompFlags = completedFlags.toArray(new Boolean[0]);
                    Boolean[] tempactFlags = activeFlags.toArray(new Boolean[0]);
                    String[] tempchapNames = chapterNames.toArray(new String[0]);

                    // The adapter gets the same keys that a download passes, whichever path built
                    // the lists.
                    ChapterAdapter adapter = new ChapterAdapter(
                            this,
                            tempchapterNum,
                            course,
                            phase,
                            keydone,
                            keyfinal,
                            keyscroll,
                            tempprogVal,
                            tempcompFlags,
                            tempactFlags,
                            tempchapNames,
                            chapterImages
                    );
                    // onResume already runs on the UI thread, so the adapter is set directly. No
                    // background load is involved here, so the loading layout and progress bar are
                    // hidden at once.
                    chapterList.setAdapter(adapter);
                    chapterList.scrollToPosition(prefs.getInt(keyscroll, 0));
                    chapterList.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else if (loaded) {
            // Reached when no cache text exists but a download has finished in this instance, for
            // example when its images could not all be saved. The statuses are rebuilt exactly as
            // in the cached-text branch.
            if (chapterNames.size() > 0) {
                progressValues.clear();
                completedFlags.clear();
                activeFlags.clear();

                String keyfinal = course + phase + "finaldone";
                for (int i = 0; i < chapterNames.size(); i++) {
                    if (i == 0 && chapterNumbers.size() >= 2) {
                        int limit = chapterNumbers.get(1);
                        int progress = prefs.getInt(keyfinal, 0);

                        if (progress >= limit - 1) {
                            progressValues.add(100);
                            completedFlags.add(true);
                            activeFlags.add(false);
                        } else {
                            progressValues.add(50);
                            completedFlags.add(false);
                            activeFlags.add(false);
                        }
                    } else if (i == chapterNumbers.size() - 1) {
                        int progress = prefs.getInt(keyfinal, 0);

                        int sno = chapterNumbers.get(i);

                        String keytotal = course + phase + "total";

                        int limit = prefs.getInt(keytotal, sno + 10);

                        if (progress >= limit) {
                            progressValues.add(100);
                            completedFlags.add(true);
                            activeFlags.add(false);
                        } else if (progress >= sno - 1) {
                            progressValues.add(50);
                            completedFlags.add(false);
                            activeFlags.add(false);
                        } else {
                            progressValues.add(0);
                            completedFlags.add(false);
                            activeFlags.add(true);
                        }
                    } else if (i + 1 < chapterNumbers.size()) {
                        int limit = chapterNumbers.get(i + 1) - 1;
                        int sno = chapterNumbers.get(i);

                        int progress = prefs.getInt(keyfinal, 0);

                        if (progress >= limit) {
                            progressValues.add(100);
                            completedFlags.add(true);
                            activeFlags.add(false);
                        } else if (progress >= sno - 1) {
                            progressValues.add(50);
                            completedFlags.add(false);
                            activeFlags.add(false);
                        } else {
                            progressValues.add(0);
                            completedFlags.add(false);
                            activeFlags.add(true);
                        }
                    }
                }

                Integer[] tempchapterNum = chapterNumbers.toArray(new Integer[0]);
                String keydone = course + phase + "done";
                keyfinal = course + phase + "finaldone";
                String keyscroll = course + phase + "chapscroll";
                Integer[] tempprogVal = progressValues.toArray(new Integer[0]);
                Boolean[] tempcompFlags = completedFlags.toArray(new Boolean[0]);
                Boolean[] tempactFlags = activeFlags.toArray(new Boolean[0]);
                String[] tempchapNames = chapterNames.toArray(new String[0]);

                ChapterAdapter adapter = new ChapterAdapter(
                        this,
                        tempchapterNum,
                        course,
                        phase,
                        keydone,
                        keyfinal,
                        keyscroll,
                        tempprogVal,
                        tempcompFlags,
                        tempactFlags,
                        tempchapNames,
                        chapterImages
                );
                chapterList.setAdapter(adapter);
                chapterList.scrollToPosition(prefs.getInt(keyscroll, 0));
                // Unlike the cached-text branch, this one leaves the loading layout and progress
                // bar as they are, because the download that set loaded also posted the runnable
                // that hides them.
                chapterList.setVisibility(View.VISIBLE);
            }
        } else {
            // First visit with no cache text and no finished load: the list is downloaded in the
            // background, with the same steps as the broken-cache branch above.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonobj = new JSONObject();

                        jsonobj.put("SfWQeaSDF", "YOUR_API_KEY");
                        jsonobj.put("course", course);

                        String jsonString = jsonobj.toString();

                        URL url = new URL("https://courses.example/app/extras/all_chapters.php");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setConnectTimeout(10000);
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

                        while ((line = in.readLine()) != null) {
                            buffer.append(line);
                        }

                        line = buffer.toString().trim();

                        // A body that is not a JSON array throws here, and the outer catch sets
                        // loadFailed.
                        JSONArray jsonArray = new JSONArray(line);

                        out.close();
                        inputStream.close();

                        urlConnection.disconnect();

                        // Cleared on the background thread. loading, set before start, keeps
                        // resumes and refresh clicks from reading or refilling these lists
                        // meanwhile.
                        chapterNumbers.clear();
                        progressValues.clear();
                        completedFlags.clear();
                        activeFlags.clear();
                        chapterNames.clear();
                        chapterImages = new Bitmap[jsonArray.length()];

                        boolean error = false;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            chapterNames.add(jsonObject.getString("nam"));

                            String sharedkey = course + phase + "finaldone";

                            // With only two chapters, sno 1 and 4, the first gets limit 3, and the
                            // second falls to the last-chapter branch, bounded by "total".
                            if (i == 0 && jsonArray.length() >= 2) {
                                JSONObject secondChapter = jsonArray.getJSONObject(1);

                                int limit = secondChapter.getInt("sno") - 1;

                                if (phase.equals("main")) {
                                    String keydown = course + phase + "down";
                                    String welldone = course + "miniwelldone";

                                    if (prefs.getInt(sharedkey, 0) < limit && prefs.getBoolean(welldone, false)) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt(sharedkey, limit);
                                        editor.putInt(keydown, limit);
                                        editor.commit();
                                    }
                                }

                                int progress = prefs.getInt(sharedkey, 0);

                                chapterNumbers.add(1);

                                if (progress >= limit) {
                                    progressValues.add(100);
                                    completedFlags.add(true);
                                    activeFlags.add(false);
                                } else {
                                    progressValues.add(50);
                                    completedFlags.add(false);
                                    activeFlags.add(false);
                                }
                            } else if (i == jsonArray.length() - 1) {
                                int progress = prefs.getInt(sharedkey, 0);

                                int sno = jsonObject.getInt("sno");

                                String keytotal = course + phase + "total";

                                int limit = prefs.getInt(keytotal, sno + 10);

                                chapterNumbers.add(sno);

                                if (progress >= limit) {
                                    progressValues.add(100);
                                    completedFlags.add(true);
                                    activeFlags.add(false);
                                } else if (progress >= sno - 1) {
                                    progressValues.add(50);
                                    completedFlags.add(false);
                                    activeFlags.add(false);
                                } else {
                                    progressValues.add(0);
                                    completedFlags.add(false);
                                    activeFlags.add(true);
                                }
                            } else if (i + 1 < jsonArray.length()) {
                                JSONObject nextChapter = jsonArray.getJSONObject(i + 1);
                                int limit = nextChapter.getInt("sno") - 1;
                                int sno = jsonObject.getInt("sno");

                                int progress = prefs.getInt(sharedkey, 0);

                                chapterNumbers.add(sno);

                                if (progress >= limit) {
                                    progressValues.add(100);
                                    completedFlags.add(true);
                                    activeFlags.add(false);
                                } else if (progress >= sno - 1) {
                                    progressValues.add(50);
                                    completedFlags.add(false);
                                    activeFlags.add(false);
                                } else {
                                    progressValues.add(0);
                                    completedFlags.add(false);
                                    activeFlags.add(true);
                                }
                            }

                            // A failed image leaves a null slot and blocks the cache write, but
                            // the loop goes on to the next chapter.
                            try {
                                URL imgurl = new URL("https://courses.example/app/extras/" + jsonObject.getString("path"));

                                InputStream imgStream = imgurl.openConnection().getInputStream();
                                chapterImages[i] = BitmapFactory.decodeStream(imgStream);
                                imgStream.close();
                            } catch (IOException | OutOfMemoryError e) {
                                chapterImages[i] = null;
                                error = true;
                            }
                        }

                        // An empty array counts as a failure, and the runnable at the end then
                        // shows the loading layout.
                        if (chapterNames.size() > 0) {
                            Integer[] tempchapterNum = chapterNumbers.toArray(new Integer[0]);
                            String keydone = course + phase + "done";
                            String keyfinal = course + phase + "finaldone";
                            String keyscroll = course + phase + "chapscroll";
                            Integer[] tempprogVal = progressValues.toArray(new Integer[0]);
                            Boolean[] tempcompFlags = completedFlags.toArray(new Boolean[0]);
                            Boolean[] tempactFlags = activeFlags.toArray(new Boolean[0]);
                            String[] tempchapNames = chapterNames.toArray(new String[0]);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChapterAdapter adapter = new ChapterAdapter(
                                            chapterextra.this,
                                            tempchapterNum,
                                            course,
                                            phase,
                                            keydone,
                                            keyfinal,
                                            keyscroll,
                                            tempprogVal,
                                            tempcompFlags,
                                            tempactFlags,
                                            tempchapNames,
                                            chapterImages
                                    );
                                    chapterList.setAdapter(adapter);
                                    chapterList.scrollToPosition(prefs.getInt(keyscroll, 0));
                                    chapterList.setVisibility(View.VISIBLE);
                                    // Lets a later resume with no cache text rebuild from memory
                                    // instead of downloading again.
                                    loaded = true;
                                }
                            });

                            if (!error) {
                                String cacheText = "";

                                for (int i3 = 0; i3 < chapterImages.length; i3++) {
                                    String fileName = course + phase + i3 + ".png";
                                    // Stops at the first file that cannot be written, and then no
                                    // cache text is stored.
                                    if (saveImage(chapterImages[i3], fileName)) {
                                        cacheText = cacheText + tempchapterNum[i3] + "ζ" + tempchapNames[i3] + "ζ" + fileName + "ξ";
                                    } else {
                                        i3 = chapterImages.length;
                                        error = true;
                                    }
                                }

                                if (!error) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString(course + phase + "chptxt", cacheText);
                                    editor.apply();
                                }
                            }
                        } else {
                            loadFailed = true;
                        }
                    } catch (IOException | JSONException | RuntimeException e) {
                        // Network errors, parse errors and missing fields all end here, and the
                        // lists keep whatever they held at that point.
                        loadFailed = true;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadFailed) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                            }

                            progressBar.setVisibility(View.GONE);
                            // Cleared only here, after the list or the failure is shown, so no
                            // second download starts while this one runs.
                            loading = false;
                        }
                    });

                    currentThread().interrupt();

                    super.run();
                }
            };

            // Clears a failure left by an earlier load, so the runnable at the end reflects only
            // this one.
            loadFailed = false;
            loading = true;
            t.start();
        }

        // Called after the list logic. A background thread started above keeps running after this
        // method returns.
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


    /**
     * Set to true on the UI thread by a successful download and never set back to false. onResume
     * checks it only when no cache text is stored.
     */
    public boolean loaded = false;
}
