/*
 * Handles a tap that opens the course bytes panel. It fills the panel's horizontal list from a
 * string cached in shared preferences under the course name plus "bytetxt", which the fetch
 * threads write. A damaged cache is cleared and downloaded again with CourseFetchThread. When
 * there is no cache, CourseFetchBackupThread starts unless a list is already loaded. Each tap then
 * stores the open section and the scroll position, and fades the panel in only the first time it
 * opens.
 */
package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;

import app.billing.work.ByteListAdapter;

public final class CourseClickListener implements View.OnClickListener {

    /**
     * Activity whose preferences, views and flags this listener and both fetch threads read and
     * set.
     */
    public final home2 home;

    public CourseClickListener(home2 home) {
        this.home = home;
    }

    @Override
    public final void onClick(View view) {
        String byteTxt = home.preferences.getString(home.courseName
                + "bytetxt", "");
        if (!byteTxt.equals("")) {
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            // Each cached entry holds title, html path and saved image file name
            String[] lines = byteTxt.split("\u03be");
            // Indexed by line. This matches the title and path lists because one short line
            // abandons the whole cache.
            Bitmap[] bitmaps = new Bitmap[lines.length];
            boolean fl = false;
            for (int i = 0; i < lines.length; i++) {
                String[] pieces = lines[i].split("\u03b6");
                if (pieces.length >= 3) {
                    titles.add(pieces[0]);
                    paths.add(pieces[1]);
                    try {
                        bitmaps[i] = BitmapFactory.decodeFile(
                                home.getFilesDir().getAbsolutePath()
                                        + File.separator + "extra_imgs"
                                        + File.separator + pieces[2]);
                    } catch (OutOfMemoryError e) {
                        // An image too large to decode leaves a null slot, but the entry still
                        // counts as valid.
                        bitmaps[i] = null;
                    }
                } else {
                    // Ends the loop and marks the cache as broken.
                    i = lines.length;
                    fl = true;
                }
            }
            if (!fl) {
                final String[] strings = titles.toArray(new String[0]);
                final String[] strings2 = paths.toArray(new String[0]);
                LinearLayoutManager mLayoutManager;
                mLayoutManager = new LinearLayoutManager(home.getApplicationContext());
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                this.home.recyclerView.setLayoutManager(mLayoutManager);
                this.home.recyclerView.setItemAnimator(new DefaultItemAnimator());
                ByteListAdapter adapter = new ByteListAdapter(this.home,
                        strings, bitmaps, strings2);
                this.home.recyclerView.setAdapter(adapter);
                // Set directly because onClick runs on the UI thread; later taps that find no
                // cache then skip the backup fetch.
                this.home.bytesListLoaded = true;
                this.home.loadLayout.setVisibility(View.GONE);
                this.home.loadProgress.setVisibility(View.GONE);
            } else {
                // Broken cache: clear it and download again
                SharedPreferences.Editor editorForm = home.preferences.edit();
                editorForm.putString(home.courseName + "bytetxt", "");
                // commit writes synchronously, so the cleared value is stored before the fetch
                // thread starts and may save a new one.
                editorForm.commit();
                Thread fetchThread;
                fetchThread = new CourseFetchThread(this);
                fetchThread.start();
            }
        } else {
            // Avoids a second download when a list is shown but was never cached, for example
            // because one image failed.
            if (!home.bytesListLoaded) {
                Thread fetchThread;
                fetchThread = new CourseFetchBackupThread(this);
                fetchThread.start();
            }
        }
        SharedPreferences.Editor editorForm = home.preferences.edit();
        // Runs whichever cache branch was taken, even while a fetch is still running, storing
        // "bytes" and the current horizontal scroll of homeScroll.
        editorForm.putString(home.progressKey, "bytes");
        editorForm.putInt(home.scrollKey, home.homeScroll.getScrollX());
        editorForm.commit();
        // The flag keeps repeat taps from replaying the fade and slide animations.
        if (!home.bytesPanelOpen) {
            home.bytesPanelOpen = true;
            home.bytesLayout.setVisibility(View.VISIBLE);
            Animation animBasicPanel = AnimationUtils.loadAnimation(home,
                    R.anim.fade_in);
            animBasicPanel.setDuration(500);
            home.bytesLayout.startAnimation(animBasicPanel);
            Animation animSlide = AnimationUtils.loadAnimation(home,
                    R.anim.mrtol);
            animSlide.setDuration(1500);
            home.bytesLayout2.startAnimation(animSlide);
        }
    }
}
