/*
 * Shows the language lesson list straight from the preference cache when it can, and hands off to
 * a loader when it cannot. onCreate reads the cached string, splits it into entries and fields,
 * and gathers seven parallel columns plus one decoded image per entry. It then gives the columns
 * to LangListAdapter and hides the loading layout. On the first short entry it starts
 * LanguageLoader and returns at once, leaving the loading layout up and the list without an
 * adapter. The static accessors and saveBitmap take the activity as an argument, so code in other
 * classes can reach its course, preferences, refresh flag and image folder.
 */
package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.billing.work.LangListAdapter;
import app.billing.work.LanguageLoadTask;
import app.billing.work.LanguageLoader;

/**
 * Lesson list of the language stored under "course". The list cached under course + phase +
 * "langtxt" (fields split by ζ, entries by ξ, images in filesDir/extra_imgs) is shown when every
 * entry is whole; otherwise LanguageLoader fetches it. The refresh layout, shown after a failed
 * load, fetches it again through LanguageLoadTask.
 */
public class langhome2 extends AppCompatActivity {
    public SharedPreferences prefs;
    /**
     * phase stays "basic" in this class; it is part of the cache key and is passed to both loaders
     * and the adapter.
     */
    public String course = "", phase = "basic";
    public RecyclerView languagesList;
    public ConstraintLayout loadingLayout, refreshLayout;
    public boolean showRefresh = false;

    public static String getCourse(langhome2 activity) {
        return activity.course;
    }

    public static SharedPreferences getPreferences(langhome2 activity) {
        return activity.prefs;
    }

    public static void setShowRefresh(langhome2 activity, boolean show) {
        activity.showRefresh = show;
    }

    // Saves a list image into extra_imgs; false when it cannot be written, and for a null bitmap
    // (an image that could not be decoded), which writes no file.
    public static boolean saveBitmap(langhome2 activity, Bitmap bitmap, String filename) {
        if (bitmap == null) {
            return false;
        }
        // mkdirs is a no-op when the folder exists. If the folder cannot be made, opening the
        // stream throws IOException and the method returns false.
        File folder = new File(activity.getFilesDir(), "extra_imgs");
        folder.mkdirs();
        // try-with-resources closes the stream even when compress throws. For PNG the quality
        // argument of 100 is ignored, because PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(new File(folder, filename))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | OutOfMemoryError e) {
            return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langhome2);
        // This is the same "procoding" preference file in which procodinghome stores the picked
        // "course".
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        course = prefs.getString("course", "");
        languagesList = findViewById(R.id.recyclerview);
        loadingLayout = findViewById(R.id.rvload);
        refreshLayout = findViewById(R.id.refreshbut);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // The reload passes the same phase, so it fetches the list stored under the same
                // cache key.
                new LanguageLoadTask(langhome2.this, phase).start();
            }
        });

        // Splitting an empty cache gives one empty entry, which fails the length check below and
        // starts the loader. split also drops trailing empty strings, so an entry such as
        // "aζbζcζdζeζfζ" yields 6 parts and counts as broken.
        String[] entries = prefs.getString(course + phase + "langtxt", "").split("ξ");
        // The array is indexed column-first: fields[f][i] is field f of entry i, so fields[0]
        // holds every entry's first field.
        String[][] fields = new String[7][entries.length];
        Bitmap[] bitmaps = new Bitmap[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String[] entry = entries[i].split("ζ");
            // This check stops at the first short entry, and any images decoded for earlier
            // entries are dropped.
            if (entry.length < 7) {
                // No cache, or a broken one: load the list
                new LanguageLoader(this, phase).start();
                return;
            }
            // Parts beyond the seventh are ignored.
            for (int f = 0; f < 7; f++) {
                fields[f][i] = entry[f];
            }
            try {
                // Field 6 is used only as the image file name; decodeFile returns null for a
                // missing or unreadable file, and that null goes to the adapter unchanged.
                bitmaps[i] = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + entry[6]);
            } catch (OutOfMemoryError e) {
                bitmaps[i] = null;
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        languagesList.setLayoutManager(layoutManager);
        languagesList.setItemAnimator(new DefaultItemAnimator());
        // Columns 0 to 5 become the adapter's text arguments, and column 6 is not passed.
        languagesList.setAdapter(new LangListAdapter(this, fields[0], bitmaps, fields[1], fields[2], fields[3], fields[4], fields[5], course, phase));
        // The loading layout is hidden only after the adapter is set, so the cached path never
        // shows an empty list.
        loadingLayout.setVisibility(View.GONE);
    }
}
