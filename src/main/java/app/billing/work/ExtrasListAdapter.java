/*
 * Supplies rows to a RecyclerView from three parallel arrays, each row with a title, an image and
 * a button. The button starts learningweb for the row's extra slug through
 * ExtrasLinkClickListener. It reuses the custombytes row layout and its view ids, and picks white
 * or black title text from a dark-theme preference read once at construction.
 */
package app.billing.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.procoding.R;

public final class ExtrasListAdapter extends RecyclerView.Adapter<ExtrasListAdapter.ExtrasViewHolder> {
    public Context context;
    public boolean darkTheme = false;
    public String[] extraSlugs;
    public Bitmap[] images;
    public String[] titles;

    public final class ExtrasViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public ImageView image;
        public TextView title;

        public ExtrasViewHolder(View itemView) {
            super(itemView);
            this.button = (Button) itemView.findViewById(R.id.bytesbut);
            this.title = (TextView) itemView.findViewById(R.id.bytestxt);
            this.image = (ImageView) itemView.findViewById(R.id.bytesimage);
        }
    }

    /**
     * The titles length alone sets the item count, so images and extraSlugs must be at least as
     * long as titles, or binding a row past their end throws ArrayIndexOutOfBoundsException.
     */
    public ExtrasListAdapter(Context context, String[] titles, Bitmap[] images, String[] extraSlugs) {
        this.context = context;
        this.titles = titles;
        this.images = images;
        this.extraSlugs = extraSlugs;
        // Read only here: a later change to the stored darktheme value shows only in a newly built
        // adapter.
        if (context.getSharedPreferences("procoding", Context.MODE_PRIVATE).getBoolean("darktheme", false)) {
            this.darkTheme = true;
        } else {
            this.darkTheme = false;
        }
    }

    @Override
    public final ExtrasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExtrasViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custombytes, parent, false));
    }

    @Override
    public final void onBindViewHolder(ExtrasViewHolder holder, int bindPosition) {
        int position = holder.getAdapterPosition();
        holder.title.setText(titles[position]);
        if (darkTheme) {
            holder.title.setTextColor(Color.WHITE);
        } else {
            holder.title.setTextColor(Color.BLACK);
        }
        holder.button.setOnClickListener(null);
        // A new listener carrying this row's position replaces the old one on every bind, so a
        // recycled holder never opens the slug of its previous row.
        holder.button.setOnClickListener(new ExtrasLinkClickListener(this, position));
        try {
            // An OutOfMemoryError while setting the bitmap is caught, leaving the row with its
            // title and working button.
            holder.image.setImageBitmap(images[position]);
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    public final int getItemCount() {
        return titles.length;
    }
}
