/*
 * Lock-button handler shared by all chapter cards. It only shows a long preview toast, so tapping
 * a locked chapter never opens it.
 */
package app.billing.work;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenrozo.procoding.R;

public final class PreviewClickListener implements View.OnClickListener {
    public final ChapterAdapter adapter;

    public PreviewClickListener(ChapterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        Context context = adapter.context;
        Toast.makeText(context, context.getString(R.string.comprev), Toast.LENGTH_LONG).show();
    }
}
