/*
 * Shows the downloaded slides of the current course in a horizontal list. onCreate reads the
 * selected course, looks up its phase under a key of its own, and reads the count of done slides
 * for that course and phase. onResume then builds the adapter on a background thread and hands it
 * to the list on the UI thread, or shows an empty message when the count is zero. The back button
 * and the back key both go through goBack, which picks the next screen from a static counter on
 * procodinghome.
 */
package com.zenrozo.procoding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.billing.work.ImageAdapter;

public class gallery extends AppCompatActivity {
    public RecyclerView mainRv;
    public SharedPreferences prefs;
    public ConstraintLayout loader;
    public ProgressBar probar;
    public TextView plztxt;
    /**
     * Both stay empty when no course is stored or the course matches none of the names below.
     */
    public String course = "", phase = "";
    public int donecount = 0;
    /**
     * Loading thread for the current resume; null when no load is pending, and cleared by onPause.
     */
    public Thread loadUp = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and the display of this window on non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_gallery);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        course = prefs.getString("course", "");

        // Each course keeps its phase under its own key name; an unknown course leaves phase
        // empty.
        if (course.equals("android")) { phase = prefs.getString("andphase", ""); }
        else if (course.equals("html5")) { phase = prefs.getString("ht5phase", ""); }
        else if (course.equals("website")) { phase = prefs.getString("webphase", ""); }
        else if (course.equals("unity")) { phase = prefs.getString("uniphase", ""); }
        else if (course.equals("windows")) { phase = prefs.getString("winphase", ""); }
        else if (course.equals("aws")) { phase = prefs.getString("awsphase", ""); }
        else if (course.equals("gcp")) { phase = prefs.getString("gcpphase", ""); }
        else if (course.equals("animation")) { phase = prefs.getString("aniphase", ""); }
        else if (course.equals("graphic")) { phase = prefs.getString("graphphase", ""); }
        else if (course.equals("algorithm")) { phase = prefs.getString("algophase", ""); }
        else if (course.equals("mlai")) { phase = prefs.getString("mlaiphase", ""); }
        else if (course.equals("mern")) { phase = prefs.getString("mernphase", ""); }
        else if (course.equals("flutter")) { phase = prefs.getString("flutphase", ""); }
        else if (course.equals("cadd")) { phase = prefs.getString("caddphase", ""); }
        else if (course.equals("iot")) { phase = prefs.getString("iotphase", ""); }
        else if (course.equals("test")) { phase = prefs.getString("testphase", ""); }
        else if (course.equals("print")) { phase = prefs.getString("prtphase", ""); }
        else if (course.equals("animation2")) { phase = prefs.getString("an2phase", ""); }
        else if (course.equals("interior")) { phase = prefs.getString("intphase", ""); }
        else if (course.equals("cmd")) { phase = prefs.getString("cmdphase", ""); }

        // For example, course "android" with phase "x" reads "androidxfinaldone". A missing key
        // gives 0, which makes onResume show the empty message. The count is read only here, so a
        // later resume reuses it.
        donecount = prefs.getInt(course + phase + "finaldone", 0);
        mainRv = findViewById(R.id.recyclerview);
        loader = findViewById(R.id.rvload);
        plztxt = findViewById(R.id.plztxt);
        probar = findViewById(R.id.probar);
        Button bookmark = findViewById(R.id.bookmark);
        ImageButton back = findViewById(R.id.back);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mainRv.setLayoutManager(mLayoutManager);
        mainRv.setItemAnimator(new DefaultItemAnimator());
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(gallery.this, bookmark.class);
                startActivity(i);
                // finish removes the gallery from the back stack, so it is not under the bookmark
                // screen.
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gallery.this.goBack();
            }
        });
    }

    @Override
    public final void onResume() {
        // A load starts only if none is pending; the adapter is built off the main thread, but the
        // list and views are changed only through runOnUiThread.
        if(loadUp == null){ loadUp = new Thread(){ @Override public void run() {
                    if(donecount > 0){ ArrayList<Integer> slidenumber = new ArrayList<>();
                        // Slide numbers run from 1 to donecount, so a count of 3 gives {1, 2, 3}.
                        for(int x=1; x<=donecount; x++){ slidenumber.add(x); }; Integer[] normalintlist = slidenumber.toArray(new Integer[0]);
                        final ImageAdapter fulladapt = new ImageAdapter(gallery.this, normalintlist, course, phase);
                        gallery.this.runOnUiThread(new Runnable(){ public void run(){
                                mainRv.setAdapter(fulladapt);
                                loader.setVisibility(View.GONE); } }); }
                    else { gallery.this.runOnUiThread(new Runnable(){ public void run(){
                        // With no slides the list is cleared, the progress bar is hidden and the
                        // empty text is shown in plztxt, while loader stays visible.
                        mainRv.setAdapter(null); probar.setVisibility(View.GONE);
                        plztxt.setText(getString(R.string.empty)); } }); }
                    super.run(); } }; loadUp.start(); }
        super.onResume(); }

    @Override
    public final void onBackPressed(){ goBack(); }

    /**
     * A value of 1 opens one of the two learning pages, chosen by the isright preference, with a
     * missing value giving learningpage. A value of 2 opens chapters, and any other value only
     * finishes. The counter is reset to 0 in every case.
     */
    public final void goBack(){ if(procodinghome.pendingAdCount == 1){ Intent intent;
            if((prefs.getBoolean("isright", true))){ intent = new Intent(gallery.this, learningpage.class); }
            else { intent = new Intent(gallery.this, learningpage2.class); }
            startActivity(intent);
        } else if(procodinghome.pendingAdCount == 2){ Intent intent = new Intent(gallery.this, chapters.class);
            startActivity(intent); }
        procodinghome.pendingAdCount = 0; finish(); }

    @Override
    public final void onDestroy() { finish(); super.onDestroy(); }

    @Override
    public final void onPause() {
        // Clearing loadUp lets the next onResume start a fresh load.
        if(loadUp != null){ loadUp.interrupt(); loadUp = null; }
        super.onPause();
    }
}
