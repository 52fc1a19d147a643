/*
 * Opens the bytes panel and fills its horizontal list for the current course. If prefs hold a
 * non-empty cache string under course + "exbytetxt", it is parsed into names, hpath values and
 * bitmaps read from the extra_imgs folder, and passed to ExtrasListAdapter. A malformed cache is
 * erased and ByteReloadThread fetches the list again. An empty cache starts ByteLoadThread, unless
 * a list is already on screen. In every case the phase "bytes" and the home scroll offset are
 * saved, and the panel fades in on its first opening.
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

import app.billing.work.ExtrasListAdapter;

final class ByteButtonClickListener implements View.OnClickListener {

    final extrahome2 activity;

    ByteButtonClickListener(extrahome2 procodingp) {
        this.activity = procodingp;
    }

    @Override
    public void onClick(View view) {
        // An empty value means no list has been cached yet, or a bad cache was cleared below.
        String jsonText = activity.prefs.getString(activity.course + "exbytetxt", "");
        if (!jsonText.equals("")) {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            // Entries are joined by ξ and fields by ζ, written as name ζ hpath ζ image file name.
            // For example "Aζh1ζcmdexbyte0.pngξBζh2ζcmdexbyte1.pngξ" splits into two entries. The
            // trailing ξ adds no empty third entry, because String.split drops trailing empty
            // strings.
            String[] split = jsonText.split("ξ");
            boolean cacheValid = true;
            Bitmap[] bitmapArr = new Bitmap[split.length];
            for (int i = 0; i < split.length; i++) {
                String[] split2 = split[i].split("ζ");
                // An entry with fewer than three fields invalidates the whole cache. The loop
                // stops and the partial lists are thrown away.
                if (split2.length >= 3) {
                    arrayList.add(split2[0]);
                    arrayList2.add(split2[1]);
                    try {
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // so a slot can stay null and is passed to the adapter as it is. An
                        // OutOfMemoryError also leaves a null slot instead of ending the click.
                        bitmapArr[i] = BitmapFactory.decodeFile(activity.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + split2[2]);
                    } catch (OutOfMemoryError e) {
                        bitmapArr[i] = null;
                    }
                } else {
                    cacheValid = false;
                    break;
                }
            }
            // Here every entry was complete, so bitmapArr and both string arrays have the same
            // length and line up by index.
            if (cacheValid) {
                String[] strArr = (String[]) arrayList.toArray(new String[0]);
                String[] strArr2 = (String[]) arrayList2.toArray(new String[0]);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                activity.recyclerView.setLayoutManager(linearLayoutManager);
                activity.recyclerView.setItemAnimator(new DefaultItemAnimator());
                activity.recyclerView.setAdapter(new ExtrasListAdapter(activity, strArr, bitmapArr, strArr2));
                // Once this is set, a later click with an empty cache does not start another
                // network load.
                activity.bytesListLoaded = true;
                activity.loadLayout.setVisibility(View.GONE);
                activity.loadProgress.setVisibility(View.GONE);
            } else {
                SharedPreferences.Editor edit = activity.prefs.edit();
                // The bad string is erased before the reload starts, so a click during the reload
                // does not parse it again.
                edit.putString(activity.course + "exbytetxt", "");
                edit.commit();
                new ByteReloadThread(this).start();
            }
        } else if (!activity.bytesListLoaded) {
            // If the cache is empty but a list is already shown, nothing is fetched and the panel
            // is only shown again.
            new ByteLoadThread(this).start();
        }
        // Save phase and scroll position
        SharedPreferences.Editor edit = activity.prefs.edit();
        edit.putString(activity.phaseKey, "bytes");
        // slideshowTick reads this offset back under bytesScrollKey on the activity's first tick.
        edit.putInt(activity.bytesScrollKey, activity.homeScroll.getScrollX());
        edit.commit();
        // bytesShown stops a second click from replaying the animations while the panel is open.
        // onBackPressed and the panel's back button clear it.
        if (!activity.bytesShown) {
            activity.bytesShown = true;
            activity.bytesLayout.setVisibility(View.VISIBLE);
            Animation fadeInAnim = AnimationUtils.loadAnimation(activity,R.anim.fade_in);
            fadeInAnim.setDuration(500L);
            activity.bytesLayout.startAnimation(fadeInAnim);
            Animation slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.mrtol);
            slideInAnim.setDuration(1500L);
            activity.bytesLayout2.startAnimation(slideInAnim);
        }
    }
}
