/*
 * Saves a bookmark with a note. The current counter text and the note are appended to two
 * ξ-separated lists in preferences, and the bookmark icon is switched on.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage2;

public final class SaveNoteClickListener implements View.OnClickListener {

    public final learningpage2 activity;
    public final EditText noteInput;
    public final AlertDialog dialog;

    public SaveNoteClickListener(learningpage2 activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        noteInput = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.bookmarked = true;
        activity.bookmarkButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.book));
        // The two lists grow together in one commit, so the nth bookmark pairs with the nth note;
        // for example, a stored "3ξ" and a counter of "5" give "3ξ5ξ".
        String bookmarks = activity.prefs.getString(activity.bookmarkKey, "") + activity.counterText.getText().toString() + "ξ";
        // Each note entry is the note label, a space, and the typed text.
        String noteText = activity.getString(R.string.note) + " " + noteInput.getText().toString();
        String notes = activity.prefs.getString(activity.bookmark2Key, "") + noteText + "ξ";
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString(activity.bookmarkKey, bookmarks);
        editor.putString(activity.bookmark2Key, notes);
        editor.commit();
        Toast.makeText(activity, activity.getString(R.string.saved), Toast.LENGTH_LONG).show();
        dialog.cancel();
    }
}
