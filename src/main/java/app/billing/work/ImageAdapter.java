package app.billing.work;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.procoding.R;

import java.io.File;

import keys.KeyGenerator;
import strings.PathBuilder;

public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    public Activity activity;
    /**
     * One row per entry; each value is both the shown title and the PNG file name.
     */
    public Integer[] imageNumbers;
    public String folderPath;
    public String doneKeyValue;
    public SharedPreferences prefs;

    public final class ImageViewHolder extends RecyclerView.ViewHolder  {
        public ImageView image;
        public TextView title;
        public ImageViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text);
            image = view.findViewById(R.id.imageView);
        }
    }

    public ImageAdapter(Activity activity, Integer[] imageNumbers, String folder, String subFolder) {

        this.activity = activity;
        this.imageNumbers = imageNumbers;

        StringBuilder sb = new StringBuilder();
        sb.append(this.activity.getFilesDir().getAbsolutePath());
        String separator = File.separator;
        PathBuilder.appendAll(sb, separator, folder, separator, subFolder);
        // The trailing separator lets onBindViewHolder append the number and extension directly.
        sb.append(separator);
        this.folderPath = sb.toString();
        // Key under which ImageClickListener stores the number of the tapped image.
        this.doneKeyValue = KeyGenerator.generate(folder, subFolder, "done");
        this.prefs = this.activity.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    }

    @Override
    public final ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.customimages, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
        // The holder's current adapter position is used rather than i; a holder not yet placed
        // gives RecyclerView.NO_POSITION (-1), whose ArrayIndexOutOfBoundsException is caught
        // below.
        int position = imageViewHolder.getAdapterPosition();
        try {
            imageViewHolder.title.setText(String.valueOf(this.imageNumbers[position]));
            StringBuilder sb = new StringBuilder();
            sb.append(this.folderPath);
            // For imageNumbers {4, 7} at position 1, the title is "7" and the file is folderPath +
            // "7.png".
            sb.append(this.imageNumbers[position]);
            sb.append(".png");
            imageViewHolder.image.setImageBitmap(BitmapFactory.decodeFile(sb.toString()));
            imageViewHolder.image.setOnClickListener(null);
            imageViewHolder.image.setOnClickListener(new ImageClickListener(this, position));
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | OutOfMemoryError unused) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.imageNumbers.length;
    }
}
