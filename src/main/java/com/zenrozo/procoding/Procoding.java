/*
 * Splash activity that prepares the app on each launch and then hands over to procodinghome.
 * onCreate clears procodinghome.adsAllowed and works it out again from connectivity, starts
 * atmservice2 unless that service's running flag is set, and on API 21 and later schedules an
 * hourly atmservice job. It then builds the per-topic folder tree under the app's private files
 * directory, and when no id is stored it saves a random UUID and starts firstservice. Home opens
 * after a two-second delay for the first splash in the process, which launchCount tracks, and at
 * once for later splashes. The paused field, set by onPause and onResume, stops home from opening
 * while the splash is hidden, and the splash finishes either way.
 */
package com.zenrozo.procoding;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.UUID;

public class Procoding extends AppCompatActivity {
    /**
     * Starts at 0 and is set to 1 by the first splash, and only zero versus non-zero is ever read.
     * Being static, it outlives each finished splash but resets when the process dies, which
     * brings the two-second delay back.
     */
    public static int launchCount;
    /**
     * True between onPause and onResume. It is read just before the splash would open the home
     * screen, so a splash the user has already left does not pull the app back to the front.
     */
    public boolean paused = false;
    /**
     * The default network callback of the latest splash in this process. Static, as it outlives
     * the splash; the next splash releases it before it registers its own.
     */
    public static NetworkAvailableCallback networkCallback;

    /**
     * Every step runs on the main thread in the order shown, and the home screen is opened only
     * after the network state, services, job, folders and id have all been handled.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once and reused by the version checks below. The job block later reads SDK_INT
        // directly, which gives the same value.
        final int api = Build.VERSION.SDK_INT;
        // setNavigationBarColor exists only from API 21 (LOLLIPOP), so older devices keep their
        // default bar colour.
        if (api >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_prosplash);
        try {
            // Cleared first so ads stay off until a check below finds a connection. If the
            // connectivity code throws, the catch leaves the flag false.
            procodinghome.adsAllowed = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 24 (N), a default-network callback keeps the flag current. The platform
            // calls onAvailable straight away when a default network already exists, and again
            // each time one appears later.
            if (api >= Build.VERSION_CODES.N) {
                // Without this unregister, every launch in the same process would leave one more
                // live registration behind.
                if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = new NetworkAvailableCallback();
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {
                // Before API 24 the state is read just once here, so a connection that comes up
                // after this point is not seen by this splash. isConnectedOrConnecting also counts
                // a network that is still being set up.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                procodinghome.adsAllowed = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            }
        } catch (RuntimeException ignored) {}
        // From API 26, startService throws IllegalStateException when the app is in the
        // background. The catch then skips the start rather than crashing the splash, and the next
        // launch tries again while the flag is still unset.
        if (!atmservice2.running) {
            try {
                startService(new Intent (this, atmservice2.class));
            } catch (IllegalStateException ignored) {}
        }
        // JobScheduler exists from API 21. The job is scheduled only while atmservice.jobRunning
        // is false.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            if ( ! atmservice.jobRunning ) {
                ComponentName componentName = new ComponentName(this, atmservice.class);
                // 843 is the job id. Scheduling again with the same id replaces the pending job
                // instead of adding a second one.
                JobInfo.Builder jobBuilder = new JobInfo.Builder(843, componentName);
                // NETWORK_TYPE_ANY holds each run back until some connection is available.
                jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                // A persisted job survives reboots. The platform accepts this only if the app
                // holds the RECEIVE_BOOT_COMPLETED permission, and schedule throws otherwise.
                jobBuilder.setPersisted(true);
                // 3600000 ms is one hour, so the job runs at most once in each hourly interval,
                // and the system picks the exact moment within that interval.
                jobBuilder.setPeriodic(3600000L);
                JobInfo jobInfo = jobBuilder.build();
                ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
            }
        }
        // dpath is reused for every folder below. Each path is absolute and sits under
        // getFilesDir, the app's private internal storage.
        String dpath;
        // extra_imgs is the only folder with no sub-levels.
        String path = getFilesDir().getAbsolutePath()+File.separator+"extra_imgs"+File.separator;
        File f = new File(path);
        // The exists check skips folders made on earlier launches. mkdirs also creates any missing
        // parents, and its false result on failure is ignored, so a failure here goes unreported.
        if (!f.exists()) f.mkdirs();
        // Each of the sixteen topics from android through test gets a root folder plus mini,
        // basic, moderate and advance sub-folders. The root is made first, although mkdirs on any
        // sub-folder would create it anyway.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"android"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        // For android this gives <filesDir>/android/mini/. java.io.File drops the trailing
        // separator, so exists and mkdirs act on the folder itself.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"android"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"android"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"android"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"android"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // html5 uses the same five-folder layout. A new topic needs a whole block like this with
        // its own name in all five paths.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"html5"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"html5"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"html5"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"html5"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"html5"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"website"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"website"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"website"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"website"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"website"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // The windows block follows the same root-then-four-levels order.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"windows"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"windows"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"windows"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"windows"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"windows"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"unity"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"unity"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"unity"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"unity"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"unity"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // The aws and gcp blocks repeat the same pattern with their own topic names.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"aws"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"aws"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"aws"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"aws"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"aws"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"gcp"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"gcp"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"gcp"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"gcp"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"gcp"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // The animation folder is separate from animation2 further down, and the two use different
        // sub-folder sets.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"graphic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"graphic"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"graphic"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"graphic"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"graphic"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"algorithm"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"algorithm"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"algorithm"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"algorithm"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"algorithm"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // The mlai and mern blocks follow the same pattern, each with its own root.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mlai"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mlai"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mlai"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mlai"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mlai"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"mern"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mern"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mern"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mern"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"mern"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"cadd"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cadd"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cadd"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cadd"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cadd"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"flutter"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"flutter"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"flutter"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"flutter"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"flutter"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // The iot and test blocks end the four-level group.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"iot"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"iot"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"iot"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"iot"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"iot"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // test is the last topic that gets mini, basic, moderate and advance.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"test"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"test"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"test"+File.separator+"basic"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"test"+File.separator+"moderate"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"test"+File.separator+"advance"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // The last four topics, print, animation2, interior and cmd, get only mini and main
        // sub-folders in place of the four levels.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"print"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"print"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"print"+File.separator+"main"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // animation2 has the mini/main layout, unlike animation above.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation2"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation2"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"animation2"+File.separator+"main"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        dpath = getFilesDir().getAbsolutePath()+File.separator+"interior"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"interior"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"interior"+File.separator+"main"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();

        // cmd is the last folder created, and the preferences check runs only once the whole tree
        // exists.
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cmd"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cmd"+File.separator+"mini"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        dpath = getFilesDir().getAbsolutePath()+File.separator+"cmd"+File.separator+"main"+File.separator;
        f = new File (dpath);
        if (!f.exists()) f.mkdirs();
        // The app-private "procoding" preferences file holds a per-install id under the key
        // uniqueid.
        SharedPreferences sharedpreferences = getSharedPreferences("procoding", Context.MODE_PRIVATE);
        // matches("") is true only for an empty string. With the "" default, this branch runs when
        // no id is stored yet, for example on the first launch after install or after app data is
        // cleared.
        if (sharedpreferences.getString("uniqueid","").matches("")) {
            final SharedPreferences.Editor editor = sharedpreferences.edit();
            // A random type-4 UUID is 36 characters in the 8-4-4-4-12 hex layout, such as
            // xxxxxxxx-xxxx-4xxx-xxxx-xxxxxxxxxxxx.
            editor.putString("uniqueid", UUID.randomUUID().toString());
            // commit writes synchronously on the main thread and its boolean result is ignored.
            // Because the id is saved before the service start, a throw there still leaves it
            // stored, so firstservice is attempted only on this one launch.
            editor.commit();
            try {
                Intent startIntent = new Intent (this, firstservice.class);
                // The action is set as a plain string on the intent, so any code that compares it
                // must use exactly this text.
                startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                // As with atmservice2, a background start that throws IllegalStateException is
                // swallowed. Since the id is already saved, this start is not retried on later
                // launches.
                startService(startIntent);
            } catch (IllegalStateException e) {

            }
        }
        // Only the first splash in a process waits. For example, a second launch while the process
        // is still alive goes straight to home.
        if ( launchCount == 0 ) {
            launchCount = 1;
            // The total and the tick interval are both 2000 ms, so onTick has nothing to do and
            // onFinish runs about two seconds after start.
            final CountDownTimer mycountdown = new CountDownTimer(2000, 2000) {
                public void onTick(long millisUntilFinished) {

                }
                // The timer is not cancelled anywhere, so onFinish runs even after the user has
                // left, and the paused check is what keeps home from opening then.
                public void onFinish() {
                    // If paused, home is not started and the splash just closes, so a user who
                    // left during the two seconds is not pulled back.
                    if ( ! paused ) {
                        Intent ii = new Intent(Procoding.this, procodinghome.class);
                        startActivity(ii);
                    }
                    // finish runs in both cases, so the splash leaves the back stack and Back from
                    // home does not return to it.
                    finish();
                }
            };
            mycountdown.start();
        }
        else {
            // onCreate runs before onResume, so paused still holds its initial false here and home
            // always opens on this path.
            if ( ! paused ) {
                Intent ii = new Intent(Procoding.this, procodinghome.class);
                startActivity(ii);
            }
            finish();
        }
    }

    /**
     * Reached after either branch has finished the splash. The network callback is not
     * unregistered here; the static field keeps it until the next splash releases it.
     */
    @Override
    public final void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public final void onPause () {
        paused = true;
        super.onPause();
    }

    /**
     * Clears the flag when the splash is visible again, so a timer that fires afterwards opens
     * home as usual.
     */
    @Override
    public final void onResume () {
        paused = false;
        super.onResume();
    }
}
