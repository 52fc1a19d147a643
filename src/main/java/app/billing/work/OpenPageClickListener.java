/*
 * Holds the adapter, row position and dialog that it needs when the button is tapped.
 */
package app.billing.work;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// Opens the lesson of the intro dialog and closes the dialog.
public final class OpenPageClickListener implements View.OnClickListener {
    public final LangListAdapter adapter;
    public final int position;
    public final AlertDialog dialog;

    public OpenPageClickListener(LangListAdapter adapter, int position, AlertDialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The position captured when the dialog was built decides which page opens.
        adapter.openPage(position);
        dialog.cancel();
    }
}
