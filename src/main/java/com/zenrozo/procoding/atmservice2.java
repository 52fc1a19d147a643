/*
 * Polls a server from one background thread every five minutes for two kinds of reply: an answer
 * to a support message and a decision on a course certificate. onStartCommand registers two
 * notification channels on Android O and later, reads the course from the "procoding" preferences,
 * derives that course's certificate keys through KeyUtils and a readable subject name, then starts
 * the worker thread if none exists. On each pass a request is sent only when a preference flag
 * asks for it: "isSent" for the message request, and the course's crsub key for the certificate
 * request. A usable reply clears that flag, writes the result to preferences and raises a
 * notification through one of the two static helpers. onTaskRemoved and onDestroy interrupt the
 * thread and drop it, so a later start builds a new one.
 */
package com.zenrozo.procoding;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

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

import org.json.JSONException;
import org.json.JSONObject;

public class atmservice2 extends Service {

    /**
     * Null means no poller exists; set in onStartCommand and cleared again in onTaskRemoved and
     * onDestroy.
     */
    public Thread workerThread = null;
    /**
     * Static, so it can be read without a service instance; true from each start until task
     * removal or destruction.
     */
    public static boolean running;
    /**
     * Opened in onCreate, which the system runs before onStartCommand, so it is set before the
     * start path and the worker thread read it; only the thread writes to it.
     */
    public SharedPreferences prefs;
    /**
     * Set only by a matching case in onStartCommand's switch, so an unknown course keeps the
     * previous start's value, or "" before any match.
     */
    public String subjectName = "";
    /** The course and its certificate keys of the latest start, read by the thread on every pass. */
    public String course, crsub, approved, decline;
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only through start calls.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Set on every start, even when the worker thread already exists.
        running = true;
        // Notifications posted on O and later need a registered channel. Creating a channel whose
        // id already exists on a later start keeps its importance; the system updates only its
        // name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must equal the one showCertificateNotification builds with, or its
            // notifications land on an unregistered channel.
            String channel_id = getString(R.string.app_name);
            CharSequence name = getString(R.string.certiresult);
            String description = getString(R.string.downloadcr);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channel_id, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same pairing, for showMessageNotification's channel.
            String channel_id = getString(R.string.help);
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.msgrcv);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channel_id, name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Defaults to "" when no id was stored, and is then sent as an empty mobile_id.
        String uniqueID = prefs.getString("uniqueid","");
        course = prefs.getString("course","");
        // Keys are built per course, so each course keeps its own submitted, approved and declined
        // flags.
        crsub = KeyUtils.buildKey(course,"crsub");
        approved = KeyUtils.buildKey(course,"approved");
        decline = KeyUtils.buildKey(course,"decline");

        // Maps the course code to the name sent to the server. For example "cpp" gives "c++", so
        // the certificate request sends the course string, a space and "c++".
        switch(course){
            case "android":
                subjectName = "android";
                break;
            case "html5":
                subjectName = "html5 games";
                break;
            case "website":
                subjectName = "web designing";
                break;
            case "unity":
                subjectName = "unity games";
                break;
            case "windows":
                subjectName = "windows forms";
                break;
            case "aws":
                subjectName = "aws cloud";
                break;
            case "gcp":
                subjectName = "gcp cloud";
                break;
            case "animation":
                subjectName = "3D animation";
                break;

            case "graphic":
                subjectName = "graphic designing";
                break;

            case "algorithm":
                subjectName = "algorithms";
                break;

            case "mlai":
                subjectName = "machine learning and AI";
                break;

            case "mern":
                subjectName = "mern";
                break;

            case "flutter":
                subjectName = "flutter";
                break;

            case "cadd":
                subjectName = "mechanical cadd";
                break;

            case "iot":
                subjectName = "iot";
                break;

            case "test":
                subjectName = "software testing";
                break;

            case "print":
                subjectName = "3D printing";
                break;

            case "animation2":
                subjectName = "2D animation";
                break;

            case "interior":
                subjectName = "Interior Design";
                break;

            case "cmd":
                subjectName = "Command Prompt";
                break;

            case "java":
                subjectName = "java";
                break;

            case "python":
                subjectName = "python";
                break;

            case "cpp":
                subjectName = "c++";
                break;

            case "jslang":
                subjectName = "javascript";
                break;

            case "clang":
                subjectName = "c";
                break;

            case "php":
                subjectName = "php";
                break;

            case "htmllang":
                subjectName = "html";
                break;

            case "csslang":
                subjectName = "css";
                break;
        }

        // Only the first start creates the thread. Later starts reuse it, so uniqueID stays as it
        // was read on that first start. course, its crsub, approved and decline keys and
        // subjectName are fields, so the thread reads the latest start's values on every pass.
        if (workerThread == null) {
            // An anonymous Thread subclass; it reads uniqueID from the enclosing method and
            // course, subjectName and the keys from fields.
            workerThread = new Thread() {
                @Override
                public void run() {
                    // Thread will run until interrupted
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // The message request runs only while "isSent" is true; a missing
                            // value counts as false, so nothing is sent.
                            if(prefs.getBoolean("isSent",false)) {
                                try {
                                    // The body is a JSON object with a fixed field, the raw course
                                    // code and the device id.
                                    JSONObject postData = new JSONObject();
                                    postData.put("SDghjeb", "YOUR_API_SECRET");
                                    postData.put("courses", course);
                                    postData.put("mobile_id", uniqueID);
                                    String jsonString = postData.toString();
                                    final URL url = new URL("https://api.example/support/mobilerequest.php");
                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                    urlConnection.setDoOutput(true);
                                    urlConnection.setDoInput(true);
                                    urlConnection.setUseCaches(false);
                                    urlConnection.setRequestMethod("POST");
                                    urlConnection.setReadTimeout(10000);
                                    urlConnection.setConnectTimeout(10000);
                                    // The declared length and the bytes written below both come
                                    // from getBytes() with the default charset, so they match;
                                    // writing any other count makes the stream fail.
                                    urlConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);
                                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                    urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                                    // Explicit connect before getOutputStream; the headers and
                                    // streaming mode above must be set before this point.
                                    urlConnection.connect();
                                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                                    os.write(jsonString.getBytes());
                                    os.flush();
                                    // An HTTP error status makes this throw IOException, which the
                                    // catch swallows, leaving "isSent" true so the request is
                                    // retried on the next pass.
                                    InputStream in = urlConnection.getInputStream();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                    StringBuilder result = new StringBuilder();
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        result.append(line);
                                    }

                                    // Lines are joined without their line breaks and parsed as one
                                    // JSON object; a body that is not a JSON object throws
                                    // JSONException and leaves the flag set.
                                    JSONObject jsonObject = new JSONObject(result.toString().trim());
                                    os.close();
                                    in.close();
                                    urlConnection.disconnect();

                                    // getString throws when "text1" is absent, so a reply without
                                    // it is treated like a failed request.
                                    final String text1 = jsonObject.getString("text1").trim();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // commit writes synchronously on this thread, so the flag is
                                    // cleared and the text stored before the notification appears;
                                    // the stored "newrcvmsg" and the notification carry the same
                                    // text.
                                    editor.putBoolean("isSent", false);
                                    editor.putString("newrcvmsg", text1);
                                    editor.commit();
                                    atmservice2.showMessageNotification(atmservice2.this,text1);
                                } catch (IOException | JSONException | RuntimeException e) {

                                }
                            }

                            // Polled while the course's crsub flag is true; only an accepted or
                            // declined answer clears it, so any other reply is asked for again
                            // five minutes later.
                            if(prefs.getBoolean(crsub,false)){
                                // Sends the localized course label plus the readable subject name,
                                // not the raw code the message request uses.
                                String present_course = getString(R.string.course) + " " + subjectName;
                                try {
                                    JSONObject postData = new JSONObject();
                                    postData.put("SDghjeb", "YOUR_API_SECRET");
                                    postData.put("courses", present_course);
                                    postData.put("mobile_id", uniqueID);
                                    String jsonString = postData.toString();
                                    // Same request setup as the message request, against the
                                    // certificate endpoint.
                                    final URL url = new URL("https://api.example/support/certificate_receive.php");
                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                    urlConnection.setDoOutput(true);
                                    urlConnection.setDoInput(true);
                                    urlConnection.setUseCaches(false);
                                    urlConnection.setRequestMethod("POST");
                                    urlConnection.setReadTimeout(10000);
                                    urlConnection.setConnectTimeout(10000);
                                    urlConnection.setFixedLengthStreamingMode(jsonString.getBytes().length);
                                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                    urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                                    urlConnection.connect();
                                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                                    os.write(jsonString.getBytes());
                                    os.flush();
                                    InputStream in = urlConnection.getInputStream();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                    StringBuilder result = new StringBuilder();
                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        result.append(line);
                                    }

                                    JSONObject jsonObject = new JSONObject(result.toString().trim());
                                    os.close();
                                    in.close();
                                    urlConnection.disconnect();

                                    final String text1 = jsonObject.getString("text1").trim();

                                    // Each decision sets crsub false and makes exactly one of
                                    // approved and decline true, so polling stops and the two
                                    // outcomes never coexist for this course.
                                    if(text1.equals("accepted_answer")){
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean(crsub, false);
                                        editor.putBoolean(approved, true);
                                        editor.putBoolean(decline, false);
                                        editor.commit();
                                    }
                                    else if(text1.equals("decline_answer")){
                                        // Mirror of the accepted branch with the outcome flags
                                        // swapped.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean(crsub, false);
                                        editor.putBoolean(decline, true);
                                        editor.putBoolean(approved, false);
                                        editor.commit();
                                    }
                                    // The notification is shown only for one of these two
                                    // answers, never for one that matched neither.
                                    if(text1.equals("accepted_answer") || text1.equals("decline_answer"))
                                        atmservice2.showCertificateNotification(atmservice2.this);
                                } catch (IOException | JSONException | RuntimeException e) {

                                }
                            }
                            // Pause before running again
                            Thread.sleep(300000);
                        } catch (InterruptedException e) {
                            // Allow thread to exit
                            Thread.currentThread().interrupt();
                            // Reached when the five-minute sleep is interrupted. An interrupt that
                            // arrives during a request leaves the interrupt status set, so the
                            // following sleep throws at once and also lands here.
                            break;
                        }
                    }
                    super.run();
                }
            };
            // Start the thread
            workerThread.start();
        }
        // The inherited result asks the system to recreate the service after it is killed. The
        // intent is never read here, so a restart with a null intent behaves like any other start.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Shutdown our thread if running
        if (workerThread != null) {
            // The thread stops at its next sleep or loop check; clearing the field lets the next
            // onStartCommand create a fresh thread.
            workerThread.interrupt();
            workerThread = null;
        }

        running = false;
        // stopSelf leads to onDestroy, which then finds workerThread already null.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // A stop call ends the thread too, and lets a later launch start the service again.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        running = false;
        super.onDestroy();
    }


    /**
     * Posts the reply text as a notification that opens the help screen when tapped. The id is
     * fixed at 100, so a new message replaces an earlier one instead of stacking.
     */
    public static void showMessageNotification(atmservice2 service,String message){
        Intent msgIntent = new Intent(service,help.class);
        // An existing help screen on the task is reused and brought to the top instead of a second
        // copy being stacked.
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 and later reject PendingIntents that
        // state no mutability; older versions pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both helpers use request code 0, but their intents target different activities, so
            // their PendingIntents stay distinct.
            pendingIntent = PendingIntent.getActivity(service, 0,
                    msgIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(service, 0,
                    msgIntent, 0);
        }
        // Matches the channel registered under the help string in onStartCommand.
        String channel_id = service.getString(R.string.help);
        String reply_msg = service.getString(R.string.msgrcv);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channel_id);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(reply_msg);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        Notification msg_rcv_notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
        int notificationId = 100;
        notificationManager.notify(notificationId, msg_rcv_notification);
    }

    /**
     * Posts a fixed notification that opens the certificate screen. The text does not say whether
     * the certificate was accepted or declined; that outcome is only in the approved and decline
     * preferences.
     */
    public static void showCertificateNotification(atmservice2 service){
        Intent certificate_intent = new Intent(service,certificate.class);
        certificate_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(service, 0,
                    certificate_intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(service, 0,
                    certificate_intent, 0);
        }
        // Matches the channel registered under the app_name string in onStartCommand.
        String channel_id = service.getString(R.string.app_name);
        String title = service.getString(R.string.certiresult);
        String text = service.getString(R.string.downloadcr);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channel_id);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        Notification note = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service);
        // Fixed id 999, so a later decision replaces the earlier notification, and it never
        // collides with the message notification's id 100.
        int notificationId = 999;
        notificationManager.notify(notificationId, note);
    }
}
