/*
 * Click listener bound to one row of ExtrasListAdapter. It passes the extras base address and that
 * row's slug to util.KeyUtils.buildKey, then starts learningweb with the result as the intent
 * action.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import com.zenrozo.procoding.learningweb;

public final class ExtrasLinkClickListener implements View.OnClickListener {
    public final ExtrasListAdapter adapter;
    public final int index;

    public ExtrasLinkClickListener(ExtrasListAdapter mediaListAdapter, int position) {
        this.adapter = mediaListAdapter;
        // The index is fixed when the listener is made and must stay within the adapter's
        // extraSlugs.
        this.index = position;
    }

    @Override
    public final void onClick(View view) {
        String url = util.KeyUtils.buildKey("https://www.tutorials.example/library/extras/", adapter.extraSlugs[index]);
        Intent intent = new Intent(adapter.context, learningweb.class);
        intent.setAction(url);
        adapter.context.startActivity(intent);
    }
}
