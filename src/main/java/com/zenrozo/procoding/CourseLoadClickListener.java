package com.zenrozo.procoding;

import android.view.View;

public class CourseLoadClickListener implements View.OnClickListener {
    public final home2 home;

    public CourseLoadClickListener(home2 home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
    }
}
