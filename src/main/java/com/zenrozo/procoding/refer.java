/*
 * Shows the user's referral counts and lets them spend referrals to unlock courses. Each course
 * button starts a worker thread that posts the device id to the server, and an "active" reply
 * stores a per-course flag plus the remaining and used counts in the shared preferences file.
 * Three tabs split the buttons into full courses, handled by loadReferralCount with the suffix
 * "moderateadfree", and two half-course groups, handled by loadHalfReferralCount with the suffix
 * "_half". A separate verify request, run from the refresh button or from onResume after sharing,
 * only refreshes the counts. Afterwards every course button is enabled or dimmed from the
 * remaining count, and updateActivatedButtons then locks the courses already unlocked.
 */
package com.zenrozo.procoding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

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

import app.billing.work.HideViewRunnable;
import app.billing.work.HideViewsRunnable;
import app.billing.work.PreferenceWriter;
import app.billing.work.RetryToastRunnable;
import app.billing.work.UpdateLabelsRunnable;

/**
 * onCreate binds the views, wires every listener and restores the last tab. onResume runs each
 * time the screen returns and fills the counts and button states. onPause and onDestroy only call
 * their super methods.
 */
public class refer extends AppCompatActivity {

    /**
     * Opened in onCreate and read and written both here and by the static loaders on worker
     * threads. It must be set before any click can start a loader, which holds because the
     * listeners are attached later in onCreate.
     */
    public SharedPreferences prefs;
    /**
     * Rewritten by the verify path and by the cached path in onResume. Each label is a string
     * resource, a space, then the number.
     */
    public TextView remainingText, usedText;
    /**
     * Holds 27 course buttons: 16 full courses in the course tab, 4 in the extra tab and 7 in the
     * language tab. Each button has one preference flag that updateActivatedButtons reads, and
     * enableAllButtons and disableAllButtons touch every one of them.
     */
    public Button androidButton, html5Button, webButton, unityButton, windowsButton, awsButton, gcpButton, animationButton, graphicButton, algorithmButton, mlaiButton, mernButton, flutterButton, caddButton, iotButton, testButton, printButton, animation2Button, interiorButton, cmdButton, javaButton, pythonButton, cppButton, jsButton, cButton, cssButton, htmlButton;
    /**
     * Tab selectors. The selected tab gets the whitebluebord drawable and the other two get
     * whitebord2.
     */
    public Button courseButton, extraButton, langButton;
    /**
     * The first three hold each tab's buttons and are shown one at a time. The load layouts are
     * overlays made visible when a request starts: loadLayout for full courses, loadExtraLayout
     * for extra courses and loadLangLayout for language courses.
     */
    public ConstraintLayout courseLayout, extraLayout, langLayout, loadLayout, loadLangLayout, loadExtraLayout;

    /**
     * Must run on a worker thread because it does blocking network I/O, and every view change is
     * posted back with runOnUiThread. package_type is the prefix of the stored flag, so "android"
     * becomes "androidmoderateadfree", the key that updateActivatedButtons checks for
     * androidButton.
     */
    public static void loadReferralCount(refer activity, String package_type) {
        // The device id stored under "uniqueid" is what identifies this user in the request.
        String Mobile_id_given = activity.prefs.getString("uniqueid", "");

        try
        {
            // The request body is a two-field JSON object: a constant field and the device id.
            JSONObject obj = new JSONObject();
            obj.put("StpsASfFWQ", "YOUR_API_SECRET");
            obj.put("mobile_id", Mobile_id_given);

            String Given_json = obj.toString();

            // Same endpoint and body as loadHalfReferralCount. The two loaders differ only in the
            // flag suffix they store and the runnable they post at the end.
            URL url = new URL("https://backend.example/support/refer_count.php");
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();

            // Output must be enabled before a body can be written, and caching is switched off so
            // each reply comes from the server rather than a local cache.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches (false);
            conn.setRequestMethod("POST");
            // Connect and read limits are ten seconds each. A timeout throws
            // SocketTimeoutException, an IOException, which the catch below swallows.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // Must be set before connect and must equal the number of bytes written later. Both
            // sides use getBytes() with the platform default charset, which is UTF-8 on Android
            // and matches the declared charset.
            conn.setFixedLengthStreamingMode(Given_json.getBytes().length);
            //make some HTTP header nicety
            conn.setRequestProperty("Content-Type","application/json;charset=utf-8");
            // Sent with the Content-Type header on every request in this class. The server may use
            // it, but nothing here depends on it.
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            //open
            conn.connect();
            //setup send
            OutputStream os=new BufferedOutputStream(conn.getOutputStream());
            // Writes exactly the declared number of bytes. Writing a different count than the
            // fixed length makes HttpURLConnection throw.
            os.write(Given_json.getBytes());
            //send
            os.flush();
            //read response
            InputStream is=conn.getInputStream();
            // readLine drops line breaks, so a multi-line reply is joined into one string. JSON
            // ignores that whitespace outside string values.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while((line = br.readLine()) != null) {
                response.append(line);
            }
            // An empty or non-JSON body throws JSONException here, so every preference write below
            // is skipped.
            JSONObject jsonObject = new JSONObject(response.toString().trim());

            os.close();
            is.close();
            conn.disconnect();
            // getString throws if "refermsg" is missing, which lands in the catch with no
            // preference change.
            String referMessage = jsonObject.getString("refermsg");

            // Trimmed, case-sensitive match: " active " passes, while "Active" or "inactive" fall
            // to the retry branch.
            if(referMessage.trim().equals("active")) {

                // Both counts must be present and numeric, or JSONException aborts before anything
                // is stored. The unlock flag is therefore never saved without the counts.
                int remain_referral = jsonObject.getInt("remain_referral");
                int used_referral = jsonObject.getInt("used_referral");
                // For example, package_type "website" gives "websitemoderateadfree", which is the
                // key updateActivatedButtons reads for webButton.
                String packagestring = package_type + "moderateadfree";

                // User is referral active
                SharedPreferences.Editor editor = activity.prefs.edit();
                // These stored counts are what onResume shows on later returns when the share flag
                // is not set.
                editor.putInt("remain_referral", remain_referral);
                editor.putInt("used_referral", used_referral);
                editor.putBoolean(packagestring, true);
                // commit writes synchronously, which is why it stays on this worker thread. Its
                // boolean result is not checked.
                editor.commit();

                // The label is built off the UI thread. For example, 2 remaining gives the
                // youreffor text, a space, then "2".
                String updated_text_remaining = activity.getString(R.string.youreffor) + " " + String.valueOf(remain_referral);
                String updated_text_used = activity.getString(R.string.usedreferal) + " " + String.valueOf(used_referral);
                // Views may only be touched on the UI thread, so both texts and the remaining
                // count go to UpdateLabelsRunnable there.
                activity.runOnUiThread(new UpdateLabelsRunnable(activity, updated_text_remaining, updated_text_used, remain_referral));
            }
            else
            {
                // The reply parsed but was not active, so no flag or count is stored.
                activity.runOnUiThread(new RetryToastRunnable(activity));
            }
        }
        catch (IOException | JSONException | RuntimeException e)
        {
            // Network or parse errors are ignored
        }

        // Reached after success, after a non-active reply and after any caught exception, so
        // HideViewRunnable is posted once per call whatever the outcome.
        activity.runOnUiThread(new HideViewRunnable(activity));
    }

    /**
     * Same request and reply handling as loadReferralCount, used by the extra and language tabs.
     * The stored flag is package_type plus "_half", so "java" gives "java_half".
     */
    public static void loadHalfReferralCount(refer activity, String package_type) {
        // If "uniqueid" was never stored, the default from getString is sent as the device id.
        String Mobile_id_given = activity.prefs.getString("uniqueid", "");

        try
        {
            JSONObject obj = new JSONObject();
            obj.put("StpsASfFWQ", "YOUR_API_SECRET");
            obj.put("mobile_id", Mobile_id_given);

            String Given_json = obj.toString();

            // Same endpoint and body as the full-course loader. Only this client code decides
            // which suffix gets stored.
            URL url = new URL("https://backend.example/support/refer_count.php");
            HttpURLConnection conn=(HttpURLConnection)url.openConnection();

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches (false);
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // The fixed length is counted from the same getBytes() call pattern used for the write
            // below, so the two agree.
            conn.setFixedLengthStreamingMode(Given_json.getBytes().length);
            //make some HTTP header nicety
            conn.setRequestProperty("Content-Type","application/json;charset=utf-8");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            //open
            conn.connect();
            //setup send
            OutputStream os=new BufferedOutputStream(conn.getOutputStream());
            os.write(Given_json.getBytes());
            //send
            os.flush();
            //read response
            InputStream is=conn.getInputStream();
            // Lines are concatenated without separators, as in the full-course loader.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while((line = br.readLine()) != null) {
                response.append(line);
            }
            // An empty or malformed body throws here, before any flag is written.
            JSONObject jsonObject = new JSONObject(response.toString().trim());

            os.close();
            is.close();
            conn.disconnect();
            String referMessage = jsonObject.getString("refermsg");

            // Only exactly "active" unlocks, ignoring surrounding whitespace. Any other message
            // posts RetryToastRunnable.
            if(referMessage.trim().equals("active")) {

                // Both counts are read before any write, so a reply missing either one stores
                // nothing.
                int remain_referral = jsonObject.getInt("remain_referral");
                int used_referral = jsonObject.getInt("used_referral");
                // For example, "jslang" gives "jslang_half", the key updateActivatedButtons checks
                // for jsButton.
                String packagestring = package_type + "_half";

                // User is referral active
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putInt("remain_referral", remain_referral);
                editor.putInt("used_referral", used_referral);
                editor.putBoolean(packagestring, true);
                // Counts and flag land together in one synchronous commit on this worker thread.
                editor.commit();

                // The string resource and count are joined with one space, the same format used
                // everywhere labels are set.
                String updated_text_remaining = activity.getString(R.string.youreffor) + " " + String.valueOf(remain_referral);
                String updated_text_used = activity.getString(R.string.usedreferal) + " " + String.valueOf(used_referral);
                // Hands the label texts and the remaining count to UpdateLabelsRunnable on the UI
                // thread.
                activity.runOnUiThread(new UpdateLabelsRunnable(activity, updated_text_remaining, updated_text_used, remain_referral));
            }
            else
            {
                // No flag or count changes on a non-active message.
                activity.runOnUiThread(new RetryToastRunnable(activity));
            }
        }
        catch (IOException | JSONException | RuntimeException e)
        {
            // Network or parse errors are ignored
        }

        // Posted whatever the outcome, like the full loader, but this one posts HideViewsRunnable.
        activity.runOnUiThread(new HideViewsRunnable(activity));
    }

    // region Lifecycle Methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The super call must come first, and setContentView must run before every findViewById,
        // which otherwise finds nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);

        // Initializing Shared Preferences
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);

        // Initializing Back Button
        ImageButton backbutton = findViewById(R.id.back);
        // Initializing Share Button
        Button sharebut = findViewById(R.id.sharebut);
        // Initializing Refresh Button & Refresh txt
        ImageButton refreshbut = findViewById(R.id.refreshbut);
        // Captured by the refresh lambda and by its worker thread's UI callback.
        final TextView refreshtxt = findViewById(R.id.refreshtxt);
        // Initializing Course & Language & Extra Tabs
        courseButton = findViewById(R.id.coursebut);
        // The three tab buttons share the same click pattern below.
        extraButton = findViewById(R.id.extrabut);
        langButton = findViewById(R.id.langbut);
        // Initializing Layouts of various course
        courseLayout = findViewById(R.id.rvcourse);
        extraLayout = findViewById(R.id.rvextra);
        langLayout = findViewById(R.id.rvlang);
        // Overlay for full-course requests, made visible by the 16 full-course handlers.
        loadLayout = findViewById(R.id.rvload);
        // Overlay for extra-tab requests.
        loadExtraLayout = findViewById(R.id.rvloadextra);
        // Overlay for language-tab requests.
        loadLangLayout = findViewById(R.id.rvloadlang);

        // Initializing Referral For Text & Referral Used Text
        remainingText = findViewById(R.id.refdfor);
        // Gets its text either from cached counts in onResume or from a verify reply.
        usedText = findViewById(R.id.usedref);

        // Initializing Course - Full Course Buttons
        androidButton = findViewById(R.id.andbut);
        // Course buttons are looked up once here and reused by every helper method.
        html5Button = findViewById(R.id.ht5but);
        webButton = findViewById(R.id.webbut);
        unityButton = findViewById(R.id.unibut);
        windowsButton = findViewById(R.id.winbut);
        awsButton = findViewById(R.id.awsbut);
        gcpButton = findViewById(R.id.gcpbut);
        animationButton = findViewById(R.id.anibut);
        graphicButton = findViewById(R.id.graphbut);
        algorithmButton = findViewById(R.id.algobut);
        mlaiButton = findViewById(R.id.mlaibut);
        mernButton = findViewById(R.id.mernbut);
        flutterButton = findViewById(R.id.flutbut);
        caddButton = findViewById(R.id.caddbut);
        iotButton = findViewById(R.id.iotbut);
        testButton = findViewById(R.id.testbut);

        // Initializing Extra - Half Course Buttons
        printButton = findViewById(R.id.prtbut);
        // Extra-tab buttons use loadHalfReferralCount.
        animation2Button = findViewById(R.id.ani2but);
        interiorButton = findViewById(R.id.intbut);
        cmdButton = findViewById(R.id.cmdbut);

        // Initializing Lang - Half Course Buttons
        javaButton = findViewById(R.id.javabut);
        // Language-tab buttons also use loadHalfReferralCount.
        pythonButton = findViewById(R.id.pythonbut);
        cppButton = findViewById(R.id.cppbut);
        jsButton = findViewById(R.id.jsbut);
        cButton = findViewById(R.id.cbut);
        cssButton = findViewById(R.id.cssbut);
        htmlButton = findViewById(R.id.htmlbut);


        // Set Click Listeners For Tab buttons
        courseButton.setOnClickListener(v ->
                {
                    // Resetting all three tabs first leaves exactly one tab highlighted and one
                    // layout visible after the click.
                    resetCourseTabs();
                    // Highlight tab: selected = whitebluebord, unselected = whitebord2
                    courseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebluebord));
                    // Show the respective layout for the selected tab
                    courseLayout.setVisibility(View.VISIBLE);
                }
        );

        // Same pattern as the course tab, but it shows only the extra-course layout.
        extraButton.setOnClickListener(v ->
                {
                    resetCourseTabs();
                    // Highlight tab: selected = whitebluebord, unselected = whitebord2
                    extraButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebluebord));
                    // Show the respective layout for the selected tab
                    extraLayout.setVisibility(View.VISIBLE);
                }
        );

        // Same pattern again, for the language layout.
        langButton.setOnClickListener(v ->
                {
                    resetCourseTabs();
                    // Highlight tab: selected = whitebluebord, unselected = whitebord2
                    langButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebluebord));
                    // Show the respective layout for the selected tab
                    langLayout.setVisibility(View.VISIBLE);
                }
        );

        // finish() ends this activity and returns to whatever lies below it in the back stack.
        backbutton.setOnClickListener(v -> finish());

        // Sharing does three things in order: it starts an upload of the link, sets the share
        // flag, then opens the chooser.
        sharebut.setOnClickListener(v -> {
            // The same device id that the count requests send, so the link and those requests name
            // the same user.
            String mobile_id = prefs.getString("uniqueid", "");

            // Play Store link carrying the referrer id
            String url_insert = "https://play.google.com/store/apps/details?id=com.example.procoding&referrer=utm_source";
            // Percent-encoded so the nested pairs stay inside the single referrer parameter, with
            // the mobile id as the last value in the link.
            String referrer = "%3Dgoogle%26utm_content%3D" + mobile_id;
            // The same string is uploaded and put in the shared text, so the link sent to the
            // server matches the one the user shares.
            String first_url = url_insert + referrer;

            // The upload runs off the UI thread, and the chooser opens without waiting for its
            // result.
            Thread thread1 = new Thread() {
                @Override
                public void run() {

                    // Stays set unless the upload request completes
                    boolean uploadFailed = true;
                    try {
                        // The body has three fields: the constant field, the device id and the
                        // full share link.
                        JSONObject obj = new JSONObject();
                        obj.put("StpsASfFWQ", "YOUR_API_SECRET");
                        obj.put("mobile_id", mobile_id);
                        obj.put("url", first_url);

                        String Given_json = obj.toString();

                        // A different endpoint from the count and verify requests.
                        URL url1 = new URL("https://backend.example/support/refer_first.php");
                        HttpURLConnection conn = (HttpURLConnection) url1.openConnection();

                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);
                        //make some HTTP header nicety
                        conn.setFixedLengthStreamingMode(Given_json.getBytes().length);
                        // Same headers as the count requests.
                        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                        //open
                        conn.connect();
                        //setup send
                        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                        // Writes exactly the byte count declared above.
                        os.write(Given_json.getBytes());
                        //send
                        os.flush();
                        //read response
                        InputStream is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;
                        StringBuilder response = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        // A malformed reply throws JSONException, which the second catch takes, so
                        // uploadFailed stays true.
                        JSONObject jsonObject = new JSONObject(response.toString().trim());

                        os.close();
                        is.close();
                        conn.disconnect();
                        // Throws if the response carries no message
                        jsonObject.getString("refermsg");
                        // Cleared only after the reply parsed and carried "refermsg". The
                        // message's value is not checked, so any message counts as success.
                        uploadFailed = false;
                    } catch (IOException e) {
                        uploadFailed = true;
                    } catch (JSONException | RuntimeException e) {

                    }

                    // JSON and runtime errors also leave uploadFailed true, because it is cleared only
                    // after full success. They show the same toast.
                    if (uploadFailed) {
                        // The toast must be shown from the UI thread, so it is posted there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(refer.this, getString(R.string.nointer), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Sets this worker's own interrupt flag just as run ends. With no target
                    // Runnable, Thread.run does nothing, so super.run() returns at once.
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            // Started before the flag write and the chooser, so the upload overlaps the share
            // sheet.
            thread1.start();
            SharedPreferences.Editor editor = prefs.edit();
            // Committed before the chooser opens, so onResume sees the flag when the user comes
            // back and refreshes from the server. The flag is set even if the upload fails.
            editor.putBoolean("isreferedbut", true);
            editor.commit();

            // The shared text is the invitation string, three line breaks, then the link.
            String share_text = getString(R.string.invitation) + "\n\n\n" + first_url;
            // Share Method
            Intent sendIntent = new Intent();
            // ACTION_SEND with a plain-text type lets any app that accepts text receive the
            // invitation.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
            sendIntent.setType("text/plain");

            // A null title leaves the chooser with its default heading.
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        });

        // The refresh button and its label are hidden and the button disabled before the request.
        // Only a failed request shows and enables them again, with the retry message.
        refreshbut.setOnClickListener(v -> {
            // Disabling as well as hiding keeps a second tap from starting a parallel refresh
            // while one is in flight.
            refreshbut.setVisibility(View.INVISIBLE);
            refreshbut.setEnabled(false);
            refreshtxt.setVisibility(View.INVISIBLE);
            // Read on the UI thread, then captured by the worker.
            String mobile_id = prefs.getString("uniqueid", "");

            // Same verify request as the one in onResume, plus the "refreshed" toast and the retry
            // handling.
            Thread thread1 = new Thread() {
                @Override
                public void run() {

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("StpsASfFWQ", "YOUR_API_SECRET");
                        // The body is the constant field and the device id, with no course key.
                        obj.put("mobile_id", mobile_id);

                        String Given_json = obj.toString();

                        // This endpoint's reply is not checked for "refermsg". It must carry both
                        // counts, or the catch brings the refresh button back.
                        URL url = new URL("https://backend.example/support/refer_verify.php");
                        HttpURLConnection conn=(HttpURLConnection)url.openConnection();

                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches (false);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);
                        // The fixed length matches the bytes written below.
                        conn.setFixedLengthStreamingMode(Given_json.getBytes().length);
                        //make some HTTP header nicety
                        conn.setRequestProperty("Content-Type","application/json;charset=utf-8");
                        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                        //open
                        conn.connect();
                        //setup send
                        OutputStream os=new BufferedOutputStream(conn.getOutputStream());
                        os.write(Given_json.getBytes());
                        //send
                        os.flush();
                        //read response
                        InputStream is=conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;
                        StringBuilder response = new StringBuilder();
                        while((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        // An empty body throws JSONException, which reaches the catch and brings
                        // the refresh button back.
                        JSONObject jsonObject = new JSONObject(response.toString().trim());

                        os.close();
                        is.close();
                        conn.disconnect();

                        // Counts are read first: a missing or non-integer field throws before any
                        // preference or label changes.
                        int remain_referral = jsonObject.getInt("remain_referral");
                        int used_referral = jsonObject.getInt("used_referral");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("remain_referral", remain_referral);
                        editor.putInt("used_referral", used_referral);
                        // Only the counts are stored. No course flag is touched by a refresh.
                        editor.commit();

                        // Built on the worker and captured by the UI runnable below.
                        String updated_text_remaining = getString(R.string.youreffor) + " " + String.valueOf(remain_referral);
                        String updated_text_used = getString(R.string.usedreferal) + " " + String.valueOf(used_referral);

                        // All view changes, including the enable or disable decision, run together
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                remainingText.setText(updated_text_remaining);
                                usedText.setText(updated_text_used);
                                // One remaining referral is enough: 1 enables every course button,
                                // while 0 dims all of them to 0.4 alpha and disables them.
                                if(remain_referral>=1)
                                {
                                    enableAllButtons();
                                }
                                else
                                {
                                    disableAllButtons();
                                }
                                // Must follow the enable or disable call, because enableAllButtons
                                // would otherwise re-enable courses that are already activated.
                                updateActivatedButtons();
                                // Only this success path shows the refreshed toast.
                                Toast.makeText(refer.this, getString(R.string.refreshed), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    catch (IOException | JSONException | RuntimeException e)
                    {
                        // Network or parse errors let the user try again
                        runOnUiThread(() -> {
                            refreshbut.setVisibility(View.VISIBLE);
                            refreshbut.setEnabled(true);
                            refreshtxt.setVisibility(View.VISIBLE);
                            // The retry message is shown together with the restored refresh
                            // controls.
                            Toast.makeText(refer.this, getString(R.string.rettry), Toast.LENGTH_LONG).show();
                        });
                    }

                    // Same interrupt and super.run pattern as the share upload worker.
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            // Nothing waits on this thread. Its UI callback or its catch posts the visible result.
            thread1.start();
        });

        // Full-course handler: the overlay is shown first on the UI thread, then a worker calls
        // loadReferralCount with "android", whose active reply stores "androidmoderateadfree".
        androidButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    // This call blocks the worker until the request finishes or times out.
                    loadReferralCount(refer.this, "android");
                    // Sets the interrupt flag on this worker as it ends. super.run() is a no-op
                    // here because no target Runnable is set.
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "html5moderateadfree" on an active reply.
        html5Button.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "html5");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // The prefix is "website", not "web", which matches the "websitemoderateadfree" check in
        // updateActivatedButtons.
        webButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "website");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "unitymoderateadfree" on an active reply.
        unityButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "unity");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();

        });

        // Stores "windowsmoderateadfree".
        windowsButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "windows");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "awsmoderateadfree".
        awsButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "aws");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "gcpmoderateadfree".
        gcpButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "gcp");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "animationmoderateadfree", which is separate from the extra tab's
        // "animation2_half".
        animationButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "animation");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "graphicmoderateadfree".
        graphicButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "graphic");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "algorithmmoderateadfree".
        algorithmButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "algorithm");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "mlaimoderateadfree".
        mlaiButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "mlai");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "mernmoderateadfree".
        mernButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "mern");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "fluttermoderateadfree".
        flutterButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "flutter");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "caddmoderateadfree".
        caddButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "cadd");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "iotmoderateadfree".
        iotButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "iot");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "testmoderateadfree".
        testButton.setOnClickListener(v -> {
            loadLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadReferralCount(refer.this, "test");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Extra-tab handlers show loadExtraLayout and call loadHalfReferralCount, so their flags
        // end in "_half"; here the flag is "print_half".
        printButton.setOnClickListener(v -> {
            loadExtraLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "print");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // The prefix "animation2" keeps this unlock apart from the full "animation" course.
        animation2Button.setOnClickListener(v -> {
            loadExtraLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "animation2");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "interior_half".
        interiorButton.setOnClickListener(v -> {
            loadExtraLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "interior");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "cmd_half".
        cmdButton.setOnClickListener(v -> {
            loadExtraLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "cmd");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Language-tab handlers show loadLangLayout instead; "java" stores "java_half".
        javaButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "java");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "python_half".
        pythonButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "python");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Stores "cpp_half".
        cppButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "cpp");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // The prefix is "jslang", matching the "jslang_half" check rather than the button's name.
        jsButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "jslang");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // The prefix "clang" gives "clang_half".
        cButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "clang");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // The prefix "csslang" gives "csslang_half".
        cssButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "csslang");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // The prefix "htmllang" gives "htmllang_half", which is separate from the full "html5"
        // course.
        htmlButton.setOnClickListener(v -> {
            loadLangLayout.setVisibility(View.VISIBLE);

            Thread thread1 = new Thread() {
                @Override
                public void run() {
                    loadHalfReferralCount(refer.this, "htmllang");
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            thread1.start();
        });

        // Setting a listener makes each overlay clickable, so taps on a visible overlay stop there
        // instead of reaching the views beneath it.
        loadLayout.setOnClickListener(new LoadCourseClickListener());
        loadExtraLayout.setOnClickListener(new LoadExtraClickListener());
        loadLangLayout.setOnClickListener(new LoadLangClickListener());

        // Tab last selected: course, extra or language
        String last_selected = prefs.getString("cofcourse", "");

        // Resets every tab first, so exactly one tab layout ends up visible whatever the layout
        // file set.
        resetCourseTabs();

        View nextLayout;
        // "lang" restores the language tab and "extra" the extra tab. Any other value, including a
        // missing key, restores the course tab.
        if(last_selected.equals("lang"))
        {
            // Highlight tab: selected = whitebluebord, unselected = whitebord2
            langButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebluebord));
            nextLayout = langLayout;
        }
        else if(last_selected.equals("extra"))
        {
            extraButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebluebord));
            nextLayout = extraLayout;
        }
        else
        {
            courseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebluebord));
            nextLayout = courseLayout;
        }
        // Only the chosen layout becomes visible, and the other two stay GONE from
        // resetCourseTabs.
        nextLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public final void onResume() {

        // Set true by the share button just before the chooser opens.
        boolean isreferedbut = prefs.getBoolean("isreferedbut", false);

        // Picks either a server refresh or the cached counts. Both routes end with
        // enableAllButtons or disableAllButtons, then updateActivatedButtons.
        if(isreferedbut)
        {
            // Returning from the share flow: refresh the referral count from the server.

            String mobile_id = prefs.getString("uniqueid", "");

            // Same request as the refresh button, but without the "refreshed" toast in its UI
            // update.
            Thread thread1 = new Thread() {
                // Runs the verify request off the UI thread, as the refresh button does.
                @Override
                public void run() {

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("StpsASfFWQ", "YOUR_API_SECRET");
                        obj.put("mobile_id", mobile_id);

                        String Given_json = obj.toString();

                        // The verify endpoint, also used by the refresh button.
                        URL url = new URL("https://backend.example/support/refer_verify.php");
                        HttpURLConnection conn=(HttpURLConnection)url.openConnection();

                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches (false);
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);
                        conn.setFixedLengthStreamingMode(Given_json.getBytes().length);
                        //make some HTTP header nicety
                        conn.setRequestProperty("Content-Type","application/json;charset=utf-8");
                        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                        //open
                        conn.connect();
                        //setup send
                        OutputStream os=new BufferedOutputStream(conn.getOutputStream());
                        os.write(Given_json.getBytes());
                        //send
                        os.flush();
                        //read response
                        InputStream is=conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;
                        StringBuilder response = new StringBuilder();
                        while((line = br.readLine()) != null) {
                            response.append(line);
                        }
                        // An empty or malformed body throws into the catch, and nothing on screen
                        // changes.
                        JSONObject jsonObject = new JSONObject(response.toString().trim());

                        os.close();
                        is.close();
                        conn.disconnect();

                        // Missing counts throw into the catch below, which does nothing, so the
                        // labels keep their previous text.
                        int remain_referral = jsonObject.getInt("remain_referral");
                        int used_referral = jsonObject.getInt("used_referral");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("remain_referral", remain_referral);
                        editor.putInt("used_referral", used_referral);
                        // Stored so the next cached resume shows these values.
                        editor.commit();

                        String updated_text_remaining = getString(R.string.youreffor) + " " + String.valueOf(remain_referral);
                        String updated_text_used = getString(R.string.usedreferal) + " " + String.valueOf(used_referral);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Views change only inside this UI-thread runnable.
                                remainingText.setText(updated_text_remaining);
                                usedText.setText(updated_text_used);
                                // The same rule as elsewhere: 1 or more enables every course
                                // button, and 0 dims and disables them.
                                if(remain_referral>=1)
                                {
                                    enableAllButtons();
                                }
                                else
                                {
                                    disableAllButtons();
                                }
                                // Runs after onResume's own call, so activated courses must be
                                // disabled again here.
                                updateActivatedButtons();
                            }
                        });

                    }
                    catch (IOException | JSONException | RuntimeException e)
                    {
                        // Network or parse errors are ignored
                    }

                    // Same end-of-run interrupt pattern as the other workers.
                    Thread.currentThread().interrupt();
                    super.run();
                }
            };

            // Not awaited. onResume carries on and returns while the request is in flight, and
            // until the reply arrives the buttons keep their current enabled state.
            thread1.start();

            // Hands the share flag and false to PreferenceWriter. If that stores it, the next
            // resume takes the cached branch below.
            PreferenceWriter.saveBoolean(prefs, "isreferedbut", false);

        }
        else
        {
            // Load previous saved referral count from local.
            int remain_referral = prefs.getInt("remain_referral", 0);
            // Both default to 0 when nothing was saved, so a first visit disables every course
            // button.
            int used_referral = prefs.getInt("used_referral", 0);

            String updated_text_remaining = getString(R.string.youreffor) + " " + String.valueOf(remain_referral);
            String updated_text_used = getString(R.string.usedreferal) + " " + String.valueOf(used_referral);

            // Set directly on the UI thread, since no network call is needed here.
            remainingText.setText(updated_text_remaining);
            usedText.setText(updated_text_used);
            // For example, a cached remaining count of 3 enables all buttons, while 0 dims them
            // all.
            if(remain_referral>=1)
            {
                enableAllButtons();
            }
            else
            {
                disableAllButtons();
            }
        }


        // Mark courses that are already activated
        updateActivatedButtons();

        // The framework throws SuperNotCalledException if this call is missing. Here it runs after
        // the views are updated.
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    // endregion

    // region Helper Methods
    public final void updateActivatedButtons() {
        // Holds each flag in turn. Only a true flag changes its button, and a false one leaves the
        // state set by enableAllButtons or disableAllButtons.
        boolean courseisadfree;

        // Full Course
        courseisadfree = prefs.getBoolean("androidmoderateadfree", false);
        // The activated look is a transparent background, the activated text in green, the button
        // disabled, and alpha put back to 1. For example, with 0 referrals left an activated
        // course shows at full opacity but cannot be tapped.
        if(courseisadfree)
        {
            androidButton.setBackgroundColor(Color.TRANSPARENT);
            androidButton.setText(getString(R.string.activated));
            androidButton.setTextColor(Color.GREEN);
            // Disabling keeps an unlocked course from spending another referral.
            androidButton.setEnabled(false);
            androidButton.setAlpha(1);
        }

        // Every key here must equal the prefix its click handler passes plus "moderateadfree".
        courseisadfree = prefs.getBoolean("html5moderateadfree", false);
        if(courseisadfree)
        {
            html5Button.setBackgroundColor(Color.TRANSPARENT);
            html5Button.setText(getString(R.string.activated));
            html5Button.setTextColor(Color.GREEN);
            html5Button.setEnabled(false);
            html5Button.setAlpha(1);
        }

        // Written when webButton's handler passes "website".
        courseisadfree = prefs.getBoolean("websitemoderateadfree", false);
        if(courseisadfree)
        {
            webButton.setBackgroundColor(Color.TRANSPARENT);
            webButton.setText(getString(R.string.activated));
            webButton.setTextColor(Color.GREEN);
            webButton.setEnabled(false);
            webButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("unitymoderateadfree", false);
        if(courseisadfree)
        {
            unityButton.setBackgroundColor(Color.TRANSPARENT);
            unityButton.setText(getString(R.string.activated));
            unityButton.setTextColor(Color.GREEN);
            unityButton.setEnabled(false);
            unityButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("windowsmoderateadfree", false);
        if(courseisadfree)
        {
            windowsButton.setBackgroundColor(Color.TRANSPARENT);
            windowsButton.setText(getString(R.string.activated));
            windowsButton.setTextColor(Color.GREEN);
            windowsButton.setEnabled(false);
            windowsButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("awsmoderateadfree", false);
        if(courseisadfree)
        {
            awsButton.setBackgroundColor(Color.TRANSPARENT);
            awsButton.setText(getString(R.string.activated));
            awsButton.setTextColor(Color.GREEN);
            awsButton.setEnabled(false);
            awsButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("gcpmoderateadfree", false);
        if(courseisadfree)
        {
            gcpButton.setBackgroundColor(Color.TRANSPARENT);
            gcpButton.setText(getString(R.string.activated));
            gcpButton.setTextColor(Color.GREEN);
            gcpButton.setEnabled(false);
            gcpButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("animationmoderateadfree", false);
        if(courseisadfree)
        {
            animationButton.setBackgroundColor(Color.TRANSPARENT);
            animationButton.setText(getString(R.string.activated));
            animationButton.setTextColor(Color.GREEN);
            animationButton.setEnabled(false);
            animationButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("graphicmoderateadfree", false);
        if(courseisadfree)
        {
            graphicButton.setBackgroundColor(Color.TRANSPARENT);
            graphicButton.setText(getString(R.string.activated));
            graphicButton.setTextColor(Color.GREEN);
            graphicButton.setEnabled(false);
            graphicButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("algorithmmoderateadfree", false);
        if(courseisadfree)
        {
            algorithmButton.setBackgroundColor(Color.TRANSPARENT);
            algorithmButton.setText(getString(R.string.activated));
            algorithmButton.setTextColor(Color.GREEN);
            algorithmButton.setEnabled(false);
            algorithmButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("mlaimoderateadfree", false);
        if(courseisadfree)
        {
            mlaiButton.setBackgroundColor(Color.TRANSPARENT);
            mlaiButton.setText(getString(R.string.activated));
            mlaiButton.setTextColor(Color.GREEN);
            mlaiButton.setEnabled(false);
            mlaiButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("mernmoderateadfree", false);
        if(courseisadfree)
        {
            mernButton.setBackgroundColor(Color.TRANSPARENT);
            mernButton.setText(getString(R.string.activated));
            mernButton.setTextColor(Color.GREEN);
            mernButton.setEnabled(false);
            mernButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("fluttermoderateadfree", false);
        if(courseisadfree)
        {
            flutterButton.setBackgroundColor(Color.TRANSPARENT);
            flutterButton.setText(getString(R.string.activated));
            flutterButton.setTextColor(Color.GREEN);
            flutterButton.setEnabled(false);
            flutterButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("caddmoderateadfree", false);
        if(courseisadfree)
        {
            caddButton.setBackgroundColor(Color.TRANSPARENT);
            caddButton.setText(getString(R.string.activated));
            caddButton.setTextColor(Color.GREEN);
            caddButton.setEnabled(false);
            caddButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("iotmoderateadfree", false);
        if(courseisadfree)
        {
            iotButton.setBackgroundColor(Color.TRANSPARENT);
            iotButton.setText(getString(R.string.activated));
            iotButton.setTextColor(Color.GREEN);
            iotButton.setEnabled(false);
            iotButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("testmoderateadfree", false);
        if(courseisadfree)
        {
            testButton.setBackgroundColor(Color.TRANSPARENT);
            testButton.setText(getString(R.string.activated));
            testButton.setTextColor(Color.GREEN);
            testButton.setEnabled(false);
            testButton.setAlpha(1);
        }

        // Half Course

        courseisadfree = prefs.getBoolean("print_half", false);
        // Half-course keys use the "_half" suffix added by loadHalfReferralCount.
        if(courseisadfree)
        {
            printButton.setBackgroundColor(Color.TRANSPARENT);
            printButton.setText(getString(R.string.activated));
            printButton.setTextColor(Color.GREEN);
            printButton.setEnabled(false);
            printButton.setAlpha(1);
        }

        // Extra-tab key for animation2Button, separate from the full animation flag.
        courseisadfree = prefs.getBoolean("animation2_half", false);
        if(courseisadfree)
        {
            animation2Button.setBackgroundColor(Color.TRANSPARENT);
            animation2Button.setText(getString(R.string.activated));
            animation2Button.setTextColor(Color.GREEN);
            animation2Button.setEnabled(false);
            animation2Button.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("interior_half", false);
        if(courseisadfree)
        {
            interiorButton.setBackgroundColor(Color.TRANSPARENT);
            interiorButton.setText(getString(R.string.activated));
            interiorButton.setTextColor(Color.GREEN);
            interiorButton.setEnabled(false);
            interiorButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("cmd_half", false);
        if(courseisadfree)
        {
            cmdButton.setBackgroundColor(Color.TRANSPARENT);
            cmdButton.setText(getString(R.string.activated));
            cmdButton.setTextColor(Color.GREEN);
            cmdButton.setEnabled(false);
            cmdButton.setAlpha(1);
        }

        // Language-tab keys start here.
        courseisadfree = prefs.getBoolean("java_half", false);
        if(courseisadfree)
        {
            javaButton.setBackgroundColor(Color.TRANSPARENT);
            javaButton.setText(getString(R.string.activated));
            javaButton.setTextColor(Color.GREEN);
            javaButton.setEnabled(false);
            javaButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("python_half", false);
        if(courseisadfree)
        {
            pythonButton.setBackgroundColor(Color.TRANSPARENT);
            pythonButton.setText(getString(R.string.activated));
            pythonButton.setTextColor(Color.GREEN);
            pythonButton.setEnabled(false);
            pythonButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("cpp_half", false);
        if(courseisadfree)
        {
            cppButton.setBackgroundColor(Color.TRANSPARENT);
            cppButton.setText(getString(R.string.activated));
            cppButton.setTextColor(Color.GREEN);
            cppButton.setEnabled(false);
            cppButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("jslang_half", false);
        // The "jslang" prefix comes from jsButton's handler.
        if(courseisadfree)
        {
            jsButton.setBackgroundColor(Color.TRANSPARENT);
            jsButton.setText(getString(R.string.activated));
            jsButton.setTextColor(Color.GREEN);
            jsButton.setEnabled(false);
            jsButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("clang_half", false);
        // The "clang" prefix comes from cButton's handler.
        if(courseisadfree)
        {
            cButton.setBackgroundColor(Color.TRANSPARENT);
            cButton.setText(getString(R.string.activated));
            cButton.setTextColor(Color.GREEN);
            cButton.setEnabled(false);
            cButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("csslang_half", false);
        if(courseisadfree)
        {
            cssButton.setBackgroundColor(Color.TRANSPARENT);
            cssButton.setText(getString(R.string.activated));
            cssButton.setTextColor(Color.GREEN);
            cssButton.setEnabled(false);
            cssButton.setAlpha(1);
        }

        courseisadfree = prefs.getBoolean("htmllang_half", false);
        if(courseisadfree)
        {
            htmlButton.setBackgroundColor(Color.TRANSPARENT);
            htmlButton.setText(getString(R.string.activated));
            htmlButton.setTextColor(Color.GREEN);
            htmlButton.setEnabled(false);
            htmlButton.setAlpha(1);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden tab layouts take no space. Callers then highlight one
     * tab and show its layout.
     */
    public final void resetCourseTabs() {
        courseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebord2));
        extraButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebord2));
        langButton.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebord2));
        courseLayout.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
        langLayout.setVisibility(View.GONE);
    }

    /**
     * Dims all 27 course buttons to 0.4 alpha and disables them. Callers run
     * updateActivatedButtons afterward, which puts activated buttons back to full alpha.
     */
    public final void disableAllButtons() {
        androidButton.setAlpha(0.4f);
        html5Button.setAlpha(0.4f);
        webButton.setAlpha(0.4f);
        unityButton.setAlpha(0.4f);
        windowsButton.setAlpha(0.4f);
        awsButton.setAlpha(0.4f);
        gcpButton.setAlpha(0.4f);
        animationButton.setAlpha(0.4f);
        graphicButton.setAlpha(0.4f);
        algorithmButton.setAlpha(0.4f);
        mlaiButton.setAlpha(0.4f);
        mernButton.setAlpha(0.4f);
        flutterButton.setAlpha(0.4f);
        caddButton.setAlpha(0.4f);
        iotButton.setAlpha(0.4f);
        testButton.setAlpha(0.4f);

        printButton.setAlpha(0.4f);
        animation2Button.setAlpha(0.4f);
        interiorButton.setAlpha(0.4f);
        cmdButton.setAlpha(0.4f);

        javaButton.setAlpha(0.4f);
        pythonButton.setAlpha(0.4f);
        cppButton.setAlpha(0.4f);
        jsButton.setAlpha(0.4f);
        cButton.setAlpha(0.4f);
        cssButton.setAlpha(0.4f);
        htmlButton.setAlpha(0.4f);

        // setEnabled(false) stops clicks, so no loader can start while no referral is left.
        androidButton.setEnabled(false);
        html5Button.setEnabled(false);
        webButton.setEnabled(false);
        unityButton.setEnabled(false);
        windowsButton.setEnabled(false);
        awsButton.setEnabled(false);
        gcpButton.setEnabled(false);
        animationButton.setEnabled(false);
        graphicButton.setEnabled(false);
        algorithmButton.setEnabled(false);
        mlaiButton.setEnabled(false);
        mernButton.setEnabled(false);
        flutterButton.setEnabled(false);
        caddButton.setEnabled(false);
        iotButton.setEnabled(false);
        testButton.setEnabled(false);

        printButton.setEnabled(false);
        animation2Button.setEnabled(false);
        interiorButton.setEnabled(false);
        cmdButton.setEnabled(false);

        javaButton.setEnabled(false);
        pythonButton.setEnabled(false);
        cppButton.setEnabled(false);
        jsButton.setEnabled(false);
        cButton.setEnabled(false);
        cssButton.setEnabled(false);
        htmlButton.setEnabled(false);
    }

    /**
     * The reverse of disableAllButtons: full alpha and enabled on all 27 buttons, including
     * activated ones, which is why updateActivatedButtons must follow.
     */
    public final void enableAllButtons() {
        androidButton.setAlpha(1.0f);
        html5Button.setAlpha(1.0f);
        webButton.setAlpha(1.0f);
        unityButton.setAlpha(1.0f);
        windowsButton.setAlpha(1.0f);
        awsButton.setAlpha(1.0f);
        gcpButton.setAlpha(1.0f);
        animationButton.setAlpha(1.0f);
        graphicButton.setAlpha(1.0f);
        algorithmButton.setAlpha(1.0f);
        mlaiButton.setAlpha(1.0f);
        mernButton.setAlpha(1.0f);
        flutterButton.setAlpha(1.0f);
        caddButton.setAlpha(1.0f);
        iotButton.setAlpha(1.0f);
        testButton.setAlpha(1.0f);

        printButton.setAlpha(1.0f);
        animation2Button.setAlpha(1.0f);
        interiorButton.setAlpha(1.0f);
        cmdButton.setAlpha(1.0f);

        javaButton.setAlpha(1.0f);
        pythonButton.setAlpha(1.0f);
        cppButton.setAlpha(1.0f);
        jsButton.setAlpha(1.0f);
        cButton.setAlpha(1.0f);
        cssButton.setAlpha(1.0f);
        htmlButton.setAlpha(1.0f);

        // Enabling lets each course handler start its loader again.
        androidButton.setEnabled(true);
        html5Button.setEnabled(true);
        webButton.setEnabled(true);
        unityButton.setEnabled(true);
        windowsButton.setEnabled(true);
        awsButton.setEnabled(true);
        gcpButton.setEnabled(true);
        animationButton.setEnabled(true);
        graphicButton.setEnabled(true);
        algorithmButton.setEnabled(true);
        mlaiButton.setEnabled(true);
        mernButton.setEnabled(true);
        flutterButton.setEnabled(true);
        caddButton.setEnabled(true);
        iotButton.setEnabled(true);
        testButton.setEnabled(true);

        printButton.setEnabled(true);
        animation2Button.setEnabled(true);
        interiorButton.setEnabled(true);
        cmdButton.setEnabled(true);

        javaButton.setEnabled(true);
        pythonButton.setEnabled(true);
        cppButton.setEnabled(true);
        jsButton.setEnabled(true);
        cButton.setEnabled(true);
        cssButton.setEnabled(true);
        htmlButton.setEnabled(true);
    }
    // endregion

}
