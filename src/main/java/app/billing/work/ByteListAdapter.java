/*
 * Feeds a RecyclerView from three parallel arrays, one row per title, each row showing a title, an
 * image and a button. Tapping a row's button starts the learningweb screen for that row's page
 * slug through ProLinkClickListener. The title color, white or black, follows a dark-theme
 * preference that is read once when the adapter is built.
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

public final class ByteListAdapter extends RecyclerView.Adapter<ByteListAdapter.ByteViewHolder> {
    public Context context;
    public boolean darkTheme = false;
    public Bitmap[] images;
    public String[] pageSlugs;
    public String[] titles;

    public final class ByteViewHolder extends RecyclerView.ViewHolder {
        public Button button;
        public ImageView image;
        public TextView title;

        public ByteViewHolder(View itemView) {
            super(itemView);
            this.button = (Button) itemView.findViewById(R.id.bytesbut);
            this.title = (TextView) itemView.findViewById(R.id.bytestxt);
            this.image = (ImageView) itemView.findViewById(R.id.bytesimage);
        }
    }

    /**
     * The arrays share one index, and only titles sets the item count, so images and pageSlugs
     * must be at least as long as titles; a shorter one throws ArrayIndexOutOfBoundsException on
     * bind.
     */
    public ByteListAdapter(Context context, String[] titles, Bitmap[] images, String[] pageSlugs) {
        this.context = context;
        this.titles = titles;
        this.images = images;
        this.pageSlugs = pageSlugs;
        // The flag is read only here, so a later change to the stored darktheme value shows only
        // in a newly built adapter.
        if (context.getSharedPreferences("procoding", Context.MODE_PRIVATE).getBoolean("darktheme", false)) {
            this.darkTheme = true;
        } else {
            this.darkTheme = false;
        }
    }

    @Override
    public final ByteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ByteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custombytes, parent, false));
    }

    @Override
    public final void onBindViewHolder(ByteViewHolder holder, int bindPosition) {
        int position = holder.getAdapterPosition();
        holder.title.setText(titles[position]);
        if (darkTheme) {
            holder.title.setTextColor(Color.WHITE);
        } else {
            holder.title.setTextColor(Color.BLACK);
        }
        holder.button.setOnClickListener(null);
        // Each bind installs a new listener holding this row's position, so a recycled holder does
        // not keep the slug of the row it showed before.
        holder.button.setOnClickListener(new ProLinkClickListener(this, position));

        try {
            // An OutOfMemoryError while setting the bitmap is caught, so the row still shows its
            // title and button.
            holder.image.setImageBitmap(images[position]);
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    public final int getItemCount() {
        return titles.length;
    }
}
