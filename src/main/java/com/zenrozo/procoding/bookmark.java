/*
 * Reads the bookmark lists for the current course and phase from shared preferences. It shows them
 * in a horizontal RecyclerView through ImageTextAdapter, or shows a placeholder message when there
 * are none. The phase comes from backservice's course tables, so a course outside them uses an
 * empty phase.
 */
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

import java.util.Arrays;

import app.billing.work.ImageTextAdapter;

/**
 * Lists the bookmarked slides of the current course and phase with their notes.
 */
public class bookmark extends AppCompatActivity {
    public RecyclerView mainRv;
    public SharedPreferences prefs;
    /**
     * Empty defaults keep the preference keys well formed when nothing is stored.
     */
    public String course = "", phase = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        // Each course reads its phase from its own key (backservice's table, as in gallery).
        course = prefs.getString("course", "");

        int c = Arrays.asList(backservice.COURSES).indexOf(course);
        // For a course outside backservice's list, phase stays empty and the keys reduce to
        // <course>bookmark and <course>bookmark2.
        if (c >= 0) { phase = prefs.getString(backservice.PHASE_KEYS[c] + "phase", ""); }

        mainRv = findViewById(R.id.recyclerview);
        TextView plztxt = findViewById(R.id.plztxt);
        ImageButton back = findViewById(R.id.back);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mainRv.setLayoutManager(mLayoutManager);
        mainRv.setItemAnimator(new DefaultItemAnimator());
        // learningpage keeps slide numbers and notes as two parallel lists, each entry followed by
        // a separator. The notes keep their trailing empty entries, so an empty note still lines up.
        String[] slides = prefs.getString(course + phase + "bookmark", "").split("\u03be");
        String[] notes = prefs.getString(course + phase + "bookmark2", "").split("\u03be", -1);
        // Splitting an empty string yields one empty element, so an empty first entry means there
        // are no bookmarks. Trailing empties are dropped from slides, so "4ξ9ξ" gives ["4","9"],
        // while "aξbξ" in notes gives ["a","b",""].
        if (slides[0].equals("")) {
            plztxt.setText(getString(R.string.empty));
        } else {
            Integer[] numbers = new Integer[slides.length];
            // Every entry must be a decimal number; Integer.valueOf throws on anything else.
            for (int i = 0; i < slides.length; i++) { numbers[i] = Integer.valueOf(slides[i]); }
            // notes is passed exactly as split, so with its kept trailing entry it can be one
            // longer than numbers.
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
