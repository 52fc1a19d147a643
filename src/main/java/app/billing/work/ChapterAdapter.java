/*
 * Binds a course's chapters into cards, styles each card by its completed and locked flags, and
 * wires its two buttons. All chapter data comes in as parallel arrays indexed by adapter position.
 * Every array must be at least as long as progressValues, which sets the item count. The start
 * button hands off to ChapterClickListener, which saves progress keys and may then call
 * openLesson. The lock button only shows a preview toast. The dark-theme and lesson-layout flags
 * are read from preferences on each use, so a change takes effect on the next bind or click.
 */
package app.billing.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;
import com.zenrozo.procoding.learningpage2;

// Adapter for the chapter list.
public final class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {
    public Integer[] progressValues; // Progress of each chapter; its length is the item count.
    /**
     * True marks a finished chapter: green line and border, a "completed" label on the start
     * button, and no lock.
     */
    public Boolean[] completed;
    /**
     * Read only for chapters that are not completed. True hides the start button and shows the
     * lock.
     */
    public Boolean[] locked;
    public Bitmap[] images;
    public String[] titles;
    public Context context;
    public Integer[] thresholds; // Start value of each chapter, stored as progress when a chapter is opened.
    public SharedPreferences prefs;
    public String courseId;
    /**
     * ChapterClickListener gives "basic", "main", "moderate" and "advance" their own rules and
     * opens the lesson directly for any other value.
     */
    public String plan;
    /**
     * Key under which ChapterClickListener writes the chosen starting progress.
     */
    public String progressKey;
    /**
     * Key from which ChapterClickListener reads the last saved progress before it picks a start
     * value.
     */
    public String storedKey;
    /**
     * Key under which ChapterClickListener writes the tapped chapter's position.
     */
    public String positionKey;

    public ChapterAdapter(Context context, Integer[] offsets, String courseId, String plan, String progressKey, String storedKey, String positionKey,
                          Integer[] progressValues, Boolean[] completed, Boolean[] locked, String[] titles, Bitmap[] images) {
        this.context = context;
        this.thresholds = offsets;
        this.courseId = courseId;
        this.plan = plan;
        this.progressKey = progressKey;
        this.storedKey = storedKey;
        this.positionKey = positionKey;
        this.progressValues = progressValues;
        this.completed = completed;
        this.locked = locked;
        this.titles = titles;
        this.images = images;
        // Private preferences shared with the listeners for theme, lesson layout, progress and
        // purchase flags.
        prefs = context.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    }

    @Override
    public final int getItemCount() {
        return progressValues.length;
    }

    @Override
    public final void onBindViewHolder(ChapterViewHolder chapterViewHolder, int bindPosition) {
        final int position = chapterViewHolder.getAdapterPosition(); // Will be used in onClick to call the specific learning chapter.
        // Every view property is set on each bind, because a recycled holder still shows the
        // previous chapter's state.
        chapterViewHolder.progressBar.setProgress(progressValues[position].intValue());
        if (completed[position]) {
            chapterViewHolder.lineView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.linegreen));
            chapterViewHolder.border.setBackground(ContextCompat.getDrawable(context, R.drawable.border2green));
            chapterViewHolder.startButton.setText(context.getString(R.string.completed));
            chapterViewHolder.startButton.setVisibility(View.VISIBLE);
            chapterViewHolder.startButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bluebutt));
            chapterViewHolder.lockButton.setVisibility(View.GONE);
        } else {
            chapterViewHolder.lineView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.line));
            chapterViewHolder.border.setBackground(ContextCompat.getDrawable(context, R.drawable.border2));
            chapterViewHolder.startButton.setText(context.getString(R.string.ostart));
            // Restores the background captured at inflation, since a recycled holder may still
            // carry the completed-state drawable.
            chapterViewHolder.startButton.setBackground(chapterViewHolder.startBackground);
            if (!locked[position]) {
                chapterViewHolder.lockButton.setVisibility(View.GONE);
                chapterViewHolder.startButton.setVisibility(View.VISIBLE);
            }
            else {
                chapterViewHolder.lockButton.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space in the layout while the lock
                // is shown.
                chapterViewHolder.startButton.setVisibility(View.INVISIBLE);
            }
        }
        // Dark theme counts as off when the key was never saved.
        if (prefs.getBoolean("darktheme", false)) {
            chapterViewHolder.titleText.setTextColor(Color.WHITE);
        } else {
            chapterViewHolder.titleText.setTextColor(Color.DKGRAY);
        }
        chapterViewHolder.titleText.setText(titles[position]);
        chapterViewHolder.image.setImageBitmap(images[position]);
        // The listeners are replaced on every bind, so a recycled holder opens the chapter at its
        // new position rather than the one it was first bound to.
        chapterViewHolder.lockButton.setOnClickListener(null);
        chapterViewHolder.lockButton.setOnClickListener(new PreviewClickListener(this));
        chapterViewHolder.startButton.setOnClickListener(null);
        chapterViewHolder.startButton.setOnClickListener(new ChapterClickListener(this, position));
    }

    @Override
    public final ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.customchapter, parent, false);
        return new ChapterViewHolder(v);
    }

    /**
     * Static helper that ChapterClickListener calls once its plan checks pass. A missing "isright"
     * flag counts as true and opens learningpage; false opens learningpage2. The intent has no
     * extras, so the chapter choice reaches the lesson only through the preference keys and
     * procodinghome fields set before this call.
     */
    public static void openLesson(ChapterAdapter adapter) {
        Intent intent;
        if (adapter.prefs.getBoolean("isright", true)) {
            intent = new Intent(adapter.context, learningpage.class);
        }
        else {
            intent = new Intent(adapter.context, learningpage2.class);
        }
        adapter.context.startActivity(intent);
    }

    /**
     * Holds the views of one inflated customchapter card, looked up once so that binding does not
     * search the view tree again.
     */
    public final class ChapterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ImageView lineView;
        public ConstraintLayout border;
        public Button startButton;
        public TextView titleText;
        public ImageView image;
        public ImageButton lockButton;
        public Drawable startBackground; // The start button's background from the layout, for chapters not completed.

        public ChapterViewHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.probar);
            this.lineView = (ImageView) itemView.findViewById(R.id.line);
            this.border = (ConstraintLayout) itemView.findViewById(R.id.rvborder);
            this.startButton = (Button) itemView.findViewById(R.id.start);
            this.titleText = (TextView) itemView.findViewById(R.id.text);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.lockButton = (ImageButton) itemView.findViewById(R.id.lock);
            // Captured once per holder, before any bind changes the background.
            this.startBackground = this.startButton.getBackground();
        }
    }
}
