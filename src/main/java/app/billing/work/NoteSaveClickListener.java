/*
 * Saves a bookmark with a note on the learning page. It marks the page as bookmarked and appends
 * the current counter text to one preference list and the labelled note to another. It commits
 * both, shows a confirmation toast and closes the dialog.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;

public final class NoteSaveClickListener implements View.OnClickListener {
    public final learningpage page;
    public final EditText noteField;
    public final AlertDialog dialog;

    public NoteSaveClickListener(learningpage page, EditText noteField, AlertDialog dialog) {
        this.page = page;
        this.noteField = noteField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        page.bookmarked = true;
        page.bookmarkButton.setImageDrawable(ContextCompat.getDrawable(page, R.drawable.book));
        // Each entry ends with the separator character, and both lists gain one entry per save, so
        // the nth bookmark and the nth note belong together. An empty note still stores the label.
        String bookmarks = page.prefs.getString(page.bookmarkKey, "") + page.counterText.getText().toString() + "\u03be";
        String note = page.getString(R.string.note) + " " + noteField.getText().toString();
        String notes = page.prefs.getString(page.bookmark2Key, "") + note + "\u03be";
        SharedPreferences.Editor editor = page.prefs.edit();
        editor.putString(page.bookmarkKey, bookmarks);
        editor.putString(page.bookmark2Key, notes);
        editor.commit();
        Toast.makeText(page, page.getString(R.string.saved), Toast.LENGTH_LONG).show();
        dialog.cancel();
    }
}
