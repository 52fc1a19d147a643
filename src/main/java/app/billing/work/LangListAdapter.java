/*
 * Lists lessons in a RecyclerView from parallel arrays indexed by row position: titles, images and
 * five content path arrays. Each row's button gets an IntroClickListener, and that path ends in
 * openPage, which launches weblang with full URLs built from the same position. The theme flag is
 * read once, at construction, from the "procoding" preferences.
 */
package app.billing.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.weblang;

public final class LangListAdapter extends RecyclerView.Adapter<LangListAdapter.LangViewHolder> {

    /**
     * Fields are public so the click listeners can reach the activity and the arrays through the
     * adapter.
     */
    public Activity activity;
    /**
     * Every array is indexed by the same row position. titles alone sets the row count, so each
     * other array must be at least as long, or binding or openPage throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] titles;
    public Bitmap[] images;
    public String[] pagePaths;
    public String[] ipCodes;
    public String[] ipCodes2;
    public String[] opPaths;
    public String[] opTexts;
    public String course;
    public String phase;
    public SharedPreferences prefs;
    /**
     * Read only in the constructor, so a later change to the preference recolours nothing until a
     * new adapter is built.
     */
    public boolean darktheme=false;
    public LangListAdapter(Activity act, String[] titStrings, Bitmap[] imgBitmaps, String[] pagePathsStr,
                           String[] ipcodes, String[] ipcodes2ar,
                           String[] openPaths, String[] opTexts, String course, String phase) {
        activity = act;
        titles = titStrings;
        images = imgBitmaps;
        pagePaths = pagePathsStr;
        ipCodes = ipcodes;
        ipCodes2 = ipcodes2ar;
        opPaths = openPaths;
        this.opTexts = opTexts;
        this.course = course;
        this.phase = phase;
        prefs = activity.getSharedPreferences("procoding", Context.MODE_PRIVATE);
        if (prefs.getBoolean("darktheme", false)) {
            darktheme=true;
        }
        else {
            darktheme=false;
        }
    }


    @Override
    public int getItemCount() {
        return titles.length;
    }

    // Creates the view holder for one row.
    @Override
    public LangViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.customlang, parent, false);
        return new LangViewHolder(view);
    }

    // Binds title, theme colour, click handler and image to a row.
    @Override
    public void onBindViewHolder(LangViewHolder holder, int bindPosition) {
        final int position = holder.getAdapterPosition();
        holder.titleView.setText(titles[position]);
        if (darktheme) holder.titleView.setTextColor(Color.WHITE);
        else holder.titleView.setTextColor(Color.BLACK);
        // Recycled holders still carry the previous row's listener, so a new one bound to this
        // position replaces it.
        holder.actionButton.setOnClickListener(null);
        holder.actionButton.setOnClickListener(new IntroClickListener(this, position));
        // If setting the image runs out of memory, the error is swallowed and the row is left
        // without the new image, so one large bitmap cannot stop the rest of the list from
        // binding.
        try {
            holder.imageView.setImageBitmap(images[position]);
        }
        catch (OutOfMemoryError e) {

        }
    }


    /**
     * Prefixes each of the five path entries at this position with the same content base URL and
     * passes them under the keys hpath, ipcode, ipcode2, oppath and optxt. For example, a
     * pagePaths entry "a.html" reaches weblang as the base URL followed by "a.html".
     */
    public final void openPage(int position) {
        Bundle langpage = new Bundle();
        langpage.putString("hpath", "https://www.lessons.example/content/" + pagePaths[position]);
        langpage.putString("ipcode", "https://www.lessons.example/content/" + ipCodes[position]);
        langpage.putString("ipcode2", "https://www.lessons.example/content/" + ipCodes2[position]);
        langpage.putString("oppath", "https://www.lessons.example/content/" + opPaths[position]);
        langpage.putString("optxt", "https://www.lessons.example/content/" + opTexts[position]);
        Intent intentWeb = new Intent(activity, weblang.class);
        intentWeb.putExtras(langpage);
        activity.startActivity(intentWeb);
    }

    /**
     * Looks up the row's three child views once, when a row is inflated, so binding does not
     * repeat findViewById.
     */
    public final class LangViewHolder extends RecyclerView.ViewHolder {

        public Button actionButton;
        public TextView titleView;
        public ImageView imageView;

        public LangViewHolder(View view) {
            super(view);
            actionButton = view.findViewById(R.id.bytesbut);
            titleView = view.findViewById(R.id.bytestxt);
            imageView = view.findViewById(R.id.bytesimage);
        }
    }
}
