package app.billing.work;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.zenrozo.procoding.learningpage;
import com.zenrozo.procoding.learningpage2;
import com.zenrozo.procoding.procodinghome;

public final class ImageClickListener implements View.OnClickListener {
    public final int position;
    public final ImageAdapter  owner;

    public ImageClickListener(ImageAdapter imageAdapter, int position) {
        this.owner = imageAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        procodinghome.postActionAdCount = 0;
        SharedPreferences.Editor edit =this.owner.prefs.edit();
        edit.putInt(this.owner.doneKeyValue, this.owner.imageNumbers[this.position]);
        // commit writes synchronously, so the number is on disk before the next activity starts.
        edit.commit();
        Intent intent;
        // An absent isright flag counts as true and selects learningpage.
        if (this.owner.prefs.getBoolean("isright", true)) {
            intent = new Intent(this.owner.activity, learningpage.class);
        } else {
            intent = new Intent(this.owner.activity, learningpage2.class);
        }
        this.owner.activity.startActivity(intent);
        this.owner.activity.finish();
    }
}
