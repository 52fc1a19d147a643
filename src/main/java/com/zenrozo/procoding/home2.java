/*
 * Course home screen for the course name stored under "course". It picks that course's preference
 * keys, icon and file prefix, then lets the user open a bytes panel or a career panel, or start a
 * learning category. The career panel holds three image carousels. A background thread reads their
 * bitmaps from internal storage or downloads them, and a ticker thread started in onResume posts
 * tickRunnable through uiHandler to advance the selected carousel. Category buttons save the phase
 * and scroll positions, send a start action to backservice and call showIntro, which shows a
 * one-off intro dialog before the next screen. onResume reapplies the theme and unlocks later
 * categories from stored completion flags.
 */
package com.zenrozo.procoding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import app.billing.work.HomeNextClickListener;
import app.billing.work.IntroImageLoader2;

/**
 * Fields are public. The static helpers showIntro and startBackService work through the home2
 * passed to them: they read needsPhone, needsArduino, needsEsp8266 and coursePrefix and set
 * introStep on that instance. The slide bitmap fields are written on a loader thread and read on
 * the UI thread; the other fields are touched from UI callbacks.
 */
public class home2 extends AppCompatActivity {

    /**
     * Opened in onCreate as the private "procoding" file. It carries the course name, the stored
     * phase under progressKey, both scroll offsets, the darktheme and isright switches, and the
     * per-course completion flags checked in onResume.
     */
    public SharedPreferences preferences;
    public ConstraintLayout mainLayout;
    public TextView iconText, noInternetText, byteText, byteTextB, careerText, careerTextB, welcomeText;
    public ImageView basicImage,basicProgress,modImage,modProgress,adImage, adProgress;
    public TextView basicSlide,basicExp,basicTxt,modSlide,modExp, modTxt,adSlide,adExp, adTxt;
    public ImageButton refreshButton, modLockButton, adLockButton, settingsButton, backButton;
    public Button miniButton, basicButton, modButton, adButton, certificateButton, crLockButton;
    public HorizontalScrollView homeScroll, careerScroll;
    public RecyclerView recyclerView;
    public ConstraintLayout bytesLayout, bytesLayout2, certificateLayout;
    public ProgressBar bProgress, mProgress, aProgress, loadProgress;

    public ConstraintLayout careerLayout, careerLayout2, loadLayout;
    public TextView certificateText;

    /**
     * The course branch in onCreate sets all four of these together, one set per course.
     * progressKey holds a phase string ("mini", "basic", "moderate" or "advance"). The two scroll
     * keys hold pixel offsets of homeScroll and careerScroll. A course name outside the sixteen
     * branches leaves them at their initial values.
     */
    public String courseName = "", progressKey="", scrollKey="", scrollCarKey="";
    /**
     * Captions for slides 1 to 3 of each carousel. The career button fills them for the current
     * course and tickRunnable shows them; they stay null until the panel is first opened.
     */
    public String basicSlide1Text, basicSlide2Text, basicSlide3Text, modSlide1Text, modSlide2Text, modSlide3Text, adSlide1Text, adSlide2Text, adSlide3Text;
    /**
     * Each index names the slide on screen: the career click sets 1, and each tick adds one before
     * choosing. Trace: 1 → 2 shows B, → 3 shows C and stores 0, → 1 shows A again, so the cycle is
     * A, B, C and the index never leaves 0 to 3. introStep is set to 1 each time showIntro builds
     * its dialog.
     */
    public int basicSlideIndex = 1, modSlideIndex=1, adSlideIndex=1, introStep =0;
    /**
     * Prefix for the byte, career and intro image names under extra_imgs. The slide loader thread
     * chooses its own prefix, which matches this one for every course except windows ("cs" instead
     * of "win") and aws ("aw" instead of "aws"). So slide files and byte/career files can carry
     * different prefixes.
     */
    public String coursePrefix="";

    /**
     * The first tick sets this to false and nothing sets it back, so the saved home scroll is
     * applied once per activity instance, on the first tick rather than in onCreate.
     */
    public boolean scrollRestorePending = true; // flag for deferred scroll restore
    /**
     * Selects which carousel tickRunnable advances. The touch listeners on the three cards set
     * exactly one of them. The career click sets one to true without clearing the others, so after
     * several openings more than one may be true, and each of those advances on every tick.
     */
    public boolean adSlideActive, basicSlideActive, modSlideActive;
    /**
     * Open state of the two overlay panels. onBackPressed closes the bytes panel before the career
     * panel, one per press, and the carousels only tick while careerPanelOpen is true.
     */
    public boolean bytesPanelOpen = false, careerPanelOpen = false;
    public boolean bytesLoadFailed = false, bytesListLoaded = false;

    /**
     * One indicator drawable per slide position. They are loaded on the UI thread the first time
     * the career panel opens while any A bitmap is missing. Until then they are null, so
     * setImageDrawable in the career click shows no indicator.
     */
    public Drawable progressDrawableA, progressDrawableB, progressDrawableC;
    /**
     * Slide bitmaps, named by group plus position. loadSlideImages assigns them on a loader
     * thread, and tickRunnable and the update methods read them on the UI thread. Each group is
     * assigned A, B, then C, so tickRunnable tests only C before cycling. A decode that fails
     * leaves that bitmap null, and a null C keeps that carousel still.
     */
    public Bitmap basicBitmapA = null, basicBitmapB = null, basicBitmapC = null, modBitmapA = null, modBitmapB = null, modBitmapC = null, adBitmapA = null, adBitmapB = null, adBitmapC = null;

    /**
     * Requirement switches set per course in onCreate. android, unity, flutter and test set
     * needsPhone; iot sets needsArduino and needsEsp8266; the rest set none. showIntro turns them
     * into the list of items shown in the intro dialog.
     */
    public boolean needsPhone = false, needsEsp8266 = false, needsArduino = false;


    // background ticker thread posts the slide runnable to the UI thread through the handler
    public Thread tickerThread = null;
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper. Every post from tickerThread therefore runs
     * tickRunnable on the UI thread, where views may be changed.
     */
    public Handler uiHandler = new Handler();
    /**
     * Runs on the UI thread once per tick, about every 1.4 s while the activity is resumed. The
     * same instance is posted each time, so all its state lives in activity fields.
     */
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // restore saved horizontal scroll position on the first tick
            if (scrollRestorePending) {
                scrollRestorePending = false;
                // A stored 0 is also the default, so a missing value and a real scroll of zero
                // both leave the view where it is.
                int savedScroll = preferences.getInt(scrollKey, 0);
                if (savedScroll != 0) homeScroll.setScrollX(savedScroll);
            }
            // advance the currently active slide carousel every tick (~1.4 s)
            if (careerPanelOpen) {
                // Needs both the selection and a loaded C bitmap. Example: the career click has
                // set basicSlideIndex to 1. The first tick makes it 2 and shows bitmap B,
                // indicator B and the second caption.
                if (basicSlideActive && basicBitmapC != null) {
                    basicSlideIndex++;
                    if (basicSlideIndex == 1) {
                        basicImage.setImageBitmap(basicBitmapA);
                        basicProgress.setImageDrawable(progressDrawableA);
                        basicSlide.setText(basicSlide1Text);
                    } else if (basicSlideIndex == 2) {
                        basicImage.setImageBitmap(basicBitmapB);
                        basicProgress.setImageDrawable(progressDrawableB);
                        basicSlide.setText(basicSlide2Text);
                    } else if (basicSlideIndex == 3) {
                        // Storing 0 rather than 1 lets the next increment land on 1, so slide C
                        // stays up for a full tick before A returns.
                        basicSlideIndex = 0;
                        basicImage.setImageBitmap(basicBitmapC);
                        basicProgress.setImageDrawable(progressDrawableC);
                        basicSlide.setText(basicSlide3Text);
                    }
                }
                // Same three-step cycle as the basic carousel, driven by modSlideIndex and the
                // moderate bitmaps and captions.
                if (modSlideActive && modBitmapC != null) {
                    modSlideIndex++;
                    if (modSlideIndex == 1) {
                        modImage.setImageBitmap(modBitmapA);
                        modProgress.setImageDrawable(progressDrawableA);
                        modSlide.setText(modSlide1Text);
                    } else if (modSlideIndex == 2) {
                        modImage.setImageBitmap(modBitmapB);
                        modProgress.setImageDrawable(progressDrawableB);
                        modSlide.setText(modSlide2Text);
                    } else if (modSlideIndex == 3) {
                        modSlideIndex = 0;
                        modImage.setImageBitmap(modBitmapC);
                        modProgress.setImageDrawable(progressDrawableC);
                        modSlide.setText(modSlide3Text);
                    }
                }
                // Same cycle for the advance carousel. The three blocks are independent, so
                // whichever flags are true advance together on one tick.
                if (adSlideActive && adBitmapC != null) {
                    adSlideIndex++;
                    if (adSlideIndex == 1) {
                        adImage.setImageBitmap(adBitmapA);
                        adProgress.setImageDrawable(progressDrawableA);
                        adSlide.setText(adSlide1Text);
                    } else if (adSlideIndex == 2) {
                        adImage.setImageBitmap(adBitmapB);
                        adProgress.setImageDrawable(progressDrawableB);
                        adSlide.setText(adSlide2Text);
                    } else if (adSlideIndex == 3) {
                        adSlideIndex = 0;
                        adImage.setImageBitmap(adBitmapC);
                        adProgress.setImageDrawable(progressDrawableC);
                        adSlide.setText(adSlide3Text);
                    }
                }
            }
        }
    };



    /**
     * Back closes at most one panel per press, bytes first, then career. It finishes the activity
     * only when neither is open. Each close clears its flag, starts a 400 ms fade-out that
     * overrides the animation resource's duration, and hides the panel.
     */
    @Override
    public final void onBackPressed() {
        if(bytesPanelOpen) {
            bytesPanelOpen = false;
            Animation fadeOut = AnimationUtils.loadAnimation(home2.this, R.anim.fade_out);
            fadeOut.setDuration(400);
            bytesLayout.startAnimation(fadeOut);
            bytesLayout.setVisibility(View.GONE);
        } else if(careerPanelOpen) {
            careerPanelOpen = false;
            Animation fadeOut = AnimationUtils.loadAnimation(home2.this, R.anim.fade_out);
            fadeOut.setDuration(400);
            careerLayout.startAnimation(fadeOut);
            careerLayout.setVisibility(View.GONE);
            return;
        } else {
            finish();
        }
    }

    /**
     * Builds the screen in a fixed order: open preferences, look up views, choose the course keys,
     * register listeners, then load the byte and career images from file or network. The keys must
     * be set before any listener runs, because the handlers read progressKey, scrollKey or
     * scrollCarKey from the fields.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);

        // MODE_PRIVATE keeps the file readable only by this app. The same instance serves every
        // later read and commit in this class.
        preferences = getSharedPreferences("procoding", Context.MODE_PRIVATE);

        mainLayout = (ConstraintLayout) findViewById(R.id.rvmain);
        welcomeText = (TextView) findViewById(R.id.welcome);
        ImageView course_icon = (ImageView) findViewById(R.id.icon);
        this.iconText = (TextView) findViewById(R.id.icontxt);
        byteText = (TextView) findViewById(R.id.bytestxt);
        byteTextB = (TextView) findViewById(R.id.bytestxtb);
        careerText = (TextView) findViewById(R.id.careertxt);
        careerTextB = (TextView) findViewById(R.id.careertxtb);
        ImageView exImage = (ImageView) findViewById(R.id.bytesimage);
        ImageView carImage = (ImageView) findViewById(R.id.careerimage);

        // Spinners over the byte and career pictures. They are hidden only once a picture is set,
        // so they stay visible after a load that fails.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.probarbyte);
        ProgressBar progressBarC = (ProgressBar) findViewById(R.id.probarcareer);

        basicImage = (ImageView)findViewById(R.id.basicimage);
        basicProgress = (ImageView)findViewById(R.id.basicprogress);

        modImage = (ImageView)findViewById(R.id.modimage);
        modProgress = (ImageView)findViewById(R.id.modprogress);

        adImage = (ImageView)findViewById(R.id.adimage);
        adProgress = (ImageView)findViewById(R.id.adprogress);

        basicSlide = (TextView)findViewById(R.id.basicslide);
        modSlide = (TextView)findViewById(R.id.modslide);
        adSlide = (TextView)findViewById(R.id.adslide);

        basicExp = (TextView)findViewById(R.id.basicexp);
        modExp = (TextView)findViewById(R.id.modexp);
        adExp = (TextView)findViewById(R.id.adexp);

        basicTxt = (TextView)findViewById(R.id.basictxt);
        modTxt = (TextView)findViewById(R.id.modtxt);
        adTxt = (TextView)findViewById(R.id.adtxt);

        miniButton = (Button) findViewById(R.id.minibut);
        Button bytesButton = (Button) findViewById(R.id.bytesbut);
        Button careerButton = (Button)findViewById(R.id.careerbut);
        basicButton = (Button)findViewById(R.id.basicbut);
        modLockButton = (ImageButton)findViewById(R.id.modbutlock);
        modButton = (Button)findViewById(R.id.modbut);
        adLockButton = (ImageButton)findViewById(R.id.adbutlock);
        adButton = (Button)findViewById(R.id.adbut);
        certificateButton = (Button)findViewById(R.id.crbut);
        this.crLockButton = (Button)findViewById(R.id.crbutlock);
        certificateLayout = (ConstraintLayout)findViewById(R.id.rvcertificate);
        certificateText = (TextView)findViewById(R.id.crtxtb);
        homeScroll = (HorizontalScrollView) findViewById(R.id.homescroll);
        ConstraintLayout basic = (ConstraintLayout) findViewById(R.id.basic);
        ConstraintLayout moderate = (ConstraintLayout) findViewById(R.id.moderate);
        ConstraintLayout advance = (ConstraintLayout) findViewById(R.id.advance);

        bytesLayout = (ConstraintLayout) findViewById(R.id.rvbytes);
        bytesLayout2 = (ConstraintLayout) findViewById(R.id.rvbytes2);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ImageButton backButtonInside = (ImageButton) findViewById(R.id.bytesback);

        this.loadLayout = (ConstraintLayout) findViewById(R.id.rvload);
        this.refreshButton = (ImageButton) findViewById(R.id.refresh);
        this.noInternetText = (TextView) findViewById(R.id.nointer);
        this.loadProgress = (ProgressBar) findViewById(R.id.probar);

        careerLayout = (ConstraintLayout)findViewById(R.id.rvcareer);
        careerLayout2 = (ConstraintLayout)findViewById(R.id.rvcareer2);
        careerScroll = (HorizontalScrollView)findViewById(R.id.careerscroll);
        ImageButton backcarButtonInside = (ImageButton)findViewById(R.id.careerback);

        bProgress = (ProgressBar) findViewById(R.id.bprobar);
        mProgress = (ProgressBar) findViewById(R.id.mprobar);
        aProgress = (ProgressBar) findViewById(R.id.aprobar);

        settingsButton = (ImageButton)findViewById(R.id.settings);
        backButton = (ImageButton)findViewById(R.id.back);

        //get course name from local storage
        courseName = preferences.getString("course", "");

        //course specific elements
        if(courseName.equals("android")){
            progressKey = "andphase";
            scrollKey = "andscroll";
            scrollCarKey = "andscrollcar";
            coursePrefix = "and";
            this.needsPhone = true;
            iconText.setText(getString(R.string.android));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.androidapp));
        } else if(courseName.equals("html5")){
            progressKey = "ht5phase";
            scrollKey = "ht5scroll";
            scrollCarKey = "ht5scrollcar";
            coursePrefix = "ht5";
            iconText.setText(getString(R.string.html5));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.html5));
        } else if(courseName.equals("website")){
            progressKey = "webphase";
            scrollKey = "webscroll";
            scrollCarKey = "webscrollcar";
            coursePrefix = "web";
            iconText.setText(getString(R.string.website));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.website));
        } else if(courseName.equals("unity")){
            progressKey = "uniphase";
            scrollKey = "uniscroll";
            scrollCarKey = "uniscrollcar";
            coursePrefix = "uni";
            this.needsPhone = true;
            iconText.setText(getString(R.string.unity));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unity));
        } else if(courseName.equals("windows")){
            progressKey = "winphase";
            scrollKey = "winscroll";
            scrollCarKey = "winscrollcar";
            coursePrefix = "win";
            iconText.setText(getString(R.string.winform));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.winform));
        }else if(courseName.equals("aws")){
            progressKey = "awsphase";
            scrollKey = "awsscroll";
            scrollCarKey = "awsscrollcar";
            coursePrefix = "aws";
            iconText.setText(getString(R.string.aws));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.aws));
        } else if(courseName.equals("gcp")){
            progressKey = "gcpphase";
            scrollKey = "gcpscroll";
            scrollCarKey = "gcpscrollcar";
            coursePrefix = "gcp";
            iconText.setText(getString(R.string.gcp));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gcp));
        } else if(courseName.equals("animation")){
            progressKey = "aniphase";
            scrollKey = "aniscroll";
            scrollCarKey = "aniscrollcar";
            coursePrefix = "ani";
            iconText.setText(getString(R.string.animation));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.animation));
        } else if(courseName.equals("graphic")){
            progressKey = "graphphase";
            scrollKey = "graphscroll";
            scrollCarKey = "graphscrollcar";
            coursePrefix = "graph";
            iconText.setText(getString(R.string.graphics));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.graphics));
        } else if(courseName.equals("algorithm")){
            progressKey = "algophase";
            scrollKey = "algoscroll";
            scrollCarKey = "algoscrollcar";
            coursePrefix = "algo";
            iconText.setText(getString(R.string.algorithm));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.algorithm));
        } else if(courseName.equals("mlai")){
            progressKey = "mlaiphase";
            scrollKey = "mlaiscroll";
            scrollCarKey = "mlaiscrollcar";
            coursePrefix = "mlai";
            iconText.setText(getString(R.string.mlai));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mlai));
        } else if(courseName.equals("mern")){
            progressKey = "mernphase";
            scrollKey = "mernscroll";
            scrollCarKey = "mernscrollcar";
            coursePrefix = "mern";
            iconText.setText(getString(R.string.mern));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mern));
        } else if(courseName.equals("flutter")){
            progressKey = "flutphase";
            scrollKey = "flutscroll";
            scrollCarKey = "flutscrollcar";
            coursePrefix = "flut";
            this.needsPhone = true;
            iconText.setText(getString(R.string.flutter));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flutter));
        } else if(courseName.equals("cadd")){
            progressKey = "caddphase";
            scrollKey = "caddscroll";
            scrollCarKey = "caddscrollcar";
            coursePrefix = "cadd";
            iconText.setText(getString(R.string.cadd));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cadd));
        } else if(courseName.equals("iot")){
            progressKey = "iotphase";
            scrollKey = "iotscroll";
            scrollCarKey = "iotscrollcar";
            coursePrefix = "iot";
            this.needsArduino = true;
            this.needsEsp8266 = true;
            iconText.setText(getString(R.string.iot));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.electronics));
        } else if(courseName.equals("test")){
            progressKey = "testphase";
            scrollKey = "testscroll";
            scrollCarKey = "testscrollcar";
            coursePrefix = "test";
            this.needsPhone = true;
            iconText.setText(getString(R.string.softtest));
            course_icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.test));
        }

        // The order matters. The foreground service is stopped before the phase is saved, and the
        // phase and scroll are committed before the next screen opens. That screen can then read
        // "mini", and a later return restores this scroll.
        miniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop firstservice on button click
                Intent stopBackgroundService = new Intent(home2.this,firstservice.class);
                stopBackgroundService.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(stopBackgroundService);
                //save learning phase and home scroll position
                SharedPreferences.Editor editor = preferences.edit();
                // "mini" is not one of the phases the career click accepts. Opening the career
                // panel afterwards clears it to an empty phase and selects the basic carousel.
                editor.putString(progressKey,"mini");
                editor.putInt(scrollKey, homeScroll.getScrollX());
                // commit writes synchronously, unlike apply, so both values are stored before
                // showIntro starts another activity.
                editor.commit();
                //start backservice on button click
                startBackService(home2.this);
                //show intro for the category
                showIntro(home2.this, true);
            }
        });

        bytesButton.setOnClickListener(new CourseClickListener(this));

        bytesLayout.setOnTouchListener(new TouchBlocker());

        backButtonInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag check means only the first tap while open clears bytesPanelOpen and
                // starts the fade; later taps do nothing.
                if(bytesPanelOpen) {
                    bytesPanelOpen = false;
                    bytesLayout.setVisibility(View.GONE);
                    Animation ainline = AnimationUtils.loadAnimation(home2.this, R.anim.fade_out);
                    ainline.setDuration(400);
                    bytesLayout.startAnimation(ainline);
                }
            }
        });

        refreshButton.setOnClickListener(new CourseLoadClickListener(this));

        careerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //check current state in local storage
                String phaseCheck = preferences.getString(progressKey,"");
                if(phaseCheck.equals("basic")||phaseCheck.equals("moderate")||phaseCheck.equals("advance")||phaseCheck.matches("")) {
                    // Example: "" or "basic" selects basic, "moderate" selects moderate, "advance"
                    // selects advance. None of these clears the other two flags.
                    if(phaseCheck.matches("")||phaseCheck.equals("basic")) {
                        //set basic slide active
                        basicSlideActive = true;
                    } else {
                        if(phaseCheck.equals("moderate")) {
                            //set mod slide active
                            modSlideActive = true;
                        } else {
                            //set advance slide active
                            adSlideActive = true;
                        }
                    }
                } else {
                    // Any other stored value, such as "mini", is overwritten with an empty phase
                    // before the loader thread starts. loadSlideImages then reads "" and downloads
                    // the basic group first.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(progressKey, "");
                    editor.commit();
                    //set basic slide active
                    basicSlideActive = true;
                }

                //load slide bitmaps if they are not loaded yet
                if(basicBitmapA==null || modBitmapA==null || adBitmapA ==null) {
                    //initialize dynamic progressbar
                    progressDrawableA = ContextCompat.getDrawable(home2.this, R.drawable.progressa);
                    progressDrawableB = ContextCompat.getDrawable(home2.this, R.drawable.progressb);
                    progressDrawableC = ContextCompat.getDrawable(home2.this, R.drawable.progressc);
                    //initialize bitmaps for slide image on storage or fetched from server
                    new Thread() {
                        @Override
                        public void run() {
                            // This local hides the coursePrefix field, and the value chosen here
                            // names both the slide files and their download paths. A course name
                            // outside the sixteen branches loads nothing and leaves all three
                            // slide spinners visible.
                            String coursePrefix = "";
                            //course specific image prefix
                            if (courseName.equals("android")) {
                                coursePrefix = "and";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("html5")) {
                                coursePrefix = "ht5";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("website")) {
                                coursePrefix = "web";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("unity")) {
                                coursePrefix = "uni";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("windows")) {
                                coursePrefix = "cs";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("aws")) {
                                coursePrefix = "aw";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("gcp")) {
                                coursePrefix = "gcp";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("animation")) {
                                coursePrefix = "ani";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("graphic")) {
                                coursePrefix = "graph";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("algorithm")) {
                                coursePrefix = "algo";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("mlai")) {
                                coursePrefix = "mlai";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("mern")) {
                                coursePrefix = "mern";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("flutter")) {
                                coursePrefix = "flut";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("cadd")) {
                                coursePrefix = "cadd";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("iot")) {
                                coursePrefix = "iot";
                                loadSlideImages(coursePrefix);
                            } else if (courseName.equals("test")) {
                                coursePrefix = "test";
                                loadSlideImages(coursePrefix);
                            }
                            // Thread.run on a Thread built without a Runnable target does nothing,
                            // so this call has no effect.
                            super.run();
                        }
                    }.start();
                }

                //course specific textviews
                String basicexp = "";
                String modexp = "";
                String adexp = "";
                if (courseName.equals("android")) {
                    basicexp = getString(R.string.andbasicexp);
                    modexp = getString(R.string.andmodexp);
                    adexp = getString(R.string.andadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.gui);
                    basicSlide3Text = getString(R.string.javaint);
                    modSlide1Text = getString(R.string.creatact);
                    modSlide2Text = getString(R.string.oneactother);
                    modSlide3Text = getString(R.string.progtot);
                    adSlide1Text = getString(R.string.webvi);
                    adSlide2Text = getString(R.string.searchmech);
                    adSlide3Text = getString(R.string.intconnect);
                } else if (courseName.equals("html5")) {
                    basicexp = getString(R.string.ht5basexp);
                    modexp = getString(R.string.ht5modexp);
                    adexp = getString(R.string.ht5adexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.addimg);
                    basicSlide3Text = getString(R.string.javascript);
                    modSlide1Text = getString(R.string.setcanvas);
                    modSlide2Text = getString(R.string.keyevent);
                    modSlide3Text = getString(R.string.collider);
                    adSlide1Text = getString(R.string.movimgs);
                    adSlide2Text = getString(R.string.collider);
                    adSlide3Text = getString(R.string.mousemov);
                } else if (courseName.equals("website")) {
                    basicexp = getString(R.string.webbasicexp);
                    modexp = getString(R.string.webmodexp);
                    adexp = getString(R.string.webadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.html);
                    basicSlide3Text = getString(R.string.grid);
                    modSlide1Text = getString(R.string.loginform);
                    modSlide2Text = getString(R.string.database);
                    modSlide3Text = getString(R.string.productman);
                    adSlide1Text = getString(R.string.retdata);
                    adSlide2Text = getString(R.string.datainsert);
                    adSlide3Text = getString(R.string.admincon);
                } else if (courseName.equals("unity")) {
                    basicexp = getString(R.string.unibasexp);
                    modexp = getString(R.string.unimodexp);
                    adexp = getString(R.string.uniadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.platform);
                    basicSlide3Text = getString(R.string.addroad);
                    modSlide1Text = getString(R.string.addcar);
                    modSlide2Text = getString(R.string.ccode);
                    modSlide3Text = getString(R.string.addplybut);
                    adSlide1Text = getString(R.string.hdrp3d);
                    adSlide2Text = getString(R.string.colorpte);
                    adSlide3Text = getString(R.string.joystick);
                } else if (courseName.equals("windows")) {
                    basicexp = getString(R.string.winbasicexp);
                    modexp = getString(R.string.winmodexp);
                    adexp = getString(R.string.winadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.toolbox);
                    basicSlide3Text = getString(R.string.gui);
                    modSlide1Text = getString(R.string.datainsert);
                    modSlide2Text = getString(R.string.datadisplay);
                    modSlide3Text = getString(R.string.datadlt);
                    adSlide1Text = getString(R.string.listcrt);
                    adSlide2Text = getString(R.string.addproduct);
                    adSlide3Text = getString(R.string.billgen);
                } else if (courseName.equals("aws")) {
                    basicexp = getString(R.string.awsbexp);
                    modexp = getString(R.string.awsmexp);
                    adexp = getString(R.string.awsaexp);
                    basicSlide1Text = getString(R.string.awsb1);
                    basicSlide2Text = getString(R.string.osselect);
                    basicSlide3Text = getString(R.string.sshcmd);
                    modSlide1Text = getString(R.string.awsa10);
                    modSlide2Text = getString(R.string.linuxcmd);
                    modSlide3Text = getString(R.string.awsb7);
                    adSlide1Text = getString(R.string.instancestype);
                    adSlide2Text = getString(R.string.awsa9);
                    adSlide3Text = getString(R.string.awsa11);
                } else if (courseName.equals("gcp")) {
                    basicexp = getString(R.string.gcpbasexp);
                    modexp = getString(R.string.gcpmodexp);
                    adexp = getString(R.string.gcpadexp);
                    basicSlide1Text = getString(R.string.gcpsignin);
                    basicSlide2Text = getString(R.string.crtserver);
                    basicSlide3Text = getString(R.string.sshcmd);
                    modSlide1Text = getString(R.string.awsa10);
                    modSlide2Text = getString(R.string.linuxcmd);
                    modSlide3Text = getString(R.string.awsb7);
                    adSlide1Text = getString(R.string.vminstance);
                    adSlide2Text = getString(R.string.awsa9);
                    adSlide3Text = getString(R.string.awsa11);
                } else if (courseName.equals("animation")) {
                    basicexp = getString(R.string.anibasicexp);
                    modexp = getString(R.string.animodexp);
                    adexp = getString(R.string.aniadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.modeling);
                    basicSlide3Text = getString(R.string.rendering);
                    modSlide1Text = getString(R.string.camview);
                    modSlide2Text = getString(R.string.modifiers);
                    modSlide3Text = getString(R.string.shadow);
                    adSlide1Text = getString(R.string.framerange);
                    adSlide2Text = getString(R.string.keyframe);
                    adSlide3Text = getString(R.string.renderani);
                } else if (courseName.equals("graphic")) {
                    basicexp = getString(R.string.graphbasicexp);
                    modexp = getString(R.string.graphmodexp);
                    adexp = getString(R.string.graphadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.alltool);
                    basicSlide3Text = getString(R.string.basketimg);
                    modSlide1Text = getString(R.string.proimg);
                    modSlide2Text = getString(R.string.layerm);
                    modSlide3Text = getString(R.string.stpmot);
                    adSlide1Text = getString(R.string.subbanner);
                    adSlide2Text = getString(R.string.colorpte);
                    adSlide3Text = getString(R.string.deskpost);
                } else if (courseName.equals("algorithm")) {
                    basicexp = getString(R.string.algobasicexp);
                    modexp = getString(R.string.algomodexp);
                    adexp = getString(R.string.algoadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.loops);
                    basicSlide3Text = getString(R.string.nestedif);
                    modSlide1Text = getString(R.string.andb2);
                    modSlide2Text = getString(R.string.swaping);
                    modSlide3Text = getString(R.string.strsearch);
                    adSlide1Text = getString(R.string.charinit);
                    adSlide2Text = getString(R.string.switchstmt);
                    adSlide3Text = getString(R.string.loopele);
                } else if (courseName.equals("mlai")) {
                    basicexp = getString(R.string.mlaibexp);
                    modexp = getString(R.string.mlaimexp);
                    adexp = getString(R.string.mlaiaexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.trainmodel);
                    basicSlide3Text = getString(R.string.savmodel);
                    modSlide1Text = getString(R.string.pyapp);
                    modSlide2Text = getString(R.string.readmodel);
                    modSlide3Text = getString(R.string.webupload);
                    adSlide1Text = getString(R.string.cmdcomands);
                    adSlide2Text = getString(R.string.algoadd);
                    adSlide3Text = getString(R.string.openwindow);
                } else if (courseName.equals("mern")) {
                    basicexp = getString(R.string.mernbexp);
                    modexp = getString(R.string.mernmexp);
                    adexp = getString(R.string.mernaexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.crtreact);
                    basicSlide3Text = getString(R.string.gui);
                    modSlide1Text = getString(R.string.category);
                    modSlide2Text = getString(R.string.loginform);
                    modSlide3Text = getString(R.string.registform);
                    adSlide1Text = getString(R.string.cntmangodb);
                    adSlide2Text = getString(R.string.crtdatabase);
                    adSlide3Text = getString(R.string.datainsert);
                } else if (courseName.equals("flutter")) {
                    basicexp = getString(R.string.flutbexp);
                    modexp = getString(R.string.flutmexp);
                    adexp = getString(R.string.flutaexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.flutand);
                    basicSlide3Text = getString(R.string.gui);
                    modSlide1Text = getString(R.string.algoadd);
                    modSlide2Text = getString(R.string.logsign);
                    modSlide3Text = getString(R.string.genapk);
                    adSlide1Text = getString(R.string.loginform);
                    adSlide2Text = getString(R.string.sqflite);
                    adSlide3Text = getString(R.string.booking);
                } else if (courseName.equals("cadd")) {
                    basicexp = getString(R.string.caddbexp);
                    modexp = getString(R.string.caddmexp);
                    adexp = getString(R.string.caddaexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.wirefram);
                    basicSlide3Text = getString(R.string.comppiston);
                    modSlide1Text = getString(R.string.connectrod);
                    modSlide2Text = getString(R.string.rodcap);
                    modSlide3Text = getString(R.string.passembly);
                    adSlide1Text = getString(R.string.crankshaft);
                    adSlide2Text = getString(R.string.cylhead);
                    adSlide3Text = getString(R.string.compengine);
                } else if (courseName.equals("iot")) {
                    basicexp = getString(R.string.iotbasicexp);
                    modexp = getString(R.string.iotmodexp);
                    adexp = getString(R.string.iotadexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.contled);
                    basicSlide3Text = getString(R.string.contdc);
                    modSlide1Text = getString(R.string.detobj);
                    modSlide2Text = getString(R.string.ultrason);
                    modSlide3Text = getString(R.string.bluem);
                    adSlide1Text = getString(R.string.libinst);
                    adSlide2Text = getString(R.string.iotled);
                    adSlide3Text = getString(R.string.iotultra);
                } else if (courseName.equals("test")) {
                    basicexp = getString(R.string.testbexp);
                    modexp = getString(R.string.testmexp);
                    adexp = getString(R.string.testaexp);
                    basicSlide1Text = getString(R.string.intallation);
                    basicSlide2Text = getString(R.string.seleniumconf);
                    basicSlide3Text = getString(R.string.testbut);
                    modSlide1Text = getString(R.string.testalert);
                    modSlide2Text = getString(R.string.multitabs);
                    modSlide3Text = getString(R.string.testslide);
                    adSlide1Text = getString(R.string.radiodrop);
                    adSlide2Text = getString(R.string.dateslt);
                    adSlide3Text = getString(R.string.openwindow);
                }

                //reset slide indices
                basicSlideIndex =1;
                modSlideIndex =1;
                adSlideIndex =1;


                basicExp.setText(basicexp);
                basicProgress.setImageDrawable(progressDrawableA);
                basicSlide.setText(basicSlide1Text);
                modExp.setText(modexp);
                modProgress.setImageDrawable(progressDrawableA);
                modSlide.setText(modSlide1Text);
                adExp.setText(adexp);
                adProgress.setImageDrawable(progressDrawableA);
                adSlide.setText(adSlide1Text);

                //set course specific scroll in home layout
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(scrollKey, homeScroll.getScrollX());
                editor.commit();

                //fade in career panel
                if(!careerPanelOpen) {
                    careerPanelOpen = true;
                    careerLayout.setVisibility(View.VISIBLE);
                    Animation ainline = AnimationUtils.loadAnimation(home2.this, R.anim.fade_in);
                    ainline.setDuration(500);
                    careerLayout.startAnimation(ainline);

                    // The inner layout slides in over 1500 ms. The saved career scroll is applied
                    // only when that animation ends, so the offset is set after the slide-in
                    // rather than during it.
                    Animation mrtol = AnimationUtils.loadAnimation(home2.this, R.anim.mrtol);
                    mrtol.setDuration(1500);

                    mrtol.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The default 0 leaves the career strip at its start for a course
                            // whose career scroll was never saved.
                            careerScroll.setScrollX(preferences.getInt(scrollCarKey, 0));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    careerLayout2.startAnimation(mrtol);
                }

            }

        });

        careerLayout.setOnTouchListener(new TouchBlocker());

        backcarButtonInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the bytes panel, only the first tap while open clears the flag and fades
                // out, here over 500 ms instead of 400.
                if(careerPanelOpen) {
                    careerPanelOpen = false;
                    careerLayout.setVisibility(View.GONE);
                    Animation ainline = AnimationUtils.loadAnimation(home2.this, R.anim.fade_out);
                    ainline.setDuration(500);
                    careerLayout.startAnimation(ainline);
                }
            }
        });

        //touch listeners for course specific slides
        basic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    //set basic slide active
                    basicSlideActive = true;
                    modSlideActive = false;
                    adSlideActive = false;
                }
                return true;
            }
        });

        // Same selection rule for the moderate card: its flag on, basic and advance off.
        moderate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    //set mod slide active
                    modSlideActive = true;
                    basicSlideActive = false;
                    adSlideActive = false;
                }
                return true;
            }
        });

        // Same selection rule for the advance card: its flag on, basic and moderate off.
        advance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    //set advance slide active
                    adSlideActive = true;
                    basicSlideActive = false;
                    modSlideActive = false;
                }
                return true;
            }
        });

        // Basic follows the mini sequence: stop firstservice, commit the phase and career scroll,
        // start backservice, then showIntro with mini false. The moderate and advance handlers
        // below leave out the firstservice stop.
        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop firstservice on button click
                Intent stopBackgroundService = new Intent(home2.this,firstservice.class);
                stopBackgroundService.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(stopBackgroundService);
                //set course specific scroll in career layout
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(progressKey,"basic");
                // The saved careerScroll offset is what the career click's slide-in restores when
                // the user returns and opens the panel again.
                editor.putInt(scrollCarKey, careerScroll.getScrollX());
                editor.commit();
                //start backservice on button click
                startBackService(home2.this);
                //show intro for the category
                showIntro(home2.this, false);

            }
        });

        // Shown while the moderate level is locked. onResume hides this button and shows modButton
        // once the course's basic completion flag is set.
        modLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(home2.this, getString(R.string.lockmsg), Toast.LENGTH_LONG).show();
            }
        });

        // Reachable only after onResume has revealed it. It stores "moderate", so the next career
        // opening selects the moderate carousel and the loader fetches that group first.
        modButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set course specific scroll in career layout
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(progressKey,"moderate");
                editor.putInt(scrollCarKey, careerScroll.getScrollX());
                editor.commit();
                startBackService(home2.this);
                //show intro for the category
                showIntro(home2.this, false);
            }
        });

        // Locked counterpart of adButton. onResume replaces it once the moderate completion flag
        // is set.
        adLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(home2.this, getString(R.string.lockmsgb), Toast.LENGTH_LONG).show();
            }
        });

        // Stores "advance", so the next career opening selects the advance carousel and the loader
        // fetches the advance group first.
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set course specific scroll in career layout
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(progressKey,"advance");
                editor.putInt(scrollCarKey, careerScroll.getScrollX());
                editor.commit();
                startBackService(home2.this);
                //show intro for the category
                showIntro(home2.this, false);
            }
        });

        // Stands in place of certificateButton until the advance completion flag is set.
        crLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(home2.this, getString(R.string.lockmsgc), Toast.LENGTH_LONG).show();
            }
        });

        certificateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(home2.this, certificate.class);
                startActivity(intent);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(home2.this, settings.class);
                startActivity(intent);
            }
        });

        // Finishes directly, unlike the system back, which first closes an open panel.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //load image from storage if exists or fetch from server
        File byteExists = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + coursePrefix+"byte.png");
        File careerExists = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + coursePrefix+"career.png");
        // Files are read only when both the byte and career images exist. If either is missing,
        // both are downloaded again. Example: with prefix "and" the files are andbyte.png and
        // andcareer.png under extra_imgs in internal storage.
        if(byteExists.exists() && careerExists.exists()) {
            // An OutOfMemoryError while decoding is swallowed. If it happens on the first image,
            // neither spinner is hidden.
            try{
                exImage.setImageBitmap(BitmapFactory.decodeFile(byteExists.getAbsolutePath()));
                carImage.setImageBitmap(BitmapFactory.decodeFile(careerExists.getAbsolutePath()));
                progressBar.setVisibility(View.GONE);
                progressBarC.setVisibility(View.GONE);
            } catch (OutOfMemoryError ome) {
            }
        } else {
            // Download order: byte image, career image, both shown on the UI thread, then the two
            // intro images fetched and saved if absent, and only then byte and career saved. Any
            // IOException or OutOfMemoryError ends the thread at that point. A failed intro
            // download therefore also leaves byte and career unsaved, and they are fetched again
            // on the next creation.
            new Thread() {
                @Override
                public void run() {
                    URL url;
                    try {
                        Bitmap bytebitmap = null, careerbitmap = null;
                        url = new URL("https://media.example/course/extra_imgs/"+coursePrefix+"byte.png");
                        URLConnection connection = url.openConnection();
                        InputStream inputStream = connection.getInputStream();
                        bytebitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();

                        url = new URL("https://media.example/course/extra_imgs/"+coursePrefix+"career.png");
                        connection = url.openConnection();
                        inputStream = connection.getInputStream();
                        careerbitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // bytebitmap and careerbitmap are assigned twice, so they are not
                        // effectively final. These copies let the anonymous Runnable capture them.
                        final Bitmap byteimage= bytebitmap, careerimage = careerbitmap;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //set bitmap to imageview and turn off progressbar
                                exImage.setImageBitmap(byteimage);
                                // decodeStream yields null for data it cannot decode.
                                // setImageBitmap(null) then shows no picture, while the spinner is
                                // still hidden.
                                carImage.setImageBitmap(careerimage);
                                progressBar.setVisibility(View.GONE);
                                progressBarC.setVisibility(View.GONE);
                            }
                        });

                        // Fetched here so showIntro can usually read them straight from file:
                        // introm.png serves the mini category and intro.png the others.
                        File introM = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + coursePrefix+"introm.png");
                        File intro = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + coursePrefix+"intro.png");
                        if(!introM.exists()) {
                            url = new URL("https://media.example/course/extra_imgs/" + coursePrefix + "introm.png");
                            connection = url.openConnection();
                            inputStream = connection.getInputStream();
                            Bitmap imgintroM = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // saveBitmap writes nothing for a null bitmap or an existing file, so
                            // an undecodable reply is not cached.
                            saveBitmap(imgintroM, coursePrefix + "introm.png");
                        }

                        if(!intro.exists()) {
                            url = new URL("https://media.example/course/extra_imgs/" + coursePrefix + "intro.png");
                            connection = url.openConnection();
                            inputStream = connection.getInputStream();
                            Bitmap imgintro = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            saveBitmap(imgintro, coursePrefix + "intro.png");
                        }

                        //save bitmap in extra_imgs folder
                        saveBitmap(bytebitmap, coursePrefix+"byte.png");
                        saveBitmap(careerbitmap, coursePrefix+"career.png");
                    } catch(IOException ioe) {
                    } catch(OutOfMemoryError ome) {
                    }
                    super.run();
                }
            }.start();

        }

        //reset intro shown flags
        procodinghome.pendingAdFlag = false;
        procodinghome.adsDisplayedFlag = false;


    }

    //method for start foreground service
    public static void startBackService(home2 home) {
        Intent startBackgroundService = new Intent(home, backservice.class);
        startBackgroundService.setAction("ACTION_START_FOREGROUND_SERVICE");
        home.startService(startBackgroundService);
    }

    //method for showing Intro to a category
    public static void showIntro(home2 home, final boolean mini) {
        if((procodinghome.pendingAdFlag&&mini)||(procodinghome.adsDisplayedFlag&&!mini)) {
            //if mini category start learningpage activity else start chapter activity directly
            if(mini) {
                home.openLearningPage();
            } else {
                Intent intent = new Intent(home, chapters.class);
                home.startActivity(intent);
            }
        } else {
            //show intro layout
            try{
                // Not cancelable, so back presses and outside taps leave it open. The next
                // button's listener receives alertDialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(home);
                dialogBuilder.setCancelable(false);
                final AlertDialog alertDialog = dialogBuilder.create();
                // Inflated with a null parent; setView attaches the layout to the dialog's own
                // container.
                View introLayout = home.getLayoutInflater().inflate(R.layout.introlayout, null);
                alertDialog.setView(introLayout);

                final ImageView intro_image = (ImageView) introLayout.findViewById(R.id.imageView);
                final ProgressBar progressBar = (ProgressBar) introLayout.findViewById(R.id.probarintro);

                final TextView reqtxt = (TextView) introLayout.findViewById(R.id.reqtxt);
                final ImageView reqImage =(ImageView) introLayout.findViewById(R.id.reqimg);

                Button next = (Button) introLayout.findViewById(R.id.next);

                //create list of required items
                final ArrayList<Drawable> reqDrawable = new ArrayList<Drawable>();
                final ArrayList<String> reqText = new ArrayList<String>();

                // Set to 1 on each build, so every dialog starts from the first step even if an
                // earlier dialog advanced it.
                home.introStep = 1;

                if(home.needsPhone) {
                    reqDrawable.add(ContextCompat.getDrawable(home, R.drawable.phone));
                    reqText.add(home.getString(R.string.phone));
                }
                if(home.needsArduino) {
                    reqDrawable.add(ContextCompat.getDrawable(home, R.drawable.arduino));
                    reqText.add(home.getString(R.string.arduino));
                }

                if(home.needsEsp8266) {
                    reqDrawable.add(ContextCompat.getDrawable(home, R.drawable.esp8266));
                    reqText.add(home.getString(R.string.esp8266));
                }

                // The mini category shows introm.png and all others intro.png, the same names
                // onCreate prefetches.
                String introName = "intro.png";
                if(mini)
                    introName = "introm.png";

                File introExists = new File(home.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + home.coursePrefix+introName);
                // When the file is present, it is decoded here on the UI thread and the spinner is
                // hidden at once. An OutOfMemoryError from this decode lands in the catch below
                // and skips the dialog.
                if(introExists.exists()) {
                    intro_image.setImageBitmap(BitmapFactory.decodeFile(introExists.getAbsolutePath()));
                    progressBar.setVisibility(View.GONE);
                } else {
                    //load intro image in a background thread
                    new IntroImageLoader2(home, mini, intro_image, progressBar).start();
                }

                // The next button gets both requirement lists, the mini switch, the dialog and the
                // two requirement views, all built above for this one dialog.
                next.setOnClickListener(new HomeNextClickListener(home, reqText, mini, alertDialog, reqtxt, reqImage, reqDrawable));

                //show dialog with images
                alertDialog.show();
                //mark intro as shown
                if(mini)
                    procodinghome.pendingAdFlag = true;
                else
                    procodinghome.adsDisplayedFlag = true;
                //animate in image in intro layout
                Animation mrtol = AnimationUtils.loadAnimation(home, R.anim.mrtol);
                // The picture slides in over 1600 ms, started after show so it plays while the
                // dialog is on screen.
                mrtol.setDuration(1600);
                intro_image.startAnimation(mrtol);
            } catch (OutOfMemoryError outOfMemoryError) {
                //if mini start learningpage else start chapter activity in case of out of memory error
                if(mini) {
                    // On OutOfMemoryError the code does the same navigation as when the intro was
                    // already shown, so the user still reaches the next screen, only without the
                    // intro.
                    home.openLearningPage();
                } else {
                    Intent intent = new Intent(home, chapters.class);
                    home.startActivity(intent);
                }
            }
        }
    }


    //method to save bitmap in the extra_imgs directory of internal storage
    public final boolean saveBitmap(Bitmap bitmap, String filename) {
        // An existing file is never overwritten and counts as success. A write or close failure
        // returns false, and so does a null bitmap (a reply that could not be decoded), which
        // writes no file. A return inside finally replaces the result of the try, so a failed
        // close turns a successful write into false. PNG is lossless, so the quality value 100 is
        // ignored.
        File extraDir = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator);
        // mkdirs also creates missing parents. FileOutputStream does not create directories, so
        // without this the first write would fail with FileNotFoundException.
        if(!extraDir.exists())
            extraDir.mkdirs();

        File filepath = new File(getFilesDir().getAbsolutePath()+File.separator+"extra_imgs"+File.separator+filename);
        if(!filepath.exists()) {
            if(bitmap == null)
                return false;
            FileOutputStream fos = null;
            try {
                // A FileNotFoundException from this constructor is an IOException, so the
                // IOException branch handles it and returns false.
                fos = new FileOutputStream(filepath);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException ioe) {
                return false;
            } catch(OutOfMemoryError ome) {
                return false;
            }finally {
                // a failed close reports failure
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        finish();
        super.onDestroy();
    }

    /**
     * Interrupting wakes the ticker from its sleep so its loop ends. Clearing the field lets
     * onResume create a new thread. A tick already posted to uiHandler can still run once after
     * this.
     */
    @Override
    public final void onPause() {
        // stop background ticker
        if (tickerThread != null) { tickerThread.interrupt(); tickerThread = null; }
        super.onPause();
    }

    /**
     * Runs on every return to the front, so a theme change and completion flags written while the
     * user was away show up without recreating the activity.
     */
    @Override
    public final void onResume() {
        // Sends the stop action to backservice. startService can throw IllegalStateException under
        // the platform's limits on starting services from the background; that case is ignored.
        try{
            Intent stopBackgroundService = new Intent(home2.this,backservice.class);
            stopBackgroundService.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            startService(stopBackgroundService);
        } catch (IllegalStateException ise) {
        }
        // Dark theme: pattern and blackboard backgrounds, white text, and icon tints cleared so
        // the drawables show their own colours. Light theme: light backgrounds, black text, and
        // the three image buttons tinted black with SRC_IN, which keeps each icon's shape and
        // replaces its colour.
        if(preferences.getBoolean("darktheme", false)) {
            mainLayout.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.pattern));
            careerScroll.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.blackbord3));
            bytesLayout2.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.blackbord3));
            certificateLayout.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.blackbord2));
            welcomeText.setTextColor(Color.WHITE);
            settingsButton.clearColorFilter();
            backButton.clearColorFilter();
            iconText.setTextColor(Color.WHITE);
            refreshButton.clearColorFilter();
            noInternetText.setTextColor(Color.WHITE);
            byteText.setTextColor(Color.WHITE);
            byteTextB.setTextColor(Color.WHITE);
            careerText.setTextColor(Color.WHITE);
            careerTextB.setTextColor(Color.WHITE);
            basicTxt.setTextColor(Color.WHITE);
            basicSlide.setTextColor(Color.WHITE);
            modTxt.setTextColor(Color.WHITE);
            modSlide.setTextColor(Color.WHITE);
            adTxt.setTextColor(Color.WHITE);
            adSlide.setTextColor(Color.WHITE);
            certificateButton.setTextColor(Color.WHITE);
            crLockButton.setTextColor(Color.WHITE);
            certificateText.setTextColor(Color.WHITE);
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.patternc));
            careerScroll.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.whitebord3));
            bytesLayout2.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.whitebord3));
            certificateLayout.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.whitebord2));
            welcomeText.setTextColor(Color.BLACK);
            settingsButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            backButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            iconText.setTextColor(Color.BLACK);
            refreshButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            noInternetText.setTextColor(Color.BLACK);
            byteText.setTextColor(Color.BLACK);
            byteTextB.setTextColor(Color.BLACK);
            careerText.setTextColor(Color.BLACK);
            careerTextB.setTextColor(Color.BLACK);
            basicTxt.setTextColor(Color.BLACK);
            basicSlide.setTextColor(Color.BLACK);
            modTxt.setTextColor(Color.BLACK);
            modSlide.setTextColor(Color.BLACK);
            adTxt.setTextColor(Color.BLACK);
            adSlide.setTextColor(Color.BLACK);
            certificateButton.setTextColor(Color.BLACK);
            crLockButton.setTextColor(Color.BLACK);
            certificateText.setTextColor(Color.BLACK);
        }

        //judge learning complete conditions
        if(preferences.getBoolean(courseName+"miniwelldone", false)) {
            miniButton.setText(getString(R.string.completed));
            miniButton.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.bluebutt));
        }
        // Example: basic done hides modLockButton and shows modButton, so a moderate tap now saves
        // the phase instead of showing the lock message.
        if(preferences.getBoolean(courseName+"basicwelldone", false)) {
            basicButton.setText(getString(R.string.completed));
            basicButton.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.bluebutt));
            modLockButton.setVisibility(View.GONE);
            modButton.setVisibility(View.VISIBLE);
        }
        if(preferences.getBoolean(courseName+"moderatewelldone", false)) {
            modButton.setText(getString(R.string.completed));
            modButton.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.bluebutt));
            adLockButton.setVisibility(View.GONE);
            adButton.setVisibility(View.VISIBLE);
        }
        // Advance completion swaps the certificate lock for certificateButton, which opens the
        // certificate screen.
        if(preferences.getBoolean(courseName+"advancewelldone", false)) {
            adButton.setText(getString(R.string.completed));
            adButton.setBackground(ContextCompat.getDrawable(home2.this, R.drawable.bluebutt));
            crLockButton.setVisibility(View.GONE);
            certificateButton.setVisibility(View.VISIBLE);
        }



        // Start background ticker
        if (tickerThread == null) {
            tickerThread = new Thread() {
                @Override
                public void run() {
                    // The loop ends only through the interrupt status, which onPause sets by
                    // calling interrupt.
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            Thread.sleep(200);
                            uiHandler.post(tickRunnable);
                            Thread.sleep(1200);
                        } catch (InterruptedException e) {
                            // Catching InterruptedException clears the thread's interrupt status.
                            // Setting it again makes the loop condition false and ends the thread;
                            // without it the loop would keep sleeping and posting after onPause.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            };
            tickerThread.start();
        }


        super.onResume();
    }

    //load course specific slide bitmaps from internal storage or fetched from server
    public final void loadSlideImages(String coursePrefix) {
        // Runs on the loader thread. Cached files are used only when all nine exist; otherwise all
        // nine are downloaded, with the group for the saved phase first so its carousel fills
        // soonest. "mini" and an empty phase both use the basic-first order. Each group is
        // assigned A, B, C and then posted to the UI, which is what the ticker's C check relies
        // on. Files are written only after all nine downloads finish. An IOException or
        // OutOfMemoryError part-way keeps the bitmaps already assigned in memory but saves
        // nothing, so the next attempt downloads again. After an IOException the three groups are
        // posted as they are, so no spinner is left turning over a slide that will not come.
        try {
            File basicA = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"basica.png");
            File basicB = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"basicb.png");
            File basicC = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"basicc.png");
            File modA = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"moda.png");
            File modB = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"modb.png");
            File modC = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"modc.png");
            File adA = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"ada.png");
            File adB = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"adb.png");
            File adC = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator +coursePrefix+"adc.png");
            // The cache path is used only when all nine files exist; otherwise every image is
            // downloaded, even those already on disk. decodeFile returns null for a file it cannot
            // decode, leaving that bitmap null.
            if(basicA.exists() && basicB.exists() && basicC.exists() && modA.exists() && modB.exists() && modC.exists() && adA.exists() && adB.exists() && adC.exists()) {
                //read bitmaps from internal program storage
                basicBitmapA = BitmapFactory.decodeFile(basicA.getAbsolutePath());
                basicBitmapB = BitmapFactory.decodeFile(basicB.getAbsolutePath());
                basicBitmapC = BitmapFactory.decodeFile(basicC.getAbsolutePath());
                //update image view with basic bitmap on UiThread
                updateBasicImage();

                //read modbitmaps from internal program storage
                modBitmapA = BitmapFactory.decodeFile(modA.getAbsolutePath());
                modBitmapB = BitmapFactory.decodeFile(modB.getAbsolutePath());
                modBitmapC = BitmapFactory.decodeFile(modC.getAbsolutePath());
                //update image view with modbitmap on UiThread
                updateModImage();

                //read bitmaps from internal program storage
                adBitmapA = BitmapFactory.decodeFile(adA.getAbsolutePath());
                adBitmapB = BitmapFactory.decodeFile(adB.getAbsolutePath());
                adBitmapC = BitmapFactory.decodeFile(adC.getAbsolutePath());
                //update image view with adbitmap on UiThread
                updateAdImage();
            } else {
                // Base path plus course prefix; each request appends group and letter, e.g.
                // "basica.png".
                String url="https://media.example/course/careerimg/"+coursePrefix;
                //load the images of the current learning phase first
                String learnphase = preferences.getString(progressKey,"");
                if(learnphase.equals("basic")||learnphase.equals("mini")||learnphase.matches("")) {
                    //read bitmaps from internet
                    basicBitmapA = BitmapFactory.decodeStream(new URL(url+"basica.png").openConnection().getInputStream());
                    basicBitmapB = BitmapFactory.decodeStream(new URL(url+"basicb.png").openConnection().getInputStream());
                    basicBitmapC = BitmapFactory.decodeStream(new URL(url+"basicc.png").openConnection().getInputStream());
                    //update image view with basic bitmap on UiThread
                    updateBasicImage();

                    //read modbitmaps from internet
                    modBitmapA = BitmapFactory.decodeStream(new URL(url+"moda.png").openConnection().getInputStream());
                    modBitmapB = BitmapFactory.decodeStream(new URL(url+"modb.png").openConnection().getInputStream());
                    modBitmapC = BitmapFactory.decodeStream(new URL(url+"modc.png").openConnection().getInputStream());
                    //update image view with modbitmap on UiThread
                    updateModImage();

                    //read bitmaps from internet
                    adBitmapA = BitmapFactory.decodeStream(new URL(url+"ada.png").openConnection().getInputStream());
                    adBitmapB = BitmapFactory.decodeStream(new URL(url+"adb.png").openConnection().getInputStream());
                    adBitmapC = BitmapFactory.decodeStream(new URL(url+"adc.png").openConnection().getInputStream());
                    //update image view with adbitmap on UiThread
                    updateAdImage();
                } else if(learnphase.equals("moderate")) {
                    //read modbitmaps from internet
                    modBitmapA = BitmapFactory.decodeStream(new URL(url+"moda.png").openConnection().getInputStream());
                    modBitmapB = BitmapFactory.decodeStream(new URL(url+"modb.png").openConnection().getInputStream());
                    modBitmapC = BitmapFactory.decodeStream(new URL(url+"modc.png").openConnection().getInputStream());
                    //update image view with modbitmap on UiThread
                    updateModImage();

                    //read bitmaps from internet
                    adBitmapA = BitmapFactory.decodeStream(new URL(url+"ada.png").openConnection().getInputStream());
                    adBitmapB = BitmapFactory.decodeStream(new URL(url+"adb.png").openConnection().getInputStream());
                    adBitmapC = BitmapFactory.decodeStream(new URL(url+"adc.png").openConnection().getInputStream());
                    //update image view with adbitmap on UiThread
                    updateAdImage();

                    //read bitmaps from internet
                    basicBitmapA = BitmapFactory.decodeStream(new URL(url+"basica.png").openConnection().getInputStream());
                    basicBitmapB = BitmapFactory.decodeStream(new URL(url+"basicb.png").openConnection().getInputStream());
                    basicBitmapC = BitmapFactory.decodeStream(new URL(url+"basicc.png").openConnection().getInputStream());
                    //update image view with basic bitmap on UiThread
                    updateBasicImage();
                } else if(learnphase.equals("advance")) {
                    //read bitmaps from internet
                    adBitmapA = BitmapFactory.decodeStream(new URL(url+"ada.png").openConnection().getInputStream());
                    adBitmapB = BitmapFactory.decodeStream(new URL(url+"adb.png").openConnection().getInputStream());
                    adBitmapC = BitmapFactory.decodeStream(new URL(url+"adc.png").openConnection().getInputStream());
                    //update image view with adbitmap on UiThread
                    updateAdImage();

                    //read modbitmaps from internet
                    modBitmapA = BitmapFactory.decodeStream(new URL(url+"moda.png").openConnection().getInputStream());
                    modBitmapB = BitmapFactory.decodeStream(new URL(url+"modb.png").openConnection().getInputStream());
                    modBitmapC = BitmapFactory.decodeStream(new URL(url+"modc.png").openConnection().getInputStream());
                    //update image view with modbitmap on UiThread
                    updateModImage();

                    //read bitmaps from internet
                    basicBitmapA = BitmapFactory.decodeStream(new URL(url+"basica.png").openConnection().getInputStream());
                    basicBitmapB = BitmapFactory.decodeStream(new URL(url+"basicb.png").openConnection().getInputStream());
                    basicBitmapC = BitmapFactory.decodeStream(new URL(url+"basicc.png").openConnection().getInputStream());
                    //update image view with basic bitmap on UiThread
                    updateBasicImage();
                }

                //save bitmaps to internal storage
                saveBitmap(basicBitmapA, coursePrefix+"basica.png");
                saveBitmap(basicBitmapB, coursePrefix+"basicb.png");
                saveBitmap(basicBitmapC, coursePrefix+"basicc.png");
                saveBitmap(modBitmapA, coursePrefix+"moda.png");
                saveBitmap(modBitmapB, coursePrefix+"modb.png");
                saveBitmap(modBitmapC, coursePrefix+"modc.png");
                saveBitmap(adBitmapA, coursePrefix+"ada.png");
                saveBitmap(adBitmapB, coursePrefix+"adb.png");
                saveBitmap(adBitmapC, coursePrefix+"adc.png");
            }
        } catch(IOException ioe) {
            // An OutOfMemoryError, unlike an IOException, posts nothing, so the spinners of groups
            // not yet posted stay visible.
            updateBasicImage();
            updateModImage();
            updateAdImage();
        } catch(OutOfMemoryError ome) {
        }
    }

    //update advance slide images with bitmap
    public final void updateAdImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set adbitmap to imageview and turn off progressbar
                aProgress.setVisibility(View.GONE);
                adImage.setImageBitmap(adBitmapA);
            }
        });
    }

    //update mod slide images with bitmap
    public final void updateModImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set modbitmap to imageview and turn off progressbar
                mProgress.setVisibility(View.GONE);
                modImage.setImageBitmap(modBitmapA);
            }
        });
    }

    //update basic slide images with bitmap
    public final void updateBasicImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set basic bitmap to imageview and turn off progressbar
                bProgress.setVisibility(View.GONE);
                basicImage.setImageBitmap(basicBitmapA);
            }
        });
    }

    /**
     * isright defaults to true, so learningpage opens unless that preference was stored as false,
     * in which case learningpage2 opens. showIntro calls this for the mini category.
     */
    public final void openLearningPage() {
        Intent learnpage = null;
        if(preferences.getBoolean("isright", true))
            learnpage = new Intent(home2.this, learningpage.class);
        else
            learnpage = new Intent(home2.this, learningpage2.class);

        startActivity(learnpage);
    }
}
