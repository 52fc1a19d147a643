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

public final class ImageTextAdapter extends RecyclerView.Adapter<ImageTextAdapter.ImageTextViewHolder> {
    public Activity activity;
    public Integer[] imageNumbers;
    /**
     * Captions, read at the same index as imageNumbers; a shorter array leaves later rows with
     * only their title set, because the index error is caught.
     */
    public String[] texts;
    public String folderPath;
    public String doneKeyValue;
    public SharedPreferences prefs;

    public final class ImageTextViewHolder extends RecyclerView.ViewHolder  {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public ImageTextViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text);
            subtitle = view.findViewById(R.id.txt);
            image = view.findViewById(R.id.imageView);
        }
    }

    public ImageTextAdapter(Activity activity, Integer[] imageNumbers, String[] texts, String folder, String subFolder) {

        this.activity = activity;
        this.imageNumbers = imageNumbers;
        this.texts = texts;
        StringBuilder sb = new StringBuilder();
        sb.append(this.activity.getFilesDir().getAbsolutePath());
        String separator = File.separator;
        PathBuilder.appendAll(sb, separator, folder, separator, subFolder);
        // The trailing separator lets each row append its number and ".png" directly.
        sb.append(separator);
        this.folderPath = sb.toString();
        // Preference key where ImageTextClickListener stores the tapped number.
        this.doneKeyValue = KeyGenerator.generate(folder, subFolder, "done");
        this.prefs = this.activity.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    }

    @Override
    public final ImageTextAdapter.ImageTextViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageTextAdapter.ImageTextViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.customimgntxt, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(ImageTextAdapter.ImageTextViewHolder imageTextViewHolder, int i) {
        // Uses the holder's live position; NO_POSITION (-1) causes an index error that the catch
        // absorbs.
        int position = imageTextViewHolder.getAdapterPosition();
        try {
            imageTextViewHolder.title.setText(String.valueOf(this.imageNumbers[position]));
            // With imageNumbers {2, 9} and texts {"a", "b"}, position 1 shows title "9" and
            // subtitle "b", and loads folderPath + "9.png".
            imageTextViewHolder.subtitle.setText(String.valueOf(this.texts[position]));
            StringBuilder sb = new StringBuilder();
            sb.append(this.folderPath);
            sb.append(this.imageNumbers[position]);
            sb.append(".png");
            imageTextViewHolder.image.setImageBitmap(BitmapFactory.decodeFile(sb.toString()));
            imageTextViewHolder.image.setOnClickListener(null);
            imageTextViewHolder.image.setOnClickListener(new ImageTextClickListener(this, position));
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | OutOfMemoryError unused) {
        }
    }

    @Override
    public final int getItemCount() {
        // Row count follows imageNumbers alone, not texts.
        return this.imageNumbers.length;
    }
}
