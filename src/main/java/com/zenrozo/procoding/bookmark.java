package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.work.ImageTextAdapter;

/**
 * Lists the bookmarked slides of the current course and phase with their notes.
 */
public class bookmark extends AppCompatActivity {
    public RecyclerView mainRv;
    public SharedPreferences prefs;
    public String course = "", phase = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        // Each course reads its phase from its own key, as in gallery.
        course = prefs.getString("course", "");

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

        mainRv = findViewById(R.id.recyclerview);
        TextView plztxt = findViewById(R.id.plztxt);
        ImageButton back = findViewById(R.id.back);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(0);
        mainRv.setLayoutManager(mLayoutManager);
        mainRv.setItemAnimator(new DefaultItemAnimator());
        // learningpage keeps slide numbers and notes as two parallel lists, each entry followed by
        // a separator. The notes keep their trailing empty entries, so an empty note still lines up.
        String[] slides = prefs.getString(course + phase + "bookmark", "").split("\u03be");
        String[] notes = prefs.getString(course + phase + "bookmark2", "").split("\u03be", -1);
        if (slides[0].equals("")) {
            plztxt.setText(getString(R.string.empty));
        } else {
            Integer[] numbers = new Integer[slides.length];
            for (int i = 0; i < slides.length; i++) { numbers[i] = Integer.valueOf(slides[i]); }
            mainRv.setAdapter(new ImageTextAdapter(this, numbers, notes, course, phase));
            plztxt.setVisibility(View.GONE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }
}
