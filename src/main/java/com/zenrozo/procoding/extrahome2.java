/*
 * Per-course extras home screen. It hosts a bytes list panel, a career slideshow panel, mini and
 * main intro buttons and a certificate button, and keeps phase and scroll offsets in the
 * "procoding" preferences. Its public fields are the state that the listener and thread classes
 * read and change, posting UI work back through runOnUiThread. onCreate wires views and picks
 * per-course keys, onResume applies the theme and starts a ticker that posts slideshowTick, and
 * onPause stops it. Images are cached as PNGs in extra_imgs through saveBitmap.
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
import java.util.ArrayList;

import app.billing.work.IntroImageLoader;
import app.billing.work.LoadingClickListener;
import app.billing.work.SlideImageUpdater;

public class extrahome2 extends AppCompatActivity {
    public SharedPreferences prefs;
    // Main views
    public ConstraintLayout mainLayout, bytesLayout, certificateLayout, careerLayout, bytesLayout2, careerLayout2, loadLayout;
    public HorizontalScrollView homeScroll, careerScroll;
    public TextView welcomeText, iconLabel, bytesText, careerText, mainText, slideCaption, certTextB, slideExpText, bytesTextB, careerTextB,noInternetText;
    public Button miniButton, mainButton, certButton, certLockButton;
    public ImageView slideProgressIcon, slideImage;
    public ProgressBar loadProgress, secondaryProgress;
    public RecyclerView recyclerView;
    public ImageButton settingsButton, backButton, refreshButton;

    // State
    public String course = "";
    /**
     * phaseKey holds the last section opened: "mini", "main", "bytes" or empty. bytesScrollKey
     * holds the home scroll offset, and careerScrollKey holds the career scroll offset. All three
     * stay empty until onCreate matches a known course.
     */
    public String phaseKey = "", bytesScrollKey = "", careerScrollKey = "";
    public String assetPrefix = "";
    /**
     * Cycles 1, 2, 3 and wraps to 0 inside slideshowTick, so the next increment shows slide 1
     * again.
     */
    public int slideIndex = 1;
    /**
     * showIntro sets this to 1 each time it builds the intro dialog.
     */
    public int introStep = 0;
    /**
     * True only until the first slideshowTick of this instance.
     */
    public boolean restoreScroll = true;
    /**
     * Set by the career button and by any ACTION_DOWN on the main layout, and never cleared here.
     * Together with careerShown, it lets the slideshow advance.
     */
    public boolean userTouched = false;
    public boolean bytesShown = false;
    public boolean careerShown = false;
    // Set when loading the bytes list failed or returned no items
    public boolean bytesLoadFailed = false;
    /**
     * Set once an adapter is installed. It keeps a bytes click on an empty cache from starting
     * another network load.
     */
    public boolean bytesListLoaded = false;
    /**
     * Set only for the print course. showIntro then adds an extra image and caption to the lists
     * it passes to the dialog's listener.
     */
    public boolean hasPrintExtra = false;

    // Career slideshow assets
    public Bitmap slideBitmapA = null, slideBitmapB = null, slideBitmapC = null;
    public Drawable slideDrawableA, slideDrawableB, slideDrawableC;
    public String slideTextA, slideTextB, slideTextC;
    /**
     * Null means no ticker is running and onResume must start one.
     */
    public Thread ticker = null;
    /**
     * Created while the activity is constructed on the main thread, so the ticks it posts run on
     * the UI thread.
     */
    public Handler handler = new Handler();

    @Override
    public final void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the bytes panel, then the career panel. The activity finishes only
        // when neither panel is open.
        if (bytesShown) {
            bytesShown = false;
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOut.setDuration(400);
            bytesLayout.startAnimation(fadeOut);
            bytesLayout.setVisibility(View.GONE);
        } else if (careerShown) {
            careerShown = false;
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOut.setDuration(400);
            careerLayout.startAnimation(fadeOut);
            careerLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public final void onPause() {
        if (ticker != null) {
            // Interrupting ends the ticker's loop. The field is cleared so onResume creates a new
            // thread, because a Thread cannot be started twice.
            ticker.interrupt();
            ticker = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Apply theme
        if (prefs.getBoolean("darktheme", false)) {
            // Every view set in the dark branch is also set in the light branch, so changing the
            // darktheme setting repaints all of them on the next resume. Dark clears the icon
            // tints, and light tints the icons black with SRC_IN.
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.pattern));
            careerScroll.setBackground(ContextCompat.getDrawable(this, R.drawable.blackbord3));
            bytesLayout2.setBackground(ContextCompat.getDrawable(this, R.drawable.blackbord3));
            certificateLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.blackbord2));
            welcomeText.setTextColor(Color.WHITE);
            settingsButton.clearColorFilter();
            backButton.clearColorFilter();
            iconLabel.setTextColor(Color.WHITE);
            refreshButton.clearColorFilter();
            noInternetText.setTextColor(Color.WHITE);
            bytesText.setTextColor(Color.WHITE);
            bytesTextB.setTextColor(Color.WHITE);
            careerText.setTextColor(Color.WHITE);
            careerTextB.setTextColor(Color.WHITE);
            mainText.setTextColor(Color.WHITE);
            slideCaption.setTextColor(Color.WHITE);
            certButton.setTextColor(Color.WHITE);
            certLockButton.setTextColor(Color.WHITE);
            certTextB.setTextColor(Color.WHITE);
        } else {
            mainLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.patternc));
            careerScroll.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebord3));
            bytesLayout2.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebord3));
            certificateLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.whitebord2));
            welcomeText.setTextColor(Color.BLACK);
            settingsButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            backButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            iconLabel.setTextColor(Color.BLACK);
            refreshButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            noInternetText.setTextColor(Color.BLACK);
            bytesText.setTextColor(Color.BLACK);
            bytesTextB.setTextColor(Color.BLACK);
            careerText.setTextColor(Color.BLACK);
            careerTextB.setTextColor(Color.BLACK);
            mainText.setTextColor(Color.BLACK);
            slideCaption.setTextColor(Color.BLACK);
            certButton.setTextColor(Color.BLACK);
            certLockButton.setTextColor(Color.BLACK);
            certTextB.setTextColor(Color.BLACK);
        }

        // Completion marks are stored per course. There is no else branch, so a button already
        // marked stays marked for the life of this activity.
        if (prefs.getBoolean(course + "miniwelldone", false)) {
            miniButton.setText(getString(R.string.completed));
            miniButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bluebutt));
        }
        // Completing the main part replaces the locked certificate button with the working one.
        if (prefs.getBoolean(course + "mainwelldone", false)) {
            mainButton.setText(getString(R.string.completed));
            mainButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bluebutt));
            certLockButton.setVisibility(View.GONE);
            certButton.setVisibility(View.VISIBLE);
        }

        // Career slideshow ticker
        if (ticker == null) {
            ticker = new Thread() {
                @Override
                public void run() {
                    // Each pass sleeps 200 ms, posts a tick and then sleeps 1200 ms, so ticks
                    // arrive about every 1.4 s.
                    while (!currentThread().isInterrupted()) {
                        try {
                            sleep(200);
                            handler.post(slideshowTick);
                            sleep(1200);
                        } catch (InterruptedException e) {
                            // sleep clears the interrupt flag when it throws on interruption from
                            // onPause. Setting the flag again lets the while condition end the
                            // loop.
                            currentThread().interrupt();
                        }
                    }
                }
            };
            ticker.start();
        }
        super.onResume();
    }

    public Runnable slideshowTick = new Runnable() {
        @Override
        public void run() {
            // Restore scroll position on first tick
            if (restoreScroll) {
                // restoreScroll is never set back to true, so the home scroll offset is restored
                // once per activity instance, about 200 ms after the first onResume. A stored
                // offset of 0 leaves the scroll unchanged.
                restoreScroll = false;
                int scroll = prefs.getInt(bytesScrollKey, 0);
                if (scroll != 0) {
                    homeScroll.setScrollX(scroll);
                }
            }

            // Advance career slideshow
            if (!careerShown || !userTouched || slideBitmapC == null) {
                return;
            }
            // Trace from a career click, which sets slideIndex to 1. The first tick makes it 2 and
            // shows B. The next makes it 3, shows C and stores 0. The one after makes it 1 and
            // shows A.
            slideIndex++;
            if (slideIndex == 1) {
                slideImage.setImageBitmap(slideBitmapA);
                slideProgressIcon.setImageDrawable(slideDrawableA);
                slideCaption.setText(slideTextA);
            } else if (slideIndex == 2) {
                slideImage.setImageBitmap(slideBitmapB);
                slideProgressIcon.setImageDrawable(slideDrawableB);
                slideCaption.setText(slideTextB);
            } else if (slideIndex == 3) {
                slideIndex = 0;
                slideImage.setImageBitmap(slideBitmapC);
                slideProgressIcon.setImageDrawable(slideDrawableC);
                slideCaption.setText(slideTextC);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrahome2);
        // All prefs used by this screen and its helper classes come from the "procoding" file in
        // private mode.
        prefs = getSharedPreferences("procoding", Context.MODE_PRIVATE);

        mainLayout = findViewById(R.id.rvmain);
        welcomeText = findViewById(R.id.welcome);
        ImageView icon = findViewById(R.id.icon);
        iconLabel = findViewById(R.id.icontxt);
        bytesText = findViewById(R.id.bytestxt);
        bytesTextB = findViewById(R.id.bytestxtb);
        careerText = findViewById(R.id.careertxt);
        careerTextB = findViewById(R.id.careertxtb);
        ImageView bytesImg = findViewById(R.id.bytesimage);
        ImageView careerImg = findViewById(R.id.careerimage);
        ProgressBar bytesProgress = findViewById(R.id.probarbyte);
        ProgressBar careerProgress = findViewById(R.id.probarcareer);
        slideImage = findViewById(R.id.mainimage);
        slideProgressIcon = findViewById(R.id.mainprogress);
        slideCaption = findViewById(R.id.mainslide);
        mainText = findViewById(R.id.maintxt);
        slideExpText = findViewById(R.id.mainexp);
        miniButton = findViewById(R.id.minibut);
        Button bytesButton = findViewById(R.id.bytesbut);
        Button careerButton = findViewById(R.id.careerbut);
        mainButton = findViewById(R.id.mainbut);
        certButton = findViewById(R.id.crbut);
        certLockButton = findViewById(R.id.crbutlock);
        certificateLayout = findViewById(R.id.rvcertificate);
        certTextB = findViewById(R.id.crtxtb);
        homeScroll = findViewById(R.id.homescroll);
        ConstraintLayout mainTouchLayout = findViewById(R.id.main);
        bytesLayout = findViewById(R.id.rvbytes);
        bytesLayout2 = findViewById(R.id.rvbytes2);
        recyclerView = findViewById(R.id.recyclerview);
        ImageButton bytesBackButton = findViewById(R.id.bytesback);
        loadLayout = findViewById(R.id.rvload);
        refreshButton = findViewById(R.id.refresh);
        noInternetText = findViewById(R.id.nointer);
        loadProgress = findViewById(R.id.probar);
        careerLayout = findViewById(R.id.rvcareer);
        careerLayout2 = findViewById(R.id.rvcareer2);
        careerScroll = findViewById(R.id.careerscroll);
        ImageButton careerBackButton = findViewById(R.id.careerback);
        secondaryProgress = findViewById(R.id.bprobar);

        settingsButton = findViewById(R.id.settings);
        backButton = findViewById(R.id.back);

        // Per-course preference keys, asset prefix and icon
        course = prefs.getString("course", "");
        // For animation2 the asset prefix is "ani2", while the career slides use "an2". For any
        // other course value the keys, the prefix and the icon are left as they are.
        if (course.equals("print")) {
            phaseKey = "prtphase";
            bytesScrollKey = "prtscroll";
            careerScrollKey = "prtscrollcar";
            assetPrefix = "prt";
            hasPrintExtra = true;
            iconLabel.setText(getString(R.string.print));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.print3d));
        } else if (course.equals("animation2")) {
            phaseKey = "an2phase";
            bytesScrollKey = "an2scroll";
            careerScrollKey = "an2scrollcar";
            assetPrefix = "ani2";
            iconLabel.setText(getString(R.string.ani2d));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ani2d));
        } else if (course.equals("interior")) {
            phaseKey = "intphase";
            bytesScrollKey = "intscroll";
            careerScrollKey = "intscrollcar";
            assetPrefix = "int";
            iconLabel.setText(getString(R.string.interior));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.interior));
        } else if (course.equals("cmd")) {
            phaseKey = "cmdphase";
            bytesScrollKey = "cmdscroll";
            careerScrollKey = "cmdscrollcar";
            assetPrefix = "cmd";
            iconLabel.setText(getString(R.string.cmd));
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cmd));
        }

        // Mini intro button
        miniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = prefs.edit();
                // commit() stores the phase and home offset synchronously, before the service
                // starts and the intro runs.
                edit.putString(phaseKey, "mini");
                edit.putInt(bytesScrollKey, homeScroll.getScrollX());
                edit.commit();
                Intent serviceIntent = new Intent(extrahome2.this, backservice.class);
                serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                startService(serviceIntent);
                showIntro(extrahome2.this, true);
            }
        });

        // Bytes button
        bytesButton.setOnClickListener(new ByteButtonClickListener(this));
        // Touches on the open bytes panel are consumed there and do not reach the home screen
        // beneath it.
        bytesLayout.setOnTouchListener(new BytesTouchConsumer());

        // Back button on bytes panel
        bytesBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bytesShown) {
                    bytesShown = false;
                    bytesLayout.setVisibility(View.GONE);
                    Animation fadeOut = AnimationUtils.loadAnimation(extrahome2.this, R.anim.fade_out);
                    fadeOut.setDuration(400);
                    bytesLayout.startAnimation(fadeOut);
                }
            }
        });

        // Refresh button (reload extras)
        refreshButton.setOnClickListener(new CareerRefreshClickListener(this));

        // Career slideshow
        careerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved phase other than "main" or empty, such as "mini" or "bytes", is reset to
                // empty. matches("") is true only for the empty string.
                if (!prefs.getString(phaseKey, "").equals("main") && !prefs.getString(phaseKey, "").matches("")) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(phaseKey, "");
                    edit.commit();
                }
                // The slideshow can advance after this click without a separate touch on the main
                // layout.
                userTouched = true;

                // Load career slide images in background
                if (slideBitmapA == null) {
                    slideDrawableA = ContextCompat.getDrawable(extrahome2.this, R.drawable.progressa);
                    slideDrawableB = ContextCompat.getDrawable(extrahome2.this, R.drawable.progressb);
                    slideDrawableC = ContextCompat.getDrawable(extrahome2.this, R.drawable.progressc);

                    new Thread() {
                        @Override
                        public void run() {
                            // Runs off the UI thread, because loadSlideImages may read files and
                            // download three images.
                            if (course.equals("print")) {
                                extrahome2.loadSlideImages(extrahome2.this, "prt");
                            } else if (course.equals("animation2")) {
                                extrahome2.loadSlideImages(extrahome2.this, "an2");
                            } else if (course.equals("interior")) {
                                extrahome2.loadSlideImages(extrahome2.this, "int");
                            } else if (course.equals("cmd")) {
                                extrahome2.loadSlideImages(extrahome2.this, "cmd");
                            }
                            super.run();
                        }
                    }.start();
                }

                // Set slide texts based on course
                String expDesc = "";
                if (course.equals("print")) {
                    expDesc = getString(R.string.printmexp);
                    slideTextA = getString(R.string.curainstall);
                    slideTextB = getString(R.string.modeldgn);
                    slideTextC = getString(R.string.printset);
                } else if (course.equals("animation2")) {
                    expDesc = getString(R.string.animexp);
                    slideTextA = getString(R.string.mangoinstall);
                    slideTextB = getString(R.string.crtani);
                    slideTextC = getString(R.string.expani);
                } else if (course.equals("interior")) {
                    expDesc = getString(R.string.intiriorexp);
                    slideTextA = getString(R.string.instsweet);
                    slideTextB = getString(R.string.pland);
                    slideTextC = getString(R.string.viewd);
                } else if (course.equals("cmd")) {
                    expDesc = getString(R.string.cmdcexp);
                    slideTextA = getString(R.string.crtbatch);
                    slideTextB = getString(R.string.edbat);
                    slideTextC = getString(R.string.atmprog);
                }

                // Each click restarts at slide 1. The first tick then moves on to slide 2.
                slideIndex = 1;
                slideExpText.setText(expDesc);
                slideProgressIcon.setImageDrawable(slideDrawableA);
                slideCaption.setText(slideTextA);

                // Save current scroll position
                SharedPreferences.Editor edit = prefs.edit();
                // Only the home scroll offset is saved here. The phase is changed only by the
                // reset above.
                edit.putInt(bytesScrollKey, homeScroll.getScrollX());
                edit.commit();

                // Show career panel
                if (!careerShown) {
                    careerShown = true;
                    careerLayout.setVisibility(View.VISIBLE);
                    Animation fadeIn = AnimationUtils.loadAnimation(extrahome2.this, R.anim.fade_in);
                    fadeIn.setDuration(500);
                    careerLayout.startAnimation(fadeIn);

                    Animation slideInAnim = AnimationUtils.loadAnimation(extrahome2.this, R.anim.mrtol);
                    slideInAnim.setDuration(1500);
                    slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Applies the offset the main button saved, once the 1500 ms slide-in
                            // has ended.
                            careerScroll.setScrollX(prefs.getInt(careerScrollKey, 0));
                        }
                    });
                    careerLayout2.startAnimation(slideInAnim);
                }
            }
        });

        careerLayout.setOnTouchListener(new CareerTouchConsumer());

        // Back button on career panel
        careerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (careerShown) {
                    careerShown = false;
                    careerLayout.setVisibility(View.GONE);
                    Animation fadeOut = AnimationUtils.loadAnimation(extrahome2.this, R.anim.fade_out);
                    fadeOut.setDuration(500);
                    careerLayout.startAnimation(fadeOut);
                }
            }
        });

        // Any touch on the main layout lets the career slideshow advance
        mainTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN sets the flag. Returning true consumes every event on this
                // layout.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    userTouched = true;
                }
                return true;
            }
        });

        // Main intro button
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = prefs.edit();
                // The main button saves the career scroll offset, while the mini button saves the
                // home offset. Both commit before starting the service.
                edit.putString(phaseKey, "main");
                edit.putInt(careerScrollKey, careerScroll.getScrollX());
                edit.commit();
                Intent serviceIntent = new Intent(extrahome2.this, backservice.class);
                serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                startService(serviceIntent);
                showIntro(extrahome2.this, false);
            }
        });

        // Certificate lock message
        certLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(extrahome2.this, getString(R.string.lockmsgm), Toast.LENGTH_LONG).show();
            }
        });

        // Certificate button
        certButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(extrahome2.this, certificate.class);
                startActivity(intent);
            }
        });

        // Settings button
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(extrahome2.this, settings.class);
                startActivity(intent);
            }
        });

        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Load byte/career images
        File bytesImgFile = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + assetPrefix + "byte.png");
        File careerImgFile = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + assetPrefix + "career.png");

        if (bytesImgFile.exists() && careerImgFile.exists()) {
            // An OutOfMemoryError while decoding is swallowed and leaves both progress bars
            // visible.
            try {
                bytesImg.setImageBitmap(BitmapFactory.decodeFile(bytesImgFile.getAbsolutePath()));
                careerImg.setImageBitmap(BitmapFactory.decodeFile(careerImgFile.getAbsolutePath()));
                bytesProgress.setVisibility(View.GONE);
                careerProgress.setVisibility(View.GONE);
            } catch (OutOfMemoryError e) {
            }
        } else {
            // Download images and intro images in background
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Steps run in this order: byte image, career image, UI update, missing
                        // intro images, then saving the byte and career images. An IOException
                        // stops every later step. For example, a failed intro download means
                        // byte.png and career.png are not saved and are downloaded again on the
                        // next open.
                        InputStream in = new URL("https://www.lessons.example/app/extras/extra_imgs/" + assetPrefix + "byte.png").openConnection().getInputStream();
                        Bitmap bytesBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        in = new URL("https://www.lessons.example/app/extras/extra_imgs/" + assetPrefix + "career.png").openConnection().getInputStream();
                        Bitmap careerBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bytesImg.setImageBitmap(bytesBitmap);
                                careerImg.setImageBitmap(careerBitmap);
                                bytesProgress.setVisibility(View.GONE);
                                careerProgress.setVisibility(View.GONE);
                            }
                        });

                        // Download intro images if not cached
                        File introm = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + assetPrefix + "introm.png");
                        File intro = new File(getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + assetPrefix + "intro.png");
                        // Intro images are only prefetched on this download path. showIntro starts
                        // IntroImageLoader when they are still missing.
                        if (!introm.exists()) {
                            in = new URL("https://www.lessons.example/app/extras/extra_imgs/" + assetPrefix + "introm.png").openConnection().getInputStream();
                            Bitmap introMini = BitmapFactory.decodeStream(in);
                            in.close();
                            saveBitmap(introMini, assetPrefix + "introm.png");
                        }
                        if (!intro.exists()) {
                            in = new URL("https://www.lessons.example/app/extras/extra_imgs/" + assetPrefix + "intro.png").openConnection().getInputStream();
                            Bitmap introMain = BitmapFactory.decodeStream(in);
                            in.close();
                            saveBitmap(introMain, assetPrefix + "intro.png");
                        }

                        // saveBitmap returns false without writing when a bitmap failed to decode,
                        // so only decodable images are cached.
                        saveBitmap(bytesBitmap, assetPrefix + "byte.png");
                        saveBitmap(careerBitmap, assetPrefix + "career.png");
                    } catch (IOException e2) {
                    } catch (OutOfMemoryError e3) {
                    }
                    super.run();
                }
            }.start();
        }

        // Clear intro state
        procodinghome.pendingAdFlag = false;
        procodinghome.adsDisplayedFlag = false;
    }

    /**
     * The mini path goes straight through only when pendingAdFlag is set, and the main path only
     * when adsDisplayedFlag is set. After onCreate both are false. A mini click therefore builds
     * the dialog and then sets pendingAdFlag, and a second mini click calls openLearningPage
     * directly. The main path works the same way with adsDisplayedFlag, opening chapterextra.
     */
    public static void showIntro(extrahome2 ctx, boolean isMini) {
        if ((procodinghome.pendingAdFlag || !isMini) && (procodinghome.adsDisplayedFlag || isMini)) {
            if (isMini) {
                ctx.openLearningPage();
            } else {
                Intent intent = new Intent(ctx, chapterextra.class);
                ctx.startActivity(intent);
            }
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // The dialog cannot be dismissed by tapping outside or pressing back.
            builder.setCancelable(false);
            AlertDialog introDialogInterface = builder.create();
            View introLayoutView = ctx.getLayoutInflater().inflate(R.layout.introlayout, null);
            introDialogInterface.setView(introLayoutView);
            ImageView introImage = introLayoutView.findViewById(R.id.imageView);
            ProgressBar probar = introLayoutView.findViewById(R.id.probarintro);
            TextView reqtxt = introLayoutView.findViewById(R.id.reqtxt);
            ImageView reqimg = introLayoutView.findViewById(R.id.reqimg);
            Button nextButton = introLayoutView.findViewById(R.id.next);

            ArrayList<Drawable> imageList = new ArrayList();
            ArrayList stringList = new ArrayList();

            ctx.introStep = 1;

            // For non-print courses both lists reach LoadingClickListener empty.
            if (ctx.hasPrintExtra) {
                imageList.add(ContextCompat.getDrawable(ctx,R.drawable.print3d));
                stringList.add(ctx.getString(R.string.prnt3d));
            }

            // For example the mini intro for course "cmd" reads extra_imgs/cmdintrom.png, and the
            // main intro reads cmdintro.png.
            String introImgName = isMini ? "introm.png" : "intro.png";
            File introImageFile = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + ctx.assetPrefix + introImgName);

            if (introImageFile.exists()) {
                introImage.setImageBitmap(BitmapFactory.decodeFile(introImageFile.getAbsolutePath()));
                probar.setVisibility(View.GONE);
            } else {
                new IntroImageLoader(ctx, isMini, introImage, probar).start();
            }

            nextButton.setOnClickListener(new LoadingClickListener(ctx, stringList, isMini, introDialogInterface, reqtxt, reqimg, imageList));

            introDialogInterface.show();
            // The flag is set only after show() returns. An OutOfMemoryError raised earlier leaves
            // it false, so the next click tries the dialog again.
            if (isMini) {
                procodinghome.pendingAdFlag = true;
            } else {
                procodinghome.adsDisplayedFlag = true;
            }

            Animation slideInAnim = AnimationUtils.loadAnimation(ctx, R.anim.mrtol);
            slideInAnim.setDuration(1600);
            introImage.startAnimation(slideInAnim);
        } catch (OutOfMemoryError e) {
            // When building the dialog runs out of memory, the dialog is skipped and the click
            // opens the same destination as the direct path above.
            if (isMini) {
                ctx.openLearningPage();
            } else {
                Intent intent2 = new Intent(ctx, chapterextra.class);
                ctx.startActivity(intent2);
            }
        }
    }

    public final void openLearningPage() {
        Intent goToLearn;
        // "isright" defaults to true, so learningpage opens unless the setting was stored as
        // false.
        if (prefs.getBoolean("isright", true)) {
            goToLearn = new Intent(this, learningpage.class);
        } else {
            goToLearn = new Intent(this, learningpage2.class);
        }
        this.startActivity(goToLearn);
    }

    /**
     * Runs on a background thread. Cached slides are used only when all three files exist.
     * Otherwise they are downloaded only for phase "main", "mini" or empty; the career button has
     * just reset every other phase to empty. SlideImageUpdater is posted after the three bitmaps
     * are assigned, and also when a download fails, so the spinner does not stay.
     */
    public static void loadSlideImages(extrahome2 ctx, String prefix) {
        try {
            File slideFileA = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + prefix + "basica.png");
            File slideFileB = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + prefix + "basicb.png");
            File slideFileC = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator + prefix + "basicc.png");

            if (slideFileA.exists() && slideFileB.exists() && slideFileC.exists()) {
                // decodeFile returns null for an unreadable file. A null slideBitmapC keeps
                // slideshowTick from advancing.
                ctx.slideBitmapA = BitmapFactory.decodeFile(slideFileA.getAbsolutePath());
                ctx.slideBitmapB = BitmapFactory.decodeFile(slideFileB.getAbsolutePath());
                ctx.slideBitmapC = BitmapFactory.decodeFile(slideFileC.getAbsolutePath());
                ctx.runOnUiThread(new SlideImageUpdater(ctx));
                return;
            }

            // The images come from the careerimg folder. The prefix passed in, for example "an2"
            // for animation2, is not assetPrefix.
            String baseUrl = "https://www.lessons.example/app/extras/careerimg/" + prefix;
            String phase = ctx.prefs.getString(ctx.phaseKey, "");
            if (phase.equals("main") || phase.equals("mini") || phase.matches("")) {
                InputStream in = new URL(baseUrl + "basica.png").openConnection().getInputStream();
                ctx.slideBitmapA = BitmapFactory.decodeStream(in);
                in.close();
                in = new URL(baseUrl + "basicb.png").openConnection().getInputStream();
                ctx.slideBitmapB = BitmapFactory.decodeStream(in);
                in.close();
                in = new URL(baseUrl + "basicc.png").openConnection().getInputStream();
                ctx.slideBitmapC = BitmapFactory.decodeStream(in);
                // C is assigned last, so the slideshow cannot advance until all three downloads
                // have finished.
                in.close();
                ctx.runOnUiThread(new SlideImageUpdater(ctx));
            }

            // The saves run after the download block on every uncached path. If downloads were
            // skipped, the fields may still be null, and saveBitmap then writes nothing.
            ctx.saveBitmap(ctx.slideBitmapA, prefix + "basica.png");
            ctx.saveBitmap(ctx.slideBitmapB, prefix + "basicb.png");
            ctx.saveBitmap(ctx.slideBitmapC, prefix + "basicc.png");
        } catch (IOException e) {
            ctx.runOnUiThread(new SlideImageUpdater(ctx));
        } catch (OutOfMemoryError e2) {
        }
    }

    /**
     * Creates extra_imgs if needed. An existing file is never overwritten and counts as success.
     * Returns false when opening, writing or closing fails, and for a null bitmap (a reply that
     * could not be decoded), which writes no file. PNG is lossless, so the quality value 100 has
     * no effect.
     */
    public final boolean saveBitmap(Bitmap bitmap, String filename) {
        String folderPath = getFilesDir().getAbsolutePath() + File.separator + "extra_imgs" + File.separator;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            // Nested folders are created as needed. An existing folder is left as it is.
            folder.mkdirs();
        }
        File imageFile = new File(folderPath + filename);
        if (imageFile.exists()) {
            return true;
        }
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | OutOfMemoryError e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    return false;
                }
            }
        }
        return true;
    }
}
