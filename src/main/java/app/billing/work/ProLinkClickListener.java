/*
 * Click listener for one row of ByteListAdapter. It passes the library base address and the row's
 * page slug to util.KeyUtils.buildKey and starts learningweb with the result as the intent action.
 */
package app.billing.work;

import android.content.Intent;
import android.view.View;

import com.zenrozo.procoding.learningweb;

public final class ProLinkClickListener implements View.OnClickListener {
    public final ByteListAdapter adapter;
    public final int index;

    public ProLinkClickListener(ByteListAdapter byteListAdapter, int position) {
        this.adapter = byteListAdapter;
        // The position is captured at bind time and must stay within the adapter's pageSlugs
        // array.
        this.index = position;
    }

    @Override
    public final void onClick(View view) {
        String url = util.KeyUtils.buildKey("https://www.tutorials.example/library/", adapter.pageSlugs[index]);
        Intent intent = new Intent(adapter.context, learningweb.class);
        intent.setAction(url);
        adapter.context.startActivity(intent);
    }
}
