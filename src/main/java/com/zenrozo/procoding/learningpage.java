/*
 * Shows the downloaded slides of one course phase one at a time: a slide image that can be panned
 * and zoomed, instruction text, a mouse-action icon, an optional hotkey, link and lesson video,
 * and read-aloud through text-to-speech. Progress lives in the "procoding" SharedPreferences under
 * keys built as course + phase + suffix, and loadSlide records the current slide after reading the
 * N.png and N.txt pair that saveSlide writes in the same five-field format. onCreate resolves
 * course and phase, wires the controls and shows the last slide; onResume starts a thread that
 * posts clockTick to the main handler once a second, and onPause stops it. clockTick does the
 * timed work shared through fields: retrying a missing slide, starting the background download
 * service, resetting the double-tap counter and speaking a freshly loaded slide. The overridable
 * factory methods near the end let the left-hand twin subclass swap its layout and helper objects
 * while reusing this logic.
 */
package com.zenrozo.procoding;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.work.AdDelayRunnable;
import app.billing.work.DialogDismissListener;
import app.billing.work.FinishActivityListener;
import app.billing.work.InstructionStepListener;
import app.billing.work.ImageLoadCallback;
import app.billing.work.LearningAnimationListener;
import app.billing.work.LearningRateAltListener;
import app.billing.work.LearningRateListener;
import app.billing.work.NetworkAvailabilityCallback;
import app.billing.work.NoteSaveClickListener;
import app.billing.work.PreferenceWriter;
import app.billing.work.RatingPromptListener;
import app.billing.work.SlideLoaderThread2;
import app.billing.work.DismissDialogListener2;

public class learningpage extends AppCompatActivity {

    //Variables
    public ConstraintLayout mainLayout, textLayout, loadLayout, videoLayout, downloadPanel, downloadPanelAnim;
    public ImageView slideImage, mouseIcon;
    public Button urlButton, prevButton, nextButton, downloadButton, downloadCancelButton;
    public Switch ttsSwitch;
    public ImageButton handButton, netAlertButton, backButton, refreshButton, settingsButton, helpButton, moreInfoButton, galleryButton, bookmarkButton;
    public TextView hotkeyText, bodyText, detailText, counterText, waitText, slideCountText, slideSizeText, courseText;
    public ProgressBar downloadProgress;
    public WebView videoView;
    public ScaleGestureDetector scaleDetector;
    /**
     * Pan and zoom state for slideImage. zoomScale is the current scale; touchDown* is where the
     * last press landed and is used for the 40-pixel drag threshold; touchOffset* is the finger's
     * offset from the image position; image* is that position; pivot* is the pivot to restore on
     * reset. imageX and imageY both at 0 mean the position is not yet measured, which makes the
     * next press recompute the centred position.
     */
    public float zoomScale = 1f, touchDownX = 0, touchDownY = 0, touchOffsetX, touchOffsetY, imageX = 0, imageY = 0, pivotX = 0, pivotY = 0;
    /**
     * The keys are derived in onCreate from course and phase. cachedVideoList stays empty until
     * loadVideo first reads the video list file and then holds its text. linkUrl is the last link
     * a slide showed. videoUrl is the lesson address chosen by the download button.
     */
    public String course = "", phase = "", linkUrl = "", videoUrl = "", finalDoneKey = "", doneKey = "", totalKey = "", sizeKey = "", downKey = "", welldoneKey = "", bookmarkKey = "", bookmark2Key = "", videoKey = "", cachedVideoList = "";
    /**
     * speakMessage is set by loadSlide and cleared by the clockTick that reads the slide aloud.
     * videoVisible is true while the video panel or the first-run help is showing; it blocks
     * speech and makes Next close the video instead of advancing. volumeShown lets the volume
     * panel appear only once per activity instance.
     */
    public boolean ttsEnabled = false, speakMessage = false, bookmarked = false, videoVisible = false, downCancel = false, volumeShown = false;
    /**
     * touchCondition counts presses on the slide since the last clock tick, with 2 meaning a
     * double tap. adThresh is the slide number that triggers the break or chapter dialog, and -1
     * means none.
     */
    public int touchCondition = 0, adThresh = -1, instructionStep = 0;
    public SharedPreferences prefs;
    public TextToSpeech speech;
    /**
     * Both threads are created in onResume only while their field is null, and onPause interrupts
     * them and sets the fields back to null so the next resume creates new ones.
     */
    public Thread clockThread = null;
    public Thread downloadListThread = null;
    // Posted once a second by the clock thread
    public Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            // Clearing the press counter on every tick means two presses count as a double tap
            // only when no tick falls between them, which gives a window of at most one second.
            touchCondition = 0;
            // Setting the media volume to its own current value with FLAG_SHOW_UI leaves the level
            // unchanged and only displays the system volume panel, on the first tick where
            // read-aloud is enabled.
            if (!volumeShown && ttsEnabled) {
                volumeShown = true;
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
            }
            // retryPending is set by loadSlide when slide files are missing but ads are allowed. After
            // five ticks, about five seconds, network state is re-read and the next slide is tried
            // again.
            if (retryPending) {
                retryTicks = retryTicks + 1;
                if (retryTicks >= 5) {
                    retryPending = false;
                    try {
                        // adsAllowed is cleared first and then recomputed. On older releases it is
                        // taken directly from the active network. On N and later it is left false
                        // here, and a default-network callback is registered instead.
                        procodinghome.adsAllowed = false;
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            // The previous retry's callback is dropped before a new one is
                            // registered, so they do not pile up.
                            if (networkCallback != null) {
                                cm.unregisterNetworkCallback(networkCallback);
                            }
                            networkCallback = new NetworkAvailabilityCallback();
                            cm.registerDefaultNetworkCallback(networkCallback);
                        } else {
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                            procodinghome.adsAllowed = isConnected;
                        }
                    } catch (RuntimeException ignored) {
                    }
                    // The retry always targets done + 1, whichever slide had failed, and only when
                    // that slide is within the phase total: done 7 of total 20 loads slide 8,
                    // while done 20 of 20 loads nothing.
                    int done = prefs.getInt(doneKey, 0);
                    if (done + 1 <= prefs.getInt(totalKey, 0)) {
                        loadSlide(done + 1);
                    }
                }
            }
            // While adsLoadedFlag is false, the start action goes to the background service on
            // every tick as long as fewer than ten slides are stored ahead. For example, done 5
            // and down 12 gives 12 < 15, so the service is started again on each tick until down
            // reaches 15.
            if (!procodinghome.adsLoadedFlag) {
                int done = prefs.getInt(doneKey, 0);
                int down = prefs.getInt(downKey, 0);
                if (down < done + 10) {
                    Intent intent = new Intent(learningpage.this, backservice.class);
                    intent.setAction("ACTION_START_FOREGROUND_SERVICE");
                    startService(intent);
                }
            }
            // Speaks the body and then the detail text, separated by blank lines, once per loaded
            // slide. QUEUE_FLUSH drops anything still being spoken from the previous slide. The
            // catch covers speech having been set to null by onPause.
            if (speakMessage && ttsEnabled && !videoVisible) {
                speakMessage = false;
                try {
                    String text = bodyText.getText().toString() + " \n \n \n \n \n" + detailText.getText().toString();
                    speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                } catch (NullPointerException ignored) {
                }
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so clockTick and its view changes run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * retryPending and retryTicks are the retry state that loadSlide arms and clockTick consumes.
     * zoomed tracks whether slideImage is scaled, and scaling whether a pinch is in progress.
     */
    public boolean retryPending = false, zoomed = false, scaling = false;
    public int retryTicks = 0;
    /**
     * Kept so that a later retry or onDestroy can unregister the callback the retry path
     * registered.
     */
    public NetworkAvailabilityCallback networkCallback = null;
    /**
     * adFree skips all interstitial loading. Each *Requested flag lets its network be asked at
     * most once per activity instance. breakPointSet makes the mini-phase break point be computed
     * only on the first Next press.
     */
    public boolean adFree = false, admobRequested = false, breakPointSet = false, facebookRequested = false;
    /**
     * Counts refresh presses since the panel was last opened from that button.
     */
    public int refreshPresses = 0;
    public InterstitialAd interstitialAd;
    public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;

    /**
     * Pinch handler. It multiplies the running scale by each step's factor and clamps the result,
     * so a pinch from 1.0 reporting factors 1.5 and then 1.5 ends at 2.25, and anything beyond 10
     * is held at 10. The pivot follows the pinch focus.
     */
    public final class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // Marks a pinch so that the slide touch listener neither drags nor counts the press as
            // a tap until the finger lifts.
            scaling = true;
            zoomScale *= detector.getScaleFactor();
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 10.0f)); // Limit zoom scale to avoid extreme values
            zoomed = true;
            slideImage.setPivotX(detector.getFocusX());
            slideImage.setPivotY(detector.getFocusY());
            slideImage.setScaleX(zoomScale);
            slideImage.setScaleY(zoomScale);
            return true;
        }

    }

    /**
     * The back key asks for confirmation through the same dialog as the back button instead of
     * closing the screen directly.
     */
    @Override
    public final void onBackPressed() {
        showExitDialog();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the whole window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(isRightHand() ? R.layout.activity_learningpage : R.layout.activity_learningpage2);

        // The hardware volume keys then adjust the media stream, which is the stream clockTick's
        // volume panel targets.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        prefs = (getSharedPreferences("procoding", MODE_PRIVATE));
        course = prefs.getString("course", "");

        // Each course keeps its current phase under its own preference key. An unknown course
        // leaves phase empty, so every derived key becomes just the course plus a suffix.
        if (course.equals("android")) {
            phase = prefs.getString("andphase", "");
        } else if (course.equals("html5")) {
            phase = prefs.getString("ht5phase", "");
        } else if (course.equals("website")) {
            phase = prefs.getString("webphase", "");
        } else if (course.equals("unity")) {
            phase = prefs.getString("uniphase", "");
        } else if (course.equals("windows")) {
            phase = prefs.getString("winphase", "");
        } else if (course.equals("aws")) {
            phase = prefs.getString("awsphase", "");
        } else if (course.equals("gcp")) {
            phase = prefs.getString("gcpphase", "");
        } else if (course.equals("animation")) {
            phase = prefs.getString("aniphase", "");
        } else if (course.equals("graphic")) {
            phase = prefs.getString("graphphase", "");
        } else if (course.equals("algorithm")) {
            phase = prefs.getString("algophase", "");
        } else if (course.equals("mlai")) {
            phase = prefs.getString("mlaiphase", "");
        } else if (course.equals("mern")) {
            phase = prefs.getString("mernphase", "");
        } else if (course.equals("flutter")) {
            phase = prefs.getString("flutphase", "");
        } else if (course.equals("cadd")) {
            phase = prefs.getString("caddphase", "");
        } else if (course.equals("iot")) {
            phase = prefs.getString("iotphase", "");
        } else if (course.equals("test")) {
            phase = prefs.getString("testphase", "");
        } else if (course.equals("print")) {
            phase = prefs.getString("prtphase", "");
        } else if (course.equals("animation2")) {
            phase = prefs.getString("an2phase", "");
        } else if (course.equals("interior")) {
            phase = prefs.getString("intphase", "");
        } else if (course.equals("cmd")) {
            phase = prefs.getString("cmdphase", "");
        }

        // These name per-phase and per-course preference flags that are read only by the ad-free
        // check below.
        String phaseString = course.concat(phase).concat("adfree");
        String courseString = course.concat("_full");

        prefs.getBoolean("full_adfree", false);

        // Ad-free mode is always on
        if (true || prefs.getBoolean(courseString, false) || phase.equals("basic") && prefs.getBoolean("basic_full", false) || prefs.getBoolean(phaseString, false)) {
            adFree = true;
        } else {
            adFree = false;
            // In this branch both ad SDKs are initialised and the Audience Network interstitial
            // object is created, which the Next handler later checks before showing the break
            // dialog.
            MobileAds.initialize(this, new NoOpCallback());
            AudienceNetworkAds.initialize(this);
            interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        }

        mainLayout = findViewById(R.id.rvmain);
        slideImage = findViewById(R.id.image);
        ConstraintLayout imageHelpLayout = findViewById(R.id.imagehelp);
        prevButton = findViewById(R.id.prv);
        nextButton = findViewById(R.id.next);
        mouseIcon = findViewById(R.id.mouse);
        hotkeyText = findViewById(R.id.hotkey);
        bodyText = findViewById(R.id.text2);
        ttsSwitch = findViewById(R.id.ttosp);
        handButton = findViewById(R.id.hand);
        netAlertButton = findViewById(R.id.netalert);
        moreInfoButton = findViewById(R.id.moreinfo);
        bookmarkButton = findViewById(R.id.book);
        settingsButton = findViewById(R.id.settings);
        galleryButton = findViewById(R.id.gallery);
        helpButton = findViewById(R.id.help);
        textLayout = findViewById(R.id.rvtext3);
        detailText = findViewById(R.id.text3);
        urlButton = findViewById(R.id.urlbut);
        counterText = findViewById(R.id.counttxt);
        loadLayout = findViewById(R.id.rvload);
        waitText = findViewById(R.id.plztxt);
        refreshButton = findViewById(R.id.refresh);
        videoLayout = findViewById(R.id.rvideo);
        ImageButton closeButton = findViewById(R.id.close);
        videoView = findViewById(R.id.videoview);
        downloadPanel = findViewById(R.id.rvdown);
        downloadPanelAnim = findViewById(R.id.rvdown2);
        downloadButton = findViewById(R.id.downbut);
        downloadCancelButton = findViewById(R.id.downcancel);
        slideCountText = findViewById(R.id.slidecount);
        slideSizeText = findViewById(R.id.slidesize);
        downloadProgress = findViewById(R.id.downpro);
        courseText = findViewById(R.id.downcourse);
        backButton = findViewById(R.id.back);

        // Per-phase keys: course android in phase mini gives androidminidone, androidminitotal,
        // and so on. done is the slide on screen; finaldone is the furthest slide reached; total
        // and size are the slide count and the megabytes shown in the download panel; down is the
        // number of the last slide saveSlide stored; bookmark and bookmark2 are parallel lists;
        // welldone, once true, makes a press past the last slide just close the screen; video
        // names the video list file.
        finalDoneKey = course.concat(phase).concat("finaldone");
        doneKey = course.concat(phase).concat("done");
        totalKey = course.concat(phase).concat("total");
        sizeKey = course.concat(phase).concat("size");
        downKey = course.concat(phase).concat("down");
        welldoneKey = course.concat(phase).concat("welldone");
        bookmarkKey = course.concat(phase).concat("bookmark");
        bookmark2Key = course.concat(phase).concat("bookmark2");
        videoKey = course.concat(phase).concat("video");

        scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener());

        // Every event goes to the pinch detector first. Then a press, move and lift state machine
        // gives dragging, double-tap zoom and double-tap reset.
        imageHelpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Drags only once the finger is more than 40 pixels from where it went
                        // down on either axis, never during a pinch and never on the second press
                        // of a double tap. For example, a press at 100,100 moved to 130,150 is 50
                        // away on y, so the image follows the finger and keeps the offset taken on
                        // the press.
                        if ((!scaling && touchCondition != 2) && ((x > touchDownX + 40 || x < touchDownX - 40) || (y > touchDownY + 40 || y < touchDownY - 40))) {
                            imageX = x - touchOffsetX;
                            imageY = y - touchOffsetY;
                            slideImage.animate().x(imageX).y(imageY).setDuration(0).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A lift ends a double tap by resetting the counter. It also ends a pinch,
                        // so the next press counts as a tap again.
                        if (touchCondition == 2) {
                            touchCondition = 0;
                        }
                        if (scaling) {
                            touchCondition = 0;
                            scaling = false;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = x;
                        touchDownY = y;
                        // After loadSlide or a reset puts the position at 0,0, the first press
                        // computes the centred position: a 1080-wide view showing a 720-wide
                        // drawable gives imageX = (1080 - 720) / 2 = 180. The pivot at that moment
                        // is saved so that a reset can restore it.
                        if (imageX == 0 && imageY == 0) {
                            Drawable drawable = slideImage.getDrawable();
                            imageX = (slideImage.getWidth() - drawable.getIntrinsicWidth()) / 2.0f;
                            imageY = (slideImage.getHeight() - drawable.getIntrinsicHeight()) / 2.0f;
                            pivotX = slideImage.getPivotX();
                            pivotY = slideImage.getPivotY();
                        }
                        // The finger's offset from the image is kept so that dragging moves the
                        // image by the finger's movement without a jump.
                        touchOffsetX = x - imageX;
                        touchOffsetY = y - imageY;
                        if (!scaling) {
                            touchCondition = touchCondition + 1;
                            // A second press within one clock tick toggles zoom. If zoomed, it
                            // restores the saved pivot, scale 1 and position 0,0. Otherwise it
                            // zooms to 2.4 around the tapped point.
                            if (touchCondition == 2) {
                                if (zoomed) {
                                    zoomed = false;
                                    slideImage.setPivotX(pivotX);
                                    slideImage.setPivotY(pivotY);
                                    zoomScale = 1.0f;
                                    slideImage.setScaleX(zoomScale);
                                    slideImage.setScaleY(zoomScale);
                                    slideImage.animate().x(0).y(0).setDuration(0).start();
                                    imageX = 0;
                                    imageY = 0;
                                } else {
                                    zoomed = true;
                                    slideImage.setPivotX(x);
                                    slideImage.setPivotY(y);
                                    zoomScale = 2.4f;
                                    slideImage.setScaleX(zoomScale);
                                    slideImage.setScaleY(zoomScale);
                                }
                            } else {
                                // A single press while zoomed moves the pivot to the finger, so
                                // the magnified region shifts toward that point.
                                if (zoomed) {
                                    slideImage.setPivotX(x);
                                    slideImage.setPivotY(y);
                                }
                            }
                        }
                        break;
                }
                // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
        });

        // The first two presses either retry the next slide or, without network, show an
        // explanatory dialog. The count survives between presses until the third.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPresses = refreshPresses + 1;
                // Every third press opens the download panel instead of retrying. refreshPresses returns to 0
                // after that.
                if (refreshPresses >= 3) {
                    refreshPresses = 0;
                    updateProgress();
                } else {
                    // The button is hidden before retrying, and loadSlide shows it again if the
                    // slide still cannot be read.
                    refreshButton.setVisibility(View.GONE);
                    // When adsAllowed is false, a dialog with a network icon is shown instead of
                    // retrying, and the button stays hidden.
                    if (!procodinghome.adsAllowed) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.gotit), new DismissDialogListener2());
                        final androidx.appcompat.app.AlertDialog dialog = builder.create();
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
                        dialog.setView(dialogLayout);
                        ImageView i = dialogLayout.findViewById(R.id.img);
                        TextView d = dialogLayout.findViewById(R.id.txt);
                        i.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.wifiico));
                        d.setText(getString(R.string.tndawintry));
                        dialog.show();
                    } else {
                        // Retries slide done + 1 only when it exists in the phase, so with done 0
                        // and total 0 nothing happens.
                        if (prefs.getInt(doneKey, 0) + 1 <= prefs.getInt(totalKey, 0)) {
                            loadSlide(prefs.getInt(doneKey, 0) + 1);
                        }
                    }
                }
            }
        });

        // Read-aloud defaults to on, and the switch writes its state back to the same key on every
        // change.
        ttsEnabled = prefs.getBoolean("ttosp", true);
        ttsSwitch.setChecked(ttsEnabled);

        ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ttsEnabled = isChecked;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ttosp", isChecked);
                editor.apply();
            }
        });

        // On a bookmarked slide the press removes the bookmark. Otherwise it opens the note
        // dialog, whose save button comes from newNoteSaver and whose cancel button dismisses it.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookmarked) {
                    bookmarked = false;
                    bookmarkButton.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.unbook));
                    String bookMark = "", bookMark2 = "";
                    // The two lists are parallel, with each entry followed by the same separator
                    // character. Entries equal to the current slide number are dropped from both
                    // at the same index, so slide 5 in lists 3,5,8 leaves 3,8. The lists are
                    // rewritten only when both have the same length; the flag and icon change
                    // either way.
                    String[] bookMarkArray = prefs.getString(bookmarkKey, "").split("\u03be");
                    String[] bookMarkArray2 = prefs.getString(bookmark2Key, "").split("\u03be");
                    if (bookMarkArray.length == bookMarkArray2.length) {
                        for (int i = 0; i < bookMarkArray.length; i++) {
                            if (bookMarkArray[i].equals(counterText.getText().toString())) {
                                continue;
                            } else {
                                bookMark = bookMark + bookMarkArray[i] + "\u03be";
                                bookMark2 = bookMark2 + bookMarkArray2[i] + "\u03be";
                            }
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(bookmarkKey, bookMark);
                        editor.putString(bookmark2Key, bookMark2);
                        editor.commit();
                    }
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
                    // Not cancelable, so the dialog closes only through its save or cancel
                    // buttons.
                    builder.setCancelable(false);
                    final androidx.appcompat.app.AlertDialog dialog = builder.create();
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.bookpop, null);
                    dialog.setView(dialogLayout);
                    ImageView i = dialogLayout.findViewById(R.id.imageView);
                    EditText ed = dialogLayout.findViewById(R.id.editText);
                    Button buttonYes = dialogLayout.findViewById(R.id.save);
                    Button buttonNo = dialogLayout.findViewById(R.id.cancel);
                    buttonYes.setOnClickListener(newNoteSaver(ed, dialog));
                    buttonNo.setOnClickListener(new DialogDismissListener(dialog));
                    // The preview shows the slide's current drawable. An OutOfMemoryError only
                    // leaves the preview empty, and the dialog still opens.
                    try {
                        i.setImageDrawable(slideImage.getDrawable());
                    } catch (OutOfMemoryError ignored) {
                    }
                    dialog.show();
                }
            }
        });

        // More info fades the detail overlay in over 500 ms. The overlay's own touch listener
        // hides it again on any press.
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fadeIn = AnimationUtils.loadAnimation(learningpage.this, R.anim.fade_in);
                fadeIn.setDuration(500);
                detailText.startAnimation(fadeIn);
                textLayout.setVisibility(View.VISIBLE);
            }
        });

        textLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textLayout.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        // Opens linkUrl in whichever app handles it. If no app can, the press is ignored.
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(linkUrl));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

        // A long press copies the link instead, labelled with the app name, and confirms with a
        // toast.
        urlButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), linkUrl);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(learningpage.this, getString(R.string.linkcopy), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // Loads done - 1 and hides itself when that is slide 1. With done at 1 or below, the press
        // only resets the Next label, because going back never leaves the user on the last slide.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int load = prefs.getInt(doneKey, 0) - 1;
                nextButton.setText(getString(R.string.next));
                if (load == 1) {
                    prevButton.setVisibility(View.INVISIBLE);
                }
                if (load > 0) {
                    loadSlide(load);
                }
            }
        });

        // Next can do several things. It closes an open video; or advances to done + 1 with the
        // break, chapter and ad handling; or, past the last slide, shows the completion dialog or
        // leaves.
        nextButton.setOnClickListener(new View.OnClickListener() {
            Animation animation;

            @Override
            public void onClick(View v) {
                int load = prefs.getInt(doneKey, 0) + 1;
                int total = prefs.getInt(totalKey, 0);
                // On the first press in a mini phase, the break point is set halfway, rounded:
                // total 25 gives 12.5, which rounds to 13. With ads off, adThresh keeps the value
                // read from chaptillwch.
                if (!breakPointSet && phase.equals("mini") && total > 0) {
                    breakPointSet = true;
                    if (!adFree) {
                        adThresh = Math.round(total / 2f);
                    }
                }
                // An open video takes the press. It is hidden and replaced by an empty page, and
                // the slide does not change.
                if (videoVisible) {
                    videoVisible = false;
                    animation = AnimationUtils.loadAnimation(learningpage.this, R.anim.ttob);
                    animation.setDuration(800);
                    videoLayout.startAnimation(animation);
                    videoLayout.setVisibility(View.GONE);
                    videoView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
                } else if (load <= total) {
                    // Reaching adThresh shows a dialog instead of loading the slide, so done does
                    // not advance on this press. In mini, adThresh is cleared, so the following
                    // press loads the slide.
                    if (load == adThresh) {
                        if (phase.equals("mini")) {
                            adThresh = -1;
                            if (!adFree) {
                                // The break dialog appears only if the Facebook interstitial is ready or the
                                // AdMob one was loaded. Otherwise this press does nothing further.
                                if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated() || admobInterstitial != null) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
                                    builder.setCancelable(false);
                                    final androidx.appcompat.app.AlertDialog dialog = builder.create();
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogLayout = inflater.inflate(R.layout.takebreak, null);
                                    dialog.setView(dialogLayout);
                                    TextView t = dialogLayout.findViewById(R.id.txt);
                                    ImageView i = dialogLayout.findViewById(R.id.img);
                                    ConstraintLayout loadLayout = dialogLayout.findViewById(R.id.rvload);
                                    // The runnable from newAdDelay updates the break dialog 2.5
                                    // seconds after it is posted on the dialog's loading layout.
                                    loadLayout.postDelayed(newAdDelay(t, i, loadLayout, dialog), 2500);
                                    dialog.show();
                                }
                            }
                        } else {
                            // Outside mini, reaching adThresh shows the chapter dialog. It uses
                            // the course name and bitmap held in procodinghome, and its button
                            // comes from newFinisher.
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
                            builder.setCancelable(false);
                            final androidx.appcompat.app.AlertDialog dialog = builder.create();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogLayout = inflater.inflate(R.layout.chapchange, null);
                            dialog.setView(dialogLayout);
                            ImageView i = dialogLayout.findViewById(R.id.img);
                            TextView t = dialogLayout.findViewById(R.id.txt);
                            Button okay = dialogLayout.findViewById(R.id.button);
                            ImageView campLeft = dialogLayout.findViewById(R.id.campback);
                            ImageView campRight = dialogLayout.findViewById(R.id.campfront);
                            ConstraintLayout loadLayout = dialogLayout.findViewById(R.id.rvload);
                            t.setText(getString(R.string.ulearnt) + " " + procodinghome.savedCourse + ".");
                            i.setImageBitmap(procodinghome.cachedBitmap);
                            okay.setOnClickListener(newFinisher());
                            // The 600 ms fade-in of the left image starts the sequence, and the
                            // listener from newChapterAnimation receives this animation's
                            // callbacks.
                            Animation fadeIn = AnimationUtils.loadAnimation(learningpage.this, R.anim.fade_in);
                            fadeIn.setDuration(600);
                            fadeIn.setAnimationListener(newChapterAnimation(campRight, loadLayout, t, i, campLeft, okay));
                            campLeft.setVisibility(View.VISIBLE);
                            campLeft.startAnimation(fadeIn);
                            dialog.show();
                        }
                    } else {
                        // On the last slide the button becomes Home. Otherwise it is greyed out
                        // and disabled until loadSlide finishes reading a slide and re-enables it,
                        // so if reading fails it stays disabled.
                        if (load == total) {
                            nextButton.setText(getString(R.string.home));
                        } else {
                            nextButton.setAlpha(0.5f);
                            nextButton.setEnabled(false);
                        }
                        loadSlide(load);
                    }

                    // load is reused here as a look-ahead: interstitials are requested once the
                    // slide is within 15 of adThresh. With adThresh 13, slide 1 gives 16 > 13, so
                    // the requests go out at once; with adThresh -1, any slide qualifies.
                    if (!adFree) {
                        load = load + 15;
                        if (load > adThresh) {
                            if (!admobRequested) {
                                admobRequested = true;
                                com.google.android.gms.ads.interstitial.InterstitialAd.load(learningpage.this, "ca-app-pub-0000000000000000~0000000000", new AdRequest.Builder().build(), new ImageLoadCallback(learningpage.this));
                            }
                            if (!facebookRequested) {
                                facebookRequested = true;
                                if (interstitialAd != null) {
                                    interstitialAd.loadAd();
                                }
                            }
                        }
                    }
                } else if (total != 0) {
                    // Past the last slide of a non-empty phase: until welldone is set, the
                    // completion dialog opens and its continue button goes to
                    // RatingPromptListener; after that, the press just closes the screen. With
                    // total 0 the press does nothing.
                    if (!prefs.getBoolean(welldoneKey, false)) {
                        nextButton.setText(getString(R.string.home));
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.conti), new RatingPromptListener(learningpage.this));
                        final androidx.appcompat.app.AlertDialog dialog = builder.create();
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.imgtxtalert, null);
                        dialog.setView(dialogLayout);
                        ImageView i = dialogLayout.findViewById(R.id.img);
                        TextView t = dialogLayout.findViewById(R.id.welldone);
                        TextView d = dialogLayout.findViewById(R.id.txt);
                        t.setVisibility(View.VISIBLE);
                        d.setText(getString(R.string.ucompleted) + " " + phase + " " + getString(R.string.of) + " " + course + ".");
                        i.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.welldone));
                        dialog.show();
                    } else {
                        finish();
                    }
                }
            }
        });

        // Settings and gallery each set procodinghome.pendingAdCount, to 3 and 1, before replacing
        // this screen. The settings screen opened matches the hand setting.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                procodinghome.pendingAdCount = 3;
                Intent intent = new Intent(learningpage.this, isRightHand() ? settings.class : settings2.class);
                startActivity(intent);
                finish();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                procodinghome.pendingAdCount = 1;
                Intent intent = new Intent(learningpage.this, gallery.class);
                startActivity(intent);
                finish();
            }
        });

        // Help opens on top without finishing, so returning from it comes back to this slide.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(learningpage.this, help.class);
                startActivity(intent);
            }
        });

        handButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isright is set for the other hand before switching to the twin and closing this
                // screen.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isright", !isRightHand());
                editor.commit();
                // isRightHand still returns this class's own answer after the commit, so this
                // screen opens learningpage2 and the twin opens learningpage.
                Intent intent = new Intent(learningpage.this, isRightHand() ? learningpage2.class : learningpage.class);
                startActivity(intent);
                finish();
            }
        });

        // The network alert opens the same download panel as the third refresh press.
        netAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProgress();
            }
        });

        // Closing also loads an empty page into the WebView and clears videoVisible, so speech and
        // Next behave normally again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            Animation animation;

            @Override
            public void onClick(View v) {
                videoVisible = false;
                animation = AnimationUtils.loadAnimation(learningpage.this, R.anim.ttob);
                animation.setDuration(800);
                videoLayout.startAnimation(animation);
                videoLayout.setVisibility(View.GONE);
                videoView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }
        });

        // The panel consumes touches so that presses on it never reach the slide area behind.
        downloadPanel.setOnTouchListener(new ConsumeTouchListener());

        // With every slide stored, the press just closes the panel. Otherwise it picks the lesson
        // address for this course and phase and starts a loader thread from newSlideLoader.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int total = prefs.getInt(totalKey, 0);
                int down = prefs.getInt(downKey, 0);
                if (total == down) {
                    downloadPanel.setVisibility(View.GONE);
                } else {
                    // Sends the stop action to the same service that clockTick starts, before the
                    // loader thread begins.
                    Intent intent = new Intent(learningpage.this, backservice.class);
                    intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    startService(intent);

                    videoUrl = "";
                    // downCancel is cleared so the new download starts uncancelled. The cancel
                    // button and saveSlide set it again.
                    downCancel = false;

                    downloadButton.setVisibility(View.GONE);
                    // Most courses have the phases mini, basic, moderate and advance, while print,
                    // animation2, interior and cmd have mini and main. Any other pair leaves
                    // videoUrl empty.
                    if (course.equals("android")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/android_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/android_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/android_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/android_advance.php";
                        }
                    } else if (course.equals("html5")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/ht5_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/ht5_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/ht5_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/ht5_advance.php";
                        }
                    } else if (course.equals("website")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/web_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/web_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/web_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/web_advance.php";
                        }
                    } else if (course.equals("unity")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/uni_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/uni_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/uni_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/uni_advance.php";
                        }
                    } else if (course.equals("windows")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/win_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/win_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/win_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/win_advance.php";
                        }
                    } else if (course.equals("aws")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/aws_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/aws_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/aws_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/aws_advance.php";
                        }
                    } else if (course.equals("gcp")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/gcp_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/gcp_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/gcp_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/gcp_advance.php";
                        }
                    } else if (course.equals("animation")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/ani_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/ani_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/ani_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/ani_advance.php";
                        }
                    } else if (course.equals("graphic")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/graph_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/graph_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/graph_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/graph_advance.php";
                        }
                    } else if (course.equals("algorithm")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/algo_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/algo_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/algo_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/algo_advance.php";
                        }
                    } else if (course.equals("mlai")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/mlai_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/mlai_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/mlai_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/mlai_advance.php";
                        }
                    } else if (course.equals("mern")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/mern_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/mern_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/mern_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/mern_advance.php";
                        }
                    } else if (course.equals("flutter")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/flut_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/flut_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/flut_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/flut_advance.php";
                        }
                    } else if (course.equals("cadd")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/cadd_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/cadd_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/cadd_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/cadd_advance.php";
                        }
                    } else if (course.equals("iot")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/iot_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/iot_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/iot_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/iot_advance.php";
                        }
                    } else if (course.equals("test")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/test_mini.php";
                        } else if (phase.equals("basic")) {
                            videoUrl = "https://www.coursehost.example/lessons/test_basic.php";
                        } else if (phase.equals("moderate")) {
                            videoUrl = "https://www.coursehost.example/lessons/test_moderate.php";
                        } else if (phase.equals("advance")) {
                            videoUrl = "https://www.coursehost.example/lessons/test_advance.php";
                        }
                    } else if (course.equals("print")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/print_mini.php";
                        } else if (phase.equals("main")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/print_main.php";
                        }
                    } else if (course.equals("animation2")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/an2_mini.php";
                        } else if (phase.equals("main")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/an2_main.php";
                        }
                    } else if (course.equals("interior")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/int_mini.php";
                        } else if (phase.equals("main")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/int_main.php";
                        }
                    } else if (course.equals("cmd")) {
                        if (phase.equals("mini")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/cmd_mini.php";
                        } else if (phase.equals("main")) {
                            videoUrl = "https://www.coursehost.example/lessons/extras/cmd_main.php";
                        }
                    }
                    // Each press builds and starts a new thread. The download button was hidden
                    // above and is shown again only by updateProgress.
                    Thread slideLoaderThread = newSlideLoader();
                    slideLoaderThread.start();
                }
            }
        });

        downloadCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the panel and sets downCancel; the loader thread is not interrupted
                // here.
                downloadPanel.setVisibility(View.GONE);
                downCancel = true;
            }
        });

        //Return
        backButton.setOnClickListener(new View.OnClickListener() {
            //When Return Button Clicked
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        // A plain WebViewClient keeps page loads inside the panel instead of handing them to a
        // browser. JavaScript is enabled for the lesson page.
        videoView.setWebViewClient(new WebViewClient());
        WebSettings settings = videoView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the video's autoplay attribute start playback without a tap. This setting
            // exists from API 17.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setPluginState(WebSettings.PluginState.ON);

        // done defaults to 1 here, unlike the 0 used elsewhere, so a phase with nothing recorded
        // opens on slide 1.
        int startSlide = prefs.getInt(doneKey, 1);

        if (startSlide > 1) {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (startSlide == prefs.getInt(totalKey, 0)) {
            nextButton.setText(getString(R.string.home));
        }
        // A chapter break point written before this screen opened. onDestroy resets it to -1, so
        // it applies to a single visit.
        adThresh = prefs.getInt("chaptillwch", -1);

        boolean isFirst = prefs.getBoolean("firsttimelearn", true);

        // On the first visit the help dialog is shown instead of a slide. videoVisible is set so
        // clockTick does not speak and the next Next press does not advance. The dialog's button
        // is handled by InstructionStepListener.
        if (isFirst) {
            videoVisible = true;

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
            builder.setCancelable(false);
            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.onehelp, null);
            dialog.setView(dialogLayout);
            ImageView i = dialogLayout.findViewById(R.id.img);
            Button okay = dialogLayout.findViewById(R.id.button);
            okay.setOnClickListener(new InstructionStepListener(learningpage.this, i, okay, dialog));
            dialog.show();
        } else {
            loadSlide(startSlide);
        }
    }

    /**
     * Clears the chapter break point, releases the Audience Network ad if one was created, and
     * unregisters any network callback left by a retry.
     */
    @Override
    public final void onDestroy() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("chaptillwch", -1);
        editor.commit();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        finish();
        super.onDestroy();
    }

    /**
     * Runs whenever the screen leaves the foreground. Speech and both threads are stopped and
     * dropped so onResume recreates them, and the download panel is hidden.
     */
    @Override
    public final void onPause() {
        downloadPanel.setVisibility(View.GONE);
        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speech = null;
        }
        if (clockThread != null) {
            clockThread.interrupt();
            clockThread = null;
        }
        if (downloadListThread != null) {
            downloadListThread.interrupt();
            downloadListThread = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        String newMessage;
        newMessage = prefs.getString("newrcvmsg", "");
        // The theme is applied on every resume so a changed preference shows when the screen
        // returns. Dark uses the patterned background, the icons' own colours and white text;
        // light tints each icon black and uses black text.
        if (prefs.getBoolean("darktheme", false)) {
            mainLayout.setBackground(ContextCompat.getDrawable(learningpage.this, R.drawable.pattern));
            galleryButton.clearColorFilter();
            settingsButton.clearColorFilter();
            helpButton.clearColorFilter();
            backButton.clearColorFilter();
            handButton.clearColorFilter();
            netAlertButton.clearColorFilter();
            moreInfoButton.clearColorFilter();
            refreshButton.clearColorFilter();
            bodyText.setTextColor(Color.WHITE);
            ttsSwitch.setTextColor(Color.WHITE);
            waitText.setTextColor(Color.WHITE);
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(learningpage.this, R.drawable.patternc));
            galleryButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            settingsButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            helpButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            backButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            handButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            netAlertButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            moreInfoButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            refreshButton.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
            bodyText.setTextColor(Color.BLACK);
            ttsSwitch.setTextColor(Color.BLACK);
            waitText.setTextColor(Color.BLACK);
        }
        if (!newMessage.matches("")) {
            helpButton.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.helpb));
        } else {
            helpButton.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.msghlp));
        }

        // A new engine is created on every resume because onPause shuts the old one down. Rate and
        // pitch default to 0.8 and 1.0. The catch covers speech having been set to null by onPause
        // before initialisation finished.
        speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        speech.setLanguage(Locale.getDefault());
                        speech.setSpeechRate(prefs.getFloat("sprateval", 0.8f));
                        speech.setPitch(prefs.getFloat("pitchval", 1.0f));
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        });

        if (clockThread == null) {
            // Posts clockTick to the main-thread handler once a second. Interrupting the thread
            // during sleep re-sets the interrupt flag, so the loop exits.
            clockThread = new Thread() {
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(1000);
                            handler.post(clockTick);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    super.run();
                }
            };
            clockThread.start();
        }

        // The video list is fetched only while its file is missing, so once written it is not
        // refreshed here. A failed request leaves no file and is tried again on the next resume.
        // loadVideo reads the same path.
        File listFile = new File(getFilesDir().getAbsolutePath() + videoKey + ".txt");
        if (downloadListThread == null && !listFile.exists()) {
            downloadListThread = new Thread() {
                public void run() {
                    try {

                        // The body is a JSON object with a fixed key field plus course and phase.
                        // It is sent as a fixed-length POST with 10-second connect and read
                        // timeouts.
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("SfWQeaSDF", "YOUR_API_KEY");
                        mainObj.put("course", course);
                        mainObj.put("phase", phase);
                        String mainSender = mainObj.toString();
                        URL url = new URL("https://www.coursehost.example/lessons/all_videos.php");
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");
                        connection.setReadTimeout(10 * 1000);
                        connection.setConnectTimeout(10 * 1000);
                        // The length and the write below both use getBytes with the default
                        // charset, so the declared and the sent byte counts match.
                        connection.setFixedLengthStreamingMode(mainSender.getBytes().length);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                        connection.connect();
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        os.write(mainSender.getBytes());
                        os.flush();

                        String line;
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder response = new StringBuilder();
                        // The reply is read line by line and joined without newlines before it is
                        // parsed.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        // The reply must be a JSON array. Each element's Sl_No and video_path
                        // become one entry, slide number, colon, path, followed by the separator
                        // that loadVideo splits on; Sl_No 4 with path a.mp4 gives 4:a.mp4 and a
                        // separator.
                        JSONArray subJson = new JSONArray(response.toString().trim());
                        os.close();
                        inputStream.close();
                        connection.disconnect();
                        String downTxt = "";
                        for (int i = 0; i < subJson.length(); i++) {
                            JSONObject sub = subJson.getJSONObject(i);
                            String slideNumber = sub.getString("Sl_No");
                            String videoPath = sub.getString("video_path");
                            downTxt = downTxt + slideNumber + ":" + videoPath + "\u03b6";
                        }
                        // The file is written only after the whole reply has parsed, so a failed
                        // or malformed reply never leaves a partial list.
                        FileOutputStream fileOutputStream = new FileOutputStream(listFile);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                        outputStreamWriter.append(downTxt);
                        outputStreamWriter.close();
                        fileOutputStream.close();
                    } catch (MalformedURLException ignored) {
                    } catch (IOException | JSONException | RuntimeException ignored) {
                    }
                    super.run();
                }
            };
            downloadListThread.start();
        }
        super.onResume();
    }

    public static final int DEFAULT_INDEX = 0;

    // The left-hand twin, learningpage2, overrides these: its mirrored layout, settings2 and the
    // hand button's way back, and its own helpers for the download, the note, the break and
    // chapter dialogs and the rating prompt.
    public boolean isRightHand() {
        return true;
    }

    /**
     * Called on each download press, so every press gets a fresh loader bound to this activity.
     */
    public Thread newSlideLoader() {
        return new SlideLoaderThread2(this);
    }

    /**
     * Used for the bookmark dialog's save button and given the note field and that dialog.
     */
    public View.OnClickListener newNoteSaver(EditText note, androidx.appcompat.app.AlertDialog dialog) {
        return new NoteSaveClickListener(this, note, dialog);
    }

    public Runnable newAdDelay(TextView text, ImageView image, ConstraintLayout layout, androidx.appcompat.app.AlertDialog dialog) {
        return new AdDelayRunnable(this, text, image, layout, dialog);
    }

    public View.OnClickListener newFinisher() {
        return new FinishActivityListener(this);
    }

    /**
     * Receives the chapter dialog's views in the order Next passes them: right image, loading
     * layout, text, main image, left image and OK button.
     */
    public Animation.AnimationListener newChapterAnimation(ImageView icon, ConstraintLayout layout, TextView text, ImageView image, ImageView badge, Button button) {
        return new LearningAnimationListener(this, icon, layout, text, image, badge, button);
    }

    public View.OnClickListener newRateListener(androidx.appcompat.app.AlertDialog dialog) {
        return new LearningRateListener(this, dialog);
    }

    public View.OnClickListener newRateAltListener(androidx.appcompat.app.AlertDialog dialog) {
        return new LearningRateAltListener(this, dialog);
    }

    /**
     * Exit finishes the activity; Cancel, or a tap outside, only closes the dialog.
     */
    public final void showExitDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(learningpage.this);
        builder.setMessage(getString(R.string.douwnt));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener());
        builder.create().show();
    }

    /**
     * Loads slide number find from local files, fills the UI and records progress. A missing slide
     * either schedules a retry through clockTick or shows the refresh button. Any read failure also
     * shows the refresh button.
     */
    public final void loadSlide(int find) {
        try {
            // The video for this slide is prepared first, even when the slide files turn out to be
            // missing.
            loadVideo(find);
            // counterText holds the slide number, and the bookmark code compares the stored
            // entries against its text.
            counterText.setText(String.valueOf(find));
            refreshButton.setVisibility(View.GONE);
            // Every optional element is cleared before reading, so fields absent from this slide
            // do not carry over from the previous one.
            mouseIcon.setImageDrawable(null);
            mouseIcon.setVisibility(View.VISIBLE);
            hotkeyText.setText("");
            hotkeyText.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            detailText.setText("");
            moreInfoButton.setVisibility(View.GONE);
            urlButton.setText("");
            urlButton.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            slideImage.setImageBitmap(null);
            // Slides live at filesDir/course/phase/N.png and N.txt, the paths saveSlide writes.
            // Both files must exist for the slide to show.
            File imgFile = new File(getFilesDir().getAbsolutePath() + File.separator + course + File.separator + phase + File.separator + String.valueOf(find) + ".png");
            File txtFile = new File(getFilesDir().getAbsolutePath() + File.separator + course + File.separator + phase + File.separator + String.valueOf(find) + ".txt");
            if (imgFile.exists() && txtFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                slideImage.setImageBitmap(myBitmap);
                // Position 0,0 makes the next press recompute the centred position for the new
                // bitmap. The current zoom is not changed here.
                imageX = 0;
                imageY = 0;
                FileInputStream fis = new FileInputStream(txtFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                // A newline is appended after every line, so the last field always ends with one.
                // That keeps an empty hotkey from being dropped, since split discards trailing
                // empty strings, so a slide without a hotkey still has five fields. The hotkey is
                // trimmed below; the other fields keep their newlines.
                String line, text = "";
                while ((line = reader.readLine()) != null) {
                    text = text + line + "\n";
                }
                reader.close();
                // Fields are split on the separator saveSlide writes, in the order mouse action,
                // body, detail, link and hotkey. Fewer than five fields shows the refresh button
                // and leaves progress unchanged.
                String[] fields = text.split("\u03b6");
                if (fields.length >= 5) {
                    String mouse = fields[0];
                    String body = fields[1];
                    String detail = fields[2];
                    String url = fields[3];
                    String hotkey = fields[4].trim();

                    // The mouse text selects the icon. MEME or empty text hides it, and any other
                    // text leaves the icon visible but blank, since it was cleared above.
                    if (mouse.equals("Left Click") || mouse.equals("Left Click and Drag") || mouse.equals("Left Click and Move")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.left_click));
                    } else if (mouse.equals("Right Click") || mouse.equals("Right Click and Drag") || mouse.equals("Right Click and Move")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.right_click));
                    } else if (mouse.equals("Left Double Click")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.left_double));
                    } else if (mouse.equals("Right Double Click")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.right_double));
                    } else if (mouse.equals("Middle Click") || mouse.equals("Middle Hold and Drag") || mouse.equals("Middle Hold and Move")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.middle_click));
                    } else if (mouse.equals("Scroll Up")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.scroll_up));
                    } else if (mouse.equals("Scroll Down")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.scroll_down));
                    } else if (mouse.equals("Type")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.typeicon));
                    } else if (mouse.equals("Left Click and Scroll Up")) {
                        mouseIcon.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.left_scroll));
                    } else if (mouse.equals("MEME") || mouse.matches("")) {
                        mouseIcon.setVisibility(View.GONE);
                    }
                    if (!(hotkey.matches(""))) {
                        hotkeyText.setText(hotkey);
                        hotkeyText.setVisibility(View.VISIBLE);
                    }
                    bodyText.setText(body);
                    // A non-empty detail shows both the more-info button and the overlay straight
                    // away.
                    if (!(detail.matches(""))) {
                        moreInfoButton.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.VISIBLE);
                        detailText.setText(detail);
                    }
                    // The link is kept in linkUrl for the click and long-click handlers, and its
                    // button slides in over 500 ms.
                    if (!(url.matches(""))) {
                        linkUrl = url;
                        urlButton.setText(url);
                        Animation btot = AnimationUtils.loadAnimation(learningpage.this, R.anim.btot);
                        btot.setDuration(500);
                        urlButton.startAnimation(btot);
                        urlButton.setVisibility(View.VISIBLE);
                    }
                    if (find > 1) {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                    // Reading succeeded, so the Next button that the click handler greyed out is
                    // restored.
                    nextButton.setAlpha(1.0f);
                    nextButton.setEnabled(true);
                    // done becomes this slide, and finaldone only grows: with finaldone at 9,
                    // moving back to 8 leaves it at 9.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(doneKey, find);
                    if (find > prefs.getInt(finalDoneKey, 0)) {
                        editor.putInt(finalDoneKey, find);
                    }
                    editor.commit();
                    // The slide counts as bookmarked when its number equals any entry of the
                    // bookmark list. The flag and icon decide what the toggle does next.
                    String[] bookMarkArray = prefs.getString(bookmarkKey, "").split("\u03be");
                    boolean isBook = false;
                    for (int i = 0; i < bookMarkArray.length; i++) {
                        if (bookMarkArray[i].equals(counterText.getText().toString())) {
                            isBook = true;
                        }
                    }
                    if (isBook) {
                        bookmarked = true;
                        bookmarkButton.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.book));
                    } else {
                        bookmarked = false;
                        bookmarkButton.setImageDrawable(ContextCompat.getDrawable(learningpage.this, R.drawable.unbook));
                    }
                    // The slide is read aloud on the next clockTick, at most a second later.
                    speakMessage = true;
                } else {
                    refreshButton.setVisibility(View.VISIBLE);
                }
            } else if (procodinghome.adsAllowed) {
                // Missing files with adsAllowed true show the loading layout and arm the five-tick
                // retry in clockTick; with adsAllowed false the refresh button is shown instead.
                retryTicks = 0;
                retryPending = true;
                loadLayout.setVisibility(View.VISIBLE);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError | IOException oms) {
            // A failed read, or an image too large for memory, leaves the cleared screen with only
            // the refresh button.
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the lesson video for slide find when the video list has an entry for it, or the
     * one-time introduction video on slide 1.
     */
    public final void loadVideo(int find) {
        File listFile = new File(getFilesDir().getAbsolutePath() + videoKey + ".txt");
        // Slide 1 never uses the list. With find above 1 but no list file, nothing happens.
        if (listFile.exists() && find > 1) {
            try {
                String[] tempList;
                // The list file is read once per activity instance into cachedVideoList, and later
                // calls parse the cached text.
                if (cachedVideoList.matches("")) {
                    FileInputStream listStream = new FileInputStream(listFile);
                    BufferedReader listReader = new BufferedReader(new InputStreamReader(listStream));
                    String listLine;
                    while ((listLine = listReader.readLine()) != null) {
                        cachedVideoList = cachedVideoList + listLine + "\n";
                    }
                    listReader.close();
                }
                // Each entry is slide:path. The last piece after the final separator is a lone
                // newline with no colon, and the length check skips it before parseInt runs. Only
                // the text up to a second colon is used as the path.
                tempList = cachedVideoList.split("\u03b6");
                for (int i = 0; i < tempList.length; i++) {
                    String[] childList = tempList[i].split(":");
                    if (childList.length >= 2 && find == Integer.parseInt(childList[0])) {
                        // Moving i past the end stops the loop at the first matching entry.
                        i = tempList.length;
                        // videoVisible holds back speech and makes the next Next press close the
                        // video instead of advancing.
                        videoVisible = true;
                        // The page wraps an autoplaying video element with controls, whose source
                        // is the lesson host's address with the listed path appended.
                        String h = "<!DOCTYPE html> <html> <body style=\"background-color:#57CBFA;\"><video width=\"100%\" style=\"background-color:#57CBFA;\" autoplay controls controlsList=\"nodownload nofullscreen noremoteplayback\"><source src=\"https://www.coursehost.example/lessons/" + childList[1] + "\" type=\"video/mp4\"></video> </body> </html>";
                        videoView.loadDataWithBaseURL(null, h, "text/html", "UTF-8", null);
                        Animation btot = AnimationUtils.loadAnimation(learningpage.this, R.anim.btot);
                        btot.setDuration(800);
                        videoLayout.startAnimation(btot);
                        videoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (IOException ignored) {
            }
        } else if (find == 1) {
            // The introduction plays only while firsttimelearn is still true, and the flag is then
            // cleared through PreferenceWriter, so it plays once.
            boolean isFirst = prefs.getBoolean("firsttimelearn", true);
            if (isFirst) {
                videoVisible = true;
                String h = "<!DOCTYPE html> <html> <body style=\"background-color:#57CBFA;\"><video width=\"100%\" style=\"background-color:#57CBFA;\" autoplay controls controlsList=\"nodownload nofullscreen noremoteplayback\"><source src=\"https://www.coursehost.example/lessons/all_videos/first_video.mp4\" type=\"video/mp4\"></video> </body> </html>";
                videoView.loadDataWithBaseURL(null, h, "text/html", "UTF-8", null);
                Animation btot = AnimationUtils.loadAnimation(learningpage.this, R.anim.btot);
                btot.setDuration(800);
                videoLayout.startAnimation(btot);
                videoLayout.setVisibility(View.VISIBLE);
                PreferenceWriter.saveBoolean(prefs, "firsttimelearn", false);
            }
        }
    }

    /**
     * Opens the download panel with a slide-in animation and fills it from stored counts: course
     * and phase, down/total slides, the size and a percentage bar.
     */
    public final void updateProgress() {

        downloadPanel.setVisibility(View.VISIBLE);
        Animation btom = AnimationUtils.loadAnimation(learningpage.this, R.anim.mttob);
        btom.setDuration(500);
        downloadPanelAnim.startAnimation(btom);

        String courseDet = course + " " + phase;
        courseText.setText(courseDet);

        String size;
        int total = prefs.getInt(totalKey, 0);
        int downSize = prefs.getInt(sizeKey, 0);
        int down = prefs.getInt(downKey, 0);

        // The download button is offered only while down differs from total.
        if (total == down) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        courseDet = String.valueOf(down) + "/" + String.valueOf(total) + " " + getString(R.string.slides);
        size = "(" + String.valueOf(downSize) + " " + getString(R.string.mbtotal) + ")";
        slideCountText.setText(courseDet);
        slideSizeText.setText(size);
        // The percentage rounds down/total times 100: 12 of 48 gives 25, and 1 of 3 gives 33. With
        // 0 of 0 the float division yields NaN, and Math.round returns 0.
        downloadProgress.setProgress(Math.round(((float) down / (float) total) * 100));
    }

    // Writes a downloaded slide (image and text) and records it as downloaded; marks the download failed otherwise
    public static void saveSlide(learningpage page, int down, String mouse, String body, String detail, String url, String hotkey, String imageData, String course, String phase) {
        // The paths match loadSlide's, but course and phase are passed in rather than read from
        // page. The course and phase folders must already exist, because FileOutputStream does not
        // create them; otherwise both writes fail.
        File textFile = new File(page.getFilesDir().getAbsolutePath() + File.separator + course + File.separator + phase + File.separator + String.valueOf(down) + ".txt");
        File imageFile = new File(page.getFilesDir().getAbsolutePath() + File.separator + course + File.separator + phase + File.separator + String.valueOf(down) + ".png");
        boolean failed = false;
        try {
            // The image arrives as Base64. It is decoded to a bitmap and re-encoded as PNG, which
            // is lossless and ignores the quality value.
            byte[] encodeByte = Base64.decode(imageData, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, null);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                failed = true;
            } finally {
                // The stream is closed in finally so a failed compress still releases the file,
                // and a failed close also counts as failure.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException ioe1) {
                    failed = true;
                }
            }
        } catch (OutOfMemoryError ee) {
            // A bitmap too large for memory marks the slide failed, but the text file is still
            // written.
            failed = true;
        }
        try {
            // The five fields are joined with the separator loadSlide splits on, in the order it
            // reads them.
            String txt = mouse + "\u03b6" + body + "\u03b6" + detail + "\u03b6" + url + "\u03b6" + hotkey;
            FileOutputStream fOut = new FileOutputStream(textFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(txt);
            myOutWriter.close();
            fOut.close();
        } catch (IOException ee) {
            failed = true;
        }
        // Progress advances only when both writes succeeded and both files exist. down is set to
        // this slide's number, not the largest so far, and any failure sets downCancel on the page
        // instead.
        if (!failed && textFile.exists() && imageFile.exists()) {
            SharedPreferences.Editor editor = page.prefs.edit();
            editor.putInt(page.downKey, down);
            editor.commit();
        } else {
            page.downCancel = true;
        }
    }
}
