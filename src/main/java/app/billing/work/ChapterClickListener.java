/*
 * Handles a tap on a chapter's start button. It picks the progress value the lesson should start
 * from and saves it with the chapter position and the next chapter's start. It then caches the
 * chapter title and image in procodinghome. Finally it either opens the lesson or sends the user
 * to the plan's billing screen. All saved values are committed before any activity starts.
 */
package app.billing.work;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.advancebilling;
import com.zenrozo.procoding.extrabilling;
import com.zenrozo.procoding.moderatebilling;
import com.zenrozo.procoding.procodinghome;

import strings.KeyBuilder;

/**
 * A new instance is made on each bind and keeps the position it was bound at.
 */
public final class ChapterClickListener implements View.OnClickListener {
    public final ChapterAdapter adapter;
    public final int position;

    public ChapterClickListener(ChapterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        int newProgress;
        // For every chapter except the last, a saved progress is kept only if it lies in
        // [thresholds[p], thresholds[p+1]). Example: with thresholds {1, 10, 20} and a saved 15,
        // chapter 1 keeps 15, while chapter 0 restarts at 1.
        if (this.position >= 0 && this.position < this.adapter.progressValues.length - 1) {
            newProgress = this.adapter.prefs.getInt(this.adapter.storedKey, 0);
            if (newProgress < this.adapter.thresholds[this.position].intValue() || newProgress >= this.adapter.thresholds[this.position + 1].intValue()) {
                newProgress = this.adapter.thresholds[this.position].intValue();
            }
        } else {
            // End of list.
            newProgress = this.adapter.prefs.getInt(this.adapter.storedKey, 0);
            // In the last chapter, a saved value above its start is kept and anything up to the
            // start becomes the start. Any position outside the list gives 1.
            if (this.position != this.adapter.progressValues.length - 1) {
                newProgress = 1;
            } else if (newProgress <= this.adapter.thresholds[this.position].intValue()) {
                newProgress = this.adapter.thresholds[this.position].intValue();
            }
        }

        // The last chapter has no next start, so -1 is saved for it.
        int nextStart;
        if (this.position + 1 < this.adapter.progressValues.length) {
            nextStart = this.adapter.thresholds[this.position + 1].intValue();
        } else {
            nextStart = -1;
        }

        SharedPreferences.Editor saver = this.adapter.prefs.edit();
        saver.putInt(this.adapter.progressKey, newProgress);
        saver.putInt(this.adapter.positionKey, this.position);
        saver.putInt("chaptillwch", nextStart);
        // commit writes synchronously, so the values are stored before any activity below is
        // started.
        saver.commit();

        // LearningAnimationListener reads these static fields to show the finished chapter's title
        // and image.
        procodinghome.savedCourse = this.adapter.titles[this.position];
        procodinghome.cachedBitmap = this.adapter.images[this.position];
        String fullTag = KeyBuilder.concat(new StringBuilder(), this.adapter.courseId, "_full");
        String planAdFreeTag = KeyBuilder.concat(new StringBuilder().append(this.adapter.courseId), this.adapter.plan, "adfree");
        String miniCompletionTag = KeyBuilder.concat(new StringBuilder(), this.adapter.courseId, "miniwelldone");
        // On the basic plan, chapter 0 is refused with a toast once this course's mini completion
        // flag is set.
        if (this.adapter.plan.equals("basic") && this.position == 0 && this.adapter.prefs.getBoolean(miniCompletionTag, false)) {
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.compinmini), Toast.LENGTH_LONG).show();
        } else {
            if (this.adapter.plan.equals("main")) {
                this.adapter.prefs.getBoolean("full_adfree", false);
                // The purchase check for this plan is switched off.
                if (1 == 0 && !this.adapter.prefs.getBoolean(fullTag, false)) {
                    intent = new Intent(this.adapter.context, extrabilling.class);
                    this.adapter.context.startActivity(intent);
                    return;
                }
                ChapterAdapter.openLesson(this.adapter);
            } else if (this.adapter.plan.equals("moderate")) {
                // A moderate chapter opens only when the global "full_adfree" flag, the course's
                // full flag or the course-and-plan ad-free flag is set. Otherwise the plan's
                // billing screen opens instead of the lesson; the advance branch below follows the
                // same rule.
                if (!this.adapter.prefs.getBoolean("full_adfree", false) && !this.adapter.prefs.getBoolean(fullTag, false) && !this.adapter.prefs.getBoolean(planAdFreeTag, false)) {
                    intent = new Intent(this.adapter.context, moderatebilling.class);
                    this.adapter.context.startActivity(intent);
                    return;
                }
                ChapterAdapter.openLesson(this.adapter);
            } else if (this.adapter.plan.equals("advance")) {
                if (!this.adapter.prefs.getBoolean("full_adfree", false) && !this.adapter.prefs.getBoolean(fullTag, false) && !this.adapter.prefs.getBoolean(planAdFreeTag, false)) {
                    intent = new Intent(this.adapter.context, advancebilling.class);
                    this.adapter.context.startActivity(intent);
                    return;
                }
                ChapterAdapter.openLesson(this.adapter);
            } else {
                ChapterAdapter.openLesson(this.adapter);
            }
        }
    }
}
