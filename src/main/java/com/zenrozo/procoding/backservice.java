package com.zenrozo.procoding;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class backservice extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
