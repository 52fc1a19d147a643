/*
 * A scheduled background job that, each time the system starts it, registers three notification
 * channels and reads the learner's course and device id from the "procoding" preferences. On a
 * worker thread it polls a server for a reply to a pending message and for the result of a pending
 * certificate request, stores what comes back in the same preferences and posts notifications that
 * open the help or certificate screens. On the calling thread it also checks the reminder settings
 * for today's weekday and hour, and posts a study reminder at most once per day of the month.
 * onStartJob returns true and leaves jobFinished to the worker, which calls it after both polls;
 * onStopJob interrupts and drops the worker.
 */
package com.zenrozo.procoding;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import util.KeyUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field state lasts only as long as this service instance; anything that must carry over between
 * runs, such as the pending flags and the last reminder day, is kept in prefs instead.
 */
public class atmservice extends JobService {

    /**
     * Holds the thread running the two server polls and is non-null while one is in flight, so
     * onStartJob starts a new thread only when this is null; the thread and onStopJob both set it
     * back to null.
     */
    public Thread worker = null;

    /**
     * Assigned in onStartJob before the worker starts and before any reminder check, and both of
     * those read it, so showReminder called before onStartJob would hit a null reference.
     */
    public SharedPreferences prefs;
    /**
     * Readable course name sent to the certificate endpoint after the course string resource; the
     * switch in onStartJob sets it, and a course key that matches no case leaves it as it was,
     * empty on a fresh instance.
     */
    public String courseLabel = "";
    /**
     * Public static, so other classes can read it without a service instance; onStartJob sets it
     * true and onStopJob sets it false.
     */
    public static boolean jobRunning = false;

    //sending notification of certificate result to user
    public static void showCertificateNotification(atmservice service) {
        // Tapping opens the certificate screen; CLEAR_TOP with SINGLE_TOP brings an existing
        // instance of it to the top of its task instead of stacking a new copy.
        Intent intent = new Intent(service, certificate.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags; each of the
        // three notification methods targets a different activity, so their PendingIntents stay
        // distinct even though all use request code 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
        }
        else {
            pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // The channel id is the app_name string, the same id as the first channel created in
        // onStartJob; from API 26 a notification posted to an id with no registered channel is not
        // shown.
        String CHANNEL_ID = service.getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(service.getString(R.string.certiresult));
        builder.setContentText(service.getString(R.string.downloadcr));
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
        // With a fixed id, a newer certificate notification replaces one still in the shade
        // instead of adding a second.
        notificationManager.notify(999, builder.build());
    }

    //sending notification of new message to user
    public static void showMessageNotification(atmservice service, String message) {
        // Tapping opens the help screen, with the same task flags as the certificate notification.
        Intent intent = new Intent(service, help.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
        }
        else {
            pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // Uses the help string as the channel id, matching the third channel created in
        // onStartJob.
        String CHANNEL_ID = service.getString(R.string.help);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(service.getString(R.string.msgrcv));
        // The text is the server's text1 value after trimming, so an empty reply still posts a
        // notification with empty body text.
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        // notificationId is a unique int for each notification that you must define
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
        // Ids 100, 200 and 999 differ, so a message, a reminder and a certificate result can all
        // be shown at once, while a new message replaces the previous one.
        notificationManager.notify(100, builder.build());
    }

    //sending notification of learning reminder to user, at most once per day of month
    public final void showReminder(int day) {
        // day is the day of the month; comparing it with the stored lastremind lets only the first
        // qualifying run of that day notify. The default 0 never equals a real day, so the first
        // call ever always notifies. Example: runs at 18:10 and 19:10 on the 5th; the first stores
        // 5 and notifies, the second reads 5 and does nothing.
        if (day!=prefs.getInt("lastremind",0)) {
            SharedPreferences.Editor edit=prefs.edit();
            edit.putInt("lastremind",day);
            // commit writes synchronously, so the day is stored before the notification is built.
            edit.commit();
            Intent intent = new Intent(atmservice.this, chapters.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(atmservice.this, 0, intent, 0);
            }
            else {
                pendingIntent = PendingIntent.getActivity(atmservice.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            // Uses the remchannel id, matching the second channel created in onStartJob.
            String CHANNEL_ID = getString(R.string.remchannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(atmservice.this, CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.reminder));
            builder.setContentText(getString(R.string.itstime));
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentIntent(pendingIntent);
            // notificationId is a unique int for each notification that you must define
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(atmservice.this);
            notificationManager.notify(200, builder.build());
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Set before any work, including the channel setup, and not cleared when the worker
        // finishes.
        jobRunning = true;
        // This service executes each incoming job on a Handler running on the application's
        // main thread. This means that we must offload the execution logic to background threads for
        // more complicated applications. This means that we are responsible for letting the system
        // know that the jobs have been finished.

        // creating channel for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels must exist before the show methods post to them, and their ids must match:
            // app_name for certificates, remchannel for reminders, help for messages. Creating a
            // channel whose id already exists only updates its name and description, so running
            // this on every job start is allowed.
            String CHANNEL_ID = getString(R.string.app_name);
            CharSequence name = getString(R.string.certiresult);
            String Description = getString(R.string.downloadcr);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reminder channel; its visible name is the app name and its description the reminder
            // string.
            String CHANNEL_ID = getString(R.string.remchannel);
            CharSequence name = getString(R.string.app_name);
            String Description = getString(R.string.reminder);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Message channel; its id is the help string used by showMessageNotification.
            String CHANNEL_ID = getString(R.string.help);
            CharSequence name = getString(R.string.app_name);
            String Description = getString(R.string.msgrcv);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        //connecting to server for certificate result and message checking
        prefs=getSharedPreferences("procoding",Context.MODE_PRIVATE);
        // An empty string when no id was stored; it is sent as mobile_id in both requests
        // regardless.
        final String uniqueID=prefs.getString("uniqueid","");
        final String course=prefs.getString("course","");
        // The certificate flag keys are built from the stored course by KeyUtils.buildKey, so the
        // flags read and written by the worker depend on which course is stored.
        final String crsub= KeyUtils.buildKey(course,"crsub");
        final String approved= KeyUtils.buildKey(course,"approved");
        final String decline= KeyUtils.buildKey(course,"decline");
        // Maps the stored course key to the readable label sent with the certificate request. A
        // key with no case, including an empty course, leaves courseLabel unchanged, and the
        // request then carries the course resource string, a space and whatever label was there
        // before.
        switch(course){
            case "android":
                courseLabel="android";break;
            case "jslang":
                courseLabel="javascript";break;
            case "htmllang":
                courseLabel="html";break;
            case "csslang":
                courseLabel="css";break;
            case "website":
                courseLabel="web designing";break;
            case "unity":
                courseLabel="unity games";break;
            case "html5":
                courseLabel="html5 games";break;
            case "clang":
                courseLabel="c";break;
            case "java":
                courseLabel="java";break;
            case "python":
                courseLabel="python";break;
            case "cpp":
                courseLabel="c++";break;
            case "aws":
                courseLabel="aws cloud";break;
            case "gcp":
                courseLabel="gcp cloud";break;
            case "mern":
                courseLabel="mern";break;
            case "flutter":
                courseLabel="flutter";break;
            case "windows":
                courseLabel="windows forms";break;
            case "animation":
                courseLabel="3D animation";break;
            case "cadd":
                courseLabel="mechanical cadd";break;
            case "print":
                courseLabel="3D printing";break;
            case "iot":
                courseLabel="iot";break;
            case "graphic":
                courseLabel="graphic designing";break;
            case "test":
                courseLabel="software testing";break;
            case "algorithm":
                courseLabel="algorithms";break;
            case "mlai":
                courseLabel="machine learning and AI";break;
            case "animation2":
                courseLabel="2D animation";break;
            case "interior":
                courseLabel="Interior Design";break;
            case "cmd":
                courseLabel="Command Prompt";break;
            case "php":
                courseLabel="php";break;
        }
        // Only one worker per instance is started; when one is already running, this run starts no
        // new thread.
        if (worker == null) {
            worker = new Thread() {
                @Override
                public void run() {

                    // The message poll runs only while isSent is true. Only a response that parses
                    // and contains text1 clears it, so after any failure the server is asked again
                    // on the next run.
                    if (prefs.getBoolean("isSent",false)) {
                        try {
                                String message = "";
                                // The body is a flat JSON object holding the key field, the raw
                                // course key and the device id.
                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("SDghjeb", "YOUR_API_KEY");
                                jsonParam.put("courses", course);
                                jsonParam.put("mobile_id", uniqueID);

                                String requestBody = jsonParam.toString();

                                URL url = new URL("https://support.example/mobilerequest.php");
                                // The same 10 second limit applies to connecting and to each read,
                                // so a stalled server ends in an IOException, which the catch
                                // below ignores.
                                int TIME_OUT = 10000;
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setDoOutput(true);
                                conn.setDoInput(true);
                                conn.setUseCaches(false);
                                conn.setRequestMethod("POST");
                                conn.setReadTimeout(TIME_OUT);
                                conn.setConnectTimeout(TIME_OUT);
                                // Fixed-length streaming sends a Content-Length header and writes
                                // the body without buffering it all; the length given here must
                                // equal the bytes written below, and both come from the same
                                // getBytes call.
                                conn.setFixedLengthStreamingMode(requestBody.getBytes().length);
                                //make some HTTP header nicety
                                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                                //open
                                conn.connect();
                                //setup send
                                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                                os.write(requestBody.getBytes());
                                //clean up
                                os.flush();

                                //do something with response
                                InputStream in = conn.getInputStream();
                                // Lines are joined with no separator, which is enough because JSON
                                // parsing ignores line breaks; a 4xx or 5xx status makes
                                // getInputStream throw an IOException, so no reply is parsed.
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                                StringBuilder sb = new StringBuilder();
                                String strCurrentLine;
                                while ((strCurrentLine = bufferedReader.readLine()) != null) {
                                    sb.append(strCurrentLine);
                                }
                                String s = sb.toString();
                                JSONObject responseJson;
                                // Trimming removes surrounding whitespace before parsing; a body
                                // that is not a JSON object throws a JSONException.
                                responseJson = new JSONObject(s.trim());
                                //clean up
                                os.close();
                                in.close();
                                conn.disconnect();
                                // A missing text1 throws a JSONException, which skips the
                                // preference update and the notification, so isSent stays true.
                                message = responseJson.getString("text1").trim();
                            //clear the isSent flag and store the received message
                            SharedPreferences.Editor edit=prefs.edit();
                            // Clearing isSent stops further message polls until the flag is set
                            // again, and the reply is kept under newrcvmsg for other code to read.
                            edit.putBoolean("isSent",false);
                            edit.putString("newrcvmsg",message);
                            edit.commit();
                            //showing notification of new message
                            showMessageNotification(atmservice.this, message);
                        } catch (IOException | JSONException | RuntimeException  e) {
                        }
                    }
                    // The certificate poll runs only while this course's submitted flag is set,
                    // and it is checked after the message poll on the same thread.
                    if (prefs.getBoolean(crsub,false)) {
                        try {
                                String message = "";
                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("SDghjeb", "YOUR_API_KEY");
                                // Unlike the message request, courses here is the course resource
                                // string, a space and the readable label, for example that string
                                // followed by " python" for the key python.
                                jsonParam.put("courses", getString(R.string.course) + " " + courseLabel);
                                jsonParam.put("mobile_id", uniqueID);

                                String requestBody = jsonParam.toString();

                                URL url = new URL("https://support.example/certificate_receive.php");
                                int TIME_OUT = 10000;
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setDoOutput(true);
                                conn.setDoInput(true);
                                conn.setUseCaches(false);
                                conn.setRequestMethod("POST");
                                conn.setReadTimeout(TIME_OUT);
                                conn.setConnectTimeout(TIME_OUT);
                                conn.setFixedLengthStreamingMode(requestBody.getBytes().length);
                                //make some HTTP header nicety
                                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

                                //open
                                conn.connect();
                                //setup send
                                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                                os.write(requestBody.getBytes());
                                //clean up
                                os.flush();

                                //do something with response
                                InputStream in = conn.getInputStream();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                                StringBuilder sb = new StringBuilder();
                                String strCurrentLine;
                                while ((strCurrentLine = bufferedReader.readLine()) != null) {
                                    sb.append(strCurrentLine);
                                }
                                String s = sb.toString();
                                JSONObject responseJson;
                                responseJson = new JSONObject(s.trim());
                                //clean up
                                os.close();
                                in.close();
                                conn.disconnect();
                                // As in the message poll, a missing text1 throws and leaves all
                                // certificate flags unchanged for the next run.
                                message = responseJson.getString("text1").trim();
                            //store the certificate result
                            SharedPreferences.Editor edit=prefs.edit();
                            // Only two replies change state: accepted_answer sets approved and
                            // clears decline, decline_answer does the reverse, and both clear the
                            // submitted flag so polling stops. Any other text writes nothing and
                            // posts no notification, so the next run asks again.
                            if(message.equals("accepted_answer")){
                                edit.putBoolean(crsub,false);
                                edit.putBoolean(approved,true);
                                edit.putBoolean(decline,false);
                                edit.commit();
                            }
                            else if (message.equals("decline_answer")){
                                edit.putBoolean(crsub,false);
                                edit.putBoolean(decline,true);
                                edit.putBoolean(approved,false);
                                edit.commit();
                            }
                            //showing notification of certificate result, once there is one
                            if (message.equals("accepted_answer") || message.equals("decline_answer"))
                                showCertificateNotification(atmservice.this);
                        } catch (IOException | JSONException | RuntimeException e) {
                        }
                    }
                    // Resetting the shared field to null lets a later onStartJob on this instance
                    // start a new thread.
                    if (worker != null) {
                        worker.interrupt();
                        worker = null;
                    }
                    // The job is done only now; no retry is asked, so it keeps its hourly period.
                    jobFinished(params, false);
                    super.run();
                }
            };
            // The thread starts only after the channels exist, so its notifications have a channel
            // to go to.
            worker.start();
        }
        //show learning reminder
        if (prefs.getBoolean("isreminder",false)) {
            // The reminder check runs on the calling thread and does not wait for the worker, so
            // it can finish while the polls are still in flight.
            Calendar calendar = Calendar.getInstance();
            // The weekday picks which enabled flag is checked, and the day of the month is what
            // showReminder compares with lastremind.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int time= calendar.get(Calendar.HOUR_OF_DAY);
            // time is the hour plus one, so time-1 is the current hour. At 17:40 the hour is 17,
            // and with the default phour of 18 the check 18 <= 17 fails; from 18:00 it passes.
            time=time+1;
            // Each weekday has its own enabled flag; the defaults turn Monday to Friday on and
            // Saturday and Sunday off until the settings store a value. With no settings at all, a
            // weekday run at 18:00 or later posts the reminder.
            switch (day) {
                case Calendar.SUNDAY:
                    if(prefs.getBoolean("psun",false) && prefs.getInt("phour",18)<=(time-1))
                        showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;

                case Calendar.MONDAY:
                    if(prefs.getBoolean("pmon",true) && prefs.getInt("phour",18)<=(time-1))
                         showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.TUESDAY:
                    if(prefs.getBoolean("ptue",true) && prefs.getInt("phour",18)<=(time-1))
                        showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.WEDNESDAY:
                    if(prefs.getBoolean("pwed",true) && prefs.getInt("phour",18)<=(time-1))
                        showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.THURSDAY:
                    if(prefs.getBoolean("pthu",true) && prefs.getInt("phour",18)<=(time-1))
                        showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.FRIDAY:
                    if(prefs.getBoolean("pfri",true) && prefs.getInt("phour",18)<=(time-1))
                        showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
                case Calendar.SATURDAY:
                    // Saturday defaults to off like Sunday, so it reminds only once psat has been
                    // stored as true.
                    if(prefs.getBoolean("psat",false) && prefs.getInt("phour",18)<=(time-1))
                        showReminder(calendar.get(Calendar.DAY_OF_MONTH));
                    break;
            }
        }
        // Return true as there are still background threads processing the request; the worker
        // calls jobFinished when they end.
        return true;
    }

    /**
     * Called when the system stops the job before the worker has called jobFinished; it interrupts
     * the worker and drops the reference so the next onStartJob creates a fresh thread.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // Called when the scheduling engine has decided to interrupt the execution of a job
        // due to constraints no longer being met.
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        // Only this method sets the flag back to false.
        jobRunning=false;
        // Return true to request the jobs be rescheduled.
        return true;
    }
}
