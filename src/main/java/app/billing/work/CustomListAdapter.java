/*
 * Fills each list row from two parallel string arrays: details feeds the top text, and names feeds
 * the bottom text and, optionally, an image. The row count comes from names, since that array is
 * the one passed to the superclass. Each handled case sets both text and visibility, so a recycled
 * row shows the new item's state rather than the old one.
 */
package app.billing.work;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.procoding.R;

public final class CustomListAdapter extends ArrayAdapter<String> {
    public Activity activity;
    public String[] names;
    public String[] details;

    public CustomListAdapter(Activity act, String[] names, String[] details) {
        super(act, R.layout.customlistview, names);
        activity = act;
        this.names = names;
        this.details = details;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses convertView when the list hands one back, so inflation happens only for new rows.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.customlistview, parent, false);
        }

        try {
            TextView topTextView = row.findViewById(R.id.text1);
            TextView bottomTextView = row.findViewById(R.id.text2);
            ImageView imageView = row.findViewById(R.id.img2);

            // details may be shorter than names, so the length check guards the index. An empty
            // entry or the "φ" marker hides the top text, and matches("") is true only for the
            // empty string.
            if ((details.length > position) && !details[position].matches("") && !details[position].equals("φ")) {
                topTextView.setVisibility(View.VISIBLE);
                topTextView.setText(details[position]);
            } else {
                topTextView.setVisibility(View.GONE);
                topTextView.setText("");
            }

            if ((names.length > position) && !names[position].matches("") && !names[position].equals("φ")) {
                // "text ψ imagePath" entries show an image from the given file
                if (names[position].contains("ψ")) {
                    // For "Introψpic.png", split gives ["Intro", "pic.png"]: the first part
                    // becomes the label, and the second is the file path decoded into the image.
                    String[] parts = names[position].split("ψ");
                    if (parts.length >= 2) {
                        bottomTextView.setVisibility(View.VISIBLE);
                        bottomTextView.setText(parts[0]);
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(parts[1]);
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                        } catch (OutOfMemoryError e) {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    bottomTextView.setVisibility(View.VISIBLE);
                    bottomTextView.setText(names[position]);
                    imageView.setVisibility(View.GONE);
                }
            } else {
                bottomTextView.setVisibility(View.GONE);
                bottomTextView.setText("");
                imageView.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
        } catch (ArrayIndexOutOfBoundsException ipse) {
        }

        return row;
    }
}
